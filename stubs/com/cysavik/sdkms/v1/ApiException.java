/*
 * Stand-in for the SDKMS client library's checked exception (not the real library): an error
 * that the server reports.
 */
package com.cysavik.sdkms.v1;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
