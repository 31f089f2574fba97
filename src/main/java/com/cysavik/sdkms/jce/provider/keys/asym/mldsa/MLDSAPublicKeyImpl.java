/*
 * Handle of an ML-DSA public key held in SDKMS: its descriptor and its parameter set,
 * named "ML-DSA-44", "ML-DSA-65" or "ML-DSA-87".
 */
package com.cysavik.sdkms.jce.provider.keys.asym.mldsa;

import com.cysavik.sdkms.jce.provider.keys.SdkmsKey;
import com.cysavik.sdkms.v1.model.SobjectDescriptor;

import java.security.PublicKey;
import java.security.spec.NamedParameterSpec;

public class MLDSAPublicKeyImpl extends SdkmsKey implements PublicKey {
    private final NamedParameterSpec params;

    public MLDSAPublicKeyImpl(SobjectDescriptor keyDescriptor, NamedParameterSpec params) {
        super(keyDescriptor, params.getName());
        this.params = params;
    }

    public NamedParameterSpec getParams() {
        return params;
    }
}
