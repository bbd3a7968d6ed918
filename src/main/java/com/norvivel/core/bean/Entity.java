/*
 * Base for stored beans: adds a numeric id and a cache key string to the status, reason and
 * attribute map that Result holds, and both constructors pass straight through to Result's.
 */
package com.norvivel.core.bean;

import java.io.Serializable;

public abstract class Entity<T> extends Result implements Serializable {
    private static final long serialVersionUID = 4967381614388469362L;
    public Long id;
    public String cacheKey;

    public Entity() {
        super();
    }

    public Entity(String reason) {
        super(reason);
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public Long getId() {
        return id;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
