/*
 * Stand-in for the SDKMS client library's model (not the real library): whether the signature
 * verified.
 */
package com.cysavik.sdkms.v1.model;

public class VerifyResponse {
    private final Boolean result;

    public VerifyResponse(Boolean result) {
        this.result = result;
    }

    public Boolean getResult() {
        return result;
    }
}
