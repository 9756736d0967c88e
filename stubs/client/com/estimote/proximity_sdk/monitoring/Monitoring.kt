// Stands in for the Estimote Proximity SDK's monitoring interfaces (outside code that can't be had),
// written from ProximityObservationUseCase and MonitoringZoneProximityDecorator.
package com.estimote.proximity_sdk.monitoring

interface EstimoteMonitor {
    fun addMonitoringZone(monitoringZone: MonitoringZone<String>)
    fun start(): Handler

    fun interface Handler {
        fun stop()
    }
}

interface MonitoringZone<T> {
    val identifiers: List<T>
    val thresholdFormula: MonitoringThresholdFormula
    val onEnterAction: (T) -> Unit
    val onExitAction: (T) -> Unit
    val onErrorAction: (Throwable) -> Unit
}

/** Distances in metres: a device enters at or below enterDistance and exits at or above exitDistance. */
interface MonitoringThresholdFormula {
    val enterDistance: Double
    val exitDistance: Double
}

/** Makes, for one zone, the consumer of scanned packets P that calls the zone's enter and exit actions. */
interface MonitoringUseCaseFactory<I, P> {
    fun create(monitoringZone: MonitoringZone<I>): (P) -> Unit
}
