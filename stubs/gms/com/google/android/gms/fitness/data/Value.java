// Stand-in for Google Fit's value (see HistoryClient): its text is the recorded value's.
package com.google.android.gms.fitness.data;

public class Value {
    private final Object value;

    Value(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
