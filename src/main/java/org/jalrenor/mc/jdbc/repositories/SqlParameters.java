/*
 * Holds positional query values and binds them to a PreparedStatement.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Values bound to the "?" placeholders of a statement, in order.
 */
public final class SqlParameters {
    private final Object[] values;

    private SqlParameters(Object[] values) {
        this.values = values;
    }

    public static SqlParameters of(Object... values) {
        return new SqlParameters(values);
    }

    /**
     * JDBC parameters count from 1, so values[0] fills the first ?. With no values nothing is
     * bound. setObject leaves the SQL type to the driver.
     */
    void bind(PreparedStatement statement) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
    }
}
