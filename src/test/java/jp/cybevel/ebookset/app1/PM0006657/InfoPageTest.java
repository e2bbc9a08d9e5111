/*
 * Drives the top screen's menu through the information pages and the photo gallery, and checks the
 * visible text, titles, images and dialogs after each step. Each test starts with start() and then
 * acts only through menu taps, taps and the views of main and host. The order of steps matters. A
 * page must be open before its text is read, the stored-page test needs one online visit before
 * the server is cut off, and the network is switched off only after the online pages have been
 * checked.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

/** Jobs 28–29: the information pages (EnterpriseTask, EnterpriseHandler, EnterpriseUtil) and the photo gallery. */
@RunWith(RobolectricTestRunner.class)
public class InfoPageTest extends MenuTestBase {

	/**
	 * Job 28: every information page that the menu reaches shows the server's content under its menu title; a
	 * page seen before (same uptime) comes back from the database; a place opens its own page and back; access
	 * pages need the network.
	 */
	@Test
	public void informationPages() {
		start();
		// Each pair is a menu title and one text its page must show. 会社情報 comes both first and
		// last, so it is reached a second time after many other pages; the second pair expects a
		// different text from the same page.
		String[][] pages = {{"会社情報", "サンプル商事株式会社"}, {"社長の挨拶", "ごあいさつ"}, {"社長メッセージ", "一日一歩"},
				{"沿革", "大阪支店を開設"}, {"経営理念", "地域と共に歩む"}, {"事業紹介", "全国30店舗で生活用品を販売"},
				{"料金", "表示価格はすべて税込です。"}, {"スタッフ", "副店長 鈴木"}, {"メニュー", "パンケーキ"}, {"ランチ", "日替わり定食"},
				{"ディナー", "ご予約はお電話で承ります。"}, {"アクセス", "東京駅から徒歩5分"}, {"大阪支店", "大阪駅から徒歩3分"},
				{"店舗情報", "サンプルビル1階"}, {"会社情報", "東京都千代田区丸の内1-1-1"}};
		for (String[] page : pages) {
			menu(page[0]);
			untilShown(page[1]);
			// All pages share the one title view, so this also proves the previous page's title
			// was replaced.
			assertEquals(page[0], ((TextView) main.findViewById(R.id.txt_enterprise_title)).getText().toString());
		}
		// The last page in the loop is 会社情報, so this waits for the first child of the content's
		// first child, its image, to get a drawable.
		until("company image", () -> ((ImageView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.lay_enterprise_content))
				.getChildAt(0)).getChildAt(0)).getDrawable() != null);

		menu("事業所");
		untilShown("事業所一覧", "本社工場");
		tap("物流センター");
		untilShown("千葉県船橋市本町1-1");
		tap(main.findViewById(R.id.place_back_btn));
		untilShown("事業所一覧");

		// With no active network the app sees the device as offline, so from here on the access
		// page must not load.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menu("大阪支店");
		untilShown(main.getString(R.string.msg_no_network));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The dialog alone is not enough: the branch page's text must also not appear behind it.
		assertFalse(host.visibleTexts().contains("大阪駅から徒歩3分"));
	}

	/** Job 28: a page seen before, its stored image gone and the server out of reach: the stored page without the image. */
	@Test
	public void storedPageWithoutItsImage() {
		start();
		menu("会社情報");
		untilShown("サンプル商事株式会社");
		// The image file is deleted but the page's stored data stays, so the second visit finds a
		// stored page with its image gone.
		EnterpriseUtil.getImgFile(main, "company.png").delete();
		serverReachable(false);
		menu("会社情報");
		until("the failure toast", () -> main.getString(R.string.msg_get_company_fail).equals(ShadowToast.getTextOfLatestToast()));
		// The text still shows after the failure toast, so the stored page was used although the
		// server call failed.
		assertTrue(shows("サンプル商事株式会社"));
	}

	/** Job 29: the galleries, one gallery's photos, the full view with previous and next, and back twice. */
	@Test
	public void photoGallery() {
		start();
		menu("フォトギャラリー");
		untilShown("春の展示会", "店舗の様子");
		tap("春の展示会");
		untilShown("入口", "新商品", "会場");
		tap("新商品");
		until("full view", () -> host.top(EBookPhotogalleryActivity.class) != null);
		untilShown("キッチン用品の展示");
		ImageView photo = (ImageView) host.top().findViewById(R.id.img_photogallery);
		assertNotNull(photo.getDrawable());
		tap(main.getString(R.string.photogallery_next));
		untilShown("たくさんのご来場ありがとうございました");
		// On the last photo next is disabled; two taps on prev from the third photo reach the
		// first, where prev is disabled.
		assertFalse(host.top().findViewById(R.id.btn_photogallery_next).isEnabled());
		tap(main.getString(R.string.photogallery_prev));
		tap(main.getString(R.string.photogallery_prev));
		untilShown("展示会の入口です");
		assertFalse(host.top().findViewById(R.id.btn_photogallery_prev).isEnabled());
		tap(host.top().findViewById(R.id.buttonBack));
		// buttonBack closes the full view and returns to main; place_back_btn then leaves one
		// gallery's photos for the gallery list.
		until("gallery", () -> host.top() == main);
		tap(main.findViewById(R.id.place_back_btn));
		untilShown("店舗の様子");
	}
}
