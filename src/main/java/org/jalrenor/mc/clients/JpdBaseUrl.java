package org.jalrenor.mc.clients;

import java.net.URI;
import java.net.URISyntaxException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * The absolute http(s) URL that a JPD is called at, and whether that JPD is a legacy one.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class JpdBaseUrl {
    String url;
    boolean legacy;

    public static JpdBaseUrl create(String url, boolean legacy) throws InvalidJpdBaseUrlException {
        try {
            URI uri = new URI(url);
            if (uri.getHost() != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
                return new JpdBaseUrl(url, legacy);
            }
        } catch (URISyntaxException e) {
            // reported below
        }
        throw new InvalidJpdBaseUrlException("Not an absolute http(s) URL: " + url);
    }
}
