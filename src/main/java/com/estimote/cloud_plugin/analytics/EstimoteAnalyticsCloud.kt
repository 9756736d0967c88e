/*
 * Converts proximity events and telemetry readings into Gson-annotated cloud models and posts them
 * through the injected REST API as Completables. Each posting method builds a batch, passes it to
 * AnalyticsCloudRestApi, runs the call on the IO scheduler and delivers the result on the Android
 * main thread. The class keeps no state between calls.
 */
package com.estimote.cloud_plugin.analytics

import com.estimote.cloud_plugin.analytics.model.CloudAnalyticsEvent
import com.estimote.cloud_plugin.analytics.model.CloudAnalyticsEventsBatch
import com.estimote.cloud_plugin.analytics.model.CloudTelemetryBatch
import com.estimote.cloud_plugin.analytics.model.CloudTelemetryModel
import com.estimote.cloud_plugin.analytics.model.Motion
import com.estimote.cloud_plugin.analytics.model.Vector
import com.estimote.cloud_plugin.analytics.model.Warnings
import com.estimote.cloud_plugin.analytics.rest.AnalyticsCloudRestApi
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEvent
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import com.estimote.internal_plugins_api.scanning.Duration
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.util.concurrent.TimeUnit

internal class EstimoteAnalyticsCloud(private val analyticsCloudRestApi: AnalyticsCloudRestApi) : AnalyticsCloud {

    /**
     * Sends the whole list as one batch, so an empty list gives a batch with no events, not an
     * error.
     */
    override fun postProximityAnalyticsEvents(events: List<ProximityAnalyticsEvent>) =
            analyticsCloudRestApi.postAnalyticsEvents(CloudAnalyticsEventsBatch(convertToCloudModels(events)))
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun postProximityUsageMetrics(deviceId: String): Completable =
            analyticsCloudRestApi.getZonesBounds(deviceId)
                    .executeInBackground()
                    .notifyOnMainThread()

    /**
     * Wraps the single reading in a one-element batch, and timestampMillis is passed through
     * unchanged as the scanned_at field.
     */
    override fun postTelemetry(telemetryFull: EstimoteTelemetryFull, timestampMillis: Long) =
            analyticsCloudRestApi.postTelemetry(CloudTelemetryBatch(listOf(telemetryFull.toCloudModel(timestampMillis))))
                    .executeInBackground()
                    .notifyOnMainThread()

    private fun convertToCloudModels(events: List<ProximityAnalyticsEvent>): List<CloudAnalyticsEvent> =
            events.map {
                // lowercase() ignores the device locale, so an enum constant FOO_BAR is sent as
                // "foo_bar".
                val eventType = it.eventType.name.lowercase()
                val packetType = it.packetType.name.lowercase()
                val packetIdentifier = it.packetIdentifier
                val expectedDistance = it.expectedDistance
                val inForeground = it.isInForeground
                val distinctId = it.distinctId
                // The millisecond timestamp becomes a seconds string with two decimals: for
                // example, 1234567 ms gives "1234.57".
                val timestampSeconds = it.timestampMillis.toSeconds()
                CloudAnalyticsEvent(eventType, packetType, packetIdentifier, expectedDistance, inForeground, distinctId, timestampSeconds)
            }

    private fun EstimoteTelemetryFull.toCloudModel(timestampMillis: Long): CloudTelemetryModel {
        val identifier = this.identifier.toLowerCase()
        val acceleration = Vector(this.acceleration.xAxis, this.acceleration.yAxis, this.acceleration.zAxis)
        val magneticField = Vector(this.magnetometer.xAxis, this.magnetometer.yAxis, this.magnetometer.zAxis)
        val motionState = this.motionState
        // Durations are converted to milliseconds whatever unit the scanner reported them in.
        val currentMotionDuration = this.currentMotionDuration.toMillis()
        val previousMotionDuration = this.previousMotionDuration.toMillis()
        val motion = Motion(motionState, currentMotionDuration, previousMotionDuration)
        // toInt truncates toward zero, so 23.9 °C is sent as 23 and -0.5 as 0.
        val temperature = this.temperatureInCelsiusDegrees.toInt()
        val ambientLight = this.ambientLightInLux.toInt()
        val batteryVoltage = this.batteryVoltageInMilliVolts
        val uptime = this.uptime.toMillis()
        // Both warning flags are always sent as false, and nothing in the reading sets them.
        val warnings = Warnings(false, false)

        return CloudTelemetryModel(identifier, acceleration, magneticField, motion, temperature, ambientLight, batteryVoltage, uptime, timestampMillis, warnings)
    }

    /**
     * subscribeOn runs the subscription, and the REST call's work with it, on the IO thread pool.
     */
    private fun Completable.executeInBackground(): Completable =
            subscribeOn(Schedulers.io())

    /**
     * observeOn delivers completion and errors on the Android main thread, so subscribers may
     * touch UI.
     */
    private fun Completable.notifyOnMainThread(): Completable =
            observeOn(AndroidSchedulers.mainThread())

    /**
     * TimeUnit.convert truncates, so 1999 microseconds becomes 1 ms, and it saturates at
     * Long.MAX_VALUE or MIN_VALUE on overflow.
     */
    private fun Duration.toMillis(): Long =
            TimeUnit.MILLISECONDS.convert(value, timeUnit)

    /**
     * Rounds half-up to two decimals, so 1500 ms gives "1.50" and 1005 ms gives "1.01".
     */
    private fun Long.toSeconds(): String =
            BigDecimal.valueOf(this).movePointLeft(3).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
}
