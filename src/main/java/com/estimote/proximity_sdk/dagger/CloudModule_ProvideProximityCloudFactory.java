/*
 * Supplies the proximity cloud client by fetching cloud SDK info from its provider and passing it
 * to the cloud module's provideProximityCloud. The instance it returns is what the attachment
 * mapping factory consumes.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CloudModule_ProvideProximityCloudFactory implements Factory<ProximityCloud> {
    private final CloudModule module;
    private final Provider<CloudSdkInfo> cloudSdkInfoProvider;

    public CloudModule_ProvideProximityCloudFactory(CloudModule module, Provider<CloudSdkInfo> cloudSdkInfoProvider) {
        assert module != null;
        this.module = module;
        assert cloudSdkInfoProvider != null;
        this.cloudSdkInfoProvider = cloudSdkInfoProvider;
    }

    @Override
    public ProximityCloud get() {
        // SDK info is requested at call time, not at construction. The null check turns a null
        // client into a NullPointerException with the message.
        return Preconditions.checkNotNull(this.module.provideProximityCloud(this.cloudSdkInfoProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ProximityCloud> create(CloudModule module, Provider<CloudSdkInfo> cloudSdkInfoProvider) {
        return new CloudModule_ProvideProximityCloudFactory(module, cloudSdkInfoProvider);
    }
}
