package org.jalrenor.mc.clients.rest;

import lombok.Getter;

/**
 * An error answer from a JPD: its HTTP status and what it said.
 */
@Getter
public class RestException extends RuntimeException {
    private final int status;

    public RestException(int status, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }
}
