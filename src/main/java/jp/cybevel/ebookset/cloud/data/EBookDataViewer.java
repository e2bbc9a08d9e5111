/*
 * Holds the e-book viewer's shared state in one lazily created instance plus many static fields.
 * processViewer (from the server) or processStreamView (from the local maindata.json) loads the
 * book's JSON page array and its metadata. processPageMap then maps file-name stems to page
 * indexes. checkLink (one page) and checkLinkLand (a two-page spread) read each page's link,
 * video, tel, map, slide and audio entries and push rectangles, colours, types and URLs into a
 * ViewTouchImage. Paired init and close methods create and release the bitmap cache, map, search,
 * comment and multi-task collections, and the SharedPreferences helpers keep login, library and
 * message data in one preference file.
 */
package jp.cybevel.ebookset.cloud.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.task.EBookAudioManager;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.MapViewTask;
import jp.cybevel.ebookset.cloud.task.MultiFlipInterface;
import jp.cybevel.ebookset.cloud.task.MultiTask;
import jp.cybevel.ebookset.cloud.task.SlideCheckTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances come only from initIns or getIns because the constructor is private. Many fields are
 * static, so they keep their values when setInsNull drops the instance and a new one is made;
 * instance fields start over from their defaults.
 */
public class EBookDataViewer {

	static final String TAG = "EBookDataViewer";
	
	public static String PATH_DOWNLOAD_PDF = "ebook_pdf/";
	public static String PATH_DOWNLOAD_MS = "ebook_ms/";
	
	public enum CommentElement {
		list, comment, idx, content, user_name, user_id, user_pw, date;
	}
	
	public enum CommentMode {
		Insert, Mod, Del;
	}
	
	/**
	 * checkLink and checkLinkLand store these codes in the type array given to
	 * ViewTouchImage.setRectType. Tel links get LINK_TYPE_OUT with a "tel:" URL rather than a code
	 * of their own.
	 */
	public static int LINK_TYPE_IN = 9001;
	public static int LINK_TYPE_OUT = 9002;
	public static int LINK_TYPE_OUT_VIDEO = 9003;
	public static int LINK_TYPE_MAP = 9004;
	public static int LINK_TYPE_SLIDE = 9005;
	
	public enum LoginCode {
		none, success, fail, key_fail;
	}
	
	/**
	 * Stays null until setLoginCode is called; nothing here sets a default.
	 */
	private static LoginCode mLoginCode;
	
	private boolean mIsGettingThumb;
	private boolean mIsGettingImg;

	private static boolean mIsLargeScreen;

	private static boolean mIsOffline;
	
	private static boolean mIsSecretMode;
	
	private static boolean mIsSecretLogin;
	
	private String mFileDir;

	public static final int MIN_CACHE_SIZE = 2;
	
	private static String mLoginUid;
	
	private static String mLoginEmid;
	public static String mEmId;

	/**
	 * -1 means no code has been set. The MEM_ISSUE_CODE_* values below use the same 9001–9007
	 * numbers as the LINK_TYPE_* codes, so compare a value only against members of its own group.
	 */
	private int mMemIssueCode= -1;
	public static int MEM_ISSUE_CODE_PORT_XIMG = 9001;
	public static int MEM_ISSUE_CODE_LAND_MIMG = 9002;
	public static int MEM_ISSUE_CODE_LAND_XIMG_STREAM = 9003;
	public static int MEM_ISSUE_CODE_LAND_XIMG_DOWN = 9004;
	public static int MEM_ISSUE_CODE_PORT_MIMG = 9005;
	public static int MEM_ISSUE_CODE_MIMG_DOWNLOAD = 9006;
	public static int MEM_ISSUE_CODE_XIMG_DOWNLOAD = 9007;

	/**
	 * Null until initMultiList runs and again after closeMultiList, so getMultiList can return
	 * null.
	 */
	private static ArrayList<MultiTask> mMultiTaskList;
	/**
	 * Both indexes are written only by checkLinkLand. A value of -1 means that side of the spread
	 * shows no page.
	 */
	private int mLandFirstIdx;
	private int mLandSecondIdx;

	/**
	 * Holds the last task passed to setCurMultiBitmap; interruptCurMultiBitmap signals that task
	 * and nothing else.
	 */
	private MultiFlipInterface mCurMultiBitmap;

	// ring of executors used for multi page loading
	private static ExecutorService[] mMultiPageExecutor = new ExecutorService[20];
	/**
	 * Slot in the executor ring that getMultiPageExecutor returns. It starts at 0 and slot 0 stays
	 * null until setMultiPageExecutor has run, because the first call moves the index to 1.
	 */
	private static int mMultiPageExIdx;

	/**
	 * Defaults for portrait and landscape; only the getters and setters below read or change them.
	 */
	private int mSlideDelay = 700;
	private int mSlideDelayLand = 700;

	private boolean mIsContant;
	
	/**
	 * Maps a page file-name stem to its index in the page array. processPageMap fills it after
	 * initPageIdxMap, and getPageIdx reads it.
	 */
	private static HashMap<String, Integer> mPageIdxMap;
	
	private static String mCurrentCode;
	private String mCurrentTitle;
	private String mCurrentAgent;

	private boolean mIsSecretUser;
	
	/**
	 * Static, so one wake lock is shared across instances; acquireWake replaces it and releaseWake
	 * drops it.
	 */
	private static PowerManager.WakeLock mWakeLock;
	
	private ArrayList<String> mFavList;

	private static boolean mIsViewStart;
	private static boolean mIsBridgeStart;
	private static boolean mIsDetailStart;
	private static boolean mIsCurDownViewer;
	
	private ArrayList<MapViewTask> mMapTaskList;
	/**
	 * Keyed by the index of a map rectangle. clearMapBitmapTable recycles every value before the
	 * table is emptied.
	 */
	private HashMap<Integer, Bitmap> mMapBitmapTable;
	/**
	 * Positions of map rectangles in the combined link arrays that checkLink and checkLinkLand
	 * build; null when the shown page or pages have no map entries.
	 */
	private int[] mMapIdx = null;
	/**
	 * Default of 3500, changed only through setMapDelay.
	 */
	private int mMapDelay = 3500;
	
	private Handler mDetailHandler;
	private Handler mViewerHandler;
	private Handler mBridgeHandler;
	private Handler mImgHandler;

	private static EBookDataViewer mIns;

	private Bitmap mPlayBitmap;
	private Bitmap mMapBitmap;
	
	private static boolean mIsSetLandSize;
	
	private boolean mIsBgm;
	private boolean mIsBgmRepeat;
	private String mBgmLink;
	private int mScreenMode;
	private static boolean mIsPen;
	private static boolean mIsPenCurve;
	
	private static boolean mIsRotate;
	
	/**
	 * Set by processViewer and processStreamView: false when the book's "flip" value is "L" and
	 * true for any other value.
	 */
	boolean mCurIsReverse = false;

	/**
	 * Keys read from each page object or from the book's root object in the maindata JSON.
	 */
	public final String MAIN_KEY_PAGES = "pages";
	public final String MAIN_KEY_PAGE_DIR = "flip";
	public final String MAIN_KEY_AGENT = "agent";
	public final String MAIN_KEY_FILE = "filename";
	public final String MAIN_KEY_TITLE = "title";
	public final String MAIN_KEY_INLINK = "inlinks";
	public final String MAIN_KEY_OUTLINK = "outlinks";
	public final String MAIN_KEY_TEL = "tells";
	public final String MAIN_KEY_AUDIO = "audio";
	public final String MAIN_KEY_CONTANT_FLAG = "contants_flag";
	public final String MAIN_KEY_OUTVIDEO = "out_video";
	public final String MAIN_KEY_MAP = "maps";
	public final String MAIN_KEY_SLIDE = "slides";
	/**
	 * The "flip" value that selects forward order; any other value sets reverse order.
	 */
	public final String MAIN_VALUE_PAGE_DIR_FOR = "L";

	/**
	 * Used as the rectangle colour when a link's bgColor is empty; the opacity hex is put in front
	 * of it.
	 */
	final String DEFAULT_LINK_COLOR = "FFFFFF";

	public static final String MAIN_KEY_AUDIO_FILE = "file";
	public static final String MAIN_KEY_COLOR = "bgColor";
	public static final String MAIN_KEY_HEIGHT = "height";
	public static final String MAIN_KEY_LEFT = "left";
	public static final String MAIN_KEY_LINK = "link";
	public static final String MAIN_KEY_MAP_URL = "map_url";
	public static final String MAIN_KEY_OPAC = "opacity";
	public static final String MAIN_KEY_SLIDE_FILE = "slide_file";
	public static final String MAIN_KEY_TOP = "top";
	public static final String MAIN_KEY_WIDTH = "width";

	public static final String URL_DIR_MIMG = "MImg";
	public static final String URL_DIR_THUMBNAIL = "thumbnail";
	public static final String URL_DIR_XLIMG = "XLImg";

	private EBookDataViewer() {
	}
	
	public String getCurrentTitle() {
		return mCurrentTitle;
	}
	
	public boolean isContant() {
		return mIsContant;
	}
	
	public String getCurBgmLink() {
		return mBgmLink;
	}
	
	public boolean isCurBgm() {
		return mIsBgm;
	}
	
	public boolean isCurBgmRepeat() {
		return mIsBgmRepeat;
	}

	public static String getCurCode() {
		return mCurrentCode;
	}		
	public static void setCurCode(String curCode) {
		EBookDataViewer.mCurrentCode = curCode;
	}
	
	
	public boolean isCurReverse() {
		return mCurIsReverse;
	}
	
	public void setCurReverse(boolean act) {
		mCurIsReverse = act;
	}
	
	public String getCurrentAgent() {
		return mCurrentAgent;
	}

	public void setMapDelay(int delay) {
		this.mMapDelay = delay;
	}

	public int getMapDelay() {
		return mMapDelay;
	}

	/**
	 * Stores the caller's array itself, so later writes through getMapIdx, as checkLink does,
	 * change this field.
	 */
	public void setMapIdx(int[] mapIdx) {
		this.mMapIdx = null;
		this.mMapIdx = mapIdx;
	}

	/**
	 * Needs mMapIdx to be non-null because it clones it first. Appends addIdx after the old
	 * entries: [2, 3] plus [7] becomes [2, 3, 7]. checkLinkLand uses it when both pages of a
	 * spread have maps.
	 */
	public void addMapIdx(int[] addIdx) {
		int[] oldIdx = mMapIdx.clone();
		mMapIdx = new int[oldIdx.length + addIdx.length];
		for(int i=0; i<oldIdx.length; i++) {
			mMapIdx[i] = oldIdx[i];
		}
		for(int i=0; i<addIdx.length; i++) {
			mMapIdx[oldIdx.length + i] = addIdx[i];
		}
	}

	public int[] getMapIdx() {
		return mMapIdx;
	}

	public HashMap<Integer, Bitmap> getMapBitmapTable() {
		return mMapBitmapTable;
	}

	public ArrayList<MapViewTask> getMapTaskList() {
		return mMapTaskList;
	}

	/**
	 * Needs the table to exist, meaning initMapInfo has run. Each bitmap is recycled before the
	 * map is emptied, so no caller may draw with a bitmap it took from the table earlier.
	 */
	public void clearMapBitmapTable() {
		for(Bitmap bitmap : mMapBitmapTable.values()) {
			bitmap.recycle();
		}
		mMapBitmapTable.clear();
	}

	/**
	 * Can be called again and again: each part is released only when present and is then set to
	 * null, so getters return null until initMapInfo runs.
	 */
	public void closeMapInfo() {
		if(mMapBitmapTable != null) {
			clearMapBitmapTable();
			mMapBitmapTable = null;
		}
		if(mMapTaskList != null) {
			mMapTaskList.clear();
			mMapTaskList = null;
		}
	}

	/**
	 * Closes first, so bitmaps from an earlier page are recycled before the new empty containers
	 * replace them.
	 */
	public void initMapInfo() {
		closeMapInfo();
		mMapBitmapTable = new HashMap<Integer, Bitmap>();
		// Map bitmaps are keyed by rect index.
		mMapTaskList = new ArrayList<MapViewTask>();
	}

	/**
	 * Always works on index 0, size times, so each task is interrupted and removed in list order.
	 * It goes through getIns() and needs the task list to exist.
	 */
	public void clearMapTask() {
		int size = getIns().getMapTaskList().size();
		for(int i=0; i<size; i++) {
			getIns().getMapTaskList().get(0).setInterrupt();
			getIns().getMapTaskList().remove(0);
		}
	}

	public int getSlideDelay() {
		return mSlideDelay;
	}

	public void setSlideDelay(int delay) {
		this.mSlideDelay = delay;
	}
	public int getSlideDelayLand() {
		return mSlideDelayLand;
	}

	public void setSlideDelayLand(int delay) {
		this.mSlideDelayLand = delay;
	}

	/**
	 * Returns the executor in the current ring slot; this is null if setMultiPageExecutor has
	 * never been called.
	 */
	public static ExecutorService getMultiPageExecutor() {
		return mMultiPageExecutor[mMultiPageExIdx];
	}

	/**
	 * Moves the ring index forward and wraps it after the last slot (19 goes to 0). A new fixed
	 * pool of three threads is then put in that slot and becomes the one getMultiPageExecutor
	 * returns.
	 */
	public static void setMultiPageExecutor(int size) {
		mMultiPageExIdx++;
		if(mMultiPageExIdx > mMultiPageExecutor.length -1)
			mMultiPageExIdx = 0;
		mMultiPageExecutor[mMultiPageExIdx] = null;
		mMultiPageExecutor[mMultiPageExIdx] = Executors.newFixedThreadPool(3);
	}

	public void setCurMultiBitmap(MultiFlipInterface task) {
		mCurMultiBitmap = task;
	}

	/**
	 * Any exception thrown by the task's interrupt is swallowed, so callers always carry on.
	 */
	public void interruptCurMultiBitmap() {
		try {
			if(mCurMultiBitmap != null) {
				mCurMultiBitmap.interrupt();
			}
		} catch(Exception e) {

		}
	}

	private static Bitmap mThumbWhite;
	private static Bitmap mThumbWhiteLand;

	public static Bitmap getThumbWhite() {
		return mThumbWhite;
	}

	public static void setThumbWhite(Bitmap mThumbWhite) {
		EBookDataViewer.mThumbWhite = mThumbWhite;
	}

	public static Bitmap getThumbWhiteLand() {
		return mThumbWhiteLand;
	}

	public static void setThumbWhiteLand(Bitmap mThumbWhiteLand) {
		EBookDataViewer.mThumbWhiteLand = mThumbWhiteLand;
	}

	/**
	 * Releases any earlier lock first, so only one lock is held at a time. A SCREEN_DIM_WAKE_LOCK
	 * keeps the screen on but dimmed until releaseWake is called.
	 */
	public static void acquireWake(Context context) {
		releaseWake();
		PowerManager pm = (PowerManager) (context.getApplicationContext().getSystemService(Context.POWER_SERVICE));
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cable_ebook");
        mWakeLock.acquire();
	}

	/**
	 * Releases only a lock that is still held and then drops the reference, so calling it with no
	 * lock does nothing.
	 */
	public static void releaseWake(){
	    if (null != mWakeLock) {
	        if(mWakeLock.isHeld())
	        	mWakeLock.release();

	        mWakeLock = null;
	    }
	}

	public static String getLoginUid() {
		return mLoginUid;
	}

	public static void setLoginUid(String loginUid) {
		EBookDataViewer.mLoginUid = loginUid;
	}

	public void setImghandler(Handler handler) {
		mImgHandler = handler;
	}

	public Handler getImgHandler() {
		return mImgHandler;
	}

	private boolean mIsSearchMode = false;

	public void setSearchMode(boolean mode) {
		this.mIsSearchMode = mode;
	}

	public boolean isSearchMode() {
		return this.mIsSearchMode;
	}

	private ArrayList<CommentInfo> mCommentList;

	/**
	 * Replaces the comment list with a new empty list; closeViewerInfo only empties it and keeps
	 * the object.
	 */
	public void initViewerInfo() {
		mCommentList = new ArrayList<CommentInfo>();
	}

	public void closeViewerInfo() {
		if(mCommentList != null)
			mCommentList.clear();
	}

	public ArrayList<CommentInfo> getCommentList() {
		return mCommentList;
	}

	public enum SearchElement {
		Page, Glyph, Text, response_glyph, response_line;
	}

	private ArrayList<Integer> mSearchPageList;
	private HashMap<Integer, SearchPageInfo> mSearchPageInfoMap;
	private HashMap<Integer, ArrayList<SearchRect>> mSearchRectMap;
	private ArrayList<SearchText> mSearchTextList;
	private HashMap<Integer, ArrayList<String>> mSearchTextMap;

	/**
	 * Must run before the search getters are used; until then they return null, and
	 * closeSearchInfo sets them back to null.
	 */
	public void initSearchInfo() {
		mSearchPageList = new ArrayList<Integer>();
		mSearchPageInfoMap = new HashMap<Integer, SearchPageInfo>();
		mSearchRectMap = new HashMap<Integer, ArrayList<SearchRect>>();
		mSearchTextList = new ArrayList<SearchText>();
		mSearchTextMap = new HashMap<Integer, ArrayList<String>>();
	}

	/**
	 * Clears each page's string list found through mSearchPageList, then empties the map. Lists
	 * for pages not in the page list are only detached by the map clear. Does nothing if the page
	 * list is null.
	 */
	public void clearSearchTextMap() {

		if(mSearchPageList != null) {
			int size = mSearchPageList.size();
			if(mSearchTextMap != null) {
				for(int i=0; i<size; i++) {
					ArrayList<String> strList = mSearchTextMap.get(mSearchPageList.get(i));
					if(strList != null)
						strList.clear();
				}

				mSearchTextMap.clear();
			}
		}
	}

	/**
	 * Empties every search collection but keeps the objects for the next search. The rect and text
	 * maps are cleared only when the page list exists; the page-info map and text list are cleared
	 * on their own null checks.
	 */
	public void clearSearchInfo() {

		if(mSearchPageList != null) {
			int size = mSearchPageList.size();
			if(mSearchRectMap != null) {
				for(int i=0; i<size; i++) {
					ArrayList<SearchRect> rectList = mSearchRectMap.get(mSearchPageList.get(i));
					if(rectList != null)
						rectList.clear();
				}
				mSearchRectMap.clear();
			}

			if(mSearchTextMap != null) {
				for(int i=0; i<size; i++) {
					ArrayList<String> strList = mSearchTextMap.get(mSearchPageList.get(i));
					if(strList != null)
						strList.clear();
				}

				mSearchTextMap.clear();
			}
			mSearchPageList.clear();
		} 

		if(mSearchPageInfoMap != null) {
			mSearchPageInfoMap.clear();
		}

		if(mSearchTextList != null)
			mSearchTextList.clear();
	}

	/**
	 * Same as clearSearchInfo and then sets every collection to null; initSearchInfo must run
	 * before the next search.
	 */
	public void closeSearchInfo() {
		clearSearchInfo();
		mSearchPageList = null;
		mSearchPageInfoMap = null;
		mSearchRectMap = null;
		mSearchTextMap = null;
		mSearchTextList = null;
	}

	public ArrayList<Integer> getSearchPageList() {
		return mSearchPageList;
	}
	public HashMap<Integer, SearchPageInfo> getSearchPageInfoMap() {
		return mSearchPageInfoMap;
	}

	public HashMap<Integer, ArrayList<SearchRect>> getSearchRectMap() {
		return mSearchRectMap;
	}

	public ArrayList<SearchText> getSearchTextList() {
		return mSearchTextList;
	}

	public HashMap<Integer, ArrayList<String>> getSearchTextMap() {
		return mSearchTextMap;
	}

	public static String getLoginEmid() {
		return mLoginEmid;
	}

	public static void setLoginEmid(String loginEmid) {
		EBookDataViewer.mLoginEmid = loginEmid;
	}

	/**
	 * Closes first, so any earlier list is cleared before a new empty one replaces it.
	 */
	public static void initMultiList() {
		closeMultiList();
		mMultiTaskList = new ArrayList<MultiTask>();
	}

	public static ArrayList<MultiTask> getMultiList() {
		return mMultiTaskList;
	}

	public static void closeMultiList() {
		if(mMultiTaskList != null) {
			mMultiTaskList.clear();
			mMultiTaskList = null;
		}
	}

	public final static int FLIP_FAIL_MSG_NONE = 2000;
	public final static int FLIP_FAIL_MSG_FIRST = 2001;
	public final static int FLIP_FAIL_MSG_LAST = 2002;

	public final static float DELTA_GAP = 140.0f;
	public final static float DELTA_GAP_LAND = 160.0f;
	public final static int MULTI_SPLITE_DELAY = 100;
	public final static int MULTI_SPLITE_DELAY_LAND = 100;

	/**
	 * Starts with an empty map; processPageMap needs this call first or getPageIdxMap returns
	 * null.
	 */
	public static void initPageIdxMap() {
		closePageIdxMap();
		mPageIdxMap = new HashMap<String, Integer>();
	}

	public static HashMap<String, Integer> getPageIdxMap() {
		return mPageIdxMap;
	}

	public static void closePageIdxMap() {
		if(mPageIdxMap != null) {
			mPageIdxMap.clear();
			mPageIdxMap = null;
		}	
	}

	/**
	 * Vertical gradient from y 0 to y 20 between two brown tones; MIRROR reflects it beyond that
	 * band.
	 */
	private Shader mTitleShader = new LinearGradient(0, 0, 0, 20,
			new int[]
			{
		Color.rgb(114, 47, 7), 
		Color.rgb(173, 117, 64)
			}, new float[]{0, 1}, 
			Shader.TileMode.MIRROR);

	public Shader getTitleShader() {
		return mTitleShader;
	}

	public void setDetailHandler(Handler handler) {
		mDetailHandler = handler;
	}

	public Handler getDetailHandler() {
		return mDetailHandler;
	}

	public void setBridgeHandler(Handler handler) {
		mBridgeHandler = handler;
	}

	public Handler getBridgeHandler() {
		return mBridgeHandler;
	}

	/**
	 * Creates the instance only when none exists, so later calls keep the current one and its
	 * state.
	 */
	public static void initIns() {
		if(mIns == null)
			mIns = new EBookDataViewer();
	}

	public static EBookDataViewer getIns() {
		if(mIns == null)
			initIns();
		return mIns;
	}

	public static void setBridgeStart(boolean isStart) {
		mIsBridgeStart = isStart;
	}

	public static boolean isBridgeStart() {
		return mIsBridgeStart;
	}

	public static void setDetailStart(boolean isStart) {
		mIsDetailStart = isStart;
	}

	public static boolean isDetailStart() {
		return mIsDetailStart;
	}


	public static void setViewerStart(boolean isStart) {
		EBookDataViewer.mIsViewStart = isStart;
	}

	public static boolean isViewerStart() {
		return mIsViewStart;
	}

	public static void setCurDownViewer(boolean isViewDown) {
		mIsCurDownViewer = isViewDown;
	}

	public static boolean isCurDownViewer() {
		return mIsCurDownViewer;
	}

	/**
	 * The next getIns builds a fresh instance with default instance fields, while static fields
	 * keep their current values.
	 */
	public static void setInsNull() {
		mIns = null;		
	}

	public static boolean isLargeScreen() {
		return mIsLargeScreen;
	}

	public static void setLargeScreen(boolean isLarge) {
		mIsLargeScreen = isLarge;
	}

	public int getMemIssueCode() {
		return mMemIssueCode;
	}

	public void setMemIssueCode(int memIssueCode) {
		this.mMemIssueCode = memIssueCode;
	}

	/**
	 * Needs the favourite list and the cache to be non-null. Afterwards getCache returns null, so
	 * the cache methods throw until setCache supplies a map again.
	 */
	public void clearData() {
		getIns().getFavList().clear();
		getIns().getFavList().trimToSize();
		getIns().setFavList(null);
		getIns().setPageArray(null);
		getIns().getCache().clear();
		getIns().setCache(null);
	}

	public Handler getViewerHandler() {
		return mViewerHandler;
	}

	public void setViewerHandler(Handler handler) {
		this.mViewerHandler = handler;
	}

	public void setPlayBitmap(Bitmap bitmap) {
		mPlayBitmap = bitmap;
	}
	public Bitmap getPlayBitmap() {
		return mPlayBitmap;
	}
	
	/**
	 * Recycles the bitmap before dropping it, so it must no longer be drawn anywhere. The close
	 * methods for the map and audio bitmaps below follow the same rule.
	 */
	public void closePlayBitmap() {
		if(mPlayBitmap != null) {
			mPlayBitmap.recycle();
			mPlayBitmap = null;
		}
	}
	
	public void setMapBitmap(Bitmap bitmap) {
		mMapBitmap = bitmap;
	}
	public Bitmap getMapBitmap() {
		return mMapBitmap;
	}
	
	public void closeMapBitmap() {
		if(mMapBitmap != null) {
			mMapBitmap.recycle();
			mMapBitmap = null;
		}
	}

	private Bitmap mAudioBitmap;

	public Bitmap getAudioBitmap() {
		return mAudioBitmap;
	}
	public void setAudioBitmap(Bitmap bitmap) {
		mAudioBitmap = bitmap;
	}

	public void closeAudioBitmap() {
		if(mAudioBitmap != null) {
			mAudioBitmap.recycle();
			mAudioBitmap = null;
		}
	}

	private Bitmap mAudioPauseBitmap;

	public Bitmap getAudioPauseBitmap() {
		return mAudioPauseBitmap;
	}

	public void setAudioPauseBitmap(Bitmap bitmap) {
		mAudioPauseBitmap = bitmap;
	}

	public void closeAudioPauseBitmap() {
		if(mAudioPauseBitmap != null) {
			mAudioPauseBitmap.recycle();
			mAudioPauseBitmap = null;
		}
	}

	/**
	 * Default of 2.5, changed only through setScaleMax.
	 */
	private float mScaleMax = 2.5f;
	private int width;
	private int height;
	/**
	 * Landscape size is static and survives setInsNull; isSetLandSize reports whether a caller has
	 * marked it as set.
	 */
	private static int widthLand;
	private static int heightLand;

	public float getScaleMax() {
		return mScaleMax;
	}
	public void setScaleMax(float scale) {
		this.mScaleMax = scale;
	}
	
	public void setScreenMode(int mode) {
		mScreenMode = mode;
	}
	public int getScreenMode() {
		return mScreenMode;
	}

	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}

	public static int getWidthLand() {
		return widthLand;
	}
	public static void setWidthLand(int width) {
		widthLand = width;
	}

	public static boolean isSetLandSize() {
		return mIsSetLandSize;
	}

	public static void setLandSize(boolean isInit) {
		mIsSetLandSize = isInit;
	}

	public static int getHeightLand() {
		return heightLand;
	}

	public static void setHeightLand(int height) {
		heightLand = height;
	}

	public ArrayList<String> getFavList() {
		return mFavList;
	}
	public void setFavList(ArrayList<String> list) {
		mFavList = list;
	}

	/**
	 * Needs mFavList to be set. Entries are compared as exact strings, and addFavList stores
	 * numbers in plain form, so "05" does not match a stored "5".
	 */
	public boolean isContainFav(String page) {
		return mFavList.contains(page);
	}

	/**
	 * Adds the trimmed page, parses every entry as an int, sorts and rebuilds the list as plain
	 * numbers: ["12","3"] plus " 7 " becomes ["3","7","12"]. Duplicates are kept. A non-numeric
	 * entry throws NumberFormatException after the add but before the rebuild, and then the button
	 * is not made clickable.
	 */
	public void addFavList(String page, ImageButton btn) {
		mFavList.add(page.trim());
		Iterator<String> iter = mFavList.iterator();
		int idx=0;
		int[] pageIdxs = new int[mFavList.size()];
		while(iter.hasNext()) {
			String info = iter.next();
			int pageIdx = Integer.parseInt(info);
			pageIdxs[idx] = pageIdx;
			idx++;
		}
		Arrays.sort(pageIdxs);
		mFavList.clear();
		for(int i=0; i<pageIdxs.length; i++) {
			mFavList.add(String.valueOf(pageIdxs[i]));
		}
		btn.setClickable(true);
	}


	/**
	 * Removes only the first entry equal to the given string, so the caller must pass the same
	 * form that addFavList stored.
	 */
	public void removeFavList(String page) {
		mFavList.remove(page);
		EBookUtil.LogI(TAG, "removeFavList page : " + page);
	}

	/**
	 * removeEldestEntry reads this on every insert, so a new limit applies from the next put. The
	 * cache's initial capacity used the value from construction time.
	 */
	private int mCacheMax = 2;

	public int getCacheMax() {
		return mCacheMax;
	}

	public void setCacheMax(int cacheMax) {
		this.mCacheMax = cacheMax;
	}
	
	private BitmapFactory.Options mBitmapOpt = new BitmapFactory.Options();
	
	/**
	 * Null until setBitmapSampleSize(int, View) is called with a size above 1; that call creates
	 * an empty Rect.
	 */
	private Rect mPadding = null;
	
	/**
	 * Sets the inSampleSize of the bitmap options and, when scaling down, the densities.
	 * @param size
	 * @param view
	 */
	public void setBitmapSampleSize(int size, View view) {

		// A size of 1 or less leaves inScaled and the densities as earlier calls left them. With
		// size 2 on a 320 dpi screen, inTargetDensity becomes 320 and inDensity DENSITY_HIGH
		// (240), so BitmapFactory halves the image by sampling and then scales it by 320/240.
		mBitmapOpt.inSampleSize = size;

		if(size > 1) {
			mBitmapOpt.inScaled = true;
			mPadding = new Rect();
			
			mBitmapOpt.inTargetDensity = view.getResources().getDisplayMetrics().densityDpi;
			mBitmapOpt.inDensity = DisplayMetrics.DENSITY_HIGH;
		}
	}
	/**
	 * Separate decode options for portrait, landscape and downloaded pages. The matching size
	 * fields below mirror each inSampleSize so that checkLink (portrait) and checkLinkLand
	 * (landscape) can divide link coordinates by the same factor.
	 */
	private BitmapFactory.Options mBitmapOptPort = new BitmapFactory.Options();
	private BitmapFactory.Options mBitmapOptLand = new BitmapFactory.Options();
	private BitmapFactory.Options mBitmapOptDown = new BitmapFactory.Options();
	
	private int mBitSizePort = 1;
	private int mBitSizeLand = 1;
	private int mBitSizeDown = 1;
	
	public int getBitSizePort() {
		return mBitSizePort;
	}
	
	public int getBitSizeLand() {
		return mBitSizeLand;
	}
	
	public int getBitSizeDown() {
		return mBitSizeDown;
	}
	
	public void setBitmapOptPort(int size) {
		mBitmapOptPort.inSampleSize = size;
		mBitSizePort = size;
	}
	
	public void setBitmapOptLand(int size) {
		mBitmapOptLand.inSampleSize = size;
		mBitSizeLand = size;
	}
	
	public void setBitmapOptDown(int size) {
		mBitmapOptDown.inSampleSize = size;
		mBitSizeDown = size;
	}
	
	public BitmapFactory.Options getBitmapOptPort() {
		return mBitmapOptPort;
	}
	
	public BitmapFactory.Options getBitmapOptLand() {
		return mBitmapOptLand;
	}
	
	public BitmapFactory.Options getBitmapOptDown() {
		return mBitmapOptDown;
	}
	
	private int mBitSize = 1;
	
	/**
	 * Doubles from mBitSize, which only the private setter and this method change: 1, 2, 4.
	 * setBitmapSampleSize(int, View) does not update it.
	 */
	public void increaseBitmapSampleSize() {
		mBitSize *= 2;
		mBitmapOpt.inSampleSize = mBitSize;
	}

	/**
	 * Resets the doubling sequence: after setBitmapSampleSize(1), two calls to
	 * increaseBitmapSampleSize give 2 and then 4.
	 */
	private void setBitmapSampleSize(int size) {
		mBitSize = size;
		mBitmapOpt.inSampleSize = size;
	}
	
	public Rect getPadding() {
		return mPadding;
	}
	
	public BitmapFactory.Options getBitOpt() {
		return mBitmapOpt;
	}
	
	/**
	 * Recycles every cached bitmap and clears the cache.
	 */
	public void clearCachePort() {
		// Keys are copied into an array before any get call. In this access-ordered LinkedHashMap
		// a get moves its entry, which would make the keySet iterator throw
		// ConcurrentModificationException. On an exception the log shows the index reached, and
		// the cache is left uncleared.
		int i = 0;
		try {
			Set<String> set = getCache().keySet();
			Iterator<String> iter = set.iterator();
			String[] keyList = new String[getCache().size()];
			
			int j=0;
			while(iter.hasNext()) {
				keyList[j] = iter.next();
				EBookUtil.LogI(TAG, " bitmap key : " + keyList[j] + " size : " + getCache().size());
				j++;
			}
			int keySize = keyList.length;
			for(i=0; i<keySize; i++) {
				Bitmap removeMap = getCache().get(keyList[i]);
				if(removeMap != null) {
					removeMap.recycle();
					EBookUtil.LogI(TAG, " bitmap close index : " + keyList[i]);
				}
			}
			getCache().clear();
		} catch (Exception e) {
			EBookUtil.LogE(TAG, " error Land bitmap close : " + i + " msg : " + e.getMessage());
		}

	}
	
	/**
	 * Recycles every cached bitmap except the one of the given page and clears the cache.
	 */
	public void clearCachePort(String curPage) {
		int i = 0;
		try {
			Set<String> set = getCache().keySet();
			Iterator<String> iter = set.iterator();
			// The array holds every key but curPage, in its first j slots.
			String[] keyList = new String[getCache().size()];
			
			int j=0;
			while(iter.hasNext()) {
				String key = iter.next();
				if(key.equals(curPage)) {
					continue;
				}
				keyList[j] = key;
				EBookUtil.LogI(TAG, " bitmap key : " + keyList[j] + " size : " + getCache().size());
				j++;
			}
			int keySize = j;
			for(i=0; i<keySize; i++) {
				Bitmap removeMap = getCache().get(keyList[i]);
				if(removeMap != null) {
					removeMap.recycle();
					EBookUtil.LogI(TAG, " bitmap close index : " + keyList[i]);
				}
			}
			// Every entry is dropped, curPage included; its bitmap is only left unrecycled, so the
			// caller must keep its own reference to it.
			getCache().clear();
		} catch (Exception e) {
			EBookUtil.LogE(TAG, " error Land bitmap close : " + i + " msg : " + e.getMessage());
		}

	}
	
	/**
	 * Recycles every cached bitmap and clears the cache.
	 */
	public void clearCache() {
		int i = 0;
		try {
			Set<String> set = getCache().keySet();
			Iterator<String> iter = set.iterator();
			// Same copy-then-recycle steps as clearCachePort(), for the same iterator reason.
			String[] keyList = new String[getCache().size()];
			
			int j=0;
			while(iter.hasNext()) {
				keyList[j] = iter.next();
				EBookUtil.LogI(TAG, " bitmap key : " + keyList[j] + " size : " + getCache().size());
				j++;
			}
			int keySize = keyList.length;
			for(i=0; i<keySize; i++) {
				Bitmap removeMap = getCache().get(keyList[i]);
				if(removeMap != null) {
					removeMap.recycle();
					EBookUtil.LogI(TAG, " bitmap close index : " + keyList[i]);
				}
			}
			getCache().clear();
		} catch (Exception e) {
			EBookUtil.LogE(TAG, " error Land bitmap close : " + i + " msg : " + e.getMessage());
		}

	}

	// access-ordered LRU cache of page bitmaps
	private Map<String, Bitmap> mLinkCache = new LinkedHashMap<String, Bitmap>(mCacheMax + 1, 0.75f, true) {
		@Override
		public boolean removeEldestEntry(Map.Entry eldest) {
			// evict once the cache grows past mCacheMax, recycling the evicted bitmap
			boolean isRemove = size() > mCacheMax;

			if(isRemove) {
				try {
					// Example with mCacheMax 2: putting A, B, then C makes the size 3 > 2, so A's
					// bitmap is recycled and A is removed. If B had been read after A was put, A
					// would still be the eldest.
					Bitmap bitmap = get(eldest.getKey());
					if(bitmap != null) {
						bitmap.recycle();
						EBookUtil.LogI(TAG, "removeEldestEntry() is remove : " + isRemove + " key : " + eldest.getKey());
					}
					remove(eldest.getKey());

				}
				catch (Exception e) {
					EBookUtil.LogE(TAG, "error : " + e.getMessage());

				}
			}
			return isRemove;
		}
	};

	public Map<String, Bitmap> getCache() {
		return mLinkCache;
	}

	/**
	 * The map passed in replaces the LRU map, so eviction and recycling happen only if that map
	 * provides them; null makes the cache methods throw.
	 */
	public void setCache(Map<String, Bitmap> cache) {
		this.mLinkCache = cache;
	}

	private JSONArray mPageArrays;

	/**
	 * Loads the book description from the server and fills the page array, direction, agent,
	 * title, content flag, current code and max page. Returns false on empty data or a missing or
	 * invalid required key; the bgm part is optional.
	 */
	public boolean processViewer(String code) {
		
		String result = null;
		
		// Background-music fields are reset first, so a failed or bgm-less load leaves music off
		// with an empty link.
		mBgmLink = "";
		mIsBgm = false;
		mIsBgmRepeat = false;
		boolean isSuc = true;
		JSONObject jObject = null;
		try {
			mPageArrays = null;
			result = EBookData.getIns().getJsonDataFromServer(code);
			// An empty or null response returns false at once; mPageArrays stays null, so
			// getPageCount would throw until a later load succeeds.
			if(result == null || result.equals("")) {
				EBookUtil.LogE(TAG, "processViewer() data empty");
				return false;
			}
			jObject = new JSONObject(result);
			mPageArrays = jObject.getJSONArray(MAIN_KEY_PAGES);
			String dir = jObject.getString(MAIN_KEY_PAGE_DIR);
			if(dir.equals(MAIN_VALUE_PAGE_DIR_FOR))
				getIns().setCurReverse(false);
			else 
				getIns().setCurReverse(true);
			
			mCurrentAgent = jObject.getString(MAIN_KEY_AGENT);
			mCurrentTitle = jObject.getString(MAIN_KEY_TITLE);
			String isCont = jObject.getString(MAIN_KEY_CONTANT_FLAG);
			// Only the exact string "Y" turns the flag on; any other value, including "y", turns
			// it off.
			if(isCont != null && isCont.equals("Y"))
				this.mIsContant = true;
			else
				this.mIsContant = false;
			
			setCurCode(code);
			// The last index is length minus 1: with 11 entries the max page is 10. processPageMap
			// skips entry 0, so that entry is not counted as a page.
			EBookTask.setCurMaxPage(mPageArrays.length()-1);
		} catch (Exception e) {
			isSuc = false;
			EBookUtil.LogE(TAG, "processViewer() error " + e.getMessage());
		}

		// background music info is optional
		if(isSuc) {
			try {
				// getJSONObject throws when "bgm" is missing, so the catch handles that case.
				// Fields set before a failing key stay set: a link followed by a missing "use"
				// leaves mBgmLink filled and mIsBgm false.
				JSONObject bgmObj = jObject.getJSONObject("bgm");
				if(bgmObj != null) {
					mBgmLink = bgmObj.getString(MAIN_KEY_LINK);
					if("Y".equals(bgmObj.getString("use")))
						mIsBgm = true;
					
					if("Y".equals(bgmObj.getString("repeat"))) {
						mIsBgmRepeat = true;
						EBookUtil.LogI(TAG, "processStreamView bgm refeat");
					}
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "processViewer() error " + e.getMessage());
			}
		}
		
		EBookUtil.LogI(TAG, "processViewer() result : " + result);
		return isSuc;
	}
	
	/**
	 * Reads <filesDir>/<code>/maindata/maindata.json and parses it with the same keys as
	 * processViewer. Returns false without touching state when the file is absent; otherwise it
	 * resets the bgm fields and the page array before parsing.
	 */
	public boolean processStreamView(Context context, String code) {
		
		File file = new File(context.getFilesDir().getAbsolutePath() + "/" + code + "/" + DIR_MAINDATA);
		file = new File(file, FILE_MAINDATA);
		String result = null;
		
		boolean isSuc = false;
		
		if(file.exists()) {

			try {
				mPageArrays = null;
				mBgmLink = "";
				mIsBgm = false;
				mIsBgmRepeat = false;
				InputStream is = new FileInputStream(file);
				// The buffer is sized from available(), which for a local FileInputStream is the
				// remaining file length, and the bytes are decoded with the platform default
				// charset.
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				result = new String(buffer);
				is.close();

				JSONObject jObject = new JSONObject(result);
				mPageArrays = jObject.getJSONArray(MAIN_KEY_PAGES);
				String dir = jObject.getString(MAIN_KEY_PAGE_DIR);
				if(dir.equals(MAIN_VALUE_PAGE_DIR_FOR))
					getIns().setCurReverse(false);
				else 
					getIns().setCurReverse(true);
				
				mCurrentAgent = jObject.getString(MAIN_KEY_AGENT);
				mCurrentTitle = jObject.getString(MAIN_KEY_TITLE);
				String isCont = jObject.getString(MAIN_KEY_CONTANT_FLAG);
				if(isCont != null && isCont.equals("Y"))
					this.mIsContant = true;
				else
					this.mIsContant = false;
				setCurCode(code);
				EBookTask.setCurMaxPage(mPageArrays.length()-1);
				
				
				// Success is set before the bgm block. A missing "bgm" throws into the catch below
				// but still returns true.
				isSuc = true;
				
				JSONObject bgmObj = jObject.getJSONObject("bgm");
				if(bgmObj != null) {
					mBgmLink = bgmObj.getString(MAIN_KEY_LINK);
					if("Y".equals(bgmObj.getString("use")))
						mIsBgm = true;
					
					if("Y".equals(bgmObj.getString("repeat"))) {
						mIsBgmRepeat = true;
						EBookUtil.LogI(TAG, "processStreamView bgm refeat");
					}
				}

			} catch(Exception e) {
				EBookUtil.LogE(TAG, "processStreamView() error");
			}
		}

		EBookUtil.LogI(TAG, "result : " + result);
		return isSuc;
	}


	/**
	 * Returns the whole content file as a string, or null when the file is missing or cannot be
	 * read.
	 */
	public String getContentString(Context context, String code) {

		File dir = new File(context.getFilesDir().getAbsolutePath() + "/" + code);
		File file = new File(dir, FILE_CONTENT);
		String result = null;
			if(file.exists()) {
				InputStream is;
				try {
					is = new FileInputStream(file);
					byte[] buffer = new byte[is.available()];
					is.read(buffer);
					result = new String(buffer);
					is.close();
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "processStreamView() error");
				}
			}
		

		EBookUtil.LogI(TAG, "result : " + result);
		return result;
	}
	
	/**
	 * Builds base URL + "/" + current code + "/XLImg/" + page file name; the MImg and thumbnail
	 * variants and the agent versions below differ only in directory or base. An invalid index
	 * gives a null file name, which is appended as the text "null".
	 */
	public String getCurrentXLImgUrl(int idx) {
		return EBookCommonData.getIns().getUrlImg() + "/" + mCurrentCode + "/" + URL_DIR_XLIMG + "/" + getPageFile(idx);
	}

	public String getCurrentMImgUrl(int idx) {
		return EBookCommonData.getIns().getUrlImg() + "/" + mCurrentCode + "/" + URL_DIR_MIMG + "/" + getPageFile(idx);
	}

	public String getCurrentThumbnailUrl(int idx) {
		return EBookCommonData.getIns().getUrlImg() + "/" + mCurrentCode + "/" + URL_DIR_THUMBNAIL + "/" + getPageFile(idx);
	}

	public String getCurrentAgentXLImgUrl(int idx) {
		return EBookCommonData.getIns().getUrlAgentImg() + "/" + mCurrentCode + "/" + URL_DIR_XLIMG + "/" + getPageFile(idx);
	}

	public String getCurrentAgentMImgUrl(int idx) {
		return EBookCommonData.getIns().getUrlAgentImg() + "/" + mCurrentCode + "/" + URL_DIR_MIMG + "/" + getPageFile(idx);
	}

	public String getCurrentAgentThumbnailUrl(int idx) {
		return EBookCommonData.getIns().getUrlAgentImg() + "/" + mCurrentCode + "/" + URL_DIR_THUMBNAIL + "/" + getPageFile(idx);
	}

	public String getCurrentBookCode() {
		return mCurrentCode;
	}
	
	/**
	 * Only appends ".pdf" to the current code; with no current code set the result is "null.pdf".
	 */
	public String getCurrentPdf() {
		return mCurrentCode + ".pdf";
	}

	void setPageArray(JSONArray array) {
		mPageArrays = array;
	}

	/**
	 * Needs a loaded page array; before a successful load, or after clearData, this throws
	 * NullPointerException.
	 */
	public int getPageCount() {
		return mPageArrays.length();
	}

	/**
	 * Maps each page's file name, minus its last 8 characters, to its index, starting at 1: a
	 * 12-character name keeps its first 4 characters. The first bad entry stops the loop, so later
	 * pages stay unmapped. initPageIdxMap must run first.
	 */
	public void processPageMap() {
		JSONObject jObject = null;
		int pageCount = getPageCount();
		for(int i=1; i<pageCount; i++) {
			try {
				jObject = mPageArrays.getJSONObject(i);
				String fileName = jObject.getString(MAIN_KEY_FILE);
				String page = fileName.substring(0, fileName.length()-8);
				getPageIdxMap().put(page, i);

				EBookUtil.LogI(TAG, "processPageMap put filename " + i + " " + page);
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "processPageMap error : " + e.getMessage());
				break;
			}
		}
	}

	/**
	 * The width is stored as a string and parsed to float. A bad index, missing key or non-numeric
	 * value is logged and gives 0; getPageHeight works the same way.
	 */
	public float getPageWidth(int idx) {
		JSONObject jObject = null;
		float width = 0f;
		try {
			jObject = mPageArrays.getJSONObject(idx);
			width = Float.parseFloat(jObject.getString(MAIN_KEY_WIDTH));
		}catch (Exception e) {
			EBookUtil.LogE(TAG, "getPageWidth error " +e.getMessage());
		}
		return width; 
	}

	public float getPageHeight(int idx) {
		JSONObject jObject = null;
		float height = 0f;
		try {
			jObject = mPageArrays.getJSONObject(idx);
			height = Float.parseFloat(jObject.getString(MAIN_KEY_HEIGHT));
		}catch (Exception e) {
			EBookUtil.LogE(TAG, "getPageHeight error " +e.getMessage());
		}
		return height; 
	}

	/**
	 * Returns -1 when the stem is not in the map, for example when processPageMap stopped early.
	 */
	public int getPageIdx(String page) {
		Integer pageIdx = getPageIdxMap().get(page);

		if(pageIdx == null)
			return -1;
		else
			return pageIdx;
	}

	/**
	 * Returns null when the index is out of range or the page has no "filename" key.
	 */
	public String getPageFile(int idx) {
		JSONObject jObject = null;
		String fileName = null;
		try {
			jObject = mPageArrays.getJSONObject(idx);
			fileName = jObject.getString(MAIN_KEY_FILE);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error getPageFile() : " + e.getMessage());
		}
		return fileName;
	}

	/**
	 * Returns null when the page index is out of range or the page has no "audio" array; an empty
	 * array is returned as it is. The link, video, map, tel and slide getters below follow the
	 * same rule for their own keys.
	 */
	public JSONArray getPageAudio(int idx) {
		JSONArray array = null;
		JSONObject jObject = null;

		try {
			jObject = mPageArrays.getJSONObject(idx);
			array = jObject.getJSONArray(MAIN_KEY_AUDIO);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getAudio() error " + e.getMessage());
			return null;
		}

		if(array == null || array.length() < 0) {
			return null;
		} else
			return array;

	}


	public JSONArray getPageInLinks(int idx) {
		JSONArray array = null;
		JSONObject jObject = null;

		try {
			jObject = mPageArrays.getJSONObject(idx);
			array = jObject.getJSONArray(MAIN_KEY_INLINK);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getInLinks() error " + e.getMessage());
			return null;
		}

		if(array == null || array.length() < 0) {
			return null;
		} else
			return array;
	}

	public JSONArray getPageOutLinks(int idx) {
		JSONArray array = null;
		JSONObject jObject = null;

		try {
			jObject = mPageArrays.getJSONObject(idx);
			array = jObject.getJSONArray(MAIN_KEY_OUTLINK);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getOutLinks() error " + e.getMessage());
			return null;
		}

		if(array == null || array.length() < 0) {
			return null;
		} else
			return array;
	}
	
	public JSONArray getPageOutVideo(int idx) {
		JSONArray array = null;
		JSONObject jObject = null;

		try {
			jObject = mPageArrays.getJSONObject(idx);
			array = jObject.getJSONArray(MAIN_KEY_OUTVIDEO);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getPageOutVideo() error " + e.getMessage());
			return null;
		}

		if(array == null || array.length() < 0) {
			return null;
		} else
			return array;
	}

	public JSONArray getPageMap(int idx) {
		JSONArray array = null;
		JSONObject jObject = null;

		try {
			jObject = mPageArrays.getJSONObject(idx);
			array = jObject.getJSONArray(MAIN_KEY_MAP);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getPageMap() error " + e.getMessage());
			return null;
		}

		if(array == null || array.length() < 0) {
			return null;
		} else
			return array;
	}

	public JSONArray getPageTelLinks(int idx) {
		JSONArray array = null;
		JSONObject jObject = null;

		try {
			jObject = mPageArrays.getJSONObject(idx);
			array = jObject.getJSONArray(MAIN_KEY_TEL);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getInLinks() error " + e.getMessage());
			return null;
		}

		if(array == null || array.length() < 0) {
			return null;
		} else
			return array;
	}

	public JSONArray getPageSlide(int idx) {
		JSONArray array = null;
		JSONObject jObject = null;

		try {
			jObject = mPageArrays.getJSONObject(idx);
			array = jObject.getJSONArray(MAIN_KEY_SLIDE);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getPageSlide() error " + e.getMessage());
			return null;
		}

		if(array == null || array.length() < 0) {
			return null;
		} else
			return array;
	}

	/**
	 * Opens an HttpURLConnection.
	 * @param path URL to connect to
	 * @param mode unused
	 * @return the connection, or null on failure
	 */
	public final HttpURLConnection makeConnection(String path, String mode) {
		HttpURLConnection conn = null;
		try {
			// openConnection only creates the connection object; nothing contacts the server until
			// the caller sends a request, so this returns null only for a malformed URL or an
			// error while creating the object.
			URL url = new URL(path);
			conn = (HttpURLConnection)url.openConnection();
		} catch (Exception e) {
			conn = null;
		}

		return conn;
	}

	public static void setLoginUId(Context context, String uid) {
		// Every preference method in this class uses the same file, SHARED_EBOOK.
		SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(SHARED_KEY_LOGIN_UID, uid);
		editor.commit();
	}

	public static String getLoginUId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		return pref.getString(SHARED_KEY_LOGIN_UID, null);
	}

	public static void setLoginEmId(Context context, String emId) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(SHARED_KEY_LOGIN_EMID, emId);
		editor.commit();
		// Also stores the id in the static mEmId, so getEmIdStr matches the saved value without
		// reading preferences.
		setEmIdStr(emId);
		EBookUtil.LogI(TAG, "setLoginEmId : " + emId);
	}

	public static String getLoginEmId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		return pref.getString(SHARED_KEY_LOGIN_EMID, null);
	}
	
	public static void setEmIdStr(String emId) {
		mEmId = emId;
	}
	
	public static String getEmIdStr() {
		return mEmId;
	}

	public void setMemIssueInfo(Context context, String code) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		// A null code returns without writing, so the stored value stays as it was;
		// getMemIssueInfo returns "" when nothing was ever stored.
		if(code == null)
			return;
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(SHARED_KEY_MEM_ISSUE, code);
		editor.commit();
	}

	public String getMemIssueInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		return pref.getString(SHARED_KEY_MEM_ISSUE, "");
	}


	public void setFromMyLibName(Context context, String name) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);

		String inName = pref.getString(SHARED_KEY_NAME_FROM_MY_LIB, "");
		// Writes only when the name differs from the stored one (empty by default). A null name
		// throws NullPointerException here.
		if(!name.equals(inName)) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(SHARED_KEY_NAME_FROM_MY_LIB, name);
			editor.commit();
		}
	}

	public String getFromMyLibName(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		return pref.getString(SHARED_KEY_NAME_FROM_MY_LIB, "");	
	}

	public void setFromMyLibPage(Context context, int page) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);

		// The default is 1, so storing page 1 when nothing is saved skips the write, and
		// getFromMyLibPage still returns 1.
		int inPage = pref.getInt(SHARED_KEY_PAGE_FROM_MY_LIB, 1);
		if(page != inPage) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(SHARED_KEY_PAGE_FROM_MY_LIB, page);
			editor.commit();
		}
	}

	public int getFromMyLibPage(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		return pref.getInt(SHARED_KEY_PAGE_FROM_MY_LIB, 1);	
	}


	public void setCategory(Context context, boolean isCategory) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(SHARED_KEY_IS_CATEGORY, isCategory);
		editor.commit();
	}

	public boolean isCategory(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		// Defaults to true when the key has never been written.
		return pref.getBoolean(SHARED_KEY_IS_CATEGORY, true);	
	}

	public void setSecretUser(boolean isSecret) {
		mIsSecretUser = isSecret;
	}

	public boolean isSecretUser() {
		return mIsSecretUser;
	}

	public int getLandFirstIdx() {
		return mLandFirstIdx;
	}

	public int getLandSecondIdx() {
		return mLandSecondIdx;
	}

	/**
	 * Odd indexes are returned as they are and even ones move up one: 4 gives 5, 7 gives 7.
	 */
	public int getLandPage(int idx) {
		if(idx % 2 != 0)
			return idx;
		else
			return idx + 1;
	}
	
	/**
	 * Chooses the two page indexes shown in a landscape spread from idx, direction and last page.
	 * It then builds one set of link arrays for both pages, the second page's rectangles shifted
	 * right by modifiedGap, and hands them and any audio to the view.
	 */
	public void checkLinkLand(int idx, ViewTouchImage iv, float modifiedGap) {
		
		EBookUtil.LogI(TAG, "start checkLinkLand");
		// Clearing the view and stopping audio first keeps rectangles and sound from the previous
		// spread from lasting when the new pages have none.
		iv.close();
		EBookAudioManager.getIns().close();

		boolean isReverse = getIns().isCurReverse();
		// The page array's entry 0 is not a page, so the last page index is the count minus 1.
		int lastPage = getIns().getPageCount() - 1;
		int firstImg;
		int secondImg;
			
		// Reverse order with last page 10: idx 1 gives (1, -1); idx 4 gives (5, 4); idx 5 gives
		// (5, 4); idx 10 is even, so it gives (-1, 10). With an odd last page such as 11, idx 11
		// gives (11, 10).
		if(isReverse) {
			if(idx == 1) {
				firstImg = idx;
				secondImg = -1;
			} else if(idx != lastPage) {
				if(idx % 2 == 0){
					firstImg = idx+1;
					secondImg = idx;
				} else {
					firstImg = idx;
					secondImg = idx-1;
				}
			} else if(lastPage % 2 != 0) {
				firstImg = idx;
				secondImg = idx-1;
			} else {
				firstImg = -1;
				secondImg = idx;
			}
		} else {
			// Forward order with last page 10: idx 1 gives (-1, 1), so page 1 is alone on the
			// second side; idx 5 gives (4, 5); idx 6 gives (6, 7); idx 10 is even, so it gives
			// (10, -1). With last page 11, idx 11 gives (10, 11).
			if(idx == 1) {
				firstImg = -1;
				secondImg = idx;
			} else if(idx == lastPage) {
				if(lastPage % 2 == 0) {
					firstImg = idx;
					secondImg = -1;
				} else {
					firstImg = idx-1;
					secondImg = idx;
				}
			} else {
				if(idx % 2 == 0){
					firstImg = idx;
					secondImg = idx+1;
				} else {
					firstImg = idx-1;
					secondImg = idx;
				}
			}
		}
		mLandFirstIdx = firstImg;
		mLandSecondIdx = secondImg;
		JSONArray firstInLinkArray = null;
		JSONArray firstOutLinkArray = null;
		JSONArray firstOutVideoArray = null;
		JSONArray firstTelLinkArray = null;
		JSONArray firstMapLinkArray = null;
		JSONArray firstSlideLinkArray = null;
		if(firstImg != -1) {
			firstInLinkArray = getIns().getPageInLinks(firstImg);
			firstOutLinkArray = getIns().getPageOutLinks(firstImg);
			firstOutVideoArray = getIns().getPageOutVideo(firstImg);
			firstTelLinkArray = getIns().getPageTelLinks(firstImg);
			firstMapLinkArray = getIns().getPageMap(firstImg);
			firstSlideLinkArray = getIns().getPageSlide(firstImg);
		} 

		// One count covers every group on both pages, because the second page's entries go into
		// the same arrays right after the first page's.
		int firstSize = 0;

		if(firstInLinkArray != null)
			firstSize += firstInLinkArray.length();
		
		if(firstOutLinkArray != null)
			firstSize += firstOutLinkArray.length();
		
		if(firstOutVideoArray != null)
			firstSize += firstOutVideoArray.length();

		if(firstTelLinkArray != null)
			firstSize += firstTelLinkArray.length();

		if(firstMapLinkArray != null)
			firstSize += firstMapLinkArray.length();
		
		if(firstSlideLinkArray != null)
			firstSize += firstSlideLinkArray.length();

		JSONArray secondInLinkArray = null;
		JSONArray secondOutLinkArray = null;
		JSONArray secondOutVideoArray = null;
		JSONArray secondTelLinkArray = null;
		JSONArray secondMapLinkArray = null;
		JSONArray secondSlideLinkArray = null;
		
		if(secondImg != -1) {
			secondInLinkArray = getIns().getPageInLinks(secondImg);
			secondOutLinkArray = getIns().getPageOutLinks(secondImg);
			secondOutVideoArray = getIns().getPageOutVideo(secondImg);
			secondTelLinkArray = getIns().getPageTelLinks(secondImg);
			secondMapLinkArray = getIns().getPageMap(secondImg);
			secondSlideLinkArray = getIns().getPageSlide(secondImg);
		}

		if(secondInLinkArray != null)
			firstSize += secondInLinkArray.length();
		
		if(secondOutLinkArray != null)
			firstSize += secondOutLinkArray.length();

		if(secondOutVideoArray != null)
			firstSize += secondOutVideoArray.length();
		
		if(secondTelLinkArray != null)
			firstSize += secondTelLinkArray.length();

		if(secondMapLinkArray != null)
			firstSize += secondMapLinkArray.length();
		
		if(secondSlideLinkArray != null)
			firstSize += secondSlideLinkArray.length();
		RectF[] firstlinkRectf = null;
		int[] firstRgb = null; 
		int[] firstType = null; 
		String[] firstUrl = null; 
		// With no entries at all, the view's rectangles and both audio slots are cleared here;
		// audio may still be set at the end if a page has an audio entry.
		if(firstSize > 0) {
			firstlinkRectf = new RectF[firstSize];
			firstRgb = new int[firstSize]; 
			firstType = new int[firstSize]; 
			firstUrl = new String[firstSize]; 

		} else {
			iv.setRects(null);
			iv.setFirstAudio(null);
			iv.setSecondAudio(null);
			
			firstType = null;
			firstRgb = null;
			firstlinkRectf = null;
			firstUrl = null;
		}
		int firstIdx = 0;
		// Link coordinates are in full-size page pixels, so they are divided by the landscape
		// sample size that the spread's bitmaps were decoded with.
		float bitSize = getIns().getBitSizeLand();
		if(firstInLinkArray != null) {
			int size = firstInLinkArray.length();
			for(int i=0; i<size; i++) {
				try {
					float left = firstInLinkArray.getJSONObject(i).getInt(MAIN_KEY_LEFT);
					float top = firstInLinkArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + firstInLinkArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + firstInLinkArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					// Plus mode multiplies each edge by 1.5 before sampling: left 100 and width 40
					// become 150 and 210, and with bitSize 2 end as 75 and 105.
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					firstlinkRectf[firstIdx] = new RectF(left, top, right, bottom);
					
					 // Opacity is a percentage, 30 by default: 30/100 × 255 = 76.5, cast to 76,
					 // gives "4C". bgColor loses its first character, so "#FF0000" becomes
					 // "FF0000" and the colour "#4CFF0000".
					 int opacity = 30;
					try {
						opacity = firstInLinkArray.getJSONObject(i).getInt(MAIN_KEY_OPAC);
					} catch(Exception e) {}
					int colorOpac = (int)(((float)opacity/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
					String rgb = firstInLinkArray.getJSONObject(i).getString(MAIN_KEY_COLOR);
					if(rgb == null || rgb.equals("")) {
						rgb = DEFAULT_LINK_COLOR;
					} else
						rgb = rgb.substring(1, rgb.length());
					
					firstRgb[firstIdx] = Color.parseColor("#" + hexOpac + rgb);

					firstUrl[firstIdx] = firstInLinkArray.getJSONObject(i).getString(MAIN_KEY_LINK);

					firstType[firstIdx] = LINK_TYPE_IN;
					firstIdx++;
				} catch (Exception e) {
					// A failure stops this group only; later groups keep filling from the current
					// firstIdx, so any unfilled slots end up at the end of the arrays.
					EBookUtil.LogE(TAG, "error inLinks set page " + idx + " idx" + firstIdx);
					break;
				}
			}
		}

		if(firstOutLinkArray != null) {
			int size = firstOutLinkArray.length();
			for(int i=0; i<size; i++) {
				try {
					float left = firstOutLinkArray.getJSONObject(i).getInt(MAIN_KEY_LEFT);
					float top = firstOutLinkArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + firstOutLinkArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + firstOutLinkArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					firstlinkRectf[firstIdx] = new RectF(left, top, right, bottom);
					
					 int opacity = 30;
					try {
						opacity = firstOutLinkArray.getJSONObject(i).getInt(MAIN_KEY_OPAC);
					} catch(Exception e) {}
					int colorOpac = (int)(((float)opacity/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
					
					String rgb = firstOutLinkArray.getJSONObject(i).getString(MAIN_KEY_COLOR);
					if(rgb == null || rgb.equals("")) {
						rgb = DEFAULT_LINK_COLOR;
					} else
						rgb = rgb.substring(1, rgb.length());
					
					firstRgb[firstIdx] = Color.parseColor("#" + hexOpac + rgb);
					firstUrl[firstIdx] = firstOutLinkArray.getJSONObject(i).getString(MAIN_KEY_LINK);

					firstType[firstIdx] = LINK_TYPE_OUT;
					firstIdx++;
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "checkLinkLand error outLinks set page " + idx + " idx" + firstIdx);
					break;
				}
			}
		}
		
		if(firstOutVideoArray != null) {
			int size = firstOutVideoArray.length();
			for(int i=0; i<size; i++) {
				try {
					float left = firstOutVideoArray.getJSONObject(i).getInt(MAIN_KEY_LEFT);
					float top = firstOutVideoArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + firstOutVideoArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + firstOutVideoArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					firstlinkRectf[firstIdx] = new RectF(left, top, right, bottom);
					
					
					// Video rectangles ignore bgColor and opacity and always use 70%: 178.5 cast
					// to 178 gives "B2", so the colour is "#B2ffffff".
					int colorOpac = (int)((70/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
					
					firstRgb[firstIdx] = Color.parseColor("#" + hexOpac + "ffffff");
					firstUrl[firstIdx] = firstOutVideoArray.getJSONObject(i).getString(MAIN_KEY_LINK);

					firstType[firstIdx] = LINK_TYPE_OUT_VIDEO;
					firstIdx++;
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "error outVideo set page " + idx + " idx" + firstIdx);
					break;
				}
			}
		}

		if(firstTelLinkArray != null) {
			int size = firstTelLinkArray.length();
			for(int i=0; i<size; i++) {
				try {
					float left = firstTelLinkArray.getJSONObject(i).getInt(MAIN_KEY_LEFT);
					float top = firstTelLinkArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + firstTelLinkArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + firstTelLinkArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					firstlinkRectf[firstIdx] = new RectF(left, top, right, bottom);
					
					 int opacity = 30;
					try {
						opacity = firstTelLinkArray.getJSONObject(i).getInt(MAIN_KEY_OPAC);
					} catch(Exception e) {}
					int colorOpac = (int)(((float)opacity/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
					
					String rgb = firstTelLinkArray.getJSONObject(i).getString(MAIN_KEY_COLOR);
					if(rgb == null || rgb.equals("")) {
						rgb = DEFAULT_LINK_COLOR;
					} else
						rgb = rgb.substring(1, rgb.length());
					
					firstRgb[firstIdx] = Color.parseColor("#" + hexOpac + rgb);
					// Tel entries are dialled through a "tel:" URI built from "num" and are typed
					// as outbound links.
					firstUrl[firstIdx] = "tel:" + firstTelLinkArray.getJSONObject(i).getString("num");
					firstType[firstIdx] = LINK_TYPE_OUT;
					firstIdx++;
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "error telLinks set page " + idx + " idx" + firstIdx);
					break;
				}
			}
		}

		if(firstMapLinkArray != null) {
			int size = firstMapLinkArray.length();
			// A new index array is made for the first page's maps; mapIdx[i] records where map i
			// sits in the combined arrays. If an entry fails, the rest of its slots stay 0.
			getIns().setMapIdx(new int[size]);
			try {
				int[]  mapIdx = getIns().getMapIdx();
				for(int i=0; i<size; i++) {
					float left = firstMapLinkArray.getJSONObject(i).getInt(MAIN_KEY_LEFT);
					float top = firstMapLinkArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + firstMapLinkArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + firstMapLinkArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					firstlinkRectf[firstIdx] = new RectF(left, top, right, bottom);

					int colorOpac = (int)((70/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
					firstRgb[firstIdx] = Color.parseColor("#" + hexOpac + "ffffff");
					firstUrl[firstIdx] = firstMapLinkArray.getJSONObject(i).getString(MAIN_KEY_MAP_URL);
					firstType[firstIdx] = LINK_TYPE_MAP;
					mapIdx[i] = firstIdx;
					firstIdx++;

				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error map set page " + idx + " idx" + firstIdx);
			}
		} else {
			// With no first-page maps the index is cleared, so a second-page map array becomes the
			// whole index below.
			getIns().setMapIdx(null);
		}

		// The viewer's current image view is set before any SlideCheckTask starts, and those tasks
		// report to that viewer's handler.
		EBookCommonData.getViewer().setCurImageView(iv);
		
		// Records whether a first-page slide was set up, so a second-page slide goes to the second
		// slide slot rather than replacing it.
		boolean isFirst = false;
		if(firstSlideLinkArray != null) {
			int size = firstSlideLinkArray.length();
			for(int i=0; i<size; i++) {
				try {
					float left = firstSlideLinkArray.getJSONObject(i).getInt(MAIN_KEY_LEFT);
					float top = firstSlideLinkArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + firstSlideLinkArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + firstSlideLinkArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					firstlinkRectf[firstIdx] = new RectF(left, top, right, bottom);

					int colorOpac = (int)((70/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
					firstRgb[firstIdx] = Color.parseColor("#" + hexOpac + "ffff00");
					firstUrl[firstIdx] = "";
					// The slide file names are joined with commas and split again for the view:
					// ["a", "b", "c"] becomes "a,b,c". An empty slide_file array makes
					// getString(-1) throw, which stops the slide loop.
					JSONArray array = firstSlideLinkArray.getJSONObject(i).getJSONArray(MAIN_KEY_SLIDE_FILE);
					int lastIndex = array.length()-1;
					for(int j=0; j<lastIndex; j++) {
						firstUrl[firstIdx] += (array.getString(j) + ",");
					}
					
					firstUrl[firstIdx] += array.getString(lastIndex);
					
					iv.setSlideUrl(firstUrl[firstIdx].split(","));
					iv.setSlideFirstIdx(firstIdx);
					firstType[firstIdx] = LINK_TYPE_SLIDE;
					// The true flag sends the check result to the first slide slot; the
					// second-page call below passes false for the second slot.
					new SlideCheckTask(EBookCommonData.getViewer().getHandler(), true).execute(firstUrl[firstIdx]);	
					
					firstIdx++;
					isFirst = true;

				} catch (Exception e) {
					EBookUtil.LogE(TAG, "error mapLink set page " + idx + " idx" + firstIdx);
					break;
				}
			}
		}

		// horizontal offset of the second page, scaled like the link coordinates
		if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
			// Taking off a third cancels the 1.5 multiply applied to each coordinate later: 300
			// becomes 200, and 200 × 1.5 is 300 again.
			modifiedGap -= modifiedGap/3;
		}
		
		if(bitSize > 1) {
			// The gap is scaled up here because every coordinate that includes it is later
			// multiplied by 1.5 and divided by bitSize. The net shift is exactly the caller's
			// modifiedGap: with 300, plus mode and bitSize 2, the gap is 200 then 400, and a left
			// of 50 ends at (50+400)*1.5/2 = 337.5 = 37.5 + 300.
			modifiedGap = modifiedGap*bitSize;
		}
		
		if(secondInLinkArray != null) {
			int size = secondInLinkArray.length();
			for(int i=0; i<size; i++) {
				try {
					// The gap is added to left before right is worked out, so the whole rectangle
					// moves onto the second page.
					float left = secondInLinkArray.getJSONObject(i).getInt(MAIN_KEY_LEFT) + modifiedGap;
					float top = secondInLinkArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + secondInLinkArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + secondInLinkArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					firstlinkRectf[firstIdx] = new RectF(left, top, right, bottom);
					
					int opacity = 30;
					try {
						opacity = secondInLinkArray.getJSONObject(i).getInt(MAIN_KEY_OPAC);
					} catch(Exception e) {}
					
					int colorOpac = (int)(((float)opacity/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
					String rgb = secondInLinkArray.getJSONObject(i).getString(MAIN_KEY_COLOR);
					if(rgb == null || rgb.equals("")) {
						rgb = DEFAULT_LINK_COLOR;
					} else
						rgb = rgb.substring(1, rgb.length());
					
					firstRgb[firstIdx] = Color.parseColor("#" + hexOpac + rgb);

					firstUrl[firstIdx] = secondInLinkArray.getJSONObject(i).getString(MAIN_KEY_LINK);

					firstType[firstIdx] = LINK_TYPE_IN;
					firstIdx++;
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "error inLinks set page " + idx + " idx" + firstIdx);
					break;
				}
			}
		}
		if(secondOutLinkArray != null) {
			int size = secondOutLinkArray.length();
			for(int i=0; i<size; i++) {
				try {
					float left = secondOutLinkArray.getJSONObject(i).getInt(MAIN_KEY_LEFT) + modifiedGap;
					float top = secondOutLinkArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + secondOutLinkArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + secondOutLinkArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					firstlinkRectf[firstIdx] = new RectF(left, top, right, bottom);
					
					 int opacity = 30;
					try {
						opacity = secondOutLinkArray.getJSONObject(i).getInt(MAIN_KEY_OPAC);
					} catch(Exception e) {}
					int colorOpac = (int)(((float)opacity/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
					String rgb = secondOutLinkArray.getJSONObject(i).getString(MAIN_KEY_COLOR);
					if(rgb == null || rgb.equals("")) {
						rgb = DEFAULT_LINK_COLOR;
					} else {
						rgb = rgb.substring(1, rgb.length());
					}
					firstRgb[firstIdx] = Color.parseColor("#" + hexOpac + rgb);
					firstUrl[firstIdx] = secondOutLinkArray.getJSONObject(i).getString(MAIN_KEY_LINK);

					firstType[firstIdx] = LINK_TYPE_OUT;
					firstIdx++;
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "error outLinks set page " + idx + " idx" + firstIdx);
					break;
				}
			}
		}
		
		if(secondOutVideoArray != null) {
			int size = secondOutVideoArray.length();
			for(int i=0; i<size; i++) {
				try {
					float left = secondOutVideoArray.getJSONObject(i).getInt(MAIN_KEY_LEFT) + modifiedGap;
					float top = secondOutVideoArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + secondOutVideoArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + secondOutVideoArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					firstlinkRectf[firstIdx] = new RectF(left, top, right, bottom);
					
					
					int colorOpac = (int)((70/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
					
					firstRgb[firstIdx] = Color.parseColor("#" + hexOpac + "ffffff");
					firstUrl[firstIdx] = secondOutVideoArray.getJSONObject(i).getString(MAIN_KEY_LINK);

					firstType[firstIdx] = LINK_TYPE_OUT_VIDEO;
					firstIdx++;
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "checkLinkLand error outVideo set page " + idx + " idx" + firstIdx);
					break;
				}
			}
		}
		if(secondTelLinkArray != null) {
			int size = secondTelLinkArray.length();
			for(int i=0; i<size; i++) {
				try {
					float left = secondTelLinkArray.getJSONObject(i).getInt(MAIN_KEY_LEFT) + modifiedGap;
					float top = secondTelLinkArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + secondTelLinkArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + secondTelLinkArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					firstlinkRectf[firstIdx] = new RectF(left, top, right, bottom);
					
					 int opacity = 30;
					try {
						opacity = secondTelLinkArray.getJSONObject(i).getInt(MAIN_KEY_OPAC);
					} catch(Exception e) {}
					int colorOpac = (int)(((float)opacity/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
					String rgb = secondTelLinkArray.getJSONObject(i).getString(MAIN_KEY_COLOR);
					if(rgb == null || rgb.equals("")) {
						rgb = DEFAULT_LINK_COLOR;
					} else
						rgb = rgb.substring(1, rgb.length());
					
					firstRgb[firstIdx] = Color.parseColor("#" + hexOpac + rgb);

					firstUrl[firstIdx] = "tel:" + secondTelLinkArray.getJSONObject(i).getString("num");
					firstType[firstIdx] = LINK_TYPE_OUT;
					firstIdx++;
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "error telLinks set page " + idx + " idx" + firstIdx);
					break;
				}
			}
		}

		if(secondMapLinkArray != null) {
			int size = secondMapLinkArray.length();
			// A separate index array for the second page's maps; its entries continue the combined
			// numbering from firstIdx.
			int[] mapIdx = new int[size];
			try {
				for(int i=0; i<size; i++) {
					float left = secondMapLinkArray.getJSONObject(i).getInt(MAIN_KEY_LEFT) + modifiedGap;
					float top = secondMapLinkArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + secondMapLinkArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + secondMapLinkArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					firstlinkRectf[firstIdx] = new RectF(left, top, right, bottom);
					
					int colorOpac = (int)((70/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
					firstRgb[firstIdx] = Color.parseColor("#" + hexOpac + "ffffff");
					firstUrl[firstIdx] = secondMapLinkArray.getJSONObject(i).getString(MAIN_KEY_MAP_URL);
					firstType[firstIdx] = LINK_TYPE_MAP;
					mapIdx[i] = firstIdx;
					firstIdx++;

				}

				// When the first page had maps the second page's positions are appended, otherwise
				// they become the whole index: first [2, 3] and second [9] give [2, 3, 9].
				if(getIns().getMapIdx() == null)
					getIns().setMapIdx(mapIdx);
				else 
					getIns().addMapIdx(mapIdx);
			}
			catch (Exception e) {
				EBookUtil.LogE(TAG, "error map set page " + idx + " idx" + firstIdx);
			}
		}

		if(secondSlideLinkArray != null) {
			int size = secondSlideLinkArray.length();
			for(int i=0; i<size; i++) {
				try {
					float left = secondSlideLinkArray.getJSONObject(i).getInt(MAIN_KEY_LEFT) + modifiedGap;
					float top = secondSlideLinkArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + secondSlideLinkArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + secondSlideLinkArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					firstlinkRectf[firstIdx] = new RectF(left, top, right, bottom);

					int colorOpac = (int)((70/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
					firstRgb[firstIdx] = Color.parseColor("#" + hexOpac + "ffff00");
					firstUrl[firstIdx] = "";
					JSONArray array = secondSlideLinkArray.getJSONObject(i).getJSONArray(MAIN_KEY_SLIDE_FILE);
					int lastIndex = array.length()-1;
					for(int j=0; j<lastIndex; j++) {
						firstUrl[firstIdx] += (array.getString(j) + ",");
					}
					
					firstUrl[firstIdx] += array.getString(lastIndex);
					
					firstType[firstIdx] = LINK_TYPE_SLIDE;
					
					// Uses the second slot only when a first-page slide exists; otherwise the
					// second page's slide takes the first slot and first-slot callback.
					if(isFirst == true) {
						iv.setSlideUrlSecond(firstUrl[firstIdx].split(","));
						iv.setSlideSecondIdx(firstIdx);
						new SlideCheckTask(EBookCommonData.getViewer().getHandler(), false).execute(firstUrl[firstIdx]);	
					} else {
						iv.setSlideUrl(firstUrl[firstIdx].split(","));
						iv.setSlideFirstIdx(firstIdx);
						new SlideCheckTask(EBookCommonData.getViewer().getHandler(), true).execute(firstUrl[firstIdx]);	
					}
					
					firstIdx++;

				} catch (Exception e) {
					EBookUtil.LogE(TAG, "error mapLink set page " + idx + " idx" + firstIdx);
					break;
				}
			}
		}

		// The arrays are handed over only when something was counted; in the empty case the view
		// was already cleared above.
		if(firstSize > 0) {
			iv.setRects(firstlinkRectf);
			iv.setRectColors(firstRgb);
			iv.setRectType(firstType);
			iv.setRectLink(firstUrl);
		}
		
		EBookUtil.LogI(TAG, "end checkLinkLand");
		// Only the first audio entry of each page is used. For a side of -1, getPageAudio fails on
		// the index and returns null, so that side gets no audio.
		JSONArray firstAudioArray = getIns().getPageAudio(firstImg);
		if(firstAudioArray != null) {
			EBookUtil.LogI(TAG, "second idx " + idx + " audio set");
			String audio = null;
			try {
				audio = firstAudioArray.getJSONObject(0).getString(MAIN_KEY_AUDIO_FILE);
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error idx " + idx + "get audio file");
			} 

			if(audio != null && audio.length()>0)
				iv.setFirstAudio(audio);
		} 
		
		JSONArray secondAudioArray = getIns().getPageAudio(secondImg);
		if(secondAudioArray != null) {
			EBookUtil.LogI(TAG, "second idx " + idx + " audio set");
			String audio = null;
			try {
				audio = secondAudioArray.getJSONObject(0).getString(MAIN_KEY_AUDIO_FILE);
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error idx " + idx + "get audio file");
			} 

			if(audio != null && audio.length()>0)
				iv.setSecondAudio(audio);
		} 
	}

	/**
	 * Portrait version for one page: the same per-group steps as checkLinkLand but with the
	 * portrait sample size and no gap, plus a checkSearch for the page. Slides always use the
	 * first slot.
	 */
	public void checkLink(int idx, ViewTouchImage iv) {
		EBookUtil.LogI(TAG, "start checkLink");
		iv.close();
		iv.checkSearch(idx);
		EBookAudioManager.getIns().close();
		// Each getter returns null when its key is missing, so a page with only some link kinds
		// just skips the others.
		JSONArray inLinkArray = getIns().getPageInLinks(idx);
		JSONArray outLinkArray = getIns().getPageOutLinks(idx);
		JSONArray outVideoArray = getIns().getPageOutVideo(idx);
		JSONArray telLinkArray = getIns().getPageTelLinks(idx);
		JSONArray mapLinkArray = getIns().getPageMap(idx);
		JSONArray slideLinkArray = getIns().getPageSlide(idx);

		int inCount = 0;

		if(inLinkArray != null)
			inCount += inLinkArray.length();

		if(outLinkArray != null)
			inCount += outLinkArray.length();

		if(outVideoArray != null)
			inCount += outVideoArray.length();

		if(telLinkArray != null)
			inCount += telLinkArray.length();

		if(mapLinkArray != null)
			inCount += mapLinkArray.length();
		
		if(slideLinkArray != null)
			inCount += slideLinkArray.length();
		RectF[] linkRectf = null;
		int[] rgb = null; 
		int[] type = null; 
		String[] url = null; 
		if(inCount > 0) {
			linkRectf = new RectF[inCount];
			rgb = new int[inCount]; 
			type = new int[inCount]; 
			url = new String[inCount];
		} else {
			iv.setRects(null);
			iv.setFirstAudio(null);
			iv.setSecondAudio(null);
			linkRectf = null;
			rgb = null;
			type = null;
			url = null;
		}
		int rectIdx = 0;

		// Portrait sample size, so rectangles match a bitmap decoded with getBitmapOptPort.
		float bitSize = getIns().getBitSizePort();
		if(inLinkArray != null) {
			int size = inLinkArray.length();
			for(int i=0; i<size; i++) {
				try {
					float left = inLinkArray.getJSONObject(i).getInt(MAIN_KEY_LEFT);
					float top = inLinkArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + inLinkArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + inLinkArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					linkRectf[rectIdx] = new RectF(left, top, right, bottom);

					int opacity = 30;
					try {
						opacity = inLinkArray.getJSONObject(i).getInt(MAIN_KEY_OPAC);
					} catch(Exception e) {}
					int colorOpac = (int)(((float)opacity/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
					String colorStr = inLinkArray.getJSONObject(i).getString(MAIN_KEY_COLOR);
					if(colorStr == null || colorStr.equals("")) {
						colorStr = DEFAULT_LINK_COLOR;
					} else
						colorStr = colorStr.substring(1, colorStr.length());
					
					rgb[rectIdx] = Color.parseColor("#" + hexOpac + colorStr);

					url[rectIdx] = inLinkArray.getJSONObject(i).getString(MAIN_KEY_LINK);

					type[rectIdx] = LINK_TYPE_IN;
					rectIdx++;
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "error inLinks set page " + idx + " idx" + rectIdx);
					break;
				}
			}
		}

		if(outLinkArray != null) {
			int size = outLinkArray.length();
			for(int i=0; i<size; i++) {
				try {
					float left = outLinkArray.getJSONObject(i).getInt(MAIN_KEY_LEFT);
					float top = outLinkArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + outLinkArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + outLinkArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					linkRectf[rectIdx] = new RectF(left, top, right, bottom);
					 int opacity = 30;
					try {
						opacity = outLinkArray.getJSONObject(i).getInt(MAIN_KEY_OPAC);
					} catch(Exception e) {}
					int colorOpac = (int)(((float)opacity/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
					String colorStr = outLinkArray.getJSONObject(i).getString(MAIN_KEY_COLOR);
					if(colorStr == null || colorStr.equals("")) {
						colorStr = DEFAULT_LINK_COLOR;
					} else
						colorStr = colorStr.substring(1, colorStr.length());

					rgb[rectIdx] = Color.parseColor("#" + hexOpac + colorStr);

					url[rectIdx] = outLinkArray.getJSONObject(i).getString(MAIN_KEY_LINK);

					type[rectIdx] = LINK_TYPE_OUT;
					rectIdx++;
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "error outLinks set page " + idx + " idx" + rectIdx);
					break;
				}
			}
		}

		if(outVideoArray != null) {
			int size = outVideoArray.length();
			for(int i=0; i<size; i++) {
				try {
					float left = outVideoArray.getJSONObject(i).getInt(MAIN_KEY_LEFT);
					float top = outVideoArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + outVideoArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + outVideoArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					linkRectf[rectIdx] = new RectF(left, top, right, bottom);
					
					int colorOpac = (int)((70/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
					
					rgb[rectIdx] = Color.parseColor("#" + hexOpac + "ffffff");
					url[rectIdx] = outVideoArray.getJSONObject(i).getString(MAIN_KEY_LINK);

					type[rectIdx] = LINK_TYPE_OUT_VIDEO;
					rectIdx++;
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "error outVideo set page " + idx + " idx" + rectIdx);
					break;
				}
			}
		}

		if(telLinkArray != null) {
			int size = telLinkArray.length();
			for(int i=0; i<size; i++) {
				try {
					float left = telLinkArray.getJSONObject(i).getInt(MAIN_KEY_LEFT);
					float top = telLinkArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + telLinkArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + telLinkArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					linkRectf[rectIdx] = new RectF(left, top, right, bottom);
					
					 int opacity = 30;
					try {
						opacity = telLinkArray.getJSONObject(i).getInt(MAIN_KEY_OPAC);
					} catch(Exception e) {}
					int colorOpac = (int)(((float)opacity/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
				
					String colorStr = telLinkArray.getJSONObject(i).getString(MAIN_KEY_COLOR);
					if(colorStr == null || colorStr.equals("")) {
						colorStr = DEFAULT_LINK_COLOR;
					} else
						colorStr = colorStr.substring(1, colorStr.length());

					rgb[rectIdx] = Color.parseColor("#" + hexOpac + colorStr);
				
					url[rectIdx] = "tel:" + telLinkArray.getJSONObject(i).getString("num");
					type[rectIdx] = LINK_TYPE_OUT;
					rectIdx++;
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "error inLinks set page " + idx + " idx" + rectIdx);
					break;
				}
			}
		}
		if(mapLinkArray != null) {
			int size = mapLinkArray.length();
			// Map positions are written through the array just stored in the field, so getMapIdx
			// sees them as they are filled.
			getIns().setMapIdx(new int[size]);
			try {
				int[]  mapIdx = getIns().getMapIdx();
				for(int i=0; i<size; i++) {
					float left = mapLinkArray.getJSONObject(i).getInt(MAIN_KEY_LEFT);
					float top = mapLinkArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + mapLinkArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + mapLinkArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					linkRectf[rectIdx] = new RectF(left, top, right, bottom);

					int colorOpac = (int)((70/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
					rgb[rectIdx] = Color.parseColor("#" + hexOpac + "ffffff");
					url[rectIdx] = mapLinkArray.getJSONObject(i).getString(MAIN_KEY_MAP_URL);
					type[rectIdx] = LINK_TYPE_MAP;
					mapIdx[i] = rectIdx;
					rectIdx++;

				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error mapLink set page " + idx + " idx" + rectIdx);
			}
		} else {
			getIns().setMapIdx(null);
		}

		EBookCommonData.getViewer().setCurImageView(iv);
		
		if(slideLinkArray != null) {
			int size = slideLinkArray.length();
			for(int i=0; i<size; i++) {
				try {
					float left = slideLinkArray.getJSONObject(i).getInt(MAIN_KEY_LEFT);
					float top = slideLinkArray.getJSONObject(i).getInt(MAIN_KEY_TOP);
					float right =  left + slideLinkArray.getJSONObject(i).getInt(MAIN_KEY_WIDTH);
					float bottom =  top + slideLinkArray.getJSONObject(i).getInt(MAIN_KEY_HEIGHT);

					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) { 
						left += left/2;
						top += top/2;
						right += right/2;
						bottom += bottom/2;
					}
					
					if(bitSize > 1) {
						left = left/bitSize;
						top = top/bitSize;
						right = right/bitSize;
						bottom = bottom/bitSize;
					}

					linkRectf[rectIdx] = new RectF(left, top, right, bottom);

					int colorOpac = (int)((70/100.0f)*255);

					String hexOpac = getIns().getDecToHex(colorOpac);
					rgb[rectIdx] = Color.parseColor("#" + hexOpac + "ffff00");
					url[rectIdx] = "";
					JSONArray array = slideLinkArray.getJSONObject(i).getJSONArray(MAIN_KEY_SLIDE_FILE);
					int lastIndex = array.length()-1;
					for(int j=0; j<lastIndex; j++) {
						url[rectIdx] += (array.getString(j) + ",");
					}
					
					url[rectIdx] += array.getString(lastIndex);
					iv.setSlideUrl(url[rectIdx].split(","));
					type[rectIdx] = LINK_TYPE_SLIDE;
					iv.setSlideFirstIdx(rectIdx);
					new SlideCheckTask(EBookCommonData.getViewer().getHandler(), true).execute(url[rectIdx]);
					
					rectIdx++;

				} catch (Exception e) {
					EBookUtil.LogE(TAG, "error mapLink set page " + idx + " idx" + rectIdx);
					break;
				}
			}
		}
		if(inCount > 0) {
			iv.setRects(linkRectf);
			iv.setRectColors(rgb);
			iv.setRectType(type);
			iv.setRectLink(url);
		}

		// Audio is read even when the page has no links; only the first entry's file is used.
		JSONArray audioArray = getIns().getPageAudio(idx);
		if(audioArray != null) {
			EBookUtil.LogI(TAG, "idx " + idx + " audio set");
			String audio = null;
			try {
				audio = audioArray.getJSONObject(0).getString(MAIN_KEY_AUDIO_FILE);
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error idx " + idx + "get audio file");
			} 

			if(audio != null && audio.length()>0)
				iv.setFirstAudio(audio);
		} 

		EBookUtil.LogI(TAG, "end checkLink");
	}

	/**
	 * Gives at least two upper-case hex digits: 76 gives "4C" and 5 gives "05". Opacity 101 gives
	 * 257, which is "101"; the nine-digit colour then makes Color.parseColor throw, and the
	 * group's loop stops.
	 */
	public String getDecToHex(int dec) {
		String hex = Long.toHexString(dec).toUpperCase();

		if(hex.length() < 2)
			hex = "0" + hex;
		return hex;
	}


	/**
	 * Stores an empty string instead of removing the key; getGcmMsg returns "" in both cases.
	 */
	public static void clearGcmMsg(Context context) {
		try {
			SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(SHARED_KEY_GCM_MSG, "");
			editor.commit();
			EBookUtil.LogI(TAG, "clear gcm msg : ");
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "clear gcm msg error : " + e.getMessage());
		}
	}

	/**
	 * Appends to the stored text with a blank line between messages: "A" and then "B" is stored as
	 * "A\n\nB". Errors are only logged.
	 */
	public static void putGcmMsg(Context context, String msg) {
		try {

			SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
			String oldStr = pref.getString(SHARED_KEY_GCM_MSG, "");
			if(!oldStr.equals("")) {
				oldStr = oldStr + "\n\n" + msg;
			} else {
				oldStr = msg;
			}
			

			SharedPreferences.Editor editor = pref.edit();
			editor.putString(SHARED_KEY_GCM_MSG, oldStr);
			editor.commit();
			EBookUtil.LogI(TAG, "put gcm msg : " + msg);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "put gcm msg error : " + e.getMessage());
		}
	}

	public static String getGcmMsg(Context context) {

		String result = "";
		try {

			SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
			result = pref.getString(SHARED_KEY_GCM_MSG, "");
			
			EBookUtil.LogI(TAG, "get gcm msg : " + result);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "get gcm msg error : " + e.getMessage());
		}
		return result;
	}
	
	public static void putEnterpriseUptime(Context context, DataManager.MENU_TYPE type, String time) {
		try {

			SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// The key is the prefix plus the enum ordinal, such as "enterprise_uptime0", so
			// reordering MENU_TYPE would point at different stored times.
			editor.putString(SHARED_KEY_ENTERPRISE_UPTIME + type.ordinal(), time);
			editor.commit();
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "putEnterpriseUptime error : " + e.getMessage());
		}
	}

	public static String getEnterpriseUptime(Context context, DataManager.MENU_TYPE type) {

		String result = "";
		try {

			SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
			result = pref.getString(SHARED_KEY_ENTERPRISE_UPTIME + type.ordinal(), "");
			
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getEnterpriseUptime error : " + e.getMessage());
		}
		return result;
	}

	public static boolean isSecretLogin() {
		return mIsSecretLogin;
	}

	public static void setSecretLogin(boolean isSecretLogin) {
		EBookDataViewer.mIsSecretLogin = isSecretLogin;
	}

	public static boolean isSecretMode() {
		return mIsSecretMode;
	}

	public static void setSecretMode(boolean isSecret) {
		EBookDataViewer.mIsSecretMode = isSecret;
	}

	public static void setIsOffline(boolean isOff) {
		mIsOffline = isOff;
	}

	public static boolean isOffline() {
		return mIsOffline;
	}

	public String getFileDir() {
		return mFileDir;
	}

	/**
	 * Saves the absolute path of the app's files directory; getFileDir returns null until this is
	 * called.
	 */
	public void setFileDir(Context context) {
		mFileDir = context.getFilesDir().getAbsolutePath();
	}

	public static void setLoginCode(LoginCode lc) {
		mLoginCode = lc;
	}

	public static LoginCode getLoginCode() {
		return mLoginCode;
	}	

	public void setGettingThumb(boolean isGet) {
		mIsGettingThumb = isGet;
	}

	public boolean isGettingThumb() {
		return mIsGettingThumb;
	}

	public void setGettingImg(boolean isGet) {
		mIsGettingImg = isGet;
	}

	public boolean isIsGettingImg() {
		return mIsGettingImg;
	}

	/**
	 * True whenever the system reports any active network; whether it is connected is not checked.
	 */
	public static boolean isNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null;
	}

	public static boolean isRotate() {
		return mIsRotate;
	}

	// locks the activity to portrait when auto-rotation is disabled in system settings
	public static void checkRotate(Activity activity) {
		mIsRotate = false;
		// If reading the setting throws, mIsRotate stays false, so the activity is locked to
		// portrait.
		try {
			if(Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
				mIsRotate = true;
			else
				mIsRotate = false;
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error check rotate " + e.getMessage());
		}

		if(!mIsRotate)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static boolean isPen() {
		return mIsPen;
	}

	public static void setIsPen(boolean isPen) {
		mIsPen = isPen;
	}

	public static boolean isPenCurve() {
		return mIsPenCurve;
	}

	public static void setIsPenCurve(boolean isPenCurve) {
		mIsPenCurve = isPenCurve;
	}

	/**
	 * Message codes for the handlers. Values repeat across groups (the MSG_PROCESS_VIEWER_* and
	 * MSG_SEARCH_* codes share 8001–8003), so each handler must know which group it receives.
	 */
	public final static int MSG_BITMAP_SUCCESS = 1001;
	public final static int MSG_BITMAP_FAIL = 1002;
	public final static int MSG_SHOW_PROGRESS = 1003;

	public final static int MSG_COMMENT_SUCCESS = 110001;
	public final static int MSG_COMMENT_LASTONE_SUCCESS = 110003;
	public final static int MSG_COMMENT_FAIL = 110002;

	public final static int MSG_COMMENT_MOD_SUCCESS = 120001;
	public final static int MSG_COMMENT_MOD_FAIL = 120003;

	public final static int MSG_COMMENT_DEL_SUCCESS = 130001;
	public final static int MSG_COMMENT_DEL_FAIL = 130003;

	public final static int MSG_COMMENT_INSERT_SUCCESS = 140001;
	public final static int MSG_COMMENT_INSERT_FAIL = 140003;

	public final static int MSG_SLIDE_FIRST_SUCCESS = 140001;
	public final static int MSG_SLIDE_GET_SUCCESS = 140002;
	public final static int MSG_SLIDE_GET_FAIL = 140003;
	public final static int MSG_SLIDE_SECOND_SUCCESS = 140005;
	
	public final static int MSG_FLIP_SUCCESS = 2001;
	public final static int MSG_FLIP_FAIL = 2002;
	public final static int MSG_FLIP_HOLD_OFF = 2003;
	public final static int MSG_FLIP_TOUCH_HOLD_OFF_SUCCESS = 2004;
	public final static int MSG_FLIP_TOUCH_HOLD_OFF_FAIL = 2005;
	public final static int MSG_FLIP_TOUCH_HOLD_OFF = 2006;
	public final static int MSG_FLIP_BITMAP_TASK_END = 2007;

	public final static int MSG_PROCESS_VIEWER_STREAM = 8001;
	public final static int MSG_PROCESS_VIEWER_DOWN = 8002;
	public final static int MSG_PROCESS_VIEWER_FAIL = 8003;

	public final static int MSG_IMG_INIT_SUCCESS = 3001;
	public final static int MSG_IMG_INIT_FAIL = 3002;

	public final static int MSG_IMG_LAND_INIT_SUCCESS = 4001;
	public final static int MSG_IMG_LAND_INIT_FAIL = 4002;

	public final static int MSG_SENSOR_ORIENTATION = 5001;

	public final static int MSG_ACTIVITY_FINISH = 6001;
	public final static int MSG_MAIN_START = 6002;

	public final static int MSG_SEARCH_SUCCESS = 7001;
	public final static int MSG_SEARCH_FAIL = 7002;

	public final static int MSG_SEARCH_CHECK = 8001;
	public final static int MSG_SEARCH_DISABLE = 8002;
	public final static int MSG_IMG_INVAL = 8003;

	public final static int MSG_REQUEST_ONLY_PORT_MODE = 8009;

	public final static int MSG_REQUEST_SAVE_MEM_ISSUE = 9001;

	/**
	 * Values for setScreenMode and getScreenMode.
	 */
	public final static int SCREEN_MODE_LAND = 10001;
	public final static int SCREEN_MODE_PORT = 10002;
	public final static int SCREEN_MODE_SENSOR = 10003;

	public static String SEARCH_MODE_NORMAL = "no";
	public static String SEARCH_MODE_ID = "id";


	public final static int MSG_START_VIEWER_FROM_MYLIB = 5001;


	// shared preferences
	public static String SHARED_EBOOK = "ebook.util.shared";
	/**
	 * Keys in the SHARED_EBOOK preference file that the methods above read and write.
	 */
	public static String SHARED_KEY_LOGIN_UID = "loginuid";
	public static String SHARED_KEY_LOGIN_EMID = "loginemid";
	public static String SHARED_KEY_IS_INSERT = "isinsert";
	public static String SHARED_KEY_MEM_ISSUE = "memoryissue";
	public static String SHARED_KEY_GCM_MSG = "gcmmsg";
	public static String SHARED_KEY_ENTERPRISE_UPTIME = "enterprise_uptime";

	public static String SHARED_VALUE_MEM_DOWN = "down";
	public static String SHARED_VALUE_MEM_DOWNLOAD = "download";
	public static String SHARED_VALUE_MEM_LAND = "land";
	public static String SHARED_VALUE_MEM_MIMG = "mimg";
	public static String SHARED_VALUE_MEM_PORT = "port";
	public static String SHARED_VALUE_MEM_STREAM = "stream";
	public static String SHARED_VALUE_MEM_XIMG = "ximg";

	public static String SHARED_KEY_NAME_FROM_MY_LIB = "namefrommylib";
	public static String SHARED_KEY_PAGE_FROM_MY_LIB = "pagefrommylib";
	public static String SHARED_VALUE_EMPTY_FROM_MY_LIB = "empty_mylib";

	public static String SHARED_KEY_MY_LIB_NAME = "mylibname!";
	public static String SHARED_KEY_MY_LIB_CNT = "mylibcnt";

	public static String SHARED_KEY_IS_CATEGORY = "iscategory";

	// extra key
	public final static String EXTRA_LIB_KEY = "extra_lib";
	public static final String EXTRA_LIB_NAME_KEY = "libnamekey";
	public static final String EXTRA_LIB_IS_DOWN_KEY = "libisdownkey";
	public static final String EXTRA_LIB_MYLIB_NAME_KEY = "lib_mybook_name";
	public static final String EXTRA_LIB_IS_LIST = "extra_lib_is_list";
	public static final String EXTRA_LIB_BOOK_TYPE = "libbooktype";
	public static final String EXTRA_LIB_IMAGE = "lib_i";
	public static final String EXTRA_LIB_SEARCH = "lib_search";
	public static final String EXTRA_LIB_NORMAL = "lib_normal";
	public static final String EXTRA_LIB_LINEUP = "lib_lineup";
	public static final String EXTRA_LIB_CATEGORY = "lib_category";

	public final static String EXTRA_BOOK_TYPE = "bookType";

	public final static String EXTRA_BOOKCODE_KEY = "bookcodekey";
	public final static String EXTRA_VIEWER_NOT_LOG = "viewernotlogkey";
	public final static String EXTRA_PAGE_NUM_KEY = "pageNum";
	public final static String EXTRA_ISDOWNLOAD_KEY = "bookcodekey";
	public final static String EXTRA_CATEGORY_ID_KEY = "category_id";
	public static final String EXTRA_SEARCH_TEXT_KEY = "search_text";

	public static final String EXTRA_LINEUP_ORDER_KEY = "lineup_order";

	public final static String BOOK_LIST_TYPE_NORMAL = "normal";
	public final static String BOOK_LIST_TYPE_SEARCH = "search";
	public final static String BOOK_LIST_TYPE_POP = "pop";
	public final static String BOOK_LIST_TYPE_DATE = "date";
	public final static String BOOK_LIST_TYPE_CATEGORY = "category";
	public final static String BOOK_LIST_TYPE_TITLE = "title";

	/**
	 * FILE_MAINDATA sits in the DIR_MAINDATA folder under the book code and is read by
	 * processStreamView; FILE_CONTENT sits directly under the book code and is read by
	 * getContentString.
	 */
	public final static String FILE_MAINDATA = "maindata.json";
	public final static String FILE_CONTENT = "contants.xml";
	public final static String FILE_PDF = "globalebook.pdf";
	public final static String FILE_AUDIO_ZIP = "audio.zip";
	public final static String FILE_IMG_ZIP = "img.zip";

	public final static String DIR_MAINDATA = "maindata";

	public static String SPLIT_INFO = ",";
	public final static String BOOK_LIST_KEY_DOWNWAY_DOWN = "D";
	public final static String BOOK_LIST_KEY_DOWNWAY_HYBRID = "H";

	public final static String BOOK_LIST_KEY_DOWNWAY_STREAM = "S";
	public final static String BOOK_LIST_KEY_BOOKTYPE_PDF = "PDF";
	public final static String BOOK_LIST_KEY_BOOKTYPE_MS = "MS";
	public final static String BOOK_LIST_KEY_BOOKTYPE_HTML = "HTML";

}
