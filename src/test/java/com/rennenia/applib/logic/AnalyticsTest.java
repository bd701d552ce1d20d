/*
 * Checks that opening the other-apps screen logs one Analytics line, and that after the settings
 * toggle a second opening still shows its dialog but logs nothing more.
 */
package com.rennenia.applib.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.rennenia.footballclubs.R;
import com.rennenia.memory.activity.MainActivity;
import com.rennenia.memory.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	/**
	 * Builds the main menu, from an intent another screen started when one is given, taps the
	 * other-apps button and idles the main looper so the posted work has run before the caller
	 * checks logs or dialogs.
	 */
	static Activity otherApps(Intent start) {
		Activity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		main.findViewById(R.id.button_ourapps).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void eventsSentOnlyWhileAnalyticsOn() {
		// AsyncTasks run inline on the calling thread, so the first log line exists before it is
		// read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity main = otherApps(null);
		assertEquals("com.rennenia.footballclubs: FrontApps4You/display/com.example.apps4u.puzzle/1",
				ShadowLog.getLogsForTag("Analytics").get(0).msg);
		main.findViewById(R.id.button_config).performClick();
		Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		settings.findViewById(R.id.analytics_toggle).performClick();
		settings.onBackPressed();
		otherApps(shadowOf(settings).getNextStartedActivity());
		// Two dialogs in total, one per opening, yet the log still holds only the first opening's
		// line.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertEquals(1, ShadowLog.getLogsForTag("Analytics").size());
	}
}
