// Stands in for the Estimote cloud plugin's ProximityCloud and its REST client (outside code that can't be
// had): asks the in-memory EstimoteCloudServer for attachments and reads its JSON answer with
// ProximityAttachmentResponseDeserializer, on the io scheduler as a network call would run.
package com.estimote.cloud_plugin.proximity

import com.estimote.cloud_plugin.EstimoteCloudServer
import com.estimote.cloud_plugin.proximity.model.ProximityAttachmentResponse
import com.estimote.cloud_plugin.proximity.rest.gson.ProximityAttachmentResponseDeserializer
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud
import com.google.gson.GsonBuilder
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

internal class InMemoryProximityCloud(private val server: EstimoteCloudServer.App) : ProximityCloud {
    private val gson = GsonBuilder()
        .registerTypeAdapter(ProximityAttachmentResponse::class.java, ProximityAttachmentResponseDeserializer())
        .create()

    override fun fetchAttachments(key: String, value: String): Single<Map<String, ProximityAttachment>> =
        Single.fromCallable { gson.fromJson(server.attachmentsWith(key, value), ProximityAttachmentResponse::class.java) }
            .map<Map<String, ProximityAttachment>> { response -> response.attachments.filter { it.deviceId != null }.associateBy { it.deviceId!! } }
            .subscribeOn(Schedulers.io())
}
