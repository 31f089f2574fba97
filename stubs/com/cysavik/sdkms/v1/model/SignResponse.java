/*
 * Stand-in for the SDKMS client library's model (not the real library): the signature made.
 */
package com.cysavik.sdkms.v1.model;

public class SignResponse {
    private final byte[] signature;

    public SignResponse(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getSignature() {
        return signature;
    }
}
