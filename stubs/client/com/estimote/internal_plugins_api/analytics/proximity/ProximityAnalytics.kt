// Stands in for the Estimote SDK's internal_plugins_api analytics types (outside code that can't be had),
// written from their callers in com.estimote.
package com.estimote.internal_plugins_api.analytics.proximity

enum class ProximityEventType { ENTER, EXIT, HEARTBEAT }

enum class PacketType { ESTIMOTE_LOCATION }

data class ProximityAnalyticsEvent(
    val eventType: ProximityEventType,
    val packetType: PacketType,
    val packetIdentifier: String,
    val expectedDistance: Double,
    val isInForeground: Boolean,
    val distinctId: String,
    val timestampMillis: Long
)

interface ProximityAnalyticsReporter {
    fun reportEnteredIdentifier(identifier: String, expectedDistance: Double)
    fun reportExitedIdentifier(identifier: String, expectedDistance: Double)
    fun startHeartbeatReportingForIdentifier(identifier: String, expectedDistance: Double)
    fun stopHeartbeatReportingForIdentifier(identifier: String, expectedDistance: Double)
    fun reportStartMonitoringForIdentifier(identifier: String)
}
