/*
 * Builds Google Fit read permissions for one of three named data sets, chosen by the type string,
 * and records which data pairs that set covers. The work happens at construction. The dataTypes
 * initializer resolves the type, passes the chosen lists through read into the shared fitness
 * builder, and keeps one list as its result. fitnessOptions then turns the builder's accumulated
 * types into FitnessOptions.
 */
package com.welviro.escalas

import com.welviro.escalas.Models.PairDataTypes
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.HealthDataTypes

class GoogleFitOptions(val type: String, askingPermission: Boolean) {


    /**
     * Must be declared before dataTypes, because property initializers run top to bottom and read
     * adds to this builder while dataTypes is being initialized.
     */
    var fitness = FitnessOptions.builder()

    /**
     * Each access builds fresh options from the shared builder.
     */
    val fitnessOptions: FitnessOptions
        get() = fitness.build()

    /**
     * With askingPermission true, the activity pair is added to the permissions but not to the
     * returned list. For DIABETES that requests ten data types (five raw types, three aggregates,
     * plus activity segment and summary), while dataTypes holds five pairs.
     */
    var dataTypes: List<PairDataTypes> = when (FitnessOptionsType.from(type)) {
        FitnessOptionsType.FULL -> {
            this.read(full())

            if (askingPermission) this.read(activities())
            full()
        }
        FitnessOptionsType.ACTIVITIES -> {
            this.read(activities())
            activities()
        }
        FitnessOptionsType.DIABETES -> {
            this.read(diabetes())

            if (askingPermission) this.read(activities())
            diabetes()
        }

    }

    /**
     * Adds read access for every pair's raw type, and for its aggregate too when one is set, so
     * FULL's thirteen pairs yield twenty-five additions.
     */
    private fun read(fitnessDataTypes: List<PairDataTypes>) {

        for (pairDataType in fitnessDataTypes) {

            if (pairDataType.aggregate == null) {
                fitness.addDataType(pairDataType.dataType, FitnessOptions.ACCESS_READ)
            } else {
                fitness.addDataType(pairDataType.dataType, FitnessOptions.ACCESS_READ)
                fitness.addDataType(pairDataType.aggregate, FitnessOptions.ACCESS_READ)
            }
        }
    }

    /**
     * Height is the only pair here without an aggregate, so only its raw type is requested.
     */
    private fun full(): List<PairDataTypes> {
        return listOf(
            PairDataTypes(
                DataType.TYPE_STEP_COUNT_DELTA,
                DataType.AGGREGATE_STEP_COUNT_DELTA
            ),
            PairDataTypes(
                DataType.TYPE_CALORIES_EXPENDED,
                DataType.AGGREGATE_CALORIES_EXPENDED
            ),
            PairDataTypes(
                DataType.TYPE_BASAL_METABOLIC_RATE,
                DataType.AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY
            ),
            PairDataTypes(
                DataType.TYPE_BODY_FAT_PERCENTAGE,
                DataType.AGGREGATE_BODY_FAT_PERCENTAGE_SUMMARY
            ),
            PairDataTypes(
                DataType.TYPE_DISTANCE_DELTA,
                DataType.AGGREGATE_DISTANCE_DELTA
            ),
            PairDataTypes(
                DataType.TYPE_HEART_POINTS,
                DataType.AGGREGATE_HEART_POINTS
            ),
            PairDataTypes(
                DataType.TYPE_HEART_RATE_BPM,
                DataType.AGGREGATE_HEART_RATE_SUMMARY
            ),
            PairDataTypes(
                DataType.TYPE_HYDRATION,
                DataType.AGGREGATE_HYDRATION
            ),
            PairDataTypes(
                DataType.TYPE_LOCATION_SAMPLE,
                DataType.AGGREGATE_LOCATION_BOUNDING_BOX
            ),
            PairDataTypes(
                DataType.TYPE_WEIGHT,
                DataType.AGGREGATE_WEIGHT_SUMMARY
            ),
            PairDataTypes(
                DataType.TYPE_POWER_SAMPLE,
                DataType.AGGREGATE_POWER_SUMMARY
            ),
            PairDataTypes(
                DataType.TYPE_MOVE_MINUTES,
                DataType.AGGREGATE_MOVE_MINUTES
            ),
            PairDataTypes(
                DataType.TYPE_HEIGHT,
                null
            )
        )
    }

    /**
     * Used alone for ACTIVITIES, and added on top of the FULL or DIABETES permissions when
     * askingPermission is set.
     */
    private fun activities(): List<PairDataTypes> {
        return listOf(
            PairDataTypes(
                DataType.TYPE_ACTIVITY_SEGMENT,
                DataType.AGGREGATE_ACTIVITY_SUMMARY
            )
        )
    }

    /**
     * Blood glucose and blood pressure come from HealthDataTypes and carry no aggregate.
     */
    private fun diabetes(): List<PairDataTypes> {
        return listOf(
            PairDataTypes(
                DataType.TYPE_STEP_COUNT_DELTA,
                DataType.AGGREGATE_STEP_COUNT_DELTA
            ),
            PairDataTypes(
                DataType.TYPE_WEIGHT,
                DataType.AGGREGATE_WEIGHT_SUMMARY
            ),
            PairDataTypes(
                HealthDataTypes.TYPE_BLOOD_GLUCOSE,
                null
            ),
            PairDataTypes(
                HealthDataTypes.TYPE_BLOOD_PRESSURE,
                null
            ),
            PairDataTypes(
                DataType.TYPE_HEART_RATE_BPM,
                DataType.AGGREGATE_HEART_RATE_SUMMARY
            )
        )
    }
}
