package com.rennenia.applib.a4u;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;

import com.rennenia.applib.fa4u.FrontApp4You;
import com.rennenia.applib.recom.Action;

/**
 * The Apps4You list of recommended apps and the stored auto recom actions.
 */
public class A4UDatabase extends SQLiteOpenHelper {

	/**
	 * Callers hand app ids around shifted by this (see FA4UDataLoader)
	 */
	private static final int ID_SHIFT = 4096;

	private static final String DB_NAME = "applib_a4u.db";

	static final String TABLE_APPS = "apps4u";

	static final String TABLE_ACTIONS = "actions";

	private A4UDatabase(Context c) {
		super(c.getApplicationContext(), DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_APPS + " (id INTEGER PRIMARY KEY, package TEXT NOT NULL, "
				+ "link TEXT NOT NULL, lang TEXT NOT NULL, image BLOB NOT NULL)");
		db.execSQL("CREATE TABLE " + TABLE_ACTIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "method INTEGER NOT NULL, action TEXT NOT NULL, package TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	static SQLiteDatabase open(Context c) {
		return new A4UDatabase(c).getWritableDatabase();
	}

	public static void report(Context c, int method, String action, String appPackage) {
		ContentValues values = new ContentValues();
		values.put("method", method);
		values.put("action", action);
		values.put("package", appPackage);
		SQLiteDatabase db = open(c);
		try {
			db.insert(TABLE_ACTIONS, null, values);
		} finally {
			db.close();
		}
	}

	public static Action[] getActionReport(Context c) {
		SQLiteDatabase db = open(c);
		try {
			Cursor cursor = db.query(TABLE_ACTIONS, new String[] { "method", "action", "package" }, null, null, null, null, "_id");
			Action[] actions = new Action[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++)
				actions[i] = new Action(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
			cursor.close();
			return actions;
		} finally {
			db.close();
		}
	}

	public static void clearReports(Context c) {
		SQLiteDatabase db = open(c);
		try {
			db.delete(TABLE_ACTIONS, null, null);
		} finally {
			db.close();
		}
	}

	/**
	 * @param currentAppId shifted id of this app, left out of the list
	 * @param lang language code, e.g. "EN"
	 * @return ids, not shifted, of the apps recommended in that language
	 */
	public static int[] getApps4Ulist(Context c, int currentAppId, String lang) {
		SQLiteDatabase db = open(c);
		try {
			Cursor cursor = db.query(TABLE_APPS, new String[] { "id" }, "lang = ? AND id != ?",
					new String[] { lang, String.valueOf(currentAppId - ID_SHIFT) }, null, null, "id");
			int[] ids = new int[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++)
				ids[i] = cursor.getInt(0);
			cursor.close();
			return ids;
		} finally {
			db.close();
		}
	}

	/**
	 * @param id shifted id of the app
	 * @return the app, or null when the list does not hold it
	 */
	public static FrontApp4You getFrontApp4You(Context c, int id) {
		SQLiteDatabase db = open(c);
		try {
			Cursor cursor = db.query(TABLE_APPS, new String[] { "package", "link", "image" }, "id = ?",
					new String[] { String.valueOf(id - ID_SHIFT) }, null, null, null);
			FrontApp4You app = null;
			if (cursor.moveToFirst()) {
				byte[] image = cursor.getBlob(2);
				app = new FrontApp4You(BitmapFactory.decodeByteArray(image, 0, image.length), cursor.getString(1), cursor.getString(0));
			}
			cursor.close();
			return app;
		} finally {
			db.close();
		}
	}
}
