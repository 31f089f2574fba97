/*
 * The provider's settings. The JCA provider whose MessageDigest the RSA signatures use for local
 * hashing is read once from the system property "sdkms.digest.provider", "SUN" when it is unset.
 */
package com.cysavik.sdkms.jce.provider.config;

public final class Configuration {
    private static final Configuration INSTANCE = new Configuration();
    private final String providerName = System.getProperty("sdkms.digest.provider", "SUN");

    private Configuration() {
    }

    public static Configuration getInstance() {
        return INSTANCE;
    }

    public String getProviderName() {
        return providerName;
    }
}
