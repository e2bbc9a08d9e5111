/*
 * Drives the app's content menus in Robolectric through the helpers of MenuTestBase. Each test
 * starts the main screen, opens a menu by its label, and then checks the visible texts, toasts,
 * dialogs or outside intents that the menu should produce. Intents meant for other apps are read
 * back from host.outside and filtered by action, so the dialer, mail, browser, share and market
 * hand-offs are checked without any real app. serverReachable switches between the sample server's
 * replies and failure, which is how each menu's failure toast is reached. Some tests overwrite
 * entries of EBookData's shared list to give a menu data it cannot read, then restore or redraw.
 */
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
import com.google.android.gms.maps.model.Marker;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 33-39: the content menus reached through the menu dialog, against the server's sample data. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMenusTest extends MenuTestBase {
	/** The intents with action that the app gave to apps outside. */
	private List<Intent> outside(String action) {
		// Keeps the order in which the host recorded the intents, so index 0 is the earliest
		// match. snsAndCatalogue relies on this to tell the LINE share from the Twitter one.
		return host.outside.stream().filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
	}

	/** The first intent with action for an app outside, once there is one. */
	private Intent awaitOutside(String action) {
		// The filter runs once in the wait condition and again for the result, so the intent
		// returned is the earliest match even if more arrived meanwhile.
		until(action, () -> !outside(action).isEmpty());
		return outside(action).get(0);
	}

	/**
	 * Only the most recently shown dialog. Tests compare it by identity before and after an action
	 * to tell whether a new dialog appeared.
	 */
	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Q&A: the device's question is posted (an empty title is refused), listed and deleted. */
	@Test
	public void qna() {
		start();
		menu("Q&A");
		// Both sample questions must be listed before posting, so the new title showing up later
		// is a change to a loaded list.
		until("qna list", () -> shows("営業時間を教えてください") && shows("配送の日数"));
		tap("質問する");
		host.step();
		((EditText) main.findViewById(R.id.editTextContent)).setText("色違いはありますか");
		// The first confirm has content but an empty title and must be refused. The count
		// assertion below proves this by finding the content text exactly once among the visible
		// texts.
		main.findViewById(R.id.imageButtonConfirm).performClick();
		host.run(500);
		((EditText) main.findViewById(R.id.editTextTitle)).setText("商品の色");
		main.findViewById(R.id.imageButtonConfirm).performClick();
		// the form keeps the typed title until the list comes back
		Predicate<View> listed = v -> !(v instanceof EditText) && v instanceof TextView && "商品の色".contentEquals(((TextView) v).getText());
		until("posted", () -> shows("完了しました") && find(listed) != null);
		assertEquals("the empty title was not sent", 1, host.visibleTexts().stream().filter("色違いはありますか"::equals).count());
		dialog().dismiss();
		((View) find(listed).getParent()).performLongClick();
		tapDialog(AlertDialog.BUTTON_POSITIVE);
		// Deletion is judged by the title disappearing while the other sample question stays, so
		// the list was reloaded rather than emptied.
		until("deleted", () -> !shows("商品の色") && shows("配送の日数") && shows("完了しました"));
	}

	/** Contact by phone and by mail: the dialer and the mail app get the server's contacts; no contact, a toast. */
	@Test
	public void contact() {
		start();
		// With the server unreachable, the phone menu must show the fetch-failure toast and send
		// no dial intent.
		serverReachable(false);
		menu("電話");
		until("no contact", () -> "情報を取得できませんでした".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(outside(Intent.ACTION_DIAL).isEmpty());
		serverReachable(true);
		menu("電話");
		// Once the server is reachable, the same menu sends ACTION_DIAL with the server's number
		// as a tel: URI, and mail uses ACTION_SENDTO with a mailto: URI.
		assertEquals("tel:03-1234-5678", awaitOutside(Intent.ACTION_DIAL).getDataString());
		menu("メール");
		assertEquals("mailto:info@sample-shoji.example", awaitOutside(Intent.ACTION_SENDTO).getDataString());
	}

	/** Web pages of the hp and html1 menus load inside the app (a WebView while the contacts permission is not given); html1 with no reply, a toast; webView2 (web type 1) opens outside. */
	@Test
	public void webPages() {
		start();
		menu("ホームページ");
		// page() stays null until the WebView holder has a child and is shown, so this waits for
		// the in-app browser itself, not only the screen title.
		until("hp", () -> shows("ホームページ") && page() != null);
		assertEquals(host.serverUrl + "/html/company.html", page());
		menu("ご案内");
		// The second menu reuses the same holder, so the wait compares the last loaded URL with
		// the html1 page.
		until("html1", () -> shows("ご案内") && (host.serverUrl + "/html/html1.html").equals(page()));
		serverReachable(false);
		menu("ご案内");
		until("no page", () -> "情報を取得できませんでした".equals(ShadowToast.getTextOfLatestToast()));
		serverReachable(true);
		// No menu so far has sent ACTION_VIEW, so the next ACTION_VIEW shows that this menu opens
		// its page outside the app.
		assertTrue(outside(Intent.ACTION_VIEW).isEmpty());
		menu("オンラインショップ");
		assertEquals(host.serverUrl + "/html/web.html", awaitOutside(Intent.ACTION_VIEW).getDataString());
	}

	/** SNS: the share text goes to LINE and Twitter; the catalogue app, not installed, its market page; installed, started. */
	@Test
	public void snsAndCatalogue() {
		start();
		menu("SNS");
		until("sns", () -> shows("LINE") && shows("Twitter") && shows("Facebook"));
		// Expected share text: a fixed lead line, a newline, then the app page on the test server.
		String text = "おすすめ：サンプル商事の電子カタログアプリ\n" + host.serverUrl + "/html/app.html";
		tap("LINE");
		tap("送信");
		host.step();
		tap("Twitter");
		tap("送信");
		// Both sends are awaited together. LINE's intent is first because host.outside keeps
		// arrival order.
		until("shared", () -> outside(Intent.ACTION_SEND).size() == 2);
		List<Intent> shared = outside(Intent.ACTION_SEND);
		assertEquals("jp.naver.line.android", shared.get(0).getPackage());
		assertEquals("com.twitter.android", shared.get(1).getPackage());
		assertEquals(text, shared.get(1).getStringExtra(Intent.EXTRA_TEXT));

		String pkg = "kr.global.ebookset.cloud";
		menu("カタログクラウド");
		// No launcher activity is registered for the package yet, so the menu asks whether to
		// install, and yes opens the market details URI.
		assertTrue(shows("カタログアプリがインストールされていません。インストールしますか？"));
		tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + pkg, awaitOutside(Intent.ACTION_VIEW).getDataString());
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = pkg;
		app.activityInfo.name = pkg + ".Main";
		// Registers a launcher activity for the package with the shadow package manager, so a
		// MAIN/LAUNCHER query limited to that package resolves. After this the same menu starts
		// the app, and its ACTION_MAIN intent names that package.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), app);
		menu("カタログクラウド");
		assertEquals(pkg, awaitOutside(Intent.ACTION_MAIN).getComponent().getPackageName());
	}

	/** The survey that opens at launch: its questions, answers (OK refused while one is unanswered) and sending. */
	@Test
	public void survey() {
		// Launched with the launcher intent rather than start(), because the survey opens at
		// launch before the main screen.
		host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		until("survey", () -> shows("当店を何で知りましたか") && shows("年代を教えてください") && shows("アプリは使いやすいですか"));
		EBookSurveyActivity survey = host.top(EBookSurveyActivity.class);
		// OK with nothing answered must be refused with the choose-prompt toast.
		surveyOk(survey);
		assertEquals("選択してください", ShadowToast.getTextOfLatestToast());
		tap("お名前を入力してください");
		((EditText) find(v -> v instanceof EditText)).setText("山田");
		tapDialog(AlertDialog.BUTTON_POSITIVE);
		// Each of the three choice rows shows the prompt until answered, and each pass picks item
		// 1 of that row's list dialog.
		for (int i = 0; i < 3; i++) {
			tap("選択してください");
			shadowOf((AlertDialog) dialog()).clickOnItem(1);
			host.run(400);
		}
		surveyOk(survey);
		until("sent", () -> host.top(EBookMainTop.class) != null && shows("ご回答ありがとうございました"));
		dialog().dismiss();
		// After sending, the main screen is a new EBookMainTop, so main is read again before the
		// menu call uses it.
		main = host.top(EBookMainTop.class);
		menu("アンケート");
		// Reopened from the menu, the survey shows the stored answers: the typed name and item 1
		// of each choice list.
		until("answers", () -> host.top(EBookSurveyActivity.class) != null && shows("山田") && shows("ウェブサイト") && shows("20代") && shows("ふつう"));
	}

	/**
	 * Scrolls to the last row so the OK button, found inside the list, is laid out and can be
	 * tapped. It then scrolls back to the top so later taps find the first rows.
	 */
	private void surveyOk(EBookSurveyActivity survey) {
		ListView list = survey.findViewById(R.id.listViewContents);
		list.setSelection(list.getCount() - 1);
		host.step();
		tap(find(list, "OK"));
		list.setSelection(0);
		host.step();
	}

	/** Stores: the list, the map with a marker each and the list by distance from here, a store's detail. */
	@Test
	public void stores() throws Exception {
		// Clears the static cached location so the app takes the simulated fix below rather than a
		// value left by another test.
		EBookUtil.currentLocation = null;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.681236);
		here.setLongitude(139.767125);
		// Fine location is granted and a GPS fix is placed at the coordinates the nearest sample
		// store is expected at, so that store shows 0 m.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		start();
		menu("店舗一覧");
		until("stores", () -> shows("丸の内本店") && shows("梅田店") && shows("名駅店"));
		tap("周辺の店舗");
		until("map", () -> host.top(EBookStore2MapActivity.class) != null && shows("0 m"));
		EBookStore2MapActivity map = host.top(EBookStore2MapActivity.class);
		List<String> texts = host.visibleTexts();
		// The list is sorted by distance: the nearest store comes before the far one, whose
		// distance is shown in Km with two decimals.
		assertTrue("nearest first", texts.indexOf("丸の内本店") < texts.indexOf("名駅店") && texts.contains("268.08 Km"));
		GoogleMap[] googleMap = new GoogleMap[1];
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentByTag("map")).getMapAsync(m -> googleMap[0] = m);
		// The private marker list is read by reflection: one marker for the current position plus
		// one for each of the three stores makes 4.
		Field markers = GoogleMap.class.getDeclaredField("mMarkers");
		markers.setAccessible(true);
		assertEquals("here and the stores", 4, ((List<?>) markers.get(googleMap[0])).size());
		map.findViewById(R.id.buttonBack).performClick();
		until("back", () -> host.top() == main);

		serverReachable(false);
		((View) find(main.getWindow().getDecorView(), "梅田店").getParent().getParent()).performClick();
		until("no detail", () -> "情報を取得できませんでした".equals(ShadowToast.getTextOfLatestToast()));
		serverReachable(true);
		((View) find(main.getWindow().getDecorView(), "梅田店").getParent().getParent()).performClick();
		until("detail", () -> host.top(EBookStore2DetailActivity.class) != null
				&& shows("梅田店") && shows("キッチン用品が充実しています。") && shows("06-1234-5678"));
		tap("電話をかける");
		assertEquals("tel:06-1234-5678", awaitOutside(Intent.ACTION_DIAL).getDataString());

		// 位置の読めない店舗があっても、現在地のマーカーを押せる
		host.top().onBackPressed();
		until("back", () -> host.top() == main);
		List<DataBase> stores = EBookData.getIns().getEnterDataList();
		// Replaces the third store's record with JSON that has a name and an address but no
		// coordinates.
		stores.set(2, new DataBase(stores.get(2).getType(), "{\"store_name\": \"新店\", \"store_address\": \"未定\"}"));
		tap("周辺の店舗");
		until("map", () -> host.top(EBookStore2MapActivity.class) != null && shows("新店"));
		((SupportMapFragment) host.top(EBookStore2MapActivity.class).getSupportFragmentManager().findFragmentByTag("map"))
				.getMapAsync(m -> googleMap[0] = m);
		Field listener = GoogleMap.class.getDeclaredField("mMarkerClickListener");
		listener.setAccessible(true);
		// Calls the registered marker listener on marker 0, the current-position marker, as a tap
		// would. It must return true even with a store lacking a position on the map.
		assertTrue(((GoogleMap.OnMarkerClickListener) listener.get(googleMap[0]))
				.onMarkerClick((Marker) ((List<?>) markers.get(googleMap[0])).get(0)));
	}

	/**
	 * Reservations: a closed day of the calendar; a person's free hours on an open day (an hour before a
	 * person is refused), a booking, then that hour taken and refused; the booking on the calendar.
	 */
	@Test
	public void reservations() {
		start();
		menu("予約");
		until("calendar", () -> calendar() != null);
		MaterialCalendarView cal = calendar();
		Calendar day = Calendar.getInstance();
		// A closed day in the sample data: tapping it shows the not-accepting message instead of
		// the free-hours button.
		day.setTime(EBookUtil.parseFromDateString("2026-12-29"));
		tapDay(cal, day);
		assertTrue(shows("この日は予約を受け付けていません"));
		day = Calendar.getInstance();
		// Steps forward from today one day at a time until a day offers the free-hours button,
		// which is the first open day. tapDay changes the month as needed.
		do {
			day.add(Calendar.DAY_OF_MONTH, 1);
			tapDay(cal, day);
		} while (!shows("空き時間を確認して予約する"));
		// Kept to match the booking's start time shown on the calendar later.
		String date = EBookUtil.getDateString(day.getTime());
		// 担当者の一覧が読めなければ、そう知らせて戻る
		List<DataBase> data = EBookData.getIns().getEnterDataList();
		DataBase personList = data.get(2);
		// Entry 2 of the shared list is the person list. It is replaced by a bare name instead of
		// its record so reading it fails; the original is kept to put back.
		data.set(2, new DataBase(personList.getType(), "佐藤"));
		tap("空き時間を確認して予約する");
		until("the failure", () -> RuntimeEnvironment.getApplication().getString(R.string.msg_get_company_fail).equals(ShadowToast.getTextOfLatestToast()));
		// The failed attempt returns to the main screen, which draws a new calendar, so the wait
		// compares against the old instance. first is a copy because the lambda needs an
		// effectively final variable.
		MaterialCalendarView first = cal;
		until("back", () -> host.top() == main && calendar() != null && calendar() != first);
		data.set(2, personList);
		tapDay(cal = calendar(), day);
		tap("空き時間を確認して予約する");
		until("free hours", () -> host.top(EBookReser2_1Activity.class) != null && shows("佐藤") && shows("鈴木") && shows("10:00"));
		EBookReser2_1Activity hours = host.top(EBookReser2_1Activity.class);
		ListView persons = hours.findViewById(R.id.listViewPersons), times = hours.findViewById(R.id.listViewTimes);
		tapRow(times, "10:00");
		// Choosing an hour before a person is refused with a toast.
		assertEquals("担当者を選んでください", ShadowToast.getTextOfLatestToast());
		tapRow(persons, "鈴木");
		host.run(1000);
		tapRow(times, "10:00");
		// With a person chosen, the hour opens a confirm dialog whose yes leads to the booking
		// form.
		tapDialog(AlertDialog.BUTTON_POSITIVE);
		until("form", () -> host.top(EBookReser2_2Activity.class) != null);
		EBookReser2_2Activity form = host.top(EBookReser2_2Activity.class);
		((EditText) form.findViewById(R.id.editTextName)).setText("山田 花子");
		((EditText) form.findViewById(R.id.editTextTel)).setText("090-1234-5678");
		tap("予約する");
		tapDialog(AlertDialog.BUTTON_POSITIVE);
		until("booked", () -> shows("予約を受け付けました"));
		tapDialog(AlertDialog.BUTTON_POSITIVE);
		// Back on the same hours screen, the booked hour is marked ×.
		until("hour taken", () -> host.top() == hours && shows("×"));
		Dialog asked = dialog();
		tapRow(times, "10:00");
		// Tapping the taken hour must open nothing new, so the latest dialog is still the object
		// recorded before the tap.
		assertTrue("a taken hour opens no dialog", dialog() == asked);
		hours.findViewById(R.id.buttonBack).performClick();
		MaterialCalendarView before = cal;
		until("calendar again", () -> host.top() == main && calendar() != null && calendar() != before);
		tapDay(calendar(), day);
		// The booking shows on the calendar as pending, with the saved date and a 10:00:00 start.
		assertTrue(shows("予約申請中") && shows(date + " 10:00:00"));

		// 休業日の一覧が読めず、予約に開始日時がなくても、カレンダーは描ける
		List<DataBase> list = EBookData.getIns().getEnterDataList();
		list.set(0, new DataBase(list.get(0).getType(), "{}"));
		// Entries 0 and 3 become empty JSON objects.
		list.set(3, new DataBase(list.get(3).getType(), "{}"));
		MaterialCalendarView booked = calendar();
		// Redraws the reservations menu directly, without going through the menu dialog.
		main.showEnterprise(DataManager.MENU_TYPE.reser2_0and1);
		until("calendar redrawn", () -> calendar() != null && calendar() != booked);
		host.run(500);
		// No assertion follows: the day tap on the redrawn calendar is the check.
		tapDay(calendar(), day);
	}

	private MaterialCalendarView calendar() {
		return (MaterialCalendarView) first(main.getWindow().getDecorView(), v -> v instanceof MaterialCalendarView);
	}

	/** Taps day on the calendar as a user does: the month arrows, then the day in the month shown. */
	private void tapDay(MaterialCalendarView cal, Calendar day) {
		// Months from the shown month to day. For example, day one year later in month 1 against
		// shown month 11 gives 12 + 1 - 11 = 2 forward steps.
		int months = (day.get(Calendar.YEAR) - cal.getCurrentDate().getYear()) * 12 + day.get(Calendar.MONTH) - cal.getCurrentDate().getMonth();
		// Each step moves one month toward zero. Child 2 of the top bar is tapped to go forward
		// and child 0 to go back.
		for (; months != 0; months -= Integer.signum(months)) {
			((ViewGroup) cal.getChildAt(0)).getChildAt(months > 0 ? 2 : 0).performClick();
			host.run(500);
		}
		ViewGroup pager = (ViewGroup) cal.getChildAt(1);
		// The pager holds neighbouring month pages. The one whose left edge equals the pager's
		// scroll offset is the page on screen, and the day number is found inside it.
		tap(find(first(pager, v -> v.getParent() == pager && v.getLeft() == pager.getScrollX()), String.valueOf(day.get(Calendar.DAY_OF_MONTH))));
		host.step();
	}

	/** The URL that the in-app browser of the web page screen loaded. */
	private String page() {
		ViewGroup lay = main.findViewById(R.id.layWebview);
		// Null while the holder is empty or hidden, so callers can wait on a non-null result.
		if (lay.getChildCount() == 0 || !lay.isShown()) {
			return null;
		}
		return shadowOf((WebView) lay.getChildAt(0)).getLastLoadedUrl();
	}
}
