// Stand-in for Google Fit's data types, which need Google Play services: the types the app reads, each
// with its Google Fit name and fields. An aggregate that Google Fit keeps under the raw type's name is
// that type.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public class DataType {
    private static final int I = Field.FORMAT_INT32;
    private static final int F = Field.FORMAT_FLOAT;

    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", I, "steps");
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", F, "calories");
    public static final DataType AGGREGATE_CALORIES_EXPENDED = TYPE_CALORIES_EXPENDED;
    public static final DataType TYPE_BASAL_METABOLIC_RATE = new DataType("com.google.calories.bmr", F, "calories");
    public static final DataType AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY = summary("com.google.calories.bmr.summary");
    public static final DataType TYPE_BODY_FAT_PERCENTAGE = new DataType("com.google.body.fat.percentage", F, "percentage");
    public static final DataType AGGREGATE_BODY_FAT_PERCENTAGE_SUMMARY = summary("com.google.body.fat.percentage.summary");
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", F, "distance");
    public static final DataType AGGREGATE_DISTANCE_DELTA = TYPE_DISTANCE_DELTA;
    public static final DataType TYPE_HEART_POINTS = new DataType("com.google.heart_minutes", F, "intensity");
    public static final DataType AGGREGATE_HEART_POINTS = new DataType("com.google.heart_minutes.summary", F, "intensity", "duration");
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm", F, "bpm");
    public static final DataType AGGREGATE_HEART_RATE_SUMMARY = summary("com.google.heart_rate.summary");
    public static final DataType TYPE_HYDRATION = new DataType("com.google.hydration", F, "volume");
    public static final DataType AGGREGATE_HYDRATION = TYPE_HYDRATION;
    public static final DataType TYPE_LOCATION_SAMPLE = new DataType("com.google.location.sample", F, "latitude", "longitude", "accuracy", "altitude");
    public static final DataType AGGREGATE_LOCATION_BOUNDING_BOX = new DataType("com.google.location.bounding_box", F, "low_latitude", "low_longitude", "high_latitude", "high_longitude");
    public static final DataType TYPE_WEIGHT = new DataType("com.google.weight", F, "weight");
    public static final DataType AGGREGATE_WEIGHT_SUMMARY = summary("com.google.weight.summary");
    public static final DataType TYPE_POWER_SAMPLE = new DataType("com.google.power.sample", F, "watts");
    public static final DataType AGGREGATE_POWER_SUMMARY = summary("com.google.power.summary");
    public static final DataType TYPE_MOVE_MINUTES = new DataType("com.google.active_minutes", I, "duration");
    public static final DataType AGGREGATE_MOVE_MINUTES = TYPE_MOVE_MINUTES;
    public static final DataType TYPE_HEIGHT = new DataType("com.google.height", F, "height");
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("com.google.activity.segment", I, "activity");
    public static final DataType AGGREGATE_ACTIVITY_SUMMARY = new DataType("com.google.activity.summary", I, "activity", "duration", "num_segments");

    private final String name;
    private final List<Field> fields = new ArrayList<>();

    /**
     * Every field of a type gets the one format passed here, while Google Fit sets formats field
     * by field; for example, AGGREGATE_HEART_POINTS's duration is FORMAT_FLOAT here but an integer
     * field in Google Fit.
     */
    DataType(String name, int format, String... fieldNames) {
        this.name = name;
        for (String fieldName : fieldNames) {
            fields.add(new Field(fieldName, format));
        }
    }

    private static DataType summary(String name) {
        return new DataType(name, F, "average", "max", "min");
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }
}
