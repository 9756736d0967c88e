// Stands in for the Estimote Proximity SDK's monitor of Estimote Location packets (outside code that can't
// be had): distance estimated from each packet's signal strength, entered and exited at the zone's thresholds.
package com.estimote.proximity_sdk.monitoring.estimote_monitoring

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.proximity_sdk.monitoring.EstimoteMonitor
import com.estimote.proximity_sdk.monitoring.MonitoringThresholdFormula
import com.estimote.proximity_sdk.monitoring.MonitoringUseCaseFactory
import com.estimote.proximity_sdk.monitoring.MonitoringZone
import java.util.concurrent.CopyOnWriteArrayList

/** Enter and exit thresholds 20 % either side of the desired mean trigger distance. */
class EstimoteMonitoringThresholdFormula(desiredMeanTriggerDistance: Double) : MonitoringThresholdFormula {
    override val enterDistance = desiredMeanTriggerDistance * 0.8
    override val exitDistance = desiredMeanTriggerDistance * 1.2
}

class EstimoteMonitoringUseCaseFactory : MonitoringUseCaseFactory<String, EstimoteLocation> {
    override fun create(monitoringZone: MonitoringZone<String>): (EstimoteLocation) -> Unit {
        val inside = HashSet<String>()
        return { packet ->
            // Free-space path loss: the signal falls 20 dB per tenfold distance from its power at 1 m.
            val distance = Math.pow(10.0, (packet.measuredPower - packet.rssi) / 20.0)
            val id = packet.deviceId
            if (id in monitoringZone.identifiers) {
                if (distance <= monitoringZone.thresholdFormula.enterDistance && inside.add(id)) monitoringZone.onEnterAction(id)
                else if (distance >= monitoringZone.thresholdFormula.exitDistance && inside.remove(id)) monitoringZone.onExitAction(id)
            }
        }
    }
}

class SimpleEstimoteMonitor(
    private val bluetoothScanner: BluetoothScanner,
    private val monitoringUseCaseFactory: MonitoringUseCaseFactory<String, EstimoteLocation>
) : EstimoteMonitor {
    private val zones = CopyOnWriteArrayList<MonitoringZone<String>>()

    override fun addMonitoringZone(monitoringZone: MonitoringZone<String>) {
        zones.add(monitoringZone)
    }

    override fun start(): EstimoteMonitor.Handler {
        val useCases = zones.map(monitoringUseCaseFactory::create)
        val scan = bluetoothScanner.estimoteLocationScan().subscribe(
            { packet -> useCases.forEach { it(packet) } },
            { error -> zones.forEach { it.onErrorAction(error) } })
        return EstimoteMonitor.Handler { scan.dispose() }
    }
}
