/*
 * Starts proximity monitoring for a list of zones as one Rx pipeline. It fetches the
 * device-to-attachment mapping and wraps each zone in a MonitoringZoneProximityDecorator. It then
 * reports start-of-monitoring analytics for each filtered identifier, registers every zone on the
 * monitor and starts it. The started handler stays alive until the returned Disposable is
 * disposed, which stops monitoring. The same error callback receives both pipeline errors and
 * errors from each monitoring zone.
 */
package com.estimote.proximity_sdk.proximity

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.estimote.proximity_sdk.monitoring.EstimoteMonitor
import com.estimote.proximity_sdk.monitoring.MonitoringZone
import com.estimote.proximity_sdk.proximity.mapping.AttachmentMappingProvider
import com.estimote.proximity_sdk.proximity.state.ProximityZoneStateChangeObserver

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class ProximityObservationUseCase(

    private val monitor: EstimoteMonitor,
    private val attachmentMappingProvider: AttachmentMappingProvider,
    private val proximityAnalyticsReporter: ProximityAnalyticsReporter,
    private val onErrorAction: (Throwable) -> Unit

) {
    /**
     * The map order ensures every zone is added before start runs. Because onNext is a no-op, the
     * caller hears only errors, through onErrorAction.
     */
    fun run(proximityZones: List<ProximityZone>): Disposable {
        return attachmentMappingProvider
            .provideAttachmentMapping(proximityZones)
            .createMonitoringZonesFromProximityZones(proximityZones, onErrorAction)
            .sendProximityUsageMetrics()
            .addMonitoringRulesToMonitor()
            .map(EstimoteMonitor::start)
            .stopMonitoringWhenDisposed()
            .subscribe({}, onErrorAction)
    }

    /**
     * Each zone gets its own state observer but shares the full attachment map. Filtering by
     * key/value happens inside the decorator.
     */
    private fun Single<Map<String, ProximityAttachment>>.createMonitoringZonesFromProximityZones(
            proximityZones: List<ProximityZone>, onErrorAction: (Throwable) -> Unit): Single<List<MonitoringZone<String>>> =
        map { deviceIdToAttachmentMap ->
            proximityZones.map { proximityZone ->
                MonitoringZoneProximityDecorator(
                    proximityZone, deviceIdToAttachmentMap,
                    ProximityZoneStateChangeObserver(proximityZone), onErrorAction,
                    proximityAnalyticsReporter)
            }
        }

    private fun Single<List<MonitoringZone<String>>>.addMonitoringRulesToMonitor() =
        map { monitoringRules ->
            monitoringRules.forEach(monitor::addMonitoringZone)
            // Returns the monitor itself so the next step can start it.
            monitor
        }

    private fun Single<List<MonitoringZone<String>>>.sendProximityUsageMetrics() = map { monitoringRules ->
        monitoringRules.forEach { it.identifiers.forEach(proximityAnalyticsReporter::reportStartMonitoringForIdentifier) }
        monitoringRules
    }

    // Emits the started monitor handler and stops it once the subscription is disposed.
    private fun Single<EstimoteMonitor.Handler>.stopMonitoringWhenDisposed(): Observable<EstimoteMonitor.Handler> =
        Observable.create { emitter ->
            val disposables = CompositeDisposable()
            // Until the handler arrives, disposing the emitter disposes the inner Single
            // subscription. After that, MonitorHandlerConsumer replaces this with a cancellable
            // that stops the handler.
            emitter.setDisposable(disposables)
            disposables.add(this@stopMonitoringWhenDisposed.subscribe(MonitorHandlerConsumer(emitter), ErrorConsumer(emitter)))
        }
}
