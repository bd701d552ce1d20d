/*
 * Builds the settings screen from stored preferences and writes each change back as the user makes
 * it: a melody spinner, music, sound-effect and analytics checkboxes, a score reset behind a
 * confirmation dialog, and a winter theme toggle shown only in December. Melody and winter choices
 * live in the default SharedPreferences, which whichever accessor runs first loads into prefs; the
 * other toggles go through Settings. Touches that reach the activity feed a GestureDetector, whose
 * callbacks move the gesture counter through a fixed sequence that switches on a cheat trigger.
 * Back opens MainActivity and finishes this screen.
 */
package com.rennenia.memory.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.rennenia.applib.activity.IBackgroundSoundActivity;
import com.rennenia.applib.activity.ParentActivity;
import com.rennenia.applib.logic.Settings;
import com.rennenia.footballclubs.R;
import com.rennenia.memory.db.Scores;
import com.rennenia.memory.dialog.SureDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class SettingsActivity extends ParentActivity implements IBackgroundSoundActivity {

    CheckBox checkMusic;
    CheckBox checkSoundFX;
    CheckBox checkAnalytics;
    /**
     * Step reached in the hidden gesture sequence: 0 idle, 1 after a long press, 2 after a right
     * swipe, 3 after a tap, 4 after a left swipe. A long press at step 4 fires the trigger.
     */
    protected int gesture;

    /**
     * Locale flags set in initViews; when either is true, the custom font is not applied to the
     * reset button.
     */
    private boolean ru, es;

    private CheckBox winterCheck;
    private SharedPreferences prefs;
    /**
     * Preference key for the winter theme flag. It is read with a default of true, so the theme
     * stays on until the user turns it off.
     */
    private static String WINTER = "WINTER_IS_COMMING";

    /**
     * Preference key for the selected melody index, which getBackgroundSoundID uses to pick one of
     * three tracks.
     */
    private String MELODY = "MELODY_ID";
    private Spinner spinnerMelody;

    private GestureDetector gestureScanner;
    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run after setContentView because it looks up views in this layout.
        setContentView(R.layout.activity_config);
        initViews();
        initGestures();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs in onResume rather than onCreate, so the December check and the theme are
        // re-evaluated each time the screen returns to the foreground. Each call attaches the
        // winter checkbox listener again.
        checkChristmas();
    }

    private void initViews() {
        // Substring match on the locale string, so any locale whose text contains "ru" or "es",
        // such as "ru_RU", sets the flag.
        ru = getResources().getConfiguration().locale.toString().contains("ru");
        es = getResources().getConfiguration().locale.toString().contains("es");
        font = Typeface.createFromAsset(getAssets(), "kabelu.TTF");

        spinnerMelody = (Spinner) findViewById(R.id.spinnerMelody);
        // Only the first three names are listed, matching the three tracks in
        // getBackgroundSoundID. The array must hold at least three entries or this throws.
        String[] arr = getResources().getStringArray(R.array.melody_names);
        ArrayList<String> list = new ArrayList<String>();
        list.add(arr[0]);
        list.add(arr[1]);
        list.add(arr[2]);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMelody.setAdapter(dataAdapter);
        // Restores the stored index, which must lie in 0..2 to fit this three-item list.
        spinnerMelody.setSelection(getMelodyId());
        spinnerMelody.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the new index first, so getBackgroundSoundID, called just below, already
                // returns the new track.
                setMelodyId(i);
                // Playback restarts only when music is on and not muted, so picking a melody never
                // starts sound the user has turned off.
                if (Settings.isSoundBGOn(SettingsActivity.this) && !Settings.isMute(SettingsActivity.this)) {
                    Settings.stopSoundBG();
                    Settings.startSoundBGIfIsON(SettingsActivity.this, getBackgroundSoundID());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        checkMusic = (CheckBox) findViewById(R.id.checkBoxMusic);
        // The state is set before the listener is attached, so restoring it does not write the
        // preference back.
        checkMusic.setChecked(Settings.isSoundBGOn(getApplicationContext()));
        checkMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The current track id is passed along so that turning music on can start the
                // chosen melody.
                Settings.setSoundBGOn(getApplicationContext(), isChecked, getBackgroundSoundID());
            }
        });
        checkSoundFX = (CheckBox) findViewById(R.id.checkBoxSound);
        checkSoundFX.setChecked(Settings.isSoundFXOn(getApplicationContext()));
        checkSoundFX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.setSoundFXOn(getApplicationContext(), isChecked);
            }
        });

        checkAnalytics = (CheckBox) findViewById(R.id.analytics_toggle);
        checkAnalytics.setChecked(Settings.isAnalyticsOn(getApplicationContext(), true));
        checkAnalytics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.setAnalyticsOn(getApplicationContext(), isChecked);

            }
        });

        Button resetButton = (Button) findViewById(R.id.buttonReset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scores are cleared only on Yes; No does nothing.
                SureDialog.show(SettingsActivity.this, new SureDialog.SureDialogListener() {
                    @Override
                    public void onYesClicked() {
                        Scores.getInstance(getApplicationContext()).clearScores();
                    }

                    @Override
                    public void onNoClicked() {
                    }
                }, getString(R.string.toast_clear_scores));
            }
        });

        if (!ru && !es) {
            resetButton.setTypeface(font);
        }
    }

    // Long press, swipe right, tap, swipe left, long press enables cheat mode
    private void initGestures() {
        gestureScanner = new GestureDetector(this, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                // A tap counts only right after the right swipe; at any other step it leaves the
                // counter unchanged.
                if (gesture == 2)
                    gesture = 3;
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press both starts and ends the sequence. At step 4 it enables the trigger
                // and resets to 0; at any other step it restarts at 1, so a stray long press
                // mid-sequence starts over.
                if (gesture == 4) {
                    Settings.setCountingTriggerOn(getApplicationContext(), GameActivity.CHEAT_MODE_TRIGGER, true);
                    Toast toast = Toast.makeText(getApplicationContext(), "Cheat Mode", Toast.LENGTH_LONG);
                    toast.show();
                    gesture = 0;
                } else
                    gesture = 1;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                // distanceX is the previous x minus the current x. A value below -10 means the
                // finger moved right, and one above 10 means it moved left. Other steps ignore
                // scrolling.
                if (gesture == 1 && distanceX < -10)
                    gesture = 2;
                else if (gesture == 3 && distanceX > 10)
                    gesture = 4;
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity explicitly and finishes this one, so back always lands on the main
        // screen. The inherited stop_sound is cleared before finishing.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        stop_sound = false;
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Only touches that no child view consumes reach the activity, so the sequence must be
        // drawn on empty parts of the screen.
        return gestureScanner.onTouchEvent(me);
    }

    @Override
    public int getBackgroundSoundID() {
        int id = getMelodyId();
        // Example: stored index 1 gives R.raw.gameloop2. An index outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        return (new int[]{R.raw.gameloop1, R.raw.gameloop2, R.raw.gameloop3})[id];
    }

    private void checkChristmas() {
        // Calendar.MONTH is zero-based, but it is compared against Calendar.DECEMBER, so this
        // matches the twelfth month. In other months the toggle section keeps its visibility from
        // the layout.
        if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) {
            findViewById(R.id.winter_settings).setVisibility(View.VISIBLE);
            winterCheck = (CheckBox) findViewById(R.id.christmas_toggle);
            winterCheck.setChecked(isWinterComming());
            winterCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setWinterComming(isChecked);
                    updateChristmasTheme();
                }
            });
        }
        // Runs in every month, so the normal logo and hidden snow are restored once December is
        // over.
        updateChristmasTheme();
    }

    private void updateChristmasTheme() {
        // The Christmas look needs both December and the stored flag. Because the flag defaults to
        // true, the look appears in December unless the user turns it off.
        if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER && isWinterComming()) {
            ((ImageView) findViewById(R.id.imageViewLogo)).setImageResource(R.drawable.logo_christmas);
            findViewById(R.id.image_snow).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findViewById(R.id.imageViewLogo)).setImageResource(R.drawable.logo);
            // INVISIBLE keeps the snow image's space in the layout, unlike GONE.
            findViewById(R.id.image_snow).setVisibility(View.INVISIBLE);
        }
    }

    private boolean isWinterComming() {
        // Every accessor fills prefs lazily, so they can be called in any order.
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean(WINTER, true);
    }

    private void setWinterComming(boolean winter) {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(WINTER, winter);
        // commit writes synchronously and returns only once the value is stored.
        editor.commit();
    }

    private int getMelodyId() {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to 0, the first melody.
        return prefs.getInt(MELODY, 0);
    }

    private void setMelodyId(int melody) {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(MELODY, melody);
        editor.commit();
    }
}
