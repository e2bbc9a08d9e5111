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
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.utils.HomeTemplateUtil;

/** Jobs 1–5: the start from the launcher or a link, the footer and menu dialog, the home template, resume. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends MenuTestBase {
	@Before
	public void setUp() {
		// themeColor is static and outlives a test; clearing it lets the first test prove that the
		// launch itself sets it to base.
		EBookEnterpr.themeColor = "";
	}

	static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	static Bitmap bitmap(ImageView v) {
		// Gives null for any drawable that is not a BitmapDrawable, null included, so waits can
		// poll it without a cast failing.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	@Test
	public void launchShowsTopWithServerFooterAndFirstMenu() {
		start();
		assertEquals("base", EBookEnterpr.themeColor);
		int[] labels = {R.id.tv_bottom_menu1, R.id.tv_bottom_menu2, R.id.tv_bottom_menu3, R.id.tv_bottom_menu4};
		String[] names = {"ホーム", "カタログ", "お知らせ", "クーポン"};
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((TextView) main.findViewById(labels[i])).getText().toString());
		}
		ImageView icon = main.findViewById(R.id.img_bottom_menu1);
		until("the footer icon", () -> bitmap(icon) != null);
		// assertSame, not equals: the footer must hold the very bitmap EBookMenuImageData gives
		// for slot 1 with the last argument false, the unmarked form used again in the resume
		// test.
		assertSame(EBookMenuImageData.getMenuSelectImageBitmap(1, EBookMenuImageData.Purpose.LOWER, false), bitmap(icon));
		assertTrue(shown(main.findViewById(R.id.page_home)));
	}

	@Test
	public void linkClosesOtherScreensAndOpensTheBookAtItsPage() {
		// 開いている画面: トップ画面と、ダウンロードしてマイ本棚から開いた固定レイアウトEPUB (B005)
		download("B005");
		start();
		menu("マイ本棚");
		until("my library", () -> book("B005") != null);
		tap(book("B005").getTouchables().get(0));
		until("the EPUB viewer", () -> host.top(EPubImgViewer.class) != null);
		// The link arrives while the EPUB viewer is on top; afterwards host.stack must hold a
		// single entry, so the screens open before it are gone.
		host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_VIEW, Uri.parse("enterprise://?code=B001&page=3")));
		until("the viewer at page 3", () -> host.top(EBookViewer.class) != null
				&& shows("3 / 4"));
		assertEquals(1, host.stack.size());
	}

	View book(String code) {
		// My library tags each book's view with its code, so the book is found on the top window
		// by that tag.
		return host.top().getWindow().getDecorView().findViewWithTag(code);
	}

	@Test
	public void linkWithUnknownBookCodeShowsServerFailure() {
		// No start() here: the link launch alone must end with the server failure toast for an
		// unknown code and leave one screen.
		host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_VIEW, Uri.parse("enterprise://?code=B999&page=1")));
		until("the failure toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_server_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(1, host.stack.size());
	}

	@Test
	public void linkWithoutPageStartsAsFromTheLauncher() {
		host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_VIEW, Uri.parse("enterprise://?code=B001")));
		// Without page the link behaves like a launcher start, so the usual start() then finds
		// home shown.
		start();
		assertTrue(shown(main.findViewById(R.id.page_home)));
	}

	/** What the top screen shows after a menu: another screen, an outside app, a dialog, or its panel and title. */
	String reached(int outside, Dialog before) {
		// The checks go in order from most to least decisive: another activity on top, then an
		// outside intent beyond the count taken before the tap, then a new alert dialog, and only
		// then the visible panel of main.
		if (host.top() != main) {
			return host.top().getClass().getSimpleName();
		}
		if (host.outside.size() > outside) {
			return host.outside.get(outside).getAction();
		}
		Dialog d = ShadowDialog.getLatestDialog();
		// ProgressDialog extends AlertDialog, so it is excluded to keep a loading spinner from
		// counting as a reached dialog; before is excluded so a dialog open before the tap does
		// not count either.
		if (d != before && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
			return "dialog";
		}
		// layWebview is tested before page_enterprise, and both read the same title view.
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
			// My library and the library both use lay_lib; only the shown default action menu of
			// my library tells them apart.
			return shown(main.findViewById(R.id.rellay_mybook_act_menu_default)) ? "mybook" : "library";
		}
		return shown(main.findViewById(R.id.page_movie)) ? "movie" : shown(main.findViewById(R.id.page_home)) ? "home" : "?";
	}

	/**
	 * Maps a footerList key_name to the string reached() gives for it. For example, key news with
	 * name お知らせ gives board:お知らせ, and an unknown key falls to page:name, the information page
	 * under that title.
	 */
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
		start();
		// footer[i] is the button for footerList entry i; entries from index 4 on are reached only
		// through the menu dialog, whose list row i is the same entry.
		int[] footer = {R.id.lay_bottom_home, R.id.lay_bottom_company_info, R.id.lay_bottom_catalog, R.id.lay_bottom_mybook};
		for (int i = 0; i < EBookEnterpr.footerList.size(); i++) {
			HashMap<String, String> menu = EBookEnterpr.footerList.get(i);
			String key = menu.get("key_name");
			if (key.equals("stamp")) {
				continue;
			}
			// The outside count is taken for each entry, so reached() sees only intents sent by
			// this tap.
			int outside = host.outside.size();
			if (i >= 4) {
				main.findViewById(R.id.lay_bottom_menu).performClick();
				assertTrue(ShadowDialog.getLatestDialog() instanceof EBookMenuDialog);
			}
			// before is the latest dialog just before the tap: the menu dialog for index 4 and up,
			// otherwise whatever dialog showed last.
			Dialog before = ShadowDialog.getLatestDialog();
			(i < 4 ? main.findViewById(footer[i])
					: ((ViewGroup) before.findViewById(R.id.linlay_menu_dialog_list)).getChildAt(i)).performClick();
			String want = expected(key, menu.get("name"));
			// The menu dialog must have closed first, so a match is not taken while it still
			// covers the screen.
			until(key + " → " + want, () -> !(before instanceof EBookMenuDialog && before.isShowing())
					&& want.equals(reached(outside, before)));
			// Going back to main and dismissing any dialog still showing makes every entry start
			// from the plain top screen.
			if (host.top() != main) {
				host.top().onBackPressed();
				until("back to the top screen", () -> host.top() == main);
			}
			if (ShadowDialog.getLatestDialog().isShowing()) {
				ShadowDialog.getLatestDialog().dismiss();
			}
		}
	}

	@Test
	public void homeTemplateAndTopImage() {
		start();
		ViewAnimator home = main.findViewById(R.id.page_home);
		// Child 2 of the home animator is the template shown after start; tp2 is read below.
		assertEquals(2, home.getDisplayedChild());
		View tp2 = home.getCurrentView();
		until("the template's logo", () -> bitmap(tp2.findViewById(R.id.imageViewLogo)) != null);
		// 320 and 700 are pixel sizes of the decoded bitmaps; the background must match the
		// HomeBG_480x700 file saved under enterimages.
		assertEquals(320, bitmap(tp2.findViewById(R.id.imageViewLogo)).getWidth());
		// トップ画像 (top_480) はテンプレートの下に保存・描画される
		assertTrue(new File(main.getFilesDir(), "enterimages/HomeBG_480x700.png").exists());
		assertEquals(700, ((BitmapDrawable) main.findViewById(R.id.lay_top).getBackground()).getBitmap().getHeight());
		// imageView01 is the template's first button; the template links it to the library.
		tp2.findViewById(R.id.imageView01).performClick();
		until("the library from the template button", () -> shown(main.findViewById(R.id.lay_lib)));
	}

	/** A template with a pager and a background whose JSON has no main_cnt: no pages, and each button its own link. */
	@Test
	public void homeTemplateWithoutPagerImages() throws Exception {
		start();
		ViewAnimator home = main.findViewById(R.id.page_home);
		until("the template's logo", () -> bitmap(home.getCurrentView().findViewById(R.id.imageViewLogo)) != null);
		// The number, ready and apply are used in that order: home_5 is chosen, ready takes the
		// JSON without main_cnt, and apply binds it to the child shown after setDisplayedChild(5).
		EBookMainTop.setHomeTemplateNumber(DataManager.MENU.home_5);
		// The single entry targets btn1 with link make, which expected() also maps to the library,
		// so the first button must open lay_lib.
		HomeTemplateUtil.ready("{\"logo\": \"1\", \"btn_cnt\": 1, \"list\": [{\"target\": \"btn1\", \"type\": \"2\", \"link\": \"make\", \"title\": \"カタログ\"}]}");
		home.setDisplayedChild(5);
		HomeTemplateUtil.apply(home.getCurrentView());
		home.getCurrentView().findViewById(R.id.imageView01).performClick();
		until("the library from the first button", () -> shown(main.findViewById(R.id.lay_lib)));
	}

	@Test
	public void resumeMarksUpdatedFooterMenusAndGivesTheDailyPoint() {
		// The stamp user ID is stored before start so that the first resume already runs with it.
		EBookMainTop.setStampUserId(RuntimeEnvironment.getApplication(), "12345678");
		start();
		// pointNotices counts point dialogs shown so far; exactly one is expected from the first
		// resume.
		until("the daily point", () -> pointNotices() == 1);
		Dialog point = ShadowDialog.getLatestDialog();
		assertEquals("10", ((TextView) point.findViewById(R.id.textViewPoint)).getText().toString());
		assertEquals(1, ((ViewAnimator) point.findViewById(R.id.viewAnimatorKind)).getDisplayedChild());
		point.dismiss();
		ImageView news = main.findViewById(R.id.img_bottom_menu3);
		until("the news mark", () -> bitmap(news) != null && bitmap(news)
				== EBookMenuImageData.getMenuSelectImageBitmap(3, EBookMenuImageData.Purpose.LOWER, true));
		// lay_bottom_catalog is the third footer button, the news slot 3 whose mark is checked
		// next.
		main.findViewById(R.id.lay_bottom_catalog).performClick();
		until("the news mark gone", () -> bitmap(news) != null && bitmap(news)
				== EBookMenuImageData.getMenuSelectImageBitmap(3, EBookMenuImageData.Purpose.LOWER, false));
		// 同じ日の2回目の再開: サーバーは ALREADY_PROCESSED_DATA、ポイントの通知は出ない
		host.stack.get(host.stack.size() - 1).pause().stop().restart().resume();
		until("the second savingPoint", () -> host.served("/forapp/json/savingPoint") == 2);
		host.run(1000);
		assertEquals(1, pointNotices());

		// 更新一覧の項目に idx がなければ、更新表示にしない
		String none = "{\"result\": \"Y\", \"list\": []}";
		// Every key gets an empty list except news, whose one item has a title but no idx;
		// run(100) lets the main looper handle it.
		EBookMainTop.setValueForGetUpdatedContent("{\"stamp\": " + none + ", \"news\": {\"result\": \"Y\", \"list\": [{\"title\": \"新着\"}]}, \"news2\": "
				+ none + ", \"catalogue\": " + none + ", \"coupon\": " + none + ", \"new_coupon\": " + none + ", \"access\": " + none + "}");
		host.run(100);
		assertSame(EBookMenuImageData.getMenuSelectImageBitmap(3, EBookMenuImageData.Purpose.LOWER, false), bitmap(news));
	}

	static long pointNotices() {
		// Counts every dialog ever shown, open or not, that holds a textViewPoint view, so the
		// dismissed first notice still counts as one.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.textViewPoint) != null).count();
	}
}
