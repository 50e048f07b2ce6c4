package org.jalrenor.mc.servicetrust.ui.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.util.List;

import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.clients.rest.Timeouts;
import org.jalrenor.mc.jdbc.repositories.ServiceTrustRepositoryFacade;
import org.jalrenor.mc.servicetrust.TestDatabase;
import org.junit.jupiter.api.Test;

/**
 * The pairing controller as the service builds it, against a JPD that answers only after the wait
 * for it has timed out.
 */
class JpdPairingControllerTest {
    @Test
    void answerAfterTheTimeoutLeavesTheReturnedResultsAlone() throws Exception {
        try (ServerSocket lateJpd = new ServerSocket(0)) {
            String url = "http://localhost:" + lateJpd.getLocalPort() + "/";
            JpdPairingController controller = new JpdPairingController(new JpdClients(),
                    new ServiceTrustRepositoryFacade(TestDatabase.reset(String.format(
                            "INSERT INTO mc_jpd VALUES (1, '%s', false), (2, '%1$s', false)", url))),
                    new Timeouts(100));
            JpdPairingResponse response = controller.pairJpdByServiceAndUseCase(JpdPairingRequest.builder()
                    .sourceServiceType("ARTIFACTS").targetServiceType("ARTIFACTS").useCase("mirror")
                    .pairs(List.of(JpdSrcAndTargetIds.builder().sourceJpdId("1").targetJpdId("2").build()))
                    .build());
            // The JPD now hangs up, and the late failure reaches the callbacks.
            lateJpd.accept().close();
            Thread.sleep(500);
            assertEquals(List.of(), response.getPairingResults());
        }
    }
}
