// Stands in for the Estimote Proximity SDK's zone state tracking (outside code that can't be had),
// written from MonitoringZoneProximityDecorator.
package com.estimote.proximity_sdk.proximity.state

import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.estimote.proximity_sdk.proximity.ProximityZone

enum class ProximityStateChange { ENTERED, EXITED, INTERNAL_STATE_CHANGE, NO_CHANGE }

class ProximityState(val stateChange: ProximityStateChange, val attachments: List<ProximityAttachment>)

/**
 * Keeps the attachments inside one zone. The first in gives ENTERED; the last out gives EXITED with the
 * leaving attachment; other moves give INTERNAL_STATE_CHANGE with those inside; repeats give NO_CHANGE.
 */
class ProximityZoneStateChangeObserver(proximityZone: ProximityZone) {
    private val inside = LinkedHashSet<ProximityAttachment>()

    @Synchronized fun onEnter(attachment: ProximityAttachment): ProximityState = when {
        !inside.add(attachment) -> ProximityState(ProximityStateChange.NO_CHANGE, inside.toList())
        inside.size == 1 -> ProximityState(ProximityStateChange.ENTERED, inside.toList())
        else -> ProximityState(ProximityStateChange.INTERNAL_STATE_CHANGE, inside.toList())
    }

    @Synchronized fun onExit(attachment: ProximityAttachment): ProximityState = when {
        !inside.remove(attachment) -> ProximityState(ProximityStateChange.NO_CHANGE, inside.toList())
        inside.isEmpty() -> ProximityState(ProximityStateChange.EXITED, listOf(attachment))
        else -> ProximityState(ProximityStateChange.INTERNAL_STATE_CHANGE, inside.toList())
    }
}
