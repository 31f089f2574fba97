/*
 * Handle of an RSA private key held in SDKMS: its descriptor and its modulus.
 */
package com.cysavik.sdkms.jce.provider.keys.asym.rsa;

import com.cysavik.sdkms.jce.provider.keys.SdkmsKey;
import com.cysavik.sdkms.v1.model.SobjectDescriptor;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;

public class RSAPrivateKeyImpl extends SdkmsKey implements PrivateKey, RSAKey {
    private final BigInteger modulus;

    public RSAPrivateKeyImpl(SobjectDescriptor keyDescriptor, BigInteger modulus) {
        super(keyDescriptor, "RSA");
        this.modulus = modulus;
    }

    @Override
    public BigInteger getModulus() {
        return modulus;
    }
}
