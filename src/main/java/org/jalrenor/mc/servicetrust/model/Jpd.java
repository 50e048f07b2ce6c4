/*
 * Immutable JPD record: its id plus its base URL, which carries the legacy flag.
 */
package org.jalrenor.mc.servicetrust.model;

import lombok.Builder;
import lombok.Value;

import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.primitives.JpdId;

@Value
@Builder
public class Jpd {
    JpdId jpdId;
    JpdBaseUrl url;
}
