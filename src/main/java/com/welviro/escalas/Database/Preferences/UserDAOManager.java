/*
 * Implements UserDAO over the Android SharedPreferences file "USER_PREFS", opened in private mode,
 * storing each setting under its own key. Every getter and setter opens the preferences again
 * through the held Context instead of caching a handle, so reads see the latest stored values. The
 * string getters return "none" and the flag getter returns false when a key has never been
 * written. Setters stage one value on an editor and call apply(), which updates the in-memory
 * values at once and writes to disk in the background.
 */
package com.welviro.escalas.Database.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDAOManager implements UserDAO {

    /******************************************************************************/
    /*                              CONSTANTS                                     */
    /******************************************************************************/
    private final String PREFS_NAME = "USER_PREFS";
    /**
     * The three keys must stay stable, or values saved under the old keys stop being read.
     */
    private final String USER_WEATHER_TYPE = "user_weather_type";
    private final String USER_FIT_TYPE = "user_fit_type";
    private final String USER_IS_AUTH = "user_fit_auth";

    /******************************************************************************/
    /*                              PROPERTIES                                    */
    /******************************************************************************/
    private Context mContext;

    /******************************************************************************/
    /*                              CONSTRUCTOR                                   */
    /******************************************************************************/
    UserDAOManager(Context context) {
        // The constructor is package-private, so instances are created only from this package.
        mContext = context;
    }

    @Override
    public String getHealthType(){
        // An unset key yields "none".
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(USER_FIT_TYPE, "none");
    }

    /**
     * Same fallback as the health type, so callers cannot tell an unset value from a stored
     * "none".
     */
    @Override
    public String getWeatherType() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(USER_WEATHER_TYPE, "none");
    }

    /**
     * False until setIsAuth(true) has been called once.
     */
    @Override
    public boolean getIsAuth() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(USER_IS_AUTH, false);
    }

    /******************************************************************************/
    /*                              SETTERS                                       */
    /******************************************************************************/

    @Override
    public void setHealthType(String type) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(USER_FIT_TYPE, type);
        // apply() returns without waiting for the disk write and reports no error, unlike
        // commit().
        editor.apply();
    }

    @Override
    public void setWeatherType(String type){
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(USER_WEATHER_TYPE, type);
        editor.apply();
    }

    @Override
    public void setIsAuth(boolean isAuth) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(USER_IS_AUTH, isAuth);
        editor.apply();
    }
}
