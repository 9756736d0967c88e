/*
 * Builds the proximity analytics reporter by taking device info and the analytics cloud client
 * from their providers and passing both to the analytics module. The providers are stored at
 * construction and only queried inside get(), so nothing upstream is built until a reporter is
 * first requested.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter;
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud;
import com.estimote.internal_plugins_api.common.DeviceGeneralInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_ProvideProximityAnalyticsReporterFactory implements Factory<ProximityAnalyticsReporter> {
    private final AnalyticsModule module;
    private final Provider<DeviceGeneralInfo> deviceGeneralInfoProvider;
    private final Provider<AnalyticsCloud> analyticsCloudProvider;

    /**
     * The asserts check arguments only when the JVM runs with assertions enabled. Otherwise a null
     * provider is stored and fails later with a NullPointerException at get().
     */
    public AnalyticsModule_ProvideProximityAnalyticsReporterFactory(AnalyticsModule module, Provider<DeviceGeneralInfo> deviceGeneralInfoProvider, Provider<AnalyticsCloud> analyticsCloudProvider) {
        assert module != null;
        this.module = module;
        assert deviceGeneralInfoProvider != null;
        this.deviceGeneralInfoProvider = deviceGeneralInfoProvider;
        assert analyticsCloudProvider != null;
        this.analyticsCloudProvider = analyticsCloudProvider;
    }

    @Override
    public ProximityAnalyticsReporter get() {
        // Providers are resolved in argument order, device info before analytics cloud. A null
        // result from the module raises a NullPointerException instead of being returned.
        return Preconditions.checkNotNull(this.module.provideProximityAnalyticsReporter(this.deviceGeneralInfoProvider.get(), this.analyticsCloudProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ProximityAnalyticsReporter> create(AnalyticsModule module, Provider<DeviceGeneralInfo> deviceGeneralInfoProvider, Provider<AnalyticsCloud> analyticsCloudProvider) {
        return new AnalyticsModule_ProvideProximityAnalyticsReporterFactory(module, deviceGeneralInfoProvider, analyticsCloudProvider);
    }
}
