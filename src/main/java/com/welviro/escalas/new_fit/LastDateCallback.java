/*
 * Fetches the latest end date from a given API path and hands it to a callback as epoch
 * milliseconds. The constructor starts the request right away, so creating the object is the call.
 * Success responses go to the JSON handler below. Request errors are only logged and never reach
 * the callback.
 */
package com.welviro.escalas.new_fit;

import android.content.Context;
import android.util.Log;

import com.welviro.escalas.APIs.Client;
import com.welviro.escalas.Database.Preferences.UserSingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;

public class LastDateCallback {
    private Context context;
    private OnLastDateGot onLastDateGotCallback;
    private String lastApi;

    public LastDateCallback (Context context, String lastApi, OnLastDateGot onLastDateGotCallback) {
        this.context = context;
        this.onLastDateGotCallback = onLastDateGotCallback;
        this.lastApi = lastApi;

        getDate();
    }

    private void getDate() {
        // Sets the shared auth flag before every request, whatever the outcome.
        UserSingleton.getInstance(context).setIsAuth(true);
        Client.get(
                context,
                lastApi,
                object -> {
                    try {
                        // An absent or JSON-null "end_date" is passed on as null, so the callback
                        // must accept null.
                        if (object.isNull("end_date")) {
                            onLastDateGotCallback.onLastDateGot(null);
                        } else {
                            // Parsed in the device's default time zone, for example
                            // "2020-01-01T00:00:00" gives local midnight.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                            long date = format.parse(object.getString("end_date")).getTime();
                            onLastDateGotCallback.onLastDateGot(date);
                        }
                    } catch (JSONException | ParseException e) {
                        // An unreadable response yields one second before now instead of failing.
                        onLastDateGotCallback.onLastDateGot(System.currentTimeMillis() - 1000L);
                    }
                }, e -> Log.e("Something wrong", "Something wrong"));
    }

    /**
     * Receives null when no end date exists, otherwise the end date in milliseconds.
     */
    public interface OnLastDateGot {
        void onLastDateGot(Long lastDate);
    }
}
