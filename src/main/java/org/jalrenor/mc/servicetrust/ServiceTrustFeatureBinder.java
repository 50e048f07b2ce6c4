/*
 * Registers the JDBC facade as the singleton implementation of ServiceTrustRepository and both
 * controllers as singletons under their own classes, so one facade instance is injected into both
 * controllers' constructors.
 */
package org.jalrenor.mc.servicetrust;

import jakarta.inject.Singleton;

import org.glassfish.jersey.internal.inject.AbstractBinder;
import org.jalrenor.mc.jdbc.repositories.ServiceTrustRepositoryFacade;
import org.jalrenor.mc.servicetrust.repository.ServiceTrustRepository;
import org.jalrenor.mc.servicetrust.ui.v1.JpdPairingController;
import org.jalrenor.mc.servicetrust.ui.v1.PairingSummaryController;

public class ServiceTrustFeatureBinder extends AbstractBinder {
    @Override
    protected void configure() {
        bind(ServiceTrustRepositoryFacade.class).to(ServiceTrustRepository.class).in(Singleton.class);
        bindAsContract(JpdPairingController.class).in(Singleton.class);
        bindAsContract(PairingSummaryController.class).in(Singleton.class);
    }
}
