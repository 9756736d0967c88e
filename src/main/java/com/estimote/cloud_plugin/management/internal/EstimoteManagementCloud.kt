/*
 * Implements ManagementCloud on top of ManagementCloudRestApi, wrapping each REST call so it
 * subscribes on the RxJava io scheduler and delivers results on the Android main thread. Most
 * methods pass the REST stream through unchanged or lightly mapped. The mesh-message lookup chains
 * two requests: it first resolves the device's mesh id, then fetches that mesh's message. It
 * completes empty when there is no mesh or no data. Outgoing buffer bytes are hex-encoded before
 * upload.
 */
package com.estimote.cloud_plugin.management.internal

import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.estimote.cloud_plugin.management.internal.rest.ManagementCloudRestApi
import com.estimote.internal_plugins_api.cloud.management.BufferConfirmationMessage
import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.estimote.internal_plugins_api.cloud.management.CloudDeviceId
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.management.MeshScanReport
import com.estimote.internal_plugins_api.cloud.management.MeshScanReportResponse
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationResponse
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EstimoteManagementCloud(private val restApiManagement: ManagementCloudRestApi) : ManagementCloud {

    /**
     * A device whose mesh id is null completes without emitting and never triggers getMeshMessage.
     * A message whose data is an empty byte array also completes without emitting. Both requests
     * run on io, since subscribeOn applies to the whole upstream chain.
     */
    override fun getMeshMessageForDevice(deviceId: CloudDeviceId): Observable<CloudMeshMessage> =
        getMeshIdForDevice(deviceId)
            .completeIfThereIsNoMeshConfigured()
            .mapToMeshMessage()
            .completeIfThereIsNoMessageForDevice()
            .executeInBackground()
            .notifyOnMainThread()

    /**
     * The server's response body is discarded and the caller's own cloudMessage is re-emitted for
     * each response item.
     */
    override fun updateSettingsVersion(
        deviceId: String,
        cloudMessage: CloudMeshMessage
    ): Observable<CloudMeshMessage> =
        restApiManagement.updateSettingsVersion(
            deviceId,
            MeshSettingsVersionUpdateFactory().create(deviceId, cloudMessage.settingsVersion)
        )
            .map { cloudMessage }
            .executeInBackground()
            .notifyOnMainThread()

    /**
     * The payload travels as lowercase hex text produced by toHexString below, keyed by the
     * message's meshId.
     */
    override fun putMeshMessageBuffer(cloudMessage: CloudMeshMessage): Completable =
        restApiManagement.putMeshMessageBuffer(
            cloudMessage.meshId,
            BufferConfirmationMessage(cloudMessage.data.toHexString())
        )
            .executeInBackground()
            .notifyOnMainThread()

    override fun getCommandsForDevice(deviceId: CloudDeviceId): Observable<CloudCommands> =
        restApiManagement.getCommandsForDevice(deviceId.id)
            .executeInBackground()
            .notifyOnMainThread()

    override fun deleteCommands(deviceId: CloudDeviceId): Completable =
        restApiManagement.deleteCommands(deviceId.id)
            .executeInBackground()
            .notifyOnMainThread()

    override fun confirmCommands(deviceId: CloudDeviceId, cloudCommands: CloudCommands): Completable =
        restApiManagement.confirmCommands(deviceId.id, cloudCommands)
            .executeInBackground()
            .notifyOnMainThread()

    /**
     * Unwraps the CloudMeshConfigs wrapper so callers receive the list directly.
     */
    override fun getMeshesList(): Observable<List<CloudMeshConfig>> =
        restApiManagement.getMeshesList()
            .map { it.cloudMeshConfigs }
            .executeInBackground()
            .notifyOnMainThread()

    override fun getMeshSettingsVersion(meshId: Long): Observable<CloudMeshSettingsVersion> =
        restApiManagement.getMeshSettingsVersion(meshId)
            .executeInBackground()
            .notifyOnMainThread()

    override fun confirmMeshSettings(confirmationRequests: List<MeshSettingsConfirmationRequest>): Observable<MeshSettingsConfirmationResponse> =
        restApiManagement.confirmMeshSettings(confirmationRequests)
            .executeInBackground()
            .notifyOnMainThread()

    override fun sendMeshScanReport(meshScanReport: MeshScanReport): Observable<MeshScanReportResponse> =
        restApiManagement.sendMeshScanReport(meshScanReport)
            .executeInBackground()
            .notifyOnMainThread()

    /**
     * The response may carry a null meshId when the device belongs to no mesh; the next operator
     * in getMeshMessageForDevice filters that case.
     */
    private fun getMeshIdForDevice(deviceId: CloudDeviceId): Observable<MeshId> =
        restApiManagement.getDeviceMeshId(deviceId.id)

    // Emits the mesh id only when the device belongs to a mesh, otherwise completes empty
    private fun Observable<MeshId>.completeIfThereIsNoMeshConfigured(): Observable<MeshId> =
        flatMapMaybe { meshId ->
            Maybe.create<MeshId> { emitter ->
                if (meshId.meshId == null) emitter.onComplete() else emitter.onSuccess(meshId)
            }
        }

    /**
     * Depends on completeIfThereIsNoMeshConfigured running first, since the !! would throw on a
     * null id. The id is copied into the message so putMeshMessageBuffer can later address the
     * same mesh.
     */
    private fun Observable<MeshId>.mapToMeshMessage(): Observable<CloudMeshMessage> =
        flatMap { meshId ->
            restApiManagement.getMeshMessage(meshId.meshId!!)
                .map { CloudMeshMessage(meshId.meshId!!, it.data, it.settingsVersion) }
        }

    // Emits the message only when it carries data, otherwise completes empty
    private fun Observable<CloudMeshMessage>.completeIfThereIsNoMessageForDevice(): Observable<CloudMeshMessage> =
        flatMapMaybe { message ->
            Maybe.create<CloudMeshMessage> { emitter ->
                if (message.data.isEmpty()) emitter.onComplete() else emitter.onSuccess(message)
            }
        }

    /**
     * Every public method ends with these two steps: subscribeOn moves the REST subscription onto
     * the io pool, and observeOn hands emissions, errors and completion to the Android main
     * thread.
     */
    private fun <T> Observable<T>.executeInBackground(): Observable<T> = subscribeOn(Schedulers.io())
    private fun Completable.executeInBackground(): Completable = subscribeOn(Schedulers.io())
    private fun <T> Observable<T>.notifyOnMainThread(): Observable<T> = observeOn(AndroidSchedulers.mainThread())
    private fun Completable.notifyOnMainThread(): Completable = observeOn(AndroidSchedulers.mainThread())

    /**
     * Lookup table indexed by a nibble value from 0 to 15.
     */
    private val HEX_CHARS: CharArray = "0123456789abcdef".toCharArray()

    /**
     * Encodes each byte as two lowercase hex digits, high nibble first; an empty array gives an
     * empty string. For example, bytes 0x0A and 0xFF become "0aff".
     */
    fun ByteArray.toHexString(): String {
        var result = ""
        var i = 0
        while (i < this.size) {
            val octet = this[i].toInt()
            // toInt sign-extends negative bytes, but masking with 0xF0 before the unsigned shift
            // keeps the index within 0 to 15. For example, byte -1 becomes 0xFFFFFFFF, is masked
            // to 0xF0 and shifted to 15, which gives 'f'.
            val firstIndex = (octet and 0xF0).ushr(4)
            val secondIndex = octet and 0x0F
            result += HEX_CHARS[firstIndex]
            result += HEX_CHARS[secondIndex]
            i++
        }
        return result
    }
}
