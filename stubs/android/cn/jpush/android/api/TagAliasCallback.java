/*
 * Stand-in for the JPush Android SDK (cn.jpush.android.api), used because the SDK is not served as a jar
 * and there is no push service here. Only the members the app calls.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
