/*
 * Stand-in for the NetworkBench (Tingyun) instrumentation (com.networkbench.agent.impl.instrumentation), used
 * because the agent is not served as a jar. It only hands each call on to the platform/Gson method it wraps.
 */
package com.networkbench.agent.impl.instrumentation;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class NBSGsonInstrumentation {

    public static Object fromJson(Gson gson, String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(Gson gson, String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
