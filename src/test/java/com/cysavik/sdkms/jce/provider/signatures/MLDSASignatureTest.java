/*
 * Tests ML-DSA signing through SdkmsProvider with a BouncyCastle ML-DSA-65 key pair, put into
 * SignAndVerifyApi once under kid "mldsa". Each signature is checked by BouncyCastle's own
 * verifier with the real public key, and once by the provider itself through a public key handle.
 * The tests also expect a parameter-set name to refuse a key of another set or kind at initSign,
 * while "ML-DSA" accepts the ML-DSA-65 handle. A failed sign followed by initSign must leave no
 * earlier bytes in the next signature.
 */
package com.cysavik.sdkms.jce.provider.signatures;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cysavik.sdkms.jce.provider.SdkmsProvider;
import com.cysavik.sdkms.jce.provider.keys.asym.mldsa.MLDSAPrivateKeyImpl;
import com.cysavik.sdkms.jce.provider.keys.asym.mldsa.MLDSAPublicKeyImpl;
import com.cysavik.sdkms.jce.provider.keys.asym.rsa.RSAPrivateKeyImpl;
import com.cysavik.sdkms.v1.api.SignAndVerifyApi;
import com.cysavik.sdkms.v1.model.SobjectDescriptor;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.NamedParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MLDSASignatureTest {
    /**
     * Passed to Signature.getInstance directly; the tests never register it with Security.
     */
    private static final Provider PROVIDER = new SdkmsProvider();
    private static final Provider BC = new BouncyCastleProvider();
    private static final byte[] MESSAGE = "message".getBytes(StandardCharsets.UTF_8);
    private static final NamedParameterSpec ML_DSA_65 = new NamedParameterSpec("ML-DSA-65");
    /**
     * Set once in putKey and shared by all tests: the provider signs with the stored private key,
     * and BouncyCastle checks with the real public key.
     */
    private static KeyPair keyPair;
    private static MLDSAPrivateKeyImpl privateKey;

    @BeforeAll
    static void putKey() throws Exception {
        keyPair = KeyPairGenerator.getInstance("ML-DSA-65", BC).generateKeyPair();
        SignAndVerifyApi.putKeyPair("mldsa", keyPair);
        privateKey = new MLDSAPrivateKeyImpl(new SobjectDescriptor().kid("mldsa"), ML_DSA_65);
    }

    /**
     * Always verifies over MESSAGE, so a signature covering any other or extra buffered bytes
     * returns false.
     */
    private static boolean verifiesWithBouncyCastle(byte[] signed) throws Exception {
        Signature signature = Signature.getInstance("ML-DSA", BC);
        signature.initVerify(keyPair.getPublic());
        signature.update(MESSAGE);
        return signature.verify(signed);
    }

    @Test
    void mlDsa65SignsAndVerifies() throws Exception {
        Signature signature = Signature.getInstance("ML-DSA-65", PROVIDER);
        signature.initSign(privateKey);
        signature.update(MESSAGE);
        byte[] signed = signature.sign();

        assertTrue(verifiesWithBouncyCastle(signed));
        // initVerify switches the same Signature object from signing to verifying, with a handle
        // of the same kid.
        signature.initVerify(new MLDSAPublicKeyImpl(new SobjectDescriptor().kid("mldsa"), ML_DSA_65));
        signature.update(MESSAGE);
        assertTrue(signature.verify(signed));
    }

    @Test
    void keyMustMatchParameterSet() throws Exception {
        // The mismatch between ML-DSA-44 and an ML-DSA-65 key must be caught at initSign, before
        // any bytes are fed.
        assertThrows(InvalidKeyException.class, () -> Signature.getInstance("ML-DSA-44", PROVIDER).initSign(privateKey));
        // No exception here is the check: the plain "ML-DSA" name takes an ML-DSA-65 key.
        Signature.getInstance("ML-DSA", PROVIDER).initSign(privateKey);

        // Kid "rsa" and modulus ONE are never sent anywhere, so the refusal has to come from the
        // key's type alone.
        RSAPrivateKeyImpl rsaKey = new RSAPrivateKeyImpl(new SobjectDescriptor().kid("rsa"), BigInteger.ONE);
        for (String algorithm : new String[] {"ML-DSA-44", "ML-DSA"}) {
            assertThrows(InvalidKeyException.class, () -> Signature.getInstance(algorithm, PROVIDER).initSign(rsaKey));
        }
    }

    @Test
    void failedSignAndReinitEmptyTheBuffer() throws Exception {
        Signature signature = Signature.getInstance("ML-DSA", PROVIDER);
        // Kid "missing" is not in the key map, so the API's ApiException reaches sign() as
        // SignatureException.
        signature.initSign(new MLDSAPrivateKeyImpl(new SobjectDescriptor().kid("missing"), ML_DSA_65));
        signature.update("lost".getBytes(StandardCharsets.UTF_8));
        assertThrows(SignatureException.class, signature::sign);

        // Neither "lost" nor "abandoned" may stay buffered after the failure and the new initSign;
        // otherwise BouncyCastle's check over MESSAGE alone fails.
        signature.update("abandoned".getBytes(StandardCharsets.UTF_8));
        signature.initSign(privateKey);
        signature.update(MESSAGE);
        assertTrue(verifiesWithBouncyCastle(signature.sign()));
    }
}
