/*
 * Base of the handles of keys held in SDKMS: a handle names its key on the server by the key's
 * SobjectDescriptor. The key material stays on the server, so a handle has no encoding.
 */
package com.cysavik.sdkms.jce.provider.keys;

import com.cysavik.sdkms.v1.model.SobjectDescriptor;

import java.security.Key;

public abstract class SdkmsKey implements Key {
    private final SobjectDescriptor keyDescriptor;
    private final String algorithm;

    protected SdkmsKey(SobjectDescriptor keyDescriptor, String algorithm) {
        this.keyDescriptor = keyDescriptor;
        this.algorithm = algorithm;
    }

    public SobjectDescriptor getKeyDescriptor() {
        return keyDescriptor;
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
