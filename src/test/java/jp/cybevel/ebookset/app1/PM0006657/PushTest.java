/*
 * Tests push handling and the location alarm through the app's GCMIntentService and receivers
 * under Robolectric, with MenuTestBase's host and waits. A shadow answers
 * FirebaseInstanceId.getToken from a static token that setUp clears. Messages are RemoteMessage
 * bundles passed straight to onMessageReceived, and their effects are read from broadcasts,
 * notification id 1234 and the alert of EBookGlobalDialog. The alarm test fires the next scheduled
 * alarm itself after a simulated GPS fix.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Jobs 40–41: push messages as Firebase delivers them, the device token to the server, and the
 * location notices of the repeating alarm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.ShadowInstanceId.class)
public class PushTest extends MenuTestBase {
	/** Firebase's own server can't be had: the token is handed in where Firebase hands it to the app. */
	@Implements(FirebaseInstanceId.class)
	public static class ShadowInstanceId {
		/**
		 * Static because Robolectric makes a shadow per FirebaseInstanceId instance; setUp resets
		 * it so no token leaks from an earlier test.
		 */
		static String token;

		@Implementation
		protected String getToken() {
			return token;
		}
	}

	Application app = RuntimeEnvironment.getApplication();
	NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);

	@Before
	public void setUp() {
		ShadowInstanceId.token = null;
	}

	static RemoteMessage message(String... keysAndValues) {
		Bundle b = new Bundle();
		// Arguments pair up as key, value: message("body", "x") gives a bundle holding body=x; an
		// odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			b.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new RemoteMessage(b);
	}

	/** The message dialog over whatever runs; returns its AlertDialog. */
	AlertDialog globalDialog() {
		until("the message dialog", () -> host.top(EBookGlobalDialog.class) != null);
		// Once the dialog activity is on top, its alert is read as the latest dialog and cast for
		// its buttons.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	Notification notice() {
		// Null when nothing is posted under that id, which is how a cancelled notice shows.
		return shadowOf(nm).getNotification(1234);
	}

	@Test
	public void pushMessagesGiveNoticeBadgeAndDialogAndTheTokenReachesTheServer() throws Exception {
		GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
		ShadowInstanceId.token = "token-1";
		service.onNewToken("token-1");
		// データのみのメッセージ (アプリは動いていない)
		service.onMessageReceived(message("title", "お知らせ", "body", "新しいお知らせがあります", "badge", "3", "sound", "N",
				"link", "news", "link_title", "お知らせ", "idx", "105"));
		// reduce keeps the last broadcast of that action; get() throws NoSuchElementException when
		// none was sent.
		Intent badge = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).reduce((a, b) -> b).get();
		assertEquals(3, badge.getIntExtra("badge_count", 0));
		assertEquals("新しいお知らせがあります", shadowOf(notice()).getContentText());
		AlertDialog dialog = globalDialog();
		assertEquals("新しいお知らせがあります", shadowOf(dialog).getMessage().toString());
		assertEquals(app.getString(R.string.label_close), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // アプリを開く

		// アプリはメッセージのリンク先 (お知らせ) を開き、トークンを GcmTask と insertFcmUser で送る
		until("the survey over the top screen", () -> host.top(EBookSurveyActivity.class) != null);
		// The survey covers the top screen, so main is the entry just below the top of the host's
		// stack.
		main = (EBookMainTop) host.stack.get(host.stack.size() - 2).get();
		until("the news board", () -> main.findViewById(R.id.page_board).getVisibility() == View.VISIBLE);
		// Each path must be served exactly once, and the static refresh flag must be back to
		// false, before the stored server state is read.
		until("the token from GcmTask and insertFcmUser", () -> host.served("/forapp/gcm") == 1
				&& host.served("/forapp/json/insertFcmUser") == 1 && !EBookMainTop.isRefreshedFirebaseToken);
		assertTrue(new String(Files.readAllBytes(new File(host.state, "state.json").toPath()), "UTF-8")
				.contains("\"token-1\""));
		// With the app running, start() launches nothing and, after closing the survey, returns
		// this same instance.
		assertSame(main, start());

		// 通知付きのメッセージ (トップ画面が動いている): 閉じるボタンだけ
		service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "セール", "gcm.n.body", "本日限りのセールです"));
		// The gcm.n.* keys are where Firebase carries a notification payload, so this message is
		// handled as one that has a notification.
		assertEquals("セール", shadowOf(notice()).getContentTitle());
		dialog = globalDialog();
		assertEquals("本日限りのセールです", shadowOf(dialog).getMessage().toString());
		assertEquals(app.getString(R.string.label_close), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Closing the dialog returns to main and, as the next line checks, leaves no notice under
		// id 1234.
		until("the dialog closed", () -> host.top() == main);
		assertNull(notice());

		// バッジ数のないデータのみのメッセージも通知と表示になる
		service.onMessageReceived(message("body", "バッジなし"));
		assertEquals("バッジなし", shadowOf(notice()).getContentText());
		assertEquals("バッジなし", shadowOf(globalDialog()).getMessage().toString());
	}

	void tick(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(l);
		try {
			// Fires the alarm's PendingIntent directly; with no alarm scheduled this throws
			// NullPointerException, and send's CanceledException is rethrown unchecked.
			shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void repeatingAlarmGivesTheNoticeNearAnAccessPointOnce() throws Exception {
		AlarmManager am = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
		// 端末の再起動でアラームは消え、起動完了の通知で再び登録される
		am.cancel(shadowOf(am).peekNextScheduledAlarm().operation);
		// The alarm already scheduled is cancelled, so the one checked below can only come from
		// the boot broadcast.
		assertNull(shadowOf(am).peekNextScheduledAlarm());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.run(100);
		// 5 * 60 * 1000 = 300000 ms, since AlarmManager intervals are in milliseconds: a repeat
		// every five minutes.
		assertEquals(5 * 60 * 1000, shadowOf(am).peekNextScheduledAlarm().interval);

		// アクセス地点の一覧はトップ画面の再開 (getUpdatedContent) で保存される
		start();
		until("the access list", () -> EBookMainTop.getJsonArrayAccessContent(app).length() == 2);

		tick(35.6815, 139.7670); // 本社から約40m
		AlertDialog dialog = globalDialog();
		assertEquals("本社の近くです。ご来店お待ちしています", shadowOf(dialog).getMessage().toString());
		assertEquals("本社の近くです。ご来店お待ちしています", shadowOf(notice()).getContentText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("the dialog closed", () -> host.top(EBookMainTop.class) != null);

		// Near again, then far: neither tick gives a dialog, so after host.run the top screen
		// stays on top and no notice exists.
		tick(35.6815, 139.7670); // まだ近く: 2回目は出ない
		tick(43.0686, 141.3508); // 遠く (札幌): 出ない
		host.run(1000);
		assertTrue(host.top() instanceof EBookMainTop);
		assertNull(notice());
		// 遠ざかって消えた地点は保存された設定からも消える (アプリの再起動後に近づけばまた出る)
		File prefs = new File(app.getDataDir(), "shared_prefs/pref.xml");
		until("the index set written", () -> prefs.exists());
		// No <string>1</string> entry may remain in the written index set.
		assertFalse(new String(Files.readAllBytes(prefs.toPath()), "UTF-8").contains("<string>1</string>"));
	}
}
