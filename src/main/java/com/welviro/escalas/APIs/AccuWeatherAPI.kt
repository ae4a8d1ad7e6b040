/*
 * Wraps AccuWeather HTTP endpoints in static helpers that build a GET URL, queue a Volley
 * JsonObjectRequest on the shared request queue, and return the parsed JSON through callbacks.
 * geopositionGet looks up a location record from a query string. dailyForecastGet takes a location
 * key and fetches a one-day forecast. Each function has an overload with an onFailure callback and
 * one without, whose error listener does nothing.
 */
package com.welviro.escalas.APIs

import android.content.Context
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class AccuWeatherAPI {
    companion object{
        fun geopositionGet(
            context: Context,
            location : String,
            onSuccess: ((JSONObject) -> Unit)? = null,
            onFailure: ((VolleyError) -> Unit)? = null
        ){
            // Requests go through the app-wide queue held by VolleySingleton, so this method
            // returns at once and the callbacks run later, when the response or error arrives.
            val queue = VolleySingleton.getInstance().getRequestQueue(context)
            val url = "http://dataservice.accuweather.com/locations/v1/cities/geoposition/search?apikey=YOUR_ACCUWEATHER_API_KEY&q="+location+"&details=true&toplevel=true"

            val jor = JsonObjectRequest(Request.Method.GET, url, null,
                {
                        // The callback is optional, so when onSuccess is null a successful
                        // response is simply discarded.
                        response ->  onSuccess?.let {
                        it(response)
                    }
                },
                {
                        // Volley errors such as timeouts, HTTP error statuses or unparsable bodies
                        // reach the caller only through this listener.
                        error -> onFailure ?.let {
                    it(error)
                }
                }
            )
            queue.add(jor)
        }

        fun geopositionGet(
            context: Context,
            location : String,
            onSuccess: ((JSONObject) -> Unit)? = null
        ){
            val queue = VolleySingleton.getInstance().getRequestQueue(context)
            val url = "http://dataservice.accuweather.com/locations/v1/cities/geoposition/search?apikey=YOUR_ACCUWEATHER_API_KEY&q="+location+"&details=true&toplevel=true"

            val jor = JsonObjectRequest(Request.Method.GET, url, null,
                {
                        response ->  onSuccess?.let {
                    it(response)
                }
                },
                {
                }
            )
            queue.add(jor)
        }

        fun dailyForecastGet(
            context: Context,
            key : String, onSuccess: ((JSONObject) -> Unit)? = null,
            onFailure: ((VolleyError) -> Unit)? = null
        ){
            val queue = VolleySingleton.getInstance().getRequestQueue(context)
            // The key goes into the URL path. For example, key "12345" produces
            // .../daily/1day/12345?apikey=...
            val url = "http://dataservice.accuweather.com/forecasts/v1/daily/1day/"+key+"?apikey=YOUR_ACCUWEATHER_API_KEY&details=true&toplevel=true"

            val jor = JsonObjectRequest(Request.Method.GET, url, null,
                {
                        response ->  onSuccess?.let {
                    it(response)
                }
                },
                {
                        error ->
                    onFailure ?.let {
                        it(error)
                    }
                }
            )
            queue.add(jor)
        }

        fun dailyForecastGet(
            context: Context,
            key : String,
            onSuccess: ((JSONObject) -> Unit)? = null
        ){
            val queue = VolleySingleton.getInstance().getRequestQueue(context)
            // Unlike the other overload, this URL asks for metric units and Spanish text and
            // leaves out toplevel. The two overloads can therefore return forecasts in different
            // formats for the same key.
            val url = "http://dataservice.accuweather.com/forecasts/v1/daily/1day/"+key+"?apikey=YOUR_ACCUWEATHER_API_KEY&details=true&metric=true&language=es"

            val jor = JsonObjectRequest(Request.Method.GET, url, null,
                {
                        response ->  onSuccess?.let {
                    it(response)
                }
                },
                {
                }
            )
            queue.add(jor)
        }
    }
}
