/*
 * Runs the whole service over HTTP. It starts JpdStandIn servers for JPDs 1 to 4, leaves JPD 5
 * without a server and fills the database. It then starts ServiceTrustServer on a free port and
 * posts JSON to its proxy endpoints as admin, as viewer or with no credentials. All tests share
 * the one service, database and set of JPD servers started once before them. They check pairing
 * and unpairing through topology, partial failure when one target is down, error statuses, and
 * schema rejection messages.
 */
package org.jalrenor.mc.servicetrust;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.glassfish.grizzly.http.server.HttpServer;
import org.jalrenor.stubs.jpd.JpdStandIn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The service as its start wires it, over HTTP, against PostgreSQL and the JPD stand-in. JSON is
 * written with ' for ".
 */
class ServiceTrustServerTest {
    /**
     * HTTP/1.1 only, like the client the service itself uses toward JPDs.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    /**
     * Every server started here, the JpdStandIn ones and the service, so stop can shut all of them
     * down.
     */
    private static final List<HttpServer> SERVERS = new ArrayList<>();
    /**
     * Indexed by JPD id, so slot 0 stays unused and ids 1 to 5 fill the rest. JPD 6 has no slot
     * because it reuses JPD 1's URL.
     */
    private static final String[] JPD_URLS = new String[6];
    /**
     * Base of the proxy endpoints; each test appends pair, unpair or topology.
     */
    private static String api;

    /**
     * JPDs 1 to 4 run on the stand-in, 1 to 3 with a custom URL; 5 is down; 6 is legacy.
     */
    @BeforeAll
    static void start() throws Exception {
        // Each of JPDs 1 to 5 gets its own free port, but only 1 to 4 get a server. Calls to JPD 5
        // therefore fail to connect.
        for (int id = 1; id <= 5; id++) {
            int port = freePort();
            JPD_URLS[id] = "http://localhost:" + port + "/";
            if (id <= 4) {
                SERVERS.add(JpdStandIn.start(port));
            }
        }
        // %1$s reuses the first argument, so JPD 6 shares JPD 1's URL but is flagged legacy. Plain
        // %s keeps counting on its own, so the five URLs fill in order. JPDs 4, 5 and 6 get no
        // custom URL row.
        TestDatabase.reset(String.format("INSERT INTO mc_jpd VALUES (1, '%s', false), (2, '%s', false), "
                        + "(3, '%s', false), (4, '%s', false), (5, '%s', false), (6, '%1$s', true)",
                        JPD_URLS[1], JPD_URLS[2], JPD_URLS[3], JPD_URLS[4], JPD_URLS[5]),
                String.format("INSERT INTO mc_custom_jpd_url VALUES ('%s', 1), ('%s', 2), ('%s', 3)",
                        JPD_URLS[1], JPD_URLS[2], JPD_URLS[3]));
        // TestDatabase supplies the database and other settings; only the service port is chosen
        // here.
        Properties settings = TestDatabase.settings();
        settings.setProperty("http.port", String.valueOf(freePort()));
        SERVERS.add(ServiceTrustServer.start(settings));
        api = "http://localhost:" + settings.getProperty("http.port") + "/ui/v1/service_trust/proxy/";
    }

    @AfterAll
    static void stop() {
        // shutdownNow stops each server at once without waiting for requests in progress.
        SERVERS.forEach(HttpServer::shutdownNow);
    }

    @Test
    void pairedJpdsShowInTopologyUntilUnpaired() throws Exception {
        // Pairs JPD 1 as ARTIFACTS with 2, 3 and 4 as DISTRIBUTION, and each pair gets its own
        // result.
        assertEquals(json("{'pairing_results':[{'result':true,'source_jpd_id':'1','target_jpd_id':'2'},"
                        + "{'result':true,'source_jpd_id':'1','target_jpd_id':'3'},"
                        + "{'result':true,'source_jpd_id':'1','target_jpd_id':'4'}]}"),
                post("admin", "pair", "{'source_service_type':'ARTIFACTS','target_service_type':'DISTRIBUTION',"
                        + "'use_case':'mirror','pairs':[{'source_jpd_id':'1','target_jpd_id':'2'},"
                        + "{'source_jpd_id':'1','target_jpd_id':'3'},{'source_jpd_id':'1','target_jpd_id':'4'}]}").body());
        String topology = "{'service_type':'ARTIFACTS','use_case':'mirror','source_jpd_ids':['1']}";
        // JPDs 2 and 3 are found by their custom URLs and listed by id. JPD 4 has no custom URL,
        // so it shows up by its raw base URL under unknown_targets.
        assertEquals(json("{'results':[{'source_jpd_id':'1','targets':['2','3'],'unknown_targets':['" + JPD_URLS[4] + "']}]}"),
                post("admin", "topology", topology).body());

        // Unpairing 1 from 2 removes only that target: 3 stays and 4 is still unknown.
        assertEquals(json("{'pairing_results':[{'result':true,'source_jpd_id':'1','target_jpd_id':'2'}]}"),
                post("admin", "unpair", "{'source_service_type':'ARTIFACTS','use_case':'mirror',"
                        + "'pairs':[{'source_jpd_id':'1','target_jpd_id':'2'}]}").body());
        assertEquals(json("{'results':[{'source_jpd_id':'1','targets':['3'],'unknown_targets':['" + JPD_URLS[4] + "']}]}"),
                post("admin", "topology", topology).body());
    }

    @Test
    void pairWhoseTargetIsDownFailsAlone() throws Exception {
        // One failed pair does not stop the others. Target 5 fails at the token request with the
        // RestClient message built from its API URL, while 2 to 1 still succeeds. Results keep the
        // order of the request.
        assertEquals(json("{'pairing_results':[{'result':false,'source_jpd_id':'2','target_jpd_id':'5','message':"
                        + "'Could not reach " + JPD_URLS[5] + "api/service_trust/v1/pairing_tokens'},"
                        + "{'result':true,'source_jpd_id':'2','target_jpd_id':'1'}]}"),
                post("admin", "pair", "{'source_service_type':'ARTIFACTS','target_service_type':'ARTIFACTS',"
                        + "'use_case':'mirror','pairs':[{'source_jpd_id':'2','target_jpd_id':'5'},"
                        + "{'source_jpd_id':'2','target_jpd_id':'1'}]}").body());
    }

    /**
     * Columns are expected status, user, endpoint, body and a case name used as the test name. An
     * empty user becomes null, so no credentials are sent. 1x fails the id check, 99 is no known
     * JPD, JPD 6 is legacy, and JPD 4 has no custom URL.
     */
    @ParameterizedTest(name = "{4}")
    @CsvSource(delimiter = '|', quoteCharacter = '"', textBlock = """
            401 |        | topology | {'service_type':'ARTIFACTS','use_case':'mirror','source_jpd_ids':['1']}      | no credentials
            403 | viewer | topology | {'service_type':'ARTIFACTS','use_case':'mirror','source_jpd_ids':['1']}      | not an admin
            400 | admin  | topology | {'service_type':'FAX','use_case':'mirror','source_jpd_ids':['1']}           | unknown service type
            400 | admin  | topology | {'service_type':'ARTIFACTS','use_case':'mirror','source_jpd_ids':['1x']}    | malformed id
            404 | admin  | topology | {'service_type':'ARTIFACTS','use_case':'mirror','source_jpd_ids':['99']}    | unknown id
            400 | admin  | unpair   | {'source_service_type':'ARTIFACTS','use_case':'mirror','pairs':[{'source_jpd_id':'6','target_jpd_id':'1'}]} | legacy JPD
            404 | admin  | unpair   | {'source_service_type':'ARTIFACTS','use_case':'mirror','pairs':[{'source_jpd_id':'1','target_jpd_id':'4'}]} | no custom URL
            """)
    void answersErrorsWithTheirStatus(int status, String user, String path, String body, String errorCase)
            throws Exception {
        assertEquals(status, post(user, path, body).statusCode());
    }

    @Test
    void rejectsBodyThatFailsItsSchemaSayingWhy() throws Exception {
        HttpResponse<String> response = post("admin", "pair",
                "{'source_service_type':'ARTIFACTS','use_case':'mirror','pairs':[{'source_jpd_id':1}]}");
        assertEquals(400, response.statusCode());
        // Sorting compares characters, and . comes before :. So the nested source_jpd_id message
        // is first, the missing target_jpd_id second, and the root message last.
        assertEquals("{\"errors\":[\"$.pairs[0].source_jpd_id: integer found, string expected\","
                + "\"$.pairs[0]: required property 'target_jpd_id' not found\","
                + "\"$: required property 'target_service_type' not found\"]}", response.body());
    }

    private static HttpResponse<String> post(String user, String path, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(api + path))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json(body)));
        // A null user sends no Authorization header, which the 401 case relies on.
        if (user != null) {
            // Credentials are the user name and the name plus -password, for example admin and
            // admin-password, sent Base64-encoded.
            String credentials = user + ":" + user + "-password";
            request.header("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String json(String text) {
        // Every ' becomes ", so test JSON cannot contain a literal apostrophe.
        return text.replace('\'', '"');
    }

    private static int freePort() throws IOException {
        // Binding port 0 lets the system pick an unused port, which is read and then released for
        // a server to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
