package com.rennenia.memory.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;

/**
 * Base of the game's dialogs: their font.
 */
public class ParentDialog extends Dialog {

	protected Typeface font;

	public ParentDialog(Context context) {
		super(context);
		font = Typeface.createFromAsset(context.getAssets(), "kabelu.TTF");
	}

	/**
	 * The custom font is not applied for Russian, as on the screens.
	 */
	protected boolean validLangForFont() {
		return !getContext().getResources().getConfiguration().locale.toString().contains("ru");
	}
}
