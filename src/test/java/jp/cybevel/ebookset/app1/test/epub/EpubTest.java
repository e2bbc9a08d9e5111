/*
 * Exercises the EPUB viewers end to end: books are downloaded, opened from my library, and driven
 * through paging, contents, bookmarks, text size, media and deletion. Each test sets mDir, mPages
 * and mMeta before its first web() call, and clears mSeen when a book is reopened so the same URL
 * counts as new. Results are checked through the page counter text, dialogs, the EPUB databases
 * and the book files on disk.
 */
package jp.cybevel.ebookset.app1.test.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import jp.cybevel.ebookset.app1.PM0006657.EBookDetail;
import jp.cybevel.ebookset.app1.PM0006657.EBookMainTop;
import jp.cybevel.ebookset.app1.PM0006657.MenuTestBase;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubData;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.epubview.ImgFlipper;

/**
 * Jobs 22-24 from the launcher against the replacement server's sample EPUBs (B004 reflowable,
 * B005 fixed layout). Robolectric's WebView runs no JavaScript and never finishes a page by itself:
 * {@link #web} plays the WebView host's part, ending each load with onPageFinished at the top of
 * the new document and passing to the page's jshandler what the injected script would report.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubTest extends MenuTestBase {
	/**
	 * mSeen is the last URL web() handled, script loads included, so each load is answered once.
	 * The other fields are the answers for the book under test.
	 */
	private String mSeen, mDir, mMeta;
	/**
	 * Page count of each content file, indexed as web() maps file names.
	 */
	private int[] mPages;

	/** Footer メニュー → マイ本棚. */
	private View myBook() {
		start();
		menu("マイ本棚");
		host.run(500);
		return host.top().getWindow().getDecorView();
	}

	/**
	 * Runs the looper as the WebView's host until done: a page load ends in onPageFinished at the top of
	 * the new document, and the script then injected reports what it would find in this book: the
	 * writing mode mDir, the page count mPages of each file (one more for each 2 points of font size
	 * above the default 16), the viewport mMeta, no autoplay audio.
	 */
	private void web(EPubImgViewer v, String what, Callable<Boolean> done) {
		WebView web = v.mWebView;
		ShadowWebView sw = shadowOf(web);
		EPubImgViewer.JsHandler js = (EPubImgViewer.JsHandler) sw.getJavascriptInterface("jshandler");
		until(what, () -> {
			String url = sw.getLastLoadedUrl();
			// Only a new URL that is not a script counts as a page load. Script URLs loaded by
			// onPageFinished are marked seen below, so they are not treated as pages.
			if (url != null && !url.equals(mSeen) && !url.startsWith("javascript:")) {
				mSeen = url;
				// Read before onPageFinished so the reply matches the mode this load started in.
				EPubData.JS_LOAD_TYPE mode = v.mJsMode;
				web.scrollTo(0, 0);
				sw.getWebViewClient().onPageFinished(web, url);
				String script = sw.getLastLoadedUrl();
				// If onPageFinished loaded a script, it is marked seen and answered. A direction
				// query gets mDir, paging gets the file's page count, and the other modes get the
				// viewport.
				if (script.startsWith("javascript:")) {
					mSeen = script;
					// A name ending in 1.xhtml is index 0 and 2.xhtml is index 1; any other file
					// is index 2.
					int file = url.endsWith("1.xhtml") ? 0 : url.endsWith("2.xhtml") ? 1 : 2;
					if (script.contains("getDirJs")) js.getDir(mDir);
					else if (mode == EPubData.JS_LOAD_TYPE.PAGING) js.jsPagingEnd(String.valueOf(mPages[file] + (web.getSettings().getDefaultFontSize() - 16) / 2));
					else if (mode == EPubData.JS_LOAD_TYPE.NORMAL) js.jsNormalEnd(mMeta, "");
					else js.jsListEnd(mMeta, "");
				}
			}
			// done is checked on every pass, whether or not a load was handled.
			return done.call();
		});
	}

	private String page(Activity v) {
		return ((TextView) v.findViewById(R.id.txt_seek_page)).getText().toString();
	}

	/** A swipe over the page: the WebView takes the gesture, so Android shows each event to the flipper's onInterceptTouchEvent. */
	private void swipe(EPubImgViewer v, float from, float to) {
		ImgFlipper flipper = v.findViewById(R.id.imgFliper);
		long t = SystemClock.uptimeMillis();
		// Only a down and an up, 100 ms apart on the same row. In the vertical-rl book, 100 to 600
		// goes forward; in B005, 600 to 100 does.
		flipper.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 400, 0));
		flipper.onInterceptTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 400, 0));
	}

	private boolean idle(EPubImgViewer v) {
		// False until some dialog has been shown, so it holds only once one has come and gone and
		// the WebView is enabled again.
		return v.mWebView.isEnabled() && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
	}

	/** Job 22: B004 downloaded, opened from my library, paginated, flipped, contents, bookmark, text size, reopened. */
	@Test
	public void reflowableEpub() {
		download("B004");
		File dir = EPubTask.getEpubDir(host.top(), "B004");
		// The download unpacks the book, so chapter 3's file is on disk.
		assertTrue(new File(dir, "OEBPS/ch3.xhtml").exists());
		// The first touchable inside the shelf item tagged with the code opens the book.
		myBook().findViewWithTag("B004").getTouchables().get(0).performClick();
		until("viewer", () -> host.top(EPubViewer.class) != null);
		EPubViewer v = host.top(EPubViewer.class);
		mDir = "vertical-rl";
		// 3 + 2 + 2 = 7 pages in all, the counter's total.
		mPages = new int[]{3, 2, 2};
		mMeta = "";
		web(v, "pages", () -> "1 / 7".equals(page(v)) && idle(v));
		// The direction given to getDir is stored for the book.
		assertEquals("vertical-rl", EPubDBManager.getInstance(v).getMyLibDirValue("B004"));

		swipe(v, 100, 600);
		web(v, "page 2", () -> "2 / 7".equals(page(v)) && idle(v));
		// Page 2 is the WebView scrolled down by one viewer height.
		assertEquals(EPubDataViewer.getIns().getHeight(), v.mWebView.getScrollY());
		swipe(v, 600, 100);
		web(v, "page 1", () -> "1 / 7".equals(page(v)) && idle(v));

		v.findViewById(R.id.imgbtn_contents).performClick();
		ListView list = v.findViewById(R.id.pageMenuListContents);
		// Contents item 2 is chapter 3, whose first page is 6 of 7, after 3 + 2 pages.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		web(v, "chapter 3", () -> "6 / 7".equals(page(v)) && idle(v));
		assertTrue(EPubDataViewer.getViewPath(v).endsWith("ch3.xhtml"));
		// a link out of the book that no app here takes: the reader stays
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(v.mWebView).getWebViewClient().shouldOverrideUrlLoading(v.mWebView, "mailto:info@example.com");
		assertEquals(v, host.top());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		v.findViewById(R.id.imgbtn_set_bookmark).performClick();
		// Item 0 of the bookmark dialog adds one, which selects the bookmark button.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(v.findViewById(R.id.imgbtn_set_bookmark).isSelected());

		v.findViewById(R.id.imgbtn_setting).performClick();
		Dialog setting = ShadowDialog.getLatestDialog();
		setting.findViewById(R.id.btn_epub_text_up).performClick();
		// One text-size step makes web() report one more page per file: 4 + 3 + 3 = 10. The
		// bookmark stays selected.
		web(v, "pages again", () -> "9 / 10".equals(page(v)) && idle(v));
		assertTrue(v.findViewById(R.id.imgbtn_set_bookmark).isSelected());

		v.onBackPressed();
		tapDialog(Dialog.BUTTON_POSITIVE);
		until("my library", () -> host.top(EBookMainTop.class) != null);
		EPubDBManager db = EPubDBManager.getInstance(host.top());
		assertEquals(1, db.getFavList("B004").size());
		// The stored text gap of 2 matches the one step up in size.
		assertEquals(2, db.getTextGap("B004"));

		// opened again: asked on the first page, and いいえ stays there
		myBook().findViewWithTag("B004").getTouchables().get(0).performClick();
		until("viewer again", () -> host.top(EPubViewer.class) != null);
		EPubViewer again = host.top(EPubViewer.class);
		// Cleared so the reopened viewer's first load is answered even if its URL equals the last
		// one seen.
		mSeen = null;
		// The larger text is kept (10 pages). Reopening asks about the last page while the counter
		// is still at 1.
		web(again, "asked", () -> shows(again.getString(R.string.msg_lastpage_question)) && "1 / 10".equals(page(again)));
		tapDialog(Dialog.BUTTON_NEGATIVE);
		web(again, "first page kept", () -> "1 / 10".equals(page(again)) && idle(again));
	}

	/** Job 23: B005 in EPubImgViewer, one file a page, its audio played, its video copied out to a player, reopened at the last page. */
	@Test
	public void fixedLayoutEpub() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every source reports a 1000 ms duration, and each new MediaPlayer's shadow is collected
		// so its state can be read.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		download("B005");
		myBook().findViewWithTag("B005").getTouchables().get(0).performClick();
		until("viewer", () -> host.top(EPubImgViewer.class) != null);
		EPubImgViewer v = host.top(EPubImgViewer.class);
		// The book must not open in EPubViewer, the viewer the reflowable test gets.
		assertFalse(v instanceof EPubViewer);
		mPages = new int[]{1, 1, 1};
		mMeta = "width=600,height=800,";
		web(v, "pages", () -> "1 / 3".equals(page(v)) && idle(v));
		// The width in the reported viewport string becomes mMetaWidth.
		assertEquals(600, v.mMetaWidth);

		swipe(v, 600, 100);
		web(v, "page 2", () -> "2 / 3".equals(page(v)) && idle(v));
		// the reader plays the page's audio, later its video: the script's onplay hands over the source
		EPubImgViewer.JsHandler js = (EPubImgViewer.JsHandler) shadowOf(v.mWebView).getJavascriptInterface("jshandler");
		js.playAudio("./aud/sound.wav");
		host.run(100);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// a clip that the book names but does not hold: nothing more plays
		js.playAudio("./aud/none.wav");
		host.run(100);
		assertEquals(1, players.size());

		swipe(v, 600, 100);
		web(v, "page 3", () -> "3 / 3".equals(page(v)) && idle(v));
		// Flipping to page 3 ends the audio player.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		// Intents already sent outside are counted, so the video hand-off is the one at index n.
		int n = host.outside.size();
		js.playVideo("./vid/movie.mp4");
		until("video player", () -> host.outside.size() == n + 1);
		Intent player = host.outside.get(n);
		assertEquals("video/*", player.getType());
		File copy = new File(player.getData().getPath());
		// The intent's data is a file path whose size equals the book's video, so it is a full
		// copy.
		assertEquals(new File(EPubTask.getEpubDir(v, "B005"), "OEBPS/vid/movie.mp4").length(), copy.length());
		// the copy is kept and opened straight away the next time
		copy.setLastModified(0);
		js.playVideo("./vid/movie.mp4");
		until("video player", () -> host.outside.size() == n + 2);
		assertEquals(player.getData(), host.outside.get(n + 1).getData());
		assertEquals(0, copy.lastModified());

		// closed on page 3 and opened again: asked, it goes on from there
		v.onBackPressed();
		tapDialog(Dialog.BUTTON_POSITIVE);
		myBook().findViewWithTag("B005").getTouchables().get(0).performClick();
		until("viewer again", () -> host.top(EPubImgViewer.class) != null);
		EPubImgViewer again = host.top(EPubImgViewer.class);
		mSeen = null;
		web(again, "asked", () -> shows(again.getString(R.string.msg_lastpage_question)));
		// Yes to the last-page question goes on at page 3.
		tapDialog(Dialog.BUTTON_POSITIVE);
		web(again, "last page", () -> "3 / 3".equals(page(again)) && idle(again));
	}

	/** Jobs 22-23: a book whose content files are gone from the database: each viewer closes back to my library. */
	@Test
	public void bookWithoutFilesCloses() {
		download("B004");
		download("B005");
		for (String code : new String[]{"B004", "B005"}) {
			// Re-registers the book in my library with empty file lists, so opening it finds no
			// content files.
			EPubDBManager.getInstance(main).insertMyLib(code, code.equals("B005"), false, null, new ArrayList<>(), new ArrayList<>());
			myBook().findViewWithTag(code).getTouchables().get(0).performClick();
			until("viewer", () -> host.top(EPubImgViewer.class) != null);
			EPubImgViewer v = host.top(EPubImgViewer.class);
			mSeen = null;
			// The viewer must close by itself back to the main screen.
			web(v, "my library", () -> host.top(EBookMainTop.class) != null);
		}
	}

	/** Job 24: both downloaded EPUBs deleted from my library (edit, tick, delete, yes). */
	@Test
	public void deleteDownloadedEpubs() {
		download("B004");
		download("B005");
		View shelf = myBook();
		EPubDBManager db = EPubDBManager.getInstance(main);
		List<String> titles = Arrays.asList("ちいさな町の物語", "フォトブック 四季");
		assertTrue(db.isImport("B004") && db.isImport("B005") && host.visibleTexts().containsAll(titles));
		// Edit mode makes taps on shelf items tick them; delete and then yes remove both.
		main.findViewById(R.id.pageMyBooksBtnEdit).performClick();
		shelf.findViewWithTag("B004").getTouchables().get(0).performClick();
		shelf.findViewWithTag("B005").getTouchables().get(0).performClick();
		main.findViewById(R.id.imgbtn_mybook_act_del).performClick();
		tapDialog(Dialog.BUTTON_POSITIVE);
		host.run(500);
		for (String code : new String[]{"B004", "B005"}) {
			assertFalse(EPubTask.getEpubDir(main, code).exists());
			assertFalse(db.isImport(code) || db.isNav(code) || db.getFileList(code) != null);
		}
		// Neither title is still visible.
		assertTrue(Collections.disjoint(host.visibleTexts(), titles));
	}

	/** EPubTask: a file that is no EPUB at the book's link fails cleanly, and the right one downloads next time. */
	@Test
	public void brokenEpubFailsCleanly() {
		EBookDetail detail = detail("B004");
		HashMap<String, String> book = EBookData.getIns().getBookList().get("B004");
		String link = book.get("link");
		// Points B004's link at another book's PDF, so the EPUB task gets a file that is not an
		// EPUB.
		book.put("link", EBookData.getIns().getBookList().get("B003").get("pdfLink"));
		download(detail, R.string.msg_download_error);
		assertFalse(EPubDBManager.getInstance(detail).isImport("B004"));
		// The failure leaves no record in either database.
		assertEquals(null, EBookDBManager.getInstance(detail).getMyLib("B004"));
		book.put("link", link);
		// With the link restored, the same detail screen downloads and imports the book.
		download(detail, R.string.lib_msg_down_ok);
		assertTrue(EPubDBManager.getInstance(detail).isImport("B004"));
	}
}
