/*
 * Tests the RSA signatures of SdkmsProvider with a key pair from the default JCA provider, put
 * into SignAndVerifyApi under kid "rsa". Each signature is checked by the JDK's own verifier with
 * the real public key, or compared byte for byte with a JDK PKCS#1 v1.5 signature. The tests cover
 * SHA256withRSA, its MGF1 (PSS) form and NONEwithRSA over a caller-built DigestInfo. They also
 * check that setParameter with a PSS spec switches the padding and sends both hashes, and that
 * specs it can't carry are refused. Bad or unmappable DigestInfo input, and data fed before a new
 * initSign, must not end up in a signature.
 */
package com.cysavik.sdkms.jce.provider.signatures;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cysavik.sdkms.jce.provider.SdkmsProvider;
import com.cysavik.sdkms.jce.provider.keys.asym.rsa.RSAPrivateKeyImpl;
import com.cysavik.sdkms.jce.provider.keys.asym.rsa.RSAPublicKeyImpl;
import com.cysavik.sdkms.v1.api.SignAndVerifyApi;
import com.cysavik.sdkms.v1.model.SobjectDescriptor;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RSASignatureTest {
    private static final Provider PROVIDER = new SdkmsProvider();
    private static final byte[] MESSAGE = "message".getBytes(StandardCharsets.UTF_8);
    private static KeyPair keyPair;
    private static RSAPrivateKeyImpl privateKey;
    private static RSAPublicKeyImpl publicKey;

    @BeforeAll
    static void putKey() throws Exception {
        keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        SignAndVerifyApi.putKeyPair("rsa", keyPair);
        // The private and public handles share one descriptor, so both name the same stored key
        // pair.
        SobjectDescriptor descriptor = new SobjectDescriptor().kid("rsa");
        privateKey = new RSAPrivateKeyImpl(descriptor, ((RSAPublicKey) keyPair.getPublic()).getModulus());
        publicKey = new RSAPublicKeyImpl(descriptor, privateKey.getModulus());
    }

    private static byte[] sign(Signature signature, byte[] data) throws Exception {
        signature.update(data);
        return signature.sign();
    }

    private static boolean verify(Signature signature, byte[] data, byte[] signed) throws Exception {
        signature.update(data);
        return signature.verify(signed);
    }

    /**
     * Builds an independent JDK verifier with the real public key. A PSS spec is set only after
     * initVerify, and only for "RSASSA-PSS".
     */
    private static Signature jdk(String algorithm, PSSParameterSpec spec) throws Exception {
        Signature signature = Signature.getInstance(algorithm);
        signature.initVerify(keyPair.getPublic());
        if (spec != null) {
            signature.setParameter(spec);
        }
        return signature;
    }

    /**
     * DER-encodes an AlgorithmIdentifier with the hash of data, the input NONEwithRSA is fed. The
     * caller must pass a matching pair, such as id_sha256 with "SHA-256".
     */
    private static byte[] digestInfo(AlgorithmIdentifier algorithm, String digest, byte[] data) throws Exception {
        return new DigestInfo(algorithm, MessageDigest.getInstance(digest).digest(data)).getEncoded();
    }

    @Test
    void sha256WithRsaSignsAndVerifies() throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA", PROVIDER);
        signature.initSign(privateKey);
        byte[] signed = sign(signature, MESSAGE);

        assertTrue(verify(jdk("SHA256withRSA", null), MESSAGE, signed));
        signature.initVerify(publicKey);
        assertTrue(verify(signature, MESSAGE, signed));
        // Changed input must return false, not throw.
        assertFalse(verify(signature, "changed".getBytes(StandardCharsets.UTF_8), signed));
    }

    @Test
    void sha256WithRsaAndMgf1SignsPss() throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSAandMGF1", PROVIDER);
        signature.initSign(privateKey);
        // Matches what the SignAndVerifyApi shown produces: MGF1 with the mode's hash, and a salt
        // as long as the hash, 32 bytes for SHA-256, with trailer 1.
        PSSParameterSpec spec = new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1);
        assertTrue(verify(jdk("RSASSA-PSS", spec), MESSAGE, sign(signature, MESSAGE)));
    }

    @Test
    void noneWithRsaSignsEachDigestInfoInARow() throws Exception {
        AlgorithmIdentifier sha256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
        Signature signature = Signature.getInstance("NONEwithRSA", PROVIDER);
        signature.initSign(privateKey);
        // PKCS#1 v1.5 signing is deterministic, so the JDK signature of the same data must equal
        // the provider's signature byte for byte.
        Signature expected = Signature.getInstance("SHA256withRSA");
        expected.initSign(keyPair.getPrivate());
        // A second round on the same object proves the buffer is emptied after each sign;
        // otherwise "second" would be signed together with the first DigestInfo.
        for (String text : new String[] {"first", "second"}) {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            assertArrayEquals(sign(expected, data), sign(signature, digestInfo(sha256, "SHA-256", data)));
        }
        Signature verifier = Signature.getInstance("NONEwithRSA", PROVIDER);
        verifier.initVerify(publicKey);
        // The other direction: a JDK signature over MESSAGE must verify under NONEwithRSA when
        // given MESSAGE's DigestInfo.
        assertTrue(verify(verifier, digestInfo(sha256, "SHA-256", MESSAGE), sign(expected, MESSAGE)));
    }

    @Test
    void pssParameterSpecSetsBothHashesAndUnknownOrOtherSpecsAreRefused() throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA", PROVIDER);
        // Message hash SHA-256 but MGF1 SHA-512, with a salt of 32 bytes. The JDK check only holds
        // if the provider sends both hashes and the salt equals the 32-byte SHA-256 length.
        PSSParameterSpec spec = new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA512, 32, 1);
        signature.setParameter(spec);
        signature.initSign(privateKey);
        assertTrue(verify(jdk("RSASSA-PSS", spec), MESSAGE, sign(signature, MESSAGE)));

        // Set on the same object after a sign, without a new initSign; the expected salt follows
        // the 64-byte SHA-512 hash.
        PSSParameterSpec sha512 = new PSSParameterSpec("SHA-512", "MGF1", MGF1ParameterSpec.SHA512, 64, 1);
        signature.setParameter(sha512);
        assertTrue(verify(jdk("RSASSA-PSS", sha512), MESSAGE, sign(signature, MESSAGE)));

        AlgorithmIdentifier sha256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
        Signature none = Signature.getInstance("NONEwithRSA", PROVIDER);
        none.initSign(privateKey);
        // With a PSS spec, NONEwithRSA signs the hash inside the DigestInfo with PSS, so the JDK
        // verifies it as PSS over MESSAGE itself.
        none.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        byte[] signed = sign(none, digestInfo(sha256, "SHA-256", MESSAGE));
        assertTrue(verify(jdk("RSASSA-PSS", new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1)), MESSAGE, signed));

        // The refused cases are a spec that is not PSS, and PSS specs naming SHA-224 for MGF1 or
        // for the message hash. DigestAlgorithm has no SHA-224 constant.
        assertThrows(InvalidAlgorithmParameterException.class, () -> signature.setParameter(MGF1ParameterSpec.SHA256));
        assertThrows(InvalidAlgorithmParameterException.class, () -> signature.setParameter(
                new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA224, 32, 1)));
        assertThrows(InvalidAlgorithmParameterException.class, () -> signature.setParameter(
                new PSSParameterSpec("SHA-224", "MGF1", MGF1ParameterSpec.SHA256, 28, 1)));
    }

    @Test
    void badOrUnknownDigestInfoIsRefused() throws Exception {
        Signature signature = Signature.getInstance("NONEwithRSA", PROVIDER);
        signature.initSign(privateKey);
        // Bytes that do not parse as a DigestInfo must fail at sign, not at update.
        signature.update(new byte[] {4, 1, 0});
        assertThrows(SignatureException.class, signature::sign);

        // A well-formed DigestInfo is still refused when its digest has no DigestAlgorithm;
        // DigestAlgorithmsTest shows getByKey("MD5") returns null.
        AlgorithmIdentifier md5 = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5, DERNull.INSTANCE);
        signature.update(digestInfo(md5, "MD5", MESSAGE));
        assertThrows(SignatureException.class, signature::sign);
    }

    @Test
    void reinitDropsDataFedBefore() throws Exception {
        // "dropped" is fed and then initSign is called again, so the JDK verification over MESSAGE
        // alone only holds if the re-init cleared the buffer.
        Signature signature = Signature.getInstance("SHA256withRSA", PROVIDER);
        signature.initSign(privateKey);
        signature.update("dropped".getBytes(StandardCharsets.UTF_8));
        signature.initSign(privateKey);
        assertTrue(verify(jdk("SHA256withRSA", null), MESSAGE, sign(signature, MESSAGE)));
    }
}
