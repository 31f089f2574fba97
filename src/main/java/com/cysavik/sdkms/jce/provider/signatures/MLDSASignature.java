/*
 * Implements ML-DSA signing and verification by collecting every message byte locally and sending
 * the whole message, not a digest, to SdkmsSignatureService when the signature is finished.
 * Initialising for sign or verify stores exactly one key and clears the other, so the final call
 * uses the matching key. The buffer is emptied at every init and after every sign or verify,
 * whether or not the service call succeeds. The nested classes fix the parameter set, and the
 * key's parameter name must then match it.
 */
package com.cysavik.sdkms.jce.provider.signatures;

import com.cysavik.sdkms.jce.provider.keys.asym.mldsa.MLDSAPrivateKeyImpl;
import com.cysavik.sdkms.jce.provider.keys.asym.mldsa.MLDSAPublicKeyImpl;
import com.cysavik.sdkms.jce.provider.service.SDKMSLogger;
import com.cysavik.sdkms.v1.model.SignResponse;
import com.cysavik.sdkms.v1.model.VerifyResponse;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

import org.slf4j.LoggerFactory;

public class MLDSASignature extends SignatureSpi {
    private final static SDKMSLogger LOGGER = new SDKMSLogger(LoggerFactory.getLogger(MLDSASignature.class));
    /**
     * Holds every byte passed to update until engineSign or engineVerify runs. Nothing is hashed
     * locally, so memory grows with message size.
     */
    private ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
    private MLDSAPublicKeyImpl publicKey;
    private MLDSAPrivateKeyImpl privateKey;
    /**
     * Holds either the generic "ML-DSA", which accepts keys of any parameter set, or a fixed name
     * that a nested subclass assigns after this constructor has run.
     */
    protected String alg;

    public MLDSASignature() {
        LOGGER.debug("Initializing MLDSA Signature");
        this.alg = "ML-DSA";
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        LOGGER.debug("MLDSA Signature: verify init");
        if (!(publicKey instanceof MLDSAPublicKeyImpl)) {
            throw new InvalidKeyException("Key is not of type MLDSAPublicKeyImpl");
        }
        // For example, an MLDSA65 instance given a key whose params name is "ML-DSA-44" fails
        // here, while a plain MLDSASignature accepts that key.
        if (!isValidAlgForInit(((MLDSAPublicKeyImpl) publicKey).getParams().getName())){
            throw new InvalidKeyException("Key param spec does not match signature initalization");
        }
        this.privateKey = null;
        this.publicKey = (MLDSAPublicKeyImpl) publicKey;
        resetFields();
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        LOGGER.debug("MLDSA Signature: sign init");
        if (!(privateKey instanceof MLDSAPrivateKeyImpl)) {
            throw new InvalidKeyException("Key is not of type MLDSAPrivateKeyImpl");
        }

        if (!isValidAlgForInit(((MLDSAPrivateKeyImpl) privateKey).getParams().getName())){
            throw new InvalidKeyException("Key param spec does not match signature initalization");
        }
        this.privateKey = (MLDSAPrivateKeyImpl) privateKey;
        this.publicKey = null;
        resetFields();
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        LOGGER.debug("MLDSASignature: sign update");
        dataBuffer.write(b, off, len);
    }

    @Override
    protected void engineUpdate(byte b) throws SignatureException {
        LOGGER.debug("MLDSASignature: sign update");
        dataBuffer.write(b);
    }

    @Override
    @Deprecated
    protected Object engineGetParameter(String param) throws InvalidParameterException {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    protected void engineSetParameter(String param, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        LOGGER.debug("MLDSA Signature: verify final");
        try {
            // Sends the buffered message as a whole together with the key descriptor; the two
            // other parameters are left null.
            VerifyResponse res = SdkmsSignatureService.verifyData(sigBytes, dataBuffer.toByteArray(), null,
                publicKey.getKeyDescriptor(), null);
                return res.getResult();
        } finally {
            // Runs even when the service call throws, so a failed verify does not leave old bytes
            // in front of the next message.
            resetFields();
        }
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        LOGGER.debug("MLDSA Signature: sign final");
        try {
            SignResponse res = SdkmsSignatureService.signData(dataBuffer.toByteArray(), null, privateKey.getKeyDescriptor(),
                    null);

            return res.getSignature();
        } finally {
            resetFields();
        }
    }

    /**
     * Clears only the message buffer. The key from the last init stays, so sign or verify can be
     * repeated without a new init.
     */
    protected void resetFields() {
        dataBuffer.reset();
    }
    /**
     * Returns true when this instance is the generic ML-DSA one, or when the key's parameter name
     * equals this.alg exactly, with case counted.
     */
    private boolean isValidAlgForInit(String alg){
        return this.alg.equals("ML-DSA") || this.alg.equals(alg);
    }

    public static final class MLDSA44 extends MLDSASignature {
        public MLDSA44() {
            super.alg = "ML-DSA-44";
            LOGGER.debug("MLDSASignature: being initialized for " + alg);
        }
    }

    public static final class MLDSA65 extends MLDSASignature {
        public MLDSA65() {
            super.alg = "ML-DSA-65";
            LOGGER.debug("MLDSASignature: being initialized for " + alg);
        }
    }

    public static final class MLDSA87 extends MLDSASignature {
        public MLDSA87() {
            super.alg = "ML-DSA-87";
            LOGGER.debug("MLDSASignature: being initialized for " + alg);
        }
    }
}
