/*
 * Supplies the monitoring use case factory, typed with String and the location type, by calling
 * the monitor module on each get(). It has no dependencies, so the component can build it before
 * the monitor that consumes it.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.scanning.EstimoteLocation;
import com.estimote.proximity_sdk.monitoring.MonitoringUseCaseFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MonitorModule_ProvideEstimoteMonitoringUseCaseFactoryFactory implements Factory<MonitoringUseCaseFactory<String, EstimoteLocation>> {
    private final MonitorModule module;

    public MonitorModule_ProvideEstimoteMonitoringUseCaseFactoryFactory(MonitorModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public MonitoringUseCaseFactory<String, EstimoteLocation> get() {
        // Rejects a null from the module with a NullPointerException carrying this message.
        return Preconditions.checkNotNull(this.module.provideEstimoteMonitoringUseCaseFactory(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MonitoringUseCaseFactory<String, EstimoteLocation>> create(MonitorModule module) {
        return new MonitorModule_ProvideEstimoteMonitoringUseCaseFactoryFactory(module);
    }
}
