/*
 * Immutable request naming id pairs to unpair for a source type and use case. Unlike the pairing
 * request, it carries no target type.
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
public class JpdUnpairingRequest {
    String sourceServiceType;
    String useCase;
    List<JpdSrcAndTargetIds> pairs;
}
