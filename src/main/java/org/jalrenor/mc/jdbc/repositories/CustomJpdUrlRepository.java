/*
 * Looks up the custom URL stored for a JPD through JdbcOperations on the caller's connection.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

/**
 * Reads mc_custom_jpd_url on a connection that the caller opens and closes.
 */
public class CustomJpdUrlRepository {
    private final JdbcOperations operations;

    public CustomJpdUrlRepository(Connection connection) {
        this.operations = new JdbcOperations(connection);
    }

    /**
     * With several matching rows the first one returned is used. No row, or a NULL url column,
     * gives Optional.empty because queryForObject then yields null.
     */
    public Optional<String> findByJpdId(long jpdIdKey) throws SQLException {
        return Optional.ofNullable(operations.queryForObject(
                "SELECT url FROM mc_custom_jpd_url WHERE jpd_id_ref = ?",
                SqlParameters.of(jpdIdKey), (resultSet, rowNum, startColumn) -> resultSet.getString(startColumn)));
    }
}
