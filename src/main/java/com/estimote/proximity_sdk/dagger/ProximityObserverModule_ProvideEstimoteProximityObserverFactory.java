/*
 * Produces the proximity observer, the final object of the graph. It gathers three inputs from
 * providers (the proximity observation use case, the Bluetooth scanner and the telemetry reporter)
 * and passes them to the proximity observer module. Because the inputs arrive as providers, the
 * first request for an observer brings the whole chain behind them into existence: monitor, cloud,
 * analytics and telemetry. The component feeds this factory the same scanner provider it gives the
 * monitor, so observer and monitor work with one scanner.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.internal_plugins_api.sensors.TelemetryReporter;
import com.estimote.proximity_sdk.proximity.ProximityObservationUseCase;
import com.estimote.proximity_sdk.proximity.ProximityObserver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProximityObserverModule_ProvideEstimoteProximityObserverFactory implements Factory<ProximityObserver> {
    private final ProximityObserverModule module;
    /**
     * In the component, resolving this provider can build the monitoring, cloud and analytics
     * branches, since the use case depends on the monitor, attachment mapping and analytics
     * reporter.
     */
    private final Provider<ProximityObservationUseCase> proximityObservationUseCaseProvider;
    private final Provider<BluetoothScanner> bluetoothScannerProvider;
    private final Provider<TelemetryReporter> telemetryReporterProvider;

    /**
     * The asserts run only with assertions enabled. A null provider otherwise slips through and
     * fails as a NullPointerException inside get().
     */
    public ProximityObserverModule_ProvideEstimoteProximityObserverFactory(ProximityObserverModule module, Provider<ProximityObservationUseCase> proximityObservationUseCaseProvider, Provider<BluetoothScanner> bluetoothScannerProvider, Provider<TelemetryReporter> telemetryReporterProvider) {
        assert module != null;
        this.module = module;
        assert proximityObservationUseCaseProvider != null;
        this.proximityObservationUseCaseProvider = proximityObservationUseCaseProvider;
        assert bluetoothScannerProvider != null;
        this.bluetoothScannerProvider = bluetoothScannerProvider;
        assert telemetryReporterProvider != null;
        this.telemetryReporterProvider = telemetryReporterProvider;
    }

    @Override
    public ProximityObserver get() {
        // Inputs are resolved left to right: use case, then scanner, then telemetry reporter. If
        // the module returns null, a NullPointerException with the message is thrown instead.
        return Preconditions.checkNotNull(this.module.provideEstimoteProximityObserver(this.proximityObservationUseCaseProvider.get(), this.bluetoothScannerProvider.get(), this.telemetryReporterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Called from the component's initialize() after all three dependency providers are assigned,
     * since passing a field that is not yet assigned would store null.
     */
    public static Factory<ProximityObserver> create(ProximityObserverModule module, Provider<ProximityObservationUseCase> proximityObservationUseCaseProvider, Provider<BluetoothScanner> bluetoothScannerProvider, Provider<TelemetryReporter> telemetryReporterProvider) {
        return new ProximityObserverModule_ProvideEstimoteProximityObserverFactory(module, proximityObservationUseCaseProvider, bluetoothScannerProvider, telemetryReporterProvider);
    }
}
