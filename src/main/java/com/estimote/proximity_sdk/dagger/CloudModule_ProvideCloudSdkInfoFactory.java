/*
 * Hands out the cloud SDK info by calling the cloud module each time get() runs. It takes no
 * inputs, so it sits at the root of the cloud part of the graph.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CloudModule_ProvideCloudSdkInfoFactory implements Factory<CloudSdkInfo> {
    private final CloudModule module;

    public CloudModule_ProvideCloudSdkInfoFactory(CloudModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public CloudSdkInfo get() {
        // A null from provideCloudSdkInfo is rejected here with a NullPointerException rather than
        // passed on.
        return Preconditions.checkNotNull(this.module.provideCloudSdkInfo(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CloudSdkInfo> create(CloudModule module) {
        return new CloudModule_ProvideCloudSdkInfoFactory(module);
    }
}
