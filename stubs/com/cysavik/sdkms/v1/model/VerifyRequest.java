/*
 * Stand-in for the SDKMS client library's model (not the real library): a sign request's fields
 * and the signature to check.
 */
package com.cysavik.sdkms.v1.model;

public class VerifyRequest extends SignRequest {
    private byte[] signature;

    public VerifyRequest signature(byte[] signature) {
        this.signature = signature;
        return this;
    }

    public byte[] getSignature() {
        return signature;
    }
}
