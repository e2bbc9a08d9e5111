/*
 * Shows a locally stored EPUB book in a WebView with page flips, a page seek bar, a contents list,
 * search highlighting, stepped text sizes and embedded audio and video. Pagination comes first: a
 * stop page loaded in PRE_START mode leads to checkPageProcess, which either reuses a page map
 * cached in the database per text gap and orientation, or loads every content file in PAGING mode
 * and collects each file's start page through the jshandler bridge. mJsMode is the shared state
 * that tells onPageFinished which script to inject, and bridge callbacks post to mHandler, which
 * takes the next step. setPage then loads or scrolls to a page, and onDestroy saves position,
 * favourites and text gap.
 */
package jp.cybevel.ebookset.app1.test.epub;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.cybevel.ebook3.commonactivity.EPubViewerInterface;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.PM0006657.EBookBridge;
import jp.cybevel.ebookset.app1.PM0006657.EBookEnterpr;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubData;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubdata.EPubNavData;
import jp.cybevel.ebookset.cloud.epubdata.EPubPageData;
import jp.cybevel.ebookset.cloud.epubdata.EPubSearchData;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.epubtask.EPubVideoTask;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.epubview.EPubProDialog;
import jp.cybevel.ebookset.cloud.epubview.ImgFlipper;
import jp.cybevel.ebookset.cloud.task.LogTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * EPubビューア
 */
public class EPubImgViewer extends EBookBaseActivity implements EPubViewerInterface {
	
	/**
	 * JavaScript text that lays the body out as columns: pageCount is the body height divided by
	 * desiredHeight, floored, plus one, and the body is resized to desiredWidth times pageCount
	 * with that many columns. For example, a body 2500 high with desiredHeight 1000 gives
	 * floor(2.5) + 1 = 3 columns.
	 */
	final String SCRIPT = "var desiredHeight;var desiredWidth;"
			+ "var bodyID = document.getElementsByTagName('body')[0];"
			+ "totalHeight = bodyID.offsetHeight;pageCount = Math.floor(totalHeight/desiredHeight) + 1;"
			+ "bodyID.style.padding = 10; bodyID.style.width = desiredWidth * pageCount;"
			+ "bodyID.style.height = desiredHeight;bodyID.style.WebkitColumnCount = pageCount;";
	
	final static String TAG = "EPubImgViewer";
	WebView mWebView;
	/**
	 * Page map, filled by pagination or read from the database. It is keyed by the file index as a
	 * decimal string ("0", "1", ...) and holds each file's 1-based start page and page count.
	 * setPage, pageCalc and checkPageProcess look entries up with String.valueOf(index), so keys
	 * must keep that form and cover 0 to mFileLen - 1.
	 */
	private HashMap<String, EPubPageData> mFileDataList;
	/**
	 * Content file paths in reading order. A path's position here is the file index used by the
	 * page map, and shouldOverrideUrlLoading checks link targets against these exact strings.
	 */
	private ArrayList<String> mFileList = new ArrayList<String>();
	private ArrayList<EPubNavData> mContentList = null;
	ArrayList<EPubSearchData> mSearchList = new ArrayList<EPubSearchData>();
	/**
	 * isInit limits the resume-at-last-page question to one showing per activity; it is set the
	 * first time a page map becomes ready. mIsFromBridge records the bridge intent extra.
	 */
	boolean isInit = false,mIsFromBridge = false;
	private int mColorTitle;
	private RelativeLayout mContentsLayout;
	private RelativeLayout mLayoutBtnSet;
	private LinearLayout mLayWebview;
	/**
	 * mPreContentIdx is the contents entry last opened through loadUrlList, -1 before any. Opening
	 * the same entry again forces the LIST script path.
	 */
	private int mBrightValue = 0,mPreContentIdx = -1;
	private View mBookmarkLayout;
	private ListView mContentsListView,mSearchListView;
	private RelativeLayout mTopBtns;
	private LinearLayout mBottomBtns;
	private ImageButton mImgBtnContent,mImgBtnSetting,mImgBtnBack;
	private ContentsAdapter mContentsAdapter;
	private SearchAdapter mSearchAdapter;
	/**
	 * FROM_LINK is the index passed to loadUrlList for in-book links. Being negative, it never
	 * equals a contents row, and loadUrlList also leaves it out of the repeated-entry check. The
	 * two message codes are handled by mHandler.
	 */
	final int FROM_LINK = -100,MSG_PAGE_FORWARD = 1990,MSG_FIRST_PAGE = 1991;
	final int MSG_CHECK_SIZE = 10001;
	/**
	 * Step between text sizes. The only sizes used are the WebView default, default + 2 and
	 * default + 4.
	 */
	final int TEXT_SIZE_LIMIT = 2;
    /**
     * mFileLen mirrors mFileList.size() and bounds every file loop. mCurrentFileIdx is the file
     * being paginated. mMaxFontSize and mMinFontSize bound mTxtSize in setTextUp and setTextDown.
     */
    private int mFileLen = 0,mCurrentFileIdx = 0,mPageTotal,mMaxFontSize,mMinFontSize;
	private ImgFlipper mFlipper;
    /**
     * mPrePage has two uses. During pagination it is the start page for the next file. Afterwards
     * setSeekProgress stores the shown page in it, so the seek listeners can skip a reload when
     * the thumb is released on that page.
     */
    private int mPrePage;
    int mDefSize,mTxtSize;
    /**
     * mSeekMaxValue is total pages - 1 for the normal seek bar and total pages for the reversed
     * one. mPageGap is the page offset inside the current file, used for scrolling. mPreFilePage
     * is the index of the file now in the WebView; -1 makes the next setPage reload the file.
     */
    int mSeekMaxValue,mPageGap,mPreFilePage = -1;
    /**
     * Reading position kept as a fraction of the total (0 means the start) while the page map is
     * rebuilt. It is turned back into a page number once the new total is known.
     */
    private float mPrePagePosition;
    private TextView mTextSeek,mTxtBookmarkTitle;
	private SeekBar mSeekPage;
	private MediaPlayer mMediaPlayer = null;
	private Button mBtnSearchList;
	private ProgressDialog mProgress;
	EPubProDialog ePubDialog;
	Bitmap mFlipBitmap;
	/**
	 * mIsFlipping is true from pageFlip until pageForward shows the WebView again. mIsLoading is
	 * true while a blocking dialog is up; link taps and SKIP-mode page finishes are ignored while
	 * it is set.
	 */
	boolean mIsFlipping = false,mIsLoading = false;
    /**
     * Selects what onPageFinished does with a loaded page: inject the paging, normal, list or
     * search script, start pagination (PRE_START), or treat the load as a link landing (SKIP).
     */
    EPubData.JS_LOAD_TYPE mJsMode = EPubData.JS_LOAD_TYPE.SKIP;
    /**
     * mMetaWidth is the content width the initial scale is based on, 595 until a page reports its
     * viewport meta width. mCurPage is 1-based and mTotalPage is the page count from the page map.
     */
    int mWebHeight,mWebWidth,mCurPage = 1,mMetaWidth = 595,mX = 0,mTotalPage = 0;
    private int mJsHeight,mJsWidth;
    private String mPreListUrl;
    String mCurFile,mSearchedText = "";
    /**
     * mIsChangeSize is set by checkSize when a new meta width changed the scale, and mIsFirstRun
     * is set by checkPageProcess. pageForward reads both to decide on one more reload of the
     * current file.
     */
    boolean mIsChangeSize = false,mIsFirstRun;
    View mLayout;
    private RelativeLayout mRellaySearch;
    private ImageButton mBtnSearchClose;
    /**
     * Shared click handler for the toolbar and search panel buttons, chosen by view id.
     */
    View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_search_list:
				// Toggles the search result list and swaps the button label between show and hide.
				if(mSearchListView.getVisibility() == View.VISIBLE){
					mSearchListView.setVisibility(View.INVISIBLE);
					((TextView)v).setText(R.string.show_search);
				}
				else{
					mSearchListView.setVisibility(View.VISIBLE);
					((TextView)v).setText(R.string.hide_search);
				}
				break;
			case R.id.imgbtn_contents:
				// Opening the contents panel first hides the menu button set, so the two never
				// overlap.
				mLayoutBtnSet.setVisibility(View.GONE);
				if(mContentsLayout.getVisibility() == View.GONE)
					mContentsLayout.setVisibility(View.VISIBLE);
				else mContentsLayout.setVisibility(View.GONE);
				break;
			case R.id.imgbtn_setting:
				new EPubDialogSettingImg(EPubImgViewer.this).show();
				break;
			case R.id.imgbtn_viewer_back:
				 // Calls the base class back handling directly. This skips this class's
				 // onBackPressed, with its panel checks and quit question.
				 EPubImgViewer.super.onBackPressed();
				break;
			case R.id.btn_search_close:
				closeSearch();
				break;
			}
		}
	};
    
    /**
     * Page numbers shown while the normal and the reversed seek bar are dragged.
     */
    int mSeekPageValue = 0,mSeekPageValueReverse = 0;
    private String mStartTime;
    /**
     * mIsLog decides whether onDestroy sends the open/close log. mIsForceFinish marks the early
     * finish in onCreate, and it makes onDestroy skip saving reading state.
     */
    private boolean mIsLog = true;
    private boolean mIsForceFinish = false;
    
    /**
     * Text gap and orientation that the current page map was built for. They form the database key
     * when the map is saved after pagination.
     */
    int mGap;
    boolean mIsLand;
    
	/**
	 * Accessors for mPageTotal, which is a separate field from the mTotalPage that paging in this
	 * class uses.
	 */
	void setPageTotal(int pageTotal) {
		mPageTotal = pageTotal;
	}
	
	int getPageTotal() {
		return mPageTotal;
	}
	/**
	 * 輝度フラグ取得
	 * @return 輝度フラグ(メモリ)
	 */
	public int getBrightValue() {
		return mBrightValue;
	}
	
	/**
	 * Stores the brightness value, which init starts at 20.
	 */
	public void setBrightValue(int brightValue) {
		mBrightValue = brightValue;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.epub_img_viewer);

		mWebView = (WebView) findViewById(R.id.webview);
		mLayWebview = (LinearLayout) findViewById(R.id.lay_webview);

		// With no EPubDataViewer instance the viewer cannot run. It finishes at once with logging
		// off and mIsForceFinish set, so onDestroy neither sends the log nor saves state.
		mIsForceFinish = false;
		if(EPubDataViewer.getIns() == null) {
			mIsForceFinish = true;
			mIsLog = false;
			EPubUtil.LogE(TAG, "force finish()");
			finish();
			return;
		}
		// init must run before startViewer, because it fills mFileList and finds the views that
		// startViewer and the later pagination use.
		init();
		startViewer();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EBookUtil.LogI(TAG, "onResume");
		// Orientation is requested again on each resume from the stored screen mode, as is also
		// done in init and startProcessPage.
		if(EPubDataViewer.getScreenMode() == EPubDataViewer.SCREEN_MODE_LAND) {
			EPubUtil.LogI(TAG, "onResume set screen mode land");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			EPubUtil.LogI(TAG, "onResume set screen mode port");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the button set and is consumed.
		if(event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			EPubUtil.LogI(TAG, "menukey");
			if(mLayoutBtnSet.getVisibility() == View.VISIBLE) mLayoutBtnSet.setVisibility(View.GONE);
			else mLayoutBtnSet.setVisibility(View.VISIBLE);
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * ビューア初期化
	 */
	private void init() {
		// Logging is on unless the intent carries EXTRA_VIEWER_NOT_LOG set to true. If reading the
		// extra fails, logging stays on.
		mIsLog = true;
		try {
			if(getIntent().getBooleanExtra(EBookDataViewer.EXTRA_VIEWER_NOT_LOG, false)) mIsLog = false;
		}
		catch(Exception e) {
			EBookUtil.LogE(TAG, "exception not log extra : " + e.getMessage());
		}
		// Open time for the usage log; onDestroy formats the close time with the same pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mStartTime = sdf.format(new Date());
		
		mFlipper = (ImgFlipper)findViewById(R.id.imgFliper);
		mFlipper.setSingleViewer(this);
		mBrightValue = 20;
		mPrePagePosition = 0;
		isInit = false;

		// Registers this activity in EBookCommonData; onDestroy unregisters it.
		setCommonViewer(true);
		
		// Loads the saved favourites for the current book code into EPubDataViewer; onDestroy
		// writes them back.
		EPubDataViewer.getIns().initFavList(EPubDBManager.getInstance(this).getFavList(EPubTask.getCurCode()));
		String dir = EPubDBManager.getInstance(this).getMyLibDirValue(EPubTask.getCurCode());
		// A library direction value containing "vertical" uses VIEW_MODE_VERTICAL_REVERS only on
		// the HIGH OS level and falls back to VIEW_MODE_HORI_NORMAL otherwise. Any other value
		// also gives VIEW_MODE_HORI_NORMAL.
		if(dir != null && !dir.equals("0")) {
			if(dir.indexOf("vertical") > -1) {
				EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_VERTICAL_REVERS);
				if(EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) {
					EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_HORI_NORMAL);
				}
			}
			else if(dir.indexOf("rtl") > -1) {
				EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_HORI_REVERS);
			}
			else EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_HORI_NORMAL);
		}
		else EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_HORI_NORMAL);

		mColorTitle = Color.rgb(156, 80, 7);
		mContentsLayout = (RelativeLayout)findViewById(R.id.pageMenuContentsLayout);
		mLayoutBtnSet = (RelativeLayout)findViewById(R.id.layout_btn_set);

		// Screen size and density are pushed into EPubDataViewer before any of the sizes below are
		// derived from its height.
		Display display = getWindowManager().getDefaultDisplay();
		EPubDataViewer.getIns().setWidth(display.getWidth());
		EPubDataViewer.getIns().setHeight(display.getHeight());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		EPubDataViewer.getIns().setDensity(metrics.densityDpi, metrics.xdpi, metrics.ydpi);
		EPubUtil.LogI(TAG, "def width : " + EPubDataViewer.getIns().getWidth() + " height : " + EPubDataViewer.getIns().getHeight());
		EPubUtil.LogI(TAG, "DisplayMetrics width : " + metrics.widthPixels + " height : " + metrics.heightPixels + " dpi " + metrics.densityDpi);

		mContentsLayout = (RelativeLayout)findViewById(R.id.pageMenuContentsLayout);
		
		// Screen height divisors for bar and button sizes. Large screens use bigger divisors, so
		// controls take a smaller share of the height.
		int divDef = 14,divBook = 13,divSmall = 20;
		
		if(EPubDataViewer.getIns().isLargeScreen()) {
			divDef = 18;
			divBook = 17;
			divSmall = 25;
		}

		mBookmarkLayout = findViewById(R.id.pageMenuBookmarkLayout);
		mContentsListView = (ListView) findViewById(R.id.pageMenuListContents);
		mSearchListView = (ListView) findViewById(R.id.listview_search);
		mLayoutBtnSet = (RelativeLayout)findViewById(R.id.layout_btn_set);
		
		mBottomBtns = (LinearLayout) findViewById(R.id.layout_bottom_btns);
		// Top and bottom bars are screen height / divBook tall. A screen 1820 px tall with divBook
		// 13 gives 140 px bars.
		RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, EPubDataViewer.getIns().getHeight() / divBook);
		rootParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBottomBtns.setLayoutParams(rootParam);
		
		mTopBtns = (RelativeLayout) findViewById(R.id.layout_top_btns);
		rootParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, EPubDataViewer.getIns().getHeight() / divBook);
		rootParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mTopBtns.setLayoutParams(rootParam);

		mImgBtnContent = (ImageButton) findViewById(R.id.imgbtn_contents);
		mImgBtnSetting = (ImageButton) findViewById(R.id.imgbtn_setting);
		mTxtBookmarkTitle = (TextView) findViewById(R.id.txt_bookmark_title);
		
		// Contents and setting buttons are height / divDef tall and 1.591 times as wide, with half
		// that width as margin on each side. With height 1820 and divDef 14: 130 tall, 206 wide
		// (206.83 truncated), margins 103.
		float gap = EPubDataViewer.getIns().getHeight()/divDef;
		int contentsW = (int)(gap*1.591f);
		LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(contentsW, (int)gap);
		lParam.leftMargin = contentsW/2;
		lParam.rightMargin = contentsW/2;
		mImgBtnContent.setLayoutParams(lParam);
		mImgBtnSetting.setLayoutParams(lParam);
		
		// settingW is height / divSmall times 1.333. With height 1820 that is 91 * 1.333 = 121.3,
		// truncated to 121, and its quarter, 30, becomes the back button's side margins.
		float settingGap = EPubDataViewer.getIns().getHeight()/divSmall;
		int settingW = (int)(settingGap*1.333f);
		RelativeLayout.LayoutParams lParam2 = new RelativeLayout.LayoutParams(settingW, (int)settingGap);
		lParam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lParam2.addRule(RelativeLayout.CENTER_VERTICAL);
		lParam2.rightMargin = settingW/4;
		lParam2.leftMargin = settingW/4;
		RelativeLayout.LayoutParams lParamContent = new RelativeLayout.LayoutParams(settingW, (int)settingGap);
		lParamContent.addRule(RelativeLayout.LEFT_OF, R.id.imgbtn_set_bookmark);
		lParamContent.addRule(RelativeLayout.CENTER_VERTICAL);

		mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_viewer_back);
		// The back button is height / divSmall tall and 1.7666 times as wide. A 1820 px height
		// gives 91 tall and 160 wide.
		float hGap = EPubDataViewer.getIns().getHeight()/divSmall;
		int bW = (int)(hGap*1.7666f);
		RelativeLayout.LayoutParams relBack = new RelativeLayout.LayoutParams(bW, (int)hGap);
		relBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relBack.addRule(RelativeLayout.CENTER_VERTICAL);
		relBack.rightMargin = settingW/4;
		relBack.leftMargin = settingW/4;
		mImgBtnBack.setLayoutParams(relBack);
		RelativeLayout.LayoutParams lParamTitle = new RelativeLayout.LayoutParams(settingW, (int)settingGap);
		lParamTitle.addRule(RelativeLayout.CENTER_VERTICAL);
		lParamTitle.addRule(RelativeLayout.RIGHT_OF, R.id.imgbtn_viewer_back);

		// The adapter reads mSearchList itself, not a copy, so changes to that list are what the
		// search view shows.
		mSearchAdapter = new SearchAdapter(this, mSearchList);
		mSearchListView.setAdapter(mSearchAdapter);
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				EPubUtil.LogI(TAG, "searchList select page = " + position);
				// Tapping a result jumps to its stored page through setPage.
				setPage(mSearchList.get(position).getPage());
			}
		});
		mBtnSearchList = (Button) findViewById(R.id.btn_search_list);
		mBtnSearchList.setOnClickListener(mListener);
		mBtnSearchClose = (ImageButton) findViewById(R.id.btn_search_close);
		mBtnSearchClose.setOnClickListener(mListener);

		// Books with navigation data take their contents list from the nav table, while the file
		// list still comes from the file table. If the nav list is null, the contents button is
		// hidden.
		if(EPubDBManager.getInstance(this).isNav(EPubTask.getCurCode())){
			mContentList = EPubDBManager.getInstance(EPubImgViewer.this).getNavList(EPubTask.getCurCode());
			if(mContentList != null){
				ArrayList<EPubFileData> fileList = EPubDBManager.getInstance(EPubImgViewer.this).getFileList(EPubTask.getCurCode());
				if(fileList != null){
					mFileList = EPubUtil.convertToFileData(fileList);
					fileList.clear();
				}
				mImgBtnContent.setOnClickListener(mListener);
				mContentsAdapter = new ContentsAdapter(this, mContentList);
				mContentsListView.setAdapter(mContentsAdapter);		
				mContentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
						EPubUtil.LogI(TAG, "ContentList select page = " + position);
						mContentsLayout.setVisibility(View.GONE);
						String url = mContentList.get(position).getHref();
						// Entries with a null or empty href are ignored. The others load through
						// loadUrlList, and the page number is worked out from the scroll position
						// after the file renders.
						if (url != null && !url.equals("")) loadUrlList(url,position);
					}
				});
			}
			else{
				mImgBtnContent.setVisibility(View.GONE);
			}
		}
		else if(EPubDBManager.getInstance(this).isImport(EPubTask.getCurCode())){
			ArrayList<EPubFileData> fileList = EPubDBManager.getInstance(EPubImgViewer.this).getFileList(EPubTask.getCurCode());
			if(fileList != null){
				mContentList = EPubUtil.convertToNavData(fileList);
				mFileList = EPubUtil.convertToFileData(fileList);
				fileList.clear();
			}
			if(mContentList != null){
				mImgBtnContent.setOnClickListener(mListener);
				mContentsAdapter = new ContentsAdapter(this, mContentList);
				mContentsListView.setAdapter(mContentsAdapter);				
				mContentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
						EPubUtil.LogI(TAG, "ContentList select page = " + position);
						mContentsLayout.setVisibility(View.GONE);
						String url = mContentList.get(position).getHref();
						if (url != null && !url.equals("")) loadUrlList(url,position);
					}
				});
			}
			else{
				mImgBtnContent.setVisibility(View.GONE);
			}					
		}
		else{
			mImgBtnContent.setVisibility(View.GONE);
		}
		// mFileLen is taken from the file list here; startProcessPage reads it again before
		// paginating.
		mFileLen = mFileList.size();
		mImgBtnSetting.setOnClickListener(mListener);
		
		mSeekPage = (SeekBar)findViewById(R.id.seek_page_selector);
		mTextSeek = (TextView)findViewById(R.id.txt_seek_page);
		TextView titleTxt = (TextView) findViewById(R.id.txt_viewer_title);
		titleTxt.setText(EPubTask.getCurrentTitle());
		titleTxt.setSelected(true);
		
		((ImageButton) findViewById(R.id.imgbtn_viewer_back)).setOnClickListener(mListener);

		// Records whether the viewer was opened from the bridge screen.
		mIsFromBridge = getIntent().getBooleanExtra(EBookBridge.EXTRA_IS_FROM_BRIDGE, false);

		EPubDataViewer.setViewerStart(true);
		
		mLayout = findViewById(R.id.layout);
		mRellaySearch = (RelativeLayout)findViewById(R.id.rellay_search_list);
		mRellaySearch.setVisibility(View.GONE);
		// The WebView's default font size becomes both the reference size mDefSize and the current
		// size. The text gap saved per book is mTxtSize - mDefSize.
		mDefSize = mWebView.getSettings().getDefaultFontSize();
		mTxtSize = mWebView.getSettings().getDefaultFontSize();
		EPubUtil.LogI(TAG, "text size : " + mTxtSize);
		// The allowed range runs from the default to default + 4, with the minimum raised to 5 for
		// very small defaults. A default of 16 allows 16 to 20.
		mMaxFontSize = mTxtSize + TEXT_SIZE_LIMIT * 2;
		mMinFontSize = mTxtSize;
		if(mMinFontSize < 5) mMinFontSize = 5;
		if(EPubDataViewer.getScreenMode() == EPubDataViewer.SCREEN_MODE_LAND) {
			EPubUtil.LogI(TAG, "init set screen mode land");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			EPubUtil.LogI(TAG, "init set screen mode port");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Theme colours are applied by name to the bars, the contents header and the title texts.
		// A name without a case changes no colours.
		if(EBookEnterpr.themeColor != null){
			switch(EBookEnterpr.themeColor){
			case "ivory":
				mBottomBtns.setBackgroundColor(Color.parseColor("#bf8b6c"));
				mTopBtns.setBackgroundColor(Color.parseColor("#bf8b6c"));
				findViewById(R.id.pageMenuListtop).setBackgroundColor(Color.parseColor("#bf8b6c"));
	            titleTxt.setTextColor(Color.WHITE);
	            ((TextView) findViewById(R.id.txt_title_content)).setTextColor(Color.WHITE);
	            break;
			case "orange":
	        	mBottomBtns.setBackgroundColor(Color.parseColor("#ff7a1d"));
	        	mTopBtns.setBackgroundColor(Color.parseColor("#ff7a1d"));
	        	findViewById(R.id.pageMenuListtop).setBackgroundColor(Color.parseColor("#ff7a1d"));
	        	titleTxt.setTextColor(Color.WHITE);
	            ((TextView) findViewById(R.id.txt_title_content)).setTextColor(Color.WHITE);	            
	            break;
			case "green":
				mBottomBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				mTopBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				findViewById(R.id.pageMenuListtop).setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				titleTxt.setTextColor(Color.WHITE);
	            ((TextView) findViewById(R.id.txt_title_content)).setTextColor(Color.WHITE);
	            break;
			case "walnut":
	            mBottomBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
	            mTopBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
	            findViewById(R.id.pageMenuListtop).setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
	            titleTxt.setTextColor(Color.WHITE);
	            ((TextView) findViewById(R.id.txt_title_content)).setTextColor(Color.WHITE);
	            break;
			case "skyblue":
				mBottomBtns.setBackgroundColor(Color.parseColor("#47C4F0"));
				mTopBtns.setBackgroundColor(Color.parseColor("#47C4F0"));
	            titleTxt.setTextColor(Color.WHITE);
	            ((TextView) findViewById(R.id.txt_title_content)).setTextColor(Color.WHITE);
	            break;
			case "blue":
	        	mBottomBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
	        	mTopBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
	        	findViewById(R.id.pageMenuListtop).setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
	            titleTxt.setTextColor(Color.WHITE);
	            ((TextView) findViewById(R.id.txt_title_content)).setTextColor(Color.WHITE);
				break;
			case "pink":
	        	mBottomBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
	        	mTopBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
	        	findViewById(R.id.pageMenuListtop).setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
	            titleTxt.setTextColor(Color.WHITE);
	            ((TextView) findViewById(R.id.txt_title_content)).setTextColor(Color.WHITE);
	            break;
			case "white":
	        	mBottomBtns.setBackgroundColor(Color.parseColor("#ffffff"));
	        	mTopBtns.setBackgroundColor(Color.parseColor("#ffffff"));
	        	findViewById(R.id.pageMenuListtop).setBackgroundColor(Color.parseColor("#ffffff"));
	        	titleTxt.setTextColor(Color.BLACK);
	            ((TextView) findViewById(R.id.txt_title_content)).setTextColor(Color.BLACK);
	            break;
	        case "black":
	            mBottomBtns.setBackgroundColor(Color.BLACK);
	            mTopBtns.setBackgroundColor(Color.BLACK);
	            titleTxt.setTextColor(Color.WHITE);
	            ((TextView) findViewById(R.id.txt_title_content)).setTextColor(Color.WHITE);
	            break;
	        default:
				break;			
			}
			// Every non-null theme except "base" swaps the back, contents and setting icons.
			// "white" gets the black icon set, and any other name, listed above or not, gets the
			// _other set. Only the back icon keeps pressed and focused variants.
			if(EBookEnterpr.themeColor != null && !EBookEnterpr.themeColor.equals("base")){
				if(EBookEnterpr.themeColor.equals("white")){
					StateListDrawable bgStateBack = new StateListDrawable();
					bgStateBack.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
					bgStateBack.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
					bgStateBack.addState(new int[] {}, 
							getResources().getDrawable(R.drawable.viewer_btn_back_normal_black));
					mImgBtnBack.setImageDrawable(bgStateBack);
					
					StateListDrawable bgStateContent = new StateListDrawable();
					bgStateContent.addState(new int[] {}, 
							getResources().getDrawable(R.drawable.lib_btn_list_sm_black));
					mImgBtnContent.setImageDrawable(bgStateContent);
					
					StateListDrawable bgStateSetting = new StateListDrawable();
					bgStateSetting.addState(new int[] {}, 
							getResources().getDrawable(R.drawable.viewer_btn_setting_black));
					mImgBtnSetting.setImageDrawable(bgStateSetting);
				}
				else{
					StateListDrawable bgStateBack = new StateListDrawable();
					bgStateBack.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
					bgStateBack.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
					bgStateBack.addState(new int[] {}, 
							getResources().getDrawable(R.drawable.viewer_btn_back_normal_other));
					mImgBtnBack.setImageDrawable(bgStateBack);
					
					StateListDrawable bgStateContent = new StateListDrawable();
					bgStateContent.addState(new int[] {}, 
							getResources().getDrawable(R.drawable.lib_btn_list_sm_other));
					mImgBtnContent.setImageDrawable(bgStateContent);
					
					StateListDrawable bgStateSetting = new StateListDrawable();
					bgStateSetting.addState(new int[] {}, 
							getResources().getDrawable(R.drawable.viewer_btn_setting_other));
					mImgBtnSetting.setImageDrawable(bgStateSetting);
				}
			}			
		}
	}

	/**
	 * ページ数からSeekbar初期化逆表内
	 * @param pageCount ページ数
	 */
	void initSeekPageReverse(int pageCount) {
		// The reversed bar puts page 1 at the far end: max is count - 1 and the thumb starts
		// there. For 10 pages, progress 9 shows page 1 and progress 0 shows page 10.
		mSeekMaxValue = pageCount;
		mSeekPage.setMax(mSeekMaxValue - 1);
		mSeekPage.setProgress(mSeekMaxValue - 1);
		mSeekPage.setOnSeekBarChangeListener(mSeekListenerReverse);
		mTextSeek.setText("1 / " + mSeekMaxValue);
	}
	
	/**
	 * ページSeekbar
	 * @param curPage　現在ページ数
	 */
	public void setSeekProgress(int curPage) {
		// Remembers the shown page, then moves the thumb with the mapping of the active listener.
		// Normal progress is page - 1; reversed progress is mSeekMaxValue - page, so page 3 of 10
		// gives 7.
		mPrePage = curPage;
		if(EPubDataViewer.isReverse()) mSeekPage.setProgress(mSeekMaxValue - curPage);
		else mSeekPage.setProgress(curPage - 1);
	}
	
	void initSeekPage(int pageCount) {
		// On the normal bar progress 0 is page 1 and max is count - 1, so the label adds 1 back to
		// show the count.
		mSeekMaxValue = pageCount - 1;
		mSeekPage.setMax(mSeekMaxValue);
		mSeekPage.setProgress(0);
		mSeekPage.setOnSeekBarChangeListener(mSeekListener);
		mTextSeek.setText("1 / " + (mSeekMaxValue + 1));
	}
	
	
	/**
	 * ページめくる
	 * @param next 右から左
	 * @param isHori 水平フラグ
	 */
	@Override
	public void pageFlip(boolean next,boolean isHori){
        // Turns one page forward or back. Past either end an alert is shown and nothing changes,
        // so a flip to page 0 or to mTotalPage + 1 never reaches setPage.
        int page = 0;
        if(next) {
            page = mCurPage + 1;
            if(page > mTotalPage) { // last page
            	showAlertDialog(R.string.msg_last_page);
                return;
            }
        }
        else {
            page = mCurPage - 1;
            if(page < 1) { // first page
            	showAlertDialog(R.string.msg_first_page);
                return;
            }
        }
        
		// The previous snapshot is recycled before a new one is taken, so at most one flip bitmap
		// is held.
		if(mFlipBitmap != null){
			if(!mFlipBitmap.isRecycled()) mFlipBitmap.recycle();
			mFlipBitmap = null;
		}
		// A snapshot of the visible WebView becomes the flipper background. The animation then
		// shows the old page while the WebView stays hidden until pageForward makes it visible.
		mFlipBitmap = EPubUtil.getBitmapForVisibleRegion(mWebView);
		BitmapDrawable flipDrawable = new BitmapDrawable(getResources(),mFlipBitmap);
		mFlipper.setBackgroundDrawable(flipDrawable);
		
		mIsFlipping = true;
		mWebView.setVisibility(View.INVISIBLE);
		// isHori selects the left animation; otherwise the right one runs.
		if(isHori) mFlipper.setLeftAni();
		else mFlipper.setRightAni();
		setPage(page);
	}
	
	/**
	 * Re-reads display size and density into EPubDataViewer and refreshes the WebView width and
	 * height used by the page split scripts.
	 */
	void checkDisplaySize(){
		Display display = getWindowManager().getDefaultDisplay();
		EPubDataViewer.getIns().setWidth(display.getWidth());
		EPubDataViewer.getIns().setHeight(display.getHeight());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		EPubDataViewer.getIns().setDensity(metrics.densityDpi, metrics.xdpi, metrics.ydpi);
		EPubUtil.LogI(TAG, "def width : " + EPubDataViewer.getIns().getWidth() + " height : " + EPubDataViewer.getIns().getHeight());
		EPubUtil.LogI(TAG, "DisplayMetrics width : " + metrics.widthPixels + " height : " + metrics.heightPixels + " dpi " + metrics.densityDpi);
		mWebHeight = EPubDataViewer.getIns().getWHeight();
		mWebWidth = EPubDataViewer.getIns().getWWidth();
		EPubUtil.LogI(TAG,"check display width : " + mWebWidth + " height : " + mWebHeight);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs; neither layout nor pagination is redone here on a configuration change.
		super.onConfigurationChanged(newConfig);
		EPubUtil.LogI(TAG, "onConfigurationChanged()");
	}
	
	/**
	 * ページを表示する
	 * @param page　ページ数
	 */
	void setPage(int page) {
		// Any page change stops audio first, even when the page is then rejected as out of range.
		stopAudio();
	    if(page < 1 || page > mTotalPage) return;

	    // Search-view loads use the spinner dialog, all other loads the transparent dialog. Both
	    // disable the WebView until they close.
	    if(mJsMode != EPubData.JS_LOAD_TYPE.SEARCH_VIEW) showTranDialog();
        else showProDialog();

	    int file = 0,filePage = 0;
        mPageGap = 0;
	    // Finds the file whose range start to start + pages - 1 contains the page. If no file
	    // matches, file 0 and a gap of 0 are used.
	    for(int i = 0;i < mFileLen;i++) {
	    	EPubPageData data = mFileDataList.get(String.valueOf(i));
	        if(page >= data.getStartPage() 
	        		&& page <= data.getStartPage() + data.getPages() - 1) {
	            file = i;
	            if(EPubDataViewer.isVertical()) {
		            mPageGap = page - data.getStartPage();
	            }
	            else if(EPubDataViewer.isReverse() && EPubDataViewer.getOsLevel() == EPubDataViewer.OS_LEVEL.HIGH) {
	            	filePage = page - data.getStartPage();
	            	mPageGap = data.getPages() - 1 - filePage;
	            }
	            else mPageGap = page - data.getStartPage();
	            break;
	        }
	    }
	    
	    mCurPage = page;
	    // If the file is already loaded, only a scroll is needed. Otherwise the file loads in
	    // NORMAL mode, and pageForward runs from jsNormalEnd once the script finishes; SEARCH_VIEW
	    // mode is kept so the highlight script runs instead.
	    if(mPreFilePage == file) {
	    	pageForward();
	    }
	    else {
	    	showTranDialog();
		    mPreFilePage = file;
		    if(mJsMode != EPubData.JS_LOAD_TYPE.SEARCH_VIEW) mJsMode = EPubData.JS_LOAD_TYPE.NORMAL;
		    mCurFile = mFileList.get(file);
		    loadUrl(mCurFile);
	    }
	}
	
	/**
	 * Finishing from the top screen clears mIsForceFinish, so onDestroy saves the reading state.
	 */
	public void finishFromTop() {
		mIsForceFinish = false;
		finish();
	}

	/**
	 * EBookCommonDataへ登録・解除
	 */
	void setCommonViewer(boolean set) {
		// false stores null, which removes the registration.
		EBookCommonData.setEpubImgViewer(set ? this : null);
	}
	
    @SuppressLint("NewApi")
	@Override
    protected void onDestroy() {
    	
    	EPubUtil.LogI(TAG, "onDestroy()");
        // Each teardown step sits in its own try, so one failure does not stop the later cleanup.
        // The log and save steps still use EPubDataViewer.getIns(), so setInsNull must stay after
        // them.
        try {
        	stopAllDialog();
        }
        catch (Exception e) {}

        if(mIsLog) {
        	try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String closeTime = sdf.format(new Date());
				String device = "";
				// Builds a query string from device type (tablet or phone by screen size), book
				// code, login ids, download way, and open and close times.
				if(EPubDataViewer.getIns().isLargeScreen()) device = "device=android_tab&code=";
				else device = "device=android_phone&code=";
				
				String id = EBookDataViewer.getLoginEmId(EPubImgViewer.this.getApplicationContext());
				String uid = EBookDataViewer.getLoginUId(EPubImgViewer.this.getApplicationContext());
				// The log is sent only when both login ids are non-null and non-empty; it runs as
				// a LogTask.
				if(uid != null && !"".equals(uid) && id != null && !"".equals(id)) {
					String logParam = device + EPubTask.getCurCode() + "&id=" + id + "&uid=" + uid;
					logParam += "&download_way=d&open_time=" + mStartTime + "&close_time=" + closeTime;
					EBookUtil.LogI(TAG, "log param : " + logParam);
					LogTask task = new LogTask();
					task.execute(logParam);
				}
        	}
        	catch(Exception e) {
        		EBookUtil.LogE(TAG, "error destory log " + e.getMessage());
        	}
        }
        
        try {
    		stopAudio();
        }
        catch(Exception e) {}
    	
        // Reading state is saved only after a normal finish. The last page is stored as a fraction
        // and only when mTotalPage > 0, which avoids dividing by zero: page 30 of 120 stores 0.25.
        if(!mIsForceFinish) {
        	try {
		        if(mTotalPage > 0) EPubDBManager.getInstance(this).insertLastpage(EPubTask.getCurCode(), (float)mCurPage/mTotalPage);
		        EPubDBManager.getInstance(this).insertFave(EPubTask.getCurCode(), EPubDataViewer.getIns().getFavList());
		        // The saved text gap is the size difference from the default, e.g. 18 - 16 = 2;
		        // startViewer reads it back on the next open.
		        EPubDBManager.getInstance(this).insertTextGap(EPubTask.getCurCode(), mTxtSize - mDefSize);
        	}
        	catch(Exception e) {
        		EPubUtil.LogE(TAG, "destroy error 1 : " + e.getMessage());
        	}
        }
        try {
	        EPubDataViewer.getIns().clearData();
        }
        catch(Exception e) {
        	EPubUtil.LogE(TAG, "destroy error 2 : " + e.getMessage());
        }
        
        try {
	        setCommonViewer(false);
	        EPubDataViewer.putViewPath(this, null);
        }
        catch(Exception e) {
        	EPubUtil.LogE(TAG, "destroy error 3 : " + e.getMessage());
        }
        
        try {
	        EPubDBManager.destroy();
	        mSearchList.clear();
	        if(mContentList != null) mContentList.clear();
        }
        catch(Exception e) {
        	EPubUtil.LogE(TAG, "destroy error 4 : " + e.getMessage());
        }
        
        try {
	    	// WebView history and cache are cleared and the client detached before the reference
	    	// is dropped. trimCache then deletes the app cache directory.
	    	mWebView.clearHistory();
	        mWebView.clearCache(true);
			mWebView.setWebViewClient(null);
			trimCache(this);
			mWebView = null;
			EPubDataViewer.setInsNull();
        }
        catch(Exception e) {
        	EPubUtil.LogE(TAG, "destroy error 5 : " + e.getMessage());
        }
        
        try {
			// Removes the WebView database files; failures are ignored.
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
        }
        catch(Exception e) {}
        
		super.onDestroy();
    }

    /**
     * Percent scale that fits content of the given width to the display width, truncated to an
     * int. A 1080 px display and width 595 give 1080 / 595 * 100 = 181.5, so 181.
     */
    int getScale(int width){
    	int defWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(); 
    	Double val = new Double(defWidth)/new Double(width);
    	val = val * 100d;
    	return val.intValue();    	
    }
    
	/**
	 * Configures the WebView once, then starts the load chain. stopWeb loads the stop page in
	 * PRE_START mode, and its finish leads through jsProcessStop to checkPageProcess.
	 */
	private void startViewer() {
		mWebHeight = EPubDataViewer.getIns().getWHeight();
		mWebWidth = EPubDataViewer.getIns().getWWidth();
		mWebView.setWebViewClient(new WebViewClientClass());
        mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// Exposes JsHandler to page scripts under the name jshandler; every script injected here
		// reports back through it.
		mWebView.addJavascriptInterface(new JsHandler(), "jshandler");
		int scale = getScale(mMetaWidth);
		mWebView.setInitialScale(scale);
		
		int height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight(); 
    	// Portrait mode pads the top of the WebView area by getPaddingTop, truncated to an int.
    	// Landscape has no padding.
    	Double val = getPaddingTop(height, scale);
		EBookUtil.LogI(TAG, "height " + height + " scale " + scale + " val " + val);
		if(EPubDataViewer.getScreenMode() == EPubDataViewer.SCREEN_MODE_PORT) mLayWebview.setPadding(0, val.intValue(), 0, 0);
		else mLayWebview.setPadding(0, 0, 0, 0);
		
		
		// A saved positive text gap is applied before the first load, so pagination uses the
		// restored size. setTextSize keeps +2 or +4, clamps larger gaps to +4 and resets any other
		// value.
		int gap = EPubDBManager.getInstance(this).getTextGap(EPubTask.getCurCode());
		if(gap > 0) setTextSize(gap);
		stopWeb();
		mFlipper.setDisplayedChild(0);
		mFlipper.setDeltaGap(140.0f);
	}
	
	
	
	/**
	 * The divisor is scale integer-divided by 15, 7 or 9, depending on the width bracket. For
	 * width over 800, height 1920 and scale 181: 181 / 15 = 12, so 1920 / 12 = 160.0.
	 */
	Double getPaddingTop(int height, int scale) {
		
		if (EPubDataViewer.getWidth() > 800) return new Double(height) / new Double(scale / 15);
		else if (EPubDataViewer.getWidth() > 720) return new Double(height) / new Double(scale / 7);
		else return new Double(height) / new Double(scale / 9);
	}

	/**
	 * Deletes the whole cache directory, itself included. Any exception is ignored.
	 */
	public static void trimCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} 
		catch (Exception e) {}
	}

	/**
	 * Depth-first delete: children are removed before their directory, and the first child that
	 * fails stops the walk and returns false. A plain file is just deleted.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) return false;
			}
		}
		return dir.delete();
	}
	
	/**
	 * PRE_START makes onPageFinished run jsProcessStop, which starts pagination. loadStopPage
	 * loads the same page without changing the mode.
	 */
	private void stopWeb() {
		mJsMode = EPubData.JS_LOAD_TYPE.PRE_START;
		mWebView.loadUrl(EPubTask.getStopPath());		
	}
	
	/**
	 * Stores the path as the current view path when it is unset or different, then loads it.
	 * pageCalc maps this stored path back to a file index.
	 */
	void loadUrl(String path) {
		
		String curPath = EPubDataViewer.getViewPath(this);
		if(curPath == null) EPubDataViewer.putViewPath(this,path);
		else if(!curPath.equals(path)) EPubDataViewer.putViewPath(this, path);
		mWebView.loadUrl(EPubDataViewer.URL_SCHEME + path);		
	}
    
    /**
     * Loads a contents entry or link target and picks the script mode. LIST runs the list script,
     * which reports back through jsListEnd. LIST_ONLY_PAGE runs no script and only recomputes the
     * page 500 ms after the load. Both end in pageCalc.
     */
    private void loadUrlList(String pageUrl, int pageIdx) {
    	showProDialog();
    	mJsMode = EPubData.JS_LOAD_TYPE.LIST_ONLY_PAGE;
    	
    	// A '#' after position 0 marks a fragment; the view path stores the path without it.
    	int pinTag = pageUrl.lastIndexOf("#");
    	String curPath = EPubDataViewer.getViewPath(this);
    	boolean isSetViewPath = false;
    	String htmlPath = null;
    	if(pinTag > 0) htmlPath = pageUrl.substring(0,pinTag);
    	else htmlPath = pageUrl;
    	
    	// Reopening the same contents entry always uses LIST.
    	if(mPreContentIdx == pageIdx && pageIdx != FROM_LINK){
    		mJsMode = EPubData.JS_LOAD_TYPE.LIST;
    	}
    	else{
    		if(pinTag > 0){
    			htmlPath = htmlPath.substring(0,pinTag);
    			isSetViewPath = true;
    		}
    		// LIST_ONLY_PAGE remains only for a fragment URL into the file already shown, e.g.
    		// ch2.html#s3 while ch2.html is loaded. A fragment-free URL or a new file sets the
    		// view path and uses LIST.
    		if(curPath == null || !isSetViewPath) {
    			EPubDataViewer.putViewPath(this, htmlPath);
    			mJsMode = EPubData.JS_LOAD_TYPE.LIST;
    		}
    		else if(!curPath.equals(htmlPath)) {
    			EPubDataViewer.putViewPath(this, htmlPath);
    			mJsMode = EPubData.JS_LOAD_TYPE.LIST;
    		}
    	}

		// pageCalc reads mPreListUrl: in reversed HIGH mode a URL without '#' puts the view at the
		// file's last offset.
		mPreContentIdx = pageIdx;
		mPreListUrl = pageUrl;
		mWebView.loadUrl(EPubDataViewer.URL_SCHEME + pageUrl);
	}

    /**
     * Quit confirmation. Yes runs the base back handling; no only closes the dialog.
     */
    private void showQuesMsg() {
		new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.quit_question_msg)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 EPubImgViewer.super.onBackPressed();
					}
				}).setNegativeButton(R.string.no, null).show();
    }
    
    /**
     * Hides the search panel, clears the results and returns to SKIP mode, then posts message 5001
     * after 3 s.
     */
    private void closeSearch() {
		mRellaySearch.setVisibility(View.GONE);
		mJsMode = EPubData.JS_LOAD_TYPE.SKIP;
		mSearchList.clear();
		mHandler.sendEmptyMessageDelayed(5001, 3000);
    }
	
    /**
     * Back closes the search panel first, then the contents panel, and only when neither is open
     * asks whether to quit.
     */
    @Override
	public void onBackPressed() {
		if(mRellaySearch.getVisibility() == View.VISIBLE) closeSearch();
		else if(mContentsLayout.getVisibility() == View.VISIBLE) mContentsLayout.setVisibility(View.GONE);
		else showQuesMsg();
	}
	
    // ページ処理終了JS呼び出し
	void jsProcessPaging(WebView view){
		// Paging script: adjusts images, splits the page by mWebWidth x mWebHeight in the vertical
		// or horizontal variant, and defines startJs to report through jsPagingEnd.
		if(EPubDataViewer.isVertical()) view.loadUrl("javascript:" + 
	    			EPubData.getImgAdjustJs() + EPubData.getVertiPageSplitJs(mWebWidth, mWebHeight) + EPubData.getVertiPageCountJs() + 
	    	    	"function startJs(){jshandler.jsPagingEnd(1)}");
        else view.loadUrl("javascript:" + 
	    			EPubData.getImgAdjustJs() + EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight) + EPubData.getHoriPageCountJs() + 
	    	    	"function startJs(){jshandler.jsPagingEnd(1)}");
		// Each jsProcess method needs its two loads in this order: the first defines startJs and
		// its helpers, the second calls it.
		view.loadUrl("javascript:startJs()");
	}
	        
    // 通常読み込みJS呼び出し
	void jsProcessNormal(WebView view){
    	// Normal display script: image adjust, horizontal split, search, audio, meta and video
    	// checks. normalEnd reports back through jsNormalEnd with the meta size and audio path.
    	view.loadUrl("javascript:" + 
    	    		"function startJs(){normalEnd();}" +
                    EPubData.getImgAdjustJs() + EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight) +  
        	    		EPubData.getSearchJs() + EPubData.getCheckAudioJs() + EPubData.getCheckMetaJs() + 
        	    			EPubData.getNormalEnd() + EPubData.getCheckVideoJs());
    	view.loadUrl("javascript:startJs()");
	}
        
    // 目次からページ表示時のＪＳ
    void jsProcessList(WebView view) {
    	// The list script for contents and link jumps uses the vertical split and the vertical
    	// search helpers. listEnd reports back through jsListEnd.
    	view.loadUrl("javascript:function startJs(){listEnd();}" +
                EPubData.getImgAdjustJs() + EPubData.getVertiPageSplitJs(mWebWidth, mWebHeight) + EPubData.getSearchVertiJs() + 
                	EPubData.getCheckAudioJs() + EPubData.getListEnd() + EPubData.getCheckVideoJs());
    	view.loadUrl("javascript:startJs()");
    }
    
    /**
     * 検索開始JS呼び出し
     * @param view WebView
     */
    private void jsProcessSearch(WebView view) {
    	// Search script: startJs highlights every match of mSearchedText, escaped for a
    	// single-quoted JS string, with the split and search helpers for the current direction.
    	if(EPubDataViewer.isVertical()) {
		    String runScript = "function startJs(){" +
		        	"MyApp_HighlightAllOccurencesOfString('" + escapeJs(mSearchedText) + "');" + 
		        	"}";
			view.loadUrl("javascript:" + runScript + EPubData.getImgAdjustJs() + EPubData.getVertiPageSplitJs(mWebWidth, mWebHeight) 
					+ EPubData.getSearchVertiJs());
    	}
    	else {
    		String runScript = "function startJs(){" +
    	        	"MyApp_HighlightAllOccurencesOfString('" + escapeJs(mSearchedText) + "');" + 
    	        	"}";
		    view.loadUrl("javascript:" + runScript + EPubData.getImgAdjustJs() + EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight) 
		    		+ EPubData.getSearchJs());
    	}
    	view.loadUrl("javascript:startJs()");
    }

    /**
     * 検索表示JS呼び出し
     * @param view WebView
     */
    private void jsProcessSearchView(WebView view) {
    	// Same structure as jsProcessSearch, but startJs calls startHighlight.
    	if(EPubDataViewer.isVertical()) {
		    String runScript = "function startJs(){" +
		        	"startHighlight('" + escapeJs(mSearchedText) + "');" + 
		        	"}";
			view.loadUrl("javascript:" + runScript + EPubData.getImgAdjustJs() + EPubData.getVertiPageSplitJs(mWebWidth, mWebHeight) 
					+ EPubData.getSearchVertiJs());
    	}
    	else {
    		String runScript = "function startJs(){" +
    	        	"startHighlight('" + escapeJs(mSearchedText) + "');" + 
    	        	"}";
		    view.loadUrl("javascript:" + runScript + EPubData.getImgAdjustJs() + EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight) 
		    		+ EPubData.getSearchJs());
    	}
    	view.loadUrl("javascript:startJs()");
    }
    
    // 停止時JS呼び出し
	void jsProcessStop(WebView v){
        // Runs when the stop page finishes in PRE_START mode, and starts pagination for the
        // current text gap and orientation.
        checkPageProcess(mTxtSize - mDefSize, EPubDataViewer.getScreenMode() == EPubDataViewer.SCREEN_MODE_LAND);
	}
	
    /**
     * Stores the text so later search loads can highlight it again, and calls the highlight
     * function defined by a script injected earlier.
     */
    void requestsearch(String search) {
    	mSearchedText = search;
        mWebView.loadUrl("javascript:MyApp_HighlightAllOccurencesOfString('" + escapeJs(search) + "')");
    }
    
    /**
     * Same as requestsearch, but through startHighlight.
     */
    void requestsearchView(String search) {
    	mSearchedText = search;
        mWebView.loadUrl("javascript:startHighlight('" + escapeJs(search) + "')");
    }

    // JSの文字列リテラル用にエスケープ
    private static String escapeJs(String text) {
    	// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
    	// not doubled again: it's becomes it\'s. A null input returns null.
    	if(text == null) return null;
    	return text.replace("\\", "\\\\").replace("'", "\\'")
    			.replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * The delayed second load after pagination. It clears both reload flags and loads the current
     * file in NORMAL mode; with mIsFirstRun now false, playMp3 can run.
     */
    private void firstPage(){
    	EBookUtil.LogI(TAG, " first run refresh page");
		mIsChangeSize = false;
		mIsFirstRun = false;
		mJsMode = EPubData.JS_LOAD_TYPE.NORMAL;
		loadUrl(mCurFile);
    }
    
    /**
     * ページ表示
     */
    private void pageForward() {
    	// Scrolls to the page offset within the file. With width 1080 and mPageGap 2, scrollX
    	// becomes 2160.
    	if(EPubDataViewer.isVertical()) mWebView.scrollTo(0,mPageGap * EPubDataViewer.getIns().getHeight());
        else mWebView.scrollTo(mPageGap * EPubDataViewer.getIns().getWidth(),0);
        setSeekProgress(mCurPage);
        // The first display after checkPageProcess is followed 500 ms later by a reload of the
        // same file through MSG_FIRST_PAGE. The dialog stays open until that reload ends.
        if(mIsFirstRun){
        	mIsFirstRun = false;
        	mIsChangeSize = false;
        	mHandler.sendEmptyMessageDelayed(MSG_FIRST_PAGE, 500);
        	return;
        }
        // A meta width change found by checkSize reloads the file in NORMAL mode, so the new scale
        // and padding take effect.
        if(mIsChangeSize){
        	EBookUtil.LogI(TAG, "size change or first run refresh page");
        	mIsChangeSize = false;
        	mIsFirstRun = false;
    		mJsMode = EPubData.JS_LOAD_TYPE.NORMAL;
    		loadUrl(mCurFile);
        }
        else{
	        // After a flip the WebView is shown again, and the dialog is closed 500 ms later
	        // through MSG_FLIP_DELAYED.
	        if(mIsFlipping){
	        	mWebView.setVisibility(View.VISIBLE);
				mFlipper.setDisplayedChild(0);
				mIsFlipping = false;
				// ダイアログ停止
				mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_FLIP_DELAYED, 500);
	        }
	        else stopAllDialog();
        }
    }
    
    // リンクページ表示(JS呼び出し後)
    private void pageCalcFromInnerLink() {
    	// Link version of pageCalc, run 500 ms after a SKIP-mode page finish. Resetting
    	// mPreFilePage makes the next setPage reload the file.
    	mPreFilePage = -1;
    	String curPath = EPubDataViewer.getViewPath(this);
    	int plus = 0;
    	int file = 0;
    	
        // Finds the index of the current view path; if it is not in the list, file 0 is used.
        for(int i = 0;i < mFileLen;i++) {
            if(curPath.equals(mFileList.get(i))){
                file = i;
                break;
            }
        }
    	int startPage = mFileDataList.get(String.valueOf(file)).getStartPage();
    	int pages = mFileDataList.get(String.valueOf(file)).getPages();
        EPubUtil.LogI(TAG,"file idx : " + file + " startPage : " + startPage + ", pages" + pages);
    	
        // The offset is the scroll position plus a tenth of a page, divided by the page size.
        // Height 1000 and scrollY 1950 give 2050 / 1000 = 2.
        if(EPubDataViewer.isVertical()) {
        	int val = mWebView.getScrollY();
    		val += (int)(EPubDataViewer.getIns().getHeight() * 0.1f);
    		EPubUtil.LogI(TAG, "scroll y " + val);
        	if(val <= 0) plus = 0;
        	else plus = val / EPubDataViewer.getIns().getHeight();

        	mCurPage = startPage + plus;
        }
        else if(EPubDataViewer.getOsLevel() == EPubDataViewer.OS_LEVEL.HIGH 
        		&& EPubDataViewer.isReverse() && mPreListUrl.lastIndexOf("#") < 0) {
        	// In reversed HIGH mode with a fragment-free URL, the page number is the file's start
        	// and the scroll goes to the last offset, pages - 1.
        	plus = pages - 1;
        	mCurPage = startPage;
        }
        else {
        	int val = mWebView.getScrollX();
    		val += (int)(EPubDataViewer.getIns().getWidth() * 0.1f);
    		EPubUtil.LogI(TAG, "scroll x " + val);
        	if(val <= 0) plus = 0;
        	else plus = val / EPubDataViewer.getIns().getWidth();         
        	mCurPage = startPage + plus;
        }
        
        setSeekProgress(mCurPage);
        pageAdjust(plus);
        
        stopAllDialog();
    }
    
    /**
     * Snaps the scroll to the exact page boundary for the offset.
     */
    private void pageAdjust(int plus) {
        if(EPubDataViewer.isVertical()) mWebView.scrollTo(0,plus * EPubDataViewer.getIns().getHeight());
        else mWebView.scrollTo(plus * EPubDataViewer.getIns().getWidth(),0);
    }
    
    /**
     * ページ処理後リアル表示
     */
    private void pageCalc() {

    	// Maps the WebView scroll back to a page after a list load (MSG_CALC_PAGE), then updates
    	// the seek bar, snaps the scroll and closes dialogs. mPreFilePage = -1 makes the next
    	// setPage reload the file.
    	mPreFilePage = -1;
    	String curPath = EPubDataViewer.getViewPath(this);
    	int plus = 0;
    	int file = 0;
    	
        for(int i = 0;i < mFileLen;i++) {
            if(curPath.equals(mFileList.get(i))){
                file = i;
                break;
            }
        }
    	int startPage = mFileDataList.get(String.valueOf(file)).getStartPage();
    	int pages = mFileDataList.get(String.valueOf(file)).getPages();
        EPubUtil.LogI(TAG,"file idx : " + file + " startPage : " + startPage + ", pages" + pages);
    	
        if(EPubDataViewer.isVertical()) {
        	int val = mWebView.getScrollY();
    		val += (int)(EPubDataViewer.getIns().getHeight() * 0.1f);
    		EPubUtil.LogI(TAG, "scroll y " + val);
        	if(val <= 0) plus = 0;
        	else plus = val / EPubDataViewer.getIns().getHeight();

        	mCurPage = startPage + plus;
        }
        else if(EPubDataViewer.getOsLevel() == EPubDataViewer.OS_LEVEL.HIGH 
        		&& EPubDataViewer.isReverse() && mPreListUrl.lastIndexOf("#") < 0) {
        	plus = pages - 1;
        	mCurPage = startPage;
        }
        else {
        	// A position up to a tenth of a page short of a boundary counts as the next page.
        	// Width 1080 and scrollX 2100 give 2208 / 1080 = 2, while scrollX 2000 gives 2108 /
        	// 1080 = 1.
        	int val = mWebView.getScrollX();
    		val += (int)(EPubDataViewer.getIns().getWidth() * 0.1f);
    		EPubUtil.LogI(TAG, "scroll x " + val);
        	if(val <= 0) plus = 0;
        	else plus = val / EPubDataViewer.getIns().getWidth();         
        	mCurPage = startPage + plus;
        }
        
        EPubUtil.LogI(TAG,"pageCalc plus " + plus + " width " + EPubDataViewer.getIns().getWidth() + " curpage : " + mCurPage);
        setSeekProgress(mCurPage);
        pageAdjust(plus);
        
        stopAllDialog();
    }
    
	/**
	 * Stops the player if it is playing, then releases it. The field is nulled so the next audio
	 * creates a new player.
	 */
	public void stopAudio() {
		if(mMediaPlayer != null) {
			if(mMediaPlayer.isPlaying()) mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
    
    /**
     * Reads the digits between "width=" and the next comma: "width=768, height=1024" gives 768.
     * Any parse error is logged and leaves the scale as it was.
     */
    private void checkSize(String metaSize) {
    	try {
    		int startPos = metaSize.indexOf("width=") + "width=".length();
    		String width = metaSize.substring(startPos, metaSize.indexOf(",", startPos));
    		EBookUtil.LogI(TAG, "width check : " + width);
    		int tempWidth = Integer.parseInt(width);
    		// Only a new width rescales. The initial scale and top padding are recomputed as in
    		// startViewer, and mIsChangeSize asks pageForward for a reload.
    		if(mMetaWidth != tempWidth){
    			mMetaWidth = tempWidth;
    			int scale = getScale(mMetaWidth);
    			mWebView.setInitialScale(scale);
    			
    			int height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight(); 
    	    	Double val = getPaddingTop(height, scale);
    			EBookUtil.LogI(TAG, "height " + height + " scale " + scale + " val " + val);
    			if(EPubDataViewer.getScreenMode() == EPubDataViewer.SCREEN_MODE_PORT) mLayWebview.setPadding(0, val.intValue(), 0, 0);
    			else mLayWebview.setPadding(0, 0, 0, 0);
    			
    			mIsChangeSize = true;
    		}
    	}
    	catch(Exception e) {
    		EBookUtil.LogE(TAG, "error meta " + e.getMessage());
    	}
    }
    
    /**
     * HTMLに含まれた動画を再生する
     * @param path 動画ファイルパス
     */
    private void playVideoFromHtml(String path) {
        // Resolves a video path against the current file's directory: './video/a.mp4' with current
        // file '/b/OEBPS/p1.html' becomes '/b/OEBPS/video/a.mp4'. Audio stops first.
        stopAudio();
    	if(path.substring(0,1).equals(".")) path = path.substring(1);
    	String baseDir = mCurFile.substring(0, mCurFile.lastIndexOf("/"));
    	String makePath = baseDir + path;
        File playFile = new File(makePath);
        // Paths that resolve outside the content directory, such as ones climbing with '..', are
        // refused and only logged.
        if(!isInsideDir(new File(baseDir), playFile)) {
        	EPubUtil.LogE(TAG, "playVideo invalid path " + path);
        	return;
        }
        File binFile = EBookUtil.getEpubVideoFile(path);
        if(!binFile.exists()) {
        	EPubVideoTask task = new EPubVideoTask(this);
        	task.execute(playFile,binFile);
        }
        else {
        	Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.setDataAndType(Uri.fromFile(binFile), "video/*");
        	startActivity(intent);
        }
    }
    
    private void playMp3(String path) {
    	// Audio is skipped during the first display; it plays on the reload that firstPage
    	// triggers.
    	if(mIsFirstRun) return;
    	String makePath = path;
    	if(makePath.substring(0,1).equals(".")) makePath = makePath.substring(1);
    	String baseDir = mCurFile.substring(0, mCurFile.lastIndexOf("/"));
    	makePath = baseDir + makePath;
    	
    	File audFile = new File(makePath);
    	if(!isInsideDir(new File(baseDir), audFile)) {
    		EPubUtil.LogE(TAG, "playAudio invalid path " + path);
    		return;
    	}
    	
        FileInputStream fileIn = null;
        try {
        	fileIn = new FileInputStream(audFile);
        }
        catch(Exception e) {
        	EPubUtil.LogE(TAG, "playAudio file " + e.getMessage());
        }
        EPubUtil.LogI(TAG, "path " + makePath);
        if(fileIn == null) return;
        try {
        	
            // Any playing audio is released before the new player is built. prepare() is
            // synchronous, so playback starts right after it on the main thread.
            stopAudio();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(fileIn.getFD());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        }
        catch (IllegalArgumentException e) {
        	EPubUtil.LogE(TAG, "playAudio IllegalArgumentException " + e.getMessage());
        }
        catch (IllegalStateException e) {
        	EPubUtil.LogE(TAG, "playAudio IllegalStateException " + e.getMessage());
        }
        catch (IOException e) {
        	EPubUtil.LogE(TAG, "playAudio IOException " + e.getMessage());
        }
        finally {
        	try {
        		// The input stream is closed once the player is set up or has failed, whichever
        		// happens.
        		fileIn.close();
        	}
        	catch (IOException e) {}
        }
    }
    
    // ファイルがディレクトリ配下にあるか確認
    private static boolean isInsideDir(File dir, File target) {
    	// Compares canonical paths, which resolve '..' and links. The separator suffix keeps
    	// '/a/bc' from counting as inside '/a/b', and the directory itself is not inside. An
    	// IOException counts as outside.
    	try {
    		String dirPath = dir.getCanonicalPath();
    		String targetPath = target.getCanonicalPath();
    		return targetPath.startsWith(dirPath + File.separator);
    	}
    	catch(IOException e) {
    		return false;
    	}
    }
    
    /////////////////////////ページ処理開始//////////////////////////////////
    private void startProcessPage() {
    	// A book with no content file has nothing to show, so the viewer closes.
    	if(mFileList.isEmpty()) {
    		finish();
    		return;
    	}
    	// Requests the orientation that matches the stored screen mode before any file is
    	// measured.
    	if(EPubDataViewer.getScreenMode() == EPubDataViewer.SCREEN_MODE_LAND) {
    		EPubUtil.LogI(TAG, "startProcessPage set screen mode land");
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
    	else {
    		EPubUtil.LogI(TAG, "startProcessPage set screen mode port");
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
    	// Horizontal progress dialog with one step per file.
    	showProgressDialog(mFileLen);
    	mFileDataList.clear();
    	mLayout.setVisibility(View.VISIBLE);
    	// Keeps the reading position as a fraction before the counters are reset.
    	if(mCurPage != 1) mPrePagePosition = (float)mCurPage/mTotalPage;
    	else mPrePagePosition = 0;
    	// Counter reset: mPrePage is the next start page (1) and mTotalPage restarts at 0.
    	// mCurPage is set after the load call, which returns before the page renders.
    	mPrePage = 1;
    	mTotalPage = 0;
    	mFileLen = mFileList.size();
    	mCurrentFileIdx = 0;
    	loadWebForPage(mFileList.get(mCurrentFileIdx));
    	mCurPage = 1;
    }
    
    private void loadWebForPage(String path) {
    	// PAGING mode makes onPageFinished inject the paging script for each file.
    	mJsMode = EPubData.JS_LOAD_TYPE.PAGING;
		mWebView.loadUrl(EPubDataViewer.URL_SCHEME + path);
    }
    
    // 単独ページ毎のJS処理後
    private void forwardPageProcess(int pageCount) {
    	// Adds one file to the page map, starting where the previous file ended. Three files of 1
    	// page each get starts 1, 2 and 3 and a total of 3.
    	mTotalPage += pageCount;
    	mFileDataList.put(String.valueOf(mCurrentFileIdx), new EPubPageData(mPrePage, pageCount));
    	EPubUtil.LogI(TAG,"cur idx : " + mCurrentFileIdx + " prePage " + mPrePage + " pagecount " + pageCount);
    	mPrePage +=pageCount;
    	mCurrentFileIdx++;
    	setProgressV(mCurrentFileIdx);
        // Loads the next file until all are done. After the last one the map is final and the
        // viewer is set up for reading.
        if(mCurrentFileIdx < mFileLen) loadWebForPage(mFileList.get(mCurrentFileIdx));
        else {
        	mJsMode = EPubData.JS_LOAD_TYPE.SKIP;
        	mPreFilePage = -1;
        	stopAllDialog();
        	mLayout.setVisibility(View.GONE);
        	EPubUtil.LogI(TAG, "forwardPageProcess total page " + mTotalPage);
        	for(int i = 0;i < mFileLen;i++) {
        		EPubUtil.LogI(TAG, "file " + i + "start page : " + mFileDataList.get(String.valueOf(i)).getStartPage() 
        				+ " pages : " + mFileDataList.get(String.valueOf(i)).getPages());
        	}
        	if(EPubDataViewer.isReverse()) initSeekPageReverse(mTotalPage);
        	else initSeekPage(mTotalPage);
        	if(mPrePagePosition != 0) {
        		EPubUtil.LogI(TAG, "page position : " + mPrePagePosition);
        		mCurPage = Math.round(mTotalPage * mPrePagePosition);
        		mPrePagePosition = 0;
        	}
        	// Saves the map under book code, gap and orientation unless one is already stored. The
        	// next open with the same settings then skips pagination.
        	if(EPubDBManager.getInstance(this).isPagingData(EPubTask.getCurCode(), mGap, mIsLand) < 1)
        	EPubDBManager.getInstance(this).insertPagingData(EPubTask.getCurCode(), mGap, mIsLand, mFileDataList);
        	// Posts message 5001 after 5 s, updates the favourite pages for the new total and
        	// shows the current page.
        	mHandler.sendEmptyMessageDelayed(5001, 5000);
			EPubDataViewer.getIns().processFavPage(mTotalPage);
			setPage(mCurPage);
			// Only after the first page map of this activity does a saved last page offer to
			// resume.
			if(!isInit) {
				isInit = true;
				float lastpage = EPubDBManager.getInstance(this).getLastpage(EPubTask.getCurCode());
				if(lastpage != 0) showLastpageDialog(lastpage);
			}
        }
    }

    /**
     * ダイアログ表示（WebView操作NG）
     */	
	private void showTranDialog() {
        // Shows the transparent blocking dialog unless a dialog is already up, so at most one of
        // the two dialogs exists.
        if(mProgress == null && ePubDialog == null) {
        	mWebView.setEnabled(false);
        	mWebView.setClickable(false);
        	mIsLoading = true;
        	EPubUtil.LogI(TAG, "showTranDialog");
        	ePubDialog = new EPubProDialog(this);
        	ePubDialog.setCancelable(false);
        	ePubDialog.show();
        }
	}
	
	 /**
	 * ダイアログ停止
	 */
	private void stopTranDialog() {
	   // Closing re-enables the WebView and clears mIsLoading.
	   if(ePubDialog != null) {
		      if(ePubDialog.isShowing()) ePubDialog.dismiss();
		      ePubDialog = null;
	     	  EPubUtil.LogI(TAG, "stopTranDialog");
			  mIsLoading = false;
	          mWebView.setEnabled(true);
	          mWebView.setClickable(true);
	   }
	}
	
    /**
     * ダイアログ表示（WebView操作OK）
     */
    private void showProDialog(){
        // Spinner variant with the pro_trans style; it follows the same one-dialog rule.
        if(mProgress == null && ePubDialog == null) {
        	mWebView.setEnabled(false);
        	mWebView.setClickable(false);
        	mIsLoading = true;
        	EPubUtil.LogI(TAG, "showProDialog");
        	mProgress = new ProgressDialog(this,R.style.pro_trans);
        	mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	mProgress.setCancelable(false);
        	mProgress.show();
        }
    }
    
    /**
     * Horizontal bar with max = file count, used by pagination; setProgressV advances it.
     */
    private void showProgressDialog(int fileCount) {
        if(mProgress == null && ePubDialog == null) {
        	mWebView.setEnabled(false);
        	mWebView.setClickable(false);
        	mIsLoading = true;
        	EPubUtil.LogI(TAG, "showProDialog");
        	mProgress = new ProgressDialog(this);
        	mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	mProgress.setMax(fileCount);
        	mProgress.setCancelable(false);
        	mProgress.show();
        }
    }
    
    /**
     * Makes sure the spinner is shown, replacing the transparent dialog when that one is up.
     */
    private void forceProDialog(){
    	if(mProgress != null) return;
    	if(ePubDialog != null) stopTranDialog();
    	showProDialog();
    }

    /**
     * Updates the bar only while it is showing.
     */
    private void setProgressV(int cur){
    	if(mProgress != null && mProgress.isShowing()) mProgress.setProgress(cur);
    }

     /**
     * ダイアログ停止
     */
    private void stopProDialog(){
       if(mProgress != null) {
 	      if(mProgress.isShowing()) mProgress.dismiss();
 	      mProgress = null;
      	  EPubUtil.LogI(TAG, "stopProDialog");
          mIsLoading = false;
          mWebView.setEnabled(true);
          mWebView.setClickable(true);
       }
    }
     
	/**
	 * ダイアログ停止
	 */
	private void stopAllDialog() {
		// Closes whichever dialog is showing; calling it with none up does nothing.
		stopTranDialog();
		stopProDialog();
	}
	
	/**
	 * One-button alerts; the button just closes the dialog.
	 */
	public void showAlertDialog(int msg) {
		new AlertDialog.Builder(this).setCancelable(false).setMessage(msg).setNegativeButton(R.string.yes, null).show();
	}
	
	public void showAlertDialog(String msg) {
		new AlertDialog.Builder(this).setCancelable(false).setMessage(msg).setNegativeButton(R.string.yes, null).show();
	}
	
	/**
	 * 保存済みのページ情報があれば使い、なければページ処理を開始する
	 * @param gap 文字サイズの差
	 * @param isLand 横画面フラグ
	 */
	void checkPageProcess(int gap, boolean isLand) {
		// Entry point for pagination and repagination. It records gap and orientation and sets
		// mIsFirstRun, then reuses a cached map for (book code, gap, isLand) when the database has
		// one, or paginates otherwise.
		mGap = gap;
		mIsLand = isLand;
		mIsFirstRun = true;
		HashMap<String, EPubPageData> pagingData = EPubDBManager.getInstance(this)
				.getEpubPagingData(EPubTask.getCurCode(), gap, isLand);
		// No cached map: empties the existing map or creates one, then paginates file by file.
		if(pagingData == null) {
			if(mFileDataList != null) mFileDataList.clear();
			else mFileDataList = new HashMap<String, EPubPageData>();
			startProcessPage();
		}
		else {
			showProDialog();
			// The current position is kept as a fraction so the same spot can be found after
			// re-pagination changes the total. Example: page 5 of 10 gives 0.5, which maps to page
			// 6 if the new total is 12, rounded to the nearest page.
			if(mCurPage != 1) mPrePagePosition = (float)mCurPage/mTotalPage;
			else mPrePagePosition = 0;
			if(mFileDataList != null) {
				mFileDataList.clear();
				mFileDataList = null;
			}
			mFileDataList = pagingData;
			// Total pages = last file's start + pages - 1. Five 1-page files give 5 + 1 - 1 = 5.
			// This needs a key for mFileLen - 1.
			mTotalPage = mFileDataList.get(String.valueOf(mFileLen - 1)).getStartPage()
					+ mFileDataList.get(String.valueOf(mFileLen - 1)).getPages() - 1;
			if(EPubDataViewer.isReverse()) initSeekPageReverse(mTotalPage);
			else initSeekPage(mTotalPage);
			mLayout.setVisibility(View.GONE);
			// Starts at page 1 unless a saved fraction maps elsewhere. mPreFilePage = -1 makes
			// setPage load the file.
			mCurPage = 1;
			mPreFilePage = -1;
			if(mPrePagePosition != 0) {
				EPubUtil.LogI(TAG, "page position : " + mPrePagePosition);
				mCurPage = Math.round(mTotalPage * mPrePagePosition);
				mPrePagePosition = 0;
			}
			EPubDataViewer.getIns().processFavPage(mTotalPage);
			setPage(mCurPage);
			mHandler.sendEmptyMessageDelayed(5001, 5000);
			if(!isInit) {
				isInit = true;
				float lastpage = EPubDBManager.getInstance(this).getLastpage(EPubTask.getCurCode());
				if(lastpage != 0) showLastpageDialog(lastpage);
			}
		}
	}
	
	/**
	 * Applies a saved gap: adds it, clamps to the maximum, and keeps only +2 (LARGER) or +4
	 * (LARGEST); any other value resets to the default. With default 16, gap 2 gives 18 and
	 * LARGER, gap 6 clamps to 20 and LARGEST. Below the HIGH OS level setTextSize is used,
	 * otherwise setTextZoom. There is no repagination here.
	 */
	void setTextSize(int gap) {
		mTxtSize += gap;
		if(mMaxFontSize < mTxtSize) mTxtSize = mMaxFontSize;
		if(mTxtSize == mDefSize + TEXT_SIZE_LIMIT) {
			if(EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			else mWebView.getSettings().setTextZoom(EPubDataViewer.TEXT_LARGER);
		}
		else if(mTxtSize == mDefSize + TEXT_SIZE_LIMIT + TEXT_SIZE_LIMIT) {
			if(EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
			else mWebView.getSettings().setTextZoom(EPubDataViewer.TEXT_LARGEST);
		}
		else mTxtSize = mDefSize;
	}
	
	/**
	 * One step up, then repagination. With default 16: 16 to 18 sets LARGER, 18 to 20 sets
	 * LARGEST, and 20 stays because 22 exceeds the maximum. A result that is not one of the two
	 * levels is undone with no reload.
	 */
	void setTextUp() {
		mTxtSize += TEXT_SIZE_LIMIT;
		if(mMaxFontSize < mTxtSize) {
			mTxtSize -= TEXT_SIZE_LIMIT;
			return;
		}
		if(mTxtSize == mDefSize + TEXT_SIZE_LIMIT) {
			if(EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			else mWebView.getSettings().setTextZoom(EPubDataViewer.TEXT_LARGER);
		}
		else {
			if(mTxtSize != mDefSize + TEXT_SIZE_LIMIT + TEXT_SIZE_LIMIT) {
				mTxtSize -= TEXT_SIZE_LIMIT;
				return;
			}
			if(EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
			else mWebView.getSettings().setTextZoom(EPubDataViewer.TEXT_LARGEST);
		}
		checkPageProcess(mTxtSize - mDefSize, EPubDataViewer.getScreenMode() == EPubDataViewer.SCREEN_MODE_LAND);
	}
	
	/**
	 * One step down, then repagination: 20 to 18 sets LARGER, 18 to 16 sets NORMAL. A step below
	 * the minimum, or to a size other than these levels, is undone with no reload.
	 */
	void setTextDown() {
		mTxtSize -= TEXT_SIZE_LIMIT;
		if(mMinFontSize > mTxtSize) {
			mTxtSize += TEXT_SIZE_LIMIT;
			return;
		}
		if(mTxtSize == mDefSize + TEXT_SIZE_LIMIT) {
			if(EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			else mWebView.getSettings().setTextZoom(EPubDataViewer.TEXT_LARGER);
		}
		else {
			if(mTxtSize != mDefSize) {
				mTxtSize += TEXT_SIZE_LIMIT;
				return;
			}
			if(EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
			else mWebView.getSettings().setTextZoom(EPubDataViewer.TEXT_NORMAL);
		}
		checkPageProcess(mTxtSize - mDefSize, EPubDataViewer.getScreenMode() == EPubDataViewer.SCREEN_MODE_LAND);
	}
	
	/**
	 * Loads the stop page without touching mJsMode.
	 */
	void loadStopPage() {
		mWebView.loadUrl(EPubTask.getStopPath());
	}
	
    
    /////////////////////////ページ処理終了//////////////////////////////////
	
	class JsHandler{
		
		/**
		 * HTMLのmetaサイズ取得処理
		 * @param meta metaの内容
		 */
		@JavascriptInterface
		public void checkMetaSize(final String meta){
			// Bridge methods run on a WebView thread, not the UI thread, so each one posts its
			// work to mHandler.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "checkMetaSize " + meta);
					checkSize(meta);					
				}
			});
		}

		@JavascriptInterface
		public void playAudio(final String path) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "playAudio " + path + " file : " + mCurFile);
					playMp3(path);
				}
			});
		}
		
		
		@JavascriptInterface
		public void jsListEnd() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "jsListEnd()");
					mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_CALC_PAGE, 500);
				}
			});
		}
		
		@JavascriptInterface
		public void playVideo(final String path) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EBookUtil.LogI(TAG, "playVideo " + path);
					playVideoFromHtml(path);
				}
			});
		}
		
		@JavascriptInterface
		public void jsListEnd(final String size,final String aud) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "jsListEnd() " + size + " " + aud);
					if(size != null && !"".equals(size)) {
						checkSize(size);
					}
					if(aud != null && !"".equals(aud)) {
						playMp3(aud);
					}
					mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_CALC_PAGE, 500);
				}
			});
		}
		
		@JavascriptInterface
		public void jsNormalEnd(final String size,final String aud) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "jsNormalEnd() " + size + " " + aud);
					if(size != null && !"".equals(size)) {
						checkSize(size);
					}
					if(aud != null && !"".equals(aud)) {
						playMp3(aud);
					}
					// During a flip pageForward waits 270 ms, so the animation runs first.
					if(mIsFlipping) mHandler.sendEmptyMessageDelayed(MSG_PAGE_FORWARD, 270);
			        else pageForward();
				}
			});
		}
		
		@JavascriptInterface
		public void jsNormalEnd() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "jsNormalEnd()");
					pageForward();
				}
			});
		}
		
		@JavascriptInterface
		public void jsPagingEnd(final String pageCount) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "jsPagingEnd(" + pageCount + ")");
					Float.parseFloat(pageCount);
					// 1ファイルを1ページとして数える
					forwardPageProcess(1);
				}
			});

		}
		
		
		@JavascriptInterface
		public void jsLoadingEnd(final String page) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "jsLoadingEnd(" + page + ")");
					// The page count is parsed only for the log line; pageForward does the
					// scrolling.
					int pageCount = Integer.parseInt(page);
					EPubUtil.LogI(TAG, "dev width : " + EPubDataViewer.getIns().getWidth() + "dev height : " + EPubDataViewer.getIns().getHeight() + " page : " + pageCount);
				    pageForward();
				}
			});

		}
	       
		@JavascriptInterface
		public void jsLoadingEndList(final String page) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "jsLoadingEndList(" + page + ")");
					// Recomputes the page after 500 ms, as jsListEnd does.
					mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_CALC_PAGE, 500);
				}
			});
		}
		
		@JavascriptInterface
		public void getHeight(final String height){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "getHeight() " + height);
					// Stores the height reported by the script.
					mJsHeight = Integer.parseInt(height);
				}
			});
		}
		
		@JavascriptInterface
		public void getWidth(final String width){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "getWidth() " + width);
					mJsWidth = Integer.parseInt(width);
				}
			});
		}
        
        @JavascriptInterface
        public void jsSearchProcessEnd(final String pageCount) {
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Logs the reported count and does nothing else.
					EPubUtil.LogI(TAG, "jsSearchProcessEnd() " + pageCount);
				}
			});
        }

		@JavascriptInterface
		public void getDir(final String dir) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Logs the reported direction and does nothing else.
					EPubUtil.LogI(TAG, "getDir() " + dir);
				}
			});
		}
		
		@JavascriptInterface
		public void startPageProcess() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "startPageProcess() ");
					// Lets a script restart pagination from the first file.
					startProcessPage();
				}
			});
		}
    }
	
    ////////////////////////ハンドラー////////////////////////////
    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){

        // Created with no looper argument while the activity is constructed, so it runs on the
        // main thread. Bridge callbacks and delayed steps all pass through here.
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            // Messages: MSG_FLIP_DELAYED closes dialogs, MSG_CALC_PAGE repositions after a list or
            // normal load, MSG_CALC_PAGE_FROM_LINK repositions after a link load, and
            // MSG_CALC_SCROLL_DELAYED only logs the scroll position.
            case MSG_PAGE_FORWARD: // ページ表示処理用メッセージ
            	pageForward();
            	break;
            
            // The delayed reload that pageForward queues on first display.
            case MSG_FIRST_PAGE:
            	firstPage();
            	break;

            case EPubDataViewer.MSG_FLIP_DELAYED: // ダイアログ停止
            	stopAllDialog();
            	break;
            	
            case EPubDataViewer.MSG_CALC_PAGE: // ページ位置調整
            	pageCalc();
            	break;
            
            case EPubDataViewer.MSG_CALC_PAGE_FROM_LINK: // リンク先のページ位置調整
            	pageCalcFromInnerLink();
            	break;
            	
            case EPubDataViewer.MSG_CALC_SCROLL_DELAYED: // スクロール位置ログ
            	EPubUtil.LogI(TAG, "scro x : " + mWebView.getScrollX());
            	break;
            }
        }
    };

    ////////////////////Seekbar////////////////////////////////
	SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener(){
		
		// Normal listener: progress 0 to N-1 is page progress + 1, and mCurPage follows the thumb
		// while dragging.
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			mSeekPageValue = progress + 1;
			mTextSeek.setText(mSeekPageValue + " / " + (mSeekMaxValue + 1));
			mCurPage = mSeekPageValue;
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Releasing on the page already shown (mPrePage) loads nothing.
			if(mPrePage == mCurPage) return;
			setPage(mSeekPageValue);
		}
	};

	SeekBar.OnSeekBarChangeListener mSeekListenerReverse = new SeekBar.OnSeekBarChangeListener(){
		
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Reversed: page = N - progress, so with N = 10, progress 7 gives page 3.
			mSeekPageValueReverse = mSeekMaxValue - progress;
			mTextSeek.setText(mSeekPageValueReverse + " / " + mSeekMaxValue);
			mCurPage = mSeekPageValueReverse;
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(mPrePage == mCurPage) return;
			setPage(mSeekPageValueReverse);
		}
	};
    
    /**
     * Intercepts link taps and drives each load's next step from onPageFinished.
     */
    private class WebViewClientClass extends WebViewClient {
        @Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	EPubUtil.LogI(TAG, "shouldOverrideUrlLoading : " + url);
        	// While a dialog is up, every link is swallowed.
        	if(mIsLoading) {
        		EPubUtil.LogI(TAG, "loading... skip");
        		return true;
        	}

        	int filePos = url.indexOf("file:///");
        	if(filePos > -1) {
        		url = url.substring(filePos + "file://".length());
        		String uri = null;
        		
        		int index = url.lastIndexOf("#");
        		if(index > 0) uri = url.substring(0, index);
        		else uri = url;
        		
            	boolean contain = false;
        		int len = mFileList.size();
            	EPubUtil.LogI(TAG, "uri : " + uri);
                for(int i = 0;i < len;i++) {
                    if(uri.equals(mFileList.get(i))) {
                    	contain = true;
                    	break;
                    }
                }
                if(contain) {
                	EPubUtil.LogI(TAG, "contain file");
                	loadUrlList(url,FROM_LINK);	
                }
                else EPubUtil.LogI(TAG, "no file");
        	}
        	else {
        		// Anything without a file URL is handed to an external app through ACTION_VIEW. With
        		// no app for it, the tap does nothing.
        		EPubUtil.LogI(TAG, "no file path start browser");
        		Uri webpage = Uri.parse(url);
        		Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        		try {
        			startActivity(intent);
        		}
        		catch(ActivityNotFoundException e) {
        			EPubUtil.LogE(TAG, "no app for " + url);
        		}
        	}
        	// Returning true means the WebView never navigates by itself.
        	return true;
        }
        
		@Override
        public void onPageFinished(WebView view, String url) {
			EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished");
			// A page finishing in SKIP mode with no dialog up is treated as a link landing. A
			// dialog is shown and the page is recomputed from the scroll position 500 ms later.
			if(mJsMode == EPubData.JS_LOAD_TYPE.SKIP) {
				EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished skip");
				if(mIsLoading) {
	        		EPubUtil.LogI(TAG, "loading... skip");
	        		return;
	        	}
				showTranDialog();
				mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_CALC_PAGE_FROM_LINK, 500);
			}
			else if(mJsMode == EPubData.JS_LOAD_TYPE.LIST) {
				EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished list");
				jsProcessList(view);
				mJsMode = EPubData.JS_LOAD_TYPE.SKIP;
			}
			else if(mJsMode == EPubData.JS_LOAD_TYPE.LIST_ONLY_PAGE) {
				EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished list only page");
				mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_CALC_PAGE, 500);
			}
			else if(mJsMode == EPubData.JS_LOAD_TYPE.NORMAL){
				EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished normal");
				jsProcessNormal(view);
				mJsMode = EPubData.JS_LOAD_TYPE.SKIP;
			}
			else if(mJsMode == EPubData.JS_LOAD_TYPE.PAGING){
				EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished paging");
				jsProcessPaging(view);
			}
			else if(mJsMode == EPubData.JS_LOAD_TYPE.SEARCH){
				// SEARCH and SEARCH_VIEW keep their mode, so each further load highlights again.
				jsProcessSearch(view);
				EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished search");
			}
            else if(mJsMode == EPubData.JS_LOAD_TYPE.SEARCH_VIEW) jsProcessSearchView(view);
			else if(mJsMode == EPubData.JS_LOAD_TYPE.PRE_START){
				EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished stop");
				jsProcessStop(view);
			}
		}
    }
    
    // 検索リストアダプタ
    class SearchAdapter extends BaseAdapter {
        /**
         * Search result rows, each showing the text with the match highlighted and its page
         * number.
         */
        private Context context;
        private ArrayList<EPubSearchData> contents;
        private LayoutInflater inflater;

        public SearchAdapter(Context context,ArrayList<EPubSearchData> items) {
            this.context = context;
            contents = items;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public Object getItem(int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_search, parent,false);
            }
            
			// Tabs are removed and the first match is wrapped in a colour tag, then rendered as
			// HTML: data 'a cat sat' with search 'cat' becomes 'a <font color=#8467d7>cat</font>
			// sat'. Without a match the text is shown as is.
			String htmlStr = contents.get(position).getData().replaceAll("\\t", "");
			int start = htmlStr.indexOf(mSearchedText);
			int end = start + mSearchedText.length();
			if(start < 0) ((TextView)convertView.findViewById(R.id.txt_list_search_data)).setText(htmlStr);
			else {
				String searchTxt = htmlStr.substring(0, start);
				searchTxt += "<font color=#8467d7>" + mSearchedText + "</font>";
				searchTxt += htmlStr.substring(end);
				((TextView)convertView.findViewById(R.id.txt_list_search_data)).setText(Html.fromHtml(searchTxt));				
			}
            ((TextView)convertView.findViewById(R.id.txt_list_search_page)).setText(String.valueOf(contents.get(position).getPage()));

            return convertView;
        }
    }
    
    // 目次リストアダプタ
    class ContentsAdapter extends BaseAdapter {
        /**
         * Contents rows show entry names; a row position indexes mContentList, as in the click
         * listeners.
         */
        private Context context;
        private ArrayList<EPubNavData> contents;
        private LayoutInflater inflater;

        public ContentsAdapter(Context context,ArrayList<EPubNavData> contentsList) {
            this.context = context;
            contents = contentsList;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public Object getItem(int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contents_list_epub, parent, false);
            }
            
            ((TextView)convertView.findViewById(R.id.contentTitle)).setText(contents.get(position).getName());

            return convertView;
        }

    }
    
    /**
     * Resume question. Yes turns the saved fraction into a page: 0.25 of 120 pages gives page 30.
     */
    private void showLastpageDialog(final float lastpage) {
		new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.msg_lastpage_question)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setPage(Math.round(mTotalPage * lastpage));
					}
				}).setNegativeButton(R.string.no, null).show();
    }

    /**
     * Interface method that does nothing in this viewer.
     */
    @Override
    public void checkScreen() {
    }

}
