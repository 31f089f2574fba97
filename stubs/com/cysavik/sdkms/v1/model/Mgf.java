/*
 * Stand-in for the SDKMS client library's model (not the real library): the mask generation
 * function of a PSS padding.
 */
package com.cysavik.sdkms.v1.model;

public class Mgf {
    private MgfMgf1 mgf1;

    public Mgf mgf1(MgfMgf1 mgf1) {
        this.mgf1 = mgf1;
        return this;
    }

    public MgfMgf1 getMgf1() {
        return mgf1;
    }
}
