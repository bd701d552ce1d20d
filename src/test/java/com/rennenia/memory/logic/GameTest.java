/*
 * Tests the Game singleton's rules in plain JUnit. setUp installs a listener that writes each
 * callback into one string, so each test can compare the exact order of events. Because the same
 * Game object is shared between tests, setUp also clears it and sets mode 0 before each one.
 * pairs() then groups board indexes by face, so tests can touch matching or mismatching cards
 * without knowing the shuffle.
 */
package com.rennenia.memory.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's rules: levels, dealing, pairs, combos, turns and levels in a row.
 */
public class GameTest {

	private final Game game = Game.getInstance();
	/**
	 * Entries are separated by ';'. Card closes append the "immediately" flag straight after the
	 * ID, and point changes leave out the cards left.
	 */
	private final StringBuilder events = new StringBuilder();

	@Before
	public void setUp() {
		game.setGameListener(new Game.GameListener() {
			public void onShowToast(int imageID, int textID) {}
			public void onCardOpen(int card_id) { events.append("open ").append(card_id).append(';'); }
			public void onCardClose(int card_id, boolean immediately) { events.append("close ").append(card_id).append(immediately).append(';'); }
			public void onPairCorrect(int first, int second) { events.append("pair;"); }
			public void onBonus(int bonus_delta) { events.append("bonus ").append(bonus_delta).append(';'); }
			public void onPointsChange(int p1, int p2, boolean turn, int left) { events.append("points ").append(p1).append(',').append(p2).append(',').append(turn).append(';'); }
			public void onLevelFinish() { events.append("finish;"); }
		});
		game.clear();
		game.setGameMode((byte) 0);
	}

	/** indexes of the cards, by face */
	private int[][] pairs() {
		// Scanning indexes in ascending order puts the lower index first; -1 marks a face seen
		// only once so far. HashMap order is arbitrary, so callers only rely on pairs being
		// distinct.
		Map<Integer, int[]> byFace = new HashMap<Integer, int[]>();
		Game.Card[] board = game.getBoard();
		for (int i = 0; i < board.length; i++) {
			int[] p = byFace.get(board[i].getImageID());
			if (p == null)
				byFace.put(board[i].getImageID(), new int[] { i, -1 });
			else
				p[1] = i;
		}
		return byFace.values().toArray(new int[0][]);
	}

	@Test
	public void levelsDealShuffledPairsOfTheirSize() {
		assertArrayEquals(new String[] { "2x3", "3x4", "4x4", "4x5", "5x6", "6x6", "6x7", "7x8", "8x8" }, game.getLevels());
		// Size 9 is past the nine listed levels, yet it is expected to deal a 10-row board of 100
		// cards, which is level 10 with no next level.
		game.setGameSize(9);
		assertEquals(10, game.getRows());
		assertEquals(100, game.getCardsLeft());
		int[][] pairs = pairs();
		assertEquals(50, pairs.length);
		for (int[] p : pairs)
			assertTrue(p[1] > p[0]);
		assertEquals(10, game.getCurrentLevel());
		assertFalse(game.hasNext());
		game.setGameSize(7);
		assertEquals(168000, game.getLevelTime());
		assertTrue(game.hasNext());
	}

	@Test
	public void pairsScoreWithComboAndEmptyBoardFinishes() {
		// Size 0 is 2x3: six cards, three pairs.
		game.setGameSize(0);
		int[][] p = pairs();
		game.touchedCard(p[0][0]);
		game.touchedCard(p[0][0]);
		game.touchedCard(p[0][1]);
		game.touchedCard(p[0][1]);
		// Touching an already open card adds nothing. The second card of a match logs only "pair",
		// and the first match scores 10 with no bonus.
		assertEquals("open " + p[0][0] + ";pair;points 10,0,false;", events.toString());
		events.setLength(0);
		game.touchedCard(p[1][0]);
		game.touchedCard(p[1][1]);
		game.touchedCard(p[2][0]);
		game.touchedCard(p[2][1]);
		// Each further match in a row adds a 2000 bonus and 15 points (10, then 25, then 40).
		// Clearing the board logs "finish" after the last points.
		assertEquals("open " + p[1][0] + ";pair;bonus 2000;points 25,0,false;open " + p[2][0] + ";pair;bonus 2000;points 40,0,false;finish;", events.toString());
		assertEquals(0, game.getCardsLeft());
	}

	@Test
	public void wrongPairClosesEndsComboAndPassesTurnOnlyForTwoPlayers() {
		game.setGameSize(0);
		int[][] p = pairs();
		game.touchedCard(p[0][0]);
		game.touchedCard(p[0][1]);
		game.touchedCard(p[1][0]);
		game.touchedCard(p[2][0]);
		// A mismatch closes both cards, not immediately, and resets the correct count to 0.
		assertEquals(0, game.getCorrectCnt());
		game.touchedCard(p[1][0]);
		game.touchedCard(p[1][1]);
		// After the mismatch, the next match raises the score from 10 to 20 with no bonus.
		assertTrue(events.toString().endsWith("open " + p[2][0] + ";close " + p[1][0] + "false;close " + p[2][0] + "false;open " + p[1][0] + ";pair;points 20,0,false;"));

		game.setGameMode((byte) 1);
		game.restartLevel();
		p = pairs();
		events.setLength(0);
		game.touchedCard(p[0][0]);
		game.touchedCard(p[1][0]);
		game.touchedCard(p[2][0]);
		game.touchedCard(p[2][1]);
		// In mode 1 a mismatch passes the turn (true), so the next match's 10 points go to player
		// two.
		assertTrue(events.toString().endsWith("false;points 0,0,true;open " + p[2][0] + ";pair;points 0,10,true;"));
	}

	@Test
	public void nextLevelKeepsPointsOnlyWhenAsked() {
		game.setGameSize(0);
		game.addPlayer1Points(30);
		// nextLevel(false) is expected to keep the 30 points and move from 2x3 to level 2 (3x4, 12
		// cards). nextLevel(true) zeroes them.
		game.nextLevel(false);
		assertEquals(2, game.getCurrentLevel());
		assertEquals(12, game.getCardsLeft());
		assertEquals(30, game.getPlayer1Points());
		game.nextLevel(true);
		assertEquals(0, game.getPlayer1Points());
		// The six-argument getInstance must rebuild a 64-card board, a correct count of 3 and 5
		// points for player two from the values passed.
		Game restored = Game.getInstance(9, 3, true, false, 7, 5);
		assertEquals(64, restored.getRows() * restored.getColumns());
		assertEquals(3, restored.getCorrectCnt());
		assertEquals(5, restored.getPlayer2Points());
	}
}
