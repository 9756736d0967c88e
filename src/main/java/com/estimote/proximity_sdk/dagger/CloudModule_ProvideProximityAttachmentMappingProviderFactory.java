/*
 * Creates the attachment mapping provider from the proximity cloud client, which it obtains lazily
 * from an injected provider and passes to the cloud module. The chain runs from SDK info to
 * proximity cloud to this mapping provider. The component builds those providers in that order, so
 * each one exists before it is handed here.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud;
import com.estimote.proximity_sdk.proximity.mapping.AttachmentMappingProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CloudModule_ProvideProximityAttachmentMappingProviderFactory implements Factory<AttachmentMappingProvider> {
    private final CloudModule module;
    private final Provider<ProximityCloud> proximityCloudProvider;

    public CloudModule_ProvideProximityAttachmentMappingProviderFactory(CloudModule module, Provider<ProximityCloud> proximityCloudProvider) {
        assert module != null;
        this.module = module;
        assert proximityCloudProvider != null;
        this.proximityCloudProvider = proximityCloudProvider;
    }

    @Override
    public AttachmentMappingProvider get() {
        // Calling proximityCloudProvider.get() may in turn build the proximity cloud and its SDK
        // info on first use. A null mapping provider raises a NullPointerException.
        return Preconditions.checkNotNull(this.module.provideProximityAttachmentMappingProvider(this.proximityCloudProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AttachmentMappingProvider> create(CloudModule module, Provider<ProximityCloud> proximityCloudProvider) {
        return new CloudModule_ProvideProximityAttachmentMappingProviderFactory(module, proximityCloudProvider);
    }
}
