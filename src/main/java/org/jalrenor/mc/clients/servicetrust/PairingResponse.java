package org.jalrenor.mc.clients.servicetrust;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Value;

/**
 * One JPD that the asked JPD is paired with.
 */
@Value
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class PairingResponse {
    String baseUrl;
}
