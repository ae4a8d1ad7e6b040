// Stand-in for Google Fit's read request (see HistoryClient): the types read or aggregated into, the bucket
// size and the time range.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataReadRequest {
    private final List<DataType> dataTypes;
    private final long bucketMillis;
    private final long startTime;
    private final long endTime;

    private DataReadRequest(Builder builder) {
        dataTypes = builder.dataTypes;
        bucketMillis = builder.bucketMillis;
        startTime = builder.startTime;
        endTime = builder.endTime;
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    public long getBucketMillis() {
        return bucketMillis;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public static class Builder {
        private final List<DataType> dataTypes = new ArrayList<>();
        private long bucketMillis;
        private long startTime;
        private long endTime;

        public Builder read(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        /**
         * The input type is ignored, and the output type is read as recorded; Google Fit
         * aggregates the input type's points into it.
         */
        public Builder aggregate(DataType inputType, DataType outputType) {
            dataTypes.add(outputType);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            bucketMillis = unit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startTime = unit.toMillis(start);
            endTime = unit.toMillis(end);
            return this;
        }

        /**
         * Nothing is checked here; Google Fit's build rejects a missing time range.
         */
        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
