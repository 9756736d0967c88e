// Stands in for dagger-compiler's output for TelemetryModule.providesTimer (generated code the tree lacks),
// in the style of the checked-in factories.
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.common.Timer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TelemetryModule_ProvidesTimerFactory implements Factory<Timer> {
    private final TelemetryModule module;

    public TelemetryModule_ProvidesTimerFactory(TelemetryModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Timer get() {
        return Preconditions.checkNotNull(this.module.providesTimer(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Timer> create(TelemetryModule module) {
        return new TelemetryModule_ProvidesTimerFactory(module);
    }
}
