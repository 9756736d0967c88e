// Stands in for the Estimote cloud plugin's device-management REST client and the cloud behind it (outside
// code and a server that can't be had): InMemoryManagementCloudRestApi keeps meshes, mesh messages and
// pending commands in memory, and records what is put, confirmed and reported.
package com.estimote.cloud_plugin.management.internal.rest

import com.estimote.cloud_plugin.internal.rest.gson.CloudMeshConfigsDeserializer
import com.estimote.cloud_plugin.management.internal.MeshSettingsVersionUpdate
import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.estimote.internal_plugins_api.cloud.management.BufferConfirmationMessage
import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.MeshScanReport
import com.estimote.internal_plugins_api.cloud.management.MeshScanReportResponse
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationResponse
import com.google.gson.GsonBuilder
import io.reactivex.Completable
import io.reactivex.Observable

class MeshMessage(val data: ByteArray, val settingsVersion: Int)

interface ManagementCloudRestApi {
    fun getDeviceMeshId(deviceId: String): Observable<MeshId>
    fun getMeshMessage(meshId: Long): Observable<MeshMessage>
    fun updateSettingsVersion(deviceId: String, update: MeshSettingsVersionUpdate): Observable<MeshSettingsVersionUpdate>
    fun putMeshMessageBuffer(meshId: Long, message: BufferConfirmationMessage): Completable
    fun getCommandsForDevice(deviceId: String): Observable<CloudCommands>
    fun deleteCommands(deviceId: String): Completable
    fun confirmCommands(deviceId: String, cloudCommands: CloudCommands): Completable
    fun getMeshesList(): Observable<CloudMeshConfigs>
    fun getMeshSettingsVersion(meshId: Long): Observable<CloudMeshSettingsVersion>
    fun confirmMeshSettings(requests: List<MeshSettingsConfirmationRequest>): Observable<MeshSettingsConfirmationResponse>
    fun sendMeshScanReport(report: MeshScanReport): Observable<MeshScanReportResponse>
}

/**
 * Unlike the SDK's REST client, which calls Estimote Cloud over HTTP, every call here only reads
 * or writes the maps and lists of this object.
 */
class InMemoryManagementCloudRestApi : ManagementCloudRestApi {
    /** The cloud's mesh list as it answers it: [{"mesh_identifier": id, "devices": [device id, ...]}, ...]. */
    var meshesJson = "[]"
    val meshMessages = HashMap<Long, MeshMessage>()
    val settingsVersions = HashMap<String, Int>()
    val buffers = HashMap<Long, String>()
    val commands = HashMap<String, CloudCommands>()
    val confirmedCommands = HashMap<String, CloudCommands>()
    val scanReports = ArrayList<MeshScanReport>()
    private val gson = GsonBuilder().registerTypeAdapter(CloudMeshConfigs::class.java, CloudMeshConfigsDeserializer()).create()

    private fun meshes() = gson.fromJson(meshesJson, CloudMeshConfigs::class.java).cloudMeshConfigs

    override fun getDeviceMeshId(deviceId: String) =
        Observable.fromCallable { MeshId(meshes().firstOrNull { deviceId in it.devices }?.meshId) }
    override fun getMeshMessage(meshId: Long) =
        Observable.fromCallable { meshMessages[meshId] ?: MeshMessage(ByteArray(0), 0) }
    override fun updateSettingsVersion(deviceId: String, update: MeshSettingsVersionUpdate) =
        Observable.fromCallable { settingsVersions[deviceId] = update.settingsVersion; update }
    override fun putMeshMessageBuffer(meshId: Long, message: BufferConfirmationMessage) =
        Completable.fromAction { buffers[meshId] = message.hex }
    override fun getCommandsForDevice(deviceId: String) =
        Observable.fromCallable { commands[deviceId] ?: CloudCommands(emptyList()) }
    override fun deleteCommands(deviceId: String) = Completable.fromAction { commands.remove(deviceId) }
    override fun confirmCommands(deviceId: String, cloudCommands: CloudCommands) =
        Completable.fromAction { confirmedCommands[deviceId] = cloudCommands }
    override fun getMeshesList() = Observable.fromCallable { CloudMeshConfigs(meshes()) }
    override fun getMeshSettingsVersion(meshId: Long) =
        Observable.fromCallable { CloudMeshSettingsVersion(meshId, meshMessages[meshId]?.settingsVersion ?: 0) }
    /** A device's settings are confirmed when the version it reports is the one the cloud holds for it. */
    override fun confirmMeshSettings(requests: List<MeshSettingsConfirmationRequest>) = Observable.fromCallable {
        MeshSettingsConfirmationResponse(requests.filter { settingsVersions[it.deviceId] == it.settingsVersion }.map { it.deviceId })
    }
    /** The answer lists the mesh's devices the scan did not see. */
    override fun sendMeshScanReport(report: MeshScanReport) = Observable.fromCallable {
        scanReports.add(report)
        MeshScanReportResponse(meshes().first { it.meshId == report.meshId }.devices - report.scannedDeviceIds.toSet())
    }
}
