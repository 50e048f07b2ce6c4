/*
 * Serves three admin-only POST endpoints that show the pairing topology of a service and pair or
 * unpair JPDs, each delegating to a controller. Every handler checks admin rights against the
 * Spring Security context before it delegates. It then maps controller exceptions to HTTP errors:
 * bad arguments and 404 responses from unreachable targets become 400 Bad Request, and other
 * remote failures become 500.
 */
package org.jalrenor.mc.servicetrust.ui.v1;

import jakarta.inject.Inject;
import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.InternalServerErrorException;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.text.MessageFormat;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.rest.RestException;
import org.jalrenor.mc.clients.rest.UnreachableException;
import org.jalrenor.mc.servercommon.api.JsonSchema;
import org.jalrenor.mc.serversecurity.service.AuthorizationService;
import org.jalrenor.primitives.InvalidJpdIdException;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The path template matches only the literal version v1, so any other version segment matches no
 * route here.
 */
@Slf4j
@Path("ui/{version:v1}/service_trust")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class ServiceTrustUiResource {

    private final JpdPairingController jpdPairingController;
    private final PairingSummaryController pairingSummaryController;
    private final AuthorizationService authorizationService;

    /**
     * All three collaborators come in through constructor injection and are kept in final fields
     * for the handlers.
     */
    @Inject
    public ServiceTrustUiResource(JpdPairingController jpdPairingController,
                                  PairingSummaryController pairingSummaryController,
                                  AuthorizationService authorizationService) {
        this.pairingSummaryController = pairingSummaryController;
        this.jpdPairingController = jpdPairingController;
        this.authorizationService = authorizationService;
    }

    @POST
    @Path("/proxy/topology")
    public PairingSummaryResponse pairingSummary(@NotNull @JsonSchema PairingSummaryRequest pairingSummaryRequest) {
        // The admin check runs before the try block, so whatever it throws reaches the caller as
        // is and is never mapped to 400 or 500.
        authorizationService.assertAdmin(SecurityContextHolder.getContext().getAuthentication());
        try {
            return pairingSummaryController.calculatePairings(pairingSummaryRequest);
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(e.getMessage(), e);
        } catch (RestException e) {
            // Only an UnreachableException that reports 404 counts as a client error. Every other
            // RestException, including other unreachable cases, becomes 500.
            if (e instanceof UnreachableException unreachableException && unreachableException.is404()) {
                throw new BadRequestException(e.getMessage(), e);
            }
            // MessageFormat builds the 500 message from the request and joins the source ids with
            // commas, so ids a and b appear as a,b.
            String message = MessageFormat.format(
                "Error when executing pairing topology request for service type {0} usecase {1} and source JPDs {2}",
                pairingSummaryRequest.getServiceType(),
                pairingSummaryRequest.getUseCase(),
                String.join(",", pairingSummaryRequest.getSourceJpdIds()));
            throw new InternalServerErrorException(message,
                    e);
        }
    }

    @POST
    @Path("/proxy/pair")
    public JpdPairingResponse pairJpd(@NotNull @JsonSchema JpdPairingRequest request) {
        authorizationService.assertAdmin(SecurityContextHolder.getContext().getAuthentication());
        try {
            // An invalid JPD id is rejected as 400 here, the same as an IllegalArgumentException.
            return jpdPairingController.pairJpdByServiceAndUseCase(request);
        } catch (IllegalArgumentException | InvalidJpdIdException e) {
            throw new BadRequestException(e.getMessage(), e);
        } catch (UnreachableException e) {
            // Unlike the topology endpoint, only UnreachableException is translated here, and a
            // 404 from the target becomes 400.
            if (e.is404()) {
                throw new BadRequestException(e.getMessage(), e);
            }
            // Other unreachable failures become 500 and keep the original exception message.
            throw new InternalServerErrorException(e.getMessage(), e);
        }
    }

    @POST
    @Path("/proxy/unpair")
    public JpdPairingResponse unpairJpd(@NotNull @JsonSchema JpdUnpairingRequest request) {
        authorizationService.assertAdmin(SecurityContextHolder.getContext().getAuthentication());
        try {
            // Errors map the same way as for pairing, except that InvalidJpdIdException is not
            // caught here.
            return jpdPairingController.unpairJpdByServiceAndUseCase(request);
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(e.getMessage(), e);
        } catch (UnreachableException e) {
            if (e.is404()) {
                throw new BadRequestException(e.getMessage(), e);
            }
            throw new InternalServerErrorException(e.getMessage(), e);
        }
    }
}
