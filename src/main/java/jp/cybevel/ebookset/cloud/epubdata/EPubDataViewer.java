/*
 * Holds the EPUB viewer's state from the time a book is opened until it is closed. Most of the
 * state is static: screen size and density, view mode, OS level, screen mode and page load time. A
 * lazily created singleton holds the per-session state: the title gradient, the wake lock and the
 * bookmark lists. Bookmarks are kept in three structures that the add and remove methods change
 * together: rate strings, sorted page numbers, and a map from page to rate. initFavList must run
 * before any other bookmark method, and clearData undoes it. The shown path and the screen mode
 * are read from and written to SharedPreferences.
 */
package jp.cybevel.ebookset.cloud.epubdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.PowerManager;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

/**
 * EPubDataViewer
 * 
 * EPUB閲覧画面のデータ管理。
 * 
 * 静的データとしてEPUBの環境データを保持 閲覧呼び出しから終了まで管理
 */

public class EPubDataViewer {

	public static final String URL_SCHEME = "file:///";
	public static final String JS_DEF = "javascript:";
	static final String TAG = "EPubDataViewer";

	/*
	 * 画面サイズ
	 */
	private static int mDensity;
	private static float mWdensity;
	private static float mHdensity;
	private static int mHeight;
	private static int mWidth;

	private static boolean mIsLargeScreen;

	private static OS_LEVEL mOsLevel = OS_LEVEL.HIGH;
	/**
	 * Holds -1 until setPageLoadTime is first called.
	 */
	private static long mPageLoadTime = -1;

	private static boolean mIsViewStart = false;
	static String SHARED_KEY_SHOW_PATH = "epub_show_path";

	public static void setPageLoadTime(long pageLoadTime) {
		EPubDataViewer.mPageLoadTime = pageLoadTime;
	}

	public static long getPageLoadTime() {
		return mPageLoadTime;
	}

	public static int getDensity() {
		return mDensity;
	}

	public static void setDensity(int density, float wd, float hd) {
		mDensity = density;
		mWdensity = wd;
		mHdensity = hd;
	}

	// ---------------------------------------

	// URL,画像でエラーが発生する問題の端末
	static String BAD_DEV[] = { "SM-N900S","SCL22" };
	private static boolean mIsBadLoadDev = false;

	/**
	 * IsBadLoadDev
	 * 
	 * @return 常にfalse
	 */
	public static boolean IsBadLoadDev() {
		return false;
	}

	public static void setBadLoadDev(boolean bad) {
		mIsBadLoadDev = bad;
	}

	/**
	 * checkBadLoadDev
	 * 
	 * @param context
	 */
	public static void checkBadLoadDev(Context context) {
		// Resets the flag first, so a model that is not in BAD_DEV clears any earlier result.
		mIsBadLoadDev = false;
		String model = Build.MODEL.toUpperCase();
		if (model != null && !"".equals(model)) {
			model = model.toUpperCase().trim();
			EPubUtil.LogI(TAG,"model : " + model);
			for (String dev : BAD_DEV) {

				// The model must equal an entry exactly after upper-casing and trimming; a
				// substring match does not count.
				if (dev.equals(model)) {
					mIsBadLoadDev = true;
					break;
				}
			}
		}
	}

	// --------------------------------------
	/**
	 * OS_LEVEL
	 * 
	 */
	public enum OS_LEVEL {
		HIGH, MEDIUM, LOW
	}

	public static float getWdensity() {
		return mWdensity;
	}

	public static float getHdensity() {
		return mHdensity;
	}

	public static OS_LEVEL getOsLevel() {
		return mOsLevel;
	}

	public static void setOsLevel(OS_LEVEL ol) {
		mOsLevel = ol;
	}

	// --------------------------------------

	public static final int TEXT_LARGEST = 170;
	public static final int TEXT_LARGER = 130;
	public static final int TEXT_NORMAL = 100;

	/**
	 * VIEW_MODE
	 */

	public static final int VIEW_MODE_HORI_NORMAL = 30001;
	public static final int VIEW_MODE_HORI_REVERS = 30002;
	public static final int VIEW_MODE_VERTICAL_NORMAL = 30003;
	public static final int VIEW_MODE_VERTICAL_REVERS = 30004;

	// ページモード
	private static int mViewMode = VIEW_MODE_HORI_NORMAL;

	public static void setViewMode(int vm) {
		mViewMode = vm;
	}

	/**
	 * getViewMode
	 * 
	 * @return int
	 */
	public static int getViewMode() {
		return mViewMode;
	}

	/**
	 * isReverse
	 * 
	 * @return boolean
	 */
	public static boolean isReverse() {
		// Any value other than the four VIEW_MODE constants makes both this method and isVertical
		// return false.
		return mViewMode == VIEW_MODE_HORI_REVERS
				|| mViewMode == VIEW_MODE_VERTICAL_REVERS;
	}

	/**
	 * isVertical
	 * 
	 * @return boolean {return} 縦か否か
	 */
	public static boolean isVertical() {
		return mViewMode == VIEW_MODE_VERTICAL_NORMAL
				|| mViewMode == VIEW_MODE_VERTICAL_REVERS;
	}

	// --------------------------------------
	private static EPubDataViewer mIns;

	private EPubDataViewer() {
	}

	/**
	 * initIns
	 */
	public static void initIns() {
		// Creates the instance only once; later calls keep the existing instance until setInsNull
		// runs.
		if (mIns == null) {
			mIns = new EPubDataViewer();
		}
	}

	/**
	 * getIns
	 * 
	 * @return EPubDataViewer
	 */
	public static EPubDataViewer getIns() {
		// Returns null before initIns runs and after setInsNull runs.
		return mIns;
	}

	/**
	 * setInsNull
	 * 
	 * 静的データを開放
	 */
	public static void setInsNull() {
		// Drops only the instance fields (bookmarks, wake lock, shader); the static screen and
		// mode fields keep their values.
		mIns = null;
	}

	// --------------------------------------
	private Shader mTitleShader = new LinearGradient(0, 0, 0, 20, new int[] {
			Color.rgb(114, 47, 7), Color.rgb(173, 117, 64) }, new float[] { 0,
			1 }, Shader.TileMode.MIRROR); // MirrorMode

	private ArrayList<String> mFavList;
	private ArrayList<Integer> mFavPageList;
	private HashMap<Integer, String> mFavMap;

	private static final int MSG_BASE = 30000;
	public static final int MSG_CALC_SCROLL_DELAYED = MSG_BASE + 0;
	public static final int MSG_CALC_PAGE = MSG_BASE + 1;
	public static final int MSG_CALC_PAGE_FROM_LINK = MSG_BASE + 2;
	public static final int MSG_FLIP_DELAYED = MSG_BASE + 10000;

	// JS処理成功
	public static final int MSG_PAGEPROCESS_SUCCESS = 20001;
	public static final int MSG_PAGEPROCESS_FAIL = 20002;

	public Shader getTitleShader() {
		return mTitleShader;
	}

	public static boolean isLargeScreen() {
		return mIsLargeScreen;
	}

	public static void setLargeScreen(boolean isLarge) {
		EPubDataViewer.mIsLargeScreen = isLarge;
	}

	public static final int SCREEN_MODE_LAND = 10001;
	public static final int SCREEN_MODE_PORT = 10002;
	public static final int SCREEN_MODE_SENSOR = 10003;

	private static int mScreenMode;
	public final static String SHARED_EPUB = "epub_shared";
	public final static String SHARED_KEY_SCREEN_MODE = "shared_key_screen_mode";

	public static void setScreenMode(int sm) {
		mScreenMode = sm;
	}

	public static int getScreenMode() {
		return mScreenMode;
	}

	public static int getWidth() {
		return mWidth;
	}

	public static void setWidth(int width) {
		mWidth = width;
	}


	public static int getHeight() {
		return mHeight;
	}

	public static void setHeight(int height) {
		mHeight = height;
	}

	public static int getWHeight() {
		// Converts pixels to density-independent units, where 160 dpi is the baseline. Example:
		// height 1920 at density 480 gives a ratio of 1/3, so 640.
		float ratio = 160.f / getDensity();
		
		int wh;
		if( isVertical()){
			wh = (int) (getHeight() * ratio);
		}else{
			// In horizontal mode, 2% of the raw pixel height is subtracted. Example: 640 -
			// (int)(1920*0.02) = 640 - 38 = 602.
			final int h = (int) (getHeight() * ratio)
					- (int) (getHeight() * 0.02f);
			wh = h;
		}
		EPubUtil.LogI(TAG,"diplay height "+getHeight()+" height "+wh+" density "+getDensity());
		return wh;
	}

	public int getWWidth() {
		final int wWidth = getWidth();
		float ratio = 160.f / getDensity();
		
		final int w;
		if (isVertical()){
			// In vertical mode, 3% of the raw pixel width is subtracted instead. Example: width
			// 1080 at density 480 gives 360 - 32 = 328.
			w = (int) (wWidth* ratio) - (int) (wWidth * 0.03f);
		}
		else{
			w = (int) (wWidth * ratio);
		}
		EPubUtil.LogI(TAG,"diplay width "+wWidth+" width "+w+" density "+getDensity());
		return w;
	}
	
	public static void setViewerStart(boolean isViewStart) {
		mIsViewStart = isViewStart;

	}

	public static boolean isViewerStart() {
		return mIsViewStart;
	}

	/**
	 * setSetScreenMode
	 * 
	 * @param context
	 * @param mode
	 */
	public static void setSetScreenMode(Context context, int mode) {
	}
	/**
	 * putViewPath
	 * 
	 * @param context
	 * @param path
	 */
	public static void putViewPath(Context context,String path) {
	
		try {
			SharedPreferences pref = context.getSharedPreferences(SHARED_EPUB,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(SHARED_KEY_SHOW_PATH, path);
			// commit writes synchronously, so a following getViewPath sees the new value. Any
			// exception is only logged.
			edit.commit();
			
			EPubUtil.LogI(TAG,"putViewPath : " + path);
		} catch (Exception e) {
			EPubUtil.LogE(TAG,"putViewPath error : " + e.getMessage());
		}
	
	}
	/**
	 * getViewPath
	 * 
	 * @param context
	 * @return String
	 */
	public static String getViewPath(Context context) {
		try {
			SharedPreferences pref = context.getSharedPreferences(SHARED_EPUB,
					Context.MODE_PRIVATE);
			// Returns null both when no path has been stored and when reading fails.
			return pref.getString(SHARED_KEY_SHOW_PATH, null);
		} catch (Exception e) {
			EPubUtil.LogE(TAG,"getViewPath error : " + e.getMessage());
		}
		return null;
	}
	/**
	 * getSetScreenMode
	 * 
	 * @param context
	 * @return int
	 */
	public static int getSetScreenMode(Context context) {
		// Reads from the EBookDataViewer preference file, not from SHARED_EPUB. Portrait is the
		// default when nothing is stored.
		SharedPreferences pref = context.getSharedPreferences(
				EBookDataViewer.SHARED_EBOOK, Context.MODE_PRIVATE);
		return pref.getInt(SHARED_KEY_SCREEN_MODE, SCREEN_MODE_PORT);
	}

	private PowerManager.WakeLock mWakeLock = null;
	final String WAKE_TAG = "wake";

	/**
	 * acquireWakeLock
	 * 
	 * @param context
	 */
	public void acquireWakeLock(Context context) {
		// Only one wake lock is ever held; repeated calls do nothing until releaseWakeLock clears
		// the field.
		if (mWakeLock != null) {
			return;
		}
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// The dim wake lock keeps the screen on, dimmed, while the viewer is open.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				WAKE_TAG);
		mWakeLock.acquire();
	}

	/**
	 * releaseWakeLock
	 * 
	 */
	public void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		// Clearing the field lets the next acquireWakeLock create a fresh lock.
		mWakeLock = null;
	}

	/**
	 * getFavList
	 * 
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getFavList() {
		return mFavList;
	}

	/**
	 * initFavList
	 * 
	 * @param favList
	 */
	public void initFavList(ArrayList<String> favList) {
		// Takes the caller's list itself, so later removals in processFavPage and the remove
		// methods also change that list.
		mFavList = favList;
		mFavPageList = new ArrayList<Integer>();
		mFavMap = new HashMap<Integer, String>();
	}

	/**
	 * processFavPage
	 * 
	 * ページをInt型に キーで
	 * 
	 * @param mode
	 *            割合に掛けるページ総数
	 */
	public void processFavPage(int mode) {
		mFavPageList.clear();
		mFavMap.clear();

		// Walks backwards so that removing index i does not shift entries that have not been
		// visited yet.
		for (int i = mFavList.size() - 1; i > -1; --i) {
			final String rate = mFavList.get(i);

			// Each entry is a rate as a decimal string, scaled by the page total. Example: "0.25"
			// with mode 200 becomes page 50. A non-numeric string throws NumberFormatException.
			final Integer page = Math.round(Float.parseFloat(rate) * mode);
			// Rates that round to page 0 or below, or to a page that is already taken, are removed
			// from mFavList. This keeps each page mapped to exactly one rate string.
			if (page > 0 && !mFavPageList.contains(page)) {
				mFavPageList.add(page);
				mFavMap.put(page, rate);
			} else {
				mFavList.remove(i);
			}
		}
		// Sorted ascending, so indices passed to removeFavPageIdx refer to page order.
		Collections.sort(mFavPageList);
		EPubUtil.LogI(TAG,"processFavPage " + mFavPageList.size());
	}

	/**
	 * getFavPageList
	 * 
	 * @return ArrayList<Integer>
	 */
	public ArrayList<Integer> getFavPageList() {
		return mFavPageList;
	}

	/**
	 * removeFavPageIdx
	 * 
	 * @param idx
	 */
	public void removeFavPageIdx(int idx) {
		// The index is into the sorted page list. The page is then used to find its rate string,
		// and the first equal string is removed from mFavList.
		final Integer page = mFavPageList.remove(idx);
		final String key = mFavMap.remove(page);
		mFavList.remove(key);
		EPubUtil.LogI(TAG,"removeFavList : " + page);
	}

	/**
	 * removeFavPage
	 * 
	 * @param pg
	 */
	public void removeFavPage(Integer pg) {
		// pg is an Integer, so remove(Object) deletes the matching page value rather than an
		// index.
		mFavPageList.remove(pg);
		final String key = mFavMap.remove(pg);
		mFavList.remove(key);
		EPubUtil.LogI(TAG,"removeFavList : " + pg);

	}

	/**
	 * addFavPage
	 * 
	 * @param key
	 * @param page
	 * @param fav
	 */
	public void addFavPage(float key, int page, ImageButton fav) {
		// Appends without sorting or checking for duplicates, so the page list stays unsorted
		// until processFavPage runs again.
		mFavPageList.add(page);
		// The float becomes its string form, for example 0.25f becomes "0.25", matching the format
		// processFavPage parses.
		mFavMap.put(page, "" + key);
		mFavList.add("" + key);

		fav.setClickable(true);
		EPubUtil.LogI(TAG,"addFavPage : " + page);
	}

	/**
	 * isContainFavPage
	 * 
	 * ブックマークにページが含まれているかどうか
	 * 
	 * @param pageNum
	 * @return boolean
	 */
	public boolean isContainFavPage(Integer pageNum) {
		return mFavPageList.contains(pageNum);
	}

	/**
	 * clearData
	 * 
	 * 終了時クリア 部分ごとのクリアはなし
	 */
	public void clearData() {
		// After this, the bookmark methods other than getFavList need initFavList again before
		// they can be used.
		if (mFavList != null) {
			mFavList.clear();
			mFavList = null;
		}
		if (mFavPageList != null) {
			mFavPageList.clear();
			mFavPageList = null;
		}
		if (mFavMap != null) {
			mFavMap.clear();
			mFavMap = null;
		}
	}

}
