package com.rennenia.applib.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;

import com.rennenia.applib.R;
import com.rennenia.applib.fa4u.FrontApp4You;

/**
 * The library's configuration from the app's resources: the app's own default front apps
 * (arrays applib_default_fa4u_packages, _links and _images, in the same order).
 */
public class AppLibConfig {

	private static final String LAST_DEFAULT_FA4U_INDEX = "last_default_fa4u_index";

	private static AppLibConfig instance;

	private final String[] fa4u_packages;
	private final String[] fa4u_links;
	private final int[] fa4u_images;

	public static AppLibConfig getInstance(Context c) {
		if (instance == null)
			instance = new AppLibConfig(c.getResources());
		return instance;
	}

	private AppLibConfig(Resources res) {
		fa4u_packages = res.getStringArray(R.array.applib_default_fa4u_packages);
		fa4u_links = res.getStringArray(R.array.applib_default_fa4u_links);
		TypedArray images = res.obtainTypedArray(R.array.applib_default_fa4u_images);
		fa4u_images = new int[images.length()];
		for (int i = 0; i < fa4u_images.length; i++)
			fa4u_images[i] = images.getResourceId(i, 0);
		images.recycle();
	}

	/**
	 * @return the app's next default front app, in turn, or null when it has none
	 */
	public FrontApp4You getNextDefaultFrontApp4You(Context c) {
		if (fa4u_packages.length == 0)
			return null;
		SharedPreferences prefs = Settings.getPrefs(c);
		int i = prefs.getInt(LAST_DEFAULT_FA4U_INDEX, 0) % fa4u_packages.length;
		prefs.edit().putInt(LAST_DEFAULT_FA4U_INDEX, i + 1).commit();
		return new FrontApp4You(BitmapFactory.decodeResource(c.getResources(), fa4u_images[i]), fa4u_links[i], fa4u_packages[i]);
	}
}
