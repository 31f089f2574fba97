/*
 * Wraps the slf4j Logger of a provider class, and turns a failure into a logged
 * ProviderException.
 */
package com.cysavik.sdkms.jce.provider.service;

import java.security.ProviderException;

import org.slf4j.Logger;

public class SDKMSLogger {
    private final Logger logger;

    public SDKMSLogger(Logger logger) {
        this.logger = logger;
    }

    public void debug(String message) {
        logger.debug(message);
    }

    /**
     * Logs the message as an error and throws ProviderException with it; the cause may be null.
     */
    public void logAndRaiseProviderException(String message, Exception cause) {
        logger.error(message, cause);
        throw new ProviderException(message, cause);
    }
}
