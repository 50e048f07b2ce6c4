/*
 * Unchecked wrapper around a database failure, such as an SQLException.
 */
package org.jalrenor.mc.jdbc.repositories;

public class UnrecoverableRepositoryException extends RuntimeException {
    public UnrecoverableRepositoryException(Throwable cause) {
        super(cause);
    }
}
