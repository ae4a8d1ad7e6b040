/*
 * Turns a page message into a JSMessage whose json holds a body typed by its action: JSHealthData,
 * JSPushData or a list of JSReminder. Gson uses this deserializer only when it is registered for
 * JSMessage.
 */
package com.welviro.escalas.Models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * A message from the page: the action and its body, read by the action's type.
 */
class JSMessage(val action: String?, val json: Any?) {

    class JSMessageDeserializer : JsonDeserializer<JSMessage> {
        override fun deserialize(element: JsonElement, typeOfT: Type, context: JsonDeserializationContext): JSMessage {
            val message = element.asJsonObject
            val action = message.get("action")?.asString
            val body = message.get("json")
            // A missing action is null and matches no branch, and so do weather and unknown
            // actions, leaving json null.
            val json: Any? = when (action) {
                JsonType.HEALTH_DATA.action -> context.deserialize<JSHealthData>(body, JSHealthData::class.java)
                JsonType.PUSH.action -> context.deserialize<JSPushData>(body, JSPushData::class.java)
                // The TypeToken keeps the element type, so the items become JSReminder rather than
                // maps.
                JsonType.REMINDERS.action -> context.deserialize<ArrayList<JSReminder>>(body, object : TypeToken<ArrayList<JSReminder>>() {}.type)
                else -> null
            }
            return JSMessage(action, json)
        }
    }
}
