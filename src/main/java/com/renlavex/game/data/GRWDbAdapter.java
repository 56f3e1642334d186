/*
 * Wraps the gameRecipeWhy SQLite table. open or open1 must run first to create the helper and the
 * database handle that every other method uses, and close releases that handle. Records travel in
 * and out as GRWDb objects: insert writes all text columns and showAllData reads every row back
 * newest first. The remaining queries use raw SQL to look up ids, paths or titles keyed on the _id
 * column.
 */
package com.renlavex.game.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

public class GRWDbAdapter {

	public final String DB_NAME = "gameRecipeWhy.db";
	public final int DB_VERSION = 1;

	private GRWDbOpenHelper gph;
	private SQLiteDatabase db;

	private Context context = null;

	public GRWDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Writable handle, required before insert or deleteOneDate; throws SQLiteException if the
	 * database cannot be opened.
	 */
	public void open() throws SQLiteException {
		gph = new GRWDbOpenHelper(context, DB_NAME, null, DB_VERSION);
		db = gph.getWritableDatabase();
	}

	/**
	 * Readable handle for callers that only query.
	 */
	public void open1() throws SQLiteException {
		gph = new GRWDbOpenHelper(context, DB_NAME, null, DB_VERSION);
		db = gph.getReadableDatabase();
	}

	/**
	 * Nulls the handle after closing so a second close does nothing; any later call other than
	 * open throws NullPointerException.
	 */
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public long insert(GRWDb grwdb) {
		ContentValues newValues = new ContentValues();

		newValues.put(GRWDbOpenHelper.KEY_TITLE, grwdb.title);
		newValues.put(GRWDbOpenHelper.KEY_PATH, grwdb.path);
		newValues.put(GRWDbOpenHelper.KEY_AGEGROUP, grwdb.agegroup);
		newValues.put(GRWDbOpenHelper.KEY_CONTENT, grwdb.content);
		newValues.put(GRWDbOpenHelper.KEY_TIPSCONTENT,grwdb.tipscontent);
		newValues.put(GRWDbOpenHelper.KEY_ARTICALID,grwdb.articalid);
		// Returns the new row id, or -1 if the insert fails; the record's ID is ignored because
		// _id is autoincrement.
		return db.insert(GRWDbOpenHelper.DB_TABLE, null, newValues);
	}

	/**
	 * Returns the number of rows removed, which is 0 if no row has that _id.
	 */
	public long deleteOneDate(long rowId) {
		return db.delete(GRWDbOpenHelper.DB_TABLE, GRWDbOpenHelper.KEY_ID
				+ "=" + rowId, null);
	}

	/**
	 * Rows come back in descending _id order, so the newest insert is first; returns null, not an
	 * empty array, when the table is empty.
	 */
	public GRWDb[] showAllData() {
		Cursor result = db.query(
				GRWDbOpenHelper.DB_TABLE,
				new String[] { GRWDbOpenHelper.KEY_ID,
						GRWDbOpenHelper.KEY_TITLE, GRWDbOpenHelper.KEY_PATH,
						GRWDbOpenHelper.KEY_AGEGROUP,
						GRWDbOpenHelper.KEY_CONTENT,
						GRWDbOpenHelper.KEY_TIPSCONTENT,
						GRWDbOpenHelper.KEY_ARTICALID }, null, null, null,null,
				gph.GAME_ORDER);
		return ConvertToPeople(result);
	}

	private GRWDb[] ConvertToPeople(Cursor cursor) {
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		GRWDb[] news = new GRWDb[resultCounts];
		for (int i = 0; i < resultCounts; i++) {
			news[i] = new GRWDb();
			// Reads _id by index 0 because it is first in showAllData's projection; reordering
			// that projection breaks this.
			news[i].ID = cursor.getInt(0);
			news[i].title = cursor.getString(cursor
					.getColumnIndex(GRWDbOpenHelper.KEY_TITLE));
			news[i].path = cursor.getString(cursor
					.getColumnIndex(GRWDbOpenHelper.KEY_PATH));
			news[i].agegroup = cursor.getString(cursor
					.getColumnIndex(GRWDbOpenHelper.KEY_AGEGROUP));
			news[i].content = cursor.getString(cursor
					.getColumnIndex(GRWDbOpenHelper.KEY_CONTENT));
			news[i].tipscontent = cursor.getString(cursor
					.getColumnIndex(GRWDbOpenHelper.KEY_TIPSCONTENT));
			news[i].articalid = cursor.getString(cursor.getColumnIndex(GRWDbOpenHelper.KEY_ARTICALID));
			
			cursor.moveToNext();
		}
		cursor.close();
		return news;
	}

	public List<String> queryLocalId() {
		List<String> list = new ArrayList<String>();
		String sql = "select _id from gameRecipeWhy ";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			// Ids are returned as strings, one per row, in the order SQLite yields them.
			while (cursor.moveToNext()) {
				String sp = cursor.getString(cursor
						.getColumnIndex(GRWDbOpenHelper.KEY_ID));
				list.add(sp);
			}
		}
		cursor.close();
		return list;
	}

	public String queryPath(String id) {
		String path = null;
		String sql = "select path from gameRecipeWhy where _id = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		if (cursor != null) {
			// _id is the primary key, so at most one row matches; null is returned when the id is
			// absent.
			while (cursor.moveToNext()) {
				path = cursor.getString(cursor
						.getColumnIndex(GRWDbOpenHelper.KEY_PATH));
			}
		}
		cursor.close();
		return path;
	}

	public String queryTitle(String id) {
		String title = null;
		String sql = "select title from gameRecipeWhy where _id = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		if (cursor != null) {
			// Same lookup as queryPath, but for the title column.
			while (cursor.moveToNext()) {
				title = cursor.getString(cursor
						.getColumnIndex(GRWDbOpenHelper.KEY_TITLE));
			}
		}
		cursor.close();
		return title;
	}

}
