package com.galvafen.live.weather.forecast.apps.utils;

import com.google.gson.Gson;

public class JsonUtils {

    private static final Gson gson = new Gson();

    /**
     * Throws JsonSyntaxException for text that is not JSON of that shape.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
