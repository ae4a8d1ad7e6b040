// Stand-in for Google Fit's data point (see HistoryClient): a recorded point's type, times and values.
package com.google.android.gms.fitness.data;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

public class DataPoint {
    private final DataType dataType;
    private final long startMillis;
    private final long endMillis;
    private final JSONObject values;

    public DataPoint(DataType dataType, long startMillis, long endMillis, JSONObject values) {
        this.dataType = dataType;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.values = values;
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * Any field name is accepted, and one the values lack gives a Value whose text is "null";
     * Google Fit throws for a field outside the point's type.
     */
    public Value getValue(Field field) {
        return new Value(values.opt(field.getName()));
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }
}
