// Stands in for the Estimote Proximity SDK's Dagger component and modules, and the reporters they provide
// (outside code that can't be had), written from DaggerProximityObserverComponent, its factories and
// Dagger.kt. The "Dummy" modules provide reporters that send nothing.
package com.estimote.proximity_sdk.dagger

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.estimote.cloud_plugin.EstimoteCloudServer
import com.estimote.cloud_plugin.analytics.EstimoteAnalyticsCloud
import com.estimote.cloud_plugin.analytics.rest.InMemoryAnalyticsCloudRestApi
import com.estimote.cloud_plugin.proximity.InMemoryProximityCloud
import com.estimote.internal_plugins_api.analytics.proximity.PacketType
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEvent
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter
import com.estimote.internal_plugins_api.analytics.proximity.ProximityEventType
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud
import com.estimote.internal_plugins_api.common.DeviceGeneralInfo
import com.estimote.internal_plugins_api.common.Timer
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import com.estimote.internal_plugins_api.scanning.FedBluetoothScanner
import com.estimote.internal_plugins_api.sensors.TelemetryReporter
import com.estimote.proximity_sdk.monitoring.MonitoringUseCaseFactory
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.EstimoteMonitoringUseCaseFactory
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.SimpleEstimoteMonitor
import com.estimote.proximity_sdk.proximity.EstimoteProximityObserver
import com.estimote.proximity_sdk.proximity.ProximityObservationUseCase
import com.estimote.proximity_sdk.proximity.ProximityObserver
import com.estimote.proximity_sdk.proximity.ProximityObserverBuilder
import com.estimote.proximity_sdk.proximity.configuration.ScanPowerMode
import com.estimote.proximity_sdk.proximity.configuration.ScannerType
import com.estimote.proximity_sdk.proximity.mapping.AttachmentMappingProvider
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

interface ProximityObserverComponent {
    fun inject(proximityObserverBuilder: ProximityObserverBuilder)
}

class ProximityObserverModule(private val onErrorAction: (Throwable) -> Unit) {
    fun provideEstimoteProximityUseCase(monitor: SimpleEstimoteMonitor, attachmentMappingProvider: AttachmentMappingProvider,
                                        proximityAnalyticsReporter: ProximityAnalyticsReporter): ProximityObservationUseCase =
        ProximityObservationUseCase(monitor, attachmentMappingProvider, proximityAnalyticsReporter, onErrorAction)

    fun provideEstimoteProximityObserver(proximityObservationUseCase: ProximityObservationUseCase, bluetoothScanner: BluetoothScanner,
                                         telemetryReporter: TelemetryReporter): ProximityObserver =
        EstimoteProximityObserver(proximityObservationUseCase, bluetoothScanner, telemetryReporter, onErrorAction)
}

open class AnalyticsModule(private val context: Context) {
    fun provideDeviceGeneralInfo(): DeviceGeneralInfo = DeviceGeneralInfo(context.packageName,
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "", Build.MODEL ?: "", "Android")

    open fun provideProximityAnalyticsReporter(deviceGeneralInfo: DeviceGeneralInfo, analyticsCloud: AnalyticsCloud): ProximityAnalyticsReporter =
        CloudProximityAnalyticsReporter(deviceGeneralInfo, analyticsCloud)
}

class DummyAnalyticsModule(context: Context) : AnalyticsModule(context) {
    override fun provideProximityAnalyticsReporter(deviceGeneralInfo: DeviceGeneralInfo, analyticsCloud: AnalyticsCloud): ProximityAnalyticsReporter =
        object : ProximityAnalyticsReporter {
            override fun reportEnteredIdentifier(identifier: String, expectedDistance: Double) {}
            override fun reportExitedIdentifier(identifier: String, expectedDistance: Double) {}
            override fun startHeartbeatReportingForIdentifier(identifier: String, expectedDistance: Double) {}
            override fun stopHeartbeatReportingForIdentifier(identifier: String, expectedDistance: Double) {}
            override fun reportStartMonitoringForIdentifier(identifier: String) {}
        }
}

class CloudModule(context: Context, private val cloudCredentials: CloudCredentials) {
    fun provideCloudSdkInfo(): CloudSdkInfo = CloudSdkInfo(cloudCredentials)

    /**
     * Attachments are read from the in-memory EstimoteCloudServer entry for the app id, and the
     * app token is never checked; the SDK's cloud module instead queries Estimote Cloud over the
     * network, which authenticates with both the app id and the app token.
     */
    fun provideProximityCloud(cloudSdkInfo: CloudSdkInfo): ProximityCloud =
        InMemoryProximityCloud(EstimoteCloudServer.app(cloudSdkInfo.cloudCredentials.appId))

    fun provideProximityAttachmentMappingProvider(proximityCloud: ProximityCloud): AttachmentMappingProvider =
        AttachmentMappingProvider(proximityCloud)

    /**
     * Analytics and telemetry posts only append to that app's EstimoteCloudServer requests list
     * instead of reaching Estimote Cloud, so they never fail for lack of network or bad
     * credentials.
     */
    fun provideAnalyticsCloud(cloudSdkInfo: CloudSdkInfo): AnalyticsCloud =
        EstimoteAnalyticsCloud(InMemoryAnalyticsCloudRestApi(EstimoteCloudServer.app(cloudSdkInfo.cloudCredentials.appId)))
}

open class TelemetryModule(private val intervalValue: Long, private val intervalUnit: TimeUnit) {
    fun providesTimer(): Timer = object : Timer {
        override fun currentTimeMillis() = System.currentTimeMillis()
    }

    open fun providesTelemetryReporter(analyticsCloud: AnalyticsCloud, timer: Timer): TelemetryReporter =
        IntervalTelemetryReporter(analyticsCloud, timer, intervalUnit.toMillis(intervalValue))
}

class DummyTelemetryModule(intervalValue: Long, intervalUnit: TimeUnit) : TelemetryModule(intervalValue, intervalUnit) {
    override fun providesTelemetryReporter(analyticsCloud: AnalyticsCloud, timer: Timer): TelemetryReporter =
        object : TelemetryReporter {
            override fun reportTelemetry(telemetry: EstimoteTelemetryFull) {}
        }
}

class MonitorModule(context: Context, scanPowerMode: ScanPowerMode, scannerType: ScannerType) {
    /**
     * Only packets given to FedBluetoothScanner.feed are reported, and the context, scan power
     * mode and scanner type passed to this module are ignored; the SDK's scanner listens on the
     * device's Bluetooth LE radio instead.
     */
    fun provideBluetoothScanner(): BluetoothScanner = FedBluetoothScanner()

    fun provideEstimoteMonitoringUseCaseFactory(): MonitoringUseCaseFactory<String, EstimoteLocation> = EstimoteMonitoringUseCaseFactory()

    fun provideEstimoteMonitor(bluetoothScanner: BluetoothScanner,
                               monitoringUseCaseFactory: MonitoringUseCaseFactory<String, EstimoteLocation>): SimpleEstimoteMonitor =
        SimpleEstimoteMonitor(bluetoothScanner, monitoringUseCaseFactory)
}

/** Posts each enter and exit, a heartbeat every minute while a device is inside, and a usage ping per monitored device. */
class CloudProximityAnalyticsReporter(private val deviceGeneralInfo: DeviceGeneralInfo,
                                      private val analyticsCloud: AnalyticsCloud) : ProximityAnalyticsReporter {
    private val heartbeats = ConcurrentHashMap<String, Disposable>()

    override fun reportEnteredIdentifier(identifier: String, expectedDistance: Double) =
        post(ProximityEventType.ENTER, identifier, expectedDistance)

    override fun reportExitedIdentifier(identifier: String, expectedDistance: Double) =
        post(ProximityEventType.EXIT, identifier, expectedDistance)

    override fun startHeartbeatReportingForIdentifier(identifier: String, expectedDistance: Double) {
        heartbeats.put(identifier, Observable.interval(1, TimeUnit.MINUTES)
            .subscribe { post(ProximityEventType.HEARTBEAT, identifier, expectedDistance) })?.dispose()
    }

    override fun stopHeartbeatReportingForIdentifier(identifier: String, expectedDistance: Double) {
        heartbeats.remove(identifier)?.dispose()
    }

    override fun reportStartMonitoringForIdentifier(identifier: String) =
        send(analyticsCloud.postProximityUsageMetrics(identifier))

    private fun post(eventType: ProximityEventType, identifier: String, expectedDistance: Double) {
        val foreground = ActivityManager.RunningAppProcessInfo().also(ActivityManager::getMyMemoryState).importance ==
            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        send(analyticsCloud.postProximityAnalyticsEvents(listOf(ProximityAnalyticsEvent(eventType, PacketType.ESTIMOTE_LOCATION,
            identifier, expectedDistance, foreground, deviceGeneralInfo.deviceUniqueId, System.currentTimeMillis()))))
    }

    private fun send(request: Completable) {
        request.subscribe({}, { Log.w("ProximityAnalytics", "not sent", it) })
    }
}

/** Posts a device's telemetry at most once per interval. */
class IntervalTelemetryReporter(private val analyticsCloud: AnalyticsCloud, private val timer: Timer,
                                private val intervalMillis: Long) : TelemetryReporter {
    private val lastReported = ConcurrentHashMap<String, Long>()

    override fun reportTelemetry(telemetry: EstimoteTelemetryFull) {
        val now = timer.currentTimeMillis()
        val last = lastReported[telemetry.identifier]
        if (last != null && now - last < intervalMillis) return
        lastReported[telemetry.identifier] = now
        analyticsCloud.postTelemetry(telemetry, now).subscribe({}, { Log.w("Telemetry", "not sent", it) })
    }
}
