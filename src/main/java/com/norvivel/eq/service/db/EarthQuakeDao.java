/*
 * Stores favourite quakes: insert writes the lookup columns plus a JSON copy, and every read
 * selects only the data column, which list turns back into EarthQuake objects before closing the
 * cursor. first, findBy and findByColumn return the newest match or null; queryPage fills a Page
 * with the total count and one slice.
 */
package com.norvivel.eq.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.norvivel.core.bean.Page;
import com.norvivel.eq.bean.eq.EarthQuake;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite quakes in SQLite: one row per quake, its sid, eid (id2) and type as lookup columns
 * and the whole quake as JSON of its fields (its getters format numbers for the device's locale).
 * Rows come back newest first.
 */
public class EarthQuakeDao extends SQLiteOpenHelper {

	private static final String DB_NAME = "earthquake.db";
	/**
	 * SQLiteOpenHelper calls onUpgrade only when this number rises above the one stored in the
	 * database file.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE = "earthquake";
	private static final SerializeConfig FIELDS_OUT = new SerializeConfig(true);
	/**
	 * Reading must use the same field-based mode as writing, so the stored JSON keys map back onto
	 * fields rather than setters.
	 */
	private static final ParserConfig FIELDS_IN = new ParserConfig(true);

	public EarthQuakeDao(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "sid INTEGER, eid INTEGER, type TEXT, data TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public EarthQuake insert(EarthQuake quake) {
		ContentValues values = new ContentValues();
		values.put("sid", quake.getSid());
		values.put("eid", quake.getId());
		values.put("type", quake.getType());
		values.put("data", JSON.toJSONString(quake, FIELDS_OUT));
		// insertOrThrow raises SQLException when the row cannot be written; no column is unique,
		// so inserting the same quake twice leaves two rows.
		getWritableDatabase().insertOrThrow(TABLE, null, values);
		return quake;
	}

	public void deleteById(String sid) {
		// Removes every row with that sid, so duplicates go together.
		getWritableDatabase().delete(TABLE, "sid = ?", new String[]{sid});
	}

	public void deleteAll() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	public List<EarthQuake> findAll() {
		return list(getReadableDatabase().rawQuery("SELECT data FROM " + TABLE + " ORDER BY _id DESC", null));
	}

	/**
	 * attributs are column names, matched to values one by one.
	 */
	public EarthQuake findBy(String[] attributs, String[] values) {
		// For attributs {"sid", "type"} this builds "sid = ? AND type = ?", and values must then
		// hold two entries in the same order.
		StringBuilder where = new StringBuilder();
		for (String attribut : attributs) {
			where.append(where.length() == 0 ? "" : " AND ").append(attribut).append(" = ?");
		}
		return first(getReadableDatabase().rawQuery("SELECT data FROM " + TABLE + " WHERE " + where
				+ " ORDER BY _id DESC", values));
	}

	public EarthQuake findByColumn(Long sid, String table) {
		// Queries the table named by the argument, not TABLE, and binds sid as its decimal string.
		return first(getReadableDatabase().rawQuery("SELECT data FROM " + table + " WHERE sid = ?"
				+ " ORDER BY _id DESC", new String[]{String.valueOf(sid)}));
	}

	public Page<EarthQuake> queryPage(Page<EarthQuake> page) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor count = db.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
		try {
			count.moveToFirst();
			page.setTotalCount(count.getLong(0));
		} finally {
			count.close();
		}
		// The offset is page.getFirst() and the limit page.getPageSize(); with size 20 and first
		// 40 it returns rows 41 to 60 in newest-first order.
		page.setResult(list(db.rawQuery("SELECT data FROM " + TABLE + " ORDER BY _id DESC LIMIT ? OFFSET ?",
				new String[]{String.valueOf(page.getPageSize()), String.valueOf(page.getFirst())})));
		return page;
	}

	private EarthQuake first(Cursor cursor) {
		List<EarthQuake> quakes = list(cursor);
		return quakes.isEmpty() ? null : quakes.get(0);
	}

	private List<EarthQuake> list(Cursor cursor) {
		List<EarthQuake> quakes = new ArrayList<EarthQuake>();
		// The cursor is closed in finally even when a row fails to parse, and that exception then
		// propagates to the caller.
		try {
			while (cursor.moveToNext()) {
				quakes.add(JSON.parseObject(cursor.getString(0), EarthQuake.class, FIELDS_IN));
			}
		} finally {
			cursor.close();
		}
		return quakes;
	}
}
