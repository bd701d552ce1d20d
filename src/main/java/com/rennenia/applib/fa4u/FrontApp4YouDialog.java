/*
 * Shows a full-screen dialog with one recommended app's image and a close button, and reports its
 * display and clicks to the tracker. The image fades in once the dialog is built. Tapping the
 * image opens the app's link, closes the dialog and passes the package to
 * A4UInstallVerifier.checkInstalled. That call either reports the app as already installed or
 * schedules a later install check.
 */
package com.rennenia.applib.fa4u;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.rennenia.applib.R;
import com.rennenia.applib.a4u.A4UInstallVerifier;
import com.rennenia.applib.logic.AppLibTracker;

/**
 * Class for displaying dialog with link to recommended application </br> 
 */
public class FrontApp4YouDialog extends Dialog {
	FrontApp4You appDesc;
	ImageView ad;
	View killButton;
	Handler handler;
	AppLibTracker tracker;

	private final String ANALITICS_FA4U_CATHEGORY = "FrontApps4You";

	private final String ANALITICS_FA4U_CLICK_APP_ACTION = "click_app";

	private final String ANALITICS_FA4U_DISPLAY_ACTION = "display";
	
	public FrontApp4YouDialog(Context context, final FrontApp4You appDesc) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		Window w = getWindow();
		w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.applib_dialog_frontapps4u);
		this.appDesc = appDesc;
		tracker = AppLibTracker.getInstance(getContext());

		killButton = findViewById(R.id.applib_dialog_close_button);
		killButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		ad = (ImageView) findViewById(R.id.applib_fa4u_ad_image);
		ad.setImageBitmap(appDesc.getImage());
		ad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent apps4you = new Intent(Intent.ACTION_VIEW);
				apps4you.setData(Uri.parse(appDesc.getLink()));
				getContext().startActivity(apps4you);
				dismiss();
				// Appending an empty string turns a null package name into the text "null" instead
				// of passing null.
				tracker.send(ANALITICS_FA4U_CATHEGORY, 
						ANALITICS_FA4U_CLICK_APP_ACTION, 
						appDesc.getPackageName() + "",
						1L);
				A4UInstallVerifier.checkInstalled(getContext(), appDesc.getPackageName());
			}
		});
		AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(600);
		// Fill-after keeps the image at full opacity once the 600 ms fade ends.
		fadeIn.setFillAfter(true);
		handler = new Handler();
		fadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// NOP
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// NOP				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Both views become visible through the handler, created on the thread that built
				// the dialog, once the fade has finished.
				handler.post(new Runnable() {
					@Override
					public void run() {
						killButton.setVisibility(View.VISIBLE);
						ad.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		ad.startAnimation(fadeIn);
		// The display event is sent as soon as the dialog is constructed, whether or not show() is
		// ever called.
		tracker.send(ANALITICS_FA4U_CATHEGORY, ANALITICS_FA4U_DISPLAY_ACTION,
				appDesc.getPackageName() + "", 1L);

	}
	

}
