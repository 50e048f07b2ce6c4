/*
 * Null-tolerant collection check where null and empty both count as empty.
 */
package org.jalrenor.mc.common.util;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
