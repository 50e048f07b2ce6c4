/*
 * Thin JDBC helper. query prepares the statement, binds SqlParameters, maps each row with a
 * RowMapper and collects the results, and queryForObject keeps only the first of them.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs parameterized queries on a connection that the caller owns.
 */
public class JdbcOperations {
    private final Connection connection;

    public JdbcOperations(Connection connection) {
        this.connection = connection;
    }

    public <T> List<T> query(String sql, SqlParameters parameters, RowMapper<T> rowMapper) throws SQLException {
        // Statement and result set are closed by try-with-resources even when binding or mapping
        // throws. The connection is left open.
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            parameters.bind(statement);
            try (ResultSet resultSet = statement.executeQuery()) {
                List<T> rows = new ArrayList<>();
                while (resultSet.next()) {
                    // rowNum is the number of rows mapped so far, so the first row gets 0.
                    // startColumn is always 1, so mappers read from the first selected column.
                    rows.add(rowMapper.mapRow(resultSet, rows.size(), 1));
                }
                return rows;
            }
        }
    }

    /**
     * The first row, or null when there is none.
     */
    public <T> T queryForObject(String sql, SqlParameters parameters, RowMapper<T> rowMapper) throws SQLException {
        List<T> rows = query(sql, parameters, rowMapper);
        // Every row is still read and mapped even though only the first is returned.
        return rows.isEmpty() ? null : rows.get(0);
    }

    public interface RowMapper<T> {
        T mapRow(ResultSet resultSet, int rowNum, int startColumn) throws SQLException;
    }
}
