package com.rennenia.memory.logic;

import android.view.View;
import android.widget.ImageView;

import com.rennenia.footballclubs.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Game logic: the levels, the board of shuffled pairs, the turns and the points.
 */
public class Game {

	/**
	 * Listener for the game events, that is the screen showing the game
	 */
	public interface GameListener {
		void onShowToast(int imageID, int textID);

		void onCardOpen(int card_id);

		void onCardClose(int card_id, boolean immediately);

		void onPairCorrect(int first_card_id, int second_card_id);

		/**
		 * @param bonus_delta time the combo is worth, in ms (challenge adds it to its clock)
		 */
		void onBonus(int bonus_delta);

		void onPointsChange(int player1_pts, int player2_pts, boolean turn, int cards_left);

		void onLevelFinish();
	}

	/**
	 * A card of the board and the view showing it
	 */
	public class Card {
		public ImageView view;
		private final int image_id;
		private boolean removed;
		private final Runnable closer = new Runnable() {
			@Override
			public void run() {
				view.setImageDrawable(null);
			}
		};

		/**
		 * @param imageId drawable of the card's face
		 * @param notRemoved whether the card is still on the board
		 */
		public Card(int imageId, boolean notRemoved) {
			image_id = imageId;
			removed = !notRemoved;
		}

		/**
		 * Shows the face
		 */
		public void open() {
			view.removeCallbacks(closer);
			view.setImageResource(image_id);
		}

		/**
		 * Hides the face, at once or after a short look
		 */
		public void close(boolean immediately) {
			if (immediately)
				closer.run();
			else
				view.postDelayed(closer, LOOK_TIME);
		}

		/**
		 * Takes the card off the board
		 */
		public void remove() {
			removed = true;
			view.setVisibility(View.INVISIBLE);
		}

		public boolean isRemoved() {
			return removed;
		}

		public int getImageID() {
			return image_id;
		}
	}

	/**
	 * Board size of each level, the tenth (10x10) offered on large screens only
	 */
	private static final int[] ROWS = { 3, 4, 4, 5, 6, 6, 7, 8, 8, 10 };
	private static final int[] COLUMNS = { 2, 3, 4, 4, 5, 6, 6, 7, 8, 10 };
	/**
	 * levels of the level grid
	 */
	private static final int GRID_LEVELS = 9;

	private static final int[] FACES = { R.drawable.face01, R.drawable.face02, R.drawable.face03, R.drawable.face04,
			R.drawable.face05, R.drawable.face06, R.drawable.face07, R.drawable.face08, R.drawable.face09, R.drawable.face10,
			R.drawable.face11, R.drawable.face12, R.drawable.face13, R.drawable.face14, R.drawable.face15, R.drawable.face16,
			R.drawable.face17, R.drawable.face18, R.drawable.face19, R.drawable.face20, R.drawable.face21, R.drawable.face22,
			R.drawable.face23, R.drawable.face24, R.drawable.face25, R.drawable.face26, R.drawable.face27, R.drawable.face28,
			R.drawable.face29, R.drawable.face30, R.drawable.face31, R.drawable.face32, R.drawable.face33, R.drawable.face34,
			R.drawable.face35, R.drawable.face36, R.drawable.face37, R.drawable.face38, R.drawable.face39, R.drawable.face40,
			R.drawable.face41, R.drawable.face42, R.drawable.face43, R.drawable.face44, R.drawable.face45, R.drawable.face46,
			R.drawable.face47, R.drawable.face48, R.drawable.face49, R.drawable.face50 };

	/**
	 * how long a wrong pair stays open, in ms
	 */
	private static final int LOOK_TIME = 700;
	/**
	 * time per card on the board, in ms
	 */
	private static final int CARD_TIME = 3000;
	private static final int PAIR_POINTS = 10;
	/**
	 * extra points of a pair that follows another pair
	 */
	private static final int COMBO_POINTS = 5;
	/**
	 * extra time of a combo, in ms
	 */
	private static final int COMBO_TIME = 2000;

	private static Game instance;

	private GameListener listener;
	/**
	 * 0 single, 1 two players, 2 challenge
	 */
	private byte mode = 0;
	/**
	 * index of the level, 0 based
	 */
	private int position = 0;
	private Card[] board = new Card[0];
	private int cards_left;
	/**
	 * the card open and waiting for its pair, -1 when none
	 */
	private int open_card = -1;
	/**
	 * pairs found in a row
	 */
	private int correct_cnt;
	/**
	 * false while player 1 is on turn
	 */
	private boolean turn;
	private int player1_points;
	private int player2_points;

	public static Game getInstance() {
		if (instance == null)
			instance = new Game();
		return instance;
	}

	/**
	 * Restores a saved game; its board is given with {@link #setBoardState}.
	 * @param level 1 based level
	 * @param largeScreen whether the device is a large screen; the level already tells the board
	 */
	public static Game getInstance(int level, int correctCnt, boolean turn, boolean largeScreen, int p1, int p2) {
		Game game = getInstance();
		game.position = level - 1;
		game.correct_cnt = correctCnt;
		game.turn = turn;
		game.player1_points = p1;
		game.player2_points = p2;
		return game;
	}

	/**
	 * @return labels of the level grid, e.g. "3x4"
	 */
	public String[] getLevels() {
		String[] levels = new String[GRID_LEVELS];
		for (int i = 0; i < GRID_LEVELS; i++)
			levels[i] = COLUMNS[i] + "x" + ROWS[i];
		return levels;
	}

	/**
	 * Starts the level at that position
	 */
	public void setGameSize(int position) {
		this.position = position;
		deal();
	}

	public void setGameMode(byte mode) {
		this.mode = mode;
	}

	public byte getGameMode() {
		return mode;
	}

	public void setGameListener(GameListener listener) {
		this.listener = listener;
	}

	/**
	 * Clears the points and turns of the last game
	 */
	public void clear() {
		player1_points = 0;
		player2_points = 0;
		turn = false;
		correct_cnt = 0;
		open_card = -1;
	}

	/**
	 * Deals a new board of shuffled pairs for the current level
	 */
	private void deal() {
		int cards = getRows() * getColumns();
		List<Integer> faces = new ArrayList<Integer>();
		for (int face : FACES)
			faces.add(face);
		Collections.shuffle(faces);
		faces = faces.subList(0, cards / 2);
		List<Integer> deck = new ArrayList<Integer>(faces);
		deck.addAll(faces);
		Collections.shuffle(deck);
		board = new Card[cards];
		for (int i = 0; i < cards; i++)
			board[i] = new Card(deck.get(i), true);
		cards_left = cards;
		open_card = -1;
		correct_cnt = 0;
		turn = false;
	}

	public Card[] getBoard() {
		return board;
	}

	/**
	 * Sets a restored board
	 */
	public void setBoardState(Card[] board, int cardsLeft) {
		this.board = board;
		cards_left = cardsLeft;
		open_card = -1;
	}

	public int getRows() {
		return ROWS[position];
	}

	public int getColumns() {
		return COLUMNS[position];
	}

	/**
	 * @return time of the level, in ms
	 */
	public int getLevelTime() {
		return getRows() * getColumns() * CARD_TIME;
	}

	/**
	 * Opens the touched card; the second card of a pair either scores or both close again.
	 */
	public void touchedCard(int id) {
		if (board[id].isRemoved() || id == open_card)
			return;
		if (open_card < 0) {
			open_card = id;
			listener.onCardOpen(id);
			return;
		}
		int first = open_card;
		open_card = -1;
		if (board[first].getImageID() == board[id].getImageID()) {
			board[first].removed = true;
			board[id].removed = true;
			cards_left -= 2;
			correct_cnt++;
			listener.onPairCorrect(first, id);
			int points = PAIR_POINTS;
			if (correct_cnt > 1) {
				points += COMBO_POINTS;
				listener.onBonus(COMBO_TIME);
			}
			if (turn)
				player2_points += points;
			else
				player1_points += points;
			listener.onPointsChange(player1_points, player2_points, turn, cards_left);
			if (cards_left == 0)
				listener.onLevelFinish();
		} else {
			correct_cnt = 0;
			listener.onCardOpen(id);
			listener.onCardClose(first, false);
			listener.onCardClose(id, false);
			if (mode == 1) {
				turn = !turn;
				listener.onPointsChange(player1_points, player2_points, turn, cards_left);
			}
		}
	}

	public int getCardsLeft() {
		return cards_left;
	}

	public void setCardsLeft(int cardsLeft) {
		cards_left = cardsLeft;
	}

	public int getPlayer1Points() {
		return player1_points;
	}

	public int getPlayer2Points() {
		return player2_points;
	}

	public void addPlayer1Points(int points) {
		player1_points += points;
		listener.onPointsChange(player1_points, player2_points, turn, cards_left);
	}

	/**
	 * @return false while player 1 is on turn
	 */
	public boolean getTurn() {
		return turn;
	}

	public int getCorrectCnt() {
		return correct_cnt;
	}

	/**
	 * @return 1 based level
	 */
	public int getCurrentLevel() {
		return position + 1;
	}

	public boolean hasNext() {
		return position + 1 < GRID_LEVELS;
	}

	/**
	 * Starts the next level
	 * @param resetPoints false keeps the points, as challenge does
	 */
	public void nextLevel(boolean resetPoints) {
		if (resetPoints)
			clear();
		setGameSize(position + 1);
	}

	/**
	 * Starts the level again, from no points
	 */
	public void restartLevel() {
		clear();
		deal();
	}
}
