// Stands in for the Estimote Proximity SDK's public proximity API (outside code that can't be had):
// the zone, the observer and the builder that gets the observer from the Dagger graph.
package com.estimote.proximity_sdk.proximity

import android.content.Context
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.sensors.TelemetryReporter
import com.estimote.proximity_sdk.dagger.Dagger
import com.estimote.proximity_sdk.proximity.configuration.ProximityObserverConfiguration
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/** The devices whose attachment holds attachmentKey = attachmentValue, seen nearer than about desiredMeanTriggerDistance metres. */
class ProximityZone(
    val attachmentKey: String,
    val attachmentValue: String,
    val desiredMeanTriggerDistance: Double,
    val onEnterAction: (ProximityAttachment) -> Unit,
    val onExitAction: (ProximityAttachment) -> Unit,
    val onChangeAction: (List<ProximityAttachment>) -> Unit
)

interface ProximityObserver {
    /** Observes the zones, and reports the telemetry scanned meanwhile, until the result is disposed. */
    fun startObserving(proximityZones: List<ProximityZone>): Disposable
}

class EstimoteProximityObserver(
    private val proximityObservationUseCase: ProximityObservationUseCase,
    private val bluetoothScanner: BluetoothScanner,
    private val telemetryReporter: TelemetryReporter,
    private val onErrorAction: (Throwable) -> Unit
) : ProximityObserver {
    override fun startObserving(proximityZones: List<ProximityZone>): Disposable = CompositeDisposable(
        proximityObservationUseCase.run(proximityZones),
        bluetoothScanner.estimoteTelemetryFullScan().subscribe(telemetryReporter::reportTelemetry, onErrorAction))
}

class ProximityObserverBuilder(
    private val applicationContext: Context,
    private val cloudCredentials: CloudCredentials,
    private val configuration: ProximityObserverConfiguration
) {
    @Inject lateinit var proximityObserver: ProximityObserver

    fun build(): ProximityObserver {
        Dagger.create(applicationContext, cloudCredentials, configuration)
        Dagger.injectInTo(this)
        return proximityObserver
    }
}
