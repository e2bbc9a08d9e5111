package jp.cybevel.ebookset.app1.PM0006657;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;

import jp.cybevel.ebookset.app1.test.epub.EPubImgViewer;
import jp.cybevel.ebookset.cloud.data.EBookMenuImageData;

/** Jobs 1–5: the start from the launcher or a link, the footer and menu dialog, the home template, resume. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	AppHost host;

	@Before
	public void setUp() {
		EBookEnterpr.themeColor = "";
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Starts from the launcher; pastSurvey closes the survey that opens itself over the top screen. */
	EBookMainTop start() {
		host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		return pastSurvey();
	}

	EBookMainTop pastSurvey() {
		host.runUntil("the survey", 60000, () -> host.top(EBookSurveyActivity.class) != null
				&& host.top().findViewById(R.id.layout).getVisibility() == View.VISIBLE);
		host.top().onBackPressed();
		host.runUntil("the top screen", 60000, () -> host.top(EBookMainTop.class) != null);
		return host.top(EBookMainTop.class);
	}

	static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	static Bitmap bitmap(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	@Test
	public void launchShowsTopWithServerFooterAndFirstMenu() {
		EBookMainTop main = start();
		assertEquals("base", EBookEnterpr.themeColor);
		int[] labels = {R.id.tv_bottom_menu1, R.id.tv_bottom_menu2, R.id.tv_bottom_menu3, R.id.tv_bottom_menu4};
		String[] names = {"ホーム", "カタログ", "お知らせ", "クーポン"};
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((TextView) main.findViewById(labels[i])).getText().toString());
		}
		ImageView icon = main.findViewById(R.id.img_bottom_menu1);
		host.runUntil("the footer icon", 60000, () -> bitmap(icon) != null);
		assertSame(EBookMenuImageData.getMenuSelectImageBitmap(1, EBookMenuImageData.Purpose.LOWER, false), bitmap(icon));
		assertTrue(shown(main.findViewById(R.id.page_home)));
	}

	@Test
	public void linkClosesOtherScreensAndOpensTheBookAtItsPage() {
		// 開いている画面: トップ画面と、ダウンロードしてマイ本棚から開いた固定レイアウトEPUB (B005)
		start().findViewById(R.id.lay_bottom_company_info).performClick();
		host.runUntil("the library", 60000, () -> book("B005") != null);
		book("B005").performClick();
		host.runUntil("the detail", 60000, () -> host.top(EBookDetail.class) != null);
		host.top().findViewById(R.id.btn_detail_download).performClick();
		String done = host.top().getString(R.string.lib_msg_down_ok);
		host.runUntil("the download", 60000, () -> host.visibleTexts().contains(done));
		ShadowDialog.getLatestDialog().dismiss();
		host.top().onBackPressed();
		pastSurvey().findViewById(R.id.lay_bottom_menu).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.linlay_menu_dialog_list)).getChildAt(4).performClick();
		host.runUntil("my library", 60000, () -> book("B005") != null);
		book("B005").getTouchables().get(0).performClick();
		host.runUntil("the EPUB viewer", 60000, () -> host.top(EPubImgViewer.class) != null);
		host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_VIEW, Uri.parse("enterprise://?code=B001&page=3")));
		host.runUntil("the viewer at page 3", 60000, () -> host.top(EBookViewer.class) != null
				&& host.visibleTexts().contains("3 / 4"));
		assertEquals(1, host.stack.size());
	}

	View book(String code) {
		return host.top().getWindow().getDecorView().findViewWithTag(code);
	}

	@Test
	public void linkWithUnknownBookCodeShowsServerFailure() {
		host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_VIEW, Uri.parse("enterprise://?code=B999&page=1")));
		host.runUntil("the failure toast", 60000, () -> ShadowToast.getLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_server_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(1, host.stack.size());
	}

	/** What the top screen shows after a menu: another screen, an outside app, a dialog, or its panel and title. */
	String reached(EBookMainTop main, int outside, Dialog before) {
		if (host.top() != main) {
			return host.top().getClass().getSimpleName();
		}
		if (host.outside.size() > outside) {
			return host.outside.get(outside).getAction();
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != before && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
			return "dialog";
		}
		if (shown(main.findViewById(R.id.layWebview))) {
			return "web:" + ((TextView) main.findViewById(R.id.txt_enterprise_title)).getText();
		}
		if (shown(main.findViewById(R.id.page_enterprise))) {
			return "page:" + ((TextView) main.findViewById(R.id.txt_enterprise_title)).getText();
		}
		if (shown(main.findViewById(R.id.page_board))) {
			return "board:" + ((TextView) main.findViewById(R.id.board_title)).getText();
		}
		if (shown(main.findViewById(R.id.lay_lib))) {
			return shown(main.findViewById(R.id.rellay_mybook_act_menu_default)) ? "mybook" : "library";
		}
		return shown(main.findViewById(R.id.page_movie)) ? "movie" : shown(main.findViewById(R.id.page_home)) ? "home" : "?";
	}

	static String expected(String key, String name) {
		switch (key) {
		case "home_2":
			return "home";
		case "make":
			return "library";
		case "mybook":
		case "movie":
			return key;
		case "news":
		case "news2":
		case "imgMenu":
			return "board:" + name;
		case "survey":
			return "EBookSurveyActivity";
		case "tel":
			return Intent.ACTION_DIAL;
		case "email":
			return Intent.ACTION_SENDTO;
		case "webView2": // web type 1: outside the app
			return Intent.ACTION_VIEW;
		case "hp":
		case "webView1":
		case "html1":
			return "web:" + name;
		case "point": // 端末にスタンプIDが無いので入力ダイアログ
		case "catalogue_cloud":
			return "dialog";
		default:
			return "page:" + name;
		}
	}

	/**
	 * Taps the four footer buttons, then every other entry of the server's menu list in the menu
	 * dialog. The stamp card is left out: goMenu has no case for it yet (job 31).
	 */
	@Test
	public void footerAndMenuDialogReachEveryMenu() {
		EBookMainTop main = start();
		int[] footer = {R.id.lay_bottom_home, R.id.lay_bottom_company_info, R.id.lay_bottom_catalog, R.id.lay_bottom_mybook};
		for (int i = 0; i < EBookEnterpr.footerList.size(); i++) {
			HashMap<String, String> menu = EBookEnterpr.footerList.get(i);
			String key = menu.get("key_name");
			if (key.equals("stamp")) {
				continue;
			}
			int outside = host.outside.size();
			if (i >= 4) {
				main.findViewById(R.id.lay_bottom_menu).performClick();
				assertTrue(ShadowDialog.getLatestDialog() instanceof EBookMenuDialog);
			}
			Dialog before = ShadowDialog.getLatestDialog();
			(i < 4 ? main.findViewById(footer[i])
					: ((ViewGroup) before.findViewById(R.id.linlay_menu_dialog_list)).getChildAt(i)).performClick();
			String want = expected(key, menu.get("name"));
			host.runUntil(key + " → " + want, 60000, () -> !(before instanceof EBookMenuDialog && before.isShowing())
					&& want.equals(reached(main, outside, before)));
			if (host.top() != main) {
				host.top().onBackPressed();
				host.runUntil("back to the top screen", 60000, () -> host.top() == main);
			}
			if (ShadowDialog.getLatestDialog().isShowing()) {
				ShadowDialog.getLatestDialog().dismiss();
			}
		}
	}

	@Test
	public void homeTemplateAndTopImage() {
		EBookMainTop main = start();
		ViewAnimator home = main.findViewById(R.id.page_home);
		assertEquals(2, home.getDisplayedChild());
		View tp2 = home.getCurrentView();
		host.runUntil("the template's logo", 60000, () -> bitmap(tp2.findViewById(R.id.imageViewLogo)) != null);
		assertEquals(320, bitmap(tp2.findViewById(R.id.imageViewLogo)).getWidth());
		// トップ画像 (top_480) はテンプレートの下に保存・描画される
		assertTrue(new File(main.getFilesDir(), "enterimages/HomeBG_480x700.png").exists());
		assertEquals(700, ((BitmapDrawable) main.findViewById(R.id.lay_top).getBackground()).getBitmap().getHeight());
		tp2.findViewById(R.id.imageView01).performClick();
		host.runUntil("the library from the template button", 60000, () -> shown(main.findViewById(R.id.lay_lib)));
	}

	@Test
	public void resumeMarksUpdatedFooterMenusAndGivesTheDailyPoint() {
		EBookMainTop.setStampUserId(RuntimeEnvironment.getApplication(), "12345678");
		EBookMainTop main = start();
		host.runUntil("the daily point", 60000, () -> pointNotices() == 1);
		Dialog point = ShadowDialog.getLatestDialog();
		assertEquals("10", ((TextView) point.findViewById(R.id.textViewPoint)).getText().toString());
		assertEquals(1, ((ViewAnimator) point.findViewById(R.id.viewAnimatorKind)).getDisplayedChild());
		point.dismiss();
		ImageView news = main.findViewById(R.id.img_bottom_menu3);
		host.runUntil("the news mark", 60000, () -> bitmap(news) != null && bitmap(news)
				== EBookMenuImageData.getMenuSelectImageBitmap(3, EBookMenuImageData.Purpose.LOWER, true));
		main.findViewById(R.id.lay_bottom_catalog).performClick();
		host.runUntil("the news mark gone", 60000, () -> bitmap(news) != null && bitmap(news)
				== EBookMenuImageData.getMenuSelectImageBitmap(3, EBookMenuImageData.Purpose.LOWER, false));
		// 同じ日の2回目の再開: サーバーは ALREADY_PROCESSED_DATA、ポイントの通知は出ない
		host.stack.get(host.stack.size() - 1).pause().stop().restart().resume();
		host.runUntil("the second savingPoint", 60000, () -> host.served("/forapp/json/savingPoint") == 2);
		host.run(1000);
		assertEquals(1, pointNotices());
	}

	static long pointNotices() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.textViewPoint) != null).count();
	}
}
