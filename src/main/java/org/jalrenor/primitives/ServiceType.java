package org.jalrenor.primitives;

/**
 * Kinds of service that a JPD runs and that can trust each other.
 */
public enum ServiceType {
    ARTIFACTS,
    DISTRIBUTION,
    SCANNING
}
