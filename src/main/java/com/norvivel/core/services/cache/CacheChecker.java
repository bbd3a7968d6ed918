/*
 * Tells whether a cache file exists for a key, using the same folder and file naming as
 * CacheManager; an expired entry still counts, because only the file's existence is checked.
 */
package com.norvivel.core.services.cache;

import android.content.Context;

import java.io.File;

public class CacheChecker {

    /**
     * @return whether an object was saved under key in the app's object cache
     */
    public static boolean hasCache(Context context, String key) {
        return CacheManager.getFile(new File(context.getCacheDir(), "objects"), key).exists();
    }
}
