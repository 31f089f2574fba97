/*
 * Stand-in for the SDKMS client library's model (not the real library): MGF1 and its hash.
 */
package com.cysavik.sdkms.v1.model;

public class MgfMgf1 {
    private DigestAlgorithm hash;

    public MgfMgf1 hash(DigestAlgorithm hash) {
        this.hash = hash;
        return this;
    }

    public DigestAlgorithm getHash() {
        return hash;
    }
}
