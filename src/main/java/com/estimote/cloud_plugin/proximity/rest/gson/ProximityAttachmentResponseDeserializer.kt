/*
 * Turns a cloud response body into a ProximityAttachmentResponse by reading its "data" array and
 * building one attachment per element from that element's "identifier" and "payload" fields.
 * Absent keys and explicit JSON nulls are handled the same way, giving a null id, an empty payload
 * or an empty list instead of an error.
 */
package com.estimote.cloud_plugin.proximity.rest.gson

import com.estimote.cloud_plugin.proximity.model.EstimoteProximityAttachment
import com.estimote.cloud_plugin.proximity.model.ProximityAttachmentResponse
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

internal class ProximityAttachmentResponseDeserializer : JsonDeserializer<ProximityAttachmentResponse> {

  override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ProximityAttachmentResponse {
    // A null body or a missing or null "data" field gives a response with an empty attachment
    // list.
    return ProximityAttachmentResponse(json?.getData()?.getAttachments() ?: emptyList())
  }

  private fun JsonElement.getData(): JsonArray? = asJsonObject
      .nullableElement("data")
      ?.asJsonArray

  private fun JsonElement.getDeviceId(): String? = asJsonObject
      .nullableElement("identifier")
      ?.asString

  private fun JsonObject.getPayload(): Map<String, String> {
    val payload = nullableElement("payload")?.asJsonObject
    // Each payload value is read with asString, so values are expected to be JSON primitives; an
    // empty or missing payload gives an empty map.
    return payload?.entrySet()?.map { it.key to it.value.asString }?.toMap() ?: emptyMap()
  }

  private fun JsonObject.nullableElement(elementName: String): JsonElement? {
    val element = get(elementName)
    // Gson returns null for an absent key but a JsonNull for an explicit null, so both cases are
    // folded into null here.
    return if (element == null || element.isJsonNull) null else element
  }

  private fun JsonArray.getAttachments(): List<EstimoteProximityAttachment> {
    val attachmentList = ArrayList<EstimoteProximityAttachment>()
    for (element in this) {
      val deviceId = element.getDeviceId()
      // Each array element must be a JSON object, because asJsonObject throws for any other
      // element type.
      val payload = element.asJsonObject.getPayload()
      attachmentList.add(EstimoteProximityAttachment(deviceId, payload))
    }
    return attachmentList
  }
}
