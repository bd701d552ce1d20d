/*
 * Robolectric tests of the Other apps dialog and the install check that follows a tap. Each test
 * starts with AsyncTasks run inline, the stub report server's recorded actions emptied and a fresh
 * MainActivity. Rows go straight into the apps4u table through add, the dialog opens by clicking
 * the Other apps button, and fireCheck fires the scheduled check alarm while the stub server
 * listens. Assertions read the Analytics log tag, the started intents, the scheduled alarms and
 * the actions the server received.
 */
package com.rennenia.applib.a4u;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import apps4u.ReportServer;
import com.rennenia.applib.logic.Settings;
import com.rennenia.footballclubs.R;
import com.rennenia.memory.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Other apps (Front App 4 You) and the install check. */
@RunWith(RobolectricTestRunner.class)
public class Apps4YouTest {
	static final String ONE = "com.example.one";
	Application app = RuntimeEnvironment.getApplication();
	MainActivity main;

	@Before
	public void start() {
		// Runs each AsyncTask on the calling thread, so the dialog loader has finished by the time
		// the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ReportServer.actions.clear();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	void add(int id, String pkg, String lang) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 3x2 image, so a width of 3 shows the decoded bitmap came from this row.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("package", pkg);
		v.put("link", "market://" + pkg);
		v.put("lang", lang);
		v.put("image", png.toByteArray());
		try (SQLiteDatabase db = A4UDatabase.open(app)) {
			db.insert("apps4u", null, v);
		}
	}

	Dialog open() {
		main.findViewById(R.id.button_ourapps).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	String tap() {
		open().findViewById(R.id.applib_fa4u_ad_image).performClick();
		// getNextStartedActivity consumes the intent, so each tap reads only its own.
		return shadowOf(app).getNextStartedActivity().getDataString();
	}

	void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.applicationInfo = new ApplicationInfo();
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
	}

	/** The server is up only after the receiver returns: a post from the main thread finds it down. */
	void fireCheck() throws Exception {
		CountDownLatch receiverDone = new CountDownLatch(1);
		// Occupies the report sender until the stub server is up below.
		A4UInstallVerifier.REPORT_SENDER.execute(() -> {
			try { receiverDone.await(); } catch (InterruptedException e) { }
		});
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// Started only after the alarm's receiver has run on the main looper.
		HttpServer server = ReportServer.start(80);
		receiverDone.countDown();
		try {
			// Waits for an empty task on the sender; the finally block stops the server even if
			// that wait throws.
			A4UInstallVerifier.REPORT_SENDER.submit(() -> null).get();
		} finally {
			server.stop(0);
		}
	}

	static String log() {
		return ShadowLog.getLogsForTag("Analytics").toString();
	}

	@Test
	public void otherAppsShowsListAppTapOpensItCloseDismisses() throws Exception {
		add(7, ONE, "EN");
		Dialog d = open();
		assertTrue(d.isShowing());
		ImageView image = d.findViewById(R.id.applib_fa4u_ad_image);
		assertEquals(3, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		image.performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://" + ONE, view.getDataString());
		// Tapping the app also dismisses the dialog.
		assertFalse(d.isShowing());
		assertTrue(log().contains("FrontApps4You/click_app/com.example.one/1"));
		// The tap schedules an install check carrying the tapped package.
		Intent check = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(ONE, check.getStringExtra("APP_PACKAGE"));
		d = open();
		d.findViewById(R.id.applib_dialog_close_button).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void listSkipsThisAppAndWraps() throws Exception {
		add(1, app.getPackageName(), "EN");
		add(2, "com.example.two", "EN");
		add(5, "com.example.five", "EN");
		// Id 1 is this app and is skipped, so taps go 2, 5, then wrap back to 2.
		assertEquals("market://com.example.two", tap());
		assertEquals("market://com.example.five", tap());
		assertEquals("market://com.example.two", tap());
	}

	@Test
	public void defaultAppsInTurnWhenListHasNoneInLanguage() throws Exception {
		add(2, "com.example.two", "PL");
		// With only a PL row and EN asked for, the app's default front apps come in turn.
		assertEquals("market://details?id=com.example.apps4u.puzzle", tap());
		assertEquals("market://details?id=com.example.apps4u.quiz", tap());
	}

	@Test
	public void installedAppIsReportedAndCleared() throws Exception {
		// Method 2 shows up as the Recom2 category and as Method 2 in the posted action.
		Settings.getPrefs(app).edit().putInt("APPSFORYOUMETHOD", 2).commit();
		add(7, ONE, "EN");
		tap();
		install(ONE);
		fireCheck();
		assertTrue(log().contains("Apps4You/installed/com.example.one/1"));
		assertTrue(log().contains("Recom2/INSTALLED/com.example.one/1"));
		assertEquals("[{\"Method\":2,\"Action\":\"INSTALLED\",\"Package\":\"com.example.one\"}]", ReportServer.actions.toString());
		// After the send the stored actions are gone.
		assertEquals(0, A4UDatabase.getActionReport(app).length);
	}

	@Test
	public void withoutMethodOnlyEarlierActionsAreSent() throws Exception {
		// A stored action from before; with no method set, it is the only one posted.
		A4UDatabase.report(app, 1, "INSTALLED", "com.example.old");
		A4UInstallVerifier.checkInstalled(app, ONE);
		install(ONE);
		fireCheck();
		assertTrue(log().contains("Apps4You/installed/com.example.one/1"));
		assertFalse(log().contains("Recom"));
		assertEquals("[{\"Method\":1,\"Action\":\"INSTALLED\",\"Package\":\"com.example.old\"}]", ReportServer.actions.toString());
	}

	@Test
	public void notInstalledIsTrackedOnly() throws Exception {
		Settings.getPrefs(app).edit().putInt("APPSFORYOUMETHOD", 2).commit();
		A4UInstallVerifier.checkInstalled(app, ONE);
		fireCheck();
		// A package still not installed is logged, and nothing is stored for the report.
		assertTrue(log().contains("Apps4You/not installed/com.example.one/1"));
		assertEquals(0, A4UDatabase.getActionReport(app).length);
	}

	@Test
	public void eachAppGetsItsOwnCheck() {
		A4UInstallVerifier.checkInstalled(app, ONE);
		A4UInstallVerifier.checkInstalled(app, "com.example.two");
		// Each package gets its own alarm, so two checks are scheduled.
		assertEquals(2, alarms().getScheduledAlarms().size());
	}

	@Test
	public void alreadyInstalledGetsNoCheck() {
		install(ONE);
		A4UInstallVerifier.checkInstalled(app, ONE);
		assertTrue(log().contains("Apps4You/already installed/com.example.one/1"));
		// An app already installed is only logged, and no alarm is scheduled.
		assertNull(alarms().peekNextScheduledAlarm());
	}
}
