/*
 * Builds and starts a Jersey application on Grizzly from a properties file. main loads the
 * settings and calls start. start creates the PostgreSQL data source, the timeout and the shared
 * services, and binds them for injection. It then registers the UI resource, Jackson, the JSON
 * schema checks and Basic sign-in, and opens the HTTP server. The server serves on its own
 * threads, so main parks its thread to keep the process running.
 */
package org.jalrenor.mc.servicetrust;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.sql.DataSource;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.internal.inject.AbstractBinder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.clients.rest.Timeouts;
import org.jalrenor.mc.servercommon.api.JsonSchemaReaderInterceptor;
import org.jalrenor.mc.serversecurity.service.AuthorizationService;
import org.jalrenor.mc.servicetrust.ui.v1.ServiceTrustUiResource;
import org.jalrenor.stubs.signin.BasicSignInFilter;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * Starts the service-trust endpoints on localhost with the settings file named by the first
 * argument (see servicetrust.properties), and serves until stopped.
 */
public final class ServiceTrustServer {
    private ServiceTrustServer() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        // args[0] must be given; with no arguments this throws ArrayIndexOutOfBoundsException.
        start(loadSettings(Path.of(args[0])));
        // A thread joining itself never returns, so main blocks until the process is stopped.
        Thread.currentThread().join();
    }

    public static Properties loadSettings(Path file) throws IOException {
        Properties settings = new Properties();
        // newBufferedReader decodes the file as UTF-8, and Properties.load with a Reader keeps
        // those characters as they are.
        try (Reader reader = Files.newBufferedReader(file)) {
            settings.load(reader);
        }
        return settings;
    }

    public static HttpServer start(Properties settings) {
        DataSource dataSource = dataSource(settings);
        // async.timeout.millis must be present and numeric. A missing key makes parseLong throw
        // NumberFormatException before any server is built.
        Timeouts timeouts = new Timeouts(Long.parseLong(settings.getProperty("async.timeout.millis")));
        ResourceConfig config = new ResourceConfig()
                .register(new ServiceTrustFeatureBinder())
                .register(new AbstractBinder() {
                    @Override
                    protected void configure() {
                        // Each bound object is one instance shared by all requests, so the single
                        // HttpClient inside JpdClients serves every outgoing call.
                        bind(dataSource).to(DataSource.class);
                        bind(new JpdClients()).to(JpdClients.class);
                        bind(timeouts).to(Timeouts.class);
                        bind(new AuthorizationService()).to(AuthorizationService.class);
                    }
                })
                .register(ServiceTrustUiResource.class)
                .register(JacksonFeature.class)
                .register(JsonSchemaReaderInterceptor.class)
                .register(new BasicSignInFilter(settings));
        // Listens on localhost only, at the root path, on the port given by http.port.
        URI uri = URI.create("http://localhost:" + settings.getProperty("http.port") + "/");
        // The two-argument createHttpServer starts the server before returning, so the returned
        // instance is already serving.
        return GrizzlyHttpServerFactory.createHttpServer(uri, config);
    }

    public static DataSource dataSource(Properties settings) {
        // PGSimpleDataSource opens a new connection on each getConnection call and does no
        // pooling.
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setURL(settings.getProperty("jdbc.url"));
        dataSource.setUser(settings.getProperty("jdbc.user"));
        dataSource.setPassword(settings.getProperty("jdbc.password"));
        return dataSource;
    }
}
