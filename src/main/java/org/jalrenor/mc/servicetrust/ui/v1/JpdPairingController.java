/*
 * Pairs or unpairs source JPDs with target JPDs for one service type and use case. Every id in the
 * request is first resolved to a stored, non-legacy Jpd, so a bad id fails the whole request
 * before any remote call is made. Pairing then runs pair by pair: a token is requested from the
 * target JPD and handed to the source JPD's doPair. Unpairing instead sends the target's custom
 * base URL to the source JPD. Callbacks append one PairingResult per outcome to a shared
 * synchronized list, and each pair is awaited with a timeout before the next one starts.
 */
package org.jalrenor.mc.servicetrust.ui.v1;

import jakarta.inject.Inject;
import jakarta.ws.rs.InternalServerErrorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.Value;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.clients.rest.RestCallbacks;
import org.jalrenor.mc.clients.rest.Timeouts;
import org.jalrenor.mc.servicetrust.model.Jpd;
import org.jalrenor.mc.servicetrust.repository.ServiceTrustRepository;
import org.jalrenor.primitives.InvalidJpdIdException;
import org.jalrenor.primitives.ServiceType;

@Slf4j
public class JpdPairingController extends AbstractServiceTrustController {
    @Inject
    public JpdPairingController(JpdClients jpdClients, ServiceTrustRepository serviceTrustRepository, Timeouts timeouts) {
        super(jpdClients, serviceTrustRepository, timeouts);
    }

    public JpdPairingResponse pairJpdByServiceAndUseCase(JpdPairingRequest request) throws InvalidJpdIdException {
        ServiceType targetServiceType = ServiceType.valueOf(request.getTargetServiceType());
        ServiceType srcServiceType = ServiceType.valueOf(request.getSourceServiceType());
        List<PairingResult> pairingResults = Collections.synchronizedList(new ArrayList<>());
        List<JpdSrcTargetPair> jpdSrcTargetPairs = makeSrcTargetJpdPairs(request.getPairs());
        for (JpdSrcTargetPair jpdSrcTargetPair : jpdSrcTargetPairs) {
            // Obtain a pairing token from the target JPD, then hand it to the source JPD
            CompletableFuture<Void> future = jpdClients.get(jpdSrcTargetPair.getTarget().getUrl()).token()
                    .createPairingTokenAsync(targetServiceType, request.getUseCase())
                    .exceptionally(throwable -> {
                        // A failed token request is recorded here and rethrown, so thenCompose
                        // skips doPair and the future ends exceptionally; the wait below swallows
                        // that failure.
                        handleError(jpdSrcTargetPair, pairingResults, throwable,
                                "Pairing failed for source_jpd_id {}, target_jpd_id {} ");
                        throw new InternalServerErrorException(throwable.getMessage());
                    })
                    .thenCompose(
                            pairingTokenResponse -> jpdClients.get(jpdSrcTargetPair.getSrc().getUrl()).serviceTrust()
                                    .doPair(srcServiceType, request.getUseCase(), pairingTokenResponse.getPairingToken(),
                                            RestCallbacks.delegate(entity -> handleSuccess(jpdSrcTargetPair, pairingResults),
                                                    error -> handleError(jpdSrcTargetPair, pairingResults, error,
                                                            "Pairing failed for source_jpd_id {}, target_jpd_id {} ")
                                            )
                                    )
                    );
            // Waiting here keeps pairs sequential, but a pair that timed out can still append its
            // result later, so the list is synchronized and the response takes a copy.
            waitForFutureToComplete(future);
        }
        return JpdPairingResponse.builder().pairingResults(new ArrayList<>(pairingResults)).build();
    }

    /**
     * The map is shared across all pairs, so each distinct id is looked up once: pairs (A,B) and
     * (A,C) cost three lookups, not four. Output order follows the request.
     */
    private List<JpdSrcTargetPair> makeSrcTargetJpdPairs(List<JpdSrcAndTargetIds> reqPairs) {
        Map<String, Jpd> jpdIdToJpd = new HashMap<>();
        return reqPairs.stream()
                .map(pair -> mapJpdIdToJpd(jpdIdToJpd, pair))
                .collect(Collectors.toList());
    }

    private JpdSrcTargetPair mapJpdIdToJpd(Map<String, Jpd> idToJpd, JpdSrcAndTargetIds pair) {
        // If findJpdById throws, nothing is stored and the exception leaves makeSrcTargetJpdPairs;
        // on success it never yields null, so both get calls below find a value.
        idToJpd.computeIfAbsent(pair.getSourceJpdId(), this::findJpdById);
        idToJpd.computeIfAbsent(pair.getTargetJpdId(), this::findJpdById);
        return new JpdSrcTargetPair(idToJpd.get(pair.getSourceJpdId()),
                idToJpd.get(pair.getTargetJpdId()));
    }

    private void handleSuccess(JpdSrcTargetPair jpdSrcTargetPair, List<PairingResult> results) {
        // A success carries an empty message rather than none.
        results.add(PairingResult.builder()
                .result(true)
                .sourceJpdId(jpdSrcTargetPair.getSrc().getJpdId().getValue())
                .targetJpdId(jpdSrcTargetPair.getTarget().getJpdId().getValue())
                .message("")
                .build());
    }

    private void handleError(JpdSrcTargetPair jpdSrcTargetPair, List<PairingResult> results,
                             Throwable exception, String errMsg) {
        // With two placeholders and the exception as the extra last argument, SLF4J logs the stack
        // trace as well as both ids.
        log.warn(errMsg,
                jpdSrcTargetPair.getSrc().getJpdId().getValue(),
                jpdSrcTargetPair.getTarget().getJpdId().getValue(),
                exception);

        // The message is the throwable's own, which may be null if it carries none.
        results.add(PairingResult.builder()
                .result(false)
                .sourceJpdId(jpdSrcTargetPair.getSrc().getJpdId().getValue())
                .targetJpdId(jpdSrcTargetPair.getTarget().getJpdId().getValue())
                .message(exception.getMessage())
                .build());
    }

    private void waitForFutureToComplete(CompletableFuture<Void> future) {
        try {
            // The timeout applies to the handled copy, not to the request itself. After
            // getAsyncTimeoutMillis, join throws a CompletionException wrapping a
            // TimeoutException, which is only logged while the request keeps running. With three
            // pairs and a 5000 ms timeout, a call can take up to about 15 seconds.
            neverFailingFuture(future).orTimeout(timeouts.getAsyncTimeoutMillis(), TimeUnit.MILLISECONDS).join();
        } catch (CompletionException e) {
            log.warn("Unexpected error: {}", e.getMessage(), e);
        }
    }

    // Failures are already recorded by the callbacks, so the wait itself ignores them
    private CompletableFuture<Void> neverFailingFuture(CompletableFuture<Void> future) {
        // Maps every outcome, success or failure, to a null result, so only the timeout can make
        // join throw.
        return future.handle((success, throwable) -> null);
    }

    public JpdPairingResponse unpairJpdByServiceAndUseCase(JpdUnpairingRequest unpairRequest) {
        ServiceType srcServiceType = ServiceType.valueOf(unpairRequest.getSourceServiceType());
        List<PairingResult> unpairingResults = Collections.synchronizedList(new ArrayList<>());
        List<JpdSrcTargetPair> jpdSrcTargetPairs = makeSrcTargetJpdPairs(unpairRequest.getPairs());
        for (JpdSrcTargetPair jpdSrcTargetPair : jpdSrcTargetPairs) {
            // getBaseUrl runs here, before the request is sent. A target without a custom URL
            // throws NotFoundException out of this method, so later pairs are not attempted and no
            // response is built.
            CompletableFuture<Void> future = jpdClients.get(jpdSrcTargetPair.getSrc().getUrl()).serviceTrust()
                    .unpairJpd(srcServiceType, unpairRequest.getUseCase(),
                            getBaseUrl(jpdSrcTargetPair.getTarget()),
                            RestCallbacks.delegate(entity -> handleSuccess(jpdSrcTargetPair, unpairingResults),
                                    error -> handleError(jpdSrcTargetPair, unpairingResults, error,
                                            "Pairing Cancel failed for source_jpd_id {}, target_jpd_id {} ")
                            )

                    );
            waitForFutureToComplete(future);
        }
        return JpdPairingResponse.builder().pairingResults(new ArrayList<>(unpairingResults)).build();
    }

    @Value
    private static class JpdSrcTargetPair {
        Jpd src;
        Jpd target;
    }
}
