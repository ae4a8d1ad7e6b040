/*
 * Persists per-user settings: a health type and a weather type as strings and an authorization
 * flag, each with getter and setter.
 */
package com.welviro.escalas.Database.Preferences;

import com.welviro.escalas.Exceptions.NullAttributeException;

@SuppressWarnings("unused")
public interface UserDAO {
    String getHealthType() throws NullAttributeException;

    boolean getIsAuth();

    void setHealthType(String type) throws NullAttributeException;

    String getWeatherType();

    void setWeatherType(String type);

    void setIsAuth(boolean isAuth);

}
