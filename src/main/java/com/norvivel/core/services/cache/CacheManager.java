/*
 * Saves objects with Java serialization into files under the cache folder's objects subfolder, and
 * reads them back while still valid. saveObject writes an expiry time and then the object, and
 * readObject reads them in that same order, so the two must change together.
 */
package com.norvivel.core.services.cache;

import android.content.Context;

import com.norvivel.core.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Object cache in the app's cache folder: each key is one file holding the object and the time
 * until which it is valid.
 */
public class CacheManager {

    private final File dir;

    public CacheManager(Context context) {
        dir = new File(context.getCacheDir(), "objects");
        dir.mkdirs();
    }

    static File getFile(File dir, String key) {
        // Keys become file names through StringUtils.md5, so equal keys always share one file.
        return new File(dir, StringUtils.md5(key));
    }

    /**
     * @param validSeconds how long the object may be read back
     */
    public void saveObject(String key, Serializable object, int validSeconds) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(dir, key)))) {
            // The 1000L makes the product a long: 60 seconds saved now expire at now + 60000 ms,
            // and large values do not overflow int.
            out.writeLong(System.currentTimeMillis() + validSeconds * 1000L);
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the object, or null when none was saved or it is no longer valid
     */
    public Object readObject(String key) {
        File file = getFile(dir, key);
        if (!file.exists())
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // An expired entry returns null, but its file stays until remove or a new save.
            if (in.readLong() < System.currentTimeMillis())
                return null;
            return in.readObject();
        } catch (Exception e) {
            // Any read or class failure counts as no object.
            return null;
        }
    }

    public void remove(String key) {
        getFile(dir, key).delete();
    }
}
