package org.jalrenor.stubs.jpd;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Stand-in for the JPDs that the service calls: serves one JPD on each localhost port given as an
 * argument, with base URL http://localhost:PORT/, and the service trust API that the clients of
 * org.jalrenor.mc.clients call. Tokens and pairings live in memory.
 */
@Path("api/service_trust/v1")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class JpdStandIn {
    /** Tokens that the JPDs of this program issued and that are not redeemed yet. */
    private static final Map<String, PairingToken> TOKENS = new ConcurrentHashMap<>();
    private final String baseUrl;
    /** Base URLs that this JPD is paired with, by service type and use case. */
    private final Map<String, Set<String>> pairings = new ConcurrentHashMap<>();

    public JpdStandIn(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static void main(String[] ports) throws InterruptedException {
        for (String port : ports) {
            start(Integer.parseInt(port));
        }
        Thread.currentThread().join();
    }

    public static HttpServer start(int port) {
        String baseUrl = "http://localhost:" + port + "/";
        return GrizzlyHttpServerFactory.createHttpServer(URI.create(baseUrl),
                new ResourceConfig().register(new JpdStandIn(baseUrl)).register(JacksonFeature.class));
    }

    @POST
    @Path("pairing_tokens")
    public Map<String, String> createPairingToken(Map<String, String> request) {
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, new PairingToken(request.get("use_case"), baseUrl));
        return Map.of("pairing_token", token);
    }

    /**
     * Redeems a token of another JPD, once, and so pairs with it.
     */
    @POST
    @Path("pairings")
    public void pair(Map<String, String> request) {
        String tokenValue = request.get("pairing_token");
        PairingToken token = tokenValue == null ? null : TOKENS.get(tokenValue);
        if (token == null || !token.useCase().equals(request.get("use_case")) || !TOKENS.remove(tokenValue, token)) {
            throw error(Response.Status.BAD_REQUEST, "Unknown or used pairing token for this use case");
        }
        pairedWith(request.get("service_type"), token.useCase()).add(token.baseUrl());
    }

    @GET
    @Path("pairings")
    public List<Map<String, String>> getPairings(@QueryParam("service_type") String serviceType,
                                                 @QueryParam("use_case") String useCase) {
        return pairedWith(serviceType, useCase).stream().map(url -> Map.of("base_url", url)).toList();
    }

    @DELETE
    @Path("pairings")
    public void unpair(@QueryParam("service_type") String serviceType, @QueryParam("use_case") String useCase,
                       @QueryParam("base_url") String pairedUrl) {
        if (pairedUrl == null || !pairedWith(serviceType, useCase).remove(pairedUrl.replaceFirst("/?$", "/"))) {
            throw error(Response.Status.NOT_FOUND, "No pairing with " + pairedUrl);
        }
    }

    private Set<String> pairedWith(String serviceType, String useCase) {
        return pairings.computeIfAbsent(serviceType + "/" + useCase, key -> ConcurrentHashMap.newKeySet());
    }

    private static WebApplicationException error(Response.Status status, String message) {
        return new WebApplicationException(Response.status(status).type(MediaType.TEXT_PLAIN).entity(message).build());
    }

    private record PairingToken(String useCase, String baseUrl) {
    }
}
