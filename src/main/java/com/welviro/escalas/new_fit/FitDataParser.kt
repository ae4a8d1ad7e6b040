/*
 * Flattens a Google Fit read response into dataHM, with one map per field of each data point.
 * Plain fields give a type, a unit, a numeric quantity and dates to the minute. Map-format fields
 * are parsed as JSON and flattened by jsonEntries into one map per numeric leaf, with epoch-second
 * dates.
 */
package com.welviro.escalas.new_fit

import android.util.Log

import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.result.DataReadResponse

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.json.JSONObject

class FitDataParser(response: DataReadResponse) {
    var dataHM: ArrayList<HashMap<String,Any?>> = arrayListOf()

    init {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val dateCal = Calendar.getInstance()
        val buckets = response.buckets
        for (bucket in buckets) {
            val dataSets = bucket.dataSets
            for (dataSet in dataSets) {
                val dataPoints = dataSet.dataPoints
                for (dp in dataPoints) {
                    Log.e("Google Fit", "Data point:")
                    Log.e("Google Fit", "\tType: " + dp.dataType.name)
                    for (field in dp.dataType.fields) {
                        // Points whose end time is 0 produce no entries.
                        if (dp.getEndTime(TimeUnit.MILLISECONDS) == 0L) {
                            continue
                        }
                        if (field.format == Field.FORMAT_MAP) {
                            // The map value's string form is parsed as a JSON object; text that is
                            // not valid JSON throws JSONException.
                            val jsonObj = JSONObject(dp.getValue(field).toString())
                            dataHM.addAll(jsonEntries(jsonObj, dp))
                        } else {

                            val data = HashMap<String, Any?>()
                            data["type"] = dp.dataType.name
                            data["unit"] = field.name
                            // A non-numeric value throws NumberFormatException here and ends the
                            // parse.
                            data["quantity"] = dp.getValue(field).toString().toDouble()
                            dateCal.timeInMillis = dp.getStartTime(TimeUnit.MILLISECONDS)
                            data["startDate"] = dateFormat.format(dateCal.time)
                            dateCal.timeInMillis = dp.getEndTime(TimeUnit.MILLISECONDS)
                            data["endDate"] = dateFormat.format(dateCal.time)
                            dataHM.add(data)
                        }
                    }

                }
            }
        }

    }

    /**
     * Recursively collects one map per Double value and descends into nested objects; values of
     * other types, such as integers or strings, are skipped. Nested keys are stored without their
     * parent key, so {"a":{"b":1.5}} gives type "b" with value 1.5.
     */
    private fun jsonEntries(jsonObject: JSONObject, dataPoint: DataPoint): ArrayList<HashMap<String,Any?>>{
        var dicArray: ArrayList<HashMap<String,Any?>> = arrayListOf()
        jsonObject.keys().forEach {
            if (jsonObject[it] is Double){
                val data = HashMap<String, Any?>()
                data["typeIdentifier"] = dataPoint.dataType.name
                data["type"] = it
                data["value"] = jsonObject[it] as Double
                // Unlike the plain-field entries, these dates are Long epoch seconds, not
                // formatted strings.
                data["startDate"] = dataPoint.getStartTime(TimeUnit.SECONDS)
                data["endDate"] = dataPoint.getEndTime(TimeUnit.SECONDS)
                dicArray.add(data)
            } else if (jsonObject[it] is JSONObject){
                dicArray.addAll(jsonEntries(jsonObject.getJSONObject(it), dataPoint))
            }
        }

        return dicArray
    }
}
