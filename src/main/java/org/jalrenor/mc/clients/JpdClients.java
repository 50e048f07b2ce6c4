package org.jalrenor.mc.clients;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpClient;

import org.jalrenor.mc.clients.rest.RestClient;

/**
 * Clients of the JPDs, sharing one HTTP client. A JPD's API lies under api/service_trust/v1/ of
 * its base URL.
 */
public class JpdClients {
    private final HttpClient httpClient = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private final ObjectMapper objectMapper = new ObjectMapper();

    public BaseJpdClient get(JpdBaseUrl baseUrl) {
        String apiUrl = baseUrl.getUrl().replaceAll("/+$", "") + "/api/service_trust/v1/";
        return new BaseJpdClient(new RestClient(httpClient, objectMapper, apiUrl));
    }
}
