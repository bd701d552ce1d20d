/*
 * Drives the main menu: background music across screens and its stop on leaving, the mute button's
 * state and image, the About dialog's version text, and the intents of the share, facebook and
 * shop buttons. Music is observed through the static player field in Settings, read by reflection
 * in music.
 */
package com.rennenia.memory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.rennenia.applib.logic.Settings;
import com.rennenia.footballclubs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/**
 * The main menu: music, mute, About and the library's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		// The player is static, so music left from an earlier test is stopped before the menu
		// starts.
		Settings.stopSoundBG();
		// Every source reports 1000 ms and no preparation delay, so the shadow player can prepare
		// whatever the app plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	/** the background player, null while no music plays */
	static MediaPlayer music() throws Exception {
		Field player = Settings.class.getDeclaredField("player");
		player.setAccessible(true);
		return (MediaPlayer) player.get(null);
	}

	@Test
	public void musicPlaysAcrossScreensAndStopsWhenTheAppIsLeft() throws Exception {
		// Setup alone starts the gameloop1 track.
		assertEquals(R.raw.gameloop1, shadowOf(music()).getSourceResId());
		assertTrue(music().isPlaying());
		MediaPlayer first = music();
		main.findViewById(R.id.button_start).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The menu is destroyed before the mode screen starts, yet the same player keeps playing;
		// only pausing the mode screen clears it to null.
		controller.pause().stop().destroy();
		ActivityController<ModeSelectionActivity> modes = Robolectric.buildActivity(ModeSelectionActivity.class, next).setup();
		assertEquals(first, music());
		assertTrue(first.isPlaying());
		modes.pause();
		assertNull(music());
	}

	@Test
	public void muteButtonSwitchesSoundAndItsLook() throws Exception {
		// Each tap flips mute, stopping or restarting the player and swapping the button's
		// selector.
		main.findViewById(R.id.button_main_sound).performClick();
		assertTrue(Settings.isMute(main));
		assertNull(music());
		assertEquals(R.drawable.button_music_off_selector, shadowOf(main.findViewById(R.id.button_main_sound).getBackground()).getCreatedFromResId());
		main.findViewById(R.id.button_main_sound).performClick();
		assertFalse(Settings.isMute(main));
		assertTrue(music().isPlaying());
		assertEquals(R.drawable.button_music_on_selector, shadowOf(main.findViewById(R.id.button_main_sound).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aboutShowsTheVersionLine() {
		main.findViewById(R.id.button_about).performClick();
		TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.about_us_ver);
		assertEquals("Version 1.0.1.1", version.getText().toString());
	}

	@Test
	public void shareLikeAndShopStartTheirIntents() {
		main.findViewById(R.id.button_share).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent sits inside the chooser as EXTRA_INTENT and carries the store link as
		// its text.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(main.getString(R.string.applib_store_link), share.getStringExtra(Intent.EXTRA_TEXT));
		main.findViewById(R.id.button_facebook).performClick();
		// This button opens its link as the intent's data, as the shop button does with the store
		// link.
		assertEquals(main.getString(R.string.applib_facebook_link), shadowOf(main).getNextStartedActivity().getDataString());
		main.findViewById(R.id.main_shop_button).performClick();
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals(main.getString(R.string.applib_store_link), shop.getDataString());
	}
}
