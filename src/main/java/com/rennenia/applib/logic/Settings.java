package com.rennenia.applib.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its preferences, and its one background music player.
 */
public class Settings {

	private static final String MUTE = "applib_mute";
	private static final String SOUND_BG = "applib_sound_bg";
	private static final String SOUND_FX = "applib_sound_fx";
	private static final String ANALYTICS = "applib_analytics";
	private static final String TRIGGER_ON = "applib_trigger_on_";
	private static final String TRIGGER_COUNT = "applib_trigger_count_";

	/**
	 * Background music player, null while no music plays
	 */
	private static MediaPlayer player;
	/**
	 * Melody last asked for, the one the player plays; unmuting brings it back
	 */
	private static int sound_id;

	public static SharedPreferences getPrefs(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
	}

	public static boolean isOnline(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isMute(Context c) {
		return getPrefs(c).getBoolean(MUTE, false);
	}

	/**
	 * Mutes all sound: stops the music, or brings it back on unmute.
	 */
	public static void setMute(Context c, boolean mute) {
		getPrefs(c).edit().putBoolean(MUTE, mute).commit();
		if (mute)
			stopSoundBG();
		else
			startSoundBGIfIsON(c, sound_id);
	}

	public static boolean isSoundBGOn(Context c) {
		return getPrefs(c).getBoolean(SOUND_BG, true);
	}

	public static void setSoundBGOn(Context c, boolean on, int soundId) {
		getPrefs(c).edit().putBoolean(SOUND_BG, on).commit();
		if (on)
			startSoundBGIfIsON(c, soundId);
		else
			stopSoundBG();
	}

	/**
	 * Plays the melody in a loop while music is on and not muted. A melody already playing goes on.
	 */
	public static void startSoundBGIfIsON(Context c, int soundId) {
		if (player != null && sound_id == soundId)
			return;
		sound_id = soundId;
		if (soundId == 0 || !isSoundBGOn(c) || isMute(c))
			return;
		stopSoundBG();
		player = MediaPlayer.create(c.getApplicationContext(), soundId);
		if (player != null) {
			player.setLooping(true);
			player.start();
		}
	}

	public static void stopSoundBG() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public static boolean isSoundFXOn(Context c) {
		return getPrefs(c).getBoolean(SOUND_FX, true);
	}

	public static void setSoundFXOn(Context c, boolean on) {
		getPrefs(c).edit().putBoolean(SOUND_FX, on).commit();
	}

	public static boolean isAnalyticsOn(Context c, boolean defaultOn) {
		return getPrefs(c).getBoolean(ANALYTICS, defaultOn);
	}

	public static void setAnalyticsOn(Context c, boolean on) {
		getPrefs(c).edit().putBoolean(ANALYTICS, on).commit();
	}

	/**
	 * Switches a trigger on, so that it fires at every ask until it is switched off.
	 */
	public static void setCountingTriggerOn(Context c, String name, boolean on) {
		getPrefs(c).edit().putBoolean(TRIGGER_ON + name, on).commit();
	}

	/**
	 * Counts one ask of the trigger.
	 * @param every the trigger also fires at the ask after each {@code every} asks; 0 never
	 * @return true when the trigger is on, or when {@code every} asks have passed since it last fired
	 */
	public static boolean countingTrigger(Context c, String name, int every) {
		SharedPreferences prefs = getPrefs(c);
		int count = prefs.getInt(TRIGGER_COUNT + name, 0) + 1;
		boolean fire = prefs.getBoolean(TRIGGER_ON + name, false) || (every > 0 && count > every);
		prefs.edit().putInt(TRIGGER_COUNT + name, fire ? 0 : count).commit();
		return fire;
	}
}
