// Stands in for the Estimote SDK's Timer (outside code that can't be had): the clock telemetry reporting reads.
package com.estimote.internal_plugins_api.common

interface Timer {
    fun currentTimeMillis(): Long
}
