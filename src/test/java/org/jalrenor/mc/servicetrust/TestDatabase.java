/*
 * Builds the service's data source from the example settings, deletes every row of the custom JPD
 * URL table and the JPD table, then runs the caller's inserts, so a test sees only its own rows.
 */
package org.jalrenor.mc.servicetrust;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * The database of the example settings, emptied and filled with a test's rows.
 */
public final class TestDatabase {
    private TestDatabase() {
    }

    public static Properties settings() throws IOException {
        // The relative path resolves against the working directory the tests run in.
        return ServiceTrustServer.loadSettings(Path.of("servicetrust.properties"));
    }

    public static DataSource reset(String... inserts) throws IOException, SQLException {
        DataSource dataSource = ServiceTrustServer.dataSource(settings());
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("DELETE FROM mc_custom_jpd_url");
            statement.execute("DELETE FROM mc_jpd");
            // With no inserts, both tables stay empty.
            for (String insert : inserts) {
                statement.execute(insert);
            }
        }
        return dataSource;
    }
}
