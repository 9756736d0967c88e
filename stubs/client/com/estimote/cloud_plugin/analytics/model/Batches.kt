// Stands in for the Estimote cloud plugin's analytics request bodies (outside code that can't be had).
package com.estimote.cloud_plugin.analytics.model

internal data class CloudAnalyticsEventsBatch(val events: List<CloudAnalyticsEvent>)

internal data class CloudTelemetryBatch(val telemetry: List<CloudTelemetryModel>)

internal data class Vector(val x: Double, val y: Double, val z: Double)
