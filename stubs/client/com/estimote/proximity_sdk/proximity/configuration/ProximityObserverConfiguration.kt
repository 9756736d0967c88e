// Stands in for the Estimote Proximity SDK's observer configuration (outside code that can't be had).
package com.estimote.proximity_sdk.proximity.configuration

import java.util.concurrent.TimeUnit

enum class ScanPowerMode { LOW_POWER, BALANCED, LOW_LATENCY }

enum class ScannerType { FOREGROUND, BACKGROUND }

class ProximityObserverConfiguration(
    val onErrorAction: (Throwable) -> Unit = {},
    val analyticsEnabled: Boolean = true,
    val telemetryReportingEnabled: Boolean = true,
    val telemetryReportingIntervalValue: Long = 1,
    val telemetryReportingIntervalUnit: TimeUnit = TimeUnit.MINUTES,
    val scanPowerMode: ScanPowerMode = ScanPowerMode.BALANCED,
    val scannerType: ScannerType = ScannerType.FOREGROUND
)
