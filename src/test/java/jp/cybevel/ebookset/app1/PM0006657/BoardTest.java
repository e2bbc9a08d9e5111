/*
 * Each UI test calls start(), opens a menu by its label and waits with untilShown for texts from
 * the replacement server before it taps rows, images and paging buttons. A tapped link that leaves
 * the app is judged by the last intent the host put in outside, using its action and URI, not by a
 * new screen. imageMenuIndented skips the UI: it feeds a document straight to ImageMenuListHandler
 * and reads back the values stored in EBookData's list.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.xml.parsers.SAXParserFactory;

import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.parser.ImageMenuListHandler;

/** Jobs 25–27: movies, the news boards and the image menu (CheckUptimeTask, BoardListTask, ImageMenuListTask). */
@RunWith(RobolectricTestRunner.class)
public class BoardTest extends MenuTestBase {

	/** Job 25: the movie list; a tapped thumbnail goes to a player; without the server an alert. */
	@Test
	public void movies() {
		start();
		menu("動画");
		untilShown("会社紹介ムービー", "新商品のご紹介", "店舗ツアー", "2024-05-01");
		// The row is the text's grandparent, and its first child is the thumbnail that gets
		// tapped.
		View row = (View) find(main.getWindow().getDecorView(), "新商品のご紹介").getParent().getParent();
		tap(((ViewGroup) row).getChildAt(0));
		assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
		// The movie opens outside the app as a VIEW of the clip's URL.
		assertTrue(lastOutside().getDataString().endsWith("/movies/m2.mp4"));

		// the server out of reach: the movie menu says so
		serverReachable(false);
		menu("動画");
		untilShown(main.getString(R.string.msg_server_fail));
		// Restored so that the server is reachable again when the test ends.
		serverReachable(true);
	}

	/** Job 26: both boards, five posts a page, next and previous, a post's detail and its image links (http, tel, none, mail). */
	@Test
	public void newsBoards() {
		start();
		ListView list = (ListView) main.findViewById(R.id.list_board);
		menu("お知らせ");
		untilShown("新しいカタログを公開しました", "大阪支店移転のお知らせ");
		// The first page has no previous-page button.
		assertNull(find(main.getWindow().getDecorView(), main.getString(R.string.board_prev)));
		next(list);
		untilShown("春の新商品を発売しました", "ゴールデンウィークの営業について");
		tapRow(list, "春の新商品を発売しました");
		untilShown("キッチン用品の新シリーズを発売しました。", "2024-04-01");
		tapImage();
		assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
		assertTrue(lastOutside().getDataString().endsWith("/html/web.html"));
		tap(main.findViewById(R.id.btn_board_back));

		// the other board, from the last page of the first: its page 1 with a next page
		menu("イベント");
		untilShown("夏のセール予告", "照明の相談会");
		assertNull(find(main.getWindow().getDecorView(), main.getString(R.string.board_prev)));
		next(list);
		untilShown("料理教室を開きます");
		// The new page's first row is that post, so paging replaced the list's contents.
		assertEquals("料理教室を開きます", ((BoardData) list.getItemAtPosition(0)).getTitle());
		tapRow(list, "料理教室を開きます");
		until("image", () -> ((ImageView) image()).getDrawable() != null);
		assertFalse("a mail link opens nothing", image().hasOnClickListeners());
		tap(main.findViewById(R.id.btn_board_back));
		untilShown("料理教室を開きます");
		tap(main.getString(R.string.board_prev));
		untilShown("ガーデニング講座");
		tapRow(list, "ガーデニング講座");
		until("image", () -> ((ImageView) image()).getDrawable() != null);
		// The image of the post on the previous page also has no click listener.
		assertFalse(image().hasOnClickListeners());

		menu("お知らせ");
		untilShown("大阪支店移転のお知らせ");
		tapRow(list, "大阪支店移転のお知らせ");
		tapImage();
		// A tel link goes to the dialer as ACTION_DIAL, with the number unchanged.
		assertEquals(Intent.ACTION_DIAL, lastOutside().getAction());
		assertEquals("tel:0612345678", lastOutside().getDataString());
	}

	private void next(ListView list) {
		// Scrolls to the last row so the paging row, if there is one, gets laid out, and allows
		// 100 ms before tapping the button by its text.
		list.setSelection(list.getCount() - 1);
		host.run(100);
		tap(main.getString(R.string.board_next));
	}

	/** The post's image (after its text). */
	private View image() {
		return ((ViewGroup) main.findViewById(R.id.lay_board_content)).getChildAt(1);
	}

	private void tapImage() {
		// Waits for the image to load before tapping it.
		until("image", () -> ((ImageView) image()).getDrawable() != null);
		tap(image());
	}

	/** Job 27: the image menu list without the board's paging row, an entry's detail with its image, and back to the list under the menu's title. */
	@Test
	public void imageMenu() {
		start();
		menu("商品紹介");
		untilShown("鍋セット", "収納棚", "照明");
		ListView list = (ListView) main.findViewById(R.id.list_board);
		list.setSelection(list.getCount() - 1);
		host.run(100);
		assertNull("no board paging", find(main.getWindow().getDecorView(), main.getString(R.string.board_next)));
		tapRow(list, "収納棚");
		untilShown("組み立て簡単な木製の棚です");
		TextView title = (TextView) main.findViewById(R.id.board_title);
		assertEquals("収納棚", title.getText().toString());
		until("image", () -> ((ImageView) main.findViewById(R.id.img_image_img)).getDrawable() != null);
		tap(main.findViewById(R.id.btn_board_back));
		// Checked right after the back tap: the list is back under the menu's own title.
		assertEquals("商品紹介", title.getText().toString());
		assertNotNull(find(main.getWindow().getDecorView(), "照明"));
	}

	/** Job 27: an image menu document laid out with line breaks and indents gives the same values. */
	@Test
	public void imageMenuIndented() throws Exception {
		// Runs before parsing, because the assertion reads the handler's values from
		// EBookData.getIns().
		EBookData.initIns();
		String xml = "<response>\n  <single_title>鍋セット</single_title>\n  <single_img>http://127.0.0.1/imgmenu1.png</single_img>\n"
				+ "  <single_data>三点セット</single_data>\n</response>";
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace-aware, so the handler receives element names as local names.
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), new ImageMenuListHandler());
		// Whitespace between elements must add no entries: exactly three values, in document
		// order.
		assertEquals(Arrays.asList("鍋セット", "http://127.0.0.1/imgmenu1.png", "三点セット"),
				EBookData.getIns().getEnterDataList().stream().map(DataBase::getData).collect(Collectors.toList()));
	}
}
