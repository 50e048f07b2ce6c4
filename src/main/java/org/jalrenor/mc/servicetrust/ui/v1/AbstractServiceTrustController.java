/*
 * Holds lookup logic shared by the service-trust controllers. It turns a JPD id string into a
 * stored, non-legacy Jpd and finds a JPD's custom base URL. Each failure is mapped to a JAX-RS
 * exception: invalid ids and legacy JPDs become 400 responses, and unknown ids and missing custom
 * URLs become 404 responses.
 */
package org.jalrenor.mc.servicetrust.ui.v1;

import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.NotFoundException;

import java.text.MessageFormat;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.clients.rest.Timeouts;
import org.jalrenor.mc.servicetrust.model.Jpd;
import org.jalrenor.mc.servicetrust.repository.ServiceTrustRepository;
import org.jalrenor.primitives.InvalidJpdIdException;
import org.jalrenor.primitives.JpdId;

@Slf4j
abstract class AbstractServiceTrustController {
    protected static final String JPD_NOT_FOUND = "Jpd with id {0} was not found.";
    protected static final String JPD_CUSTOM_URL_NOT_FOUND = "Custom URL for {0} was not found.";
    protected final JpdClients jpdClients;
    protected final ServiceTrustRepository serviceTrustRepository;
    protected final Timeouts timeouts;

    protected AbstractServiceTrustController(
            JpdClients jpdClients,
            ServiceTrustRepository serviceTrustRepository,
            Timeouts timeouts
    ) {
        this.jpdClients = jpdClients;
        this.serviceTrustRepository = serviceTrustRepository;
        this.timeouts = timeouts;
    }

    protected Jpd findJpdById(String jpdId) {
        try {
            // Parsing happens inside the try so only an InvalidJpdIdException becomes a 400; the
            // NotFoundException below passes through untouched.
            JpdId srcJpdId = JpdId.of(jpdId);
            Jpd jpd = serviceTrustRepository.findByJpdId(srcJpdId)
                    .orElseThrow(() -> new NotFoundException(
                            MessageFormat.format(JPD_NOT_FOUND, srcJpdId)));

            checkForLegacy(jpd, srcJpdId);
            return jpd;
        } catch (InvalidJpdIdException e) {
            throw new BadRequestException(e.getMessage(), e);
        }

    }

    protected String getBaseUrl(Jpd jpd) {
        String baseUrl = serviceTrustRepository.getJpdCustomBaseUrl(jpd)
                .orElseThrow(() -> new NotFoundException(
                        MessageFormat.format(JPD_CUSTOM_URL_NOT_FOUND, jpd.getJpdId())));
        return baseUrl.endsWith("/") ?
                baseUrl.replaceAll("/$", "")
                : baseUrl;
    }

    private void checkForLegacy(Jpd jpd, JpdId jpdId) {
        if (jpd.getUrl().isLegacy()) {
            // The doubled quotes are MessageFormat's escape for a literal quote, so the id appears
            // in single quotes.
            throw new BadRequestException(
                    MessageFormat.format("Service Trust cannot be invoked on legacy JPD: ''{0}''", jpdId.getValue())
            );
        }
    }
}
