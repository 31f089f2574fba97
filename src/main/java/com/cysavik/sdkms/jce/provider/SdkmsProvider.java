/*
 * The JCA provider: registers each signature class under its JCA name. Add it with
 * Security.addProvider(new SdkmsProvider()), or hand it to Signature.getInstance(name, provider).
 */
package com.cysavik.sdkms.jce.provider;

import com.cysavik.sdkms.jce.provider.signatures.MLDSASignature;
import com.cysavik.sdkms.jce.provider.signatures.RSASignature;

import java.security.Provider;

public final class SdkmsProvider extends Provider {
    public SdkmsProvider() {
        super("SDKMS", "1.0", "Signatures with keys held in SDKMS");
        String rsa = RSASignature.class.getName();
        for (String digest : new String[] {"SHA1", "SHA256", "SHA384", "SHA512"}) {
            put("Signature." + digest + "withRSA", rsa + "$" + digest + "withRSAandPKCSV15");
            put("Signature." + digest + "withRSAandMGF1", rsa + "$" + digest + "withRSAandMGF1");
        }
        put("Signature.NONEwithRSA", rsa + "$NonewithRSAandPKCSV15");
        String mldsa = MLDSASignature.class.getName();
        put("Signature.ML-DSA", mldsa);
        for (String parameterSet : new String[] {"44", "65", "87"}) {
            put("Signature.ML-DSA-" + parameterSet, mldsa + "$MLDSA" + parameterSet);
        }
    }
}
