// Stands in for the Estimote Cloud server (which can't be had): in memory, per app id, the attachments
// the proximity cloud is asked for (JSON, as the cloud keeps them) and every request an app's analytics
// REST client sends (call name and JSON body), in order.
package com.estimote.cloud_plugin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object EstimoteCloudServer {

    class App {
        /** Each: {"identifier": device id, "payload": {key: value, ...}}. */
        val attachments = JsonArray()
        val requests: MutableList<String> = CopyOnWriteArrayList()

        /** The answer to an attachments query: {"data": [the attachments whose payload holds key = value]}. */
        fun attachmentsWith(key: String, value: String): String {
            val data = JsonArray()
            attachments.filter { it.asJsonObject.getAsJsonObject("payload")?.get(key)?.asString == value }.forEach(data::add)
            return JsonObject().apply { add("data", data) }.toString()
        }
    }

    private val apps = ConcurrentHashMap<String, App>()

    @JvmStatic fun app(appId: String): App = apps.getOrPut(appId) { App() }
}
