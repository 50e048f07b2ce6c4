/*
 * Holds the asynchronous timeout in milliseconds, read from the settings.
 */
package org.jalrenor.mc.clients.rest;

import lombok.Value;

@Value
public class Timeouts {
    long asyncTimeoutMillis;
}
