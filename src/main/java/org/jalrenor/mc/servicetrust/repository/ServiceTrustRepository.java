/*
 * Storage contract used by the service-trust controllers: custom-URL rows for a set of base URLs,
 * one JPD by id, and one JPD's custom base URL.
 */
package org.jalrenor.mc.servicetrust.repository;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.jalrenor.mc.servicetrust.model.CustomJpdUrl;
import org.jalrenor.mc.servicetrust.model.Jpd;
import org.jalrenor.primitives.JpdId;

public interface ServiceTrustRepository {
    List<CustomJpdUrl> findJpdsByBaseUrls(Set<String> baseUrls);

    Optional<Jpd> findByJpdId(JpdId srcJpdId);

    Optional<String> getJpdCustomBaseUrl(Jpd jpd);
}
