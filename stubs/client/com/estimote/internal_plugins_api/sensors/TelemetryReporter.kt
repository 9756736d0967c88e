// Stands in for the Estimote SDK's TelemetryReporter (outside code that can't be had).
package com.estimote.internal_plugins_api.sensors

import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull

interface TelemetryReporter {
    fun reportTelemetry(telemetry: EstimoteTelemetryFull)
}
