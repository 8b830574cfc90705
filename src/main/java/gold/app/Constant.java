/*
 * Holds the game's shared static state and helpers: the prize tables indexed by level, the sound
 * and rating preferences, and two media players. Sound effects and background music use separate
 * players, so releasing one never stops the other. Each getter releases the player it created last
 * before creating a new one, so at most one of each kind is held, and a caller must not keep using
 * a player after the next call. Preferences are written with commit, so the value is stored before
 * the method returns.
 */
package gold.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class Constant {
	public enum DbType { Game, Rating }

	public enum Socials { Twitter, VK, Google_Plus, Facebook }

	/**
	 * The prize of each of the 15 levels in rubles, as shown; CategoriesInt holds the same as numbers.
	 */
	public static final String[] Categories = { "100", "200", "300", "500", "1 000", "2 000", "4 000", "8 000",
			"16 000", "32 000", "64 000", "125 000", "250 000", "500 000", "1 000 000" };
	/**
	 * Index is the level from 0 to 14, as in Categories; 125000 at index 11 matches "125 000"
	 * there, so the two arrays must keep the same length and order.
	 */
	public static final int[] CategoriesInt = { 100, 200, 300, 500, 1000, 2000, 4000, 8000,
			16000, 32000, 64000, 125000, 250000, 500000, 1000000 };

	/**
	 * Read by ResultActivity.isAppInstalled; nothing fills it.
	 */
	public static ArrayList<String> packages;

	/**
	 * The shared background music player.
	 */
	public static MediaPlayer mpBack;
	private static MediaPlayer mp;

	public static boolean GetSound(Context context) {
		// Sound counts as on until the user turns it off.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isSounded", true);
	}

	public static void SetSoundPreference(Context context, boolean isSounded) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isSounded", isSounded).commit();
	}

	/**
	 * Releases the player it gave before; null where the sound can't be played.
	 */
	public static MediaPlayer getMp(Context context, int id) {
		MediaPlayerDestroy();
		mp = MediaPlayer.create(context, id);
		return mp;
	}

	public static void MediaPlayerDestroy() {
		// Nulling after release keeps a second call from releasing the same player twice.
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	/**
	 * Releases the music player that ran before and creates the next one in mpBack.
	 */
	public static MediaPlayer getMpBackground(Context context) {
		if (mpBack != null)
			mpBack.release();
		mpBack = MediaPlayer.create(context, R.raw.music);
		return mpBack;
	}

	public static void onDestroy(Context context) {
		MediaPlayerDestroy();
	}

	public static void AddRatingMoney(Context context, int money) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Adds to the running total rather than replacing it: a total of 300 and a win of 500
		// leave 800.
		prefs.edit().putInt("ratingMoney", prefs.getInt("ratingMoney", 0) + money).commit();
	}

	public static void SetRatingTimeSeconds(Context context, int seconds) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("ratingTime", seconds).commit();
	}
}
