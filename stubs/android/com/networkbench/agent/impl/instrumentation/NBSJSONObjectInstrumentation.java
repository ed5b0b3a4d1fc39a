/*
 * Stand-in for the NetworkBench (Tingyun) instrumentation (com.networkbench.agent.impl.instrumentation), used
 * because the agent is not served as a jar. It only hands each call on to the platform/Gson method it wraps.
 */
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }
}
