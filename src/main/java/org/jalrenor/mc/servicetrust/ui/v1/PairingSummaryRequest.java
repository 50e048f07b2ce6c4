/*
 * JSON request body, read with snake_case names such as source_jpd_ids; serviceType must match a
 * ServiceType constant name.
 */
package org.jalrenor.mc.servicetrust.ui.v1;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder
@EqualsAndHashCode
@ToString
@Getter
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
final class PairingSummaryRequest {

	private final String serviceType;
	private final String useCase;
	private final List<String> sourceJpdIds;

}
