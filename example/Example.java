/*
 * Adds the provider, puts a new RSA key pair and a new ML-DSA-65 key pair into the SDKMS
 * stand-in, signs the text given on the command line with SHA256withRSA and with ML-DSA-65, and
 * prints each algorithm name with its verify result.
 */
import com.cysavik.sdkms.jce.provider.SdkmsProvider;
import com.cysavik.sdkms.jce.provider.keys.asym.mldsa.MLDSAPrivateKeyImpl;
import com.cysavik.sdkms.jce.provider.keys.asym.mldsa.MLDSAPublicKeyImpl;
import com.cysavik.sdkms.jce.provider.keys.asym.rsa.RSAPrivateKeyImpl;
import com.cysavik.sdkms.jce.provider.keys.asym.rsa.RSAPublicKeyImpl;
import com.cysavik.sdkms.v1.api.SignAndVerifyApi;
import com.cysavik.sdkms.v1.model.SobjectDescriptor;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.NamedParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Needs no arguments: with none, the signed text is simply empty.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Provider provider = new SdkmsProvider();
        Security.addProvider(provider);
        // Joining with single spaces and encoding as UTF-8 gives one fixed byte array, which is
        // both signed and verified, so the two results must agree.
        byte[] text = String.join(" ", args).getBytes(StandardCharsets.UTF_8);

        KeyPair rsa = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // SignAndVerifyApi keeps the key pair in memory under this kid. The handles built below
        // carry only the kid, plus the modulus for RSA, so signing has to look the key up by that
        // kid.
        SignAndVerifyApi.putKeyPair("example-rsa", rsa);
        SobjectDescriptor rsaKey = new SobjectDescriptor().kid("example-rsa");
        // The RSA handles implement RSAKey, so they need the modulus, which is read from the local
        // public key.
        BigInteger modulus = ((RSAPublicKey) rsa.getPublic()).getModulus();
        run(provider, "SHA256withRSA", text, new RSAPrivateKeyImpl(rsaKey, modulus),
                new RSAPublicKeyImpl(rsaKey, modulus));

        // The BouncyCastle provider is passed directly and never registered; it is used only to
        // make the ML-DSA key pair.
        KeyPair mldsa = KeyPairGenerator.getInstance("ML-DSA-65", new BouncyCastleProvider()).generateKeyPair();
        SignAndVerifyApi.putKeyPair("example-mldsa", mldsa);
        SobjectDescriptor mldsaKey = new SobjectDescriptor().kid("example-mldsa");
        // Both ML-DSA handles use getName() of this spec, "ML-DSA-65", as their algorithm, which
        // matches the parameter-set name used in run.
        NamedParameterSpec params = new NamedParameterSpec("ML-DSA-65");
        run(provider, "ML-DSA-65", text, new MLDSAPrivateKeyImpl(mldsaKey, params),
                new MLDSAPublicKeyImpl(mldsaKey, params));
    }

    /**
     * Signing and verifying use two separate Signature objects from the given provider.
     * SdkmsProvider maps "SHA256withRSA" to RSASignature$SHA256withRSAandPKCSV15 and "ML-DSA-65"
     * to MLDSASignature$MLDSA65.
     */
    private static void run(Provider provider, String algorithm, byte[] text, PrivateKey privateKey,
            PublicKey publicKey) throws Exception {
        Signature signer = Signature.getInstance(algorithm, provider);
        signer.initSign(privateKey);
        signer.update(text);
        byte[] signature = signer.sign();

        Signature verifier = Signature.getInstance(algorithm, provider);
        verifier.initVerify(publicKey);
        verifier.update(text);
        // Prints a line such as "SHA256withRSA: true"; a signature that does not match prints
        // false rather than throwing.
        System.out.println(algorithm + ": " + verifier.verify(signature));
    }
}
