// Stands in for the Estimote cloud plugin's proximity attachment models (outside code that can't be had).
package com.estimote.cloud_plugin.proximity.model

import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment

data class EstimoteProximityAttachment(val deviceId: String?, val payload: Map<String, String>) : ProximityAttachment {
    override fun hasPair(key: String, value: String) = payload[key] == value
}

data class ProximityAttachmentResponse(val attachments: List<EstimoteProximityAttachment>)
