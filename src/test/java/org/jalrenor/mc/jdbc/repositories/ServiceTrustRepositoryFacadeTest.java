/*
 * Checks ServiceTrustRepositoryFacade against a database that TestDatabase.reset fills once for
 * all tests, which then only read those rows. The data holds three JPDs, one whose stored URL is
 * not a URL. It also holds custom URLs for JPDs 1 and 2 and one custom URL whose JPD reference is
 * NULL.
 */
package org.jalrenor.mc.jdbc.repositories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.servicetrust.TestDatabase;
import org.jalrenor.mc.servicetrust.model.CustomJpdUrl;
import org.jalrenor.mc.servicetrust.model.Jpd;
import org.jalrenor.primitives.JpdId;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServiceTrustRepositoryFacadeTest {
    private static ServiceTrustRepositoryFacade facade;

    @BeforeAll
    static void fillDatabase() throws Exception {
        // JPD 2 is stored without a trailing slash and as legacy, while its custom URL differs in
        // scheme and slash. JPD 3 has no custom URL row.
        facade = new ServiceTrustRepositoryFacade(TestDatabase.reset(
                "INSERT INTO mc_jpd VALUES (1, 'http://one.test/', false), (2, 'https://two.test', true), "
                        + "(3, 'not a url', false)",
                "INSERT INTO mc_custom_jpd_url VALUES ('http://one.test/', 1), ('http://two.test/', 2), "
                        + "('http://orphan.test/', NULL)"));
    }

    @Test
    void findsJpdsByCustomUrls() {
        // Known custom URLs map to their JPDs and the unknown one is dropped. Set.copyOf makes the
        // check ignore result order.
        assertEquals(Set.of(customUrl(1, "http://one.test/"), customUrl(2, "http://two.test/")), Set.copyOf(
                facade.findJpdsByBaseUrls(Set.of("http://one.test/", "http://two.test/", "http://unknown.test/"))));
        // An empty set of URLs gives an empty list.
        assertEquals(List.of(), facade.findJpdsByBaseUrls(Set.of()));
        // A custom URL whose JPD reference is NULL makes the lookup throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> facade.findJpdsByBaseUrls(Set.of("http://orphan.test/")));
    }

    @Test
    void findsJpdById() throws Exception {
        // The stored URL comes back exactly as written, with no slash added, together with its
        // legacy flag.
        assertEquals(Optional.of(Jpd.builder().jpdId(JpdId.of(2)).url(JpdBaseUrl.create("https://two.test", true)).build()),
                facade.findByJpdId(JpdId.of(2)));
        assertEquals(Optional.empty(), facade.findByJpdId(JpdId.of(99)));
        // A stored URL that JpdBaseUrl.create rejects surfaces as
        // UnrecoverableRepositoryException, not as an empty result.
        assertThrows(UnrecoverableRepositoryException.class, () -> facade.findByJpdId(JpdId.of(3)));
    }

    @Test
    void findsCustomBaseUrlOfJpd() throws Exception {
        assertEquals(Optional.of("http://two.test/"), facade.getJpdCustomBaseUrl(jpd(2)));
        // JPD 3 exists but has no custom URL row, so the result is empty.
        assertEquals(Optional.empty(), facade.getJpdCustomBaseUrl(jpd(3)));
    }

    private static CustomJpdUrl customUrl(long jpdId, String url) {
        return CustomJpdUrl.builder().jpdId(JpdId.of(jpdId)).customJpdUrl(url).build();
    }

    private static Jpd jpd(long jpdId) throws Exception {
        // The URL given here matches no stored one, yet JPD 2's custom URL is still found, so the
        // lookup goes by id.
        return Jpd.builder().jpdId(JpdId.of(jpdId)).url(JpdBaseUrl.create("http://any.test/", false)).build();
    }
}
