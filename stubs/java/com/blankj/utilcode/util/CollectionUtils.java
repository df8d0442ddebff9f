// Stand-in for AndroidUtilCode's CollectionUtils (com.blankj.utilcode.util).
package com.blankj.utilcode.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
