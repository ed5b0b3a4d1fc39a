/*
 * Stand-in for the NetworkBench (Tingyun) instrumentation (com.networkbench.agent.impl.instrumentation), used
 * because the agent is not served as a jar. It only hands each call on to the platform/Gson method it wraps.
 */
package com.networkbench.agent.impl.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NBSBitmapFactoryInstrumentation {

    public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts) {
        return BitmapFactory.decodeResource(res, id, opts);
    }
}
