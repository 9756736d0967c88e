// Stands in for dagger-compiler's output for TelemetryModule.providesTelemetryReporter (generated code the
// tree lacks), in the style of the checked-in factories.
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud;
import com.estimote.internal_plugins_api.common.Timer;
import com.estimote.internal_plugins_api.sensors.TelemetryReporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TelemetryModule_ProvidesTelemetryReporterFactory implements Factory<TelemetryReporter> {
    private final TelemetryModule module;
    private final Provider<AnalyticsCloud> analyticsCloudProvider;
    private final Provider<Timer> timerProvider;

    public TelemetryModule_ProvidesTelemetryReporterFactory(TelemetryModule module, Provider<AnalyticsCloud> analyticsCloudProvider, Provider<Timer> timerProvider) {
        assert module != null;
        this.module = module;
        assert analyticsCloudProvider != null;
        this.analyticsCloudProvider = analyticsCloudProvider;
        assert timerProvider != null;
        this.timerProvider = timerProvider;
    }

    @Override
    public TelemetryReporter get() {
        return Preconditions.checkNotNull(this.module.providesTelemetryReporter(this.analyticsCloudProvider.get(), this.timerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TelemetryReporter> create(TelemetryModule module, Provider<AnalyticsCloud> analyticsCloudProvider, Provider<Timer> timerProvider) {
        return new TelemetryModule_ProvidesTelemetryReporterFactory(module, analyticsCloudProvider, timerProvider);
    }
}
