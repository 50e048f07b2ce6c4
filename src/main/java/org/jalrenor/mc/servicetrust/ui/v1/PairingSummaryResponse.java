/*
 * JSON response wrapping the per-source results under snake_case names; the @JsonCreator
 * constructor lets it be read back from a body holding only results.
 */
package org.jalrenor.mc.servicetrust.ui.v1;

import com.fasterxml.jackson.annotation.JsonCreator;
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
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
final class PairingSummaryResponse {

	@Getter
	private final List<PairingSummaryResult> results;

	@JsonCreator
	public PairingSummaryResponse(List<PairingSummaryResult> results) {
		this.results = results;
	}

}
