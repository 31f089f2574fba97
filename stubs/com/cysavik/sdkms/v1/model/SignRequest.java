/*
 * Stand-in for the SDKMS client library's model (not the real library): a sign request naming
 * the key, the hash algorithm, and either a hash or the data, with the RSA signature mode.
 */
package com.cysavik.sdkms.v1.model;

public class SignRequest {
    private SobjectDescriptor key;
    private DigestAlgorithm hashAlg;
    private byte[] hash;
    private byte[] data;
    private SignatureMode mode;

    public SignRequest key(SobjectDescriptor key) {
        this.key = key;
        return this;
    }

    public SignRequest hashAlg(DigestAlgorithm hashAlg) {
        this.hashAlg = hashAlg;
        return this;
    }

    public SignRequest hash(byte[] hash) {
        this.hash = hash;
        return this;
    }

    public SignRequest data(byte[] data) {
        this.data = data;
        return this;
    }

    public SignRequest mode(SignatureMode mode) {
        this.mode = mode;
        return this;
    }

    public SobjectDescriptor getKey() {
        return key;
    }

    public DigestAlgorithm getHashAlg() {
        return hashAlg;
    }

    public byte[] getHash() {
        return hash;
    }

    public byte[] getData() {
        return data;
    }

    public SignatureMode getMode() {
        return mode;
    }
}
