// Stands in for the Estimote cloud plugin's analytics REST client (outside code that can't be had):
// InMemoryAnalyticsCloudRestApi sends each call, with its body as JSON, to the in-memory EstimoteCloudServer.
package com.estimote.cloud_plugin.analytics.rest

import com.estimote.cloud_plugin.EstimoteCloudServer
import com.estimote.cloud_plugin.analytics.model.CloudAnalyticsEventsBatch
import com.estimote.cloud_plugin.analytics.model.CloudTelemetryBatch
import com.google.gson.Gson
import io.reactivex.Completable

internal interface AnalyticsCloudRestApi {
    fun postAnalyticsEvents(batch: CloudAnalyticsEventsBatch): Completable
    fun getZonesBounds(deviceId: String): Completable
    fun postTelemetry(batch: CloudTelemetryBatch): Completable
}

internal class InMemoryAnalyticsCloudRestApi(private val server: EstimoteCloudServer.App) : AnalyticsCloudRestApi {
    private val gson = Gson()

    override fun postAnalyticsEvents(batch: CloudAnalyticsEventsBatch) = send("postAnalyticsEvents " + gson.toJson(batch))
    override fun getZonesBounds(deviceId: String) = send("getZonesBounds $deviceId")
    override fun postTelemetry(batch: CloudTelemetryBatch) = send("postTelemetry " + gson.toJson(batch))

    private fun send(request: String) = Completable.fromAction { server.requests.add(request) }
}
