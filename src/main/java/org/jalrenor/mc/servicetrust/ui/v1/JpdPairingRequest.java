/*
 * Immutable request to pair source ids with target ids under one source type, target type and use
 * case; JSON keys are snake_case, such as source_service_type.
 */
package org.jalrenor.mc.servicetrust.ui.v1;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.List;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
class JpdPairingRequest {
    String sourceServiceType;
    String targetServiceType;
    String useCase;
    List<JpdSrcAndTargetIds> pairs;
}
