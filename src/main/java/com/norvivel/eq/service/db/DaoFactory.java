/*
 * A single eagerly created instance whose getDao builds a fresh EarthQuakeDao on each call, bound
 * to the context given.
 */
package com.norvivel.eq.service.db;

import android.content.Context;

/**
 * Hands out DAOs over the local quake database. Each getDao opens its own helper, which the
 * caller closes when done.
 */
public class DaoFactory {

	private static final DaoFactory instance = new DaoFactory();

	public static DaoFactory getInstance() {
		return instance;
	}

	public EarthQuakeDao getDao(Context context) {
		return new EarthQuakeDao(context);
	}
}
