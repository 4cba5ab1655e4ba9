/*
 * Checked exception whose static getStatusCode always returns the code -100.
 */
package com.fenretro.gcmclient.exception;

public class AuthenticationException extends Exception {

    private static final long serialVersionUID = 1L;

    public static Integer getStatusCode() {
        return -100;
    }

}
