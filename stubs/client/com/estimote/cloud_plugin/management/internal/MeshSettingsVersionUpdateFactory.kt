// Stands in for the Estimote cloud plugin's settings-version request body and its factory (outside code
// that can't be had).
package com.estimote.cloud_plugin.management.internal

data class MeshSettingsVersionUpdate(val deviceId: String, val settingsVersion: Int)

class MeshSettingsVersionUpdateFactory {
    fun create(deviceId: String, settingsVersion: Int) = MeshSettingsVersionUpdate(deviceId, settingsVersion)
}
