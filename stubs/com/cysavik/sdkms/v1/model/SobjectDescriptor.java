/*
 * Stand-in for the SDKMS client library's model (not the real library): names a key held in
 * SDKMS by its kid.
 */
package com.cysavik.sdkms.v1.model;

public class SobjectDescriptor {
    private String kid;

    public SobjectDescriptor kid(String kid) {
        this.kid = kid;
        return this;
    }

    public String getKid() {
        return kid;
    }
}
