/*
 * Stand-in for the SDKMS client library's sign and verify API and the server behind it (not the
 * real library). It holds key pairs in memory by kid and does the real work with BouncyCastle:
 * RSA PKCS#1 v1.5 over the DigestInfo of the given hash, RSA-PSS over the given hash (MGF1 with
 * the mode's hash, the salt as long as the hash), and ML-DSA over the given data. An unknown kid,
 * a key of the wrong kind or a hash algorithm it can't take is an ApiException.
 */
package com.cysavik.sdkms.v1.api;

import com.cysavik.sdkms.v1.ApiException;
import com.cysavik.sdkms.v1.model.DigestAlgorithm;
import com.cysavik.sdkms.v1.model.RsaSignaturePaddingPSS;
import com.cysavik.sdkms.v1.model.SignRequest;
import com.cysavik.sdkms.v1.model.SignResponse;
import com.cysavik.sdkms.v1.model.VerifyRequest;
import com.cysavik.sdkms.v1.model.VerifyResponse;

import java.io.IOException;
import java.security.KeyPair;
import java.security.interfaces.RSAKey;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.digests.NullDigest;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.signers.PSSSigner;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jcajce.provider.util.DigestFactory;
import org.bouncycastle.pqc.crypto.mldsa.MLDSASigner;

public class SignAndVerifyApi {
    private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    /**
     * The stand-in's part for the server's key store: puts a key pair under a kid.
     */
    public static void putKeyPair(String kid, KeyPair keyPair) {
        KEYS.put(kid, keyPair);
    }

    public SignResponse sign(SignRequest request) throws ApiException {
        try {
            return new SignResponse(signer(request, true).generateSignature());
        } catch (CryptoException e) {
            throw new ApiException(e.getMessage());
        }
    }

    public VerifyResponse verify(VerifyRequest request) throws ApiException {
        return new VerifyResponse(signer(request, false).verifySignature(request.getSignature()));
    }

    /**
     * Returns a signer for the request's key and mode, initialised with the private or the public
     * key and fed with the request's hash (RSA) or data (ML-DSA).
     */
    private static Signer signer(SignRequest request, boolean forSigning) throws ApiException {
        String kid = request.getKey().getKid();
        KeyPair keyPair = KEYS.get(kid);
        if (keyPair == null) {
            throw new ApiException("No key with kid " + kid);
        }
        byte[] encoded = (forSigning ? keyPair.getPrivate() : keyPair.getPublic()).getEncoded();
        Signer signer;
        byte[] input;
        try {
            if (keyPair.getPublic() instanceof RSAKey && request.getHash() != null) {
                String hash = digestName(request.getHashAlg());
                RsaSignaturePaddingPSS pss = request.getMode().getPSS();
                input = request.getHash();
                signer = pss == null ? new RSADigestSigner(new NullDigest(), DigestFactory.getOID(hash))
                        : PSSSigner.createRawSigner(new RSABlindedEngine(), DigestFactory.getDigest(hash),
                                DigestFactory.getDigest(digestName(pss.getMgf().getMgf1().getHash())),
                                input.length, PSSSigner.TRAILER_IMPLICIT);
                signer.init(forSigning, forSigning ? PrivateKeyFactory.createKey(encoded)
                        : PublicKeyFactory.createKey(encoded));
            } else if (keyPair.getPublic().getAlgorithm().startsWith("ML-DSA") && request.getData() != null) {
                input = request.getData();
                signer = new MLDSASigner();
                signer.init(forSigning, forSigning ? org.bouncycastle.pqc.crypto.util.PrivateKeyFactory.createKey(encoded)
                        : org.bouncycastle.pqc.crypto.util.PublicKeyFactory.createKey(encoded));
            } else {
                throw new ApiException("Key " + kid + " does not take this request");
            }
        } catch (IOException e) {
            throw new ApiException(e.getMessage());
        }
        signer.update(input, 0, input.length);
        return signer;
    }

    private static String digestName(DigestAlgorithm digestAlgorithm) throws ApiException {
        if (digestAlgorithm != null) {
            switch (digestAlgorithm) {
                case SHA1: return "SHA-1";
                case SHA256: return "SHA-256";
                case SHA384: return "SHA-384";
                case SHA512: return "SHA-512";
                default:
            }
        }
        throw new ApiException("Unsupported hash algorithm " + digestAlgorithm);
    }
}
