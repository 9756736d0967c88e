/*
 * Supplies the device general info object by calling the analytics module each time get() runs,
 * keeping no instance of its own. The component wraps this factory in DoubleCheck, so the module
 * method runs at most once per component.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.common.DeviceGeneralInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnalyticsModule_ProvideDeviceGeneralInfoFactory implements Factory<DeviceGeneralInfo> {
    private final AnalyticsModule module;

    public AnalyticsModule_ProvideDeviceGeneralInfoFactory(AnalyticsModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public DeviceGeneralInfo get() {
        // Preconditions.checkNotNull throws a NullPointerException with this message if the module
        // returns null, so a null never reaches dependents.
        return Preconditions.checkNotNull(this.module.provideDeviceGeneralInfo(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DeviceGeneralInfo> create(AnalyticsModule module) {
        return new AnalyticsModule_ProvideDeviceGeneralInfoFactory(module);
    }
}
