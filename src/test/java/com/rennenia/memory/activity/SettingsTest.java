/*
 * Drives the settings screen under Robolectric: setUp builds the main activity, clicks its config
 * button and builds SettingsActivity from the intent that click started, so each test holds both
 * screens. One test works every control and checks what it stores and changes: the track that
 * plays, the score reset dialog, the December-only winter section and the way back to the menu.
 * The other two feed synthetic touches to the settings screen. One enters the cheat gesture and
 * then plays through to a game to check that every card shows its face. The other enters a broken
 * gesture and checks that nothing happens.
 */
package com.rennenia.memory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.rennenia.applib.logic.Settings;
import com.rennenia.footballclubs.R;
import com.rennenia.memory.db.Scores;
import com.rennenia.memory.logic.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/**
 * The Settings screen, opened from the main menu, and its cheat gesture.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private MainActivity main;
	private SettingsActivity settings;

	@Before
	public void setUp() {
		// Settings is called statically, so background sound can outlive a test; stopping it first
		// lets the music assertions start from a known state.
		Settings.stopSoundBG();
		// ShadowMediaPlayer needs media info for any source it is given, so every source gets a
		// 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_config).performClick();
		settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void controlsAreStoredAndAct() throws Exception {
		((Spinner) settings.findViewById(R.id.spinnerMelody)).setSelection(2);
		// Selection callbacks are posted to the main looper, so it is idled before the played
		// track is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Position 2 is the third entry, expected to be gameloop3 both in the running player and
		// in the ID the menu reports.
		assertEquals(R.raw.gameloop3, shadowOf(MainMenuTest.music()).getSourceResId());
		assertEquals(R.raw.gameloop3, main.getBackgroundSoundID());

		((CheckBox) settings.findViewById(R.id.checkBoxMusic)).setChecked(false);
		// Unticking music is expected to release the player, not just pause it.
		assertNull(MainMenuTest.music());
		assertFalse(Settings.isSoundBGOn(main));
		((CheckBox) settings.findViewById(R.id.checkBoxSound)).setChecked(false);
		assertFalse(Settings.isSoundFXOn(main));
		((CheckBox) settings.findViewById(R.id.analytics_toggle)).setChecked(false);
		assertFalse(Settings.isAnalyticsOn(main, true));

		Scores.getInstance(main).updateScore(3, 50);
		settings.findViewById(R.id.buttonReset).performClick();
		// The reset dialog's No button must leave the seeded score of 50 in place, and Yes must
		// zero it.
		ShadowDialog.getLatestDialog().findViewById(R.id.toastNo).performClick();
		assertEquals(50, Scores.getInstance(main).getScore(3));
		settings.findViewById(R.id.buttonReset).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.toastYes).performClick();
		assertEquals(0, Scores.getInstance(main).getScore(3));

		// The winter section shows only in December, so the Christmas branch below runs only when
		// the test runs in that month.
		boolean december = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER;
		assertEquals(december ? View.VISIBLE : View.GONE, settings.findViewById(R.id.winter_settings).getVisibility());
		if (december) {
			((CheckBox) settings.findViewById(R.id.christmas_toggle)).setChecked(false);
			assertEquals(R.drawable.logo, shadowOf(((ImageView) settings.findViewById(R.id.imageViewLogo)).getDrawable()).getCreatedFromResId());
			// A fresh main activity reads the stored Christmas setting, so its snow image must
			// stay invisible.
			MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals(View.INVISIBLE, again.findViewById(R.id.image_snow).getVisibility());
		}

		// Back is expected to start MainActivity explicitly, not only finish this screen.
		settings.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Only x varies and y stays at 300, so every gesture is horizontal; downTime and eventTime are
	 * both "now", with no meta state.
	 */
	private void touch(int action, float x) {
		settings.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 300, 0));
	}

	private void longPress() {
		touch(MotionEvent.ACTION_DOWN, 300);
		// Idling the looper for a second between down and up lets any long-press timeout posted on
		// the down run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_UP, 300);
	}

	/**
	 * One move between down and up is all a swipe here needs.
	 */
	private void swipe(float from, float to) {
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
	}

	@Test
	public void cheatGestureOpensEveryCardOfTheNextGame() {
		// Long press, swipe right, tap, swipe left, long press: the sequence that must end in the
		// "Cheat Mode" toast.
		longPress();
		swipe(100, 300);
		touch(MotionEvent.ACTION_DOWN, 300);
		touch(MotionEvent.ACTION_UP, 300);
		swipe(300, 100);
		longPress();
		assertEquals("Cheat Mode", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.button_start).performClick();
		// Each screen is built from the intent its predecessor started: menu, then mode selection,
		// then the first level cell from the grid's adapter, then the game.
		ModeSelectionActivity modes = Robolectric.buildActivity(ModeSelectionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		modes.findViewById(R.id.layout_mode_list_singleButton).performClick();
		GridView grid = modes.findViewById(R.id.level_select_grid);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.levelButton).performClick();
		Robolectric.buildActivity(GameActivity.class, shadowOf(modes).getNextStartedActivity()).setup();
		// A face-up card's drawable comes from its own image ID.
		for (Game.Card card : Game.getInstance().getBoard())
			assertEquals(card.getImageID(), shadowOf(card.view.getDrawable()).getCreatedFromResId());

		// A second game built afterwards must show its first card blank, so cheat mode covers only
		// the next game.
		Robolectric.buildActivity(GameActivity.class).setup();
		assertNull(Game.getInstance().getBoard()[0].view.getDrawable());
	}

	@Test
	public void brokenGestureDoesNotCheat() {
		longPress();
		// The first swipe goes left instead of right, which breaks the sequence.
		swipe(300, 100);
		touch(MotionEvent.ACTION_DOWN, 300);
		touch(MotionEvent.ACTION_UP, 300);
		swipe(300, 100);
		longPress();
		assertNull(ShadowToast.getTextOfLatestToast());
		// After the broken sequence the gesture counter is expected to sit at 1.
		assertEquals(1, settings.gesture);
	}
}
