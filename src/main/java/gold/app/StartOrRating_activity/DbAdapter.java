/*
 * Gives data access to one SQLite database at a time: open picks the game or the rating database,
 * and every other method queries the one it opened. open must come first, since the database field
 * stays null until then. The question cursor is returned open and the caller must close it, while
 * cursors used inside are closed before returning.
 */
package gold.app.StartOrRating_activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gold.app.Constant;
import gold.app.SQLhelper;

/**
 * Reads and writes the game and rating databases that SQLhelper prepares.
 */
public class DbAdapter {
	private final Context context;
	private SQLhelper dbHelper;
	private SQLiteDatabase database;

	public DbAdapter(Context context) {
		this.context = context;
	}

	public DbAdapter open(Constant.DbType type) {
		// Initialize runs for the type before the helper for that type is built.
		SQLhelper.Initialize(type);
		dbHelper = new SQLhelper(context, type);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close(Constant.DbType type) {
		dbHelper.close();
	}

	/**
	 * One question of the level, the least shown first; the cursor is on it, with the columns id,
	 * question, right answer, three wrong answers and show count.
	 */
	public Cursor getQuestionByCategory(int category) {
		// Ties in show count are broken at random, so equally shown questions of a level come in
		// no fixed order.
		Cursor cursor = database.rawQuery("SELECT _id, question, answer, wrong1, wrong2, wrong3, show_count FROM questions"
				+ " WHERE category = ? ORDER BY show_count, RANDOM() LIMIT 1", new String[] { String.valueOf(category) });
		// When the level has no question, moveToFirst returns false and the cursor is on no row.
		cursor.moveToFirst();
		return cursor;
	}

	public void updateQuestCount(long id, int showCount, int category) {
		ContentValues values = new ContentValues();
		// Stores the caller's count plus one rather than incrementing in SQL; given the show_count
		// read with the question, 0 becomes 1, so that question sorts after the unshown ones of
		// its level next time.
		values.put("show_count", showCount + 1);
		database.update("questions", values, "_id = ? AND category = ?", new String[] { String.valueOf(id), String.valueOf(category) });
	}

	/**
	 * The password of the report mail.
	 */
	public String getData() {
		return firstString("SELECT password FROM mail");
	}

	/**
	 * Every result, best first: id, name, level, time in ms.
	 */
	public Cursor fetchAllRatings() {
		// Same order as the place check in askRatingName, so the list and the check agree.
		return database.rawQuery("SELECT _id, name, category, time FROM rating ORDER BY category DESC, time", null);
	}

	/**
	 * Whether the result earns one of the ten places: it won something, and it beats the tenth.
	 */
	public boolean askRatingName(Integer category, Integer time) {
		// A negative level means nothing was won.
		if (category < 0)
			return false;
		// The tenth best row under the list's order.
		Cursor cursor = database.rawQuery("SELECT category, time FROM rating ORDER BY category DESC, time LIMIT 1 OFFSET 9", null);
		try {
			// No tenth row means fewer than ten results, so any win gets in. Against a tenth of
			// level 7 in 9000 ms, level 7 in 5000 ms gets in, while a tie at 9000 ms does not.
			return !cursor.moveToFirst() || category > cursor.getInt(0) || (category == cursor.getInt(0) && time < cursor.getInt(1));
		} finally {
			cursor.close();
		}
	}

	public void createRating(String name, Integer category, Integer time) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("category", category);
		values.put("time", time);
		database.insert("rating", null, values);
	}

	public String getLastNameRating() {
		// The highest _id is the row inserted last.
		return firstString("SELECT name FROM rating ORDER BY _id DESC LIMIT 1");
	}

	/**
	 * The first column of the first row, or "" when there is none.
	 */
	private String firstString(String sql) {
		Cursor cursor = database.rawQuery(sql, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}
}
