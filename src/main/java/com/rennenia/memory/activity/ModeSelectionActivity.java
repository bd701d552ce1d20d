/*
 * Mode and level chooser: a ViewFlipper first shows single, multiplayer, challenge and help
 * buttons, then for single and multiplayer flips to a grid of levels taken from the shared Game
 * instance. Picking a level or challenge stores the mode and size on that Game object, clears the
 * saved_state preference and starts GameActivity. High scores from Scores appear with scores[0] in
 * the top text and grid level p using scores[p+1], shown only in single mode. Large screens add a
 * separate 10x10 button, and Back steps from the grid to the mode list before returning to
 * MainActivity.
 */
package com.rennenia.memory.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rennenia.applib.activity.IBackgroundSoundActivity;
import com.rennenia.applib.activity.ParentActivity;
import com.rennenia.footballclubs.R;
import com.rennenia.memory.db.Scores;
import com.rennenia.memory.logic.Game;

import java.lang.reflect.Field;
import java.util.Calendar;

public class ModeSelectionActivity extends ParentActivity implements IBackgroundSoundActivity {
	private SharedPreferences prefs;
	private Game game_handler;
	/**
	 * 0 for single, 1 for multiplayer; read by the grid adapter to decide whether HI labels show.
	 * The challenge button never changes it.
	 */
	private byte mode = 0;
	/**
	 * Indexed 0 for the top HI text, 1 to levels.length for grid levels, and 10 for the large
	 * 10x10 button.
	 */
	private int scores[];
	private TextView hi_scores[];
	private String[] levels;
	private GridViewAdapter adapter;
	private Typeface font;
	boolean ru;
	ViewFlipper flipper;
	private String MELODY = "MELODY_ID";
	private static String WINTER = "WINTER_IS_COMMING";
	
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_mode_selection);
		scores = Scores.getInstance(getApplicationContext()).getScores();
		game_handler = Game.getInstance();
		levels = game_handler.getLevels();
		// Runs on every creation of this screen, before the buttons set a new mode and size.
		game_handler.clear();
		initViews();
	}

	@Override
	public void onBackPressed() {
		// Child 1 is the level grid; Back there flips to the mode list instead of leaving the
		// screen.
		if (flipper.getDisplayedChild() == 1)
			flipper.showPrevious();
		else {
			stop_sound = false;
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			finish();
		}
	}

	@Override
	public int getBackgroundSoundID() {
		int id = getMelodyId();
		return new int[] { R.raw.gameloop1, R.raw.gameloop2, R.raw.gameloop3 }[id];
	}

	private void initViews() {
		String langcode = getResources().getConfiguration().locale.toString();

		ru = langcode.contains("ru");
		font = Typeface.createFromAsset(getAssets(), "kabelu.TTF");

		flipper = (ViewFlipper) findViewById(R.id.mode_selection_flipper);

		Button single_mode = (Button) findViewById(R.id.layout_mode_list_singleButton);
		single_mode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				game_handler.setGameMode((byte) 0);
				mode = 0;
				// On large screens the grid is redrawn so its HI labels reappear for single mode,
				// and the 10x10 score text is shown; the multiplayer button does the reverse.
				if (largeScreen()) {
					((TextView) findViewById(R.id.large_level_text)).setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				flipper.showNext();
			}
		});
		if (!ru)
			single_mode.setTypeface(font);

		TextView tv = (TextView) findViewById(R.id.textScore);
		if (!ru)
			tv.setTypeface(font);
		tv.setText("HI: " + scores[0] + " ");
		hi_scores = new TextView[levels.length];

		Button help_button = (Button) findViewById(R.id.button_help);
		help_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), HelpActivity.class));
				stop_sound = false;
				finish();
			}
		});
		if (!ru)
			help_button.setTypeface(font);

		Button multiplayer_button = (Button) findViewById(R.id.layout_mode_list_multiButton);
		multiplayer_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				game_handler.setGameMode((byte) 1);
				mode = 1;
				if (largeScreen()) {
					adapter.notifyDataSetChanged();
					((TextView) findViewById(R.id.large_level_text)).setVisibility(View.INVISIBLE);
				}
				flipper.showNext();
			}
		});
		if (!ru)
			multiplayer_button.setTypeface(font);

		Button challenge_button = (Button) findViewById(R.id.layout_mode_list_challengeButton);
		challenge_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				game_handler.setGameMode((byte) 2);
				// Challenge skips the level grid and starts directly with size 0.
				startGame(0);

			}
		});
		if (!ru)
			challenge_button.setTypeface(font);

		GridView grid = (GridView) findViewById(R.id.level_select_grid);
		grid.setAdapter(adapter = new GridViewAdapter());

		if (largeScreen()) {
			Button large_level_button = (Button) findViewById(R.id.large_level_button);
			if (!ru)
				large_level_button.setTypeface(font);
			large_level_button.setText("10x10");
			large_level_button.setVisibility(View.VISIBLE);
			large_level_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Size 9 is the same value grid position 9 would pass, and its score is
					// scores[10], matching the scores[p+1] rule.
					startGame(9);
				}
			});
			// mode is still its initial 0 here, since initViews runs from onCreate before any
			// click, so on large screens the 10x10 HI text is always filled.
			if (mode == 0) {
				TextView tv1 = (TextView) findViewById(R.id.large_level_text);
				if (!ru)
					tv1.setTypeface(font);
				tv1.setText("HI:" + scores[10] + " ");
			}
		}
		checkChristmas();
	}

	private void startGame(int position) {
		// commit() writes the flag synchronously before GameActivity is started.
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("saved_state", false).commit();
		startActivity(new Intent(getApplicationContext(), GameActivity.class));
		stop_sound = false;

		// The size is stored on the shared Game object alongside the mode set by the caller.
		game_handler.setGameSize(position);
		finish();
	}

	class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return levels.length;
		}

		@Override
		public Object getItem(int position) {
			return levels[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, so each row's
			// HI visibility follows the current mode after notifyDataSetChanged.
			convertView = getLayoutInflater().inflate(R.layout.layout_element_level, parent, false);

			Button btn = (Button) convertView.findViewById(R.id.levelButton);
			btn.setText(levels[position]);
			if (!ru)
				btn.setTypeface(font);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startGame(position);
				}
			});

			if (mode == 0) {
				hi_scores[position] = (TextView) convertView.findViewById(R.id.textSCORE);
				hi_scores[position].setVisibility(View.VISIBLE);

				if (!ru)
					hi_scores[position].setTypeface(font);
				// E.g. position 2 shows scores[3]; hi_scores keeps the latest label built for each
				// position.
				hi_scores[position].setText("HI:" + scores[position + 1] + " ");
			} else {
				hi_scores[position] = (TextView) convertView.findViewById(R.id.textSCORE);
				hi_scores[position].setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	private boolean largeScreen() {
		boolean large = false;

		Configuration conf = getResources().getConfiguration();
		try {

			// screenLayout is read reflectively; any exception, such as a missing field, leaves
			// large false and hides the 10x10 button.
			Field f = conf.getClass().getDeclaredField("screenLayout");

			int value = f.getInt(conf);
			value &= Configuration.SCREENLAYOUT_SIZE_MASK;
			// Large and extra-large screens get the separate 10x10 level button
			if (value == Configuration.SCREENLAYOUT_SIZE_LARGE || value == Configuration.SCREENLAYOUT_SIZE_XLARGE)
				large = true;
		} catch (Exception e) {

		}

		return large;
	}
	
	private int getMelodyId() {
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return prefs.getInt(MELODY, 0);
	}
	
	private void checkChristmas() {
		// No else branch: outside December or with the flag off, the layout's own logo and snow
		// settings stay.
		if (isWinterComming()) {
			((ImageView) findViewById(R.id.layout_main_logo)).setImageResource(R.drawable.logo_christmas);
			((ImageView) findViewById(R.id.image_snow)).setVisibility(View.VISIBLE);
		}
	}
	
	private boolean isWinterComming() {
		boolean winter;
		Calendar calendar = Calendar.getInstance();
		if (calendar.get(Calendar.MONTH) != Calendar.DECEMBER) {
			winter = false;
		} else {
			if (prefs == null)
				prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			winter = prefs.getBoolean(WINTER, true);
		}
		return winter;
	}

}
