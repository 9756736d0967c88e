/*
 * Supplies the Bluetooth scanner from the monitor module on every get(). The component wraps it
 * once, and the single scanner feeds both the monitor and the proximity observer.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.scanning.BluetoothScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MonitorModule_ProvideBluetoothScannerFactory implements Factory<BluetoothScanner> {
    private final MonitorModule module;

    public MonitorModule_ProvideBluetoothScannerFactory(MonitorModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public BluetoothScanner get() {
        // A null scanner from the module is turned into a NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.provideBluetoothScanner(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<BluetoothScanner> create(MonitorModule module) {
        return new MonitorModule_ProvideBluetoothScannerFactory(module);
    }
}
