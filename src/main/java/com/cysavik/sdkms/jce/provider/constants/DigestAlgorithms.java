/*
 * Maps JCA-style digest names to the SDKMS model's digest identifiers, so signature classes can
 * turn a name string into the value sent with a sign or verify request. Both "SHA1" and "SHA-1"
 * map to DigestAlgorithm.SHA1.
 */
package com.cysavik.sdkms.jce.provider.constants;

import com.cysavik.sdkms.v1.model.DigestAlgorithm;

/**
 * enum which presently has algorithms supported for signature
 */
public enum DigestAlgorithms {
    SHA1("SHA1", DigestAlgorithm.SHA1),
    SHA_1("SHA-1", DigestAlgorithm.SHA1),
    SHA256("SHA-256", DigestAlgorithm.SHA256),
    SHA384("SHA-384", DigestAlgorithm.SHA384),
    SHA512("SHA-512", DigestAlgorithm.SHA512),
    STREEBOG256("Streebog-256", DigestAlgorithm.STREEBOG256),
    STREEBOG512("Streebog-512", DigestAlgorithm.STREEBOG512);

    private final String key;
    private final DigestAlgorithm value;

    DigestAlgorithms(String keyName, DigestAlgorithm value) {
        this.key = keyName;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public DigestAlgorithm getValue() {
        return value;
    }

    /**
     * Scans the constants linearly and matches names case-insensitively, so "sha-256" finds
     * SHA256. Unknown names and null both return null rather than throwing.
     */
    public static DigestAlgorithms getByKey(String keyName) {
        for (DigestAlgorithms alg : DigestAlgorithms.values()) {
            if (alg.key.equalsIgnoreCase(keyName)) {
                return alg;
            }
        }
        return null;
    }
}
