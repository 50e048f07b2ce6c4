/*
 * Immutable wrapper holding the outcome for each pair, written to JSON under the pairing_results
 * key.
 */
package org.jalrenor.mc.servicetrust.ui.v1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

@Value
@Builder
@AllArgsConstructor(onConstructor_ = @JsonCreator)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
class JpdPairingResponse {
    List<PairingResult> pairingResults;
}
