/*
 * Builds a Google Fit history read for the listed data types, starting at startDate or one year
 * back and ending at the end of yesterday, and passes the response and a retrospective flag to
 * onSuccess.
 */
package com.welviro.escalas.new_fit

import android.content.Context
import android.util.Log

import com.welviro.escalas.Models.PairDataTypes
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class ActivityCall(context: Context, startDate: Long?, account: GoogleSignInAccount?, dataTypeList: List<PairDataTypes>, onSuccess:((DataReadResponse, Boolean)->Unit)?) {

    init {
        val datasetRequest = DataReadRequest.Builder()

        for (pairDataType in dataTypeList){
           // A null aggregate reads the raw data type; otherwise the type is requested aggregated
           // with pairDataType.aggregate.
           if (pairDataType.aggregate == null){
               datasetRequest.read(pairDataType.dataType)
           } else {
               datasetRequest.aggregate(pairDataType.dataType,pairDataType.aggregate)
           }
        }

        val cal: Calendar = Calendar.getInstance()
        cal.time = Date()
        cal.add(Calendar.DAY_OF_YEAR, -1)
        // If called on day D, endTime is D-1 at 23:59:59, so today's partial data is left out.
        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)
        val endTime = cal.timeInMillis
        val startTime: Long
        var isRetrospective = true
        // Null and 0 both select the one-year look-back, split into 30-day buckets, and leave
        // isRetrospective true.
        if (startDate == null || startDate == 0L) {
            cal.add(Calendar.YEAR, -1)
            startTime = cal.timeInMillis
            datasetRequest.bucketByTime(30, TimeUnit.DAYS)
        } else {
            isRetrospective = false
            startTime = startDate
            datasetRequest.bucketByTime(1, TimeUnit.DAYS)
        }

        // If startDate is at or after endTime, no request is sent and onSuccess is never called; a
        // null account has the same result.
        if (endTime > startTime) {
            val readRequest: DataReadRequest = datasetRequest
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build()

            if (account != null) {
                Fitness.getHistoryClient(context, account)
                    .readData(readRequest)
                    .addOnSuccessListener { response ->
                        onSuccess?.invoke(response, isRetrospective)
                    }
                    .addOnFailureListener {
                        Log.e("Failure", "Failure")
                    }
                    .addOnCompleteListener {
                        Log.e("Failure", "Failure")
                    }
            }
        }
    }
}
