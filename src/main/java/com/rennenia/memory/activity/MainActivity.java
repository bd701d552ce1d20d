/*
 * Home screen: wires buttons to the mode-selection and settings screens, the about dialog and a
 * mute toggle, and reports the shop, share, Facebook and other-apps button ids to the base class.
 * On each resume it redraws the mute icon from Settings and swaps the logo and snow image for a
 * Christmas version when the month and a stored flag allow. The melody id and the winter flag are
 * both read from one lazily fetched SharedPreferences instance.
 */
package com.rennenia.memory.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.rennenia.applib.activity.EasyMainActivity;
import com.rennenia.applib.activity.IBackgroundSoundActivity;
import com.rennenia.applib.logic.Settings;
import com.rennenia.footballclubs.R;
import com.rennenia.memory.dialog.AboutUsDialog;

import java.util.Calendar;

public class MainActivity extends EasyMainActivity implements IBackgroundSoundActivity {
	private Typeface font;
	private View music_button;
	private String MELODY = "MELODY_ID";
	private static String WINTER = "WINTER_IS_COMMING";
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle, -1 - 128, 0, 0);
		setContentView(R.layout.activity_main);
		initViews();
	}
	
	@Override
	protected void onResume() {
		// Both refreshes run on every resume, not only in onCreate, so a mute change made on
		// another screen or a change of month shows when the user comes back.
		super.onResume();
		refreshMusicButton();
		checkChristmas();
	}
	
	@Override
	protected int getShopButtonID() {
		return R.id.main_shop_button;
	}
	
	@Override
	protected int getShareButtonID() {
		return R.id.button_share;
	}
	
	@Override
	protected int getFacebookLikeButtonID() {
		return R.id.button_facebook;
	}
	
	@Override
	protected int getOtherAppsButtonID() {
		return R.id.button_ourapps;
	}
	
	@Override
	public int getBackgroundSoundID() {
		int id = getMelodyId();
		return new int[] { R.raw.gameloop1, R.raw.gameloop2, R.raw.gameloop3 }[id];
	}
	
	private int getMelodyId() {
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return prefs.getInt(MELODY, 0);
	}
	
	private void initViews() {
		
		font = Typeface.createFromAsset(getAssets(), "kabelu.TTF");

		String l = getResources().getConfiguration().locale.toString();
		// Russian locales skip the kabelu font on every button below; e.g. "en_US" gets it,
		// "ru_RU" does not.
		boolean ru = l.contains("ru");

		Button button = (Button) findViewById(R.id.button_start);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stop_sound = false;
				startActivity(new Intent(getApplicationContext(), ModeSelectionActivity.class));
				finish();
			}
		});
		if (!ru)
			button.setTypeface(font);

		if (!ru)
			((Button) findViewById(R.id.button_share)).setTypeface(font);

		button = (Button) findViewById(R.id.button_config);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stop_sound = false;
				startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
				finish();
			}
		});
		if (!ru)
			button.setTypeface(font);
		
		button = (Button) findViewById(R.id.button_about);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutUsDialog.show(MainActivity.this);
			}
		});
		if (!ru)
			button.setTypeface(font);

		if (!ru)
			((Button) findViewById(R.id.button_ourapps)).setTypeface(font);

		music_button = (Button) findViewById(R.id.button_main_sound);
		music_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored mute flag and immediately redraws the icon, since onResume does
				// not run for a change made on this screen.
				Settings.setMute(MainActivity.this, !Settings.isMute(MainActivity.this));
				refreshMusicButton();
			}
		});
		refreshMusicButton();
	}

	private void refreshMusicButton() {
		music_button.setBackgroundResource((Settings.isMute(this)) ? R.drawable.button_music_off_selector : R.drawable.button_music_on_selector);
	}
	
	private void checkChristmas() {
		// Both branches set the logo and snow explicitly, so once December ends the screen reverts
		// on the next resume.
		if (isWinterComming()) {
			((ImageView) findViewById(R.id.layout_main_logo)).setImageResource(R.drawable.logo_christmas);
			((ImageView) findViewById(R.id.image_snow)).setVisibility(View.VISIBLE);
		} else {
			((ImageView) findViewById(R.id.layout_main_logo)).setImageResource(R.drawable.logo);
			((ImageView) findViewById(R.id.image_snow)).setVisibility(View.INVISIBLE);
		}
	}
	
	
	private boolean isWinterComming() {
		boolean winter;
		Calendar calendar = Calendar.getInstance();
		// Outside December the flag is not read at all; in December the WINTER_IS_COMMING
		// preference decides and defaults to true, so with nothing stored the Christmas logo
		// shows.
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
