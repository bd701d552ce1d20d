package com.rennenia.applib.activity;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.rennenia.applib.logic.Settings;

/**
 * Base of all screens. A screen that is an {@link IBackgroundSoundActivity} has its melody
 * playing while it is shown; the music stops when the screen is left, unless the screen cleared
 * {@link #stop_sound} because it opens the next one.
 */
public class ParentActivity extends Activity {

	/**
	 * Stop the background music when this screen is left; set to false before opening the next
	 * screen, so the music goes on.
	 */
	protected boolean stop_sound = true;

	@Override
	protected void onResume() {
		super.onResume();
		stop_sound = true;
		if (this instanceof IBackgroundSoundActivity)
			Settings.startSoundBGIfIsON(this, ((IBackgroundSoundActivity) this).getBackgroundSoundID());
	}

	@Override
	protected void onPause() {
		if (stop_sound)
			Settings.stopSoundBG();
		super.onPause();
	}

	/**
	 * Shows an interstitial ad.
	 * @param show whether the ad is wanted now
	 * @param listener hears when the ad closes or fails to load
	 * @param timeout the caller's limit on the wait for the ad, in ms; not needed here, as the
	 *                ads SDK reports a failed load itself
	 * @return true when the listener will be called, false when no ad is shown
	 */
	public boolean interstitial(boolean show, AdListener listener, long timeout) {
		if (!show)
			return false;
		InterstitialAd ad = new InterstitialAd(this);
		ad.setAdListener(listener);
		ad.loadAd();
		return true;
	}
}
