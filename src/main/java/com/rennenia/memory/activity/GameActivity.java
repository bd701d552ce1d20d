/*
 * Runs one level of a card-matching game on screen: it builds a grid of card views from the board
 * held by Game, forwards taps to Game and redraws cards, scores and the clock when Game calls back
 * through GameListener. A MyTimer counts the level time down, and its Task ticks every 100 ms on
 * the UI thread to refresh the clock, end the level when time runs out in mode 2, or take overtime
 * penalty points in mode 0. Pausing, exiting, replaying and moving on go through pause, confirm
 * and result dialogs, and best scores are written to Scores. On pause the whole game is packed
 * into shared preferences, and onCreate rebuilds Game, board and timer from it when the saved flag
 * is still set.
 */
package com.rennenia.memory.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.rennenia.applib.activity.IBackgroundSoundActivity;
import com.rennenia.applib.activity.ParentActivity;
import com.rennenia.applib.logic.Settings;
import com.rennenia.footballclubs.R;
import com.rennenia.memory.db.Scores;
import com.rennenia.memory.dialog.PauseDialog;
import com.rennenia.memory.dialog.ResultDialog;
import com.rennenia.memory.dialog.SureDialog;
import com.rennenia.memory.logic.Game;
import com.google.android.gms.ads.AdListener;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Game activity, that is the room where all the game is performed and player performs action.
 *
 */
public class GameActivity extends ParentActivity implements IBackgroundSoundActivity, Game.GameListener {

	/**
	 * Key of a counting trigger checked in onResume; when Settings reports it set, it is switched
	 * off and every card is opened.
	 */
	public static final String CHEAT_MODE_TRIGGER = "cheatModeTriggerr";

	/**
	 * Handler for the UI
	 */
	private Handler ui_handler;
	/**
	 * Music pool, for short sounds (card opened)
	 */
	private SoundPool attentionPool;

	private static final int OPEN_TIME = 300; /* how long the card is open after two cards matched*/

	/**
	 * handler for the game logic
	 */
	private Game game_handler;
	/**
	 * schedules repeated threads to update time display
	 */
	private MyTimer timer;
	/**
	 * shows the remaining time
	 */
	private TextView time;
	/**
	 * left label text, for example: "cards left:", "player1:"
	 */
	private TextView text_left;
	/**
	 * right label text, for example: "player2:", "points:"
	 */
	private TextView text_right;
	/**
	 * left value display - for example: points, remaining cards
	 */
	private TextView val_left;
	/**
	 * right value display - for example: cards_left, player1 points
	 */
	private TextView val_right;
	/**
	 * shows the combo image when a bonus is gained
	 */
	private ImageView combo;
	/**
	 * combo image animation
	 */
	private AlphaAnimation combo_animation;
	/**
	 * listener for the pause dialog
	 */
	private PauseDialog.PauseDialogListener pauseListener;

	/**
	 * listener for the sure dialog
	 */
	private SureDialog.SureDialogListener sureListener;
	/**
	 * image width
	 */
	private int width;
	/**
	 * image height
	 */
	private int height;
	/**
	 * storage of preferences
	 */
	private SharedPreferences prefs = null;
	/**
	 * second at which the last penalty point was taken, to avoid double-counting
	 */
	private int last_minus_point = 1;
	/**
	 * mode of the game
	 */
	private byte mode = 0;

	/**
	 * True once a finished level ended with no cards left; read by the back, exit and replay
	 * handling and saved with the game.
	 */
	private boolean win = false;

	/**
	 * Cleared before this activity finishes through exit, replay or next level, so that the
	 * onPause which follows writes no save; onResume sets it again.
	 */
	private boolean save_the_state;
	private Scores scores_repo;

	/**
	 * Preference keys for the saved game; the card key gets the card index appended, so each card
	 * still on the board has its own image id entry.
	 */
	private final static String SAVE_STATE = "saved_state";
	private final static String SAVE_STATE_C_ID = "save_state_idCard_";
	private final static String SAVE_STATE_BOARD = "save_state_board";
	/**
	 * Second board bitmask, written and read only for levels above 8, holding cards 63 onwards.
	 */
	private final static String SAVE_STATE_BOARD_part2 = "save_state_board_part2";
	private final static String SAVE_STATE_GAME = "save_state_game";
	private final static String SAVE_STATE_P1 = "save_state_player1";
	private final static String SAVE_STATE_P2 = "save_state_player2";
	private final static String SAVE_STATE_TIME = "save_state_time";

	/**
	 * Sound pool loaded
	 */
	protected boolean attentionPoolLoaded;
	/**
	 * Sound id when card opened by user
	 */
	private int cardOpenID;
	/**
	 * Sound id when the pair of cards is properly matched
	 */
	private int attentionID;


	/**
	 * Locale flag; the custom font is not applied for Russian
	 */
	boolean ru;

	/**
	 * Preference key whose int picks the background loop in getBackgroundSoundID.
	 */
	private String MELODY = "MELODY_ID";
	/**
	 * Cards of the current level in row-major order; each index is also the id of that card's
	 * view.
	 */
	private Game.Card board[];

	/**
	 * level_finished, true once the level has ended
	 */
	private boolean level_finished;

	@Override
	public void onShowToast(int imageID, int textID) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		save_the_state = true;
		scores_repo = Scores.getInstance(getApplicationContext());
		ui_handler = new Handler();
		timer = new MyTimer();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// A set flag here means onPause wrote a save and nothing cleared it before this instance
		// was created, so Game is rebuilt from the save instead of taken as it is.
		if(prefs.getBoolean(SAVE_STATE, false)) {
			try{
				restoreGameState();
			}
			catch(Exception e) {
				// The game may not be restored yet; exit clears the current one.
				game_handler = Game.getInstance();
				exitGame();
			}
			// The save is consumed once read, so a later fresh start does not restore it again.
			prefs.edit().putBoolean(SAVE_STATE, false).commit();
			// The catch branch has already called finish through exitGame, so no views are built
			// in that case.
			if(isFinishing())
				return;
			initViews();
			// Views must exist before removed cards are hidden, since remove works on the card
			// views that createBoard made.
			for(Game.Card c: board)
				if(c.isRemoved()) c.remove();
			// A restored finished level shows its result again; cards left is set to 0 or 1 only
			// so that onLevelFinish derives the same win value. Otherwise the game waits behind
			// the pause dialog with its clock frozen.
			if(level_finished) {
				timer.stop();
				if(win) game_handler.setCardsLeft(0);
				else game_handler.setCardsLeft(1);
				onLevelFinish();
			}
			else
				pauseGame();
		} else {
			Log.i("SAVE_STATE", "No_State_to_read");
			game_handler = Game.getInstance();
			game_handler.setGameListener(this);
			board = game_handler.getBoard();
			mode = game_handler.getGameMode();
			initViews();
			// Mode 1 runs without a clock: the timer is never started, so isRunning stays true and
			// taps are still accepted.
			if(mode != 1)
				timer.start(game_handler.getLevelTime());
		}
		// Effects load only when sound is on and not muted; attentionPoolLoaded gates every play
		// call, so effects stay silent until the first load callback, or for good when no pool was
		// made.
		if(!Settings.isMute(this) && Settings.isSoundFXOn(this)) {
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			attentionPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
			attentionPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					attentionPoolLoaded = true;
				}
			});
			attentionID = attentionPool.load(this, R.raw.thecorrectanswer, 1);
			cardOpenID = attentionPool.load(this, R.raw.click, 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Resume", "MSG");
		save_the_state = true;

		if(Settings.countingTrigger(getApplicationContext(), CHEAT_MODE_TRIGGER, 0)) {
			Log.i("Cheat MODE", "MSG");
			Settings.setCountingTriggerOn(getApplicationContext(), CHEAT_MODE_TRIGGER, false);
			openAll();
		}
		// A running activity needs no save; the next onPause writes a fresh one.
		prefs.edit().putBoolean(SAVE_STATE, false).commit();
		Log.i("SAVE_STATE", "State_clear_on_resume");
	}

	@Override
	protected void onPause() {
		Log.i("SAVE_STATE", "save_State_on_pause");
		if(save_the_state)
			saveGameState();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		PauseDialog.close();
		ResultDialog.close();
		// A save written in onPause is removed here, so it outlives this activity only when the
		// process ends before onDestroy runs.
		if(prefs.getBoolean(SAVE_STATE, false)) {
			prefs.edit().putBoolean(SAVE_STATE, false).commit();
			Log.i("SAVE_STATE", "State_clear_on_destroy");
		}
		else
			Log.i("SAVE_STATE", "no_State_to_clear_on_destroy");
		// Stopping cancels the java.util.Timer thread, so no further Task ticks touch the views.
		timer.stop();
		if(attentionPool != null)
			attentionPool.release();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// While the clock is not stopped, Back only pauses; after a level ends, a mode 2 win with
		// another level asks for confirmation, any other finished level exits, and otherwise Back
		// does nothing.
		if(!timer.isStopped())
			pauseGame();
		else {
			if(mode == 2 && win && game_handler.hasNext())
				SureDialog.show(this, sureListener);
			else if(level_finished)
				exitGame();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus && !timer.isStopped())
			pauseGame();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * initialize views
	 */
	private void initViews() {
		Typeface font = Typeface.createFromAsset(getAssets(), "kabelu.TTF");
		ru = getResources().getConfiguration().locale.toString().contains("ru");

		time = (TextView) findViewById(R.id.text3_1);
		if(!ru) time.setTypeface(font);
		time.setVisibility( (mode != 1) ? View.VISIBLE : View.INVISIBLE);
		text_left = (TextView) findViewById(R.id.text1_1);
		text_right = (TextView) findViewById(R.id.text1_2);
		val_left  = (TextView) findViewById(R.id.text2_1);
		val_right = (TextView) findViewById(R.id.text2_2);
		if(!ru) {
			text_left.setTypeface(font);
			text_right.setTypeface(font);
			val_left.setTypeface(font);
			val_right.setTypeface(font);
		}

		pauseListener = new PauseDialog.PauseDialogListener() {
			@Override
			public void onResumeClicked() {
				resumeGame();
			}

			@Override
			public void onExitClicked() {
				// Mode 2 needs confirmation to leave; in mode 0 an unfinished level's current
				// points are kept as that level's best when higher.
				if(mode == 2) 
					SureDialog.show(GameActivity.this, sureListener);
				else
				{
					if(mode == 0 && !level_finished) {
						int pts = game_handler.getPlayer1Points();
						int lvl = game_handler.getCurrentLevel();
						int top = scores_repo.getScore(lvl);
						if(top < pts)
							scores_repo.updateScore(lvl, pts);
					}
					exitGame();
				}
			}
		};

		sureListener = new SureDialog.SureDialogListener() {
			@Override
			public void onYesClicked() {
				// Mode 2 keeps its best in score slot 0 rather than per level.
				if(!level_finished && mode == 2) {
					int pts = game_handler.getPlayer1Points();
					int top = scores_repo.getScore(0);
					if(top < pts)
						scores_repo.updateScore(0, pts);
				}
				
				exitGame();
				PauseDialog.close();
			}

			@Override
			public void onNoClicked() {
			}
		};

		Resources res = getResources();

		// Alpha stays at 1 from start to end, so the animation acts only as a 500 ms timer that
		// shows the combo image and hides it again.
		combo_animation = new AlphaAnimation(1.0f, 1.0f);
		combo_animation.setDuration(500);
		combo_animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				combo.setVisibility(View.VISIBLE);
				combo.invalidate();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				combo.setVisibility(View.INVISIBLE);
				combo.invalidate();
			}
		});
		combo = (ImageView) findViewById(R.id.combo_image);

		// Mode 0 shows points on the left and cards left on the right, mode 1 both players' points
		// with player 1 in red, and any other mode cards left then points; only the last uses the
		// second combo image.
		if(mode == 0) {
			text_left.setText(res.getString(R.string.text_points) + " ");
			text_right.setText(res.getString(R.string.text_cards_left) + " ");
			val_left.setText(game_handler.getPlayer1Points() + " ");
			val_right.setText(game_handler.getCardsLeft() + " ");
			combo.setImageResource(R.drawable.combo);
			time.setText(timer.getTimeLeft());
			time.invalidate();
		} else if(mode == 1) {
			text_left.setText(res.getString(R.string.text_player1) + " ");
			text_right.setText(res.getString(R.string.text_player2) + " ");
			val_left.setText(game_handler.getPlayer1Points() + " ");
			val_right.setText(game_handler.getPlayer2Points() + " ");
			text_left.setTextColor(Color.RED);
			val_left.setTextColor(Color.RED);
			combo.setImageResource(R.drawable.combo);
		} else {
			text_left.setText(res.getString(R.string.text_cards_left) + " ");
			text_right.setText(res.getString(R.string.text_points) + " ");
			val_left.setText(game_handler.getCardsLeft() + " ");
			val_right.setText(game_handler.getPlayer1Points() + " ");
			combo.setImageResource(R.drawable.combo_2);
			time.setText(timer.getTimeLeft());
			time.invalidate();
		}
		createBoard();
	}

	/**
	 * Method that calls pause dialog
	 */
	private void pauseGame() {
		// In mode 1 the timer was never started, so pause leaves it untouched and only the dialog
		// appears.
		if(timer.isRunning()) {
			timer.pause();
		}
		PauseDialog.show(this, pauseListener);
	}

	/**
	 * Resume the game after pause
	 */
	private void resumeGame() {
		if(timer.isPaused())
			timer.resume();
		PauseDialog.close();
	}

	/**
	 * Stop the game
	 */
	private void stopGame() {
		if(timer.isRunning())
			timer.stop();
	}

	/**
	 * Exit the game
	 */
	private void exitGame() {
		timer.stop();
		game_handler.clear();
		// Cleared so that the onPause following finish does not save the game that was just
		// cleared.
		save_the_state = false;
		startActivity(new Intent(getApplicationContext(), ModeSelectionActivity.class));
		stop_sound = false;
		finish();
	}

	/**
	 * Create the game board and all the views
	 */
	private void createBoard() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int rows = game_handler.getRows();
		int cols = game_handler.getColumns();
		// Cells share the screen evenly after 20 px of width margin, over 68% of the screen
		// height.
		if(rows > 0 && cols > 0) {
			width =  (displaymetrics.widthPixels - 20) / cols;
			height = (int)(displaymetrics.heightPixels * 0.68f) / rows;
			// Boards under 35 cards keep the 50:65 card ratio by shrinking the side that is too
			// large; on a 1080x1920 screen with 5 rows and 4 columns, width is 1060/4 = 265 and
			// height 1305/5 = 261, and since 265*65 > 261*50, width becomes 200.
			if(rows*cols < 35)
			{
				if(width*65 > height*50)
					width = (int)(height * 0.7692308f); //50/65 is the image aspect ratio
				else
					height = (int)(width * 1.3f);
			}
			TableLayout tl = (TableLayout)findViewById(R.id.game_board_grid);
			for(int i=0; i<rows; ++i)
				tl.addView(createRow(i, rows, cols));
		}
	}

	/**
	 * Creates a row
	 * @param y index of the row
	 * @param rows number of rows
	 * @param cols number of columns
	 * @return the row
	 */
	private TableRow createRow(int y, int rows, int cols) {
		TableRow row = new TableRow(getApplicationContext());
		row.setHorizontalGravity(Gravity.CENTER);
		for(int x=0; x<cols; ++x) {
			// Row-major index: with 4 columns, column 1 of row 2 is card 9.
			View temp = createCard(y*cols + x);
			row.addView(temp);
			// Width and height are set after addView because the row supplies the layout params
			// when the view is added; before that a new view has none.
			temp.getLayoutParams().height = height;
			temp.getLayoutParams().width = width;
		}
		return row;
	}

	/**
	 * Creates a card
	 * @param id of the card to create
	 * @return the created card view
	 */
	private View createCard(int id) {
		board[id].view = new ImageView(getApplicationContext());
		board[id].view.setBackgroundResource(R.drawable.card);
		// The view id is the board index, which the click handler passes to Game.
		board[id].view.setId(id);
		board[id].view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps count only while the timer runs, so paused and finished games ignore them.
				if(timer.isRunning())
					game_handler.touchedCard(v.getId());
			}
		});
		return board[id].view;
	}

	/**
	 * This method opens the card. And plays the sound !
	 * @param card_id id of the card that has to be open
	 */
	@Override
	public void onCardOpen(int card_id) {
		board[card_id].open();
		// The click plays only after the sound pool has reported a load.
		if(attentionPoolLoaded)
			attentionPool.play(cardOpenID, 1f, 1f, 1, 0, 1.f);
	}

	/**
	 * Closes the card. Does it without animation if immediately is set to true.
	 * @param card_id id of the card to close
	 * @param immediately should the action be instant
	 */
	@Override
	public void onCardClose(int card_id, boolean immediately) {
		board[card_id].close(immediately);
	}


	/**
	 * A listener for the Game Logic class, will be called when pair of cards is matched correct
	 * @param first_card_id id of the first card
	 * @param second_card_id id of the second card
	 */
	@Override
	public void onPairCorrect(final int first_card_id, final int second_card_id) {
		// The second card is opened with its click sound before the match sound; both cards are
		// removed OPEN_TIME ms later, so the pair is first seen face up.
		onCardOpen(second_card_id);
		if(attentionPoolLoaded)
			attentionPool.play(attentionID, 1f, 1f, 1, 0, 1.f);
		ui_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				board[first_card_id].remove();
				board[second_card_id].remove();
			}
		}, OPEN_TIME);
	}

	/**
	 * A listener for Game Logic class, will be called when player gets a bonus
	 * @param bonus_delta value of the bonus time in milliseconds
	 */
	@Override
	public void onBonus(int bonus_delta) {
		// Only mode 2 turns the bonus into clock time by moving the deadline by bonus_delta ms;
		// every mode shows the combo image.
		if(mode == 2) {
			timer.changeTimeMillis(bonus_delta);
			time.setText(timer.getTimeLeft());
			time.invalidate();
		}
		combo.startAnimation(combo_animation);
	}

	/**
	 * method called when the number of points changes and the displays has to be momentarily updated
	 * as well as cards left number
	 * @param player1_pts points count of first player
	 * @param player2_pts points count of second player
	 * @param turn player turn
	 * @param cards_left number of cards on the board
	 */
	@Override
	public void onPointsChange(int player1_pts, int player2_pts, boolean turn, int cards_left) {
		if(mode == 1) {
			// turn false highlights player 1 in red, true highlights player 2.
			if(!turn) {
				text_left.setTextColor(Color.RED);
				val_left.setTextColor(Color.RED);
				text_right.setTextColor(Color.BLACK);
				val_right.setTextColor(Color.BLACK);
			} else {
				text_left.setTextColor(Color.BLACK);
				val_left.setTextColor(Color.BLACK);
				text_right.setTextColor(Color.RED);
				val_right.setTextColor(Color.RED);
			}
			val_left.setText(player1_pts + " ");
			val_right.setText(player2_pts + " ");
		} else if(mode == 0) {
			val_left.setText(player1_pts + " ");
			val_right.setText(cards_left + " ");
		} else {
			// Mode 2 shows the same values as mode 0, on swapped sides.
			val_right.setText(player1_pts + " ");
			val_left.setText(cards_left + " ");
		}
	}

	@Override
	public void onLevelFinish() {
		// Stopping the timer first makes later Task ticks skip their checks, so running out of
		// time does not finish the level twice.
		stopGame();  //stop the timer
		level_finished = true;
		// win depends only on no cards remaining, which the restore path in onCreate relies on.
		win = 0 == game_handler.getCardsLeft();
		// Whole seconds left become the bonus: 45300 ms left gives 45.
		int bonus = timer.getTimeLeftVal() / 1000;
		String timeLeft = timer.getTimeLeft();
		ResultDialog.show(this, bonus, timeLeft, new ResultDialog.ResultDialogListener() {
			@Override
			public void onReplayClicked() {
				if (mode == 2 && win)
					SureDialog.show(GameActivity.this, sureListener);
				else {
					game_handler.restartLevel();
					// Replay and next both move Game on, then start a new instance of this
					// activity, with saving off so the old one leaves no save behind.
					save_the_state = false;
					startActivity(new Intent(getApplicationContext(), GameActivity.class));
					stop_sound = false;
					finish();
				}
			}

			@Override
			public void onNextClicked() {
				game_handler.nextLevel(mode != 2);
				save_the_state = false;
				startActivity(new Intent(getApplicationContext(), GameActivity.class));
				stop_sound = false;
				finish();
			}

			@Override
			public void onExitClicked() {
				if(mode == 2 && win && game_handler.hasNext())
					SureDialog.show(GameActivity.this, sureListener);
				else
					exitGame();
			}
			@Override
			public boolean interstitial(AdListener listener) {
				return GameActivity.this.interstitial(true, listener, 10000L);
			}
		});

		// Mode 2 keeps a single best in slot 0; mode 0 adds the time bonus and keeps a best per
		// level, so 120 points with 45 s left records 165 when higher; mode 1 records nothing.
		if (mode == 2) {
			int pts = game_handler.getPlayer1Points();
			int top = scores_repo.getScore(0);
			if (top < pts)
				scores_repo.updateScore(0, pts);
		}
		else if (mode == 0) {
			int pts = game_handler.getPlayer1Points() + bonus;
			int lvl = game_handler.getCurrentLevel();
			int top = scores_repo.getScore(lvl);
			if (top < pts)
				scores_repo.updateScore(lvl, pts);
		}

	}

	/**
	 * Calls open on every card in the board.
	 */
	private void openAll() {
		for(Game.Card c: board)
			c.open();
	}

	/**
	 * Writes the saved flag, the packed game fields, both players' points, the ms left and an
	 * image id for each card still present; commit writes synchronously before the activity goes
	 * on pausing.
	 */
	private void saveGameState() {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(SAVE_STATE, true);
		int curr = game_handler.getCurrentLevel();
		// Bit layout: bit 0 win, bit 1 finished, bit 2 turn, bits 3-4 mode, bits 5-8 level, bits
		// 9-16 correct count, bit 17 up the last penalty second. Win and finished, turn false,
		// mode 2, level 3, 5 correct and last_minus_point 1 give 1+2+16+96+2560+131072 = 133747.
		int game_state = 0;
		game_state |= (win? 1:0);
		game_state |= (level_finished? 1:0) << 1;
		game_state |= (game_handler.getTurn()? 1:0) << 2;
		game_state |= (mode) << 3;
		game_state |= (curr) << 5;
		game_state |= game_handler.getCorrectCnt() << 9;
		game_state |= (last_minus_point) << 17;
		edit.putInt(SAVE_STATE_GAME, game_state);
		edit.putInt(SAVE_STATE_P1, game_handler.getPlayer1Points());
		edit.putInt(SAVE_STATE_P2, game_handler.getPlayer2Points());
		edit.putInt(SAVE_STATE_TIME, timer.getTimeLeftVal());
		Log.i("SAVE_STATE", "saving_time:"+timer.getTimeLeftVal());

		// Levels above 8 split the board over two longs: cards 0-62 use bits 0-62 of the first,
		// and cards 63 up use the same bits of the second.
		if(curr > 8)
		{
			long board_state_1 = 0;
			long board_state_2 = 0;
			long mask = 1;
			for(int cardIndex = 0, highCardIndex = 63; cardIndex < 63; cardIndex++, highCardIndex++)
			{
				if (!board[cardIndex].isRemoved()) {
					board_state_1 |= mask;
					edit.putInt(SAVE_STATE_C_ID + cardIndex, board[cardIndex].getImageID());
				}
				if(highCardIndex < board.length && !board[highCardIndex].isRemoved()){
					board_state_2 |= mask;
					edit.putInt(SAVE_STATE_C_ID + highCardIndex, board[highCardIndex].getImageID());
				}
				mask <<= 1;
			}
			edit.putLong(SAVE_STATE_BOARD, board_state_1);
			edit.putLong(SAVE_STATE_BOARD_part2, board_state_2);
		}
		else
		{
			// Card i maps to bit i; with four cards where only card 1 is removed the mask is
			// binary 1101, that is 13, and ids are stored for cards 0, 2 and 3.
			long board_state = 0;
			long mask = 1;
			for (int i = 0; i < board.length; i++) {
				if (!board[i].isRemoved()) {
					board_state |= mask;
					edit.putInt(SAVE_STATE_C_ID + i, board[i].getImageID());
				}
				mask <<= 1;
			}
			edit.putLong(SAVE_STATE_BOARD, board_state);
		}
		edit.commit();
	}

	private void restoreGameState() {
		int game_state = prefs.getInt(SAVE_STATE_GAME,-1);
		int p1_points = prefs.getInt(SAVE_STATE_P1,-1);
		int p2_points = prefs.getInt(SAVE_STATE_P2,-1);
		int time = prefs.getInt(SAVE_STATE_TIME, 0);
		// Fields are peeled off from the top, each shifted down and its bits then subtracted:
		// 133747 gives last_minus_point 1 and leaves 2675, which gives 5 correct, then 115 gives
		// level 3, 19 gives mode 2, and 3 gives turn false, finished and win. A negative penalty
		// second comes back intact because >> keeps the sign.
		last_minus_point = game_state >> 17;
		game_state -= (last_minus_point) << 17;
		int correct_cnt = game_state >> 9;
		game_state -= correct_cnt << 9;
		int curr = game_state >> 5;
		game_state -= curr << 5;
		mode = (byte)( game_state >> 3) ;
		game_state -= mode << 3;
		boolean turn = game_state >> 2 == 1;
		game_state -= turn? 4:0;
		level_finished = (game_state >> 1) == 1;
		game_state -= (level_finished)? 2 : 0;
		win = game_state == 1;

		boolean large_screen = largeScreen();
		game_handler = Game.getInstance(curr, correct_cnt, turn, large_screen, p1_points, p2_points);
		game_handler.setGameListener(this);
		// The new timer is started and at once paused, so the saved remaining time stays frozen
		// until the pause dialog resumes it.
		timer.stop();
		timer = new MyTimer();
		if(mode != 1)
		{
			timer.start(time);
			timer.pause();
		}
		Log.i("SAVE_STATE", "restoring_time:"+time);

		int rows = game_handler.getRows();
		int cols = game_handler.getColumns();
		// Cards are rebuilt from the same bit layout saveGameState wrote; removed cards get image
		// id 0 and are not counted in cards left.
		board = new Game.Card[rows*cols];
		int cards_left_cnt = 0;
		if(curr > 8) {
			long mask = 1;
			long board_state_1 = prefs.getLong(SAVE_STATE_BOARD, 0);
			long board_state_2 = prefs.getLong(SAVE_STATE_BOARD_part2, 0);
			for (int cardIndex = 0, highCardIndex = 63; cardIndex < 63; cardIndex++, highCardIndex++)
			{
				boolean not_removed = (board_state_1 & mask) > 0;
				int im_id = 0;
				if(not_removed) {
					cards_left_cnt++;
					im_id = prefs.getInt(SAVE_STATE_C_ID + cardIndex, 0);
				}
				board[cardIndex] = game_handler.new Card(im_id, not_removed);

				if(highCardIndex < board.length)
				{
					not_removed = (board_state_2 & mask) > 0;
					im_id = 0;
					if (not_removed) {
						cards_left_cnt++;
						im_id = prefs.getInt(SAVE_STATE_C_ID + highCardIndex, 0);
					}
					board[highCardIndex] = game_handler.new Card(im_id, not_removed);
				}
				mask <<= 1;
			}
		}
		else
		{
			long board_state = prefs.getLong(SAVE_STATE_BOARD, 0);
			long mask = 1;
			for (int cardIndex = 0; cardIndex < rows * cols; cardIndex++) {
				boolean not_removed = (board_state & mask) > 0;
				int im_id = 0;
				if(not_removed) {
					cards_left_cnt++;
					im_id = prefs.getInt(SAVE_STATE_C_ID + cardIndex, 0);
				}
				board[cardIndex] = game_handler.new Card(im_id, not_removed);
				mask <<= 1;
			}
		}
		// Game takes the rebuilt board and the count of cards still present.
		game_handler.setBoardState(board, cards_left_cnt);
	}

	/**
	 * If this device is large screen or not
	 * @return large screen
	 */
	private boolean largeScreen() {
		boolean large = false;
		Configuration conf = getResources().getConfiguration();
		try {
			// screenLayout is read through reflection; any failure leaves the answer false.
			Field field = conf.getClass().getDeclaredField("screenLayout");
			int screenType = field.getInt(conf) & Configuration.SCREENLAYOUT_SIZE_MASK;
			if ((screenType == Configuration.SCREENLAYOUT_SIZE_LARGE) || (screenType == Configuration.SCREENLAYOUT_SIZE_XLARGE))
				large = true;
		} catch (Exception e) {
		}
		return large;
	}

	private int getMelodyId() {
		// Loads prefs here if onCreate has not set them yet.
		if(prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}
		return prefs.getInt(MELODY, 0);
	}

	@Override
	public int getBackgroundSoundID() {
		int id = getMelodyId();
		final int[] melodies = new int[]{
				R.raw.gameloop1,
				R.raw.gameloop2,
				R.raw.gameloop3,
		};
		// The stored index picks one of three loops; the default 0 picks the first.
		return melodies[id];
	}


	/**
	 * thread like timer, with modification such as pause, etc.
	 */
	class MyTimer {

		/**
		 * time_left holds the frozen remaining ms while paused or stopped; end_time is the
		 * wall-clock deadline while running.
		 */
		private long time_left;
		private long end_time = 0;
		private Timer inside_timer = new Timer();
		private boolean started = false;
		private boolean paused = false;
		private boolean stopped = false;


		public MyTimer() {}

		private void start(int time_amount_millis) {
			if(!started) {
				started = true;
				paused = false;
				end_time = System.currentTimeMillis() + time_amount_millis;
				// Ticks every 100 ms starting now; a second start is ignored through started.
				inside_timer.scheduleAtFixedRate(new Task(), 0, 100);
			}
		}

		private void pause() {
			if(isStarted() && !paused)
			{
				time_left = getTimeLeftVal();
				paused = true;
				Log.i("TIMER_", "pause_time_left: "+time_left);
			}
		}

		private void stop() {
			// Freezes the remaining time and cancels the timer for good, since a cancelled
			// java.util.Timer accepts no new tasks.
			time_left = getTimeLeftVal();
			stopped = true;
			inside_timer.cancel();
			inside_timer.purge();
		}

		private void resume() {
			if(paused) {
				// The new deadline is built from the frozen remainder, so time spent paused is not
				// counted.
				end_time = System.currentTimeMillis() + time_left;
				paused = false;
			}
		}

		private void changeTimeMillis(int time_delta) {
			end_time += time_delta;
		}

		public String getTimeLeft() {
			long time = ( (!paused && !stopped) ? (end_time - System.currentTimeMillis()) : time_left);
			// Integer division truncates toward zero, so -65000 ms gives minutes -1 and seconds -5
			// before the sign handling below.
			int seconds = (int) (time / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;

			// For negative times the sign is dropped from the seconds and moved to the minutes:
			// -5000 ms gives "-00:05", -60000 ms gives "-01:00", -65000 ms gives "-01:05", and
			// 125000 ms gives "02:05".
			String sec = (seconds > 9) ? "" + seconds: (seconds >= 0) ? "0" + seconds : (seconds > -10) ? "0" + (seconds*(-1)) : "" + (seconds*(-1));

			String min = (minutes > 9) ? "" + minutes : (minutes > 0) ? "0" + minutes : (minutes == 0 && seconds >= 0) ? "0" + minutes : ((minutes > -10) ? ("-0" + (minutes*(-1))): ""+minutes);

			return min+":"+sec;
		}

		public int getTimeLeftVal(){
			// Live value while running and frozen value otherwise; it turns negative once the
			// deadline has passed.
			return ( (!paused && !stopped) ? (int)(end_time - System.currentTimeMillis()) : (int)time_left );
		}

		public boolean isPaused() {
			return paused;
		}

		public boolean isStarted() {
			return started;
		}

		public boolean isStopped() {
			return stopped;
		}

		/**
		 * Also true for a timer that was never started, which keeps taps working in mode 1.
		 */
		public boolean isRunning() {return !stopped && !paused;}
	}

	private class Task extends TimerTask {
		@Override
		public void run() {
			// The tick runs on the Timer's own thread, so all view and game work is posted to the
			// UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (timer.isRunning()) {
						time.setText(timer.getTimeLeft());
						time.invalidate();
						int t_m = timer.getTimeLeftVal();
						// Below 300 ms left, mode 2 ends the level, while mode 0 keeps playing
						// into negative time and loses points.
						if (t_m < 300) {
							if (mode == 2)
								onLevelFinish();
							else if (mode == 0) {
								// Division truncates toward zero: -10500 ms gives -10, a multiple
								// of 10 that differs from the last penalty second, so one point is
								// taken and later ticks in that second skip it; -500 ms gives 0
								// and costs nothing.
								t_m /= 1000;
								// one penalty point every 10 seconds of overtime
								if (t_m < 0 && last_minus_point != t_m) {
									if ((t_m % 10) == 0) {
										game_handler.addPlayer1Points(-1);
										last_minus_point = t_m;
									}
								}
							}
						}
					}
				}
			});
		}
	}
}
