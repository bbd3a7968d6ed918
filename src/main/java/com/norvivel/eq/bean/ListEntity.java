/*
 * A generic Entity subclass that adds no members, only a fixed serialVersionUID for Java
 * serialization.
 */
package com.norvivel.eq.bean;

import com.norvivel.core.bean.Entity;

/**
 * A list answer parsed from JSON (BaseListFragment.parseList / castListEntity). The list pages of
 * this app load Pages instead, so nothing builds one.
 */
public class ListEntity<T> extends Entity<T> {
    private static final long serialVersionUID = 1L;
}
