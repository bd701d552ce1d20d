/*
 * Help screen that plays one of three background loops chosen by a stored preference, applies
 * custom asset fonts to its texts and buttons unless the locale is Russian, and on Back returns to
 * ModeSelectionActivity and closes itself.
 */
package com.rennenia.memory.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.rennenia.applib.activity.IBackgroundSoundActivity;
import com.rennenia.applib.activity.ParentActivity;
import com.rennenia.footballclubs.R;

public class HelpActivity extends ParentActivity implements IBackgroundSoundActivity {
	private String MELODY = "MELODY_ID";
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_help);
		initViews();
	}
	
	@Override
	public void onBackPressed() {
		startActivity(new Intent(getApplicationContext(), ModeSelectionActivity.class));
		// Cleared between starting the next screen and finish(), matching every other screen
		// transition in these activities.
		stop_sound = false;
		finish();
	}
	
	@Override
	public int getBackgroundSoundID() {
		int id = getMelodyId();
		return new int[] { R.raw.gameloop1, R.raw.gameloop2, R.raw.gameloop3 }[id];
	}
	
	private void initViews() {
		String langcode = getResources().getConfiguration().locale.toString();
		// Matches any locale string containing "ru", e.g. "ru_RU"; for such locales the default
		// typeface is kept and neither font below is loaded.
		boolean ru = langcode.contains("ru");

		Typeface font;
		if (!ru) {
			font = Typeface.createFromAsset(getAssets(), "kabeln.TTF");
			((TextView)findViewById(R.id.textView1)).setTypeface(font);
			((TextView)findViewById(R.id.textView2)).setTypeface(font);
			((TextView)findViewById(R.id.textView3)).setTypeface(font);
			((TextView)findViewById(R.id.textView4)).setTypeface(font);
			
			font = Typeface.createFromAsset(getAssets(), "kabelu.TTF");
			((Button)findViewById(R.id.layout_help_list_singleButton)).setTypeface(font);
			((Button)findViewById(R.id.layout_help_list_multiButton)).setTypeface(font);
			((Button)findViewById(R.id.layout_help_list_challengeButton)).setTypeface(font);
		}
		
	}
	
	

	private int getMelodyId() {
		// The preferences object is fetched once and then cached in prefs.
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return prefs.getInt(MELODY, 0);
	}

}
