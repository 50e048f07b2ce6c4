/*
 * Reads service-trust data over JDBC from the mc_custom_jpd_url and mc_jpd tables through the
 * injected DataSource. The two query methods run as DatabaseJobRunner jobs: each wraps the job's
 * connection in JdbcOperations and maps rows with a mapper that receives a starting column index.
 * The custom-URL lookup instead opens its own connection and delegates to a CustomJpdUrlRepository
 * built by the factory. Rows that cannot be mapped raise IllegalArgumentException or
 * UnrecoverableRepositoryException instead of being skipped.
 */
package org.jalrenor.mc.jdbc.repositories;

import jakarta.inject.Inject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.InvalidJpdBaseUrlException;
import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.common.util.CollectionUtils;
import org.jalrenor.mc.servicetrust.model.CustomJpdUrl;
import org.jalrenor.mc.servicetrust.model.Jpd;
import org.jalrenor.mc.servicetrust.repository.ServiceTrustRepository;
import org.jalrenor.primitives.JpdId;

@Slf4j
public class ServiceTrustRepositoryFacade implements ServiceTrustRepository {
    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;
    private final RepositoryFactory<CustomJpdUrlRepository> customJpdUrlRepositoryFactory;

    /**
     * Only the DataSource is injected; the job runner and the repository factory are created here,
     * so each instance holds its own.
     */
    @Inject
    public ServiceTrustRepositoryFacade(DataSource dataSource) {
        this.dataSource = dataSource;
        this.databaseJobRunner = new DatabaseJobRunner();
        this.customJpdUrlRepositoryFactory = CustomJpdUrlRepository::new;
    }

    @Override
    public List<CustomJpdUrl> findJpdsByBaseUrls(Set<String> baseUrls) {
        // A null or empty set returns an empty list without querying, which also avoids building
        // an empty IN () clause.
        if (CollectionUtils.isNullOrEmpty(baseUrls)) {
            log.info("Called with empty base urls. No pairings for the given pairing topology request");
            return List.of();
        }
        // One placeholder per URL, so three URLs give IN (?,?,?); the same set is then bound
        // through toArray, keeping the value count equal to the placeholder count.
        String placeholderValues = baseUrls.stream().map(url -> "?").collect(Collectors.joining(","));
        String query = "SELECT url, jpd_id_ref FROM mc_custom_jpd_url WHERE url IN (" + placeholderValues + ")";

        return databaseJobRunner.runJob(dataSource, connection -> {
            JdbcOperations operations = new JdbcOperations(connection);
            return operations.query(query, SqlParameters.of(baseUrls.toArray()), (rs, rowNum, startColumn) -> {
                int col = startColumn;
                String url = rs.getString(col++);
                long jpdIdKey = rs.getLong(col);
                // getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing
                // reference from key 0.
                if (rs.wasNull()) {
                    throw new IllegalArgumentException("Jpd Id is null for the custom base url:" + url);
                }
                return CustomJpdUrl.builder().jpdId(JpdId.of(jpdIdKey)).customJpdUrl(url).build();
            });
        });
    }

    @Override
    public Optional<Jpd> findByJpdId(JpdId srcJpdId) {
        String query = "SELECT jpd_id, url, legacy FROM mc_jpd WHERE jpd_id=? ";
        return databaseJobRunner.runJob(dataSource, connection -> {
            JdbcOperations operations = new JdbcOperations(connection);
            // A null from queryForObject becomes an empty Optional, which the controllers turn
            // into a not-found error.
            return Optional.ofNullable(
                    operations.queryForObject(query, SqlParameters.of(srcJpdId.getKey()), this::mapRow)
            );
        });
    }

    @Override
    public Optional<String> getJpdCustomBaseUrl(Jpd jpd) {
        // The connection is closed when this method returns; an SQLException raised while opening,
        // using or closing it is rethrown unchecked.
        try (Connection connection = dataSource.getConnection()) {
            CustomJpdUrlRepository customJpdUrlRepository = customJpdUrlRepositoryFactory.create(connection);
            return customJpdUrlRepository.findByJpdId(jpd.getJpdId().getKey());
        } catch (SQLException e) {
            throw new UnrecoverableRepositoryException(e);
        }
    }

    /**
     * Columns are read as jpd_id, url and legacy starting at startCol. Under JDBC a NULL legacy
     * column reads as false, and a URL that JpdBaseUrl rejects aborts the query as unrecoverable.
     */
    private Jpd mapRow(ResultSet resultSet, int rowNum, int startCol) throws SQLException {
        int col = startCol;
        try {
            JpdId jpdId = JpdId.of(resultSet.getLong(col++));
            if (resultSet.wasNull()) {
                throw new IllegalArgumentException("Jpd Id is null for one of the custom base url");
            }
            String baseUrl = resultSet.getString(col++);
            boolean legacy = resultSet.getBoolean(col);
            JpdBaseUrl jpdBaseUrl = JpdBaseUrl.create(baseUrl, legacy);
            return Jpd.builder().jpdId(jpdId).url(jpdBaseUrl).build();
        } catch (InvalidJpdBaseUrlException e) {
            throw new UnrecoverableRepositoryException(e);
        }

    }
}
