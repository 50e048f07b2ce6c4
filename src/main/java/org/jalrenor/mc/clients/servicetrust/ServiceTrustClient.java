/*
 * Wraps the pairings endpoint of one JPD for listing, creating and deleting pairings of a service
 * type and use case. Each method builds a query string or JSON body and passes it to
 * RestClient.send. It returns the stage that whenComplete produces, so waiting on it also waits
 * for the callback.
 */
package org.jalrenor.mc.clients.servicetrust;

import com.fasterxml.jackson.core.type.TypeReference;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import org.jalrenor.mc.clients.rest.RestClient;
import org.jalrenor.primitives.ServiceType;

/**
 * The pairings of one JPD. Each call hands its body or error to the callback before the returned
 * future completes.
 */
public class ServiceTrustClient {
    private final RestClient restClient;

    public ServiceTrustClient(RestClient restClient) {
        this.restClient = restClient;
    }

    /**
     * Sends GET pairings with service_type and use_case in the query and reads the answer as a
     * list of PairingResponse.
     */
    public CompletableFuture<List<PairingResponse>> getPairings(ServiceType serviceType, String useCase,
                                                                BiConsumer<List<PairingResponse>, Throwable> callback) {
        return restClient.send("GET", "pairings" + query(serviceType, useCase), null,
                new TypeReference<List<PairingResponse>>() {
                }).whenComplete(callback);
    }

    /**
     * This JPD redeems a token that another JPD issued, and so pairs with that JPD.
     */
    public CompletableFuture<Void> doPair(ServiceType serviceType, String useCase, String pairingToken,
                                          BiConsumer<Void, Throwable> callback) {
        // The token travels in the JSON body and no answer body is read, so success completes with
        // null. Map.of rejects null values, so a null use case or token throws
        // NullPointerException here rather than failing the future.
        return restClient.<Void>send("POST", "pairings", Map.of("service_type", serviceType.name(),
                "use_case", useCase, "pairing_token", pairingToken), null).whenComplete(callback);
    }

    public CompletableFuture<Void> unpairJpd(ServiceType serviceType, String useCase, String baseUrl,
                                             BiConsumer<Void, Throwable> callback) {
        // The query already starts with ?, so base_url is added with &. The URL is
        // percent-encoded, turning its : and / into %3A and %2F.
        return restClient.<Void>send("DELETE", "pairings" + query(serviceType, useCase) + "&base_url="
                + URLEncoder.encode(baseUrl, StandardCharsets.UTF_8), null, null).whenComplete(callback);
    }

    /**
     * ServiceType names are plain capital letters and go in as they are. Only the use case is
     * encoded.
     */
    private static String query(ServiceType serviceType, String useCase) {
        return "?service_type=" + serviceType.name() + "&use_case=" + URLEncoder.encode(useCase, StandardCharsets.UTF_8);
    }
}
