/*
 * Checks that DigestAlgorithms.getByKey maps JCA digest names to DigestAlgorithm values without
 * regard to letter case, with or without the hyphen ("SHA1" and "SHA-1" give the same value). It
 * returns null for a name it has no value for, such as MD5, and for null.
 */
package com.cysavik.sdkms.jce.provider.constants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cysavik.sdkms.v1.model.DigestAlgorithm;

import org.junit.jupiter.api.Test;

class DigestAlgorithmsTest {
    @Test
    void getByKeyMapsJcaNamesIgnoringCase() {
        assertEquals(DigestAlgorithm.SHA256, DigestAlgorithms.getByKey("sha-256").getValue());
        assertEquals(DigestAlgorithm.SHA1, DigestAlgorithms.getByKey("SHA1").getValue());
        assertEquals(DigestAlgorithm.SHA1, DigestAlgorithms.getByKey("SHA-1").getValue());
        assertNull(DigestAlgorithms.getByKey("MD5"));
        assertNull(DigestAlgorithms.getByKey(null));
    }
}
