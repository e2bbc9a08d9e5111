/*
 * Drives the library screens through main and host and reads the results back from the view tree.
 * titles() walks either the grid's three-by-three cells or the list's rows, and cover() and
 * listCover() find the tappable cover in those same structures. Some tests first seed the database
 * and files through EBookDBManager and write(), so the screens open as after an earlier download.
 * Others run tasks directly and collect, in got, the what codes of the Handler messages they send.
 * Most helpers read views of main that exist only once library() has shown the catalogue, so it
 * must run first.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.task.DownloadTaskPdf;
import jp.cybevel.ebookset.cloud.task.JsonTask;
import jp.cybevel.ebookset.cloud.task.LoginTask;
import jp.cybevel.ebookset.cloud.task.PreviewLoginTask;
import jp.cybevel.ebookset.cloud.task.RequestDownloadZipTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Jobs 6–14 (library, lineup, categories, search, secret books, book detail and downloads, my library,
 * outside viewers, login calls) from the launcher against the replacement server's sample data.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends MenuTestBase {
	/**
	 * The what of each message capture receives, in arrival order; tests wait on its size to know
	 * how many tasks have reported.
	 */
	private final List<Integer> got = new ArrayList<>();
	/**
	 * Bound to the main looper, so messages are handled while host runs it, on the same thread as
	 * the assertions.
	 */
	private final Handler capture = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(msg.what);
		}
	};

	/** Job 6: full grid and list, list pages, covers and badges; an outdated download only asks for an update. */
	@Test
	public void libraryGridAndList() {
		// what an earlier download of B002 left, before its file was updated on the server
		db().insertMyLib("B002", "春の商品カタログ", "MyBook1", "0");
		// With B002 seeded as downloaded in MyBook1, tapping its cover only gives the update
		// toast, and the 更新 and DL済 badges show.
		db().insertDown("B002", true);
		library();
		assertEquals(Arrays.asList("会社案内 2024", "春の商品カタログ", "製品マニュアル", "ちいさな町の物語", "フォトブック 四季", "料金表"),
				titles());
		// A positive width proves the first cover loaded; the right arrow is GONE because six
		// books fit the nine-cell grid page.
		assertTrue(((BitmapDrawable) cover(0).getDrawable()).getBitmap().getWidth() > 0);
		assertEquals(View.GONE, main.findViewById(R.id.pageLibBtnMoveRight).getVisibility());
		cover(1).performClick();
		host.run(200);
		assertEquals(main.getString(R.string.msg_update_down), ShadowToast.getTextOfLatestToast());
		assertTrue(host.visibleTexts().containsAll(Arrays.asList("更新", "DL済")));

		// Display switches to the list, which pages five rows at a time. Six books give a second
		// page holding only 料金表, and the down arrow hides on that last page; switching again
		// brings all six back to the grid.
		main.findViewById(R.id.pageLibMenuBtnDisplay).performClick();
		assertEquals(5, titles().size());
		main.findViewById(R.id.pageLibBtnMoveDown).performClick();
		assertEquals(Arrays.asList("料金表"), titles());
		assertEquals(View.GONE, main.findViewById(R.id.pageLibBtnMoveDown).getVisibility());
		main.findViewById(R.id.pageLibBtnMoveUp).performClick();
		assertEquals("会社案内 2024", titles().get(0));
		main.findViewById(R.id.pageLibMenuBtnDisplay).performClick();
		assertEquals(6, titles().size());
	}

	/** Job 7: lineup by date, title and popularity (light lists), then the light list's pages. */
	@Test
	public void lineup() throws Exception {
		// Two count posts for B006 raise its read count, so the popularity lineup puts 料金表 first.
		for (int i = 0; i < 2; i++) {
			post("/forapp/count", "device=android_phone&code=B006"); // read elsewhere
		}
		library();
		lineup(R.id.pageLineupBtnDate);
		assertEquals(Arrays.asList("ちいさな町の物語", "会社案内 2024", "春の商品カタログ"), titles().subList(0, 3));
		lineup(R.id.pageLineupBtnTitle);
		assertEquals(Arrays.asList("ちいさな町の物語", "フォトブック 四季", "会社案内 2024"), titles().subList(0, 3));
		lineup(R.id.pageLineupBtnView);
		assertEquals(Arrays.asList("料金表", "ちいさな町の物語", "会社案内 2024"), titles().subList(0, 3));
		// The lineup list also pages by five, so its second page holds only the sixth book.
		main.findViewById(R.id.pageLibMenuBtnDisplay).performClick();
		assertEquals(5, titles().size());
		main.findViewById(R.id.pageLibBtnMoveDown).performClick();
		assertEquals(Arrays.asList("フォトブック 四季"), titles());
	}

	/** Job 8: the category tree down to a leaf's books; back climbs the tree. */
	@Test
	public void categories() {
		library();
		main.findViewById(R.id.pageLibMenuBtnCategory).performClick();
		host.run(200);
		ListView list = main.findViewById(R.id.list_category);
		// rows() runs the looper before reading, so the list shows the new level.
		assertEquals(Arrays.asList("カタログ", "資料", "読みもの"), rows(list));
		tapRow(list, "カタログ");
		assertEquals(Arrays.asList("会社案内", "商品カタログ"), rows(list));
		// Back climbs to the top level; 読みもの is a leaf whose tap shows its books in lay_lib.
		main.findViewById(R.id.pageCategoryBtnBack).performClick();
		host.run(200);
		tapRow(list, "読みもの");
		until("category books", () -> main.findViewById(R.id.lay_lib).isShown());
		assertEquals(Arrays.asList("ちいさな町の物語", "フォトブック 四季"), titles());
	}

	/** Job 9: search by word; an empty word starts no search. */
	@Test
	public void search() {
		library();
		main.findViewById(R.id.pageLibMenuBtnSearch).performClick();
		// With an empty word the tap must leave the search panel shown; the library panel never
		// takes over.
		main.findViewById(R.id.pageSearchBtnSearch).performClick();
		host.run(500);
		assertTrue(main.findViewById(R.id.lay_search).isShown());
		((EditText) main.findViewById(R.id.pageSearchTxtSearch)).setText("サンプル出版");
		main.findViewById(R.id.pageSearchBtnSearch).performClick();
		until("search result", () -> main.findViewById(R.id.lay_lib).isShown());
		assertEquals(Arrays.asList("ちいさな町の物語", "フォトブック 四季"), titles());
	}

	/** Job 10: the secret word opens the secret books (a wrong word shows the failure); quitting ends it. */
	@Test
	public void secretBooks() {
		library();
		main.findViewById(R.id.pageLibMenuBtnSecret).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.edit_login)).setText("0000");
		login.findViewById(R.id.btn_login).performClick();
		until("failure", () -> login.findViewById(R.id.btn_login).isEnabled());
		assertEquals(main.getString(R.string.msg_login_fail), message());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertFalse(titles().contains("社内限定 営業資料"));

		((EditText) login.findViewById(R.id.edit_login)).setText("1234");
		login.findViewById(R.id.btn_login).performClick();
		until("secret books", () -> titles().contains("社内限定 営業資料"));
		// In secret mode the library shows only the secret book, and a date lineup keeps that
		// filter.
		assertEquals(1, titles().size());
		login.cancel();
		lineup(R.id.pageLineupBtnDate);
		assertEquals(Arrays.asList("社内限定 営業資料"), titles());

		// Back in secret mode asks for confirmation; the positive button ends secret mode and
		// finishes main.
		main.onBackPressed();
		tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(EBookDataViewer.isSecretMode());
		assertTrue(main.isFinishing());
	}

	/**
	 * Job 11: book detail. Office file, PDF, EPUB and page images with audio download into my library;
	 * back returns to the library (full list, lineup) on the page and in the mode it left, again and
	 * again; an HTML book is read online.
	 */
	@Test
	public void detailDownloadsAndReads() {
		library();
		main.findViewById(R.id.pageLibMenuBtnDisplay).performClick();
		// The list's second page starts with 料金表, the office-file book B006, whose detail hides
		// the read button.
		main.findViewById(R.id.pageLibBtnMoveDown).performClick();
		EBookDetail detail = detail(listCover(0));
		assertTrue(host.visibleTexts().contains("サービス料金の一覧(Word文書)です。"));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_detail_read).getVisibility());
		download(detail, R.string.lib_msg_down_ok);
		// Each download is checked twice, by its file on disk and by the database flag for its
		// kind.
		assertTrue(EBookUtil.getMsFileOriginal("B006", "price.docx").length() > 0);
		assertTrue(db().isMsDownload("B006"));
		back(detail);
		// After back, the list and its second page come back as they were left.
		assertEquals(Arrays.asList("料金表"), titles());
		main.findViewById(R.id.pageLibBtnMoveUp).performClick();
		// On the first list page, row 2 is 製品マニュアル, B003, the PDF.
		download(detail(listCover(2)), R.string.lib_msg_down_ok);
		assertTrue(EBookUtil.getPdfFile("B003").length() > 0);
		assertTrue(db().isPdfDownload("B003"));

		back(host.top(EBookDetail.class));
		main.findViewById(R.id.pageLibMenuBtnDisplay).performClick();
		lineup(R.id.pageLineupBtnDate);
		// Child 3 of the cover frame is the NEW mark; it shows on ちいさな町の物語, first by date, before
		// its detail is opened.
		assertEquals(View.VISIBLE, ((ViewGroup) cell(0).getChildAt(1)).getChildAt(3).getVisibility());
		download(detail(cover(0)), R.string.lib_msg_down_ok);
		assertTrue(EPubDBManager.getInstance(main).isImport("B004"));
		back(host.top(EBookDetail.class));
		// the detail peeled its NEW mark
		assertEquals(View.GONE, ((ViewGroup) cell(0).getChildAt(1)).getChildAt(3).getVisibility());
		// Cover 1 in the date lineup is 会社案内 2024, B001, the page-image book with audio. After it
		// four books are in MyBook1: B006, B003, B004 and B001.
		download(detail(cover(1)), R.string.lib_msg_down_ok);
		File dir = new File(main.getFilesDir(), "B001");
		assertTrue(new File(dir, "maindata/maindata.json").exists());
		assertTrue(new File(dir, "audio/p1.wav").exists());
		assertEquals(4, db().getMyLibList("MyBook1").size());
		back(host.top(EBookDetail.class));
		// The grid returns in date order, so the lineup mode lasted through each return.
		assertEquals(Arrays.asList("ちいさな町の物語", "会社案内 2024", "春の商品カタログ"), titles().subList(0, 3));

		// the news board after a return (its adapter reads the main screen's intent)
		main.findViewById(R.id.lay_bottom_catalog).performClick();
		until("board", () -> main.findViewById(R.id.page_board).isShown());
		// Going from the board back to the catalogue shows the grid again, where cover 1 is
		// 春の商品カタログ.
		main.findViewById(R.id.lay_bottom_company_info).performClick();
		assertEquals("春の商品カタログ", titles().get(1));
		detail(cover(1)).findViewById(R.id.btn_detail_read).performClick();
		// Read opens the landscape viewer; a non-empty page label shows the book has loaded.
		until("viewer", () -> host.top(EBookViewerLand.class) != null
				&& ((TextView) host.top().findViewById(R.id.txt_viewer_page)).length() > 0);
	}

	/** The download and reading tasks report an unknown code as a failure. */
	@Test
	public void unknownCodeFails() {
		library();
		// Each task gets an unknown code. The test needs only that all three report, that their
		// codes are the three in the assertion in any order, and that no PDF file is left behind.
		new RequestDownloadZipTask(main, capture).execute("B999");
		new DownloadTaskPdf(main, capture, host.serverUrl + "/users/YOUR_USER_ID/books/B999/B999.pdf").execute("B999");
		new JsonTask(main, capture, 8001).execute("B999");
		until("failures", () -> got.size() == 3);
		assertTrue(got.containsAll(Arrays.asList(7002, 7004, 8003)));
		assertFalse(EBookUtil.getPdfFile("B999").exists());
	}

	/** Job 12: my library by shelf: a new shelf, choosing it, moving and deleting books in edit mode. */
	@Test
	public void myLibrary() {
		// Three books are seeded as downloaded into MyBook1, so my library opens with them.
		for (String[] b : new String[][] {{"B001", "会社案内 2024"}, {"B003", "製品マニュアル"}, {"B006", "料金表"}}) {
			db().insertMyLib(b[0], b[1], "MyBook1", null);
			db().insertDown(b[0], true);
		}
		library();
		myBooks();
		assertEquals(Arrays.asList("会社案内 2024", "製品マニュアル", "料金表"), titles());

		EBookCaseList cases = shelves();
		((EditText) cases.findViewById(R.id.edit_case_list_name)).setText("  ");
		tap("追加");
		((EditText) cases.findViewById(R.id.edit_case_list_name)).setText("営業");
		tap("追加");
		assertEquals(Arrays.asList("MyBook1", "営業"), AppHost.texts(cases.findViewById(R.id.linlay_case_list)));
		// Choosing the new shelf, which is empty, returns to main with no titles.
		tap("営業");
		until("shelf", () -> host.top() == main);
		assertEquals(new ArrayList<String>(), titles());

		shelf("MyBook1");
		main.findViewById(R.id.pageMyBooksBtnEdit).performClick();
		main.findViewById(R.id.imgbtn_mybook_act_move).performClick();
		// Move with nothing selected must not open the move list; the first two covers are then
		// selected and moved to 営業 once confirmed.
		assertFalse(ShadowDialog.getLatestDialog() instanceof EBookDialogMoveList);
		cover(0).performClick();
		cover(1).performClick();
		main.findViewById(R.id.imgbtn_mybook_act_move).performClick();
		tap("営業");
		tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("料金表"), titles());

		main.findViewById(R.id.pageMyBooksBtnEdit).performClick();
		cover(0).performClick();
		// Delete removes 料金表 from the shelf and its my-library row, so getMyLib gives null.
		main.findViewById(R.id.imgbtn_mybook_act_del).performClick();
		tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(new ArrayList<String>(), titles());
		assertNull(db().getMyLib("B006"));
		shelf("営業");
		assertEquals(Arrays.asList("会社案内 2024", "製品マニュアル"), titles());
	}

	/** Job 13: downloaded PDF and office books open in an outside viewer; without one the code's own message. */
	@Test
	public void outsideViewers() throws Exception {
		// write() puts a few bytes in place; only the file's presence and the seeded rows matter
		// here.
		write(EBookUtil.getPdfFile("B003"));
		write(EBookUtil.getMsFileOriginal("B006", "price.docx"));
		db().insertMyLib("B003", "製品マニュアル", "MyBook1", null);
		db().insertPdf("B003", true);
		db().insertMyLib("B006", "料金表", "MyBook1", null);
		db().insertMs("B006", true);
		db().insertFileMs("B006", "price.docx");
		library();
		myBooks();
		// checkActivities(true) makes Robolectric's startActivity throw when no activity matches,
		// so the app shows its own no-viewer messages and host.outside stays at its count.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		int outside = host.outside.size();
		cover(0).performClick();
		host.run(200);
		assertEquals(main.getString(R.string.msg_no_pdf_app), message());
		cover(1).performClick();
		// For the office file the message is a toast naming the file rather than an alert.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("price.docx"));
		assertEquals(outside, host.outside.size());

		// With a viewer registered for each type both intents resolve. They are recorded in tap
		// order, PDF then Word, and the Word intent's data ends with the original file name.
		viewer("application/pdf");
		viewer("application/msword");
		cover(0).performClick();
		host.run(200);
		cover(1).performClick();
		host.run(200);
		assertEquals("application/pdf", host.outside.get(outside).getType());
		assertEquals("application/msword", host.outside.get(outside + 1).getType());
		assertEquals("price.docx", host.outside.get(outside + 1).getData().getLastPathSegment());
	}

	/** Job 14: LoginTask and PreviewLoginTask (public calls); a password holding & and + passes whole, a wrong one gives the failure message. */
	@Test
	public void login() {
		library();
		// The first call must add 21000000 to got and store both uid and emid.
		new LoginTask(main, capture, true).execute("user01", "pass01");
		until("login", () -> got.size() == 1);
		assertEquals(Arrays.asList(21000000), got);
		assertEquals("user01", EBookDataViewer.getLoginUid());
		assertEquals("AG001", EBookDataViewer.getLoginEmid());
		new LoginTask(main, capture, true).execute("user01", "wrong");
		until("wrong password", () -> got.size() == 2);
		// A failed login clears the stored uid, so the uid check after the preview login cannot
		// pass on a leftover value.
		assertNull(EBookDataViewer.getLoginUid());
		new PreviewLoginTask(main, capture).execute("user02", "k+9&x");
		until("preview", () -> got.size() == 3);
		assertEquals("user02", EBookDataViewer.getLoginUid());
		new PreviewLoginTask(main, capture).execute("user02", "wrong");
		until("wrong preview", () -> got.size() == 4);
		// Success and failure alternate, and the preview task gives the same codes as LoginTask.
		assertEquals(Arrays.asList(21000000, 21000001, 21000000, 21000001), got);
	}

	// ---- the app as a user drives it

	/** From the launcher to the footer's catalogue (MENU make). */
	private void library() {
		// start(), then the footer's second button; run(200) lets the catalogue load before any
		// helper reads its views.
		start();
		main.findViewById(R.id.lay_bottom_company_info).performClick();
		host.run(200);
	}

	/**
	 * Lineup opens the order choices; tapping one must bring lay_lib back.
	 */
	private void lineup(int order) {
		main.findViewById(R.id.pageLibMenuBtnLineup).performClick();
		main.findViewById(order).performClick();
		until("lineup", () -> main.findViewById(R.id.lay_lib).isShown());
	}

	private void myBooks() {
		menu("マイ本棚");
		host.run(200);
	}

	/**
	 * Opens the shelf list activity and returns it once it is on top.
	 */
	private EBookCaseList shelves() {
		main.findViewById(R.id.pageMyBooksBtnCollection).performClick();
		until("shelves", () -> host.top(EBookCaseList.class) != null);
		return host.top(EBookCaseList.class);
	}

	private void shelf(String name) {
		shelves();
		tap(name);
		until("shelf", () -> host.top() == main);
	}

	private EBookDetail detail(View cover) {
		cover.performClick();
		until("detail", () -> host.top(EBookDetail.class) != null);
		return host.top(EBookDetail.class);
	}

	/**
	 * Closing the detail returns to main. start() runs again, then the test waits for lay_lib and
	 * runs the looper 500 so the grid or list has redrawn.
	 */
	private void back(EBookDetail detail) {
		detail.findViewById(R.id.buttonBack).performClick();
		start();
		until("library", () -> main.findViewById(R.id.lay_lib).isShown());
		host.run(500);
	}

	private void viewer(String type) {
		// One fake activity per MIME type, with a filter on ACTION_VIEW, DEFAULT and file URIs for
		// the shadow package manager to resolve against.
		ComponentName cn = new ComponentName("viewer.app", "viewer.app." + type);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("file");
		try {
			filter.addDataType(type);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, filter);
	}

	// ---- reading the screens

	/** Titles of the books that the library (grid, list or my library) shows. */
	private List<String> titles() {
		List<String> out = new ArrayList<>();
		ViewGroup grid = main.findViewById(R.id.linear_library);
		ViewGroup list = main.findViewById(R.id.linear_library_list);
		// The grid has three rows of three cells. A cell counts only if its title view shows, so
		// the empty cells at the end of a page are skipped.
		if (grid.isShown()) {
			for (int i = 0; i < 9; i++) {
				TextView t = (TextView) cell(i).getChildAt(0);
				if (t.isShown()) {
					out.add(t.getText().toString());
				}
			}
		} else if (list.isShown()) {
			// The list's first child holds the rows. In each row the item is the first child, with
			// the cover under child 0 and the title under child 1.
			ViewGroup rows = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
			for (int i = 0; i < rows.getChildCount(); i++) {
				ViewGroup item = (ViewGroup) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
				if (item.isShown()) {
					out.add(((TextView) ((ViewGroup) item.getChildAt(1)).getChildAt(0)).getText().toString());
				}
			}
		}
		return out;
	}

	private ViewGroup cell(int i) {
		// Cell i is row i / 3, column i % 3; for example cell 4 is row 1, column 1.
		ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.linear_library)).getChildAt(i / 3);
		return (ViewGroup) row.getChildAt(i % 3);
	}

	private ImageView cover(int i) {
		// In a cell, child 0 is the title and child 1 the frame whose first child is the cover.
		return (ImageView) ((ViewGroup) cell(i).getChildAt(1)).getChildAt(0);
	}

	private ImageView listCover(int i) {
		ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.linear_library_list)).getChildAt(0))
				.getChildAt(0);
		ViewGroup item = (ViewGroup) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
		return (ImageView) ((ViewGroup) item.getChildAt(0)).getChildAt(0);
	}

	private List<String> rows(ListView list) {
		// Runs the looper first so the rows a tap produced are in place.
		host.run(200);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.addAll(AppHost.texts(list.getChildAt(i)));
		}
		return out;
	}

	/** The message of the latest alert dialog while it shows. */
	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when there is no alert or the latest one has been dismissed, so an old message is
		// never read.
		return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
	}

	private static EBookDBManager db() {
		// Taken for the application context, so rows written here are the ones the screens read.
		return EBookDBManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private static void write(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {'%', 'P', 'D', 'F'});
		}
	}

	private void post(String path, String body) throws Exception {
		// Calls the server directly, outside the app, and requires HTTP 200.
		HttpURLConnection c = (HttpURLConnection) new URL(host.serverUrl + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}
}
