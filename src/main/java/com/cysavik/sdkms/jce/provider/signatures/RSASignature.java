/*
 * Implements RSA signatures in which hashing happens in this process and only the finished digest
 * is sent to SdkmsSignatureService for signing or verification. In digested mode, a MessageDigest
 * from the configured provider absorbs the updates. In NONE mode, the caller supplies an encoded
 * DigestInfo, which is buffered and then parsed to obtain both the digest and its algorithm. Each
 * request also carries a SignatureMode built from pssDigestAlgorithm: PSS with MGF1 when it is
 * set, and PKCS#1 v1.5 otherwise. The stateReset flag records whether data is pending, so init
 * clears state only after updates have happened.
 */
package com.cysavik.sdkms.jce.provider.signatures;

import com.cysavik.sdkms.jce.provider.config.Configuration;
import com.cysavik.sdkms.jce.provider.constants.DigestAlgorithms;
import com.cysavik.sdkms.jce.provider.keys.asym.rsa.RSAPrivateKeyImpl;
import com.cysavik.sdkms.jce.provider.keys.asym.rsa.RSAPublicKeyImpl;
import com.cysavik.sdkms.jce.provider.service.SDKMSLogger;
import com.cysavik.sdkms.jce.provider.util.ParsedDigestInfo;
import com.cysavik.sdkms.v1.model.DigestAlgorithm;
import com.cysavik.sdkms.v1.model.Mgf;
import com.cysavik.sdkms.v1.model.MgfMgf1;
import com.cysavik.sdkms.v1.model.RsaSignaturePaddingPSS;
import com.cysavik.sdkms.v1.model.SignResponse;
import com.cysavik.sdkms.v1.model.SignatureMode;
import com.cysavik.sdkms.v1.model.VerifyResponse;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import org.slf4j.LoggerFactory;

public abstract class RSASignature extends SignatureSpi {
    private MessageDigest md = null;
    /**
     * True when no update has happened since construction or since the last digest was taken;
     * every update sets it false.
     */
    private boolean stateReset;
    private RSAPrivateKeyImpl privateKey;
    private RSAPublicKeyImpl publicKey;
    private DigestAlgorithms digestAlgorithm;
    /**
     * Holds the hash used inside MGF1. When it is null, the signature uses PKCS#1 v1.5 rather than
     * PSS.
     */
    private DigestAlgorithms pssDigestAlgorithm;
    private String transientKey;
    private final static SDKMSLogger LOGGER = new SDKMSLogger(LoggerFactory.getLogger(RSASignature.class));
    /**
     * Created only by the no-arg constructor. In digested mode it stays null and md is used
     * instead.
     */
    private ByteArrayOutputStream dataBuffer = null;

    // Use digestAlgorithm as a indicator if separate digest is used, it is null when digestAlgorithm is NONEwithRSA
    RSASignature(String digestAlgorithm) {
        // Rejects an unrecognised digest name here, before any MessageDigest lookup. The lookup
        // goes through the provider named in Configuration, and any failure is handed to
        // LOGGER.logAndRaiseProviderException.
        LOGGER.debug("Initializing RSA Signature");
        this.digestAlgorithm = DigestAlgorithms.getByKey(digestAlgorithm);
        if (this.digestAlgorithm == null)
            throw new ProviderException("The digest algorithm " + digestAlgorithm + " is not supported");
        try {
            md = MessageDigest.getInstance(digestAlgorithm, Configuration.getInstance().getProviderName());
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            LOGGER.logAndRaiseProviderException("Failed to initialize RSA Signature", e);
        }
        this.stateReset = true;
    }

    // NONEwithRSA: the DigestInfo is buffered in dataBuffer instead of being digested
    RSASignature() {
        // Leaves digestAlgorithm and md null. A null digestAlgorithm is what isDigestNone tests,
        // so every later branch takes the buffer path.
        LOGGER.debug("Initializing RSA Signature");
        dataBuffer = new ByteArrayOutputStream();
        this.stateReset = true;
    }

    /**
     * An unknown name yields null, which makes getSignatureMode fall back to PKCS#1 v1.5.
     */
    protected void setPssDigestAlgorithm(String alg) {
        this.pssDigestAlgorithm = DigestAlgorithms.getByKey(alg);
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey)
            throws InvalidKeyException {
        LOGGER.debug("RSA Signature: verify init");
        if (!(publicKey instanceof RSAPublicKeyImpl)) {
            throw new InvalidKeyException("Key is not of type RSAPublicImpl");
        }
        this.privateKey = null;
        this.publicKey = (RSAPublicKeyImpl) publicKey;
        initCommon(this.publicKey, null);
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey)
            throws InvalidKeyException {
        engineInitSign(privateKey, null);
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey, SecureRandom random)
            throws InvalidKeyException {
        LOGGER.debug("RSA Signature: sign init");
        if (!(privateKey instanceof RSAPrivateKeyImpl)) {
            throw new InvalidKeyException("Key is not of type RSAPublicImpl");
        }
        this.privateKey = (RSAPrivateKeyImpl) privateKey;
        this.publicKey = null;
        initCommon(this.privateKey, random);
    }

    private boolean isDigestNone() {
        return this.digestAlgorithm == null;
    }

    private void initCommon(RSAKey key, SecureRandom random)
            throws InvalidKeyException {
        // Clears any partially fed data, so a re-init starts a fresh message; no key-specific
        // setup happens here.
        resetState();
    }

    private void resetState() {
        // Skips the clear when nothing has been written since the last reset, so a repeated init
        // does no needless work.
        if (stateReset) return;
        if (isDigestNone()) {
            dataBuffer.reset();
        } else {
            md.reset();
        }
        stateReset = true;
    }

    private byte[] getDigestValue() throws SignatureException {
        // Marks the state as reset before the digest is computed. md.digest() itself resets the
        // MessageDigest, so the next update starts a new message; in NONE mode the buffer is
        // emptied by engineSign and engineVerify once they are done with it.
        stateReset  = true;
        if (isDigestNone()) {
            // In NONE mode the buffered bytes must form a DigestInfo, and the digest inside it is
            // returned, not the raw buffer.
            return getDigestInfo().getDigest();
        } else {
            return md.digest();
        }
    }

    @Override
    protected void engineUpdate(byte b) throws SignatureException {
        LOGGER.debug("RSA Signature: sign update");
        if (isDigestNone()) {
            dataBuffer.write(b);
        } else {
            md.update(b);
        }
        stateReset = false;
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len)
            throws SignatureException {
        LOGGER.debug("RSA Signature: sign update");
        if (isDigestNone()) {
            dataBuffer.write(b, off, len);
        } else {
            md.update(b, off, len);
        }
        stateReset = false;
    }

    @Override
    protected void engineUpdate(ByteBuffer b) {
        LOGGER.debug("RSA Signature: sign update");
        if (isDigestNone()) {
            // SignatureSpi's default copies the buffer's remaining bytes into the byte-array
            // overload above, so they end up in dataBuffer.
            super.engineUpdate(b);
        } else {
            md.update(b);
        }
        stateReset = false;
    }

    private DigestAlgorithm getDigestAlgorithmValue() throws SignatureException {
        if (!isDigestNone()) {
            return digestAlgorithm.getValue();
        }

        // In NONE mode the algorithm comes from the DigestInfo itself. Its algorithm id name is
        // looked up with getByKey, so a name such as "SHA-256" maps to DigestAlgorithm.SHA256, and
        // a name outside the enum raises SignatureException.
        ParsedDigestInfo digestInfo = getDigestInfo();
        DigestAlgorithms digestAlg = DigestAlgorithms.getByKey(digestInfo.getAlgorithmId().getName());
        if (digestAlg == null) {
            throw new SignatureException("Invalid algorithm in digest info");
        }
        return digestAlg.getValue();
    }

    private ParsedDigestInfo getDigestInfo() throws SignatureException {
        if (!isDigestNone()) {
            return null;
        }
        try {
            // Parses the whole buffer on each call, so sign and verify parse it twice: once for
            // the digest and once for the algorithm. Any parse failure becomes a
            // SignatureException.
            return new ParsedDigestInfo(dataBuffer.toByteArray());
        } catch(Exception e) {
            throw new SignatureException("Invalid DigestInfo", e);
        }
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        LOGGER.debug("RSA Signature: sign final");
        try {
            // Must run before the service call: in digested mode it finalises md, and in NONE mode it
            // validates the buffered DigestInfo.
            byte[] digest = getDigestValue();

            // privateKey is set only by engineInitSign, so this call needs a prior sign init.
            SignResponse signResponse = SdkmsSignatureService.signDigest(digest, getDigestAlgorithmValue(),
                    privateKey.getKeyDescriptor(), getSignatureMode());

            return signResponse.getSignature();
        } finally {
            // Empties the NONE-mode buffer whether or not the call succeeds, so the next sign or
            // verify reads only its own DigestInfo.
            if (isDigestNone()) dataBuffer.reset();
        }
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        LOGGER.debug("RSA Signature: verify final");
        try {
            byte[] digest = getDigestValue();

            // publicKey is set only by engineInitVerify. The service checks the signature bytes
            // against the locally computed digest and returns the boolean result.
            VerifyResponse verifyResponse = SdkmsSignatureService.verifyDigest(sigBytes, digest, getDigestAlgorithmValue(),
                    publicKey.getKeyDescriptor(), getSignatureMode());

            return verifyResponse.getResult();
        } finally {
            if (isDigestNone()) dataBuffer.reset();
        }
    }

    private SignatureMode getSignatureMode() {
        SignatureMode signatureMode = new SignatureMode();
        if (this.pssDigestAlgorithm == null) {
            // Selects PKCS#1 v1.5 by setting that field to an empty placeholder Object.
            signatureMode.setPkCS1V15(new Object());
            return signatureMode;
        }
        // Builds a PSS request that names only the MGF1 hash; for example, SHA256withRSAandMGF1
        // sends SHA256 here.
        signatureMode.setPSS(new RsaSignaturePaddingPSS()
                .mgf(new Mgf()
                        .mgf1(new MgfMgf1()
                                .hash(this.pssDigestAlgorithm.getValue()))));
        return signatureMode;
    }

    @Override
    @Deprecated
    protected void engineSetParameter(String param, Object value)
            throws InvalidParameterException {
        // Both string-based parameter methods hand off to LOGGER.logAndRaiseProviderException with
        // no cause.
        LOGGER.logAndRaiseProviderException("method setParameter() not supported", null);
    }

    @Override
    @Deprecated
    protected Object engineGetParameter(String param)
            throws InvalidParameterException {
        LOGGER.logAndRaiseProviderException("method getParameter() not supported", null);
        return null;
    }

    @Override
    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    @Override
    protected void engineSetParameter(AlgorithmParameterSpec parameterSpec) throws InvalidAlgorithmParameterException {
        // Accepts only PSSParameterSpec; any other spec type throws
        // InvalidAlgorithmParameterException with no message.
        if (parameterSpec instanceof PSSParameterSpec) {
            PSSParameterSpec pssParameterSpec = (PSSParameterSpec) parameterSpec;
            // Applies a recognised message digest name and a new md for it; in NONE mode the
            // DigestInfo names the digest instead. An unknown name is refused.
            if (DigestAlgorithms.getByKey(pssParameterSpec.getDigestAlgorithm()) == null) {
                throw new InvalidAlgorithmParameterException("Unsupported digest " + pssParameterSpec.getDigestAlgorithm());
            } else if (!isDigestNone()) {
                digestAlgorithm = DigestAlgorithms.getByKey(pssParameterSpec.getDigestAlgorithm());
                try {
                    md = MessageDigest.getInstance(pssParameterSpec.getDigestAlgorithm(), Configuration.getInstance().getProviderName());
                } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                    throw new InvalidAlgorithmParameterException(e);
                }
            }

            if (pssParameterSpec.getMGFParameters() != null) {
                // Casts the MGF parameters directly, so they must be an MGF1ParameterSpec. Its
                // digest name sets pssDigestAlgorithm, and an unknown name is refused.
                MGF1ParameterSpec mgf1ParameterSpec = (MGF1ParameterSpec) pssParameterSpec.getMGFParameters();
                if (DigestAlgorithms.getByKey(mgf1ParameterSpec.getDigestAlgorithm()) == null) {
                    throw new InvalidAlgorithmParameterException("Unsupported MGF1 digest " + mgf1ParameterSpec.getDigestAlgorithm());
                }
                pssDigestAlgorithm = DigestAlgorithms.getByKey(mgf1ParameterSpec.getDigestAlgorithm());
            }
        } else {
            throw new InvalidAlgorithmParameterException();
        }
    }

    /**
     * The PSS variants use the same hash for the message digest and for MGF1.
     */
    public static final class SHA1withRSAandMGF1 extends RSASignature {
        public SHA1withRSAandMGF1() {
            super("SHA1");
            setPssDigestAlgorithm("SHA1");
            LOGGER.debug("RSASignature: being initialized for SHA1withRSAandMGF1");
        }
    }

    public static final class SHA256withRSAandMGF1 extends RSASignature {
        public SHA256withRSAandMGF1() {
            super("SHA-256");
            setPssDigestAlgorithm("SHA-256");
            LOGGER.debug("RSASignature: being initialized for SHA256withRSAandMGF1");
        }
    }

    public static final class SHA384withRSAandMGF1 extends RSASignature {
        public SHA384withRSAandMGF1() {
            super("SHA-384");
            setPssDigestAlgorithm("SHA-384");
            LOGGER.debug("RSASignature: being initialized for SHA384withRSAandMGF1");
        }
    }

    public static final class SHA512withRSAandMGF1 extends RSASignature {
        public SHA512withRSAandMGF1() {
            super("SHA-512");
            setPssDigestAlgorithm("SHA-512");
            LOGGER.debug("RSASignature: being initialized for SHA512withRSAandMGF1");
        }
    }
    /**
     * The PKCS#1 v1.5 variants never call setPssDigestAlgorithm, so pssDigestAlgorithm stays null
     * unless a PSS spec is set later.
     */
    public static final class SHA1withRSAandPKCSV15 extends RSASignature {
        public SHA1withRSAandPKCSV15() {
            super("SHA1");
            LOGGER.debug("RSASignature: being initialized for SHA1withRSAandPKCSV1_5");
        }
    }

    /**
     * Expects the caller to pass an encoded DigestInfo through update rather than the message
     * itself.
     */
    public static final class NonewithRSAandPKCSV15 extends RSASignature {
        public NonewithRSAandPKCSV15() {
            super();
            LOGGER.debug("RSASignature: being initialized for NonewithRSAandPKCSV1_5");
        }
    }

    public static final class SHA256withRSAandPKCSV15 extends RSASignature {
        public SHA256withRSAandPKCSV15() {
            super("SHA-256");
            LOGGER.debug("RSASignature: being initialized for SHA256withRSAandPKCSV1_5");
        }
    }

    public static final class SHA384withRSAandPKCSV15 extends RSASignature {
        public SHA384withRSAandPKCSV15() {
            super("SHA-384");
            LOGGER.debug("RSASignature: being initialized for SHA384withRSAandPKCSV1_5");
        }
    }

    public static final class SHA512withRSAandPKCSV15 extends RSASignature {
        public SHA512withRSAandPKCSV15() {
            super("SHA-512");
            LOGGER.debug("RSASignature: being initialized for SHA512withRSAandPKCSV1_5");
        }
    }
}
