/*
 * Turns each sign or verify call of the signature classes into a request to the SDKMS sign and
 * verify API: the key, the hash algorithm, the hash or the data, the mode, and for verify the
 * signature. An error that the API reports reaches the caller as SignatureException.
 */
package com.cysavik.sdkms.jce.provider.signatures;

import com.cysavik.sdkms.v1.ApiException;
import com.cysavik.sdkms.v1.api.SignAndVerifyApi;
import com.cysavik.sdkms.v1.model.DigestAlgorithm;
import com.cysavik.sdkms.v1.model.SignRequest;
import com.cysavik.sdkms.v1.model.SignResponse;
import com.cysavik.sdkms.v1.model.SignatureMode;
import com.cysavik.sdkms.v1.model.SobjectDescriptor;
import com.cysavik.sdkms.v1.model.VerifyRequest;
import com.cysavik.sdkms.v1.model.VerifyResponse;

import java.security.SignatureException;

/**
 * Only static helpers, with a private constructor. Each of the four entry points builds a request,
 * and every call goes through sign or verify, which turn ApiException into SignatureException.
 */
final class SdkmsSignatureService {
    /**
     * One API object is shared by all calls; the SignAndVerifyApi shown keeps its keys in a static
     * map.
     */
    private static final SignAndVerifyApi API = new SignAndVerifyApi();

    private SdkmsSignatureService() {
    }

    /**
     * Sets the hash and leaves data unset. In the SignAndVerifyApi shown, only an RSA key takes a
     * hash, signed with PKCS#1 v1.5 unless the mode carries a PSS padding.
     */
    static SignResponse signDigest(byte[] digest, DigestAlgorithm digestAlgorithm, SobjectDescriptor key,
            SignatureMode mode) throws SignatureException {
        return sign(new SignRequest().key(key).hashAlg(digestAlgorithm).hash(digest).mode(mode));
    }

    /**
     * Sets data and leaves the hash unset. The SignAndVerifyApi shown takes data only for a key
     * whose algorithm starts with "ML-DSA"; any other key gives an ApiException.
     */
    static SignResponse signData(byte[] data, DigestAlgorithm digestAlgorithm, SobjectDescriptor key,
            SignatureMode mode) throws SignatureException {
        return sign(new SignRequest().key(key).hashAlg(digestAlgorithm).data(data).mode(mode));
    }

    static VerifyResponse verifyDigest(byte[] signature, byte[] digest, DigestAlgorithm digestAlgorithm,
            SobjectDescriptor key, SignatureMode mode) throws SignatureException {
        VerifyRequest request = new VerifyRequest().signature(signature);
        request.key(key).hashAlg(digestAlgorithm).hash(digest).mode(mode);
        return verify(request);
    }

    static VerifyResponse verifyData(byte[] signature, byte[] data, DigestAlgorithm digestAlgorithm,
            SobjectDescriptor key, SignatureMode mode) throws SignatureException {
        VerifyRequest request = new VerifyRequest().signature(signature);
        request.key(key).hashAlg(digestAlgorithm).data(data).mode(mode);
        return verify(request);
    }

    /**
     * The ApiException's message and the exception itself become the SignatureException's message
     * and cause. An unknown kid, a key of the wrong kind or a hash the server can't take all end
     * up here.
     */
    private static SignResponse sign(SignRequest request) throws SignatureException {
        try {
            return API.sign(request);
        } catch (ApiException e) {
            throw new SignatureException(e.getMessage(), e);
        }
    }

    /**
     * A signature that does not match is returned as a result, not thrown; only an error reported
     * by the API becomes a SignatureException.
     */
    private static VerifyResponse verify(VerifyRequest request) throws SignatureException {
        try {
            return API.verify(request);
        } catch (ApiException e) {
            throw new SignatureException(e.getMessage(), e);
        }
    }
}
