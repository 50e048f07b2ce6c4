/*
 * Checks that a Spring Security authentication carries the ROLE_ADMIN authority, signalling
 * failure with JAX-RS exceptions that map to 401 or 403.
 */
package org.jalrenor.mc.serversecurity.service;

import jakarta.ws.rs.ForbiddenException;
import jakarta.ws.rs.NotAuthorizedException;

import org.springframework.security.core.Authentication;

public class AuthorizationService {
    private static final String ADMIN_AUTHORITY = "ROLE_ADMIN";

    /**
     * No authentication is a 401; an authenticated user who is not an admin is a 403.
     */
    public void assertAdmin(Authentication authentication) {
        if (authentication == null || !authentication.isAuthenticated()) {
            // The Basic challenge goes into the WWW-Authenticate header of the 401.
            throw new NotAuthorizedException("Authentication required", "Basic");
        }
        // Authorities are compared exactly, ROLE_ prefix included, so ADMIN alone does not pass.
        if (authentication.getAuthorities().stream().noneMatch(a -> ADMIN_AUTHORITY.equals(a.getAuthority()))) {
            throw new ForbiddenException("Admin permissions required");
        }
    }
}
