/*
 * Stand-in for the ads SDK's InterstitialAd, not the SDK itself: ads are not rebuilt here.
 * No ad network can be reached, so every load fails with a network error, reported to the
 * listener on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
			}
		});
	}
}
