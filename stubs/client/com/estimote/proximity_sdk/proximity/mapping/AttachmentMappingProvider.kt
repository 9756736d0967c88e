// Stands in for the Estimote Proximity SDK's AttachmentMappingProvider (outside code that can't be had).
package com.estimote.proximity_sdk.proximity.mapping

import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud
import com.estimote.proximity_sdk.proximity.ProximityZone
import io.reactivex.Observable
import io.reactivex.Single

class AttachmentMappingProvider(private val proximityCloud: ProximityCloud) {

    /** One cloud query per distinct key/value pair of the zones; the answers merged by device id. */
    fun provideAttachmentMapping(proximityZones: List<ProximityZone>): Single<Map<String, ProximityAttachment>> =
        Observable.fromIterable(proximityZones.map { it.attachmentKey to it.attachmentValue }.distinct())
            .concatMapSingle { (key, value) -> proximityCloud.fetchAttachments(key, value) }
            .reduce(emptyMap()) { all, some -> all + some }
}
