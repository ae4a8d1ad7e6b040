// Stand-in for Google Fit's health data types (see DataType).
package com.google.android.gms.fitness.data;

public class HealthDataTypes {
    /**
     * All fields are float here; Google Fit's meal, sleep and specimen fields are integers.
     */
    public static final DataType TYPE_BLOOD_GLUCOSE = new DataType("com.google.blood_glucose", Field.FORMAT_FLOAT,
            "blood_glucose_level", "temporal_relation_to_meal", "meal_type", "temporal_relation_to_sleep",
            "blood_glucose_specimen_source");
    public static final DataType TYPE_BLOOD_PRESSURE = new DataType("com.google.blood_pressure", Field.FORMAT_FLOAT,
            "blood_pressure_systolic", "blood_pressure_diastolic", "body_position",
            "blood_pressure_measurement_location");
}
