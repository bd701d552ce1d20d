/*
 * Keeps one best score per slot in a SQLite table whose primary key is the slot, through a helper
 * cached for the application context. getScores fills an 11-entry array from every row, and
 * getScore reads one slot, both giving 0 where no row exists. updateScore overwrites the slot's
 * row whatever score it held, and clearScores deletes every row.
 */
package com.rennenia.memory.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Best scores: slot 0 is the challenge best, slot N the best of level N.
 */
public class Scores extends SQLiteOpenHelper {

	private static final String DB_NAME = "scores.db";

	private static final String TABLE = "scores";

	/**
	 * challenge and the ten levels
	 */
	private static final int SLOTS = 11;

	private static Scores instance;

	private final Context context;

	public static Scores getInstance(Context c) {
		Context app = c.getApplicationContext();
		// Rebuilt when called with a different application context, so the cached helper never
		// keeps an old one.
		if (instance == null || instance.context != app)
			instance = new Scores(app);
		return instance;
	}

	private Scores(Context c) {
		super(c, DB_NAME, null, 1);
		context = c;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (slot INTEGER PRIMARY KEY, score INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * @return the best score of every slot, 0 where none is kept
	 */
	public int[] getScores() {
		int[] scores = new int[SLOTS];
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "slot", "score" }, null, null, null, null, null);
		while (cursor.moveToNext())
			scores[cursor.getInt(0)] = cursor.getInt(1);
		cursor.close();
		return scores;
	}

	public int getScore(int slot) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "score" }, "slot = ?",
				new String[] { String.valueOf(slot) }, null, null, null);
		int score = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return score;
	}

	public void updateScore(int slot, int score) {
		ContentValues values = new ContentValues();
		values.put("slot", slot);
		values.put("score", score);
		// CONFLICT_REPLACE swaps out the row holding the same slot, keeping one row per slot.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void clearScores() {
		getWritableDatabase().delete(TABLE, null, null);
	}
}
