/*
 * Handle of an ML-DSA private key held in SDKMS: its descriptor and its parameter set,
 * named "ML-DSA-44", "ML-DSA-65" or "ML-DSA-87".
 */
package com.cysavik.sdkms.jce.provider.keys.asym.mldsa;

import com.cysavik.sdkms.jce.provider.keys.SdkmsKey;
import com.cysavik.sdkms.v1.model.SobjectDescriptor;

import java.security.PrivateKey;
import java.security.spec.NamedParameterSpec;

public class MLDSAPrivateKeyImpl extends SdkmsKey implements PrivateKey {
    private final NamedParameterSpec params;

    public MLDSAPrivateKeyImpl(SobjectDescriptor keyDescriptor, NamedParameterSpec params) {
        super(keyDescriptor, params.getName());
        this.params = params;
    }

    public NamedParameterSpec getParams() {
        return params;
    }
}
