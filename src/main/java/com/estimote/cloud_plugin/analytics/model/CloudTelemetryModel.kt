/*
 * Gson maps one telemetry reading to JSON, using the snake_case key given on each field.
 */
package com.estimote.cloud_plugin.analytics.model

import com.google.gson.annotations.SerializedName

/**
 * uptime and the motion durations are whole milliseconds, temperature and ambient light are
 * truncated integers, and scanned_at carries the caller's millisecond timestamp.
 */
internal data class CloudTelemetryModel(
        @SerializedName("identifier")
        val identifier: String,
        @SerializedName("acceleration")
        val acceleration: Vector,
        @SerializedName("magnetic_field")
        val magneticField: Vector,
        @SerializedName("motion")
        val motion: Motion,
        @SerializedName("temperature")
        val temperature: Int,
        @SerializedName("ambient_light_level")
        val ambientLight: Int,
        @SerializedName("battery_voltage")
        val batteryVoltage: Int,
        @SerializedName("uptime")
        val uptime: Long,
        @SerializedName("scanned_at")
        val timestamp: Long,
        @SerializedName("warnings")
        val warnings: Warnings
)
