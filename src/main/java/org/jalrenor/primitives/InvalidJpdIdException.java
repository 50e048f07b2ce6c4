/*
 * Checked error raised when text is not a valid JPD id.
 */
package org.jalrenor.primitives;

public class InvalidJpdIdException extends Exception {
    public InvalidJpdIdException(String message) {
        super(message);
    }
}
