/*
 * Produces the analytics cloud client from the cloud SDK info supplied by another provider,
 * handing construction to the cloud module. In the component this factory shares the same memoized
 * SDK info provider as the proximity cloud factory, so both cloud clients receive one SDK info
 * instance.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CloudModule_ProvideAnalyticsCloudFactory implements Factory<AnalyticsCloud> {
    private final CloudModule module;
    private final Provider<CloudSdkInfo> cloudSdkInfoProvider;

    public CloudModule_ProvideAnalyticsCloudFactory(CloudModule module, Provider<CloudSdkInfo> cloudSdkInfoProvider) {
        assert module != null;
        this.module = module;
        assert cloudSdkInfoProvider != null;
        this.cloudSdkInfoProvider = cloudSdkInfoProvider;
    }

    @Override
    public AnalyticsCloud get() {
        // SDK info is fetched only here, on demand. A null client from the module triggers a
        // NullPointerException carrying the message.
        return Preconditions.checkNotNull(this.module.provideAnalyticsCloud(this.cloudSdkInfoProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AnalyticsCloud> create(CloudModule module, Provider<CloudSdkInfo> cloudSdkInfoProvider) {
        return new CloudModule_ProvideAnalyticsCloudFactory(module, cloudSdkInfoProvider);
    }
}
