/*
 * Stand-in for android.test.AndroidTestCase, used because the served android-test jar is a stub that throws
 * "Stub!" and drags in an old android.jar. Only the two members the app's DBTest uses
 * (the JUnit base class is left out: DBTest asserts nothing and junit is not on the app's class path).
 */
package android.test;

import android.content.Context;

public class AndroidTestCase {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
