/*
 * One source-to-target id pair, written to JSON as source_jpd_id and target_jpd_id and built
 * through its builder.
 */
package org.jalrenor.mc.servicetrust.ui.v1;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
class JpdSrcAndTargetIds {
    String sourceJpdId;
    String targetJpdId;
}
