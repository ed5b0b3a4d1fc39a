/*
 * Treats a null list the same as an empty one.
 */
package com.ixdavan.lib.util;

import java.util.List;

public class ListUtil {

    /**
     * true for a null or empty list.
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
