/*
 * Stand-in for the SDKMS client library's model (not the real library): RSA-PSS padding.
 */
package com.cysavik.sdkms.v1.model;

public class RsaSignaturePaddingPSS {
    private Mgf mgf;

    public RsaSignaturePaddingPSS mgf(Mgf mgf) {
        this.mgf = mgf;
        return this;
    }

    public Mgf getMgf() {
        return mgf;
    }
}
