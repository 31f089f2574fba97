/*
 * Stand-in for the SDKMS client library's model (not the real library): the digest identifiers
 * sent with a sign or verify request.
 */
package com.cysavik.sdkms.v1.model;

public enum DigestAlgorithm {
    SHA1, SHA256, SHA384, SHA512, STREEBOG256, STREEBOG512
}
