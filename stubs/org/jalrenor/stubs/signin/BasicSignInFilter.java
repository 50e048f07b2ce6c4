package org.jalrenor.stubs.signin;

import jakarta.annotation.Priority;
import jakarta.ws.rs.Priorities;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;

/**
 * Stand-in for the platform's sign-in: authenticates HTTP Basic credentials with Spring Security
 * against the users of the settings (user.NAME=PASSWORD,ROLE...) and puts the result into the
 * SecurityContextHolder for the request. A request without credentials runs with an empty context;
 * wrong or malformed credentials are a 401.
 */
@Priority(Priorities.AUTHENTICATION)
public class BasicSignInFilter implements ContainerRequestFilter {
    private final AuthenticationProvider authenticationProvider;

    public BasicSignInFilter(Properties settings) {
        InMemoryUserDetailsManager users = new InMemoryUserDetailsManager();
        settings.stringPropertyNames().stream().filter(name -> name.startsWith("user.")).forEach(name -> {
            String[] passwordAndRoles = settings.getProperty(name).split(",");
            users.createUser(User.withUsername(name.substring("user.".length()))
                    .password("{noop}" + passwordAndRoles[0])
                    .roles(Arrays.copyOfRange(passwordAndRoles, 1, passwordAndRoles.length))
                    .build());
        });
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserDetailsService(users);
        this.authenticationProvider = provider;
    }

    @Override
    public void filter(ContainerRequestContext request) {
        // Threads are pooled: no request may see the user of the one before.
        SecurityContextHolder.clearContext();
        String header = request.getHeaderString(HttpHeaders.AUTHORIZATION);
        if (header == null) {
            return;
        }
        try {
            String credentials = new String(Base64.getDecoder().decode(header.replaceFirst("^Basic ", "")),
                    StandardCharsets.UTF_8);
            int colon = credentials.indexOf(':');
            SecurityContextHolder.getContext().setAuthentication(authenticationProvider.authenticate(
                    UsernamePasswordAuthenticationToken.unauthenticated(
                            credentials.substring(0, colon), credentials.substring(colon + 1))));
        } catch (RuntimeException e) {
            // Bad credentials, or a header that is not Basic user:password
            request.abortWith(Response.status(Response.Status.UNAUTHORIZED)
                    .header(HttpHeaders.WWW_AUTHENTICATE, "Basic").build());
        }
    }
}
