/*
 * Handle of an RSA public key held in SDKMS: its descriptor and its modulus.
 */
package com.cysavik.sdkms.jce.provider.keys.asym.rsa;

import com.cysavik.sdkms.jce.provider.keys.SdkmsKey;
import com.cysavik.sdkms.v1.model.SobjectDescriptor;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;

public class RSAPublicKeyImpl extends SdkmsKey implements PublicKey, RSAKey {
    private final BigInteger modulus;

    public RSAPublicKeyImpl(SobjectDescriptor keyDescriptor, BigInteger modulus) {
        super(keyDescriptor, "RSA");
        this.modulus = modulus;
    }

    @Override
    public BigInteger getModulus() {
        return modulus;
    }
}
