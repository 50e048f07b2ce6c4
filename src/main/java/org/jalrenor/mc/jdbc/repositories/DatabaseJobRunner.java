package org.jalrenor.mc.jdbc.repositories;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Runs a job on a connection of its own, closed when the job ends.
 */
public class DatabaseJobRunner {
    public <T> T runJob(DataSource dataSource, Job<T> job) {
        try (Connection connection = dataSource.getConnection()) {
            return job.run(connection);
        } catch (SQLException e) {
            throw new UnrecoverableRepositoryException(e);
        }
    }

    public interface Job<T> {
        T run(Connection connection) throws SQLException;
    }
}
