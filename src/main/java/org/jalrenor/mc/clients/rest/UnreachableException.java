package org.jalrenor.mc.clients.rest;

/**
 * The JPD could not be reached (status 0), or answered 404.
 */
public class UnreachableException extends RestException {
    public UnreachableException(int status, String message, Throwable cause) {
        super(status, message, cause);
    }

    public boolean is404() {
        return getStatus() == 404;
    }
}
