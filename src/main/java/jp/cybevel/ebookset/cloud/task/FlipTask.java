/*
 * Loads one page image in the background and places it in the flipper's hidden child along with
 * its links and pen strokes. Afterwards it releases the flipper's touch hold, whether or not a
 * bitmap arrived. The page number is fixed before the background work starts. Either the caller
 * runs preFlip, checkFlip and startFlip, or, when mPage is still 0, onPreExecute runs the same
 * checks itself. Bitmaps come from the viewer cache keyed by page number, otherwise from the
 * downloaded files or the server. Subclasses change the paging through norm and step, and the
 * drawing through loadBitmap, link and pen.
 */
package jp.cybevel.ebookset.cloud.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.net.HttpURLConnection;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.PageFlipData;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

/**
 * Portrait page flip: loads the next or previous page (or, direct, the flip data's start page
 * itself) into the flipper's hidden child, with its links and pen strokes, and shows it.
 * ImgFlipper runs it with execute(0) for downloaded books; the Multi* subclasses are the
 * streamed flips that ImgFlipper drives through MultiFlipInterface on the page executor.
 */
public class FlipTask extends AsyncTask<Integer, Void, Bitmap> {

	private static final String TAG = "FlipTask";

	protected PageFlipData mData;
	protected int mPage;
	private boolean mIsDirect;
	private Bitmap mCacheBitmap;

	public FlipTask(PageFlipData data) {
		this(data, false);
	}

	/**
	 * A direct task shows the start page itself instead of stepping forward or back from it.
	 */
	public FlipTask(PageFlipData data, boolean isDirect) {
		mData = data;
		mIsDirect = isDirect;
	}

	public void preFlip() {
		mData.getFlipper().setFlipping(true);
		EBookDataViewer.getIns().setGettingImg(true);
	}

	/**
	 * Picks the page to show: FLIP_FAIL_MSG_FIRST / LAST when the flip would leave the book,
	 * else FLIP_FAIL_MSG_NONE.
	 */
	public int checkFlip() {
		int max = EBookTask.getCurMaxPage();
		int start = mData.getStartPage();
		if (mIsDirect) {
			// Clamps the page into 1..max, so start 0 gives 1 and start 120 in a 100-page book
			// gives 100. The direct path never reports a boundary.
			mPage = norm(Math.max(1, Math.min(start, max)));
			return EBookDataViewer.FLIP_FAIL_MSG_NONE;
		}
		start = norm(start);
		// Next fails when one more page would pass the end, for example from page 100 of 100.
		// Previous fails from page 1 or below.
		if (mData.isNext() ? start + 1 > max : start <= 1) {
			return mData.isNext() ? EBookDataViewer.FLIP_FAIL_MSG_LAST : EBookDataViewer.FLIP_FAIL_MSG_FIRST;
		}
		// Portrait moves one page, so next from 5 gives 6. FlipTaskLand moves two pages and
		// normalises the result to a spread.
		mPage = norm(mData.isNext() ? start + step() : start - step());
		return EBookDataViewer.FLIP_FAIL_MSG_NONE;
	}

	public void startFlip(int status) {
		// Runs on EBookDataViewer's multi-page executor instead of AsyncTask's default serial one.
		executeOnExecutor(EBookDataViewer.getMultiPageExecutor(), 0);
	}

	public void interrupt() {
		// cancel(true) may interrupt the loading thread. The task then ends in onCancelled, which
		// releases the touch hold.
		cancel(true);
	}

	@Override
	protected void onPreExecute() {
		// a streamed flip comes checked by ImgFlipper (preFlip, checkFlip, startFlip)
		if (mPage == 0) {
			preFlip();
			int sts = checkFlip();
			if (sts != EBookDataViewer.FLIP_FAIL_MSG_NONE) {
				EBookCommonData.getViewer().showAlertDialog(sts == EBookDataViewer.FLIP_FAIL_MSG_FIRST ? R.string.msg_first_page : R.string.msg_last_page);
				// cancel(false) makes the task end in onCancelled, which releases the touch hold,
				// instead of in onPostExecute.
				cancel(false);
				return;
			}
		}
		// The cache is read on the UI thread before the background work starts, and a hit skips
		// loading entirely. Keys are page numbers as strings, for example 12.
		mCacheBitmap = EBookDataViewer.getIns().getCache().get(String.valueOf(mPage));
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		if (mCacheBitmap != null) {
			return mCacheBitmap;
		}
		try {
			return loadBitmap();
		} catch (OutOfMemoryError e) {
			// decode at half the size from now on, and when the book is opened again
			EBookDataViewer data = EBookDataViewer.getIns();
			// Doubling the sample size halves each side of the decoded image, for example 2
			// becomes 4. The landscape option is also derived from the portrait size.
			data.setBitmapOptPort(data.getBitSizePort() * 2);
			data.setBitmapOptLand(data.getBitSizePort() * 2);
			EBookDBManager.getInstance(EBookApplication.getInstance()).insertMemIssueValueDB(EBookDataViewer.getCurCode(), data.getBitSizePort());
			EBookUtil.LogE(TAG, "out of memory page " + mPage);
			// A null result ends in onPostExecute's no-bitmap log, and the page is not retried.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bmp) {
		if (bmp != null) {
			EBookDataViewer data = EBookDataViewer.getIns();
			// Only a freshly loaded bitmap is put into the cache, so a cache hit is not stored
			// again.
			if (bmp != mCacheBitmap) {
				data.getCache().put(String.valueOf(mPage), bmp);
			}
			ViewTouchImage iv = mData.getTarget();
			link(iv, bmp);
			iv.setTag(mPage);
			iv.setImageBitmap(bmp, data.getScaleMax());
			pen(iv);
			// The child is switched only after the image, links and pen strokes are all set.
			mData.getFlipper().setDisplayedChild(mData.getTargetIdx());
			mData.getFlipper().setSeekProgress(mPage);
		} else {
			EBookUtil.LogE(TAG, "no bitmap page " + mPage);
		}
		// Called directly so that a completed flip and a cancelled one release the touch hold the
		// same way.
		onCancelled();
	}

	/**
	 * Lets the flipper take the next swipe.
	 */
	@Override
	protected void onCancelled() {
		mData.getFlipper().getHandler().sendEmptyMessage(EBookDataViewer.MSG_FLIP_TOUCH_HOLD_OFF);
	}

	/** The page that stands for the screen showing page. */
	protected int norm(int page) {
		return page;
	}

	/** Pages per screen. */
	protected int step() {
		return 1;
	}

	protected Bitmap loadBitmap() {
		return loadPage(mPage, EBookDataViewer.getIns().getBitmapOptPort());
	}

	protected void link(ViewTouchImage iv, Bitmap bmp) {
		EBookDataViewer.getIns().checkLink(mPage, iv);
	}

	protected void pen(ViewTouchImage iv) {
		iv.checkPen(mPage);
	}

	/**
	 * The page's XL image: the downloaded copy, or from the server while streaming. Null on failure.
	 */
	static Bitmap loadPage(int idx, BitmapFactory.Options opt) {
		EBookDataViewer data = EBookDataViewer.getIns();
		if (!EBookTask.isStream()) {
			// Downloaded books read the XL image from the book's unpacked directory. opt may
			// subsample the image as it is decoded.
			return BitmapFactory.decodeFile(new File(EBookTask.getCurrentImgDir(), EBookDataViewer.URL_DIR_XLIMG + "/" + data.getPageFile(idx)).getPath(), opt);
		}
		// While offline, the agent URL is used in place of the live one.
		HttpURLConnection conn = data.makeConnection(EBookDataViewer.isOffline() ? data.getCurrentAgentXLImgUrl(idx) : data.getCurrentXLImgUrl(idx), "GET");
		try {
			return BitmapFactory.decodeStream(conn.getInputStream(), null, opt);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "loadPage error " + idx + " " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
