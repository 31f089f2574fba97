/*
 * Stand-in for the SDKMS client library's model (not the real library): the RSA signature
 * padding, PKCS#1 v1.5 or PSS.
 */
package com.cysavik.sdkms.v1.model;

public class SignatureMode {
    private Object pkCS1V15;
    private RsaSignaturePaddingPSS pSS;

    public void setPkCS1V15(Object pkCS1V15) {
        this.pkCS1V15 = pkCS1V15;
    }

    public Object getPkCS1V15() {
        return pkCS1V15;
    }

    public void setPSS(RsaSignaturePaddingPSS pSS) {
        this.pSS = pSS;
    }

    public RsaSignaturePaddingPSS getPSS() {
        return pSS;
    }
}
