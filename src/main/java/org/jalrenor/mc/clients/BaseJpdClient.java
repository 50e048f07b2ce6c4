/*
 * Groups the two API clients of one JPD, one for pairing tokens and one for service trust. Both
 * are built over the same RestClient, so they share its API URL, HTTP client and ObjectMapper.
 */
package org.jalrenor.mc.clients;

import org.jalrenor.mc.clients.rest.RestClient;
import org.jalrenor.mc.clients.servicetrust.ServiceTrustClient;
import org.jalrenor.mc.clients.token.PairingTokenClient;

/**
 * The client of one JPD, by the part of its API.
 */
public class BaseJpdClient {
    private final PairingTokenClient token;
    private final ServiceTrustClient serviceTrust;

    public BaseJpdClient(RestClient restClient) {
        this.token = new PairingTokenClient(restClient);
        this.serviceTrust = new ServiceTrustClient(restClient);
    }

    public PairingTokenClient token() {
        return token;
    }

    public ServiceTrustClient serviceTrust() {
        return serviceTrust;
    }
}
