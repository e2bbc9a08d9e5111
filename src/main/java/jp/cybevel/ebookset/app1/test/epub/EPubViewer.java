/*
 * Reflowable EPUB viewer that adds reading-direction detection, pagination per text size,
 * bookmarks and a start page to the image viewer. When a page load ends and no reading direction
 * is stored, an EPubDirTask runs, and the "jshandler" bridge passes its result to that task. The
 * task posts 100002 to mTaskHandler, and checkPageProcess then looks up stored pagination for the
 * current size gap and orientation. If none exists, an EPubPagingTask splits the book, and 100003
 * repeats the check, which then hands over to the base class. mDirTask and mPagingTask are
 * non-null only while their task runs, and they decide where JavaScript callbacks go.
 */
package jp.cybevel.ebookset.app1.test.epub;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Collections;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.PM0006657.EBookBridgeSingle;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubData;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubtask.EPubDirTask;
import jp.cybevel.ebookset.cloud.epubtask.EPubPagingTask;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;

/**
 * EPubビューア（リフロー）
 * 
 * 表示・目次・リンク・音声動画・保存はEPubImgViewerのまま。
 * 読み取り方向をEPubDirTaskで調べ、各ファイルをEPubPagingTaskで実際のページに分ける。
 * 文字サイズはページ分割と同じ標準フォントサイズで表示する。しおりと開始ページ(url_page)を加える
 */
public class EPubViewer extends EPubImgViewer {

	private EPubDirTask mDirTask;
	private EPubPagingTask mPagingTask;
	private ImageButton mBtnBookmark;
	// 最初に表示するページ（url_page、-1はなし、0は済み）
	private int mStartPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// EBookBridgeSingleからはEPubDataViewerが用意されていない
		if(EPubTask.getCurCode() != null) EPubDataViewer.initIns();
		// Read before super.onCreate so the start page is known before any setPage call the base
		// class may make.
		mStartPage = getIntent().getIntExtra(EBookBridgeSingle.EXTRA_URL_SCHEME_PAGE, -1);
		super.onCreate(savedInstanceState);
		// If the base class is already finishing, no bridge or bookmark button is set up.
		if(isFinishing()) return;
		// Registers the name the injected JavaScript calls to report page counts and the reading
		// direction.
		mWebView.addJavascriptInterface(new ViewerJsHandler(), "jshandler");
		mBtnBookmark = (ImageButton) findViewById(R.id.imgbtn_set_bookmark);
		mBtnBookmark.setVisibility(View.VISIBLE);
		mBtnBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBookmark();
			}
		});
	}

	@Override
	void setCommonViewer(boolean set) {
		// Registers this viewer in EBookCommonData while active and clears it with null otherwise.
		EBookCommonData.setEpubViewer(set ? this : null);
	}

	// 表示の倍率は標準（1dp=1px）、上の余白なし
	@Override
	int getScale(int width) {
		return 0;
	}

	@Override
	Double getPaddingTop(int height, int scale) {
		return 0d;
	}

	/**
	 * 方向が未登録ならEPubDirTaskで調べてからページ処理（調べる間の読み込みもここに来る）
	 */
	@Override
	void jsProcessStop(WebView v) {
		// While a direction task runs, every load end goes to that task instead of the normal
		// processing.
		if(mDirTask != null) mDirTask.onPageJs(v);
		else if(EPubDBManager.getInstance(this).getMyLibDirValue(EPubTask.getCurCode()) == null) {
			// The task reports completion through mTaskHandler as message 100002.
			mDirTask = new EPubDirTask(this, mWebView, mTaskHandler, EPubTask.getCurCode());
			mDirTask.startDirProcess();
		}
		else super.jsProcessStop(v);
	}

	/**
	 * 保存済みのページ分割がなければEPubPagingTaskで作る
	 */
	@Override
	void checkPageProcess(int gap, boolean isLand) {
		mWebView.getSettings().setDefaultFontSize(mDefSize);
		if(EPubDBManager.getInstance(this).getEpubPagingData(EPubTask.getCurCode(), gap, isLand) == null) {
			// Marks the JS mode as PAGING while the task runs; jsProcessPaging forwards those
			// loads to the task.
			mJsMode = EPubData.JS_LOAD_TYPE.PAGING;
			mPagingTask = new EPubPagingTask(this, mWebView, mLayout, mTaskHandler, EPubTask.getCurCode(), gap);
			mPagingTask.startProcessPage();
			// The web view stays hidden here; it becomes visible only on the stored-data path
			// below.
			return;
		}
		mWebView.getSettings().setDefaultFontSize(mDefSize + gap);
		mWebView.setVisibility(View.VISIBLE);
		super.checkPageProcess(gap, isLand);
	}

	@Override
	void jsProcessPaging(WebView view) {
		// Load ends that arrive after the paging task has been cleared are dropped.
		if(mPagingTask != null) mPagingTask.jsProcessPaging(view);
	}

	// 読み込むたびに段組みでページに分ける
	@Override
	void jsProcessNormal(WebView view) {
		// Defines startJs, which splits the page into columns and runs the audio, meta, normal-end
		// and video checks, and then calls it in a second load.
		view.loadUrl("javascript:function startJs(){pageSplit();normalEnd();}" + getSplitJs()
				+ EPubData.getCheckAudioJs() + EPubData.getCheckMetaJs() + EPubData.getNormalEnd() + EPubData.getCheckVideoJs());
		view.loadUrl("javascript:startJs()");
	}

	@Override
	void jsProcessList(WebView view) {
		// Same as jsProcessNormal, but for list loads, without the meta check and ending with
		// listEnd.
		view.loadUrl("javascript:function startJs(){pageSplit();listEnd();}" + getSplitJs()
				+ EPubData.getCheckAudioJs() + EPubData.getListEnd() + EPubData.getCheckVideoJs());
		view.loadUrl("javascript:startJs()");
	}

	private String getSplitJs() {
		// Both split scripts are built from the current web view width and height.
		if(EPubDataViewer.isVertical()) {
			return EPubData.getImgAdjustJs() + EPubData.getVertiPageSplitJs(mWebWidth, mWebHeight)
					+ "function pageSplit(){imgAdjust();vertiPageSplit();}";
		}
		return EPubData.getImgAdjustJs() + EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight)
				+ "function pageSplit(){imgAdjust();horiPageSplit();}";
	}

	// 文字サイズは標準、+2、+4
	@Override
	void setTextSize(int gap) {
		// The gap is capped at two steps and is not raised when negative; with the steps of 2
		// given above, a gap of 6 becomes mDefSize + 4.
		mTxtSize = mDefSize + Math.min(gap, TEXT_SIZE_LIMIT * 2);
	}

	@Override
	void setTextUp() {
		changeTextSize(TEXT_SIZE_LIMIT);
	}

	@Override
	void setTextDown() {
		changeTextSize(-TEXT_SIZE_LIMIT);
	}

	private void changeTextSize(int step) {
		// Example with steps of 2: at mDefSize + 2, a step up gives gap 4 and is applied; one more
		// step up gives gap 6 and returns without change.
		int gap = mTxtSize + step - mDefSize;
		if(gap < 0 || gap > TEXT_SIZE_LIMIT * 2) return;
		// mTxtSize changes before the check because the 100002 and 100003 handlers recompute the
		// gap as mTxtSize - mDefSize.
		mTxtSize += step;
		checkPageProcess(gap, EPubDataViewer.getScreenMode() == EPubDataViewer.SCREEN_MODE_LAND);
	}

	@Override
	void setPage(int page) {
		// A url_page above 0 overrides only the first call; resetting it to 0 lets later calls use
		// their own page.
		if(mStartPage > 0) page = mStartPage;
		mStartPage = 0;
		// Clamped to 1..mTotalPage; for example, url_page 500 in a 120-page book shows page 120,
		// and a total of 0 still gives page 1.
		super.setPage(Math.max(1, Math.min(page, mTotalPage)));
	}

	@Override
	public void setSeekProgress(int curPage) {
		super.setSeekProgress(curPage);
		// The bookmark button shows as selected when the current page is bookmarked.
		mBtnBookmark.setSelected(EPubDataViewer.getIns().isContainFavPage(curPage));
	}

	/**
	 * しおり：このページに挟む／外す、しおりのページへ移動
	 */
	private void showBookmark() {
		// Bookmarks are offered only once pagination has given a page total.
		if(mTotalPage < 1) return;
		final ArrayList<Integer> pages = EPubDataViewer.getIns().getFavPageList();
		// Sorts the list returned by getFavPageList in place, so the items appear in page order.
		Collections.sort(pages);
		final boolean isSet = EPubDataViewer.getIns().isContainFavPage(mCurPage);
		// Item 0 is the add or remove action and items 1..n are the sorted pages, which is why the
		// click maps which - 1 back into pages.
		String[] items = new String[pages.size() + 1];
		items[0] = getString(isSet ? R.string.epub_bookmark_del : R.string.epub_bookmark_add);
		for(int i = 0; i < pages.size(); i++) items[i + 1] = getString(R.string.epub_bookmark_page, pages.get(i));
		new AlertDialog.Builder(this).setTitle(R.string.epub_bookmark).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A new bookmark also stores its position as a fraction, for example page 30 of
				// 120 gives 0.25.
				if(which > 0) setPage(pages.get(which - 1));
				else if(isSet) EPubDataViewer.getIns().removeFavPage(mCurPage);
				else EPubDataViewer.getIns().addFavPage((float) mCurPage / mTotalPage, mCurPage, mBtnBookmark);
				// The button state is refreshed after any choice, including a jump to a bookmarked
				// page.
				mBtnBookmark.setSelected(EPubDataViewer.getIns().isContainFavPage(mCurPage));
			}
		}).show();
	}

	/**
	 * ページ数と方向の結果をタスクへ渡す
	 */
	class ViewerJsHandler extends JsHandler {

		@JavascriptInterface
		@Override
		public void jsPagingEnd(final String pageCount) {
			// Bridge calls are posted to mHandler, so the task is driven from that handler's
			// thread and not from the JavaScript bridge call.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The count arrives as text and is rounded up, for example "12.3" becomes 13
					// pages.
					if(mPagingTask != null) mPagingTask.forwardPageProcess((int) Math.ceil(Float.parseFloat(pageCount)));
				}
			});
		}

		@JavascriptInterface
		@Override
		public void getDir(final String dir) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mDirTask != null) mDirTask.forwardDirProcess(dir);
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mTaskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 100002: // 方向判定終了
				// Cleared before the check so later load ends no longer go to the finished
				// direction task.
				mDirTask = null;
				checkPageProcess(mTxtSize - mDefSize, EPubDataViewer.getScreenMode() == EPubDataViewer.SCREEN_MODE_LAND);
				break;
			case 100003: // ページ分割終了（方向によって表示サイズが変わる）
				mPagingTask = null;
				checkDisplaySize();
				checkPageProcess(mTxtSize - mDefSize, EPubDataViewer.getScreenMode() == EPubDataViewer.SCREEN_MODE_LAND);
				break;
			// Clears the paging task and closes the viewer.
			case 100004:
				mPagingTask = null;
				finish();
				break;
			}
		}
	};
}
