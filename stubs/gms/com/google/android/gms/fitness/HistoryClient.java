// Stand-in for Google Fit's history client, which needs Google Play services and Google's servers. The
// device's recorded history is the JSON file that the system property "fit.history" names, an array of
// points {"type": Fit name, "start": ms, "end": ms, "values": {field: value}}; without it, it is empty.
// A read answers the request's buckets over its time range, each holding the points of the types that
// the request reads or aggregates into that start in the bucket and end within the range.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class HistoryClient {

    public Task<DataReadResponse> readData(DataReadRequest request) {
        try {
            JSONArray history = history();
            List<Bucket> buckets = new ArrayList<>();
            for (long start = request.getStartTime(); start < request.getEndTime(); start += request.getBucketMillis()) {
                List<DataSet> dataSets = new ArrayList<>();
                for (DataType type : request.getDataTypes()) {
                    List<DataPoint> points = new ArrayList<>();
                    for (int i = 0; i < history.length(); i++) {
                        JSONObject point = history.getJSONObject(i);
                        long pointStart = point.getLong("start");
                        long pointEnd = point.getLong("end");
                        if (type.getName().equals(point.getString("type")) && pointStart >= start
                                && pointStart < start + request.getBucketMillis() && pointEnd <= request.getEndTime()) {
                            points.add(new DataPoint(type, pointStart, pointEnd, point.getJSONObject("values")));
                        }
                    }
                    dataSets.add(new DataSet(points));
                }
                buckets.add(new Bucket(dataSets));
            }
            return Tasks.forResult(new DataReadResponse(buckets));
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
    }

    private static JSONArray history() throws IOException, JSONException {
        String file = System.getProperty("fit.history");
        return file == null ? new JSONArray() : new JSONArray(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
    }
}
