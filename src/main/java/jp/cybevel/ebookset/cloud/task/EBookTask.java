/*
 * Holds the process-wide state of the open page-image book in static fields, so every task and
 * view reads the same current book. checkDir must run first for a book: it fixes the code and
 * directory from which the image zip, the audio directory and their files are resolved. It also
 * clears the zip URLs when the book changes. The viewer mode lives in memory and is saved per book
 * in shared preferences by its ordinal. The slide cache holds bitmaps keyed by URL and hands out
 * copies.
 */
package jp.cybevel.ebookset.cloud.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EBookMyLib;

/**
 * State of the open page-image book: viewer mode, stream/plus/per1 flags, the book's directory
 * (filesDir/<code>, where its image zip is unpacked), zip URLs, the next-thumbnail thread and the
 * slide cache (by image URL).
 */
public class EBookTask {

	/**
	 * This is the prefix of the per-book preference key, with the book code appended. For code 123
	 * the key is viewermode123.
	 */
	private static final String KEY_VIEWER_MODE = "viewermode";
	private static final String DIR_AUDIO = "audio";

	/** The order is stored (getViewerMode): do not reorder. */
	public enum VIEWER_MODE {
		PORT, LAND_1, LAND_2
	}

	/**
	 * Starts in portrait. setViewerMode changes only memory until saveViewerMode writes the value
	 * out.
	 */
	private static VIEWER_MODE mViewerMode = VIEWER_MODE.PORT;
	private static boolean mIsPer1Mode;
	private static boolean mIsStream;
	private static boolean mIsPlusMode;
	private static String mCurCode;
	private static File mCurImgDir;
	private static int mCurMaxPage;
	private static String mImgZipUrl;
	private static String mAudioZipUrl;
	private static Thread mNextThumbTh;
	private static NextThumb mNextThumb = new NextThumb();
	private static Map<String, Bitmap> mSlideCache = new ConcurrentHashMap<String, Bitmap>();

	public static VIEWER_MODE getCurViewerMode() {
		return mViewerMode;
	}

	public static void setViewerMode(VIEWER_MODE mode) {
		mViewerMode = mode;
	}

	/**
	 * The mode the book was last read in, as its ordinal, or null.
	 */
	public static String getViewerMode(String code) {
		return getPref().getString(KEY_VIEWER_MODE + code, null);
	}

	public static void saveViewerMode(String code) {
		// Stores the ordinal as a string, so LAND_1 is saved as 1. commit writes synchronously
		// before it returns.
		getPref().edit().putString(KEY_VIEWER_MODE + code, String.valueOf(mViewerMode.ordinal())).commit();
	}

	private static SharedPreferences getPref() {
		return EBookApplication.getInstance().getSharedPreferences(EBookDataViewer.SHARED_EBOOK, 0);
	}

	/**
	 * The title kept with the book in My Library, or null.
	 */
	public static String getTitle(String code) {
		EBookMyLib lib = EBookDBManager.getInstance(EBookApplication.getInstance()).getMyLib(code);
		return lib == null ? null : lib.getTitle();
	}

	public static void setIsPer1Mode(boolean per1) {
		mIsPer1Mode = per1;
	}

	public static boolean isPer1Mode() {
		return mIsPer1Mode;
	}

	public static void setStream(boolean stream) {
		mIsStream = stream;
	}

	public static boolean isStream() {
		return mIsStream;
	}

	public static void setPlusMode(boolean plus) {
		mIsPlusMode = plus;
	}

	public static boolean isPlusMode() {
		return mIsPlusMode;
	}

	/**
	 * A book that ran out of memory has a sample size kept in EBookDBManager (see FlipTask): its
	 * mem-issue code makes the bridge use it.
	 */
	public static void checkMemIssue(Context context, String code) {
		// Any stored value other than -1 selects the portrait mem-issue code, and -1 clears it.
		EBookDataViewer.getIns().setMemIssueCode(EBookDBManager.getInstance(context).getMemIssueValueDB(code) == -1 ? -1 : EBookDataViewer.MEM_ISSUE_CODE_PORT_MIMG);
	}

	/**
	 * Makes the book the current one and creates its directories. A new book drops the zip URLs
	 * of the previous one.
	 */
	public static void checkDir(Context context, String code) {
		// A different code, or the first call when no book is current yet, resets both zip URLs.
		// This way the previous book's URLs are never used for the new one.
		if (!code.equals(mCurCode)) {
			mImgZipUrl = null;
			mAudioZipUrl = null;
		}
		mCurCode = code;
		mCurImgDir = getImgDir(context, code);
		// mkdirs also creates the book directory, because the audio directory sits inside it. Its
		// result is ignored, so an already existing directory is fine.
		getCurrentAudioDir().mkdirs();
	}

	public static File getImgDir(Context context, String code) {
		return new File(context.getFilesDir(), code);
	}

	public static File getCurrentImgDir() {
		return mCurImgDir;
	}

	public static File getCurrentImgZipFile() {
		return new File(mCurImgDir, EBookDataViewer.FILE_IMG_ZIP);
	}

	public static File getCurrentAudioDir() {
		return new File(mCurImgDir, DIR_AUDIO);
	}

	public static void setCurMaxPage(int maxPage) {
		mCurMaxPage = maxPage;
	}

	public static int getCurMaxPage() {
		return mCurMaxPage;
	}

	public static void setImgZipUrl(String url) {
		mImgZipUrl = url;
	}

	public static String getImgZipUrl() {
		return mImgZipUrl;
	}

	public static void setAudioZipUrl(String url) {
		mAudioZipUrl = url;
	}

	public static String getAudioZipUrl() {
		return mAudioZipUrl;
	}

	public static NextThumb getNextThumb() {
		return mNextThumb;
	}

	public static void setNextThumbTh(Thread thread) {
		mNextThumbTh = thread;
	}

	public static Thread getNextThumbTh() {
		return mNextThumbTh;
	}

	/**
	 * A copy of a cached slide image: the view recycles what it is given.
	 */
	public static Bitmap getCurSlideBitmap(String url) {
		Bitmap bmp = mSlideCache.get(url);
		// Returns an immutable copy, so the cached original survives when the caller recycles what
		// it was given. A cache miss returns null.
		return bmp == null ? null : bmp.copy(bmp.getConfig(), false);
	}

	/**
	 * Package-private so that tasks in this package can fill the cache directly.
	 */
	static Map<String, Bitmap> getSlideCache() {
		return mSlideCache;
	}

	public static void clearSlideBitmap() {
		// Copies handed out earlier are independent bitmaps and are not affected by this
		// recycling.
		for (Bitmap bmp : mSlideCache.values()) {
			bmp.recycle();
		}
		mSlideCache.clear();
	}

	/**
	 * Passes each downloaded thumbnail to the viewer's handler (MSG_BITMAP_SUCCESS, arg1 = page).
	 */
	public static class NextThumb {
		public void setNext(int idx, Bitmap thumb) {
			Handler handler = EBookDataViewer.getIns().getViewerHandler();
			// With no viewer handler registered, the thumbnail is simply dropped.
			if (handler != null) {
				handler.obtainMessage(EBookDataViewer.MSG_BITMAP_SUCCESS, idx, 0, thumb).sendToTarget();
			}
		}
	}
}
