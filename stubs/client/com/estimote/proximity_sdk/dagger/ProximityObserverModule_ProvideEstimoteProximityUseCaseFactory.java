// Stands in for dagger-compiler's output for ProximityObserverModule.provideEstimoteProximityUseCase
// (generated code the tree lacks), in the style of the checked-in factories.
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter;
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.SimpleEstimoteMonitor;
import com.estimote.proximity_sdk.proximity.ProximityObservationUseCase;
import com.estimote.proximity_sdk.proximity.mapping.AttachmentMappingProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProximityObserverModule_ProvideEstimoteProximityUseCaseFactory implements Factory<ProximityObservationUseCase> {
    private final ProximityObserverModule module;
    private final Provider<SimpleEstimoteMonitor> monitorProvider;
    private final Provider<AttachmentMappingProvider> attachmentMappingProvider;
    private final Provider<ProximityAnalyticsReporter> proximityAnalyticsReporterProvider;

    public ProximityObserverModule_ProvideEstimoteProximityUseCaseFactory(ProximityObserverModule module, Provider<SimpleEstimoteMonitor> monitorProvider, Provider<AttachmentMappingProvider> attachmentMappingProvider, Provider<ProximityAnalyticsReporter> proximityAnalyticsReporterProvider) {
        assert module != null;
        this.module = module;
        assert monitorProvider != null;
        this.monitorProvider = monitorProvider;
        assert attachmentMappingProvider != null;
        this.attachmentMappingProvider = attachmentMappingProvider;
        assert proximityAnalyticsReporterProvider != null;
        this.proximityAnalyticsReporterProvider = proximityAnalyticsReporterProvider;
    }

    @Override
    public ProximityObservationUseCase get() {
        return Preconditions.checkNotNull(this.module.provideEstimoteProximityUseCase(this.monitorProvider.get(), this.attachmentMappingProvider.get(), this.proximityAnalyticsReporterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ProximityObservationUseCase> create(ProximityObserverModule module, Provider<SimpleEstimoteMonitor> monitorProvider, Provider<AttachmentMappingProvider> attachmentMappingProvider, Provider<ProximityAnalyticsReporter> proximityAnalyticsReporterProvider) {
        return new ProximityObserverModule_ProvideEstimoteProximityUseCaseFactory(module, monitorProvider, attachmentMappingProvider, proximityAnalyticsReporterProvider);
    }
}
