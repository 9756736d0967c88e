/*
 * Adapts a proximity zone into a monitoring zone keyed by device identifiers, using the
 * device-to-attachment map to decide which devices belong to the zone. When onEnterAction or
 * onExitAction runs for an identifier, the matching attachment first goes through analytics
 * reporting and a heartbeat start or stop. It then goes through the zone's state observer, whose
 * resulting state decides which of the zone's callbacks fire. Errors stop heartbeats for every
 * identifier of the zone before reaching the supplied error handler. The zone's desired trigger
 * distance feeds both the threshold formula and every analytics call.
 */
package com.estimote.proximity_sdk.proximity

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.estimote.proximity_sdk.monitoring.MonitoringThresholdFormula
import com.estimote.proximity_sdk.monitoring.MonitoringZone
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.EstimoteMonitoringThresholdFormula
import com.estimote.proximity_sdk.proximity.state.ProximityState
import com.estimote.proximity_sdk.proximity.state.ProximityStateChange
import com.estimote.proximity_sdk.proximity.state.ProximityZoneStateChangeObserver

class MonitoringZoneProximityDecorator(
    private val proximityZone: ProximityZone,
    private val deviceIdToAttachmentMap: Map<String, ProximityAttachment>,
    private val stateChangeObserver: ProximityZoneStateChangeObserver,
    private val onError: (Throwable) -> Unit,
    private val proximityAnalyticsReporter: ProximityAnalyticsReporter
) : MonitoringZone<String> {

    /**
     * Computed once at construction and keeps only devices whose attachment holds the zone's
     * key/value pair. For example, a map with "a" (has the pair) and "b" (lacks it) gives ["a"].
     */
    override val identifiers = filterAttachments(deviceIdToAttachmentMap).keys.toList()

    override val thresholdFormula: MonitoringThresholdFormula =
        EstimoteMonitoringThresholdFormula(proximityZone.desiredMeanTriggerDistance)

    /**
     * Each step returns the attachment so the chain continues. An identifier absent from the map
     * yields null, which skips the analytics calls and all callbacks.
     */
    override val onEnterAction: (String) -> Unit = { deviceId: String -> deviceId.findAttachment()
        ?.reportAnalyticsEnteredIdentifierEvent(deviceId)
        ?.startReportingHeartbeatForIdentifier(deviceId)
        ?.getNewStateAfterEnteringAttachment()
        ?.let(::triggerProximityZoneActions) }

    /**
     * Exit analytics and the heartbeat stop happen before the observer computes the new state.
     */
    override val onExitAction: (String) -> Unit = { deviceId: String -> deviceId.findAttachment()
        ?.reportAnalyticsExitedIdentifierEvent(deviceId)
        ?.stopReportingHeartbeatForIdentifier(deviceId)
        ?.getNewStateAfterExitingAttachment()
        ?.let(::triggerProximityZoneActions) }

    /**
     * Stops heartbeats for all of the zone's identifiers, not only entered ones, and then passes
     * the error on.
     */
    override val onErrorAction = { error: Throwable ->
        identifiers.forEach { deviceId ->
            proximityAnalyticsReporter.stopHeartbeatReportingForIdentifier(
                deviceId, proximityZone.desiredMeanTriggerDistance)
        }
        onError(error)
    }

    private fun String.findAttachment() = deviceIdToAttachmentMap[this]
    private fun ProximityAttachment.getNewStateAfterEnteringAttachment() = stateChangeObserver.onEnter(this)
    private fun ProximityAttachment.getNewStateAfterExitingAttachment() = stateChangeObserver.onExit(this)
    private fun ProximityAttachment.reportAnalyticsEnteredIdentifierEvent(identifier: String): ProximityAttachment {
        proximityAnalyticsReporter.reportEnteredIdentifier(identifier,
            proximityZone.desiredMeanTriggerDistance)
        return this
    }
    private fun ProximityAttachment.reportAnalyticsExitedIdentifierEvent(identifier: String): ProximityAttachment {
        proximityAnalyticsReporter.reportExitedIdentifier(identifier,
            proximityZone.desiredMeanTriggerDistance)
        return this
    }
    private fun ProximityAttachment.startReportingHeartbeatForIdentifier(identifier: String): ProximityAttachment {
        proximityAnalyticsReporter.startHeartbeatReportingForIdentifier(identifier,
            proximityZone.desiredMeanTriggerDistance)
        return this
    }
    private fun ProximityAttachment.stopReportingHeartbeatForIdentifier(identifier: String): ProximityAttachment {
        proximityAnalyticsReporter.stopHeartbeatReportingForIdentifier(identifier,
            proximityZone.desiredMeanTriggerDistance)
        return this
    }

    /**
     * Maps the observer's state to zone callbacks. ENTERED and EXITED read attachments.first(), so
     * they rely on the state holding at least one attachment.
     */
    private fun triggerProximityZoneActions(state: ProximityState) {
        when (state.stateChange) {
            ProximityStateChange.ENTERED -> {
                proximityZone.onEnterAction(state.attachments.first())
                proximityZone.onChangeAction(state.attachments)
            }
            ProximityStateChange.EXITED -> {
                proximityZone.onExitAction(state.attachments.first())
                // On exit, the change callback receives an empty list rather than the state's
                // attachments.
                proximityZone.onChangeAction(listOf())
            }
            ProximityStateChange.INTERNAL_STATE_CHANGE -> {
                proximityZone.onChangeAction(state.attachments)
            }
            ProximityStateChange.NO_CHANGE -> {}
        }
    }

    private fun filterAttachments(attachments: Map<String, ProximityAttachment>) =
        attachments.filterValues { attachment ->
            attachment.hasPair(proximityZone.attachmentKey, proximityZone.attachmentValue) }
}
