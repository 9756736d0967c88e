/*
 * Gson serialises each field under its annotated key, which gives the JSON shape of one proximity
 * analytics event inside a posted batch.
 */
package com.estimote.cloud_plugin.analytics.model

import com.google.gson.annotations.SerializedName

/**
 * timestampSeconds is a decimal string such as "1.50", not a number, as produced by toSeconds.
 */
internal data class CloudAnalyticsEvent(
        @SerializedName("event")
        val eventType: String,
        @SerializedName("packet_type")
        val packetType: String,
        @SerializedName("packet_identifier")
        val packetIdentifier: String,
        @SerializedName("expected_distance")
        val expectedDistance: Double,
        @SerializedName("foreground")
        val isInForeground: Boolean,
        @SerializedName("distinct_id")
        val distinctId: String,
        @SerializedName("timestamp")
        val timestampSeconds: String
)
