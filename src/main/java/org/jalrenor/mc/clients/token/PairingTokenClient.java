/*
 * Requests single-use pairing tokens from one JPD through the shared RestClient.
 */
package org.jalrenor.mc.clients.token;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.jalrenor.mc.clients.rest.RestClient;
import org.jalrenor.primitives.ServiceType;

public class PairingTokenClient {
    private final RestClient restClient;

    public PairingTokenClient(RestClient restClient) {
        this.restClient = restClient;
    }

    /**
     * Asks this JPD for a single-use token that another JPD redeems to pair with it.
     */
    public CompletableFuture<PairingTokenResponse> createPairingTokenAsync(ServiceType serviceType, String useCase) {
        // Posts service_type and use_case to pairing_tokens. The diamond TypeReference takes its
        // type from the return type, so the answer is read as PairingTokenResponse. Unlike
        // ServiceTrustClient, no callback is attached.
        return restClient.send("POST", "pairing_tokens",
                Map.of("service_type", serviceType.name(), "use_case", useCase), new TypeReference<>() {
                });
    }
}
