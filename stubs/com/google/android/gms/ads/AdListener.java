/*
 * Stand-in for the ads SDK's AdListener, not the SDK itself: ads are not rebuilt here.
 * Only the callbacks this project uses.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
