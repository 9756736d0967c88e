/*
 * Gson form of the motion block nested inside the telemetry JSON.
 */
package com.estimote.cloud_plugin.analytics.model

import com.google.gson.annotations.SerializedName

/**
 * Both durations hold milliseconds converted from the scanner's Duration values.
 */
internal data class Motion(
        @SerializedName("current_state")
        val currentState: Boolean,
        @SerializedName("current_state_duration")
        val currentStateDuration: Long,
        @SerializedName("previous_state_duration")
        val previousStateDuration: Long
)
