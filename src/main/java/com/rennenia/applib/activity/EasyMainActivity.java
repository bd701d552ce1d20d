package com.rennenia.applib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.rennenia.applib.R;
import com.rennenia.applib.fa4u.FA4UDataLoader;
import com.rennenia.applib.fa4u.FrontApp4YouDialog;
import com.rennenia.applib.logic.Settings;

/**
 * Main screen of an app: wires its Share, Facebook like, Other apps and Shop buttons, whose ids
 * the app gives.
 */
public abstract class EasyMainActivity extends ParentActivity {

	/**
	 * Preferences key of the feature mask; bit 0x0001 is auto recom, read by A4UInstallVerifier
	 */
	private static final String FEATURES = "Feat";

	/**
	 * @param features mask of the library features this app uses
	 * @param reserved1 not used by this library
	 * @param reserved2 not used by this library
	 */
	protected void onCreate(Bundle bundle, int features, int reserved1, int reserved2) {
		super.onCreate(bundle);
		Settings.getPrefs(this).edit().putInt(FEATURES, features).commit();
	}

	protected abstract int getShopButtonID();

	protected abstract int getShareButtonID();

	protected abstract int getFacebookLikeButtonID();

	protected abstract int getOtherAppsButtonID();

	/**
	 * The buttons are wired once the app has set its layout in onCreate.
	 */
	@Override
	protected void onPostCreate(Bundle bundle) {
		super.onPostCreate(bundle);
		findViewById(getShareButtonID()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, getString(R.string.applib_store_link));
				startActivity(Intent.createChooser(share, getString(R.string.button_share)));
			}
		});
		findViewById(getFacebookLikeButtonID()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.applib_facebook_link))));
			}
		});
		findViewById(getShopButtonID()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.applib_store_link))));
			}
		});
		findViewById(getOtherAppsButtonID()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new FA4UDataLoader(EasyMainActivity.this, true) {
					@Override
					public void onDialogLoaded(FrontApp4YouDialog dialog, boolean display) {
						if (display)
							dialog.show();
					}
				}.execute();
			}
		});
	}
}
