/*
 * Wires the proximity observer object graph from five modules and injects the resulting observer
 * into a ProximityObserverBuilder. Callers set every module on the nested Builder, build() checks
 * that all five are present, and the constructor runs initialize(), which creates each provider
 * after the providers it depends on. Every binding is wrapped in DoubleCheck, so each object is
 * created at most once per component and later requests share it. Nothing is built during
 * initialize(); each object waits until its provider's get() is first called.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter;
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud;
import com.estimote.internal_plugins_api.common.DeviceGeneralInfo;
import com.estimote.internal_plugins_api.common.Timer;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.internal_plugins_api.scanning.EstimoteLocation;
import com.estimote.internal_plugins_api.sensors.TelemetryReporter;
import com.estimote.proximity_sdk.monitoring.MonitoringUseCaseFactory;
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.SimpleEstimoteMonitor;
import com.estimote.proximity_sdk.proximity.ProximityObservationUseCase;
import com.estimote.proximity_sdk.proximity.ProximityObserver;
import com.estimote.proximity_sdk.proximity.ProximityObserverBuilder;
import com.estimote.proximity_sdk.proximity.ProximityObserverBuilder_MembersInjector;
import com.estimote.proximity_sdk.proximity.mapping.AttachmentMappingProvider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerProximityObserverComponent implements ProximityObserverComponent {
    /**
     * Each provider field is set once in initialize() and holds a DoubleCheck wrapper, so repeated
     * get() calls return the same instance. The scanner provider is shared by the monitor and
     * observer factories.
     */
    private Provider<BluetoothScanner> provideBluetoothScannerProvider;
    private Provider<MonitoringUseCaseFactory<String, EstimoteLocation>> provideEstimoteMonitoringUseCaseFactoryProvider;
    private Provider<SimpleEstimoteMonitor> provideEstimoteMonitorProvider;
    private Provider<CloudSdkInfo> provideCloudSdkInfoProvider;
    private Provider<ProximityCloud> provideProximityCloudProvider;
    private Provider<AttachmentMappingProvider> provideProximityAttachmentMappingProvider;
    private Provider<DeviceGeneralInfo> provideDeviceGeneralInfoProvider;
    private Provider<AnalyticsCloud> provideAnalyticsCloudProvider;
    private Provider<ProximityAnalyticsReporter> provideProximityAnalyticsReporterProvider;
    private Provider<ProximityObservationUseCase> provideEstimoteProximityUseCaseProvider;
    private Provider<Timer> providesTimerProvider;
    private Provider<TelemetryReporter> providesTelemetryReporterProvider;
    private Provider<ProximityObserver> provideEstimoteProximityObserverProvider;
    /**
     * Injector for ProximityObserverBuilder, built from the observer provider only.
     */
    private MembersInjector<ProximityObserverBuilder> proximityObserverBuilderMembersInjector;

    /**
     * Private, so instances come only from Builder.build(), which has already verified that every
     * module is non-null before this constructor runs.
     */
    private DaggerProximityObserverComponent(DaggerProximityObserverComponent.Builder builder) {
        assert builder != null;

        this.initialize(builder);
    }

    /**
     * Entry point for callers. The returned Builder starts with every module unset, so each of the
     * five setters must be called before build().
     */
    public static DaggerProximityObserverComponent.Builder builder() {
        return new DaggerProximityObserverComponent.Builder();
    }

    /**
     * Order matters because each create() call receives the current value of the provider fields
     * passed to it. A dependency's field must therefore be assigned before the line that passes
     * it, or the factory would hold null. For example, the monitor provider needs the scanner and
     * use case factory providers, which are set on the two lines above it.
     */
    private void initialize(final DaggerProximityObserverComponent.Builder builder) {
        this.provideBluetoothScannerProvider = DoubleCheck.provider(MonitorModule_ProvideBluetoothScannerFactory.create(builder.monitorModule));
        this.provideEstimoteMonitoringUseCaseFactoryProvider = DoubleCheck.provider(MonitorModule_ProvideEstimoteMonitoringUseCaseFactoryFactory.create(builder.monitorModule));
        this.provideEstimoteMonitorProvider = DoubleCheck.provider(MonitorModule_ProvideEstimoteMonitorFactory.create(builder.monitorModule, this.provideBluetoothScannerProvider, this.provideEstimoteMonitoringUseCaseFactoryProvider));
        // SDK info is created once and feeds both the proximity cloud and analytics cloud
        // providers below, so both clients share one instance.
        this.provideCloudSdkInfoProvider = DoubleCheck.provider(CloudModule_ProvideCloudSdkInfoFactory.create(builder.cloudModule));
        this.provideProximityCloudProvider = DoubleCheck.provider(CloudModule_ProvideProximityCloudFactory.create(builder.cloudModule, this.provideCloudSdkInfoProvider));
        this.provideProximityAttachmentMappingProvider = DoubleCheck.provider(CloudModule_ProvideProximityAttachmentMappingProviderFactory.create(builder.cloudModule, this.provideProximityCloudProvider));
        // Analytics inputs are device info and the analytics cloud. The analytics cloud is also
        // reused by the telemetry reporter further down.
        this.provideDeviceGeneralInfoProvider = DoubleCheck.provider(AnalyticsModule_ProvideDeviceGeneralInfoFactory.create(builder.analyticsModule));
        this.provideAnalyticsCloudProvider = DoubleCheck.provider(CloudModule_ProvideAnalyticsCloudFactory.create(builder.cloudModule, this.provideCloudSdkInfoProvider));
        this.provideProximityAnalyticsReporterProvider = DoubleCheck.provider(AnalyticsModule_ProvideProximityAnalyticsReporterFactory.create(builder.analyticsModule, this.provideDeviceGeneralInfoProvider, this.provideAnalyticsCloudProvider));
        // The proximity use case combines the monitor, attachment mapping and analytics reporter,
        // joining the monitoring, cloud and analytics branches into one provider.
        this.provideEstimoteProximityUseCaseProvider = DoubleCheck.provider(ProximityObserverModule_ProvideEstimoteProximityUseCaseFactory.create(builder.proximityObserverModule, this.provideEstimoteMonitorProvider, this.provideProximityAttachmentMappingProvider, this.provideProximityAnalyticsReporterProvider));
        // The timer is independent, but the telemetry reporter on the next line needs both it and
        // the analytics cloud already built above.
        this.providesTimerProvider = DoubleCheck.provider(TelemetryModule_ProvidesTimerFactory.create(builder.telemetryModule));
        this.providesTelemetryReporterProvider = DoubleCheck.provider(TelemetryModule_ProvidesTelemetryReporterFactory.create(builder.telemetryModule, this.provideAnalyticsCloudProvider, this.providesTimerProvider));
        // The observer is the last provider because it depends on the use case, the same scanner
        // provider used by the monitor, and the telemetry reporter, so it must follow all of them.
        this.provideEstimoteProximityObserverProvider = DoubleCheck.provider(ProximityObserverModule_ProvideEstimoteProximityObserverFactory.create(builder.proximityObserverModule, this.provideEstimoteProximityUseCaseProvider, this.provideBluetoothScannerProvider, this.providesTelemetryReporterProvider));
        this.proximityObserverBuilderMembersInjector = ProximityObserverBuilder_MembersInjector.create(this.provideEstimoteProximityObserverProvider);
    }

    @Override
    public void inject(ProximityObserverBuilder proximityObserverBuilder) {
        // Delegates to the injector set up in initialize(), which fills the builder's injected
        // members from this component's providers.
        this.proximityObserverBuilderMembersInjector.injectMembers(proximityObserverBuilder);
    }

    /**
     * Collects the five modules. Setters reject null immediately and return this for chaining;
     * calling a setter twice keeps only the last module.
     */
    public static final class Builder {
        private MonitorModule monitorModule;
        private CloudModule cloudModule;
        private AnalyticsModule analyticsModule;
        private ProximityObserverModule proximityObserverModule;
        private TelemetryModule telemetryModule;

        private Builder() {
        }

        /**
         * Modules are checked in a fixed order: monitor, cloud, analytics, proximity observer,
         * telemetry. When several are missing, only the first unset one is named in the exception.
         * For example, with only cloud and telemetry set, the message names MonitorModule.
         */
        public ProximityObserverComponent build() {
            if (this.monitorModule == null) {
                throw new IllegalStateException(MonitorModule.class.getCanonicalName() + " must be set");
            } else if (this.cloudModule == null) {
                throw new IllegalStateException(CloudModule.class.getCanonicalName() + " must be set");
            } else if (this.analyticsModule == null) {
                throw new IllegalStateException(AnalyticsModule.class.getCanonicalName() + " must be set");
            } else if (this.proximityObserverModule == null) {
                throw new IllegalStateException(ProximityObserverModule.class.getCanonicalName() + " must be set");
            } else if (this.telemetryModule == null) {
                throw new IllegalStateException(TelemetryModule.class.getCanonicalName() + " must be set");
            } else {
                // Passes the builder itself. The component reads the module fields during
                // initialize() and keeps no reference to the builder afterward.
                return new DaggerProximityObserverComponent(this);
            }
        }

        public DaggerProximityObserverComponent.Builder analyticsModule(AnalyticsModule analyticsModule) {
            // Preconditions.checkNotNull throws a NullPointerException on null, so a null module
            // fails here rather than in build().
            this.analyticsModule = Preconditions.checkNotNull(analyticsModule);
            return this;
        }

        public DaggerProximityObserverComponent.Builder cloudModule(CloudModule cloudModule) {
            this.cloudModule = Preconditions.checkNotNull(cloudModule);
            return this;
        }

        public DaggerProximityObserverComponent.Builder telemetryModule(TelemetryModule telemetryModule) {
            this.telemetryModule = Preconditions.checkNotNull(telemetryModule);
            return this;
        }

        public DaggerProximityObserverComponent.Builder monitorModule(MonitorModule monitorModule) {
            this.monitorModule = Preconditions.checkNotNull(monitorModule);
            return this;
        }

        public DaggerProximityObserverComponent.Builder proximityObserverModule(ProximityObserverModule proximityObserverModule) {
            this.proximityObserverModule = Preconditions.checkNotNull(proximityObserverModule);
            return this;
        }
    }
}
