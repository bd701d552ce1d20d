package com.rennenia.applib.activity;

/**
 * A screen with background music: {@link ParentActivity} plays this melody while it is shown.
 */
public interface IBackgroundSoundActivity {

	/**
	 * @return raw resource id of the melody
	 */
	int getBackgroundSoundID();
}
