/*
 * Holds a server reply of the form {"data": [...]}. getType builds the parameterized type
 * ObjectJson<itemClass> that Gson needs, because T is lost at runtime.
 */
package com.cytetra.funnyringtones.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The servers' answer: {"data": [...]}, parsed with Gson through getType(Class).
 */
public class ObjectJson<T> {
    private List<T> data = new ArrayList<>();

    public static Type getType(Class<?> itemClass) {
        return TypeToken.getParameterized(ObjectJson.class, itemClass).getType();
    }

    public List<T> getData() {
        return data;
    }
}
