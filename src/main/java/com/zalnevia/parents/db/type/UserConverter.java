/*
 * Converts the User model to and from a single text column through JSON. Null passes through
 * unchanged in both directions, so an empty column and a missing user map to each other.
 */
package com.zalnevia.parents.db.type;

import com.google.gson.Gson;
import com.zalnevia.parents.model.User;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Keeps a User in one text column as its JSON.
 */
public class UserConverter implements PropertyConverter<User, String> {

    @Override
    public User convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        // A new Gson is built on each call. A property missing from the JSON is left null or 0
        // instead of failing, whatever the Kotlin type declares.
        return new Gson().fromJson(databaseValue, User.class);
    }

    @Override
    public String convertToDatabaseValue(User entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        return new Gson().toJson(entityProperty);
    }
}
