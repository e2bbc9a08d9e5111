/*
 * Drives the page reader, EBookViewer and its landscape EBookViewerLand, through MenuTestBase's
 * host. A book is opened from its detail or from my library, the page is the Integer tag of the
 * flipper's current ViewTouchImage, and touches are MotionEvents dispatched to the flipper or a
 * seek bar. at() maps page units to flipper points through the current image's bitmap rect, and
 * pixel() renders that view, for real under native graphics, to check colours. Field v is set by
 * waitViewer(), so helpers that use v need an open book.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.task.LoginTask;
import jp.cybevel.ebookset.cloud.task.EBookAudioManager;
import jp.cybevel.ebookset.cloud.task.EBookBgmManager;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

/**
 * Jobs 15-21: the page-image reader, opened from the library (read online) or from my library
 * (downloaded) and driven by touches on its pages, buttons and dialogs. Page points are given in
 * the sample books' 400x560 page units.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends MenuTestBase {
	/**
	 * Replaced only by the next waitViewer(); after close() it still names the closed viewer.
	 */
	private EBookViewer v;

	// ---------------------------------------------------------------- opening a book

	private EBookViewer waitViewer() {
		// Waiting for the drawable as well means the page has its image, which at() and pixel()
		// measure.
		until("viewer", () -> host.top(EBookViewer.class) != null && cur().getDrawable() != null);
		return v = host.top(EBookViewer.class);
	}

	/** Read online from the book's detail. */
	private EBookViewer read(String code) {
		tap(detail(code).findViewById(R.id.btn_detail_read));
		return waitViewer();
	}

	/** The menu's my library, the book's cover. */
	private EBookViewer mine(String code) {
		start();
		menu("マイ本棚");
		return open(code);
	}

	/** The book's cover in my library. */
	private EBookViewer open(String code) {
		until("my library", () -> find(tagged(code)) != null);
		// The cover's first child is tapped, and tap() climbs to whichever ancestor listens for
		// clicks.
		tap(((ViewGroup) find(tagged(code))).getChildAt(0));
		return waitViewer();
	}

	/** The reader's back button: back to the top screen through the bridge. */
	private void close() {
		click(R.id.imgbtn_viewer_close);
		until("viewer closed", () -> host.top(EBookViewer.class) == null);
	}

	// ---------------------------------------------------------------- looking

	private static Predicate<View> tagged(Object tag) {
		// tag.equals never matches a view without a tag; a null tag argument throws
		// NullPointerException.
		return view -> tag.equals(view.getTag());
	}

	private ViewTouchImage cur() {
		// Reads the viewer on top rather than v, so it also works while waitViewer() is still
		// waiting.
		return (ViewTouchImage) host.top(EBookViewer.class).getFlipper().getCurrentView();
	}

	private int page() {
		// The tag must be an Integer, numbered from 1 as the tests' first asserts show.
		return (Integer) cur().getTag();
	}

	private String label() {
		return ((TextView) v.findViewById(R.id.txt_viewer_page)).getText().toString();
	}

	/** The page point's colour as the page view draws it now (under any panel). */
	private int pixel(float x, float y) {
		// A bitmap of the view's own size; the point from at() is truncated to whole pixels.
		Bitmap b = Bitmap.createBitmap(cur().getWidth(), cur().getHeight(), Bitmap.Config.ARGB_8888);
		cur().draw(new Canvas(b));
		float[] p = at(x, y);
		return b.getPixel((int) p[0], (int) p[1]);
	}

	// ---------------------------------------------------------------- touching

	private void click(int id) {
		v.findViewById(id).performClick();
		host.run(100);
	}

	/** The flipper's point of a page point. */
	private float[] at(float x, float y) {
		RectF r = cur().getBitmapRect();
		// Example: with a bitmap rect from (10, 20) to (810, 1140), page point (200, 280) becomes
		// (10 + 0.5 * 800, 20 + 0.5 * 1120) = (410, 580).
		return new float[] {r.left + x / 400 * r.width(), r.top + y / 560 * r.height()};
	}

	private static void touch(View view, int action, float x, float y, long down, long t) {
		MotionEvent e = MotionEvent.obtain(down, t, action, x, y, 0);
		view.dispatchTouchEvent(e);
		// Recycling returns the event to the pool once dispatch is over, so the view must not keep
		// it.
		e.recycle();
	}

	/** A finger put down, moved and lifted on the view (view points). */
	private void stroke(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, x0, y0, t, t);
		// All three events share one down time, 20 ms apart, so they form one quick gesture; the
		// move sits halfway.
		touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, t, t + 20);
		touch(view, MotionEvent.ACTION_UP, x1, y1, t, t + 40);
		// host.run(500) gives the reader's posted work a turn before the caller checks.
		host.run(500);
	}

	/** A swipe across the page (page units); flipping waits for the page to be loaded. */
	private void swipe(float x0, float x1, float y) {
		float[] a = at(x0, y);
		float[] b = at(x1, y);
		stroke(v.getFlipper(), a[0], a[1], b[0], b[1]);
		until("flip", () -> !v.getFlipper().isFlipping());
	}

	/** The finger moves to the left: the next page of a left-to-right book. */
	private void swipeLeft() {
		// 300 page units from right to left at mid height, far more than the 100 units that move a
		// slide in hotSpots.
		swipe(350, 50, 280);
	}

	private void swipeRight() {
		swipe(50, 350, 280);
	}

	private void tap(float x, float y) {
		float[] p = at(x, y);
		// Start and end coincide, so the move event lands on the same point and the gesture stays
		// a tap.
		stroke(v.getFlipper(), p[0], p[1], p[0], p[1]);
	}

	/** Drags the seek bar from its start to the fraction of its track, holds, then lets go. */
	private void seek(View bar, float fraction, Runnable holding) {
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		// Example: width 500 with paddings of 20 and 20 and fraction 0.5 gives 20 + 0.5 * 460 =
		// 250.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		touch(bar, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, t, t);
		touch(bar, MotionEvent.ACTION_MOVE, x, y, t, t + 50);
		// holding runs while the finger is still down, between the move and the lift, so it can
		// check what shows only during a drag.
		holding.run();
		touch(bar, MotionEvent.ACTION_UP, x, y, t, t + 100);
		host.run(500);
	}

	// ---------------------------------------------------------------- the jobs

	/**
	 * Job 15, portrait and streamed: flips forward and back (MultiFlipTask), the first- and
	 * last-page messages, the seek bar with its thumbnail (NextThumbRun), zoom by double tap.
	 */
	@Test
	public void portraitStreamed() {
		read("B001");
		assertEquals(1, page());
		assertEquals("1 / 4", label());
		// B001 reads left to right, so a finger moving right on page 1 asks for a page before the
		// first.
		swipeRight();
		assertTrue(shows(v.getString(R.string.msg_first_page)));
		// The negative button dismisses the page message before the next swipe.
		tapDialog(DialogInterface.BUTTON_NEGATIVE);
		swipeLeft();
		assertEquals(2, page());
		swipeRight();
		assertEquals(1, page());

		ImageView thumb = (ImageView) v.findViewById(R.id.img_viewer_thumb);
		seek(v.findViewById(R.id.seek_viewer_page), 1, () -> {
			until("thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null);
			// The thumbnail of page 4 must be fetched exactly once while the finger holds the seek
			// bar at its end.
			until("its request", () -> host.served("/users/YOUR_USER_ID/books/B001/thumbnail/p004_img.png") == 1);
			assertEquals("4 / 4", label());
		});
		until("page 4", () -> page() == 4);
		// Lifting the finger turns to page 4 and hides the thumbnail.
		assertEquals(View.GONE, thumb.getVisibility());
		swipeLeft();
		assertTrue(shows(v.getString(R.string.msg_last_page)));
		tapDialog(DialogInterface.BUTTON_NEGATIVE);

		float[] p = at(200, 280);
		long t = SystemClock.uptimeMillis();
		touch(v.getFlipper(), MotionEvent.ACTION_DOWN, p[0], p[1], t, t);
		touch(v.getFlipper(), MotionEvent.ACTION_UP, p[0], p[1], t, t + 30);
		// A second tap 100 ms after the first, on the middle of the page, makes a double tap,
		// which zooms.
		touch(v.getFlipper(), MotionEvent.ACTION_DOWN, p[0], p[1], t + 100, t + 100);
		touch(v.getFlipper(), MotionEvent.ACTION_UP, p[0], p[1], t + 100, t + 130);
		host.run(1000);
		assertTrue(cur().getScale() > 1);
		// a swipe on a zoomed page moves it and turns no page
		stroke(v.getFlipper(), 50, 200, 250, 200);
		assertEquals(4, page());
	}

	/** Job 15: a tap put down while a page turns and lifted after it turns no page. */
	@Test
	public void tapDuringFlipTurnsNoPage() {
		read("B001");
		float[] a = at(390, 280);
		float[] b = at(50, 280);
		float[] p = at(20, 280);
		long t = SystemClock.uptimeMillis();
		// A 40 ms swipe from 390 to 50 page units flips to page 2; the next finger goes down at
		// 100 ms while the flip runs and is lifted after it ends.
		touch(v.getFlipper(), MotionEvent.ACTION_DOWN, a[0], a[1], t, t);
		touch(v.getFlipper(), MotionEvent.ACTION_UP, b[0], b[1], t, t + 40);
		touch(v.getFlipper(), MotionEvent.ACTION_DOWN, p[0], p[1], t + 100, t + 100);
		until("flip", () -> !v.getFlipper().isFlipping());
		touch(v.getFlipper(), MotionEvent.ACTION_UP, p[0], p[1], t + 100, t + 130);
		host.run(500);
		until("no flip", () -> !v.getFlipper().isFlipping());
		assertEquals(2, page());
	}

	/**
	 * Job 15, landscape two-page spreads of a right-to-left book: streamed (MultiFlipTaskLand),
	 * then downloaded and opened from my library (FlipTaskLand).
	 */
	@Test
	public void spreadsStreamedAndDownloaded() {
		read("B002");
		assertTrue(v instanceof EBookViewerLand);
		assertTrue(cur().getDrawable().getIntrinsicWidth() > cur().getDrawable().getIntrinsicHeight());
		// B002 reads right to left, so a leftward swipe on the first spread asks for the page
		// before it.
		swipeLeft();
		assertTrue(shows(v.getString(R.string.msg_first_page)));
		tapDialog(DialogInterface.BUTTON_NEGATIVE);
		swipeRight();
		// Each forward swipe moves two pages, to 3 and then to 5.
		assertEquals(3, page());
		swipeRight();
		assertEquals(5, page());
		close();

		download("B002");
		mine("B002");
		assertTrue(v instanceof EBookViewerLand);
		assertTrue(EBookDataViewer.isCurDownViewer());
		// The downloaded copy reopens at the page left at close, 5.
		assertEquals(5, page());
		swipeRight();
		// From 5 the next swipe reaches 6, one page on, and the swipe after that gives the
		// last-page message.
		assertEquals(6, page());
		swipeRight();
		assertTrue(shows(v.getString(R.string.msg_last_page)));
		tapDialog(DialogInterface.BUTTON_NEGATIVE);
		swipeLeft();
		assertEquals(5, page());
	}

	/**
	 * Job 16, the hot-spots of B001 read online: page link, web, phone and video links, the map
	 * image (MapViewTask), the slide show (SlideCheckTask), page audio and background music.
	 */
	@Test
	public void hotSpots() {
		// the host's part: Robolectric's MediaPlayer plays only the sources it is told of
		String audio = host.serverUrl + "/users/YOUR_USER_ID/books/B001/audio/";
		// MediaInfo(60000, 0) gives each audio URL a duration of 60000 ms and no preparation
		// delay.
		for (String name : new String[] {"p1.wav", "bgm.wav"}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio + name), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		read("B001");
		until("music", () -> EBookBgmManager.getAudioStatus() == EBookBgmManager.AudioStatus.PLAY);
		assertTrue(EBookBgmManager.getIns().isSet());
		pixel(0, 0); // the audio mark is placed when the page is drawn
		tap(10, 10);
		assertEquals(EBookAudioManager.AudioStatus.FIRST_PLAY, EBookAudioManager.getAudioStatus());
		assertTrue(EBookAudioManager.getIns().isSet());

		tap(280, 470);
		assertEquals(host.serverUrl + "/html/company.html", host.outside.get(host.outside.size() - 1).getDataString());
		tap(100, 470);
		until("page 3", () -> page() == 3);
		ViewGroup layer = (ViewGroup) v.findViewById(R.id.lay_viewer);
		until("the map's view", () -> layer.getChildAt(0) instanceof WebView);
		// The map page puts a WebView first in lay_viewer, loaded with the map URL.
		assertEquals(host.serverUrl + "/html/map.html", shadowOf((WebView) layer.getChildAt(0)).getLastLoadedUrl());

		// Back to page 2, whose two links give a phone intent and a video intent.
		swipeRight();
		tap(100, 470);
		assertEquals("tel:0312345678", host.outside.get(host.outside.size() - 1).getDataString());
		tap(280, 470);
		assertEquals("video/*", host.outside.get(host.outside.size() - 1).getType());

		swipeLeft();
		swipeLeft();
		assertEquals(4, page());
		// The slide is drawn once the colour at its point differs from that of a point above it on
		// the same page.
		until("first slide", () -> pixel(200, 400) != pixel(200, 270));
		int first = pixel(200, 400);
		// a swipe on the slide shorter than a page turn
		float[] a = at(250, 400);
		float[] b = at(150, 400);
		// From 250 to 150 page units, 100 in all: slide two, then slide three.
		stroke(v.getFlipper(), a[0], a[1], b[0], b[1]);
		int second = pixel(200, 400);
		stroke(v.getFlipper(), a[0], a[1], b[0], b[1]);
		int third = pixel(200, 400);
		assertTrue(first != second && second != third && third != first);
		// past the last slide nothing moves
		stroke(v.getFlipper(), a[0], a[1], b[0], b[1]);
		assertEquals(third, pixel(200, 400));
		// The reverse drag goes back one slide, to the second colour, and the page stays 4.
		stroke(v.getFlipper(), b[0], b[1], a[0], a[1]);
		assertEquals(second, pixel(200, 400));
		assertEquals(4, page());
	}

	private void type(int id, String text) {
		((EditText) find(d -> d.getId() == id)).setText(text);
	}

	/**
	 * Clicks directly, without tap()'s enabled and on-screen check, then lets the reader run.
	 */
	private void press(int id) {
		find(d -> d.getId() == id).performClick();
		host.run(200);
	}

	/**
	 * The memo button carries the mark as a Boolean tag.
	 */
	private boolean memoMark() {
		return (Boolean) v.findViewById(R.id.imgbtn_viewer_memo).getTag();
	}

	/** Job 17: two memos on a page, one edited, one deleted; the memo mark follows the page. */
	@Test
	public void memos() {
		read("B001");
		assertFalse(memoMark());
		click(R.id.imgbtn_viewer_memo);
		press(R.id.btn_memo_edit_done);
		assertTrue("an empty memo is refused", shows(v.getString(R.string.msg_memo_content)));
		tapDialog(DialogInterface.BUTTON_NEGATIVE);
		type(R.id.edit_memo_edit, "一つ目");
		press(R.id.btn_memo_edit_done);
		press(R.id.btn_memo_list_new);
		type(R.id.edit_memo_edit, "二つ目");
		press(R.id.btn_memo_edit_done);
		assertTrue(shows("一つ目") && shows("二つ目"));

		ListView list = (ListView) find(d -> d.getId() == R.id.list_memo);
		// Rows are picked by their child index among the list's views, which equals their position
		// while the list starts at row 0.
		list.performItemClick(list.getChildAt(0), 0, 0);
		press(R.id.btn_memo_show_edit);
		type(R.id.edit_memo_edit, "一つ目の改");
		press(R.id.btn_memo_edit_done);
		list.performItemClick(list.getChildAt(1), 1, 1);
		press(R.id.btn_memo_show_del);
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		host.run(200);
		assertTrue(shows("一つ目の改"));
		assertFalse(shows("二つ目"));
		press(R.id.btn_memo_list_close);
		assertTrue(memoMark());

		// A page without memos clears the mark, and going back restores it.
		swipeLeft();
		assertFalse(memoMark());
		swipeRight();
		assertTrue(memoMark());
		click(R.id.imgbtn_viewer_memo);
		assertTrue(shows("一つ目の改"));
		assertEquals(1, ((ListView) find(d -> d.getId() == R.id.list_memo)).getAdapter().getCount());
	}

	private static boolean red(int color) {
		// Red means the red channel beats green by more than 60: (200, 100, 100) is red, since 200
		// > 160; white is not.
		return Color.red(color) > Color.green(color) + 60;
	}

	/**
	 * Job 18, on the downloaded copy opened from my library (a swipe runs FlipTask): strokes drawn
	 * on a page are there again when the book is opened again.
	 */
	@Test
	public void penStrokes() {
		download("B001");
		mine("B001");
		swipeLeft();
		assertEquals(2, page());
		assertFalse(red(pixel(200, 300)));
		click(R.id.btn_viewer_pen);
		// Full pen width, so the strokes cover the sampled pixels.
		seek(v.findViewById(R.id.seek_viewer_pen_width), 1, () -> { });
		float[] a = at(100, 300);
		float[] b = at(300, 300);
		stroke(v.getFlipper(), a[0], a[1], b[0], b[1]);
		assertEquals("no page turns in pen mode", 2, page());
		a = at(200, 200);
		b = at(200, 400);
		stroke(v.getFlipper(), a[0], a[1], b[0], b[1]);
		click(R.id.btn_viewer_pen_done);
		// (200, 300) is where the two strokes cross, and (200, 250) lies on the vertical one.
		assertTrue(red(pixel(200, 300)) && red(pixel(200, 250)));
		close();

		mine("B001"); // at its last page
		assertEquals(2, page());
		// (150, 300) lies on the horizontal stroke only, so both strokes were saved.
		assertTrue(red(pixel(150, 300)) && red(pixel(200, 250)));
	}

	/** Job 18: a stroke whose gesture is cancelled (a parent takes it) is kept, and the next stroke draws beside it. */
	@Test
	public void penStrokeCancelled() {
		read("B001");
		click(R.id.btn_viewer_pen);
		seek(v.findViewById(R.id.seek_viewer_pen_width), 1, () -> { });
		float[] a = at(100, 300);
		float[] b = at(300, 300);
		long t = SystemClock.uptimeMillis();
		touch(v.getFlipper(), MotionEvent.ACTION_DOWN, a[0], a[1], t, t);
		touch(v.getFlipper(), MotionEvent.ACTION_MOVE, b[0], b[1], t, t + 20);
		// The stroke ends with a cancel and no lift; the sample at (150, 300) lies on it alone.
		touch(v.getFlipper(), MotionEvent.ACTION_CANCEL, b[0], b[1], t, t + 40);
		a = at(200, 200);
		b = at(200, 400);
		stroke(v.getFlipper(), a[0], a[1], b[0], b[1]);
		assertTrue(red(pixel(150, 300)) && red(pixel(200, 250)));
	}

	/** Job 19: a word's hit pages are listed and highlighted; a word with no hit says so. */
	@Test
	public void search() {
		read("B001");
		// 商品 on page 1 is the 12th character of its second line, on page 4 the first of its first
		float[] hit1 = {223, 177};
		float[] hit4 = {47, 147};
		assertFalse(red(pixel(hit1[0], hit1[1])));
		click(R.id.imgbtn_viewer_search);
		type(R.id.edit_search, "商品");
		press(R.id.imgbtn_dia_search);
		until("hits", () -> v.findViewById(R.id.lay_viewer_search).isShown());
		assertTrue(shows(v.getString(R.string.viewer_search_page, 1)) && shows(v.getString(R.string.viewer_search_page, 4)));
		assertTrue(red(pixel(hit1[0], hit1[1])));
		ListView list = (ListView) v.findViewById(R.id.list_viewer_search);
		list.performItemClick(list.getChildAt(1), 1, 1);
		until("page 4", () -> page() == 4 && !v.getFlipper().isFlipping());
		assertTrue(red(pixel(hit4[0], hit4[1])));
		click(R.id.btn_viewer_search_close);
		assertFalse(red(pixel(hit4[0], hit4[1])));

		click(R.id.imgbtn_viewer_search);
		type(R.id.edit_search, "宇宙");
		press(R.id.imgbtn_dia_search);
		until("no hit", () -> shows(v.getString(R.string.viewer_search_none)));
	}

	/** Job 20: the setting dialog's brightness bar sets the reader window's brightness. */
	@Test
	public void brightness() {
		read("B001");
		click(R.id.imgbtn_viewer_setting);
		seek(find(d -> d.getId() == R.id.seek_setting_bright), 0.5f, () -> { });
		assertEquals(0.65f, v.getWindow().getAttributes().screenBrightness, 0.01f);
	}

	/**
	 * Job 21: bookmarks and the last page come back when the book opens again; the usage log
	 * (LogTask) reaches the server for a logged-in user only, and not for a book that the book list
	 * lacks (viewernotlogkey: my library opened while the list could not be loaded).
	 */
	@Test
	public void bookmarksLastPageAndLog() throws Exception {
		read("B001");
		swipeLeft();
		swipeLeft();
		click(R.id.imgbtn_viewer_fav);
		// Pages 1 to 3, a bookmark on 3, then back to 2, which close() leaves as the last page.
		swipeRight();
		assertEquals(2, page());
		close();

		// no screen of this app logs in: the public login call does
		new LoginTask(host.top(), new Handler(), true).execute("user01", "pass01");
		until("login", () -> EBookDataViewer.getLoginEmId(host.top()) != null);
		read("B001");
		assertEquals(2, page());
		click(R.id.imgbtn_viewer_fav_list);
		host.run(200);
		assertTrue(shows("3"));
		ListView favs = (ListView) v.findViewById(R.id.list_viewer_fav);
		favs.performItemClick(favs.getChildAt(0), 0, 0);
		until("page 3", () -> page() == 3);
		close();

		EBookDetail detail = detail("B001");
		download(detail, R.string.lib_msg_down_ok);
		// With the server cut off after the download, going back to the top screen ends in the
		// server failure message.
		serverReachable(false);
		detail.onBackPressed();
		until("the server failure", () -> shows(detail.getString(R.string.msg_server_fail)));
		tapDialog(DialogInterface.BUTTON_NEGATIVE);
		// This reading happens with no book list, so it must not be logged.
		open("B001");
		serverReachable(true);
		close();
		start();
		File log = new File(host.state, "log.txt");
		until("log", log::exists);
		String[] lines = new String(Files.readAllBytes(log.toPath()), "UTF-8").split("\n");
		// Three readings of B001 happened: before login, after login, and without the list; only
		// the second may be in the log.
		assertEquals("only the logged-in reading of a listed book is logged", 1, lines.length);
		assertTrue(lines[0], lines[0].contains("\"code\": \"B001\"") && lines[0].contains("\"uid\": \"user01\"")
				&& lines[0].contains("\"download_way\": \"s\""));
	}
}
