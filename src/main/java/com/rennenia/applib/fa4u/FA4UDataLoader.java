/*
 * Picks one recommended app in the background and passes a ready dialog for it to the subclass.
 * doInBackground walks the database list in round-robin order. It keeps the next index in shared
 * preferences, so each run shows the next entry. When the list is empty or the entry cannot be
 * loaded, it falls back to the config's default app. onPostExecute then builds the
 * FrontApp4YouDialog on the UI thread and passes it, with the display flag, to onDialogLoaded.
 */
package com.rennenia.applib.fa4u;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.rennenia.applib.a4u.A4UDatabase;
import com.rennenia.applib.a4u.AppDescription;
import com.rennenia.applib.logic.AppLibConfig;
import com.rennenia.applib.logic.Settings;

/**
 * Class needed for {@link FrontApp4YouDialog} object creation
 * with details from {@link A4UDatabase}
 */
public abstract class FA4UDataLoader extends AsyncTask<Void, Void, FrontApp4You>{

	public static final String LAST_FA4U_INDEX = "last_fa4u_index";
	
	private boolean display;
	private Context context;
	
	public FA4UDataLoader(Context c, boolean displayAfterLoad) {
		this.context = c;
		this.display = displayAfterLoad;
	}
	
	@Override
	protected FrontApp4You doInBackground(Void... params) {
		String prefLang;
		int current_app_id;
		current_app_id = AppDescription.getIdFromPackage(context)+ 4096;
		// The language is the first two characters of the locale, upper-cased: en_US gives EN.
		prefLang = ((context.getResources().getConfiguration().locale.toString()).substring(0, 2)).toUpperCase();
		
		int last_i = getPrefs().getInt(LAST_FA4U_INDEX, 0);
		//do round robin
		int appList[] = A4UDatabase.getApps4Ulist(context, current_app_id, prefLang);
		int id;
		FrontApp4You app;
		if (appList != null && appList.length > 0) {
			// A stored index past the end wraps to 0: for example, a stored 3 with a 3-entry list
			// selects appList[0] and stores 1.
			if(last_i >= appList.length){
				last_i = 0;
			}			
			id = appList[last_i] + 4096;
			
			last_i++;
			getPrefs().edit().putInt(LAST_FA4U_INDEX, last_i).commit();
	
			app = A4UDatabase.getFrontApp4You(context, id);
			if (app == null){
				app = AppLibConfig.getInstance(context).getNextDefaultFrontApp4You(context);
			}
		} else {
			app = AppLibConfig.getInstance(context).getNextDefaultFrontApp4You(context);
		}
		return app;
	}
	
	
	
	@Override
	protected void onPostExecute(FrontApp4You result) {
		if (result != null){
			FrontApp4YouDialog dialog = new FrontApp4YouDialog(context, result);
			onDialogLoaded(dialog, display);
		}
		super.onPostExecute(result);
	}
	
	private SharedPreferences prefs;
	
	private SharedPreferences getPrefs(){
		if(prefs == null){			
			prefs = Settings.getPrefs(context);
		}
		return prefs;
	}
	/**
	 * Override this method to obtain {@link FrontApp4YouDialog} object
	 * @param dialog loaded dialog
	 * @param display whether the dialog should be displayed after load
	 */
	public abstract void onDialogLoaded(FrontApp4YouDialog dialog, boolean display);
}
