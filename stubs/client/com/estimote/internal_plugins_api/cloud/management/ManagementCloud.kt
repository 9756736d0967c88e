// Stands in for the Estimote SDK's ManagementCloud interface and its models (outside code that can't be
// had), written from EstimoteManagementCloud and CloudMeshConfigsDeserializer.
package com.estimote.internal_plugins_api.cloud.management

import io.reactivex.Completable
import io.reactivex.Observable

interface ManagementCloud {
    fun getMeshMessageForDevice(deviceId: CloudDeviceId): Observable<CloudMeshMessage>
    fun updateSettingsVersion(deviceId: String, cloudMessage: CloudMeshMessage): Observable<CloudMeshMessage>
    fun putMeshMessageBuffer(cloudMessage: CloudMeshMessage): Completable
    fun getCommandsForDevice(deviceId: CloudDeviceId): Observable<CloudCommands>
    fun deleteCommands(deviceId: CloudDeviceId): Completable
    fun confirmCommands(deviceId: CloudDeviceId, cloudCommands: CloudCommands): Completable
    fun getMeshesList(): Observable<List<CloudMeshConfig>>
    fun getMeshSettingsVersion(meshId: Long): Observable<CloudMeshSettingsVersion>
    fun confirmMeshSettings(confirmationRequests: List<MeshSettingsConfirmationRequest>): Observable<MeshSettingsConfirmationResponse>
    fun sendMeshScanReport(meshScanReport: MeshScanReport): Observable<MeshScanReportResponse>
}

data class CloudDeviceId(val id: String)
data class CloudMeshConfig(val meshId: Long, val devices: List<String>)
data class CloudMeshConfigs(val cloudMeshConfigs: List<CloudMeshConfig>)
class CloudMeshMessage(val meshId: Long, val data: ByteArray, val settingsVersion: Int)
data class BufferConfirmationMessage(val hex: String)
data class CloudCommands(val commands: List<String>)
data class CloudMeshSettingsVersion(val meshId: Long, val settingsVersion: Int)
data class MeshSettingsConfirmationRequest(val deviceId: String, val settingsVersion: Int)
data class MeshSettingsConfirmationResponse(val confirmedDeviceIds: List<String>)
data class MeshScanReport(val meshId: Long, val scannedDeviceIds: List<String>)
data class MeshScanReportResponse(val missingDeviceIds: List<String>)
