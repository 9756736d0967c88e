/*
 * Builds the monitor from two inputs, the Bluetooth scanner and a monitoring use case factory
 * typed with String and the location type. Each input is obtained from an injected provider and
 * passed to the monitor module. Providers are held rather than values, so the scanner and use case
 * factory are resolved only when a monitor is first requested. The monitor this yields is later
 * consumed by the proximity use case factory.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.internal_plugins_api.scanning.EstimoteLocation;
import com.estimote.proximity_sdk.monitoring.MonitoringUseCaseFactory;
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.SimpleEstimoteMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MonitorModule_ProvideEstimoteMonitorFactory implements Factory<SimpleEstimoteMonitor> {
    private final MonitorModule module;
    private final Provider<BluetoothScanner> bluetoothScannerProvider;
    private final Provider<MonitoringUseCaseFactory<String, EstimoteLocation>> monitoringUseCaseFactoryProvider;

    /**
     * Each assert checks its argument only with assertions enabled. Otherwise a null provider can
     * be stored silently and surface as a NullPointerException from get().
     */
    public MonitorModule_ProvideEstimoteMonitorFactory(MonitorModule module, Provider<BluetoothScanner> bluetoothScannerProvider, Provider<MonitoringUseCaseFactory<String, EstimoteLocation>> monitoringUseCaseFactoryProvider) {
        assert module != null;
        this.module = module;
        assert bluetoothScannerProvider != null;
        this.bluetoothScannerProvider = bluetoothScannerProvider;
        assert monitoringUseCaseFactoryProvider != null;
        this.monitoringUseCaseFactoryProvider = monitoringUseCaseFactoryProvider;
    }

    @Override
    public SimpleEstimoteMonitor get() {
        // The scanner is fetched before the use case factory. The result is null-checked, so
        // dependents never receive a null monitor.
        return Preconditions.checkNotNull(this.module.provideEstimoteMonitor(this.bluetoothScannerProvider.get(), this.monitoringUseCaseFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static creation hook used by the component's initialize(), which passes in the already
     * memoized scanner and use case factory providers.
     */
    public static Factory<SimpleEstimoteMonitor> create(MonitorModule module, Provider<BluetoothScanner> bluetoothScannerProvider, Provider<MonitoringUseCaseFactory<String, EstimoteLocation>> monitoringUseCaseFactoryProvider) {
        return new MonitorModule_ProvideEstimoteMonitorFactory(module, bluetoothScannerProvider, monitoringUseCaseFactoryProvider);
    }
}
