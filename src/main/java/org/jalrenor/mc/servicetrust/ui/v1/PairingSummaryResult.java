/*
 * One entry per successful source that reported at least one URL: targets holds resolved JPD ids,
 * unknownTargets holds normalized base URLs with no repository match. Message is dropped from JSON
 * when null or empty.
 */
package org.jalrenor.mc.servicetrust.ui.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.HashSet;
import java.util.Set;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder
@EqualsAndHashCode
@ToString
@Getter
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
final class PairingSummaryResult {

	private final String sourceJpdId;
	@Builder.Default
	private final Set<String> targets = new HashSet<>();
	@Builder.Default
	private final Set<String> unknownTargets = new HashSet<>();
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private final String message;

}
