// Stands in for the Estimote SDK's proximity-cloud interfaces (outside code that can't be had).
package com.estimote.internal_plugins_api.cloud.proximity

import io.reactivex.Single

interface ProximityAttachment {
    fun hasPair(key: String, value: String): Boolean
}

interface ProximityCloud {
    /** The attachments whose payload holds key = value, by device id. */
    fun fetchAttachments(key: String, value: String): Single<Map<String, ProximityAttachment>>
}
