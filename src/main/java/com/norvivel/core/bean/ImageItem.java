package com.norvivel.core.bean;

import java.util.Locale;

public class ImageItem {
    public String name;
    public String path;
    public long time;

    public ImageItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    /**
     * Items are equal when their paths match, ignoring case. For any other type, the failed cast
     * falls back to Object identity; null equals no item.
     */
    @Override
    public boolean equals(Object o) {
        try {
            ImageItem other = (ImageItem) o;
            return other != null && this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    /** Equal items (same path in any case) hash alike. */
    @Override
    public int hashCode() {
        return path.toLowerCase(Locale.ROOT).hashCode();
    }
}
