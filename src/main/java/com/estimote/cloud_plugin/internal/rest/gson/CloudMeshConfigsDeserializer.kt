/*
 * Gson deserializer that turns a JSON array of mesh entries into CloudMeshConfigs. Each entry
 * supplies a numeric mesh_identifier and a devices array of id strings.
 */
package com.estimote.cloud_plugin.internal.rest.gson

import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CloudMeshConfigsDeserializer : JsonDeserializer<CloudMeshConfigs> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): CloudMeshConfigs =
        CloudMeshConfigs(
            getMeshConfigsList(json)
        )

    /**
     * Only a Kotlin null input yields an empty list. A non-array element, or an entry lacking
     * mesh_identifier or devices, makes the Gson accessors throw instead of being skipped.
     */
    private fun getMeshConfigsList(json: JsonElement?): List<CloudMeshConfig> =
        json?.asJsonArray?.map { meshConfigElement ->
            CloudMeshConfig(
                getMeshId(meshConfigElement),
                getDevicesIds(meshConfigElement)
            )
        } ?: emptyList()

    private fun getMeshId(json: JsonElement) =
        json.asJsonObject.getAsJsonPrimitive("mesh_identifier").asLong

    private fun getDevicesIds(json: JsonElement) =
        json.asJsonObject.getAsJsonArray("devices").map {
            it.asString
        }

}
