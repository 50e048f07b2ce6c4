/*
 * Builds a pairing summary for a list of source JPDs by asking each distinct source, in parallel,
 * for its pairings of one service type and use case. The callbacks passed to each remote call
 * append a success or error record to a shared list, and the controller waits on every future with
 * a timeout before reading that list. Base URLs reported by successful sources are then resolved
 * through the repository to JPD ids. Each source ends up with known targets and unknown targets,
 * and sources that failed or reported nothing are left out of the response.
 */
package org.jalrenor.mc.servicetrust.ui.v1;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.clients.rest.RestCallbacks;
import org.jalrenor.mc.clients.rest.Timeouts;
import org.jalrenor.mc.clients.servicetrust.PairingResponse;
import org.jalrenor.mc.clients.servicetrust.ServiceTrustClient;
import org.jalrenor.mc.servicetrust.model.CustomJpdUrl;
import org.jalrenor.mc.servicetrust.model.Jpd;
import org.jalrenor.mc.servicetrust.repository.ServiceTrustRepository;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.ServiceType;

@Slf4j
public class PairingSummaryController extends AbstractServiceTrustController {

	@Inject
	public PairingSummaryController(ServiceTrustRepository serviceTrustRepository,
			JpdClients jpdClients, Timeouts timeouts) {
		super(jpdClients, serviceTrustRepository, timeouts);
	}

	public PairingSummaryResponse calculatePairings(PairingSummaryRequest pairingSummaryRequest) {
		log.info("Calculate Pairing topology request for service type {} usecase {} and source jpd ids {}",
				pairingSummaryRequest.getServiceType(),
				pairingSummaryRequest.getUseCase(),
				String.join(",", pairingSummaryRequest.getSourceJpdIds()));

		// computeIfAbsent drops repeated source ids, so a request listing the same id twice
		// triggers one lookup and one remote call; HashMap order means calls are not issued in
		// request order.
		Map<String, Jpd> jpdIdToJpdMap = new HashMap<>();
		pairingSummaryRequest.getSourceJpdIds()
				.forEach(jpdId -> jpdIdToJpdMap.computeIfAbsent(jpdId, this::findJpdById));

		List<CompletableFuture<List<PairingResponse>>> completableFutures = new ArrayList<>();
		// Callbacks can append from other threads while this thread is still issuing calls, hence
		// the synchronized wrapper.
		List<PairingSummaryRawResult> rawResults = Collections.synchronizedList(new ArrayList<>());

		jpdIdToJpdMap.forEach((jpdId, jpd) -> {
			ServiceTrustClient pairingSummaryClient = jpdClients.get(jpd.getUrl()).serviceTrust();

			// ServiceType.valueOf throws IllegalArgumentException when the request string names no
			// constant.
			CompletableFuture<List<PairingResponse>> future =
					pairingSummaryClient.getPairings(
							ServiceType.valueOf(pairingSummaryRequest.getServiceType()),
							pairingSummaryRequest.getUseCase(),
							RestCallbacks.delegate(
									entity -> handleSuccess(entity, jpdId, rawResults),
									error -> handleError(jpdId, pairingSummaryRequest, error, rawResults)
									));
			completableFutures.add(future);
		});
		// Futures are awaited one after another, each with its own timeout, so the worst case is
		// the sum: three silent sources at 5000 ms each block for about 15000 ms.
		completableFutures.forEach(this::waitForFutureToComplete);
		// A source that answers after its wait timed out can still append, so work on a copy.
		List<PairingSummaryRawResult> answeredResults = new ArrayList<>(rawResults);
		// Only successful records carry URLs; collecting into a set merges URLs shared by several
		// sources so the repository is queried once per URL.
		Set<String> allBaseJpdUrls = answeredResults.stream()
				.filter(pairingSummaryRawResult -> !pairingSummaryRawResult.isError())
				.flatMap(rawResult -> rawResult.getBaseJpdUrls().stream())
				.collect(Collectors.toSet());

		// toMap throws IllegalStateException if the repository returns two entries with the same
		// URL.
		Map<String, JpdId> jpdsByBaseUrlsMap = serviceTrustRepository.findJpdsByBaseUrls(allBaseJpdUrls)
				.stream()
				.collect(Collectors.toMap(CustomJpdUrl::getCustomJpdUrl, CustomJpdUrl::getJpdId));

		List<PairingSummaryResult> pairingSummaryResults =
				processResultsSet(answeredResults, jpdsByBaseUrlsMap);
		return PairingSummaryResponse.builder()
				.results(pairingSummaryResults)
				.build();
	}

	/**
	 * Splits each successful record's URLs by lookup: with URLs {a/, b/} and only a/ mapped to id
	 * x, the result has targets {x} and unknownTargets {b/}.
	 */
	private List<PairingSummaryResult> processResultsSet(List<PairingSummaryRawResult> rawResults,
			Map<String, JpdId> jpdsByBaseUrlsMap) {
		List<PairingSummaryResult> pairingSummaryResults = new ArrayList<>();

		rawResults.forEach(pairingSummaryRawResult -> {
			if (!pairingSummaryRawResult.isError()) {
				Set<String> targets = new HashSet<>();
				Set<String> unknownTargets = new HashSet<>();
				pairingSummaryRawResult.getBaseJpdUrls().forEach(baseJpdUrl -> {
					if (jpdsByBaseUrlsMap.containsKey(baseJpdUrl)) {
						targets.add(jpdsByBaseUrlsMap.get(baseJpdUrl).getValue());
					} else {
						unknownTargets.add(baseJpdUrl);
					}
				});
				// A source that answered with an empty pairing list yields no entry.
				if (!targets.isEmpty() || !unknownTargets.isEmpty()) {
					pairingSummaryResults.add(PairingSummaryResult.builder()
							.sourceJpdId(pairingSummaryRawResult.sourceJpdId)
							.targets(targets)
							.unknownTargets(unknownTargets)
							.build());
				}
			}
		});
		return pairingSummaryResults;
	}

	/**
	 * Logs the reason at warn and the full stack trace only at debug, then records an error entry
	 * that processResultsSet skips.
	 */
	private void handleError(String jpdId, PairingSummaryRequest request, Throwable exception, List<PairingSummaryRawResult> rawResults) {
		log.warn("Failed to get pairing details for JPD {}, serviceType {}, and usecase {} - Reason: {}",
				jpdId,
				request.getServiceType(),
				request.getUseCase(),
				exception.getMessage());

		log.debug("Failed to get pairing details for JPD {}, serviceType {}, and usecase {}",
				jpdId,
				request.getServiceType(),
				request.getUseCase(),
				exception);

		rawResults.add(PairingSummaryRawResult.builder()
				.sourceJpdId(jpdId)
				.message(exception.getMessage())
				.error(true)
				.build());
	}

	/**
	 * Normalizing before collecting makes base and base/ collapse into one URL, in the same form
	 * later used as the repository key.
	 */
	private void handleSuccess(List<PairingResponse> entity, String jpdId, List<PairingSummaryRawResult> rawResults) {
		Set<String> baseJpdUrls = entity.stream()
				.map(this::addTrailingSlashIfNeeded)
				.collect(Collectors.toSet());

		rawResults.add(PairingSummaryRawResult.builder()
				.sourceJpdId(jpdId)
				.baseJpdUrls(baseJpdUrls)
				.build());
	}

	/**
	 * A base URL of host becomes host/, while host/ is returned unchanged.
	 */
	private String addTrailingSlashIfNeeded(PairingResponse pairingResponse) {
		return pairingResponse.getBaseUrl().endsWith("/")?
				pairingResponse.getBaseUrl() :
				pairingResponse.getBaseUrl() + "/";
	}

	/**
	 * Because failures were already turned into normal completion, join throws here only when the
	 * timeout fires; the exception is logged and swallowed, and the original call is not
	 * cancelled, so its callback may still run later.
	 */
	private void waitForFutureToComplete(CompletableFuture<List<PairingResponse>> listCompletableFuture) {
		try {
			neverFailingFuture(listCompletableFuture)
					.orTimeout(timeouts.getAsyncTimeoutMillis(), TimeUnit.MILLISECONDS)
					.join();
		} catch (CompletionException e) {
			log.warn("Unexpected error: {}", e.getMessage(), e);
		}
	}

	// Ensure that future completes also in case of exception
	private CompletableFuture<Void> neverFailingFuture(CompletableFuture<List<PairingResponse>> future) {
		return future.handle((success, throwable) -> null);
	}

	/**
	 * One record per answered source: success records carry normalized URLs, error records carry
	 * the exception message; defaults are an empty set and an empty message.
	 */
	@Getter
	@Builder
	@EqualsAndHashCode
	@ToString
	private static final class PairingSummaryRawResult {

		private final String sourceJpdId;
		@Builder.Default
		private final Set<String> baseJpdUrls = new HashSet<>();
		@Builder.Default
		private final String message = "";
		private final boolean error;

	}
}
