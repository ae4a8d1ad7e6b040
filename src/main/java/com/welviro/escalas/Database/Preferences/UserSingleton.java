package com.welviro.escalas.Database.Preferences;

import android.content.Context;

@SuppressWarnings("unused")
public class UserSingleton {

    /******************************************************************************/
    /*                              PROPERTIES                                    */
    /******************************************************************************/
    private static UserDAO instance;

    /**
     * Built from the first Context passed. Later contexts are ignored until close() clears the
     * instance.
     */
    public static UserDAO getInstance(Context context){
        if (instance == null){
            instance = new UserDAOManager(context);
        }

        return instance;
    }

    public static void close(){ instance = null; }

}
