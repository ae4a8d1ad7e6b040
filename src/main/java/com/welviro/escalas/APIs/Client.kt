/*
 * Sends HTTP requests through a shared Volley request queue and hands each parsed response, or the
 * error, to optional callbacks. Each method builds an anonymous Volley request subclass, overrides
 * its headers and sometimes its body and content type, and adds it to the queue that
 * VolleySingleton returns for the given context. The call returns at once and a callback fires
 * later. Calls that take an API name build their URL from the Env base plus "/api/", while the
 * others take a full URL. defaultHeaders copies cookies that EscalasUtils holds for the URL, so
 * those requests carry whatever session those cookies represent.
 */
package com.welviro.escalas.APIs

import android.content.Context
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.welviro.escalas.Utils.Env
import com.welviro.escalas.Utils.EscalasUtils
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

class Client {
    companion object {

        /**
         * Because get is an operator on the companion, Kotlin callers can also write
         * Client[context, apiName, success, failure]. For example, apiName "users" gives
         * Env.ESCALA_WEB + "/api/users", fetched by a GET with no body.
         */
        @JvmStatic
        operator fun get(
            context: Context,
            apiName: String,
            onAPICallSuccess: OnAPICallSuccess<JSONObject>?,
            onAPICallFailure: OnAPICallFailure?
        ) {
            val queue = VolleySingleton.getInstance().getRequestQueue(context)
            // apiName is appended without encoding, so any query string in it must already be
            // escaped.
            val url = Env.ESCALA_WEB + "/api/" + apiName

            val getRequest: JsonObjectRequest =
                object : JsonObjectRequest(Request.Method.GET, url, null,
                    Response.Listener<JSONObject> { response ->
                        onAPICallSuccess?.onAPICallSuccess(response)
                    },
                    Response.ErrorListener { error ->
                        onAPICallFailure?.onAPICallFailure(error)
                    }) {
                    override fun getHeaders(): Map<String, String> {
                        return defaultHeaders(url)
                    }
                }
            queue.add(getRequest)
        }

        /**
         * Sends the parameters as a JSON object body. The headers flag only chooses between cookie
         * headers and Volley's defaults.
         */
        @JvmStatic
        fun postJSON(
            context: Context,
            url: String,
            parameters: HashMap<String, String>,
            headers: Boolean,
            onAPICallSuccess: OnAPICallSuccess<JSONObject>?,
            onAPICallFailure: OnAPICallFailure?
        ) {
            val queue = VolleySingleton.getInstance().getRequestQueue(context)
            val postRequest: JsonObjectRequest =
                object : JsonObjectRequest(Request.Method.POST, url, JSONObject(parameters),
                    Response.Listener<JSONObject> { response ->
                        onAPICallSuccess?.onAPICallSuccess(response)
                    },
                    Response.ErrorListener { error ->
                        onAPICallFailure?.onAPICallFailure(error)
                    }) {
                    @Throws(AuthFailureError::class)
                    override fun getHeaders(): Map<String, String> {
                        // When the flag is false, Volley's base getHeaders gives an empty map, so
                        // no cookie is sent.
                        return if (headers) {
                            defaultHeaders(url)
                        } else super.getHeaders()
                    }
                }
            queue.add(postRequest)
        }

        /**
         * In this overload the caller picks the body encoding and supplies the exact header map. A
         * null map falls back to Volley's defaults, and cookies are never added automatically.
         */
        @JvmStatic
        fun postJSON(
            context: Context,
            url: String,
            bodyContentType: BodyContentType,
            headers: Map<String, String>?,
            parameters: HashMap<String, String>,
            onAPICallSuccess: OnAPICallSuccess<JSONObject>?,
            onAPICallFailure: OnAPICallFailure?
        ) {
            val queue = VolleySingleton.getInstance().getRequestQueue(context)
            val postRequest: JsonObjectRequest =
                object : JsonObjectRequest(Request.Method.POST, url, JSONObject(parameters),
                    Response.Listener<JSONObject> { response ->
                        onAPICallSuccess?.onAPICallSuccess(response)
                    },
                    Response.ErrorListener { error ->
                        onAPICallFailure?.onAPICallFailure(error)
                    }) {
                    @Throws(AuthFailureError::class)
                    override fun getHeaders(): Map<String, String> {
                        return if (headers != null) {
                            headers
                        } else super.getHeaders()
                    }

                    // The when has no else branch, so it compiles only while these branches cover
                    // every BodyContentType value. Any new value needs a branch here.
                    override fun getBodyContentType(): String {
                        return when (bodyContentType) {
                            BodyContentType.JSON -> "application/json"
                            BodyContentType.URLENCODED -> "application/x-www-form-urlencoded"
                        }
                    }

                    // A form body is sent as key=value pairs, a JSON body as the JSONObject's text.
                    override fun getBody(): ByteArray {
                        return if (bodyContentType == BodyContentType.URLENCODED) {
                            // Entries come out in HashMap iteration order, not insertion order.
                            // For example, {"q": "a b", "n": "1"} could become "q=a+b&n=1",
                            // because URLEncoder turns spaces into plus signs.
                            parameters.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }.toByteArray()
                        } else super.getBody()
                    }
                }
            queue.add(postRequest)
        }

        /**
         * Posts a JSON array to the base URL plus "/api/" and apiName, but still expects a JSON
         * object back. A null jsonRequest is passed to the constructor because getBody below
         * supplies the array instead.
         */
        @JvmStatic
        fun postGF(
            context: Context,
            apiName: String,
            parameters: JSONArray,
            onAPICallSuccess: OnAPICallSuccess<JSONObject>?,
            onAPICallFailure: OnAPICallFailure?
        ) {
            val queue = VolleySingleton.getInstance().getRequestQueue(context)
            val url = Env.ESCALA_WEB + "/api/" + apiName
            val postRequest: JsonObjectRequest =
                object : JsonObjectRequest(Request.Method.POST, url, null,
                    Response.Listener<JSONObject> { response ->
                        onAPICallSuccess?.onAPICallSuccess(response)
                    },
                    Response.ErrorListener { error ->
                        onAPICallFailure?.onAPICallFailure(error)
                    }) {
                    override fun getHeaders(): Map<String, String> {
                        return defaultHeaders(url)
                    }

                    override fun getBody(): ByteArray {
                        // Kotlin's toByteArray defaults to UTF-8, so the array text is sent in
                        // that charset.
                        return parameters.toString().toByteArray()
                    }
                }
            queue.add(postRequest)
        }

        /**
         * Takes a full URL and returns the raw response text through a String callback. It still
         * attaches the session cookies for that URL and a JSON content type header.
         */
        @JvmStatic
        fun postWeather(
            context: Context,
            url: String,
            parameters: JSONArray,
            onAPICallSuccess: OnAPICallSuccess<String>?,
            onAPICallFailure: OnAPICallFailure?
        ) {
            val queue = VolleySingleton.getInstance().getRequestQueue(context)
            val postRequest: StringRequest =
                object : StringRequest(Request.Method.POST, url,
                    Response.Listener<String> { response ->
                        onAPICallSuccess?.onAPICallSuccess(response)
                    },
                    Response.ErrorListener { error ->
                        onAPICallFailure?.onAPICallFailure(error)
                    }) {
                    override fun getHeaders(): Map<String, String> {
                        return defaultHeaders(url)
                    }

                    override fun getBody(): ByteArray {
                        return parameters.toString().toByteArray()
                    }
                }
            queue.add(postRequest)
        }

        // Stored session cookies for the URL plus a JSON content type
        private fun defaultHeaders(url: String): Map<String, String> {
            // A new map is built on every call, so no two requests share or alter the same header
            // map.
            val map: MutableMap<String, String> = HashMap()
            map["Cookie"] = EscalasUtils.getCookies(url)
            map["Content-Type"] = "application/json"
            return map
        }
    }

    /**
     * Declared as a fun interface so callers can pass a lambda. The in variance lets, for example,
     * a callback for Any serve where a JSONObject callback is expected.
     */
    fun interface OnAPICallSuccess<in T> {
        fun onAPICallSuccess(result: T)
    }

    /**
     * Receives the Volley error from each request's error listener, typed only as Throwable.
     */
    fun interface OnAPICallFailure {
        fun onAPICallFailure(throwable: Throwable)
    }
}
