/*
 * Immutable pairing of a JPD id with one of its custom base URLs.
 */
package org.jalrenor.mc.servicetrust.model;

import lombok.Builder;
import lombok.Value;

import org.jalrenor.primitives.JpdId;

@Value
@Builder
public class CustomJpdUrl {
    JpdId jpdId;
    String customJpdUrl;
}
