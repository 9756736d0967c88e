// Stands in for the Estimote SDK's scanning types (outside code that can't be had). FedBluetoothScanner
// stands in for the Bluetooth LE scanner, a device radio: each scan reports the packets fed to it.
package com.estimote.internal_plugins_api.scanning

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

data class Duration(val value: Long, val timeUnit: TimeUnit)

data class AxisVector(val xAxis: Double, val yAxis: Double, val zAxis: Double)

data class EstimoteTelemetryFull(
    val identifier: String,
    val acceleration: AxisVector,
    val magnetometer: AxisVector,
    val motionState: Boolean,
    val currentMotionDuration: Duration,
    val previousMotionDuration: Duration,
    val uptime: Duration,
    val temperatureInCelsiusDegrees: Double,
    val ambientLightInLux: Double,
    val batteryVoltageInMilliVolts: Int
)

/** One Estimote Location packet: received signal strength and the beacon's power at 1 m, in dBm. */
data class EstimoteLocation(val deviceId: String, val rssi: Int, val measuredPower: Int)

interface BluetoothScanner {
    fun estimoteLocationScan(): Observable<EstimoteLocation>
    fun estimoteTelemetryFullScan(): Observable<EstimoteTelemetryFull>
}

class FedBluetoothScanner : BluetoothScanner {
    override fun estimoteLocationScan(): Observable<EstimoteLocation> = AIR.ofType(EstimoteLocation::class.java)
    override fun estimoteTelemetryFullScan(): Observable<EstimoteTelemetryFull> = AIR.ofType(EstimoteTelemetryFull::class.java)

    companion object {
        private val AIR = PublishSubject.create<Any>().toSerialized()

        /** A packet in the air: every scan in progress reports it. */
        @JvmStatic fun feed(packet: Any) = AIR.onNext(packet)
    }
}
