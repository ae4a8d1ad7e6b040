/*
 * Requests Google Fit history for the listed data types over a window that ends yesterday at
 * 23:59:59. On success, it passes the response and a retrospective flag to onSuccess.
 */
package com.welviro.escalas.new_fit

import android.content.Context

import com.welviro.escalas.Models.PairDataTypes
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class NewFitCall(context: Context, startDate: Long?, account: GoogleSignInAccount?, dataTypeList: List<PairDataTypes>, onSuccess:((DataReadResponse, Boolean)->Unit)?) {

    init {
        val datasetRequest = DataReadRequest.Builder()

        for (pairDataType in dataTypeList){
           if (pairDataType.aggregate == null){
               datasetRequest.read(pairDataType.dataType)
           } else {
               datasetRequest.aggregate(pairDataType.dataType,pairDataType.aggregate)
           }
        }

        val cal: Calendar = Calendar.getInstance()
        cal.time = Date()
        // If called on day D, the window ends at D-1 23:59:59, which leaves out today.
        cal.add(Calendar.DAY_OF_YEAR, -1)
        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)
        val endTime = cal.timeInMillis
        val startTime: Long
        var isRetrospective = true
        // Only null selects the one-year look-back in 30-day buckets; any other value, including
        // 0, is used as the start with daily buckets.
        if (startDate == null) {
            cal.add(Calendar.YEAR, -1)
            startTime = cal.timeInMillis
            datasetRequest.bucketByTime(30, TimeUnit.DAYS)
        } else {
            isRetrospective = false
            startTime = startDate
            datasetRequest.bucketByTime(1, TimeUnit.DAYS)
        }
        // A start at or after yesterday's 23:59:59 skips the request, so onSuccess is not called.
        if (endTime > startTime) {
            val readRequest: DataReadRequest = datasetRequest
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build()

            // Without an account nothing is read. Failures are ignored, so onSuccess never fires
            // on an error.
            if (account != null) {
                Fitness.getHistoryClient(context, account)
                    .readData(readRequest)
                    .addOnSuccessListener { response ->
                        onSuccess?.invoke(response, isRetrospective)
                    }
                    .addOnFailureListener { }
            }
        }
    }

}
