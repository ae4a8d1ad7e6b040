/*
 * Flattens a Google Fit read response into one map per data point, walking buckets, then data
 * sets, then points, and appending each map to dataHM in that order.
 */
package com.welviro.escalas.new_fit

import com.google.android.gms.fitness.result.DataReadResponse

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class ActivitiesDataParser(response: DataReadResponse) {
    var dataHM: ArrayList<HashMap<String,Any?>> = arrayListOf()

    init {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val cal = Calendar.getInstance()
        val buckets = response.buckets
        for (bucket in buckets) {
            val dataSets = bucket.dataSets
            for (dataSet in dataSets) {
                val dataPoints = dataSet.dataPoints
                for (dp in dataPoints) {
                    val data = HashMap<String, Any?>()
                    dp.dataType.fields.forEach { field ->
                        if (field.name == "duration") {
                            // The value is read through its string form; for example, 90000
                            // milliseconds is stored as 90 under "duration".
                            val duration = dp.getValue(field).toString().toLong()
                            data[field.name] = TimeUnit.MILLISECONDS.toSeconds(duration)
                        } else if (field.name == "activity") {
                            data["type"] = dp.getValue(field).toString().toInt()
                        }
                        // Start and end are written again for each field, using the device's
                        // default time zone and locale, to the minute.
                        cal.timeInMillis = dp.getStartTime(TimeUnit.MILLISECONDS)
                        data["startDate"] = dateFormat.format(cal.time)
                        cal.timeInMillis = dp.getEndTime(TimeUnit.MILLISECONDS)
                        data["endDate"] = dateFormat.format(cal.time)
                    }

                    // A point is added even when none of its fields is "duration" or "activity".
                    dataHM.add(data)
                }
            }
        }

    }

}
