/*
 * Checks the HTTP helpers against the local server from AppFixture. The Client tests check how
 * each call attaches the session cookie, picks a content type and encodes its body. The
 * AccuWeatherAPI tests check the location and forecast calls, which reach the same server through
 * the JVM HTTP proxy. Volley delivers on the main looper, so results are read through await, and
 * sent requests through request, which waits for the last POST to a path.
 */
package com.welviro.escalas

import android.webkit.CookieManager
import com.android.volley.VolleyError
import com.welviro.escalas.APIs.AccuWeatherAPI
import com.welviro.escalas.APIs.BodyContentType
import com.welviro.escalas.APIs.Client
import com.welviro.escalas.Models.Weather
import com.welviro.escalas.Utils.Env
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiTest : AppFixture() {

    /**
     * Clears the proxy set by the weather test so later tests in the same JVM connect directly.
     */
    @After
    fun noProxy() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    @Test
    fun clientCallsSendTheirCookiesContentTypesAndBodies() {
        // Client reads the session from CookieManager, so the cookie must be set before any call.
        CookieManager.getInstance().setCookie(Env.ESCALA_WEB, "session=abc")
        var answer: JSONObject? = null
        // The endDate here is space-separated; the GET below must return it in ISO form with
        // seconds, under end_date.
        Client.postGF(app, "GFActivities", JSONArray("""[{"type":8,"endDate":"2026-12-01 10:30"}]"""), null, null)
        // Waiting for this POST to arrive keeps the GET from overtaking it.
        request("/api/GFActivities")
        Client.get(app, "GFActivities", { answer = it }, null)
        assertEquals("2026-12-01T10:30:00", await { answer }.getString("end_date"))
        // The GET carries the stored session cookie although none was passed in.
        assertEquals("session=abc", server.requests.last { it.method == "GET" }.cookie)

        // The boolean decides whether the stored session cookie goes with the POST; both calls
        // send JSON.
        Client.postJSON(app, "${Env.ESCALA_WEB}/api/Cookie", hashMapOf("a" to "1"), true, null, null)
        Client.postJSON(app, "${Env.ESCALA_WEB}/api/NoCookie", hashMapOf("a" to "1"), false, null, null)
        // An explicit Cookie header is sent as given, and URLENCODED turns the map into b=2.
        Client.postJSON(app, "${Env.ESCALA_WEB}/api/Form", BodyContentType.URLENCODED, mapOf("Cookie" to "given=1"), hashMapOf("b" to "2"), null, null)
        // A null header map sends no cookie at all.
        Client.postJSON(app, "${Env.ESCALA_WEB}/api/Json", BodyContentType.JSON, null, hashMapOf("b" to "2"), null, null)
        var reply: String? = null
        // postWeather sends the array as the body with the session cookie; its callback gets the
        // reply as a string.
        Client.postWeather(app, "${Env.ESCALA_WEB}/api/Weather", JSONArray("""[{"maxTempValue":14.4}]"""), { reply = it }, null)

        assertEquals("session=abc" to "application/json", request("/api/Cookie").let { it.cookie to it.contentType })
        assertNull(request("/api/NoCookie").cookie)
        assertEquals("given=1" to "application/x-www-form-urlencoded", request("/api/Form").let { it.cookie to it.contentType })
        assertEquals("b=2", request("/api/Form").body)
        assertEquals(null to "application/json", request("/api/Json").let { it.cookie to it.contentType })
        assertEquals("2", JSONObject(request("/api/Json").body).getString("b"))
        assertEquals(14.4, JSONArray(request("/api/Weather").body).getJSONObject(0).getDouble("maxTempValue"), 0.0)
        assertEquals("session=abc", request("/api/Weather").cookie)
        // The reply must parse as a JSON object.
        JSONObject(await { reply })
    }

    @Test
    fun weatherFetchesTheNearestCityAndItsForecast() {
        // HttpURLConnection honours these proxy properties, so the API's requests reach the local
        // server.
        System.setProperty("http.proxyHost", "localhost")
        System.setProperty("http.proxyPort", server.port().toString())
        var location: JSONObject? = null
        var nearMadrid: JSONObject? = null
        var metric: JSONObject? = null
        var fahrenheit: JSONObject? = null
        var failure: VolleyError? = null
        // Two lookups run at once; the second passes no error callback.
        AccuWeatherAPI.geopositionGet(app, "41.38,2.17", { location = it }, { throw it })
        AccuWeatherAPI.geopositionGet(app, "40.4,-3.7", { nearMadrid = it })
        // The Key of the city found is what the forecast calls take.
        val key = await { location }.getString("Key")
        assertEquals("Madrid", await { nearMadrid }.getString("LocalizedName"))
        AccuWeatherAPI.dailyForecastGet(app, key, { metric = it })
        // The same key is asked for again; this answer must be in Fahrenheit, where 14.4 °C is
        // 57.92 °F, which is 57.9 once rounded.
        AccuWeatherAPI.dailyForecastGet(app, key, { fahrenheit = it }, { throw it })
        // Key 0 names no city, so the server answers 404 and only the error callback runs.
        AccuWeatherAPI.dailyForecastGet(app, "0", {}, { failure = it })

        // Weather flattens the location and its DailyForecasts into one JSON object per day, with
        // camelCase keys such as maxTempValue and nightRainValue.
        val weather = Weather(location!!.put("DailyForecasts", await { metric }.getJSONArray("DailyForecasts"))).json().getJSONObject(0)
        assertEquals("Barcelona", weather.getString("localizedName"))
        assertEquals("Cataluña", weather.getString("administrativeAreaLocalizedName"))
        assertEquals(14.4 to "C", weather.getDouble("maxTempValue") to weather.getString("maxTempUnit"))
        assertEquals("Lluvia", weather.getString("nightIconPhrase"))
        assertEquals(2.3, weather.getDouble("nightRainValue"), 0.0)
        assertEquals(1, weather.getInt("uvIndexValue"))
        // Whole numbers, which org.json reads as Integer, keep their values.
        val forecast = metric!!.getJSONArray("DailyForecasts").getJSONObject(0).put("HoursOfSun", 0)
        forecast.getJSONObject("Temperature").getJSONObject("Maximum").put("Value", 30)
        forecast.getJSONObject("Day").getJSONObject("Wind").getJSONObject("Speed").put("Value", 9)
        forecast.getJSONObject("Night").getJSONObject("Rain").put("Value", 2)
        location!!.getJSONObject("TimeZone").put("GmtOffset", 1)
        val whole = Weather(location!!).json().getJSONObject(0)
        // Each listed field comes out as a Double, so the Integer 30 reads back as 30.0 and
        // GmtOffset 1 as 1.0.
        assertEquals(listOf(1.0, 0.0, 30.0, 9.0, 2.0), listOf("timeZoneGmtOffset", "hoursOfSun", "maxTempValue", "dayWindSpeedValue", "nightRainValue").map { whole.opt(it) })
        val maximum = await { fahrenheit }.getJSONArray("DailyForecasts").getJSONObject(0).getJSONObject("Temperature").getJSONObject("Maximum")
        assertEquals(57.9 to "F", maximum.getDouble("Value") to maximum.getString("Unit"))
        // The error keeps the network response, so its HTTP status can be read.
        assertEquals(404, await { failure }.networkResponse.statusCode)
    }
}
