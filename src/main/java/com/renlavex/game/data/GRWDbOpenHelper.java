/*
 * Creates the gameRecipeWhy table on the first open of the database file and recreates it when the
 * version is raised. The table name and column names are shared constants that GRWDbAdapter uses
 * for every query, and GAME_ORDER sorts rows newest first by _id.
 */
package com.renlavex.game.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GRWDbOpenHelper extends SQLiteOpenHelper {

	public final String DB_NAME = "gameRecipeWhy.db";
	public final int DB_VERSION = 1;
	public final String GAME_ORDER = "_id DESC";
	public static final String DB_TABLE = "gameRecipeWhy";

	public static final String KEY_ID = "_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_PATH = "path";
	public static final String KEY_AGEGROUP = "agegroup";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_TIPSCONTENT = "tipscontent";
	public static final String KEY_ARTICALID = "articalid";

	/**
	 * _id autoincrements, so ids are never reused after deletes; every other column is free text.
	 */
	private static final String DB_CREATE = "CREATE TABLE " + DB_TABLE
			+ " (" + KEY_ID
			+ " integer primary key autoincrement, " + KEY_TITLE + " text, "
			+ KEY_PATH + " text," + KEY_AGEGROUP + " text," + KEY_CONTENT
			+ " text," + KEY_TIPSCONTENT + " text," + KEY_ARTICALID + " text);";

	public GRWDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop the old table and recreate it
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
		// All stored rows are lost on upgrade.
		onCreate(db);
	}

}
