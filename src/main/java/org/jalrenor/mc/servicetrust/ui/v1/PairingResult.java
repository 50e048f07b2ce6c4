/*
 * Outcome for one id pair: a success flag, both ids and a message, written to JSON in snake_case.
 */
package org.jalrenor.mc.servicetrust.ui.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
class PairingResult {
    boolean result;
    String sourceJpdId;
    String targetJpdId;
    String message;
}
