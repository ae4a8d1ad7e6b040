package com.welviro.escalas.Models

/**
 * The actions the page posts to Android.postMessage.
 */
enum class JsonType(val action: String) {
    HEALTH_DATA("healthData"), PUSH("push"), WEATHER("weather"), REMINDERS("reminders")
}
