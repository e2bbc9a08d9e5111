package jp.cybevel.ebookset.app1.PM0006657;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 33-39: the content menus reached through the menu dialog, against the server's sample data. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMenusTest {
	private AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Starts the app from its launcher and closes the survey that opens by itself. */
	private EBookMainTop start() {
		host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		host.runUntil("survey", 60000, () -> host.top(EBookSurveyActivity.class) != null && has("アンケート"));
		host.top().findViewById(R.id.buttonBack).performClick();
		host.runUntil("main", 60000, () -> host.top(EBookMainTop.class) != null);
		return host.top(EBookMainTop.class);
	}

	private EBookMainTop menu(String name) {
		return pick(start(), name);
	}

	/** The menu button of the footer, then the menu named in the menu dialog. */
	private EBookMainTop pick(EBookMainTop top, String name) {
		top.findViewById(R.id.lay_bottom_menu).performClick();
		host.step();
		tap(dialog().getWindow().getDecorView(), name);
		host.step();
		return top;
	}

	/** The intents with action that the app gave to apps outside. */
	private List<Intent> outside(String action) {
		return host.outside.stream().filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
	}

	/** The first intent with action for an app outside, once there is one. */
	private Intent awaitOutside(String action) {
		host.runUntil(action, 60000, () -> !outside(action).isEmpty());
		return outside(action).get(0);
	}

	private boolean has(String text) {
		return host.visibleTexts().contains(text);
	}

	/** Taps the first visible view showing text under root. */
	private static void tap(View root, String text) {
		View v = find(root, text);
		assertTrue("no " + text, v != null);
		v.performClick();
	}

	private static View find(View root, String text) {
		return first(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/** The first visible view under v that matches. */
	private static View first(View v, Predicate<View> match) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (match.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = first(((ViewGroup) v).getChildAt(i), match);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Q&A: the device's question is posted (an empty title is refused), listed and deleted. */
	@Test
	public void qna() {
		EBookMainTop top = menu("Q&A");
		host.runUntil("qna list", 60000, () -> has("営業時間を教えてください") && has("配送の日数"));
		tap(top.getWindow().getDecorView(), "質問する");
		host.step();
		((EditText) top.findViewById(R.id.editTextContent)).setText("色違いはありますか");
		top.findViewById(R.id.imageButtonConfirm).performClick();
		host.run(500);
		((EditText) top.findViewById(R.id.editTextTitle)).setText("商品の色");
		top.findViewById(R.id.imageButtonConfirm).performClick();
		host.runUntil("posted", 60000, () -> has("完了しました") && has("商品の色"));
		assertEquals("the empty title was not sent", 1, host.visibleTexts().stream().filter("色違いはありますか"::equals).count());
		dialog().dismiss();
		((View) find(top.getWindow().getDecorView(), "商品の色").getParent()).performLongClick();
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.runUntil("deleted", 60000, () -> !has("商品の色") && has("配送の日数") && has("完了しました"));
	}

	/** Contact by phone and by mail: the dialer and the mail app get the server's contacts; no contact, a toast. */
	@Test
	public void contact() {
		EBookMainTop top = start();
		String url = host.serverUrl;
		System.setProperty("ebook.server.url", "http://127.0.0.1:1");
		pick(top, "電話");
		host.runUntil("no contact", 60000, () -> "情報を取得できませんでした".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(outside(Intent.ACTION_DIAL).isEmpty());
		System.setProperty("ebook.server.url", url);
		pick(top, "電話");
		assertEquals("tel:03-1234-5678", awaitOutside(Intent.ACTION_DIAL).getDataString());
		pick(top, "メール");
		assertEquals("mailto:info@sample-shoji.example", awaitOutside(Intent.ACTION_SENDTO).getDataString());
	}

	/** Web pages of the hp, webView1 and html1 menus load inside the app (a WebView while the contacts permission is not given); html1 with no reply, a toast. */
	@Test
	public void webPages() {
		EBookMainTop top = menu("ホームページ");
		host.runUntil("hp", 60000, () -> has("ホームページ") && page(top) != null);
		assertEquals(host.serverUrl + "/html/company.html", page(top));
		pick(top, "ショップ");
		host.runUntil("webView1", 60000, () -> has("ショップ") && (host.serverUrl + "/html/web.html").equals(page(top)));
		pick(top, "ご案内");
		host.runUntil("html1", 60000, () -> has("ご案内") && (host.serverUrl + "/html/html1.html").equals(page(top)));
		String url = host.serverUrl;
		System.setProperty("ebook.server.url", "http://127.0.0.1:1");
		pick(top, "ご案内");
		host.runUntil("no page", 60000, () -> "情報を取得できませんでした".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("ebook.server.url", url);
		assertTrue(outside(Intent.ACTION_VIEW).isEmpty());
	}

	/** SNS: the share text goes to LINE and Twitter; the catalogue app, not installed, its market page; installed, started. */
	@Test
	public void snsAndCatalogue() {
		EBookMainTop top = menu("SNS");
		host.runUntil("sns", 60000, () -> has("LINE") && has("Twitter") && has("Facebook"));
		String text = "おすすめ：サンプル商事の電子カタログアプリ\n" + host.serverUrl + "/html/app.html";
		tap(top.getWindow().getDecorView(), "LINE");
		tap(dialog().getWindow().getDecorView(), "送信");
		host.step();
		tap(top.getWindow().getDecorView(), "Twitter");
		tap(dialog().getWindow().getDecorView(), "送信");
		host.runUntil("shared", 60000, () -> outside(Intent.ACTION_SEND).size() == 2);
		List<Intent> shared = outside(Intent.ACTION_SEND);
		assertEquals("jp.naver.line.android", shared.get(0).getPackage());
		assertEquals("com.twitter.android", shared.get(1).getPackage());
		assertEquals(text, shared.get(1).getStringExtra(Intent.EXTRA_TEXT));

		String pkg = "kr.global.ebookset.cloud";
		pick(top, "カタログクラウド");
		assertTrue(has("カタログアプリがインストールされていません。インストールしますか？"));
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=" + pkg, awaitOutside(Intent.ACTION_VIEW).getDataString());
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = pkg;
		app.activityInfo.name = pkg + ".Main";
		shadowOf(top.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), app);
		pick(top, "カタログクラウド");
		assertEquals(pkg, awaitOutside(Intent.ACTION_MAIN).getComponent().getPackageName());
	}

	/** The survey that opens at launch: its questions, answers (OK refused while one is unanswered) and sending. */
	@Test
	public void survey() {
		host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		host.runUntil("survey", 60000, () -> has("当店を何で知りましたか") && has("年代を教えてください") && has("アプリは使いやすいですか"));
		EBookSurveyActivity survey = host.top(EBookSurveyActivity.class);
		surveyOk(survey);
		assertEquals("選択してください", ShadowToast.getTextOfLatestToast());
		tap(survey.getWindow().getDecorView(), "お名前を入力してください");
		((EditText) first(dialog().getWindow().getDecorView(), v -> v instanceof EditText)).setText("山田");
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 3; i++) {
			tap(survey.getWindow().getDecorView(), "選択してください");
			shadowOf((AlertDialog) dialog()).clickOnItem(1);
			host.run(400);
		}
		surveyOk(survey);
		host.runUntil("sent", 60000, () -> host.top(EBookMainTop.class) != null && has("ご回答ありがとうございました"));
		dialog().dismiss();
		pick(host.top(EBookMainTop.class), "アンケート");
		host.runUntil("answers", 60000, () -> host.top(EBookSurveyActivity.class) != null && has("山田") && has("ウェブサイト") && has("20代") && has("ふつう"));
	}

	private void surveyOk(EBookSurveyActivity survey) {
		ListView list = survey.findViewById(R.id.listViewContents);
		list.setSelection(list.getCount() - 1);
		host.step();
		tap(list, "OK");
		list.setSelection(0);
		host.step();
	}

	/** Stores: the list, the map with a marker each and the list by distance from here, a store's detail. */
	@Test
	public void stores() throws Exception {
		EBookUtil.currentLocation = null;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.681236);
		here.setLongitude(139.767125);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		EBookMainTop top = menu("店舗一覧");
		host.runUntil("stores", 60000, () -> has("丸の内本店") && has("梅田店") && has("名駅店"));
		tap(top.getWindow().getDecorView(), "周辺の店舗");
		host.runUntil("map", 60000, () -> host.top(EBookStore2MapActivity.class) != null && has("0 m"));
		EBookStore2MapActivity map = host.top(EBookStore2MapActivity.class);
		List<String> texts = host.visibleTexts();
		assertTrue("nearest first", texts.indexOf("丸の内本店") < texts.indexOf("名駅店") && texts.contains("268.08 Km"));
		GoogleMap[] googleMap = new GoogleMap[1];
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentByTag("map")).getMapAsync(m -> googleMap[0] = m);
		Field markers = GoogleMap.class.getDeclaredField("mMarkers");
		markers.setAccessible(true);
		assertEquals("here and the stores", 4, ((List<?>) markers.get(googleMap[0])).size());
		map.findViewById(R.id.buttonBack).performClick();
		host.runUntil("back", 60000, () -> host.top() == top);

		String url = host.serverUrl;
		System.setProperty("ebook.server.url", "http://127.0.0.1:1");
		((View) find(top.getWindow().getDecorView(), "梅田店").getParent().getParent()).performClick();
		host.runUntil("no detail", 60000, () -> "情報を取得できませんでした".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("ebook.server.url", url);
		((View) find(top.getWindow().getDecorView(), "梅田店").getParent().getParent()).performClick();
		host.runUntil("detail", 60000, () -> host.top(EBookStore2DetailActivity.class) != null
				&& has("梅田店") && has("キッチン用品が充実しています。") && has("06-1234-5678"));
		tap(host.top().getWindow().getDecorView(), "電話をかける");
		assertEquals("tel:06-1234-5678", awaitOutside(Intent.ACTION_DIAL).getDataString());
	}

	/**
	 * Reservations: a closed day of the calendar; a person's free hours on an open day (an hour before a
	 * person is refused), a booking, then that hour taken and refused; the booking on the calendar.
	 */
	@Test
	public void reservations() {
		EBookMainTop top = menu("予約");
		host.runUntil("calendar", 60000, () -> calendar(top) != null);
		MaterialCalendarView cal = calendar(top);
		Calendar day = Calendar.getInstance();
		day.setTime(EBookUtil.parseFromDateString("2026-12-29"));
		tapDay(cal, day);
		assertTrue(has("この日は予約を受け付けていません"));
		day = Calendar.getInstance();
		do {
			day.add(Calendar.DAY_OF_MONTH, 1);
			tapDay(cal, day);
		} while (!has("空き時間を確認して予約する"));
		String date = EBookUtil.getDateString(day.getTime());
		tap(top.getWindow().getDecorView(), "空き時間を確認して予約する");
		host.runUntil("free hours", 60000, () -> host.top(EBookReser2_1Activity.class) != null && has("佐藤") && has("鈴木") && has("10:00"));
		EBookReser2_1Activity hours = host.top(EBookReser2_1Activity.class);
		ListView persons = hours.findViewById(R.id.listViewPersons), times = hours.findViewById(R.id.listViewTimes);
		tapItem(times, "10:00");
		assertEquals("担当者を選んでください", ShadowToast.getTextOfLatestToast());
		tapItem(persons, "鈴木");
		host.run(1000);
		tapItem(times, "10:00");
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.runUntil("form", 60000, () -> host.top(EBookReser2_2Activity.class) != null);
		EBookReser2_2Activity form = host.top(EBookReser2_2Activity.class);
		((EditText) form.findViewById(R.id.editTextName)).setText("山田 花子");
		((EditText) form.findViewById(R.id.editTextTel)).setText("090-1234-5678");
		tap(form.getWindow().getDecorView(), "予約する");
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.runUntil("booked", 60000, () -> has("予約を受け付けました"));
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.runUntil("hour taken", 60000, () -> host.top() == hours && has("×"));
		Dialog asked = dialog();
		tapItem(times, "10:00");
		assertTrue("a taken hour opens no dialog", dialog() == asked);
		hours.findViewById(R.id.buttonBack).performClick();
		MaterialCalendarView before = cal;
		host.runUntil("calendar again", 60000, () -> host.top() == top && calendar(top) != null && calendar(top) != before);
		tapDay(calendar(top), day);
		assertTrue(has("予約申請中") && has(date + " 10:00:00"));
	}

	private static MaterialCalendarView calendar(EBookMainTop top) {
		return (MaterialCalendarView) first(top.getWindow().getDecorView(), v -> v instanceof MaterialCalendarView);
	}

	/** Taps day on the calendar as a user does: the month arrows, then the day in the month shown. */
	private void tapDay(MaterialCalendarView cal, Calendar day) {
		int months = (day.get(Calendar.YEAR) - cal.getCurrentDate().getYear()) * 12 + day.get(Calendar.MONTH) - cal.getCurrentDate().getMonth();
		for (; months != 0; months -= Integer.signum(months)) {
			((ViewGroup) cal.getChildAt(0)).getChildAt(months > 0 ? 2 : 0).performClick();
			host.run(500);
		}
		ViewGroup pager = (ViewGroup) cal.getChildAt(1);
		tap(first(pager, v -> v.getParent() == pager && v.getLeft() == pager.getScrollX()), String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
		host.step();
	}

	/** Taps the row of list that shows text. */
	private static void tapItem(ListView list, String text) {
		View row = find(list, text);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** The URL that the in-app browser of the web page screen loaded. */
	private static String page(EBookMainTop top) {
		ViewGroup lay = top.findViewById(R.id.layWebview);
		if (lay.getChildCount() == 0 || !lay.isShown()) {
			return null;
		}
		return shadowOf((WebView) lay.getChildAt(0)).getLastLoadedUrl();
	}
}
