/*
 * JSON answer to a token request; snake-case naming maps pairing_token onto pairingToken.
 */
package org.jalrenor.mc.clients.token;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Value;

@Value
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class PairingTokenResponse {
    String pairingToken;
}
