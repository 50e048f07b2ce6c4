/*
 * Builds a JSON request against the fixed API URL, sends it asynchronously and turns the answer
 * into a typed value or an exception. send owns the future it returns and completes it from the
 * HTTP client's completion. read decides the outcome: a transport failure becomes
 * UnreachableException with status 0, and 404 becomes UnreachableException. Any other status from
 * 300 up becomes RestException, and anything else is parsed with the shared ObjectMapper.
 */
package org.jalrenor.mc.clients.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Sends JSON requests to the API of one JPD. A returned future fails with the RestException
 * itself, not wrapped, so callbacks and handlers see its own message.
 */
public class RestClient {
    private final HttpClient httpClient;
    private final ObjectMapper objectMapper;
    /**
     * Paths are appended with no separator, so with an API URL ending in v1/ and the path pairings
     * the request goes to v1/pairings.
     */
    private final String apiUrl;

    public RestClient(HttpClient httpClient, ObjectMapper objectMapper, String apiUrl) {
        this.httpClient = httpClient;
        this.objectMapper = objectMapper;
        this.apiUrl = apiUrl;
    }

    /**
     * A null body sends none; a null response type reads none and completes with null.
     */
    public <T> CompletableFuture<T> send(String method, String path, Map<String, String> body,
                                         TypeReference<T> responseType) {
        // Completing a separate future by hand, rather than chaining thenApply, keeps exceptions
        // thrown in read from being wrapped in CompletionException.
        CompletableFuture<T> result = new CompletableFuture<>();
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(apiUrl + path))
                    .header("Content-Type", "application/json")
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody()
                            : HttpRequest.BodyPublishers.ofByteArray(objectMapper.writeValueAsBytes(body)))
                    .build();
            httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString()).whenComplete((response, error) -> {
                try {
                    result.complete(read(request, response, error, responseType));
                } catch (IOException | RuntimeException e) {
                    result.completeExceptionally(e);
                }
            });
        } catch (IOException | RuntimeException e) {
            result.completeExceptionally(e);
        }
        return result;
    }

    private <T> T read(HttpRequest request, HttpResponse<String> response, Throwable error,
                       TypeReference<T> responseType) throws IOException {
        if (error != null) {
            throw new UnreachableException(0, "Could not reach " + request.uri(), error);
        }
        int status = response.statusCode();
        // Every status from 300 up counts as an error, redirects included, and the message carries
        // the method, the URI and the answer body.
        if (status >= 300) {
            String message = "Status " + status + " from " + request.method() + " " + request.uri() + ": " + response.body();
            // 404 is given the same exception type as a transport failure, with status 404 so
            // is404 can tell them apart.
            throw status == 404 ? new UnreachableException(status, message, null) : new RestException(status, message, null);
        }
        // A null responseType skips parsing even when the body is not empty, which is how the Void
        // calls complete with null.
        return responseType == null ? null : objectMapper.readValue(response.body(), responseType);
    }
}
