package com.rennenia.applib.a4u;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.rennenia.applib.logic.AppLibTracker;
import com.rennenia.applib.logic.Settings;
import com.rennenia.applib.recom.ActionReport;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * BroadcastReceiver uruchamiany alarmem z parametrem APP_PACKAGE.
 * Po CHECK_DELAY sprawdza czy polecana appka jest juz zainstalowana
 * i wysyla odpowiedni event do trackera.
 */
public class A4UInstallVerifier extends BroadcastReceiver {

	/**
	 * Set to true to send logD messages to logcat; while false, logD does nothing.
	 */
	private static final boolean debug = false;

	private static final String TAG = "A4UInstallVerifier";

	public static final String ONE_TIME = "onetime";

	private static final String ANALITICS_A4U_CATHEGORY = "Apps4You";

	private static final String ANALITICS_A4U_A4U_INSTALLED_ACTION = "installed";

	private static final String ANALITICS_A4U_A4U_NOT_INSTALLED_ACTION = "not installed";

	private static final String ANALITICS_A4U_A4U_ALREADY_INSTALLED_ACTION = "already installed";

	/**
	 * Delay before the alarm-driven recheck, in milliseconds: 180000 ms is three minutes.
	 */
	private static final int CHECK_DELAY = 180000;
		
	private static final String APP_PACKAGE = "APP_PACKAGE";

	/**
	 * Posts the reports one after another off the main thread, where Android allows no network.
	 */
	static final ExecutorService REPORT_SENDER = Executors.newSingleThreadExecutor();
	
	@Override
	public void onReceive(Context c, Intent intent) {
		String appPackage = intent.getStringExtra(APP_PACKAGE);
		// A missing extra or a name of six characters or fewer is ignored and nothing is reported.
		// This receiver never sets a new alarm, so each scheduled check runs once.
		if (appPackage != null && appPackage.length() > 6) {
			AppLibTracker tracker = AppLibTracker.getInstance(c);
			if (hasPackage(c, appPackage)) {
				// The recom report only acts when auto recom is on and the stored method is 0 or
				// more. The tracker event below is sent either way.
				report(c, tracker, getRecomMethod(c), 
						"INSTALLED", appPackage);
				logD(ANALITICS_A4U_A4U_INSTALLED_ACTION + appPackage);
				tracker.send(ANALITICS_A4U_CATHEGORY,
						ANALITICS_A4U_A4U_INSTALLED_ACTION, appPackage, 1L);
				if( isAutoRecomEnabled(c) && Settings.isOnline(c)){
					ActionReport actionReport = new ActionReport(c);
					REPORT_SENDER.execute(actionReport::send);
				}
			} else {
				logD(ANALITICS_A4U_A4U_NOT_INSTALLED_ACTION + appPackage);
				tracker.send(ANALITICS_A4U_CATHEGORY,
						ANALITICS_A4U_A4U_NOT_INSTALLED_ACTION, appPackage, 1L);
			}
		}
	}
		
	/**
	 * Testuje czy jest aplikacja zainstalowana i jesli nie to po CHECK_DELAY 
	 * ms przetestuje ponownie.
	 * @param appPackage nazwa pakietu do przetestowania
	 */
	public static void checkInstalled(Context context, String appPackage) {
		// An app already present when this is called is logged as already installed, and no alarm
		// is set.
		if (hasPackage(context, appPackage)) {
			logD(ANALITICS_A4U_A4U_INSTALLED_ACTION + appPackage);
			AppLibTracker tracker = AppLibTracker.getInstance(context);
			tracker.send(ANALITICS_A4U_CATHEGORY,
					ANALITICS_A4U_A4U_ALREADY_INSTALLED_ACTION, appPackage, 1L);
		} else {
			AlarmManager am = (AlarmManager) context
			.getSystemService(Context.ALARM_SERVICE);
			Intent alarmIntent = new Intent(context, A4UInstallVerifier.class);
			alarmIntent.putExtra(APP_PACKAGE, appPackage);
			// The request code follows the package, so each package gets its own PendingIntent and
			// alarm. Flags 0 return the one pending for the same package unchanged, and am.set then
			// replaces its alarm.
			PendingIntent pi = PendingIntent.getBroadcast(context, appPackage.hashCode(),
					alarmIntent, 0);
			// RTC_WAKEUP counts in wall-clock time and wakes the device to deliver the broadcast.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ CHECK_DELAY, pi);		
		}
	}

	private static void logD(String message) {
		if (debug) {
			Log.d(TAG, message);
		}
	}
	
	/**
	 * Sprawdza czy dana aplikacja jest zainstalowana
	 * @param context context
	 * @param appPackage nazwa pakietu do przetestowania
	 * @return true jesli japlikacja jest zainstalowana
	 */
	private static boolean hasPackage(Context context,
			String appPackage) {
        final List<ApplicationInfo> packages = context.getPackageManager()
                    .getInstalledApplications(PackageManager.GET_META_DATA);

        boolean hasAPK = false;
        for (ApplicationInfo packageInfo : packages) {
            // System apps and updated system apps are skipped. Only the exact package name counts.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                        && (packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                if (packageInfo.packageName.equals(appPackage)) {
                    hasAPK = true;
                    break;
                }
        	}
        }
        return hasAPK;
	}
	
	/**
	 * Autrecom recommendation method
	 */
	private int recomendation_method = -5;
	
	private SharedPreferences prefs;
	
	private SharedPreferences getPrefs(Context c){
		if(prefs == null){
			prefs = Settings.getPrefs(c);
		}
		return prefs;
	}
	
	private boolean isAutoRecomEnabled(Context c){
		// A missing Feat key defaults to 14, whose 0x0001 bit is clear, so auto recom is then off.
		return (getPrefs(c).getInt("Feat", 14) & FEATURE_AUTO_RECOM_ID) == FEATURE_AUTO_RECOM_ID;
	}
	
	private int getRecomMethod(Context c){
		// -5 marks the method as not yet read. A missing key yields -1, which report treats as
		// disabled. The value is kept for the life of this instance.
		if (recomendation_method == -5){
			recomendation_method  = getPrefs(c).getInt("APPSFORYOUMETHOD", -1);
		}
		return recomendation_method;
	}
	
	/**
	 * Bit funkcji Auto Recom w ustawieniach
	 */
	private int FEATURE_AUTO_RECOM_ID = 0x0001;
	
	/**
	 * Jesli Auto Recom jest wlaczone, wysyla akcje do trackera, dodaje rekord
	 * do bazy danych akcji i przy polaczeniu wysyla raporty. 
	 * @param context context
	 * @param tracker GAI
	 * @param method recommendation method
	 * @param action Action: see ActionReport.class 
	 * @param appPackage app package name 
	 */
	private void report(Context context, AppLibTracker tracker, int method,
			String action, String appPackage) {
		if (isAutoRecomEnabled(context) && getRecomMethod(context) >= 0) {
			if (tracker != null) {
				tracker.sendRecom(method, action, appPackage, 1L);
			}
			// The action is stored before any send, so it is kept while offline and goes out with
			// a later report.
			A4UDatabase.report(context, method, action, appPackage);
			if (Settings.isOnline(context)) {
				sendReports(context);
			}
		}
	}
	
	/**
	 * Wysyla rekordy do Apps4You report server
	 * @param c context
	 */
	private void sendReports(Context c) {
		REPORT_SENDER.execute(new ActionReport(c)::send);
	}
}
