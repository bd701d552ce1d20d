/*
 * Walks the mode screen reached from the main menu's Start: the challenge high score, the level
 * grid that single and two-player modes flip to, what each mode's button sets on Game, Help and
 * back, and the extra level on large screens. Scores is read from the same application, so scores
 * stored before openModes show on the screen.
 */
package com.rennenia.memory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rennenia.footballclubs.R;
import com.rennenia.memory.db.Scores;
import com.rennenia.memory.logic.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Mode selection, its level grid and Help, opened from the main menu's Start.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeSelectionTest {

	/**
	 * Each call builds a new main menu and the mode screen from the intent its Start button
	 * started.
	 */
	private ModeSelectionActivity openModes() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_start).performClick();
		return Robolectric.buildActivity(ModeSelectionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Builds a fresh item view for a position from the grid's adapter, so the test can read and
	 * click it without laying the grid out.
	 */
	private static View level(ModeSelectionActivity modes, int position) {
		GridView grid = modes.findViewById(R.id.level_select_grid);
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void modesShowScoresAndOpenTheirScreens() {
		Scores scores = Scores.getInstance(RuntimeEnvironment.getApplication());
		// Slot 0 holds the challenge score; slot 2 belongs to level 2, the grid's position 1.
		scores.updateScore(0, 120);
		scores.updateScore(2, 35);
		ModeSelectionActivity modes = openModes();
		// The formats differ: the challenge line has a space after the colon, the level lines do
		// not.
		assertEquals("HI: 120 ", ((TextView) modes.findViewById(R.id.textScore)).getText().toString());
		ViewFlipper flipper = modes.findViewById(R.id.mode_selection_flipper);

		modes.findViewById(R.id.layout_mode_list_singleButton).performClick();
		// Single mode does not start a game but flips to the level grid, and back flips to the
		// list again instead of leaving.
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("3x4", ((Button) level(modes, 1).findViewById(R.id.levelButton)).getText().toString());
		assertEquals("HI:35 ", ((TextView) level(modes, 1).findViewById(R.id.textSCORE)).getText().toString());
		modes.onBackPressed();
		assertEquals(0, flipper.getDisplayedChild());

		modes.findViewById(R.id.layout_mode_list_multiButton).performClick();
		// Two-player levels hide their high score.
		assertEquals(View.INVISIBLE, level(modes, 1).findViewById(R.id.textSCORE).getVisibility());
		level(modes, 1).findViewById(R.id.levelButton).performClick();
		assertEquals(GameActivity.class.getName(), shadowOf(modes).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, Game.getInstance().getGameMode());
		// Position 1 of the grid is level 2, and the multi button sets mode 1.
		assertEquals(2, Game.getInstance().getCurrentLevel());

		modes = openModes();
		// Challenge starts level 1 straight away with mode 2, without the grid.
		modes.findViewById(R.id.layout_mode_list_challengeButton).performClick();
		assertEquals(GameActivity.class.getName(), shadowOf(modes).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, Game.getInstance().getGameMode());
		assertEquals(1, Game.getInstance().getCurrentLevel());

		modes = openModes();
		modes.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(modes).getNextStartedActivity().getComponent().getClassName());
		// Back on the mode list starts the main menu and finishes this screen.
		assertTrue(modes.isFinishing());
	}

	@Test
	public void helpOpensAndBackReturnsToModes() {
		ModeSelectionActivity modes = openModes();
		modes.findViewById(R.id.button_help).performClick();
		Intent help = shadowOf(modes).getNextStartedActivity();
		HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		// Only checks that some help text is shown.
		assertTrue(((TextView) helpScreen.findViewById(R.id.textView2)).getText().length() > 0);
		helpScreen.onBackPressed();
		assertEquals(ModeSelectionActivity.class.getName(), shadowOf(helpScreen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreensAddTheTenByTenLevel() {
		Scores.getInstance(RuntimeEnvironment.getApplication()).updateScore(10, 77);
		ModeSelectionActivity modes = openModes();
		Button large = modes.findViewById(R.id.large_level_button);
		assertEquals(View.VISIBLE, large.getVisibility());
		assertEquals("HI:77 ", ((TextView) modes.findViewById(R.id.large_level_text)).getText().toString());
		large.performClick();
		assertEquals(10, Game.getInstance().getCurrentLevel());
		assertEquals(100, Game.getInstance().getBoard().length);
	}
}
