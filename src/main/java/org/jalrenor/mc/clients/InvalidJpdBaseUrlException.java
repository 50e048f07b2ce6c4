/*
 * Checked error raised when a JPD base URL is rejected.
 */
package org.jalrenor.mc.clients;

public class InvalidJpdBaseUrlException extends Exception {
    public InvalidJpdBaseUrlException(String message) {
        super(message);
    }
}
