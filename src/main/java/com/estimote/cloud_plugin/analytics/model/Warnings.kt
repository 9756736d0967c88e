/*
 * Holds two error flags read from JSON keys application_error and rtc_error.
 */
package com.estimote.cloud_plugin.analytics.model

import com.google.gson.annotations.SerializedName

data class Warnings(
    @SerializedName("application_error") val applicationError: Boolean,
    @SerializedName("rtc_error") val rtcError: Boolean
)
