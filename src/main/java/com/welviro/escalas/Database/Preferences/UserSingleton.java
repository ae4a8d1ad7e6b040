package com.welviro.escalas.Database.Preferences;

import android.content.Context;

@SuppressWarnings("unused")
public class UserSingleton {

    /******************************************************************************/
    /*                              PROPERTIES                                    */
    /******************************************************************************/
    private static UserDAO instance;

    /**
     * Built from the application context of the first Context passed, so no activity is held. Later
     * contexts are ignored until close() clears the instance.
     */
    public static UserDAO getInstance(Context context){
        if (instance == null){
            instance = new UserDAOManager(context.getApplicationContext());
        }

        return instance;
    }

    public static void close(){ instance = null; }

}
