/*
 * Parses a DER DigestInfo, a SEQUENCE of an AlgorithmIdentifier and an OCTET STRING, as the
 * caller of NONEwithRSA passes it. Anything else, trailing bytes included, is refused. The
 * digest's OID is named through the aliases of the configured JCA provider.
 */
package com.cysavik.sdkms.jce.provider.util;

import com.cysavik.sdkms.jce.provider.config.Configuration;

import java.io.IOException;
import java.security.Provider;
import java.security.Security;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.DigestInfo;

public class ParsedDigestInfo {
    private final AlgorithmId algorithmId;
    private final byte[] digest;

    public ParsedDigestInfo(byte[] encoded) throws IOException {
        ASN1Sequence sequence = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(encoded));
        if (sequence.size() != 2) {
            throw new IOException("DigestInfo must hold exactly two elements");
        }
        DigestInfo digestInfo = DigestInfo.getInstance(sequence);
        this.algorithmId = new AlgorithmId(digestInfo.getAlgorithmId().getAlgorithm().getId());
        this.digest = digestInfo.getDigest();
    }

    public AlgorithmId getAlgorithmId() {
        return algorithmId;
    }

    public byte[] getDigest() {
        return digest;
    }

    /**
     * The digest algorithm of a DigestInfo: its JCA standard name, such as "SHA-256", or the OID
     * itself when the configured provider does not know it.
     */
    public static final class AlgorithmId {
        private final String name;

        AlgorithmId(String oid) {
            Provider provider = Security.getProvider(Configuration.getInstance().getProviderName());
            Provider.Service service = provider == null ? null : provider.getService("MessageDigest", oid);
            this.name = service == null ? oid : service.getAlgorithm();
        }

        public String getName() {
            return name;
        }
    }
}
