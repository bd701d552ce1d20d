/*
 * Plays whole games through the real screens, from the main menu to the result dialog. Each test
 * enters through start, moves between activities with go, plays with tap and pairs, and advances
 * time with tick; screen is the activity the helpers read, and screens keeps the controllers so
 * leave can take their focus. Scores are read from slots that follow the level number, with 0 for
 * challenge, and res and press act on the last dialog shown.
 */
package com.rennenia.memory.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.rennenia.applib.logic.Settings;
import com.rennenia.footballclubs.R;
import com.rennenia.memory.db.Scores;
import com.rennenia.memory.dialog.PauseDialog;
import com.rennenia.memory.dialog.ResultDialog;
import com.rennenia.memory.logic.Game;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's jobs run as a user runs them from the main menu: single, two players, challenge,
 * pause, saved game, interstitial and sound effects. GameActivity is instrumented so that its
 * countdown reads Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.rennenia.memory.activity.GameActivity")
public class GameTest {

	/**
	 * LEFT and RIGHT are the number fields that assertOnTurn pairs with the labels text1_1 and
	 * text1_2; in two-player games they hold each player's points.
	 */
	private static final int SINGLE = R.id.layout_mode_list_singleButton, TIME = R.id.text3_1,
			LEFT = R.id.text2_1, RIGHT = R.id.text2_2;
	/**
	 * Controllers built by go and savedGame; go destroys and drops those that finished, and leave
	 * takes focus from the rest.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private Activity screen;

	@After
	public void leave() {
		// The countdown ticks on a real thread: a screen left running would tick into later tests.
		for (ActivityController<?> c : screens)
			c.windowFocusChanged(false);
		// Closed here so a dialog left by one test does not stay open into the next.
		PauseDialog.close();
		ResultDialog.close();
	}

	@Test
	public void singleGame() throws Exception {
		start(SINGLE, 0);
		Game.Card[] b = Game.getInstance().getBoard();
		assertEquals(6, b.length);
		pairs(1);
		tick(300);
		assertEquals("10", text(LEFT));
		// Four is the count of cards left after one pair out of six.
		assertEquals("4", text(RIGHT));
		int w = tap(false);
		assertNotNull(b[w].view.getDrawable());
		tick(700);
		// After 700 ms the missed pair is face down again but still on the board, so only the
		// first pair's two cards are gone.
		assertNull(b[w].view.getDrawable());
		assertEquals(View.VISIBLE, b[w].view.getVisibility());
		assertEquals(2, faces().replaceAll("[^-]", "").length());
		pairs(2); // no turn passed: 10 + 10 + combo 15, and 16 s left
		assertEquals("Points: 51", res(R.id.res_text1));
		assertEquals("Time: 00:16", res(R.id.res_text3));
		assertEquals(51, score(1));
		press(R.id.button_res_next);
		go(GameActivity.class);
		// Next moves to level 2, which starts with no points and 12 cards left.
		assertEquals(2, Game.getInstance().getCurrentLevel());
		assertEquals("0", text(LEFT));
		assertEquals("12", text(RIGHT));
	}

	@Test
	public void singleOvertimeCostsOnePointEveryTenSeconds() throws Exception {
		start(SINGLE, 0);
		pairs(1);
		tick(28000); // 10 s over the 18 s: one point, however many ticks see that second
		assertEquals("-00:10", text(TIME));
		assertEquals("9", text(LEFT));
		// The clock now stands at 37.5 s, 19.5 s over, so still one point; the next second passes
		// 20 s and costs another.
		tick(9000);
		assertEquals("9", text(LEFT));
		tick(1000);
		assertEquals("8", text(LEFT));
		pairs(2);
		assertEquals("Points: 18", res(R.id.res_text1)); // 8 + 30 - 20
		assertEquals("Time: -00:20", res(R.id.res_text3));
		assertEquals(18, score(1));
	}

	@Test
	public void twoPlayers() throws Exception {
		start(R.id.layout_mode_list_multiButton, 0);
		assertEquals(View.INVISIBLE, screen.findViewById(TIME).getVisibility());
		assertOnTurn(1);
		tap(false);
		// A miss passes the turn, while player 2's pair keeps it until the next miss.
		assertOnTurn(2);
		tap(true);
		assertEquals("0", text(LEFT));
		assertEquals("10", text(RIGHT));
		tap(false);
		assertOnTurn(1);
		tick(60000); // no timer
		pairs(2);
		assertEquals("25", text(LEFT));
		assertEquals("Player 1 25", res(R.id.res_text1));
		assertEquals("Player 2 10", res(R.id.res_text2));
		assertEquals("Player 1 wins!", res(R.id.res_text4));
	}

	@Test
	public void twoPlayersWithEqualPointsDraw() throws Exception {
		start(R.id.layout_mode_list_multiButton, 1);
		// Level 2 has six pairs: player 1 takes three in a row and misses, then player 2 takes
		// three in a row too, so the points match.
		pairs(3);
		tap(false);
		pairs(3);
		assertEquals("Draw!", res(R.id.res_text4));
	}

	@Test
	public void challenge() throws Exception {
		start(R.id.layout_mode_list_challengeButton, -1);
		assertEquals(6, Game.getInstance().getBoard().length);
		pairs(2);
		assertEquals("00:19", text(TIME)); // the combo's 2 s
		pairs(1);
		assertEquals("Level: 1", res(R.id.res_text1));
		assertEquals("Time: 00:21", res(R.id.res_text2));
		assertEquals("Total: 40", res(R.id.res_text3));
		assertEquals(40, score(0));
		press(R.id.button_res_next);
		go(GameActivity.class);
		assertEquals(12, Game.getInstance().getBoard().length);
		// The right field carries the challenge total into level 2.
		assertEquals("40", text(RIGHT));
		pairs(1);
		screen.onBackPressed();
		press(R.id.toastExit);
		// Exit only asks again; Yes stores 40 + 10 = 50 and starts the mode list.
		assertNull(shadowOf(screen).getNextStartedActivity());
		press(R.id.toastYes);
		assertEquals(50, score(0));
		go(ModeSelectionActivity.class);
	}

	@Test
	public void challengeOutOfTimeIsLostWithoutNextAndBackLeavesAtOnce() throws Exception {
		start(R.id.layout_mode_list_challengeButton, -1);
		pairs(1);
		tick(17300);
		// With start's 500 ms the clock has passed 17.8 s: the result comes without Next, and the
		// 10 points are stored.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.button_res_next).getVisibility());
		assertEquals(10, score(0));
		// Back leaves at once here, with no dialog.
		screen.onBackPressed();
		go(ModeSelectionActivity.class);
	}

	@Test
	public void pause() throws Exception {
		start(SINGLE, 0);
		pairs(1);
		tick(2000);
		screen.onBackPressed();
		pairs(1); // ignored while paused
		// A minute of clock leaves the paused countdown where it was.
		tick(60000);
		assertEquals("00:15", text(TIME));
		press(R.id.toastResume);
		tick(1000);
		assertEquals("00:14", text(TIME));
		// After losing window focus a dialog with Exit is showing; Exit stores the 10 points made
		// before the pause.
		screens.get(screens.size() - 1).windowFocusChanged(false);
		assertEquals("10", text(LEFT));
		press(R.id.toastExit);
		assertEquals(10, score(1));
		go(ModeSelectionActivity.class);
	}

	@Test
	public void savedGame() throws Exception {
		start(SINGLE, 1);
		pairs(1);
		tick(5000);
		String faces = faces();
		// Pausing stores the game; a fresh GameActivity from a plain intent then restores the same
		// faces, points and cards left.
		screens.get(screens.size() - 1).pause();
		screens.add(Robolectric.buildActivity(GameActivity.class, new Intent(screen, GameActivity.class)).setup());
		screen = screens.get(screens.size() - 1).get();
		assertEquals(faces, faces());
		assertEquals("10", text(LEFT));
		assertEquals("10", text(RIGHT));
		tick(10000); // restored paused
		assertEquals("00:30", text(TIME));
		press(R.id.toastResume);
		tick(1000);
		assertEquals("00:29", text(TIME));
		pairs(1);
		assertEquals("25", text(LEFT)); // the pairs in a row go on
	}

	@Test
	public void destroyedScreenStopsCounting() throws Exception {
		start(R.id.layout_mode_list_challengeButton, -1);
		pairs(1);
		screens.remove(screens.size() - 1).pause().stop().destroy();
		tick(20000);
		// Nothing is stored, unlike the 10 points a timed-out challenge keeps.
		assertEquals(0, score(0));
	}

	@Test
	public void unreadableSavedGameReturnsToModes() {
		// A saved game marked present with an empty save_state_time; only create runs, and the
		// screen starts the mode list.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("saved_state", true).putString("save_state_time", "").commit();
		screen = Robolectric.buildActivity(GameActivity.class).create().get();
		go(ModeSelectionActivity.class);
	}

	@Test
	public void everySecondResultGoesThroughTheAdAndItsActionRunsOnceAfter() throws Exception {
		start(SINGLE, 0);
		pairs(3);
		assertEquals(57, score(1));
		press(R.id.button_res_reverse); // first result: no ad
		Activity game = go(GameActivity.class);
		assertEquals("0", text(LEFT));
		assertEquals("6", text(RIGHT));
		tick(5500);
		pairs(3);
		assertEquals("Points: 52", res(R.id.res_text1));
		assertEquals(57, score(1)); // the better one is kept
		press(R.id.button_res_exit);
		// Exit starts nothing yet; once the looper runs and the ad fails, the mode list starts,
		// and only once.
		assertNull(shadowOf(game).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle(); // the ad fails to load
		go(ModeSelectionActivity.class);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void soundEffects() throws Exception {
		start(SINGLE, 0);
		ShadowSoundPool pool = shadowOf(pool());
		pool.notifyResourceLoaded(R.raw.click, true);
		tap(false);
		assertTrue(pool.wasResourcePlayed(R.raw.click));
		// A miss plays just the click; the pair sound follows once a pair is found.
		assertFalse(pool.wasResourcePlayed(R.raw.thecorrectanswer));
		tap(true);
		assertTrue(pool.wasResourcePlayed(R.raw.thecorrectanswer));
	}

	@Test
	public void noSoundEffectsWhileMutedOrWithEffectsOff() throws Exception {
		Settings.setMute(RuntimeEnvironment.getApplication(), true);
		start(SINGLE, 0);
		assertNull(pool());
		Settings.setMute(screen, false);
		Settings.setSoundFXOn(screen, false);
		start(SINGLE, 0);
		assertNull(pool());
	}

	/**
	 * Main menu, Start, the mode's button and, given a level, its button in the grid; then half a
	 * second of play, so the whole seconds shown do not hang on the few ms screens take to draw.
	 */
	private void start(int mode, int level) throws InterruptedException {
		screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		screen.findViewById(R.id.button_start).performClick();
		go(ModeSelectionActivity.class).findViewById(mode).performClick();
		// Challenge passes -1, since its button starts the game with no grid.
		if (level >= 0) {
			GridView grid = screen.findViewById(R.id.level_select_grid);
			// The item is built fresh from the adapter rather than taken from the laid-out grid,
			// and its button is clicked.
			grid.getAdapter().getView(level, null, grid).findViewById(R.id.levelButton).performClick();
		}
		go(GameActivity.class);
		tick(500);
	}

	/** Opens the screen the current one started; screens that finished are destroyed first. */
	private <T extends Activity> T go(Class<T> cls) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// Iterates over a copy because finished controllers are removed inside the loop.
		for (ActivityController<?> c : new ArrayList<>(screens))
			if (c.get().isFinishing() && screens.remove(c))
				c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).runToEndOfTasks(); // the last screen's card moves and combo image
		ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
		screens.add(c);
		return (T) (screen = c.get());
	}

	/** Taps two cards still on the board, of the same face or not; returns the second. */
	private static int tap(boolean pair) {
		// Searches i before j in index order, so a given board state always picks the same two
		// cards; throws when none fit.
		Game.Card[] b = Game.getInstance().getBoard();
		for (int i = 0; i < b.length; i++)
			for (int j = i + 1; j < b.length; j++)
				if (!b[i].isRemoved() && !b[j].isRemoved() && (b[i].getImageID() == b[j].getImageID()) == pair) {
					b[i].view.performClick();
					b[j].view.performClick();
					return j;
				}
		throw new AssertionError("no such cards");
	}

	private static void pairs(int n) {
		while (n-- > 0)
			tap(true);
	}

	/** The faces of the cards shown, "-" for cards gone. */
	private static String faces() {
		StringBuilder s = new StringBuilder();
		for (Game.Card c : Game.getInstance().getBoard())
			s.append(c.view.getVisibility() == View.VISIBLE ? c.getImageID() : "-").append(' ');
		return s.toString();
	}

	/** Moves the clock, then lets the countdown's ticks run. */
	private static void tick(long ms) throws InterruptedException {
		// The clock moves first so the countdown reads the new time; the 300 ms sleep lets its
		// real thread post its ticks, and idle runs them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString().trim();
	}

	private static String res(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString().trim();
	}

	private static void press(int id) {
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private int score(int slot) {
		return Scores.getInstance(screen).getScore(slot);
	}

	private void assertOnTurn(int player) {
		// Player 1's label and points come first, then player 2's: i / 2 + 1 maps indices 0 and 1
		// to player 1 and 2 and 3 to player 2, red on turn and black otherwise.
		int[] ids = { R.id.text1_1, LEFT, R.id.text1_2, RIGHT };
		for (int i = 0; i < 4; i++)
			assertEquals(i / 2 + 1 == player ? Color.RED : Color.BLACK, ((TextView) screen.findViewById(ids[i])).getCurrentTextColor());
	}

	private SoundPool pool() throws Exception {
		// Read by reflection; null when the screen set up no sound effects, as the muted test
		// expects.
		Field f = GameActivity.class.getDeclaredField("attentionPool");
		f.setAccessible(true);
		return (SoundPool) f.get(screen);
	}
}
