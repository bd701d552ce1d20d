/*
 * Resolves the launcher intent, checks that it names MainActivity, starts that screen and prints
 * its visible texts and images by walking the view tree. The logo and the snow image are checked
 * against the current month, with December expecting the Christmas logo and a visible snow layer.
 */
package com.rennenia.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennenia.footballclubs.R;
import com.rennenia.memory.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * Starts the app as its launcher does and prints what the main menu shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensMainMenu() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Built from the manifest's launcher entry, as the home screen would build it.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		View root = main.findViewById(android.R.id.content);
		StringBuilder shown = new StringBuilder("Main menu of " + context.getPackageName() + ":\n");
		print(root, shown);
		System.out.println(shown);

		// Read when the test runs, so the expected logo follows the machine's clock rather than a
		// fixed date.
		boolean december = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER;
		ImageView logo = main.findViewById(R.id.layout_main_logo);
		assertEquals(december ? R.drawable.logo_christmas : R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		assertEquals(december ? View.VISIBLE : View.INVISIBLE, main.findViewById(R.id.image_snow).getVisibility());
		assertEquals(R.drawable.button_music_on_selector, shadowOf(main.findViewById(R.id.button_main_sound).getBackground()).getCreatedFromResId());
		assertTrue(shown.toString().contains("Start"));
	}

	/**
	 * Depth-first dump: a view that is not VISIBLE is skipped together with all its children; a
	 * TextView, buttons included, prints as its text in brackets, and an ImageView as the entry
	 * name of the resource its drawable came from.
	 */
	private static void print(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			out.append("  [").append(((TextView) view).getText()).append("]\n");
		else if (view instanceof ImageView)
			out.append("  image ").append(view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId())).append('\n');
		// Runs after the view's own line, so a parent always comes before its children in the
		// output.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), out);
	}
}
