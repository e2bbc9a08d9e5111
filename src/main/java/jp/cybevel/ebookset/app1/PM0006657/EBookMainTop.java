/*
 * Runs the app's main screen. It shows a top image or home template, a book library as a cover
 * grid or a five-row list in default and "light" variants, My Library shelves that can be edited,
 * category, lineup and search pickers, a movie list, a notice board and image menu, and enterprise
 * pages built from server data. Footer taps and menu keys go through goMenu, which either switches
 * panels with setLayout or starts background tasks that report back through handlers or callbacks.
 * Enterprise pages are drawn by showEnterprise and drawEnterprise, and EnterpriseSceneList records
 * them so the back button can return to earlier ones. Static fields and the "pref"
 * SharedPreferences hold the update-badge lists, saving points and stamp user id that other
 * classes reach through EBookCommonData.getEBookMain().
 */
package jp.cybevel.ebookset.app1.PM0006657;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookData.FooterMenuElement;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.EBookMenuImageData;
import jp.cybevel.ebookset.cloud.data.EBookMenuImageData.Purpose;
import jp.cybevel.ebookset.cloud.data.FooterMenuData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EBookMyLib;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.task.BoardListTask;
import jp.cybevel.ebookset.cloud.task.BookListTask;
import jp.cybevel.ebookset.cloud.task.CheckUptimeTask;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.EnterContactTask;
import jp.cybevel.ebookset.cloud.task.EnterHpTask;
import jp.cybevel.ebookset.cloud.task.EnterpriseTask;
import jp.cybevel.ebookset.cloud.task.ImageMenuListTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;
import jp.cybevel.ebookset.cloud.utils.HomeTemplateUtil;
import jp.cybevel.ebookset.cloud.utils.ImageLoader;
import jp.cybevel.ebookset.cloud.utils.InfoDisplay;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Implements EBookMenuInterface so the menu dialog can be opened and closed from outside. initData
 * registers this instance both as the current menu interface and as the main activity in
 * EBookCommonData, and onDestroy clears both. Static helpers here reach the live screen through
 * that registration.
 */
public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

	//region 定数：定数一覧

	private enum LIB_TYPE {
		/** ライブラリ(デフォルト) */
		LIB_DEFAULT,
		/** ライブラリ(軽量) */
		LIB_LIGHT,
		/** マイライブラリ */
		LIB_MY,
	}

	/**
	 * Layout mode.
	 * Modes handed to setLayout; mLayoutMode starts at LIBRARY, and the 10001 path may switch
	 * it to TOP afterwards.
	 * Screen states passed to setLayout. mLayoutMode decides how a book click in My Library
	 * behaves.
	 * Panels selectable through setLayout.
	 */
	private enum LAYOUT_TYPE {
		/** トップ */
		TOP,
		/** ライブラリ */
		LIBRARY,
		/** マイライブラリ */
		MYLIB,
		/** マイライブラリ（編集） */
		MYLIB_EDIT,
		/** ラインナップ */
		LINEUP,
		/** カテゴリ */
		CATEGORY,
		/** 検索 */
		SEARCH,
		/** 動画 */
		MOVIE,
		/** 連絡事項 */
		BOARD,
		/** サイト・会社案内 */
		COMPANYINFO,
		/** 代理店 */
		REPRESENT,
		/** 企業情報 */
		ENTERPRISE,
		/**
		 * setLayout treats QUICK and REPRESENT alike: no panel visibility changes, only the footer
		 * reset and the update of mLayoutMode.
		 */
		QUICK,
	}

	/**
	 * onActivityResult reads the shelf name from the bookcase result under the literal key
	 * "libname", the same text as this constant.
	 */
	static final String EXTRA_LIB_NAME = "libname";

	/**
	 * These are width buckets, not Android density constants. TopImageGet stores one of the four
	 * through setEnterDPI, and getTopImg maps it back to a top_480, top_600, top_720 or top_800
	 * request.
	 */
	public static final int HDPI	= 10;
	public static final int LARGE_HDPI	= 11;

	/**
	 * Request codes that onActivityResult checks when the write-settings screen or the app-details
	 * screen (opened after a camera denial) returns.
	 */
	public static final int REQUEST_ACTION_MANAGE_WRITE_SETTINGS = 1020;
	public static final int REQUEST_APPLICATION_DETAILS_SETTINGS_FOR_PERMISSION_CAMERA = 1010;

	/** resultCode for onActivityResult */
	static final int REQUEST_BOOKCASE = 1001;

	/**
	 * Request codes for requestPermissions. onRequestPermissionsResult handles only these three
	 * and throws IllegalArgumentException for any other code.
	 */
	public static final int REQUEST_PERMISSION_ACCESS_FINE_LOCATION = 7000;
	public static final int REQUEST_PERMISSION_CAMERA = 7001;
	public static final int REQUEST_PERMISSION_READ_CONTACTS = 7002;
	/**
	 * Returns from the QR scanner carry a "qrCodeText" extra. Returns under 1030 reopen the reser2
	 * menu with the last preview title.
	 */
	public static final int REQUEST_QR_CODE_READ_ACTIVITY = 1002;
	public static final int REQUEST_RESER2_1_ACTIVITY = 1030;

	/**
	 * SharedPreferences keys under "pref". Each holds a string set of ids the user has already
	 * seen for one content kind, written by setContent and compared by isUpdatedContent.
	 */
	private static final String SHARED_KEY_CATALOGUE_CONTENTS = "catalogue_contents";
	private static final String SHARED_KEY_COUPON_CONTENTS = "coupon_contents";
	/**
	 * Public because other classes can read the access list through getJsonArrayAccessContent.
	 * Unlike the keys above, it stores a whole JSON array as one string.
	 */
	public static final String SHARED_KEY_JSON_ARRAY_ACCESS_CONTENT = "jsonArrayAccessContent";
	private static final String SHARED_KEY_NEWS2_CONTENTS = "news2_contents";
	private static final String SHARED_KEY_NEWS_CONTENTS = "news_contents";
	private static final String SHARED_KEY_NEW_COUPON_CONTENTS = "new_coupon_contents";
	private static final String SHARED_KEY_STAMP_CONTENTS = "stamp_contents";
	/**
	 * getStampUserId returns "" when this key is absent. requestEnterprise uses that empty value
	 * to decide that no stamp ID exists yet.
	 */
	private static final String SHARED_KEY_STAMP_USER_ID = "stamp_user_id";

	/** ログタグ */
	private static final String TAG = "EBookMainTop";

	/** Codes for library display */
	public static final int VIEW_GRID = 100;
	/**
	 * Stored in mViewMode. Every draw routine reads it first to pick the matching recycle routine
	 * for the views currently on screen, then overwrites it.
	 */
	public static final int VIEW_LIST = 101;
	public static final int VIEW_MOVIE = 102;

	/**
	 * Largest bucket. TopImageGet assigns it to every width above 720.
	 */
	public static final int XHDPI	= 12;
	public static final int XLARGE_MDPI	= 13;

	//endregion 定数：定数一覧

	//region 変数：グローバル変数一覧

	private static int homeTemplateNumber = -1;
	public static boolean isMenuFlipper;
	/**
	 * When true, the 10001 message sends an insertFcmUser request. The flag is cleared only from
	 * that request's success callback.
	 */
	public static boolean isRefreshedFirebaseToken = false;
	/**
	 * Filled by setValueForGetUpdatedContent and static, so the values outlive this activity
	 * instance. They stay null until the first response arrives, and isUpdatedContent reports "not
	 * updated" for null.
	 */
	private static JSONArray jsonArrayCatalogueContent;
	private static JSONArray jsonArrayCouponContent;
	private static JSONArray jsonArrayNewCouponContent;
	private static JSONArray jsonArrayNews2Content;
	private static JSONArray jsonArrayNewsContent;
	private static JSONArray jsonArrayStampContent;
	/**
	 * Holds the candidate stamp ID while a stamp request runs. runJsonEnterpriseTaskStampCoupon
	 * writes it to preferences only when the request succeeds.
	 */
	public static String newStampUserId;
	// when click by menu if param data exists, set it.
	public static String paramData;
	/**
	 * Both arrays hold four slots, indexed in parallel.
	 * Four slots so that the kinds 1 to 3 can be used as direct indexes.
	 */
	public static boolean[] areEnableSavingPoint = new boolean[4];
	/**
	 * Slot 0 is unused. Slots 1 to 3 hold the daily, stamp and friend point values parsed by
	 * setPointValuesForGetContent, and showDialogPointNotice shows the slot matching the kind.
	 */
	public static CharSequence[] savingPoints = new CharSequence[4];

	/**
	 * Set by imageMenuList. setBoardDetail writes it back into the board header while the board
	 * list is in image-menu mode, since the board views are shared with the notice board.
	 */
	private String boardTitle;
	private ImageView btnBusiness;
	private ImageView btnCategory;
	private ImageView btnMail;
	private ImageView btnNews;
	private ImageView btnOkaBusiness;
	private ImageView btnOkaCustomer;
	private ImageView btnOkaHomepage;
	private ImageView btnOkaLineUp;
	private ImageView btnOkaNews;
	private ImageView btnOkaQuestion;
	private ImageView btnOverView;
	private ImageView btnQuestion;
	private SharedPreferences.Editor editor;

	/**
	 * Created by initView only when EBookEnterpr.footerList is present. The four slots map to the
	 * home, company-info, catalog and my-book footer buttons, and slot 1 is the menu opened by
	 * default on message 10001.
	 */
	FooterMenuData footerMenuData1;
	FooterMenuData footerMenuData2;
	FooterMenuData footerMenuData3;
	FooterMenuData footerMenuData4;

	/**
	 * Read from the "Guide" preference (default true) in checkShowMenu and passed to closeMenuAni
	 * when the menu dialog closes with animation.
	 */
	private boolean guide;
	private ImageView imgMenu1;
	private ImageView imgMenu2;
	private ImageView imgMenu3;
	private ImageView imgMenu4;
	private ImageView imgMenu5;
	/**
	 * Starts false, and the first setLayout call that is not triggered by a footer click sets it
	 * to true.
	 */
	private boolean isFirst;
	private boolean isFirstMenu;
	/**
	 * Set in onCreate when getIntent() is non-null. It selects the delayed 31000000 start path,
	 * gates the restore block of message 10001, and decides whether setLayout(TOP) shows the top
	 * image.
	 */
	private boolean isIntro;
	private LinearLayout layBoardContent;
	private ScrollView layEnterScv;
	/**
	 * Button panels shown for particular user ids. setLayout hides both on every panel except TOP,
	 * which decides their visibility again.
	 */
	private LinearLayout layOka;
	// For Enterprise Layout
	private LinearLayout layWebview;
	private LinearLayout layYasu;
	/**
	 * Replaced by imageMenuList and showBoard. Both subclasses read isBoard at getView time, so
	 * the adapter and isBoard must be switched together.
	 */
	private BaseBoardAdapter mBoardAdapter;
	private ArrayList<BoardData> mBoardList;
	private View mBtnBoardBack;
	private View mBtnBottomCompanyInfo;
	private View mBtnBottomHome;
	private View mBtnBottomLib;
	private View mBtnBottomMenu;
	private View mBtnBottomMyBook;
	private Button mBtnCategory;
	/**
	 * Holds CATEGORY_DEPTH_1, CATEGORY_DEPTH_2 or a parent category id. processCategoryBack reads
	 * it to decide what the back button returns to.
	 */
	String mCateState;
	private CategotyAdapter mCategoryAdapter;
	private HashMap<String, String> mCategoryAdapterList;
	private ArrayList<String> mCategoryAdapterOrder;
	/**
	 * Kept so closeMoveList can dismiss the dialog. processMoveList resets it to null before
	 * building a new one.
	 */
	private EBookDialogMoveList mDialogMoveList;
	private EditText mEditPageSearch;
	// MainUiImageMenu
	private ArrayList<HashMap<String, String>> mImageMenuList;
	private ImageButton mImgBtnConfirm;
	private ImageButton mImgBtnDisplay;
	private ImageButton mImgBtnPageDown;
	private ImageButton mImgBtnPageLeft;
	private ImageButton mImgBtnPageRight;
	private ImageButton mImgBtnPageUp;
	private ImageButton mImgBtnPlaceBack;
	private ImageButton mImgBtnSearch;
	private ImageView mImgImage;
	// リストビュー用LayoutInflater
	private LayoutInflater mInflater;
	private View mLayBack;
	private View mLayBoard;
	/**
	 * The "next page" row, built by initBoardBtn as a list footer. mLayBoardHeader below holds the
	 * "previous page" button in the fixed layout.
	 */
	RelativeLayout mLayBoardBottom;
	RelativeLayout mLayBoardHeader;
	private View mLayCate;
	private View mLayEnterprise;
	private ViewAnimator mLayHome;
	private View mLayLib;
	private View mLayLineUp;
	private View mLayMove;
	private View mLayMovie;
	private View mLaySearch;
	private LinearLayout mLaySubBottom;
	private LinearLayout mLaySubTop;
	private ImageView mLayTop;
	/**
	 * One of "lib_normal", "lib_category", "lib_lineup" or "lib_search". mListListener passes it
	 * to the detail screen, and the 10001 and 10002 paths read it back from the intent to rebuild
	 * the same list.
	 */
	private String mLibMode;
	private View mLinBoardDetail;
	// Layout Control
	private View mLinBoardList;
	private LinearLayout mLinCateAll;
	private View mLinImageDetail;
	private LinearLayout mLinLayEnterContent;
	private LinearLayout mLinearLayLibrary;//タイル表示
	private LinearLayout mLinearLayLibraryList;//5冊表示
	private LinearLayout mLinearLayLibraryMovie;//動画
	private ListView mListViewBoard;
	private ListView mListViewCategory;
	private EBookMenuDialog mMenuDialog;
	private Bitmap mMovieBitmap;
	private String mMyLibName;
	private View mRelLibTopMenu;
	private View mRelMyLibTopMenu;
	private View mRelMyLibTopMenuEdit;
	/**
	 * Screen width taken from EPubDataViewer, which initData fills in before TopImageGet runs.
	 */
	private int mTopimgWidth;
	private TextView mTxtBoardContent;
	private TextView mTxtBoardDate;
	private TextView mTxtBoardTitle;
	TextView mTxtCateTitle;
	private TextView mTxtEnterTitle;
	private TextView mTxtImageContent;
	TextView mTxtMainTitle;
	TextView mTxtMyLibTitle;
	private HashMap<String, Object> mapThemeColor;
	/**
	 * Assigned by drawEnterprise only for qna_question, which is also the only case that makes the
	 * confirm button visible. The imageButtonConfirm click delegates to it.
	 */
	public View.OnClickListener onClickListenerImageButtonConfirm;
	private SharedPreferences pref;
	private String previewTitle;
	private TextView tvMenu1;
	private TextView tvMenu2;
	private TextView tvMenu3;
	private TextView tvMenu4;
	/**
	 * processAboutName asks for a name through a dialog while this string is empty.
	 */
	public String userName;

	//region xwalkフィールド
	private XWalkView wvBrowser;
	//endregion

	// -1: none, 0: home, 1: company info, 2: catalog, 3: my book
	private int footerIndex = -1;
	/**
	 * Starts in board mode; decides how taps in mListViewBoard are handled.
	 */
	// For Board
	private boolean isBoard = true;
	// CheckList
	ArrayList<ImageView> mCheckList = null;
	// 101 is the list display mode
	/**
	 * 100 selects the cover grid, 101 the list, and any other value the movie view; drawMyBooks
	 * picks the recycle routine from this before switching back to 100.
	 */
	// View mode 100 : Grid , 101 : LIST
	/**
	 * Also decides which recycle routine runs before a redraw and on destroy.
	 */
	// 101 = list, 100 = grid, otherwise movie
	//100:タイル表示 101:リスト表示 102:動画
	private int mViewMode = VIEW_GRID;
	/**
	 * Remembers whether the library was last shown as a list, so processLibBtn can redraw list or
	 * grid on the page kept in mCurPageList or mCurPage.
	 */
	private boolean mIsLibList = false;
	/**
	 * After the search button, this holds the text with EBookDataViewer.SEARCH_MODE_NORMAL in
	 * front. That prefixed form goes into the detail intent and back into a new search.
	 */
	private String mSearchText = "";
	private String mCategoryId = null;
	/**
	 * One of "date", "title" or "pop", set by the lineup buttons and passed to the detail screen
	 * so the same order can be requested again.
	 */
	private String mLineUpOrder = null;
	/**
	 * Updated at the end of every setLayout call. mMyLibListener reads it to tell opening a book
	 * (MYLIB) from toggling its check mark (MYLIB_EDIT).
	 */
	private LAYOUT_TYPE mLayoutMode = LAYOUT_TYPE.LIBRARY;
	/**
	 * Taken from the "should_top" intent extra in initData. When true, message 10001 finishes by
	 * switching to TOP after restoring the library.
	 */
	private boolean mShouldTop = true;
	/**
	 * Which list the page buttons and redraws act on. goMenuMybook saves a non-My value into
	 * mPreLibType before switching to LIB_MY, and processLibBtn restores it, so mPreLibType holds
	 * a library type and never LIB_MY.
	 */
	private LIB_TYPE mLibType = LIB_TYPE.LIB_DEFAULT;
	private LIB_TYPE mPreLibType = LIB_TYPE.LIB_DEFAULT;
	/**
	 * Set by message 10001 when the intent names a library to go back to. Message 10002 then
	 * restores the light library at the saved page and clears the flag.
	 */
	boolean mIsFromDetail = false;
	/**
	 * Page counters are 1-based and start at page 1.
	 */
	//ページング
	private int mTotalPageList = 1;
	/**
	 * List-mode page count for the light table, computed by processPageListLight with five rows
	 * per page.
	 */
	private int mTotalPageListLight = 1;
	// List Page
	private int mCurPageList = 1; // 現在のページ
	/**
	 * Both library grids share mCurPage, but each has its own total: mTotalPage for the default
	 * grid and mTotalPageLight for the light grid. My Book pages are counted separately.
	 * Pages are 1-based. drawLibGrid keeps mCurPage within 1..mTotalPage.
	 */
	private int mTotalPage = 1; // 全体のページ
	/**
	 * Grid page count for the light table. Both drawLibGridLight and processPageLight write it.
	 */
	private int mTotalPageLight = 1; // 全体のページ
	private int mCurPage = 1; // 現在のページ
	/**
	 * My Library has its own page counters, so moving between the library and a shelf keeps each
	 * position.
	 */
	private int mTotalPageMyBook = 1;
	private int mCurPageMyBook = 1;
	/**
	 * Name of the top image file picked by TopImageGet from the width bucket. drawTopImage loads
	 * it from enterprise storage.
	 */
	private String filename = null;
	/**
	 * Set together with footerIndex by the four footer clicks. setLayout highlights the selected
	 * footer item only when both are set, then resets them.
	 */
	private boolean isVerticalMenu = false;
	/**
	 * Set at the end of onCreate so the following onResume skips checkUpdatedContent once and
	 * clears the flag.
	 */
	public boolean ranOnCreate = false;

	/**
	 * 書籍一覧取得結果の処理
	 */
	private Handler mHandler = new Handler() {
		// Message 31000000 is posted by onCreate 500 ms after start. Any other code goes to the
		// switch, where 10001, 10002 and 10003 redraw the screen and every other code is ignored.
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// The else branch at the end handles 31000000: it sizes the grid cells through
			// initCover, then starts the normal book-list request with this handler as its target.
			if (what != 31000000) {
				String value = null;
				switch (what) {
					// Only when isIntro is set does this restore the previous view. It shows the
					// category and secret buttons by capability, reopens the remembered shelf or
					// library page, sets page totals and the board list, and may switch to TOP. It
					// then opens a menu in all cases.
					case 10001: {
						if (isIntro) {
							if (EBookDataViewer.getIns().isCategory(EBookMainTop.this)) {
								mBtnCategory.setVisibility(View.VISIBLE);
							} else {
								mBtnCategory.setVisibility(View.GONE);
							}
							// シークレット本のあるユーザーだけ暗証番号ログイン
							findViewById(R.id.pageLibMenuBtnSecret).setVisibility(EBookDataViewer.getIns().isSecretUser() ? View.VISIBLE : View.GONE);
							Intent intent = getIntent();
							String extraLib;
							if (intent != null) {
								extraLib = intent.getStringExtra("extra_lib");
							} else {
								extraLib = null;
							}
							// 先頭2文字がページ番号、残りがマイ本棚名
							String fromMyLibName = EBookDataViewer.getIns().getFromMyLibName(EBookMainTop.this);
							// The stored value is reset to the empty marker before it is used, so
							// the remembered shelf is reopened once. For example "03MyBook1" gives
							// page 3 of shelf "MyBook1", the encoding mMyLibListener builds.
							if (fromMyLibName != null && !fromMyLibName.equals("")
									&& !fromMyLibName.equals(EBookDataViewer.SHARED_VALUE_EMPTY_FROM_MY_LIB)) {
								EBookDataViewer.getIns().setFromMyLibName(EBookMainTop.this,
										EBookDataViewer.SHARED_VALUE_EMPTY_FROM_MY_LIB);
								String libName = fromMyLibName.substring(2, fromMyLibName.length());
								mCurPageMyBook = Integer.parseInt(fromMyLibName.substring(0, 2));
								mIsFromDetail = false;
								setMyLibName(libName);
								setLayout(LAYOUT_TYPE.MYLIB);
								drawMyBooks(mCurPageMyBook);
							} else if (extraLib == null) {
								mIsFromDetail = false;
								setLayout(LAYOUT_TYPE.LIBRARY);
								drawLibGrid(1);
							} else {
								setLayout(LAYOUT_TYPE.LIBRARY);
								mIsFromDetail = true;
								// Page number saved when the book was opened. It defaults to 1,
								// and the draw routines clamp it into range.
								int pageNum = intent.getIntExtra("pageNum", 1);
								// Category, lineup and search views are rebuilt by asking
								// BookListTask again with the saved id, order or text, rather than
								// by redrawing local data.
								if (extraLib.equals("lib_category")) {
									mLibMode = "lib_category";
									value = intent.getStringExtra("category_id");
									new BookListTask(EBookMainTop.this, mHandler).execute(new String[]{"category", value});
									mCategoryId = value;
									if (EBookDataViewer.isLargeScreen()) {
										// Large screens only: the category list must hold an entry
										// for mCategoryId, or this lookup chain throws.
										mTxtMainTitle.setText(EBookData.getIns()
												.getCategoryList().get(mCategoryId)
												.get(EBookData.CategoryElement.name.toString()));
									}
								} else if (extraLib.equals("lib_lineup")) {
									mLibMode = "lib_lineup";
									value = intent.getStringExtra("lineup_order");
									// An empty or missing lineup order cannot be replayed, so this
									// falls back to the normal grid and clears mIsFromDetail.
									if (value != null && !"".equals(value)) {
										mLineUpOrder = value;
										new BookListTask(EBookMainTop.this, mHandler).execute(new String[]{value});
									} else {
										mIsFromDetail = false;
										drawLibGrid(1);
									}
									mTxtMainTitle.setText("");
								} else if (extraLib.equals("lib_search")) {
									// A missing or empty search text sends no request, and the
									// title is cleared either way.
									mLibMode = "lib_search";
									value = intent.getStringExtra("search_text");
									if (value != null && !value.equals("")) {
										mSearchText = value;
										new BookListTask(EBookMainTop.this, mHandler).execute(new String[]{"search", value});
									}
									mTxtMainTitle.setText("");
								} else {
									// Any other extra value, such as "lib_normal", is drawn from
									// local data as a list or grid at the saved page.
									mIsFromDetail = false;
									if (intent.getBooleanExtra("extra_lib_is_list", false)) {
										// The "base" theme swaps the display button image
										// directly. Other themes use the selected state of the
										// StateListDrawable built in initView, where selected
										// shows the grid icon.
										if (EBookEnterpr.themeColor.equals("base")) {
											mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_grid);
										} else {
											mImgBtnDisplay.setSelected(true);
										}
										drawLibList(pageNum);
									} else {
										drawLibGrid(pageNum);
									}
								}
								EBookUtil.LogI(TAG,
										"lib extra : " + extraLib + " cur page : " + pageNum + " value : " + value);
							}
							// Page totals are recomputed here because the book and movie tables
							// were just loaded.
							processPageList();
							processMovieList();
							// The board list gets its adapter only after this reference is taken,
							// so the first getView calls see the loaded list.
							mBoardList = EBookData.getIns().getBoardList();
							checkBoardBtn();
							mListViewBoard.setAdapter(mBoardAdapter);
							mHandler.sendEmptyMessageDelayed(51000001, 1000L);
							if (mShouldTop) {
								setLayout(LAYOUT_TYPE.TOP);
							}
						}
						// Outside the isIntro block: a "link" extra opens that menu by key and
						// title. Otherwise the first footer menu opens.
						String link = getIntent().getStringExtra("link");
						String linkTitle = getIntent().getStringExtra("link_title");
						if (link != null) {
							goMenu(link, linkTitle);
						} else {
							goMenu(footerMenuData1.getKey(), footerMenuData1.getTitle());
						}
						// Sends the insertFcmUser request only while the flag is set.
						if (isRefreshedFirebaseToken) {
							// The flag is reset only when the task succeeds (null failure
							// content), so a failed send is tried again.
							new JsonEnterpriseTask(EBookMainTop.this, null, "insertFcmUser", null,
									new JsonEnterpriseTask.RunnableOnPostExecute() {
								@Override
								public void run(JsonEnterpriseTask.FAILURE_CONTENT failure_content) {
									if (failure_content == null) isRefreshedFirebaseToken = false;
								}
							}).execute(new String[0]);
						}
						// Passing false puts isOnly=false on the survey intent. The survey menu
						// entry passes true instead.
						startSurveyActivity(false);
						break;
					}
					// Shows the light library. After a return from a detail view it restores the
					// page, list or grid mode and mLibMode from the intent. Otherwise it opens the
					// light grid at page 1 with the display button showing the list icon.
					case 10002:
						setLayout(LAYOUT_TYPE.LIBRARY);
						if (mIsFromDetail) {
							Intent intent = getIntent();
							int pageNum;
							boolean isList;
							if (intent != null) {
								pageNum = intent.getIntExtra("pageNum", 1);
								// Defaults to grid when the extra is missing.
								isList = intent.getBooleanExtra("extra_lib_is_list", false);
								// 10001 のメニュー表示 (drawLibGrid) で lib_normal になった一覧の種類を戻す
								mLibMode = intent.getStringExtra("extra_lib");
								// Clears the intent's extras so a later 10002 does not restore the
								// same page again.
								setIntent(new Intent());
							} else {
								isList = false;
								pageNum = 1;
							}
							// The display button must match the mode drawn, so each branch sets it
							// before drawing.
							if (isList) {
								if (EBookEnterpr.themeColor.equals("base")) {
									mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_grid);
								} else {
									mImgBtnDisplay.setSelected(true);
								}
								drawLibListLight(pageNum);
							} else {
								if (EBookEnterpr.themeColor.equals("base")) {
									mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_list);
								} else {
									mImgBtnDisplay.setSelected(false);
								}
								drawLibGridLight(pageNum);
							}
							mIsFromDetail = false;
							break;
						}
						if (EBookEnterpr.themeColor.equals("base")) {
							mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_list);
						} else {
							mImgBtnDisplay.setSelected(false);
						}
						drawLibGridLight(1);
						break;
					// Reports a failure: a toast when the device is offline, an alert otherwise.
					// It then falls back to My Library, reopening a remembered shelf and page the
					// same way message 10001 does, or the current shelf at page 1.
					case 10003: {
						if (!EBookData.getIns().isNetwork(EBookMainTop.this)) {
							showToast(R.string.msg_no_network_mylib);
						} else {
							showAlertDialog(R.string.msg_server_fail);
						}
						String fromMyLibName = EBookDataViewer.getIns().getFromMyLibName(EBookMainTop.this);
						if (fromMyLibName != null && !fromMyLibName.equals("")
								&& !fromMyLibName.equals(EBookDataViewer.SHARED_VALUE_EMPTY_FROM_MY_LIB)) {
							EBookDataViewer.getIns().setFromMyLibName(EBookMainTop.this,
									EBookDataViewer.SHARED_VALUE_EMPTY_FROM_MY_LIB);
							String libName = fromMyLibName.substring(2, fromMyLibName.length());
							mCurPageMyBook = Integer.parseInt(fromMyLibName.substring(0, 2));
							mIsFromDetail = false;
							setMyLibName(libName);
							setLayout(LAYOUT_TYPE.MYLIB);
							drawMyBooks(mCurPageMyBook);
							break;
						}
						setLayout(LAYOUT_TYPE.MYLIB);
						drawMyBooks(1);
						break;
					}
					default:
						break;
				}
			} else {
				// The grid cells must be sized before any covers are drawn. initCover does nothing
				// once it has completed one pass.
				initCover();
				new BookListTask(EBookMainTop.this, mHandler).execute(new String[]{"normal"});
			}
		}
	};

	/**
	 * Rows per page in both list modes. drawLibList and drawLibListLight fill exactly this many
	 * row views.
	 */
	final int LIST_CNT = 5;

	/**
	 * Set by initCover after a successful sizing pass, so the grid is sized only once per
	 * activity. initData resets it.
	 */
	private boolean mIsMeasure = false;

	private View.OnClickListener mMyLibListener = new View.OnClickListener() {

		// The tapped cover's tag is its check-mark view, and that view's parent frame carries the
		// book code, or UPDATE_CODE when drawMyBooks found a newer upload. In MYLIB mode the book
		// opens by the first match: imported EPUB, downloaded PDF, downloaded office file,
		// downloaded book, then an online-only HTML book.
		@Override
		public void onClick(View v) {
			ImageView check = (ImageView) v.getTag();
			if (mLayoutMode == LAYOUT_TYPE.MYLIB) {
				EBookDataViewer.setIsOffline(false);
				String code = (String) ((ViewGroup) check.getParent()).getTag();
				// A book whose stored download is older than the server copy cannot be opened from
				// the shelf until it is updated.
				if (UPDATE_CODE.equals(code)) {
					showToast(R.string.msg_update_down);
					return;
				}
				String libName;
				// Encodes the page in two digits followed by the shelf name, e.g. page 3 of
				// "MyBook1" gives "03MyBook1" and page 12 gives "12MyBook1". Message 10001 decodes
				// this form later.
				if (mCurPageMyBook > 9) {
					libName = mCurPageMyBook + mMyLibName;
				} else {
					libName = "0" + mCurPageMyBook + mMyLibName;
				}
				EBookUtil.LogI("EBookMainTop", " code :  " + code);
				// Imported EPUBs open first, before the server list is consulted, so they open
				// even when the server list does not have them.
				if (EPubDBManager.getInstance(EBookMainTop.this).isImport(code)) {
					startEpubViewer(code, libName);
					return;
				}
				HashMap<String, String> map = EBookData.getIns().getBookList().get(code);
				// The view is logged through requestLog only when the book still appears in the
				// server list, but the local PDF opens either way.
				if (EBookDBManager.getInstance(EBookMainTop.this).isPdfDownload(code)) {
					if (map != null) {
						EBookUtil.requestLog(EBookMainTop.this, code);
					}
					showPdfViewer(code);
					return;
				}
				if (EBookDBManager.getInstance(EBookMainTop.this).isMsDownload(code)) {
					if (map != null) {
						EBookUtil.requestLog(EBookMainTop.this, code);
					}
					showMsViewer(code);
					return;
				}
				// A downloaded book opens in EBookBridge with libisdownkey true, and the shelf
				// string travels along as libnamekey.
				if (EBookDBManager.getInstance(EBookMainTop.this).isDownload(code)) {
					Intent intent = new Intent(EBookMainTop.this, EBookBridge.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("bookcodekey", code);
					intent.putExtra("libnamekey", libName);
					intent.putExtra("libisdownkey", true);
					startActivity(intent);
					return;
				}
				// Every check from here needs the server list or a network connection, so offline
				// use stops at this point.
				if (!EBookData.getIns().isNetwork(EBookMainTop.this)) {
					showAlertDialog(R.string.msg_no_network);
					return;
				}
				if (map == null) {
					showAlertDialog(R.string.msg_no_book_login);
					return;
				}
				// An EPUB that has not been imported cannot be streamed, so an error is shown.
				if ("EPUB".equals(map.get(EBookData.BookListElement.bookType.toString()))) {
					EPubUtil.LogI("EBookMainTop", "epub type");
					showAlertDialog(R.string.msg_error_downinfo);
					return;
				}
				// Only HTML books can be read without a download. A non-HTML book with a pdfLink
				// gets the "needs download" message, and one without gets the error message.
				if (!map.get(EBookData.BookListElement.bookType.toString()).equals("HTML")) {
					String pdfLink = map.get(EBookData.BookListElement.pdfLink.toString());
					if (pdfLink != null && !pdfLink.equals("")) {
						showAlertDialog(R.string.msg_need_download);
					} else {
						showAlertDialog(R.string.msg_error_downinfo);
					}
					return;
				}
				// Network state is checked again right before streaming, since it may change
				// between the checks above.
				if (EBookData.getIns().isNetwork(EBookMainTop.this)) {
					Intent intent = new Intent(EBookMainTop.this, EBookBridge.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("bookcodekey", code);
					intent.putExtra("libnamekey", libName);
					intent.putExtra("libisdownkey", false);
					startActivity(intent);
				} else {
					showAlertDialog(R.string.msg_error_downinfo);
				}
			} else if (mLayoutMode == LAYOUT_TYPE.MYLIB_EDIT) {
				// Toggle the check mark of the book in edit mode
				if (!check.isShown()) {
					// In edit mode the check's visibility is the selection state. mCheckList keeps
					// the order of selection, and processMoveList and showDelDialog read codes
					// from the checks' tags.
					check.setVisibility(View.VISIBLE);
					mCheckList.add(check);
				} else {
					check.setVisibility(View.GONE);
					mCheckList.remove(check);
				}
			}
		}
	};

	// Tag of books that are still being updated and cannot be opened yet
	final String UPDATE_CODE = "!@update";

	/**
	 * Set at the end of onActivityResult so the onResume that follows a returned result skips
	 * checkUpdatedContent once.
	 */
	public boolean ranOnActivityResult = false;

	private View.OnClickListener mListener = new View.OnClickListener() {

		// Each click first clears the footer highlight state. Only the four footer cases set it
		// again before calling goMenu, so setLayout highlights a footer item only after a footer
		// tap. Nothing runs after the switch, so break and return behave the same here.
		@Override
		public void onClick(View v) {
			isVerticalMenu = false;
			footerIndex = -1;

			// Only footer buttons get a FooterMenuData tag in initView.
			FooterMenuData data = (FooterMenuData) v.getTag();
			switch (v.getId()) {

			case R.id.btnBusiness:
				// Calls go through EBookCommonData.getEBookMain(), the instance registered in
				// initData, with fixed titles for these special buttons.
				EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.business_info, "サンプル工務店の家づくり");
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				return;

			case R.id.btnokaBusiness:
				EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.company_think, "どんな会社？");
				setLayout(LAYOUT_TYPE.ENTERPRISE);
					break;
			case R.id.btnCategory:
					EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.menu1, "ＲＣ造／木造");
					setLayout(LAYOUT_TYPE.ENTERPRISE);
				return;
			case R.id.btnOkaQna:
					EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.menu2, "住まいのQ＆A");
					setLayout(LAYOUT_TYPE.ENTERPRISE);
				return;

			case R.id.btnOkaCustomer:
				EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.business_info, "お客様の声");
				setLayout(LAYOUT_TYPE.ENTERPRISE);
					break;

			case R.id.btnOkaHomepage:
				EBookCommonData.getEBookMain().requestLink(DataManager.MENU.hp, "HP", true);
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				break;
			case R.id.btnNews:
				EBookCommonData.getEBookMain().checkUptimeBoard(data.getTitle(), 1);
				layYasu.setVisibility(View.INVISIBLE);
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				break;
			case R.id.btnOkaNews:
				EBookCommonData.getEBookMain().checkUptimeBoard(data.getTitle(), 1);
				layOka.setVisibility(View.INVISIBLE);
				layYasu.setVisibility(View.INVISIBLE);
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				break;
			case R.id.btnQuestion:
				EBookCommonData.getEBookMain().requestLink(DataManager.MENU.shopping_mall, "お問い合わせ", true);
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				return;

			case R.id.btnOkaLineUp:
				EBookCommonData.getEBookMain().imageMenuList("住宅ラインナップ");
				setLayout(LAYOUT_TYPE.ENTERPRISE);
					break;
			case R.id.btnMail:
				EBookCommonData.getEBookMain().requestContact(DataManager.MENU.email);
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				return;

			case R.id.btnOverview:
					EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.company_info, "会社概要");
					setLayout(LAYOUT_TYPE.ENTERPRISE);
				return;

			// Goes back one scene in the enterprise history. EnterpriseSceneList reloads or
			// redraws the previous page and drops the last entry once it is shown.
			case R.id.place_back_btn:
				ENTERPRISE_SCENE_LIST.performBack(1);
				EBookUtil.hideSoftKeyboard(EBookMainTop.this);
				return;

			// Delegates to the handler drawEnterprise installs for the question form.
			case R.id.imageButtonConfirm: {
				onClickListenerImageButtonConfirm.onClick(v);
				return;
			}

			// Leaves edit mode. Check marks are hidden before the panel switch so none stay on the
			// normal shelf view.
			case R.id.imgbtn_mybook_act_confirm: {
				hideCheck();
				setLayout(LAYOUT_TYPE.MYLIB);
				return;
			}
			case R.id.imgbtn_mybook_act_del: {
				showDelDialog();
				return;
			}
			case R.id.imgbtn_mybook_act_move: {
				processMoveList();
				return;
			}

			// footerIndex 0 to 3 matches the four bottom slots and footerMenuData1 to 4. setLayout
			// reads it to disable and color the tapped slot.
			case R.id.lay_bottom_home: {
				footerIndex = 0;
				isVerticalMenu = true;
				goMenu(data.getKey(), data.getTitle());
				return;
			}
			case R.id.lay_bottom_company_info: {
				footerIndex = 1;
				isVerticalMenu = true;
				goMenu(data.getKey(), data.getTitle());
				return;
			}

			case R.id.lay_bottom_catalog: {
				footerIndex = 2;
				isVerticalMenu = true;
				goMenu(data.getKey(), data.getTitle());
				return;
			}
			case R.id.lay_bottom_mybook: {
				footerIndex = 3;
				isVerticalMenu = true;
				goMenu(data.getKey(), data.getTitle());
				return;
			}
			// The fifth slot opens the menu dialog instead of a menu key.
			case R.id.lay_bottom_menu: {
				checkShowMenu();
				return;
			}

			// Picks a shelf. onActivityResult redraws My Library when the returned "libname"
			// differs from the current one.
			case R.id.pageMyBooksBtnCollection: {
				Intent intent = new Intent(EBookMainTop.this, EBookCaseList.class);
				startActivityForResult(intent, REQUEST_BOOKCASE);
				return;
			}
			case R.id.pageMyBooksBtnEdit: {
				setLayout(LAYOUT_TYPE.MYLIB_EDIT);
				return;
			}

			// The four page buttons act on whichever list mLibType and mViewMode point to.
			case R.id.pageLibBtnMoveLeft: {
				processBtnMoveLeft();

				return;
			}
			case R.id.pageLibBtnMoveRight: {
				processBtnMoveRight();

				return;
			}
			case R.id.pageLibBtnMoveUp: {
				processBtnMoveUp();

				return;
			}
			case R.id.pageLibBtnMoveDown: {
				processBtnMoveDown();

				return;
			}
			case R.id.pageLibMenuBtnLineup: {
				setLayout(LAYOUT_TYPE.LINEUP);
				return;
			}
			case R.id.pageLibMenuBtnCategory: {
				setLayout(LAYOUT_TYPE.CATEGORY);
				processCategory();
				return;
			}
			case R.id.pageLibMenuBtnSearch: {
				setLayout(LAYOUT_TYPE.SEARCH);
				return;
			}
			// Switches between grid and list for the current library type.
			case R.id.pageLibMenuBtnDisplay: {
				processBtnDisplay();
				return;
			}
			// Opens the PIN login for secret books.
			case R.id.pageLibMenuBtnSecret: {
				new EBookDialogSecretLogin(EBookMainTop.this).show();
				return;
			}

			default:
				break;
			}

		}

	};

	private View.OnClickListener mListenerSnd = new View.OnClickListener() {

		// Handles the secondary screens: board back, category, lineup and search.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_board_back:
				setBoardDetail(false);
				break;
			// The "all" row in the category picker goes back to the full default grid at page 1
			// with the list icon on the display button.
			case R.id.linlay_category_all:
				if (EBookEnterpr.themeColor.equals("base")) {
					mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_list);
				} else {
					mImgBtnDisplay.setSelected(false);
				}
				setLayout(LAYOUT_TYPE.LIBRARY);
				drawLibGrid(1);
				mTxtMainTitle.setText("");
				break;
			case R.id.pageCategoryBtnBack:
				processCategoryBack();
				break;
			case R.id.pageLineupBtnBack:
				setLayout(LAYOUT_TYPE.LIBRARY);
				break;
			// Each lineup button requests the list in that order and remembers the key so a return
			// from the detail screen can request it again.
			case R.id.pageLineupBtnDate: {
				new BookListTask(EBookMainTop.this, mHandler).execute("date");
				mTxtMainTitle.setText("");
				mLineUpOrder = "date";
				break;
			}
			case R.id.pageLineupBtnTitle: {
				new BookListTask(EBookMainTop.this, mHandler).execute("title");
				mTxtMainTitle.setText("");
				mLineUpOrder = "title";
				break;
			}
			case R.id.pageLineupBtnView: {
				new BookListTask(EBookMainTop.this, mHandler).execute("pop");
				mTxtMainTitle.setText("");
				mLineUpOrder = "pop";
				break;
			}
			case R.id.pageSearchBtnBack:
				setLayout(LAYOUT_TYPE.LIBRARY);
				break;
			// Text is trimmed and an empty query sends nothing. The mode prefix is then added, the
			// grid page resets to 1 and the soft keyboard closes.
			case R.id.pageSearchBtnSearch: {
				mSearchText = mEditPageSearch.getText().toString().trim();
				if (mSearchText.length() < 1) {
					return;
				}
				mSearchText = EBookDataViewer.SEARCH_MODE_NORMAL + mSearchText;
				new BookListTask(EBookMainTop.this, mHandler).execute("search", mSearchText);
				mCurPage = 1;
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(mEditPageSearch.getWindowToken(), 0);
				break;
			}
			default:
				break;
			}
		}
	};

	private View.OnClickListener mListListener = new View.OnClickListener() {

		// Opens the detail screen for the book code in the tag. The extras carry library mode,
		// page, list flag and the category, lineup or search value, which are the same extras the
		// 10001 and 10002 paths read from the intent.
		@Override
		public void onClick(View v) {
			String code = (String) v.getTag();
			EBookUtil.LogI("EBookMainTop", "code : " + code);
			// The draw routines overwrite the tag with UPDATE_CODE when the downloaded time
			// differs from the upload time, so such covers show a toast instead of opening.
			if (UPDATE_CODE.equals(code)) {
				showToast(R.string.msg_update_down);
				return;
			}
			Intent intent = new Intent(EBookMainTop.this, EBookDetail.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The code must be present in getBookList, or the chained get throws.
			intent.putExtra("bookType",
					EBookData.getIns().getBookList().get(code)
					.get(EBookData.BookListElement.bookType.toString()));
			intent.putExtra("extraBookCode", code);
			intent.putExtra("extra_lib", mLibMode);
			// List mode sends the list page, and grid and movie modes send the grid page.
			if (mViewMode == VIEW_LIST) {
				intent.putExtra("pageNum", mCurPageList);
				intent.putExtra("extra_lib_is_list", true);
			} else {
				intent.putExtra("pageNum", mCurPage);
				intent.putExtra("extra_lib_is_list", false);
			}
			if (mLibMode.equals("lib_category")) {
				intent.putExtra("category_id", mCategoryId);
			} else if (mLibMode.equals("lib_lineup")) {
				intent.putExtra("lineup_order", mLineUpOrder);
			} else if (mLibMode.equals("lib_search")) {
				intent.putExtra("search_text", mSearchText);
			}
			startActivity(intent);
		}
	};

	/**
	 * Values of mCateState for the top category list and for the second level. Deeper levels store
	 * the parent category id instead.
	 */
	final String CATEGORY_DEPTH_1 = "category_depth1";
	final String CATEGORY_DEPTH_2 = "category_depth2";

	AdapterView.OnItemClickListener mCategoryItemListener = new AdapterView.OnItemClickListener() {

		// The row's tag is the category id set by CategotyAdapter.getView, not the position.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			EBookUtil.LogI("EBookMainTop", "on click : " + position);
			processCategory((String) view.getTag());
		}
	};

	//動画反映時　listener
	private View.OnClickListener mMovieListener = new View.OnClickListener() {

		// Opens the movie's URL in another app through ACTION_VIEW and ignores rows whose URL is
		// null or empty. The code must be a key of getMovieList.
		@Override
		public void onClick(View v) {
			String code = (String) v.getTag();
			EBookUtil.LogI("EBookMainTop", "code : " + code);
			String url = EBookData.getIns().getMovieList().get(code)
					.get(EBookData.MovieElement.url.toString());
			if (url != null && !"".equals(url)) {
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
			}
		}
	};

	/**
	 * Movie paging shows five rows per page, and drawMovieList checks the page range before
	 * drawing.
	 */
	private int mCurMoviePage = 1;
	private int mMovieTotalPage = 1;

	private Handler mImageMenuHandler = new Handler() {

		// 20001 turns the loaded enterprise data into image-menu rows. 50009 shows a network
		// alert, and any other code is ignored.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 20001) {
				setLayout(LAYOUT_TYPE.BOARD);
				// Each entry of the enterprise data list is sorted by type into titles, contents
				// and images, keeping their order.
				int size = EBookData.getIns().getEnterDataList().size();
				ArrayList titles = new ArrayList<>();
				ArrayList contents = new ArrayList<>();
				ArrayList images = new ArrayList<>();
				// Split the enterprise data into titles, contents and images
				for (int i = 0; i < size; i++) {
					DataBase base = EBookData.getIns().getEnterDataList().get(i);
					DataManager.DATA_TYPE type = base.getType();
					if (type == DataManager.DATA_TYPE.single_title) {
						titles.add(base.getData());
					} else if (type == DataManager.DATA_TYPE.single_data) {
						contents.add(base.getData());
					} else if (type == DataManager.DATA_TYPE.single_img) {
						images.add(base.getData());
					}
				}
				mImageMenuList = new ArrayList<>();
				// Rows pair the i-th title, image and content. Input [title A, img a, data x,
				// title B, img b, data y] gives two maps. There must be at least as many images
				// and contents as titles, or get throws.
				for (int i = 0; i < titles.size(); i++) {
					HashMap map = new HashMap<>();
					map.put("single_title", titles.get(i));
					map.put("single_img", images.get(i));
					map.put("single_data", contents.get(i));
					mImageMenuList.add(map);
				}
				// Notifies whichever adapter imageMenuList set, which reads mImageMenuList because
				// isBoard is false.
				mBoardAdapter.notifyDataSetChanged();
			} else if (msg.what == 50009) {
				showAlertDialog(R.string.msg_bad_network_board);
			}
		}
	};

	private Handler mBoardHandler = new Handler() {

		// Receives board page results from BoardListTask. 50008 takes the new page, and 50009
		// resets paging and shows an alert.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 50008: {
				mBoardList = EBookData.getIns().getBoardList();
				checkBoardBtn();
				mBoardAdapter.notifyDataSetChanged();
				break;
			}
			case 50009: {
				mBoardList = EBookData.getIns().getBoardList();
				// With current page 0 and total 1, the check below shows the "next" row, and
				// tapping it requests page 0 + 1 = 1, which gives a way to retry.
				EBookData.setCurBoardPage(0);
				EBookData.setTotalBoardPage(1);
				mLayBoardBottom.setVisibility(View.GONE);
				mLayBoardHeader.setVisibility(View.GONE);
				if (EBookData.getCurBoardPage() < EBookData.getTotalBoardPage()) {
					mLayBoardBottom.setVisibility(View.VISIBLE);
				}
				mBoardAdapter.notifyDataSetChanged();
				showAlertDialog(R.string.msg_bad_network_board);
				break;
			}
			default:
				break;
			}
		}
	};

	private View.OnClickListener mBoardUpListener = new View.OnClickListener() {

		// Loads the previous board page only when the current page is above 1 and the device is
		// online. The result comes back through mBoardHandler.
		@Override
		public void onClick(View v) {
			EBookUtil.LogI("EBookMainTop", "mBoardUpListener");
			if (EBookData.getCurBoardPage() > 1 && EBookData.getIns().isNetwork(EBookMainTop.this)) {
				new BoardListTask(EBookMainTop.this, mBoardHandler).execute(EBookData.getCurBoardPage() - 1);
			}
		}
	};

	private View.OnClickListener mBoardDownListener = new View.OnClickListener() {

		// Loads the next board page only when one exists and the device is online.
		@Override
		public void onClick(View v) {
			EBookUtil.LogI("EBookMainTop", "mBoardDownListener");
			if (EBookData.getCurBoardPage() < EBookData.getTotalBoardPage()
					&& EBookData.getIns().isNetwork(EBookMainTop.this)) {
				new BoardListTask(EBookMainTop.this, mBoardHandler).execute(EBookData.getCurBoardPage() + 1);
			}
		}
	};
	/**
	 * Created in the constructor because it needs this activity to call back into
	 * requestEnterprise and showEnterprise.
	 */
	public final EnterpriseSceneList ENTERPRISE_SCENE_LIST;

	/**
	 * Set by requestLink and read by showLink. When true, the link opens in an embedded view even
	 * when the server's web type asks for an external one.
	 */
	private boolean mustInsideWebview = false;

	//endregion

	public EBookMainTop() {
		ENTERPRISE_SCENE_LIST = new EnterpriseSceneList(this);
	}

	/**
	 * Short toast from a string resource. The overloads below format the resource with arguments
	 * through getString or show it longer.
	 */
	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId, Object... objs) {
		String s = getString(resId, objs);
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	public void showToastLong(int resId, Object... objs) {
		String s = getString(resId, objs);
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	/**
	 * 権限が許可されていなければ requestPermissions を行い true を返す。
	 * その場合 afterRequestPermissions があれば実行する。
	 * 権限が不要または許可済みであれば false を返す。
	 */
	private boolean processForPermissionIfDenied(final int minSDK_INT, final String permission, final int requestCode, final Runnable onRequestPermissionsIfDenied, int message, final Runnable afterRequestPermissions) {
		// Returns false and does nothing below API 23, when the device API is below minSDK_INT, or
		// when the permission is already granted. Otherwise it asks for the permission, after a
		// rationale dialog if the platform wants one, and returns true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= minSDK_INT && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			// onRequestPermissions
			final DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// callback
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						requestPermissions(new String[] { permission }, requestCode);
						if (onRequestPermissionsIfDenied != null)
							onRequestPermissionsIfDenied.run();
					}
				}
			};
			// The platform returns true here only after an earlier denial. Dismissing the dialog
			// triggers the request.
			if (shouldShowRequestPermissionRationale(permission)) {
				// 権限が必要な理由のメッセージ
				new AlertDialog.Builder(this).setMessage(message).setOnDismissListener(onDismiss).show();
			} else {
				// With no rationale needed, the dismiss handler runs right away with a null
				// dialog, so the request starts immediately.
				onDismiss.onDismiss(null);
			}
			// Runs inside this call, while the dialog or system prompt is still on screen, not
			// after the user answers. showLink uses it to build a plain WebView in the meantime.
			if(afterRequestPermissions!=null){
				afterRequestPermissions.run();
			}
			return true;
		}
		return false;
	}

	/**
	 * Order matters: initData registers this instance and screen size before TopImageGet, which
	 * calls back through EBookCommonData.getEBookMain() and reads the width. initView must finish
	 * before any message or task result touches the views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_top);
		EBookUtil.LogI("EBookMainTop", "onCreate");
		// Resets the app badge count to 0 on each start.
		EBookUtil.setBadge(EBookMainTop.this, 0);

		// 現在位置取得に使う
		processForPermissionIfDenied(Build.VERSION_CODES.M, Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_PERMISSION_ACCESS_FINE_LOCATION, null, R.string.permission_gps_0, null);

		mLayTop = (ImageView) findViewById(R.id.lay_top);
		mLayHome = (ViewAnimator) findViewById(R.id.page_home);

		// isIntro depends only on whether an intent is present.
		if (this.getIntent() != null) {
			isIntro = true;
		}

		// Creates the data singletons and reads screen metrics. TopImageGet below reads the width
		// stored here.
		initData();

		layYasu = (LinearLayout)findViewById(R.id.lay_yasu);
		layOka = (LinearLayout)findViewById(R.id.lay_oka);
		// Each of the two panels is visible only for one fixed user id.
		if(EBookCommonData.getIns().getuserId().equals("demo_user_01")){
			layYasu.setVisibility(ImageView.VISIBLE);
		}else{
			layYasu.setVisibility(ImageView.INVISIBLE);
		}
		if(EBookCommonData.getIns().getuserId().equals("demo_user_02")){
			layOka.setVisibility(ImageView.VISIBLE);
		}else{
			layOka.setVisibility(ImageView.INVISIBLE);
		}

		TopImageGet();

		initView();

		// With isIntro, the list is requested 500 ms later through message 31000000. By then a
		// layout pass may have run, and initCover returns early while widths are still 0.
		if(isIntro)
			mHandler.sendEmptyMessageDelayed(31000000, 500);
		else{
			new BookListTask(this, mHandler).execute("normal");
		}

		ranOnCreate = true;
	}

	/**
	 * Buckets the screen width: up to 400 gives the 480x700 image, up to 600 the 600 one, up to
	 * 720 the 720 one, and anything larger the 800 one. For example width 1080 gives
	 * "HomeBG_800x1170.png" and XLARGE_MDPI.
	 */
	public void TopImageGet(){
		mTopimgWidth = EPubDataViewer.getWidth();


		if(mTopimgWidth <= 400)
		{
			filename = "HomeBG_480x700.png";
			EBookData.getIns().setEnterDPI(HDPI);
		}
		else if(mTopimgWidth <= 600)
		{
			filename = "HomeBG_600x924.png";
			EBookData.getIns().setEnterDPI(LARGE_HDPI);
		}
		else if(mTopimgWidth <= 720)
		{
			filename = "HomeBG_720x1157.png";
			EBookData.getIns().setEnterDPI(XHDPI);
		}
		else if(mTopimgWidth <= 800 || mTopimgWidth >= 800)
		{
			filename = "HomeBG_800x1170.png";
			EBookData.getIns().setEnterDPI(XLARGE_MDPI);
		}

		// Enterprise images live under files/enterimages in app storage.
		String path = getFilesDir().getAbsolutePath() + "/enterimages/"  + filename;
		File f = new File(path);

		// Starts the top image request for the bucket. The file check below runs after that call
		// returns.
		getTopImg(EBookData.getIns().getEnterDPI());

		// With isIntro, a stored image is drawn when it exists. Otherwise the bundled
		// R.drawable.top resource is used.
		if(isIntro)
		{
			if(f.exists())
			{
				EBookUtil.LogI("EBookMainTop", "파일 확인!!!!()");
				drawTopImage();
			}
			else
			{
				EBookUtil.LogI("EBookMainTop", "파일 없음!!!!()");
				DrawLocalTopimage(R.drawable.top);
			}
		}
	}

	/**
	 * Compares the subkey values in content with the set stored under key. An empty stored set
	 * means any non-empty content counts as updated.
	 */
	static private Boolean isUpdatedContent(Context context, JSONArray content, String key, String subkey) {
		SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
		Set<String> set = pref.getStringSet(key, new HashSet<String>());

		// Null means no update response has arrived yet.
		if(content==null)
			return false;

		int len = content.length();
		String subvalue;
		try {
			// Reports an update as soon as one entry's subkey value is missing from the stored
			// set; entries that were removed do not count. For example, stored {"1","2"} and list
			// idx 1,2,3 gives true. A malformed entry counts as not updated.
			for(int i=0;i<len;i++){
				subvalue = content.getJSONObject(i).getString(subkey);
				if(!set.contains(subvalue))
					return true;
			}
		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
			return false;
		}
		return false;
	}

	/**
	 * Replaces the stored set with every subkey value now in content, so the next isUpdatedContent
	 * call returns false until new ids arrive. Null content stores an empty set. On a JSON error,
	 * the values read so far are stored.
	 */
	static private void setContent(Context context, JSONArray content, String key, String subkey) {
		Set<String> set = new HashSet<String>();

		if(content==null)
			content = new JSONArray();

		try {
			int len = content.length();
			for(int i=0;i<len;i++){
				set.add(content.getJSONObject(i).getString(subkey));
			}
		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
		}

		SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
		pref.edit().putStringSet(key, set).apply();
	}

	/**
	 * Returns the stored access list, "[]" when none is stored, or an empty array when the stored
	 * text does not parse.
	 */
	static public JSONArray getJsonArrayAccessContent(Context context) {
		SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
		JSONArray data = null;
		String str = pref.getString(SHARED_KEY_JSON_ARRAY_ACCESS_CONTENT, new JSONArray().toString());
		try {
			data = new JSONArray(str);
		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
			data = new JSONArray();
		}
		return data;
	}

	/**
	 * content must be non-null. The list is stored as its JSON text.
	 */
	static public void setJsonArrayAccessContent(Context context, JSONArray content) {
		SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
		pref.edit().putString(SHARED_KEY_JSON_ARRAY_ACCESS_CONTENT, content.toString()).apply();
	}
	/**
	 * Stamp, news, news2 and new-coupon lists are tracked by "idx", the catalogue by "code", and
	 * coupons by "uptime", so a changed upload time also counts as new.
	 */
	public Boolean isUpdatedStampContent() {
		return isUpdatedContent(this, jsonArrayStampContent, SHARED_KEY_STAMP_CONTENTS, "idx");
	}
	public Boolean isUpdatedNewsContent() {
		return isUpdatedContent(this, jsonArrayNewsContent, SHARED_KEY_NEWS_CONTENTS, "idx");
	}
	public Boolean isUpdatedNews2Content() {
		return isUpdatedContent(this, jsonArrayNews2Content, SHARED_KEY_NEWS2_CONTENTS, "idx");
	}
	public Boolean isUpdatedCatalogueContent() {
		return isUpdatedContent(this, jsonArrayCatalogueContent, SHARED_KEY_CATALOGUE_CONTENTS, "code");
	}
	public Boolean isUpdatedCouponContent() {
		return isUpdatedContent(this, jsonArrayCouponContent, SHARED_KEY_COUPON_CONTENTS, "uptime");
	}
	public Boolean isUpdatedNewCouponContent() {
		return isUpdatedContent(this, jsonArrayNewCouponContent, SHARED_KEY_NEW_COUPON_CONTENTS, "idx");
	}
	/**
	 * Each setter marks the current list as seen, then redraws the footer icons so the updated
	 * badge goes away.
	 */
	public void setStampContent() {
		setContent(this, jsonArrayStampContent, SHARED_KEY_STAMP_CONTENTS, "idx");
		showUpdatedContent();
	}
	public void setNewsContent() {
		setContent(this, jsonArrayNewsContent, SHARED_KEY_NEWS_CONTENTS, "idx");
		showUpdatedContent();
	}
	public void setNews2Content() {
		setContent(this, jsonArrayNews2Content, SHARED_KEY_NEWS2_CONTENTS, "idx");
		showUpdatedContent();
	}
	public void setCatalogueContent() {
		setContent(this, jsonArrayCatalogueContent, SHARED_KEY_CATALOGUE_CONTENTS, "code");
		showUpdatedContent();
	}
	public void setCouponContent() {
		setContent(this, jsonArrayCouponContent, SHARED_KEY_COUPON_CONTENTS, "uptime");
		showUpdatedContent();
	}
	public void setNewCouponContent() {
		setContent(this, jsonArrayNewCouponContent, SHARED_KEY_NEW_COUPON_CONTENTS, "idx");
		showUpdatedContent();
	}

	/**
	 * Static so it can run without a live activity, using the application context. This callback
	 * only reports failure. Success handling is not in this callback.
	 */
	static public void checkUpdatedContent(){
		new JsonEnterpriseTask(EBookApplication.getInstance(), null, "getUpdatedContent", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT contents) {
				if(contents!=null) {
					Toast.makeText(EBookApplication.getInstance(),  R.string.msg_get_company_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}).execute();
	}


	/**
	 * Parses the update response. All seven sections are read before any list is assigned, so a
	 * missing section leaves the stored lists unchanged. A section counts only when its "result"
	 * is "Y", and otherwise its list becomes empty.
	 */
	static public void setValueForGetUpdatedContent(String json) {
		try {
			JSONObject jsonAll = new JSONObject(json);
			JSONObject jsonStamp = jsonAll.getJSONObject("stamp");
			JSONObject jsonNews = jsonAll.getJSONObject("news");
			JSONObject jsonNews2 = jsonAll.getJSONObject("news2");
			JSONObject jsonCatalogue = jsonAll.getJSONObject("catalogue");
			JSONObject jsonCoupon = jsonAll.getJSONObject("coupon");
			JSONObject jsonNewCoupon = jsonAll.getJSONObject("new_coupon");
			JSONObject jsonAccess = jsonAll.getJSONObject("access");

			JSONArray content;
			jsonArrayStampContent = jsonStamp.getString("result").equals("Y") ? jsonStamp.getJSONArray("list") : new JSONArray();
			jsonArrayNewsContent = jsonNews.getString("result").equals("Y") ? jsonNews.getJSONArray("list") : new JSONArray();
			jsonArrayNews2Content = jsonNews2.getString("result").equals("Y") ? jsonNews2.getJSONArray("list") : new JSONArray();
			jsonArrayCatalogueContent = jsonCatalogue.getString("result").equals("Y") ? jsonCatalogue.getJSONArray("list") : new JSONArray();
			jsonArrayCouponContent = jsonCoupon.getString("result").equals("Y") ? jsonCoupon.getJSONArray("list") : new JSONArray();
			jsonArrayNewCouponContent = jsonNewCoupon.getString("result").equals("Y") ? jsonNewCoupon.getJSONArray("list") : new JSONArray();
			// The access list is saved to preferences, not to a static field.
			content = jsonAccess.getString("result").equals("Y") ? jsonAccess.getJSONArray("list") : new JSONArray();
			setJsonArrayAccessContent(EBookApplication.getInstance(), content);

			// Redraws the footer badges of the registered activity if there is one, through
			// runOnUiThread so views are touched on the UI thread whichever thread calls this.
			final EBookMainTop ACTIVITY = EBookCommonData.getEBookMain();
			if(ACTIVITY!=null) {
				ACTIVITY.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ACTIVITY.showUpdatedContent();
					}
				});
			}
		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
		}
	}

	/**
	 * Redraws each footer icon with or without the updated badge. A numeric icon value is a
	 * selectable icon id, other text is an uploaded image, and an empty value uses the menu's
	 * basic image. Menus without update tracking are skipped.
	 */
	private void showUpdatedContent() {

		// The two arrays are walked in parallel, so both must list the slots in the same order.
		FooterMenuData[] menuDataArray = {footerMenuData1, footerMenuData2, footerMenuData3, footerMenuData4};
		ImageView[] imgMenus = {imgMenu1, imgMenu2, imgMenu3, imgMenu4};

		int length = menuDataArray.length;
		String menuIconValue;
		for (int i = 0; i < length; ++i) {
			final FooterMenuData FOOTER_MENU_DATA = menuDataArray[i];
			menuIconValue = FOOTER_MENU_DATA.getIcon();
			int selectId = 0;
			boolean isSelectIcon = false;
			boolean isUploadIcon = false;
			// The number check decides the icon source: a value that parses as an int is an id,
			// and anything else is taken as an upload reference.
			if (menuIconValue!=null && !menuIconValue.isEmpty()) {
				try {
					// iconが選択であれば id と見なす
					selectId = Integer.parseInt(menuIconValue);
					isSelectIcon = true;
				} catch (NumberFormatException e) {
					// iconがuploadであれば 画像のuri と見なす
					isUploadIcon = true;
				}
			}

			boolean updated = false;
			DataManager.MENU menu = EBookUtil.getMenuValueOf(FOOTER_MENU_DATA.getKey());
			// A key with no MENU value skips the switch, so updated stays false and the icon is
			// still redrawn.
			if(menu!=null)
			switch(menu){
				case stamp:
					updated = isUpdatedStampContent();
					break;
				case news:
					updated = isUpdatedNewsContent();
					break;
				case news2:
					updated = isUpdatedNews2Content();
					break;
				case make:
					updated = isUpdatedCatalogueContent();
					break;
				case coupon:
					updated = isUpdatedCouponContent();
					break;
				case coupon1:
					updated = isUpdatedNewCouponContent();
					break;
				default:
					// 更新表示の対象外のメニューはアイコンを変更しない
					continue;
			}

			final ImageView IMG_MENU = imgMenus[i];

			Bitmap bitmapNormal = null;
			Bitmap bitmapOver = null;

			// Called when a background image load finishes. The normal callback also swaps the
			// shown image, and the pressed-state callback only stores its drawable.
			EBookUtil.RunnableWithBitmapResponse callbackNormal = new EBookUtil.RunnableWithBitmapResponse() {
				@Override
				public boolean run(Bitmap bitmap) {
					FOOTER_MENU_DATA.setNormalDrawable(new BitmapDrawable(getResources(), bitmap));
					IMG_MENU.setImageDrawable(FOOTER_MENU_DATA.getNormalDrawable());
					return true;
				}
			};
			EBookUtil.RunnableWithBitmapResponse callbackOver = new EBookUtil.RunnableWithBitmapResponse() {
				@Override
				public boolean run(Bitmap bitmap) {
					FOOTER_MENU_DATA.setOvDrawable(new BitmapDrawable(getResources(), bitmap));
					return true;
				}
			};
			// A selectable icon uses its cached bitmap when one is available.
			if (isSelectIcon) {
				bitmapNormal = EBookMenuImageData.getMenuSelectImageBitmap(selectId, EBookMenuImageData.Purpose.LOWER, updated);
				bitmapOver = EBookMenuImageData.getMenuSelectImageBitmap(selectId, EBookMenuImageData.Purpose.LOWER_OV, updated);
			}
			// Without a bitmap, the basic image for the menu is shown first, and for a selectable
			// icon a load starts whose callbacks replace it later.
			if (bitmapNormal==null) {
				bitmapNormal = EBookMenuImageData.getMenuBasicImageBitmap(menu, EBookMenuImageData.Purpose.LOWER, updated);
				bitmapOver = EBookMenuImageData.getMenuBasicImageBitmap(menu, EBookMenuImageData.Purpose.LOWER_OV, updated);
				if (isSelectIcon){
					EBookMenuImageData.startThreadForMenuSelectImage(selectId, EBookMenuImageData.Purpose.LOWER, updated, callbackNormal);
					EBookMenuImageData.startThreadForMenuSelectImage(selectId, EBookMenuImageData.Purpose.LOWER_OV, updated, callbackOver);
				}
			}
			// An uploaded icon always loads in the background. Until then the basic image picked
			// above is shown.
			if (isUploadIcon) {
				EBookMenuImageData.startThreadForMenuUploadImage(menuIconValue, EBookMenuImageData.Purpose.LOWER, updated, callbackNormal);
				EBookMenuImageData.startThreadForMenuUploadImage(menuIconValue, EBookMenuImageData.Purpose.LOWER_OV, updated, callbackOver);
			}


			// Applied at once, so the slot shows something while the background loads run.
			FOOTER_MENU_DATA.setNormalDrawable(new BitmapDrawable(getResources(), bitmapNormal));
			FOOTER_MENU_DATA.setOvDrawable(new BitmapDrawable(getResources(), bitmapOver));

			IMG_MENU.setImageDrawable(FOOTER_MENU_DATA.getNormalDrawable());
		}
	}

	/**
	 * Reads the point settings into slots 1 to 3, then runs the daily point step. For example
	 * is_day "1" and day_point "10" enable slot 1 with "10". A missing or failed "point" section
	 * returns before any point is requested.
	 */
	static public void setPointValuesForGetContent(String json) {
		try {
			JSONObject jsonAll = new JSONObject(json);
			JSONObject jsonPoint = jsonAll.getJSONObject("point");
			JSONObject list = null;
			if (jsonPoint.getString("result").equals("Y") && !jsonPoint.isNull("list")) {
				list = jsonPoint.getJSONObject("list");
			}
			if(list==null)
				return;

			// 1: 日ごと, 2: スタンプ, 3: 友達
			areEnableSavingPoint[1] = list.getString("is_day").equals("1");
			savingPoints[1] = list.getString("day_point");
			areEnableSavingPoint[2] = list.getString("is_stamp").equals("1");
			savingPoints[2] = list.getString("stamp_point");
			areEnableSavingPoint[3] = list.getString("is_fri").equals("1");
			savingPoints[3] = list.getString("fri_point");

		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
		}

		// Runs even after a JSON error, using whatever slot state is already set.
		savingPointProcess(1);
	}

	/**
	 * kind must be 1, 2 or 3. Disabled kinds return at once. The request sends the stamp user id
	 * and the kind, and success shows a notice on the registered activity if one exists.
	 */
	static public void savingPointProcess(final int kind) {
		if (areEnableSavingPoint[kind] == false)
			return;
		new JsonEnterpriseTask(EBookApplication.getInstance(), null, "savingPoint", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT contents) {
				if(contents==null) {
					EBookMainTop ACTIVITY = EBookCommonData.getEBookMain();
					if(ACTIVITY!=null)
						ACTIVITY.showDialogPointNotice(kind, savingPoints[kind]);
				}
			}
		}).execute(getStampUserId(EBookApplication.getInstance()), kind + "");
	}


	/**
	 * The dialog's ViewAnimator shows the child whose index equals kind, so the layout needs a
	 * child for each kind from 1 to 3.
	 */
	private void showDialogPointNotice(int kind, CharSequence point) {
		View layout = getLayoutInflater().inflate(R.layout.dialog_point_notice, new LinearLayout(this));
		// Children are set after show(), on views the dialog already holds.
		new AlertDialog.Builder(this, R.style.pro_trans).setView(layout).show();
		((ViewAnimator) layout.findViewById(R.id.viewAnimatorKind)).setDisplayedChild(kind);
		((TextView) layout.findViewById(R.id.textViewPoint)).setText(point);
	}

	/**
	 * Checks for updated content on each resume except the ones right after onCreate or
	 * onActivityResult, then clears both flags.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if(ranOnCreate==false && ranOnActivityResult==false) {
			checkUpdatedContent();
		}

		if(ranOnCreate)
			ranOnCreate = false;
		if(ranOnActivityResult)
			ranOnActivityResult = false;
	}

	/**
	 * Creates the shared data singletons, records screen size, density and OS level, registers
	 * this instance, and resets paging, shelf name and library mode to defaults.
	 */
	private void initData() {
		EBookData.initIns();
		EBookData.getIns().init();

		// 端末情報を取得保存
		EPubDataViewer.initIns();

		// Width and height come from the default display and are read later by TopImageGet and the
		// viewers.
		Display dis = getWindowManager().getDefaultDisplay();
		EPubDataViewer.setWidth( dis.getWidth() );
		EPubDataViewer.setHeight( dis.getHeight() );

		DisplayMetrics dm = getResources().getDisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;


		// Density values are stored together for the viewers.
		EPubDataViewer.setDensity(dm.densityDpi, xdpi, ydpi);
		EPubUtil.LogI("EBookMainTop","def width : " +  EPubDataViewer.getWidth()+" height : " +  EPubDataViewer.getHeight());
		EPubUtil.LogI("EBookMainTop","DisplayMetrics width : " + dm.widthPixels +" height : " + dm.heightPixels + " dpi " +  dm.densityDpi  );

		// Registered here so static code and other classes can reach this activity through
		// getEBookMain.
		EBookCommonData.setEBookMain(this);

		// 書棚で共有するデータを生成.
		EBookDataViewer.initIns();
		EBookDataViewer.getIns().setFileDir(this);
		// NEWをはがしていないコミックの識別情報をDBより取得して保持
		EBookDBManager.getInstance(this).initNewExcList();

		// SDK 11 or lower is LOW, 12 to 13 is MEDIUM, and anything newer is HIGH. For example SDK
		// 12 gives MEDIUM.
		if(Build.VERSION.SDK_INT <= 11){
			EPubDataViewer.setOsLevel(EPubDataViewer.OS_LEVEL.LOW);
		}else if(Build.VERSION.SDK_INT <= 13){
			EPubDataViewer.setOsLevel(EPubDataViewer.OS_LEVEL.MEDIUM);
		}else{
			EPubDataViewer.setOsLevel(EPubDataViewer.OS_LEVEL.HIGH);
		}

		// Only the XLARGE screen layout size counts as a large screen in both viewers.
		if (InfoDisplay.getIns().getScreenLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			// 大画面モードの場合
			EBookDataViewer.setLargeScreen(true);
			EPubDataViewer.setLargeScreen(true);
			EBookUtil.LogI("EBookMainTop", "large screen");

		} else {
			// 低画面モードの場合
			EBookDataViewer.setLargeScreen(false);
			EPubDataViewer.setLargeScreen(false);
			EBookUtil.LogI("EBookMainTop", "normal screen");
		}

		// メニュー表示インターフェース設定
		EBookCommonData.setCurMenuInterface(EBookMainTop.this);

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels any notification this app posted under id 1234.
		notificationManager.cancel(1234);

		// Defaults for a fresh start: first pages, shelf "MyBook1" and the normal library mode.
		mCurPage = 1;
		mCurPageList = 1;
		mCurPageMyBook = 1;
		mMyLibName = "MyBook1";
		mLibMode = "lib_normal";
		mIsFromDetail = false;
		// チェックボックスリスト（array）を生成
		mCheckList = new ArrayList<ImageView>();

		// Stays false unless the intent asks for the top screen through "should_top".
		mShouldTop = false;

		Intent in = getIntent();
		if (in != null) {
			mShouldTop = in.getBooleanExtra("should_top", false);
		}

		// Clearing the stored uptimes makes the first movie and news checks start from nothing.
		EBookData.setUptimeNews(null);
		EBookData.setUptimeMovie(null);

		mIsMeasure = false;
	}

	/**
	 * Builds one footer slot from the server's footer map: key, title, icon and normal and pressed
	 * drawables. The drawables come from the same select, upload or basic image order as
	 * showUpdatedContent, with the badge off. It also records a home template number when the key
	 * is a home key.
	 */
	private FooterMenuData getFooterMenu(Map<String,String> menuDataMap){
		String keyStr = menuDataMap.get(FooterMenuElement.key_name.toString());
		String titleStr = menuDataMap.get(FooterMenuElement.name.toString());
		String iconStr = menuDataMap.get(FooterMenuElement.icon.toString());

		// The MENU value used to pick the basic image. It may be null for unknown keys.
		DataManager.MENU key = EBookUtil.getMenuValueOf(keyStr);
		Bitmap lowerbitmap = null;
		Bitmap lowerbitmapOv = null;

		boolean theme_change = false;

		if (iconStr != null && !iconStr.isEmpty()) {
			boolean bitmapExist = true;
			int icon = 0; // 適当な値
			try{
				// A numeric icon is a select-image id, and anything else is an uploaded image
				// reference.
				icon = Integer.parseInt(iconStr);
			}catch(NumberFormatException e ){
				bitmapExist = false;
			}

			// 画像取得後、該当するフッターメニューのアイコンを差し替える
			EBookUtil.RunnableWithBitmapResponse callback = new EBookUtil.RunnableWithBitmapResponse()
			{
				@Override
				public boolean run(Bitmap bmap)
				{
					FooterMenuData[] aryFooterMenuData = {footerMenuData1, footerMenuData2, footerMenuData3, footerMenuData4};
					ImageView[] imgMenuAry = { imgMenu1, imgMenu2, imgMenu3, imgMenu4 };

					FooterMenuData fMenuData = null;
					ImageView imgMenu = null;
					// The callback runs later, so it finds the slot whose key matches keyStr among
					// the four fields instead of using the object built below. Normal and pressed
					// states get the same image.
					for (int i = 0; i < aryFooterMenuData.length; i++) {
						fMenuData = aryFooterMenuData[i];
						if (fMenuData.getKey().equals(keyStr)) {
							imgMenu = imgMenuAry[i];
							break;
						}
					}

					Drawable normalDrawable = new BitmapDrawable(EBookMainTop.this.getResources(),
							bmap);
					fMenuData.setNormalDrawable(normalDrawable);
					fMenuData.setOvDrawable(normalDrawable);
					imgMenu.setImageDrawable(normalDrawable);
					return true;
				}
			};
			// For a numeric id, only a missing normal image starts a background load. The pressed
			// image is taken from cache as is.
			if (bitmapExist) {
				lowerbitmap = EBookMenuImageData.getMenuSelectImageBitmap(icon,
						Purpose.LOWER, theme_change);
				lowerbitmapOv = EBookMenuImageData.getMenuSelectImageBitmap(icon,
						Purpose.LOWER_OV, theme_change);
				if (lowerbitmap == null) {
					EBookMenuImageData.startThreadForMenuSelectImage(icon,
							Purpose.LOWER, theme_change, callback);
				}
			} else {
				EBookMenuImageData.startThreadForMenuUploadImage(iconStr,
						Purpose.LOWER, theme_change, callback);
			}
		}

		// Falls back to the basic image for the key when no select image was ready.
		if (lowerbitmap == null) {
			lowerbitmap = EBookMenuImageData.getMenuBasicImageBitmap(key,
					Purpose.LOWER, theme_change);
			lowerbitmapOv = EBookMenuImageData.getMenuBasicImageBitmap(key,
					Purpose.LOWER_OV, theme_change);
		}


		FooterMenuData menuData = new FooterMenuData();
		menuData.setKey(keyStr);
		menuData.setTitle(titleStr);
		menuData.setIcon(iconStr);
		Drawable normalDrawable = new BitmapDrawable(getResources(),lowerbitmap);
		Drawable ovDrawable = new BitmapDrawable(getResources(),lowerbitmapOv);
		menuData.setNormalDrawable(normalDrawable);
		menuData.setOvDrawable(ovDrawable);

		// Only keys that getMenuValueOf accepts are passed on, so valueOf does not throw here.
		if (EBookUtil.getMenuValueOf(keyStr) != null) {
			EBookMainTop.setHomeTemplateNumber(DataManager.MENU.valueOf(keyStr));
		}

		return menuData;
	}
	/**
	 * -1 until a home key is seen, 0 for a bare home key, and otherwise the template number after
	 * "home_".
	 */
	public static int getHomeTemplateNumber(){
		return homeTemplateNumber;
	}
	/**
	 * "home_3" gives 3. A bare "home" passes the prefix test, but substring(5) fails on its 4
	 * characters, so the catch sets 0. Keys that do not start with "home" leave the value
	 * unchanged.
	 */
	public static void setHomeTemplateNumber(DataManager.MENU key){
		String keystr = key.toString();
		int homesize = "home".length();
		if (homesize <= keystr.length() &&
				keystr.substring(0, homesize).equals("home")) {
			try {
				EBookMainTop.homeTemplateNumber = Integer.parseInt(keystr.substring(homesize + 1));
			} catch (Exception e) {
				EBookMainTop.homeTemplateNumber = 0;
			}
		}
	}

	/**
	 * Finds every view, wires the click handlers, builds the four footer slots from
	 * EBookEnterpr.footerList, creates the board and category adapters, and applies the theme
	 * colors and button drawables.
	 */
	private void initView() {

		layEnterScv = (ScrollView) findViewById(R.id.layEnterScv);
		layWebview = (LinearLayout) findViewById(R.id.layWebview);
		mapThemeColor = new HashMap<String, Object>();
		ArrayList<HashMap<String, String>> footerList = null;
		// The footer list is read only when the activity has an intent.
		if (!(getIntent() == null)) {
			footerList = EBookEnterpr.footerList;
		}
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBtnBottomHome = findViewById(R.id.lay_bottom_home);
		mBtnBottomHome.setOnClickListener(mListener);
		mBtnBottomCompanyInfo = findViewById(R.id.lay_bottom_company_info);
		mBtnBottomCompanyInfo.setOnClickListener(mListener);
		mBtnBottomLib = findViewById(R.id.lay_bottom_catalog);
		mBtnBottomLib.setOnClickListener(mListener);
		mBtnBottomMyBook = findViewById(R.id.lay_bottom_mybook);
		mBtnBottomMyBook.setOnClickListener(mListener);
		mBtnBottomMenu = findViewById(R.id.lay_bottom_menu);
		mBtnBottomMenu.setOnClickListener(mListener);
		// The footer list needs at least four entries, one per slot.
		if(footerList != null) {
			footerMenuData1 = getFooterMenu(footerList.get(0));
			footerMenuData2 = getFooterMenu(footerList.get(1));
			footerMenuData3 = getFooterMenu(footerList.get(2));
			footerMenuData4 = getFooterMenu(footerList.get(3));
			mBtnBottomHome.setTag(footerMenuData1);
			mBtnBottomCompanyInfo.setTag(footerMenuData2);
			mBtnBottomLib.setTag(footerMenuData3);
			mBtnBottomMyBook.setTag(footerMenuData4);
			// swaps the footer icon between its pressed and normal image while touched
			View.OnTouchListener listener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ImageView view = (ImageView) ((ViewGroup) v).getChildAt(0);
					FooterMenuData mdata = (FooterMenuData) v.getTag();
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							view.setImageDrawable(mdata.getOvDrawable());
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							view.setImageDrawable(mdata.getNormalDrawable());
							break;

						default:
							break;
					}
					// Returning false lets the click listener still receive the tap after the
					// image swap.
					return false;
				}
			};
			mBtnBottomHome.setOnTouchListener(listener);
			mBtnBottomCompanyInfo.setOnTouchListener(listener);
			mBtnBottomLib.setOnTouchListener(listener);
			mBtnBottomMyBook.setOnTouchListener(listener);
			imgMenu1 = (ImageView) findViewById(R.id.img_bottom_menu1);
			imgMenu1.setImageDrawable(footerMenuData1.getNormalDrawable());
			imgMenu2 = (ImageView) findViewById(R.id.img_bottom_menu2);
			imgMenu2.setImageDrawable(footerMenuData2.getNormalDrawable());
			imgMenu3 = (ImageView) findViewById(R.id.img_bottom_menu3);
			imgMenu3.setImageDrawable(footerMenuData3.getNormalDrawable());
			imgMenu4 = (ImageView) findViewById(R.id.img_bottom_menu4);
			imgMenu4.setImageDrawable(footerMenuData4.getNormalDrawable());
			imgMenu5 = (ImageView) findViewById(R.id.img_bottom_menu5);

			tvMenu1 = (TextView) findViewById(R.id.tv_bottom_menu1);
			tvMenu1.setText(footerMenuData1.getTitle());
			tvMenu2 = (TextView) findViewById(R.id.tv_bottom_menu2);
			tvMenu2.setText(footerMenuData2.getTitle());
			tvMenu3 = (TextView) findViewById(R.id.tv_bottom_menu3);
			tvMenu3.setText(footerMenuData3.getTitle());
			tvMenu4 = (TextView) findViewById(R.id.tv_bottom_menu4);
			tvMenu4.setText(footerMenuData4.getTitle());
		}

		mLayLib = findViewById(R.id.lay_lib);

		mLayLineUp = findViewById(R.id.lay_lineup);
		mLayCate = findViewById(R.id.lay_category);
		mLaySearch = findViewById(R.id.lay_search);
		mLayMove = findViewById(R.id.lay_move);
		mLayMovie = findViewById(R.id.page_movie);
		mLayBoard = findViewById(R.id.page_board);
		mLayEnterprise = findViewById(R.id.page_enterprise);
		mLayBack = findViewById(R.id.lay_back);

		mLinearLayLibrary = (LinearLayout) findViewById(R.id.linear_library);
		mLinearLayLibraryList = (LinearLayout) findViewById(R.id.linear_library_list);
		mLinearLayLibraryMovie = (LinearLayout) findViewById(R.id.linear_library_movie);
		// Placeholder thumbnail shared by every movie row without its own thumbnail. recycleMovie
		// skips it, and onDestroy recycles it.
		mMovieBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.movie_cover);
		mLinLayEnterContent = (LinearLayout) findViewById(R.id.lay_enterprise_content);
		mLaySubTop = (LinearLayout)findViewById(R.id.lay_sub_top);
		mLaySubBottom = (LinearLayout)findViewById(R.id.lay_sub_bottom);

		mTxtEnterTitle = (TextView) findViewById(R.id.txt_enterprise_title);
		mTxtCateTitle = (TextView) findViewById(R.id.txt_cate_title);
		mTxtMainTitle = (TextView) findViewById(R.id.txt_main_title);
		mTxtMyLibTitle = (TextView) findViewById(R.id.txt_title_mybook);
		mRelMyLibTopMenuEdit = findViewById(R.id.rellay_mybook_act_menu_edit);
		mRelMyLibTopMenu = findViewById(R.id.rellay_mybook_act_menu_default);
		mRelLibTopMenu = findViewById(R.id.rel_Lib_top_menu);
		findViewById(R.id.pageMyBooksBtnEdit).setOnClickListener(mListener);
		findViewById(R.id.imgbtn_mybook_act_confirm).setOnClickListener(mListener);
		findViewById(R.id.imgbtn_mybook_act_move).setOnClickListener(mListener);
		findViewById(R.id.imgbtn_mybook_act_del).setOnClickListener(mListener);
		findViewById(R.id.pageMyBooksBtnCollection).setOnClickListener(mListener);

		mBtnCategory = (Button) findViewById(R.id.pageLibMenuBtnCategory);
		mBtnCategory.setOnClickListener(mListener);
		findViewById(R.id.pageLibMenuBtnLineup).setOnClickListener(mListener);
		mImgBtnDisplay = (ImageButton) findViewById(R.id.pageLibMenuBtnDisplay);
		mImgBtnDisplay.setOnClickListener(mListener);
		mImgBtnSearch = (ImageButton) findViewById(R.id.pageLibMenuBtnSearch);
		mImgBtnSearch.setOnClickListener(mListener);
		findViewById(R.id.pageLibMenuBtnSecret).setOnClickListener(mListener);
		mImgBtnPageLeft = (ImageButton) findViewById(R.id.pageLibBtnMoveLeft);
		mImgBtnPageRight = (ImageButton) findViewById(R.id.pageLibBtnMoveRight);
		mImgBtnPageUp = (ImageButton) findViewById(R.id.pageLibBtnMoveUp);
		mImgBtnPageDown = (ImageButton) findViewById(R.id.pageLibBtnMoveDown);
		mImgBtnPlaceBack = (ImageButton) findViewById(R.id.place_back_btn);
		mImgBtnConfirm = (ImageButton) findViewById(R.id.imageButtonConfirm);
		mImgBtnPageLeft.setOnClickListener(mListener);
		mImgBtnPageRight.setOnClickListener(mListener);
		mImgBtnPageUp.setOnClickListener(mListener);
		mImgBtnPageDown.setOnClickListener(mListener);
		mImgBtnPlaceBack.setOnClickListener(mListener);
		mImgBtnConfirm.setOnClickListener(mListener);

		findViewById(R.id.pageLineupBtnBack).setOnClickListener(mListenerSnd);
		findViewById(R.id.pageLineupBtnView).setOnClickListener(mListenerSnd);
		findViewById(R.id.pageLineupBtnDate).setOnClickListener(mListenerSnd);
		findViewById(R.id.pageLineupBtnTitle).setOnClickListener(mListenerSnd);

		mListViewCategory = (ListView) findViewById(R.id.list_category);
		findViewById(R.id.pageCategoryBtnBack).setOnClickListener(mListenerSnd);
		mLinCateAll = (LinearLayout) findViewById(R.id.linlay_category_all);
		mLinCateAll.setOnClickListener(mListenerSnd);
		// Attached to the list only when processCategory first fills it.
		mCategoryAdapter = new CategotyAdapter();
		mListViewCategory.setOnItemClickListener(mCategoryItemListener);

		mEditPageSearch = (EditText) findViewById(R.id.pageSearchTxtSearch);
		findViewById(R.id.pageSearchBtnSearch).setOnClickListener(mListenerSnd);
		findViewById(R.id.pageSearchBtnBack).setOnClickListener(mListenerSnd);

		mTxtBoardTitle = (TextView) findViewById(R.id.txt_board_detail_title);
		mTxtBoardDate = (TextView) findViewById(R.id.txt_board_detail_date);
		mTxtBoardContent = (TextView) findViewById(R.id.txt_board_content);
		mTxtImageContent = (TextView) findViewById(R.id.txt_image_content);
		mImgImage = (ImageView) findViewById(R.id.img_image_img);
		mLinBoardDetail = findViewById(R.id.lin_board_detail);
		mLinImageDetail = findViewById(R.id.lin_image_detail);
		mLinBoardList = findViewById(R.id.lay_board_list);
		mBtnBoardBack = findViewById(R.id.btn_board_back);
		mBtnBoardBack.setOnClickListener(mListenerSnd);
		mListViewBoard = (ListView) findViewById(R.id.list_board);
		layBoardContent = (LinearLayout) findViewById(R.id.lay_board_content);

		btnBusiness = (ImageView)findViewById(R.id.btnBusiness);
		btnQuestion = (ImageView)findViewById(R.id.btnQuestion);
		btnCategory = (ImageView)findViewById(R.id.btnCategory);
		btnNews = (ImageView)findViewById(R.id.btnNews);
		btnMail = (ImageView)findViewById(R.id.btnMail);
		btnOverView = (ImageView)findViewById(R.id.btnOverview);

		btnOkaBusiness = (ImageView)findViewById(R.id.btnokaBusiness);
		btnOkaLineUp = (ImageView)findViewById(R.id.btnOkaLineUp);
		btnOkaQuestion = (ImageView)findViewById(R.id.btnOkaQna);
		btnOkaNews = (ImageView)findViewById(R.id.btnOkaNews);
		btnOkaCustomer = (ImageView)findViewById(R.id.btnOkaCustomer);
		btnOkaHomepage = (ImageView)findViewById(R.id.btnOkaHomepage);

		btnBusiness.setOnClickListener(mListener);
		btnQuestion.setOnClickListener(mListener);
		btnCategory.setOnClickListener(mListener);
		btnNews.setOnClickListener(mListener);
		btnMail.setOnClickListener(mListener);
		btnOverView.setOnClickListener(mListener);

		btnOkaBusiness.setOnClickListener(mListener);
		btnOkaLineUp.setOnClickListener(mListener);
		btnOkaQuestion.setOnClickListener(mListener);
		btnOkaNews.setOnClickListener(mListener);
		btnOkaCustomer.setOnClickListener(mListener);
		btnOkaHomepage.setOnClickListener(mListener);

		// Needs mListViewBoard and mInflater, so it runs after both are set.
		initBoardBtn();

		// BoardContentAdapter stores each post's content in the title's tag, which the item click
		// below reads.
		if (EBookData.IS_BOARD_CONTENT) {

			mBoardAdapter = new BoardContentAdapter();
		} else {

			mBoardAdapter = new BoardAdapter();
		}

		// In board mode a tap fills the detail panel with title, date, HTML or plain content and
		// the post's images. In image-menu mode it shows the selected image entry.
		mListViewBoard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings({ "deprecation", "unchecked" })
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if(isBoard) {
					LinearLayout viewGroup = (LinearLayout) view;
					// Row children come from list_board: child 0 is the title, child 1 the date.
					TextView title = (TextView) viewGroup.getChildAt(0);
					TextView date = (TextView) viewGroup.getChildAt(1);
					mTxtBoardTitle.setText(title.getText());
					mTxtBoardDate.setText(date.getText());
					// When getHtmlText returns null, the raw content is shown as plain text.
					// Otherwise it is rendered as HTML with clickable links.
					String text = EBookUtil.getHtmlText((String) title.getTag());
					if(text == null) {
						mTxtBoardContent.setText((String) title.getTag());
					} else {
						mTxtBoardContent.setText(Html.fromHtml(text));
						mTxtBoardContent.setMovementMethod(LinkMovementMethod.getInstance());
					}
					// Clears the images of the previous post. The text view is added back first so
					// it stays on top.
					layBoardContent.removeAllViews();
					layBoardContent.addView(mTxtBoardContent);

					List<String> listUrls = null;

					// Adds one ImageView per image. A link URL at the same index in getImageUrl
					// makes the image tappable.
					for (int i = 0; i < mBoardList.get(position).getImage().size(); ++i) {

						final ImageView imgImage = new ImageView(layBoardContent.getContext());
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						param.leftMargin = 10;
						param.rightMargin = 10;
						param.topMargin = 5;
						param.bottomMargin = 5;
						imgImage.setLayoutParams(param);
						ImageLoader imgLoader = new ImageLoader(getApplicationContext());
						imgLoader.DisplayImage(mBoardList.get(position).getImage().get(i), 0,
								imgImage);

						layBoardContent.addView(imgImage);


						listUrls = mBoardList.get(position).getImageUrl();

						if (listUrls.size() > i) {

							if (!listUrls.get(i).isEmpty()) {

								String url = listUrls.get(i);
								String[] buff = listUrls.get(i).split("://");

								if (buff.length >= 2 && !buff[1].isEmpty()) {
									// tapping the image opens the link, dials or starts an SMS by its scheme
									final Intent intent = new Intent();

									switch (buff[0]) {
									case "http":
									case "https":
										intent.setAction(Intent.ACTION_VIEW).setData(
												Uri.parse(url));
										break;
									case "tel":
										intent.setAction(Intent.ACTION_DIAL).setData(
												Uri.parse("tel:" + buff[1]));
										break;
									case "sms":
										intent.setAction(Intent.ACTION_VIEW)
												.setType("vnd.android-dir/mms-sms")
												.putExtra("address", buff[1]);
										break;
									default:
										// 他のスキームの画像はリンクなし
										continue;
									}

									// The intent is final and built per image, so each image opens
									// its own link.
									imgImage.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											startActivity(intent);
										}
									});
								}
							}
						}
					}

					// Switches the board views to the detail layout.
					setBoardDetail(true);
				} else {

					// Image-menu detail: the text, image and title come from the map
					// mImageMenuHandler built.
					mLinBoardDetail.setVisibility(View.GONE);
					mLinImageDetail.setVisibility(View.VISIBLE);
					mLinBoardList.setVisibility(View.GONE);
					mBtnBoardBack.setVisibility(View.VISIBLE);

					HashMap<String, String> hmp = mImageMenuList.get(position);
					mTxtImageContent.setText(hmp.get("single_data"));
					ImageLoader imgLoader = new ImageLoader(getApplicationContext());
					imgLoader.DisplayImage(hmp.get("single_img"), 0, mImgImage);

					TextView mTxt = (TextView)findViewById(R.id.board_title);
					mTxt.setText(hmp.get("single_title"));
				}
			}

		});

		// The main title shows only on large screens, where category names are written into it.
		if(EBookDataViewer.isLargeScreen()) {
			mTxtMainTitle.setVisibility(View.VISIBLE);
			mTxtMainTitle.setText("");
		} else {
			mTxtMainTitle.setVisibility(View.GONE);
		}

		RelativeLayout layCateTop = (RelativeLayout) findViewById(R.id.lay_cate_top);
		RelativeLayout laySearchTop = (RelativeLayout) findViewById(R.id.lay_search_top);
		RelativeLayout layLineupTop = (RelativeLayout) findViewById(R.id.lay_lineup_top);
		LinearLayout layMainBottom = (LinearLayout) findViewById(R.id.lay_main_bottom);
		RelativeLayout layBoardTop = (RelativeLayout) findViewById(R.id.lay_board_top);
		RelativeLayout layEnterprTop = (RelativeLayout) findViewById(R.id.lay_enterpr_top);
		RelativeLayout layMovieTop = (RelativeLayout) findViewById(R.id.lay_movie_top);
		FrameLayout mybook = (FrameLayout)findViewById(R.id.lay_mybook_top);
		TextView txtBoard = (TextView)findViewById(R.id.board_title);
		TextView txtmovie = (TextView)findViewById(R.id.movie_title);
		txtmovie.setTextColor(Color.parseColor("#FF9C5007"));

		// Each theme sets bar backgrounds, text colors and the "color" entry in mapThemeColor.
		// setLayout paints that color behind the selected footer item. A null theme skips all of
		// this.
		if(!(EBookEnterpr.themeColor == null)){
			switch (EBookEnterpr.themeColor) {

			case "base":
				mapThemeColor.put("color","#ffba6711");
				mBtnBottomHome.setBackgroundColor(Color.parseColor("#ffba6711"));
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom);
				break;
			case "walnut":
				// layMainBottom is given the same background again further down in this case, as in the
				// blue, green and pink cases.
				layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
				layLineupTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
				mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
				mybook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);

				layMovieTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
				mapThemeColor.put("color","#623520");
				layCateTop.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
				laySearchTop.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
				layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
				layBoardTop.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
				layEnterprTop.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
				mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
				txtBoard.setTextColor(Color.WHITE);
				txtmovie.setTextColor(Color.WHITE);
				mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
				break;
			case "black":

				layMainBottom.setBackgroundColor(Color.BLACK);
				layLineupTop.setBackgroundColor(Color.BLACK);
				mBtnBottomMyBook.setBackgroundColor(Color.BLACK);
				mybook.setBackgroundColor(Color.BLACK);

				mapThemeColor.put("color","#4C4D4F");
				layCateTop.setBackgroundColor(Color.parseColor("#000000"));
				laySearchTop.setBackgroundColor(Color.parseColor("#000000"));
				layMainBottom.setBackgroundColor(Color.parseColor("#000000"));
				layBoardTop.setBackgroundColor(Color.parseColor("#000000"));
				layEnterprTop.setBackgroundColor(Color.parseColor("#000000"));
				layMovieTop.setBackgroundColor(Color.parseColor("#000000"));
				mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
				txtBoard.setTextColor(Color.WHITE);
				txtmovie.setTextColor(Color.WHITE);
				mBtnBottomHome.setBackgroundColor(Color.parseColor("#4C4D4F"));
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				mRelLibTopMenu.setBackgroundColor(Color.parseColor("#000000"));
				break;
			case "blue":
				layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
				layLineupTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
				mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
				mybook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
				layMovieTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
				mapThemeColor.put("color","#0F83BF");
				layCateTop.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
				laySearchTop.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
				layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
				layBoardTop.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
				layEnterprTop.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
				mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
				txtBoard.setTextColor(Color.WHITE);
				txtmovie.setTextColor(Color.WHITE);
				mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
				break;
			case "orange":
				layMainBottom.setBackgroundColor(Color.parseColor("#ff7a1d"));
				layLineupTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
				mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#ff7a1d"));
				mybook.setBackgroundColor(Color.parseColor("#ff7a1d"));
				layMovieTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
				mapThemeColor.put("color","#DF7028");
				layCateTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
				laySearchTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
				layMainBottom.setBackgroundColor(Color.parseColor("#ff7a1d"));
				layBoardTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
				layEnterprTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
				mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
				txtBoard.setTextColor(Color.WHITE);
				txtmovie.setTextColor(Color.WHITE);
				mBtnBottomHome.setBackgroundColor(Color.parseColor("#DF7028"));
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				mRelLibTopMenu.setBackgroundColor(Color.parseColor("#ff7a1d"));
				break;
			case "ivory":

				layMainBottom.setBackgroundColor(Color.parseColor("#bf8b6c"));
				layLineupTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
				mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#bf8b6c"));
				mybook.setBackgroundColor(Color.parseColor("#bf8b6c"));
				layMovieTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
				mapThemeColor.put("color","#B87A55");
				layCateTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
				laySearchTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
				layMainBottom.setBackgroundColor(Color.parseColor("#bf8b6c"));
				layBoardTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
				layEnterprTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
				mRelLibTopMenu.setBackgroundColor(Color.parseColor("#bf8b6c"));
				mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
				txtBoard.setTextColor(Color.WHITE);
				txtmovie.setTextColor(Color.WHITE);
				mBtnBottomHome.setBackgroundColor(Color.parseColor("#B67854"));
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				break;
			// White bars need dark text, so footer labels and the "more" icon switch to black.
			case "white":
				layMainBottom.setBackgroundColor(Color.parseColor("#ffffff"));
				layLineupTop.setBackgroundColor(Color.parseColor("#ffffff"));
				mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#ffffff"));
				mybook.setBackgroundColor(Color.parseColor("#ffffff"));

				layMovieTop.setBackgroundColor(Color.parseColor("#ffffff"));
				mapThemeColor.put("color","#E2E3E7");
				layCateTop.setBackgroundColor(Color.parseColor("#ffffff"));
				laySearchTop.setBackgroundColor(Color.parseColor("#ffffff"));
				layMainBottom.setBackgroundColor(Color.parseColor("#ffffff"));
				layBoardTop.setBackgroundColor(Color.parseColor("#ffffff"));
				layEnterprTop.setBackgroundColor(Color.parseColor("#ffffff"));
				mRelLibTopMenu.setBackgroundColor(Color.parseColor("#ffffff"));
				mTxtEnterTitle.setTextColor(Color.parseColor("#000000"));
				txtBoard.setTextColor(Color.BLACK);
				txtmovie.setTextColor(Color.BLACK);

				mBtnBottomHome.setBackgroundColor(Color.parseColor("#E2E3E7"));
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

				// dark footer icon and labels on the white theme
				imgMenu5.setImageResource(R.drawable.more_black);
				tvMenu1.setTextColor(Color.BLACK);
				tvMenu2.setTextColor(Color.BLACK);
				tvMenu3.setTextColor(Color.BLACK);
				tvMenu4.setTextColor(Color.BLACK);
				TextView tvMenu5 = (TextView) findViewById(R.id.tv_bottom_menu5);
				tvMenu5.setTextColor(Color.BLACK);

				break;


			case "skyblue":

				layMainBottom.setBackgroundColor(Color.parseColor("#47C4F0"));
				layLineupTop.setBackgroundColor(Color.parseColor("#47C4F0"));
				mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#47C4F0"));
				mybook.setBackgroundColor(Color.parseColor("#47C4F0"));
				layMovieTop.setBackgroundColor(Color.parseColor("#47C4F0"));
				mapThemeColor.put("color","#3BC2E6");
				layCateTop.setBackgroundColor(Color.parseColor("#47C4F0"));
				laySearchTop.setBackgroundColor(Color.parseColor("#47C4F0"));
				layMainBottom.setBackgroundColor(Color.parseColor("#47C4F0"));
				layBoardTop.setBackgroundColor(Color.parseColor("#47C4F0"));
				layEnterprTop.setBackgroundColor(Color.parseColor("#47C4F0"));


				mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
				txtBoard.setTextColor(Color.WHITE);
				txtmovie.setTextColor(Color.WHITE);
				mBtnBottomHome.setBackgroundColor(Color.parseColor("#3BC2E6"));
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				mRelLibTopMenu.setBackgroundColor(Color.parseColor("#47C4F0"));
				break;


			case "green":
				layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				layLineupTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				mybook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				layMovieTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				mapThemeColor.put("color","#439F75");
				layCateTop.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
				laySearchTop.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
				layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				layBoardTop.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
				layEnterprTop.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
				mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
				txtBoard.setTextColor(Color.WHITE);
				txtmovie.setTextColor(Color.WHITE);
				mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				break;
			case "pink":
				layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
				layLineupTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
				mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
				mybook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
				layMovieTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
				mapThemeColor.put("color","#D37499");
				layCateTop.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
				laySearchTop.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
				layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
				layBoardTop.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
				layEnterprTop.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
				mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
				txtBoard.setTextColor(Color.WHITE);
				txtmovie.setTextColor(Color.WHITE);
				mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
				break;
			default:
				break;
			}

		}

		// Themes other than "base" get state-list drawables. The empty state set is added last
		// because StateListDrawable uses the first matching entry. White uses black art and every
		// other theme uses the "other" art.
		if(!(EBookEnterpr.themeColor == null)){
			if (!EBookEnterpr.themeColor.equals("base")) {

				if (EBookEnterpr.themeColor.equals("white")) {
					StateListDrawable st_lib_category = new StateListDrawable();
					st_lib_category.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.lib_btn_category_press_black));
					st_lib_category.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.lib_btn_category_press_black));
					st_lib_category.addState(new int[] {},
							getResources().getDrawable(R.drawable.lib_btn_category_normal_black));

					mBtnCategory.setBackgroundDrawable(st_lib_category);

					StateListDrawable st_lib_lineup = new StateListDrawable();
					st_lib_lineup.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.lib_btn_lineup_press_black));
					st_lib_lineup.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.lib_btn_lineup_press_black));
					st_lib_lineup.addState(new int[] {},
							getResources().getDrawable(R.drawable.lib_btn_lineup_normal_black));

					findViewById(R.id.pageLibMenuBtnLineup).setBackgroundDrawable(st_lib_lineup);

					// The display button uses the selected state: selected shows the grid icon
					// while the list is on screen, matching setSelected(true) in
					// processBtnDisplay.
					StateListDrawable st_lib_display = new StateListDrawable();
					st_lib_display.addState(new int[] { android.R.attr.state_selected },
							getResources().getDrawable(R.drawable.lib_btn_display_grid_normal_black));
					st_lib_display.addState(new int[] {},
							getResources().getDrawable(R.drawable.lib_btn_display_list_normal_black));

					mImgBtnDisplay.setImageDrawable(st_lib_display);

					StateListDrawable st_lib_search = new StateListDrawable();
					st_lib_search.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.lib_btn_search_press_black));
					st_lib_search.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.lib_btn_search_press_black));
					st_lib_search.addState(new int[] {},
							getResources().getDrawable(R.drawable.lib_btn_search_normal_black));

					mImgBtnSearch.setImageDrawable(st_lib_search);

					ImageButton imgBtnSearch2 = (ImageButton)findViewById(R.id.pageSearchBtnSearch);
					imgBtnSearch2.setImageDrawable(st_lib_search);

					// One back-button drawable is shared by the search, category, lineup, board
					// and place back buttons.
					StateListDrawable stateListBtn = new StateListDrawable();
					stateListBtn.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
					stateListBtn.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
					stateListBtn.addState(new int[] {},
							getResources().getDrawable(R.drawable.viewer_btn_back_normal_black));

					((ImageButton)findViewById(R.id.pageSearchBtnBack)).setImageDrawable(stateListBtn);
					((ImageButton)findViewById(R.id.pageCategoryBtnBack)).setImageDrawable(stateListBtn);
					((ImageButton)findViewById(R.id.pageLineupBtnBack)).setImageDrawable(stateListBtn);
					((ImageButton)mBtnBoardBack).setImageDrawable(stateListBtn);
					mImgBtnPlaceBack.setImageDrawable(stateListBtn);
					//カテゴリ一覧の上部の文字色





					mTxtCateTitle.setTextColor(Color.BLACK);
					mTxtMainTitle.setTextColor(Color.BLACK);
					mTxtMyLibTitle.setTextColor(Color.BLACK);
					TextView textviewLineTitle = (TextView)findViewById(R.id.txt_lib_line_title);
					textviewLineTitle.setTextColor(Color.BLACK);
					StateListDrawable stateListBtnConfirm = new StateListDrawable();
					stateListBtnConfirm.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
					stateListBtnConfirm.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
					stateListBtnConfirm.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_black));
					((ImageButton)findViewById(R.id.imgbtn_mybook_act_confirm)).setImageDrawable(stateListBtnConfirm);

					StateListDrawable stateListBtnDel = new StateListDrawable();
					stateListBtnDel.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_delete_press_black));
					stateListBtnDel.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_delete_press_black));
					stateListBtnDel.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_delete_normal_black));
					((ImageButton)findViewById(R.id.imgbtn_mybook_act_del)).setImageDrawable(stateListBtnDel);

					StateListDrawable stateListBtnMove = new StateListDrawable();
					stateListBtnMove.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_book_move_press_black));
					stateListBtnMove.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_book_move_press_black));
					stateListBtnMove.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_book_move_normal_black));
					((ImageButton)findViewById(R.id.imgbtn_mybook_act_move)).setImageDrawable(stateListBtnMove);

					StateListDrawable stateListBtnCollection = new StateListDrawable();
					stateListBtnCollection.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_collection_press_black));
					stateListBtnCollection.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_collection_press_black));
					stateListBtnCollection.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_collection_normal_black));
					((ImageButton)findViewById(R.id.pageMyBooksBtnCollection)).setImageDrawable(stateListBtnCollection);


					StateListDrawable stateListBtnEdit = new StateListDrawable();
					stateListBtnEdit.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_edit_press_black));
					stateListBtnEdit.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_edit_press_black));
					stateListBtnEdit.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_edit_normal_black));
					((ImageButton)findViewById(R.id.pageMyBooksBtnEdit)).setImageDrawable(stateListBtnEdit);


					StateListDrawable stateListBtnConfirmTop = new StateListDrawable();
					stateListBtnConfirmTop.addState(new int[]{android.R.attr.state_pressed},
                            getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
					stateListBtnConfirmTop.addState(new int[]{android.R.attr.state_focused},
	                            getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
					stateListBtnConfirmTop.addState(new int[]{},
	                            getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_black));
					mImgBtnConfirm.setImageDrawable(stateListBtnConfirmTop);

				} else {

					StateListDrawable st_lib_category = new StateListDrawable();
					st_lib_category.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.lib_btn_category_press_other));
					st_lib_category.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.lib_btn_category_press_other));
					st_lib_category.addState(new int[] {},
							getResources().getDrawable(R.drawable.lib_btn_category_normal_other));

					mBtnCategory.setBackgroundDrawable(st_lib_category);

					StateListDrawable st_lib_lineup = new StateListDrawable();
					st_lib_lineup.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.lib_btn_lineup_press_other));
					st_lib_lineup.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.lib_btn_lineup_press_other));
					st_lib_lineup.addState(new int[] {},
							getResources().getDrawable(R.drawable.lib_btn_lineup_normal_other));

					findViewById(R.id.pageLibMenuBtnLineup).setBackgroundDrawable(st_lib_lineup);

					StateListDrawable st_lib_display = new StateListDrawable();
					st_lib_display.addState(new int[] { android.R.attr.state_selected },
							getResources().getDrawable(R.drawable.lib_btn_display_grid_normal_other));
					st_lib_display.addState(new int[] {},
							getResources().getDrawable(R.drawable.lib_btn_display_list_normal_other));

					mImgBtnDisplay.setImageDrawable(st_lib_display);

					StateListDrawable st_lib_search = new StateListDrawable();
					st_lib_search.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.lib_btn_search_press_other));
					st_lib_search.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.lib_btn_search_press_other));
					st_lib_search.addState(new int[] {},
							getResources().getDrawable(R.drawable.lib_btn_search_normal_other));

					mImgBtnSearch.setImageDrawable(st_lib_search);

					ImageButton imgBtnSearch2 = (ImageButton)findViewById(R.id.pageSearchBtnSearch);
					imgBtnSearch2.setImageDrawable(st_lib_search);

					StateListDrawable stateListBtn = new StateListDrawable();
					stateListBtn.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
					stateListBtn.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
					stateListBtn.addState(new int[] {},
							getResources().getDrawable(R.drawable.viewer_btn_back_normal_other));

					((ImageButton)findViewById(R.id.pageSearchBtnBack)).setImageDrawable(stateListBtn);
					((ImageButton)findViewById(R.id.pageCategoryBtnBack)).setImageDrawable(stateListBtn);
					((ImageButton)findViewById(R.id.pageLineupBtnBack)).setImageDrawable(stateListBtn);
					((ImageButton)mBtnBoardBack).setImageDrawable(stateListBtn);
					mImgBtnPlaceBack.setImageDrawable(stateListBtn);

					StateListDrawable stateListBtnConfirm = new StateListDrawable();
					stateListBtnConfirm.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
					stateListBtnConfirm.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
					stateListBtnConfirm.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_other));
					((ImageButton)findViewById(R.id.imgbtn_mybook_act_confirm)).setImageDrawable(stateListBtnConfirm);

					StateListDrawable stateListBtnDel = new StateListDrawable();
					stateListBtnDel.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_delete_press_other));
					stateListBtnDel.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_delete_press_other));
					stateListBtnDel.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_delete_normal_other));
					((ImageButton)findViewById(R.id.imgbtn_mybook_act_del)).setImageDrawable(stateListBtnDel);

					StateListDrawable stateListBtnMove = new StateListDrawable();
					stateListBtnMove.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_book_move_press_other));
					stateListBtnMove.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_book_move_press_other));
					stateListBtnMove.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_book_move_normal_other));
					((ImageButton)findViewById(R.id.imgbtn_mybook_act_move)).setImageDrawable(stateListBtnMove);

					StateListDrawable stateListBtnCollection = new StateListDrawable();
					stateListBtnCollection.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_collection_press_other));
					stateListBtnCollection.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_collection_press_other));
					stateListBtnCollection.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_collection_normal_other));
					((ImageButton)findViewById(R.id.pageMyBooksBtnCollection)).setImageDrawable(stateListBtnCollection);
					StateListDrawable stateListBtnEdit = new StateListDrawable();
					stateListBtnEdit.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_edit_press_other));
					stateListBtnEdit.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_edit_press_other));
					stateListBtnEdit.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_edit_normal_other));
					((ImageButton)findViewById(R.id.pageMyBooksBtnEdit)).setImageDrawable(stateListBtnEdit);


					StateListDrawable stateListBtnConfirmTop = new StateListDrawable();
					stateListBtnConfirmTop.addState(new int[]{android.R.attr.state_pressed},
	                            getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
					stateListBtnConfirmTop.addState(new int[]{android.R.attr.state_focused},
	                            getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
					stateListBtnConfirmTop.addState(new int[]{},
	                            getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_other));
					mImgBtnConfirm.setImageDrawable(stateListBtnConfirmTop);
					//カテゴリ一覧の上部の文字色
					mTxtCateTitle.setTextColor(Color.WHITE);
					mTxtMainTitle.setTextColor(Color.WHITE);
					mTxtMyLibTitle.setTextColor(Color.WHITE);
					TextView textviewLineTitle = (TextView)findViewById(R.id.txt_lib_line_title);
					textviewLineTitle.setTextColor(Color.WHITE);
				}

			}
		}
	}

	/**
	 * Turns the width bucket into the matching top image request. Unknown ids request nothing. The
	 * bundled top drawable is recorded either way.
	 */
	private void getTopImg(int id) {
		switch (id) {
		case HDPI: {
			EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.top_480, "");
			break;
		}
		case LARGE_HDPI: {
			EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.top_600, "");
			break;
		}
		case XHDPI: {
			EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.top_720, "");
			break;
		}
		case XLARGE_MDPI: {
			EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.top_800, "");
			break;
		}
		default:
			break;
		}
		EBookData.getIns().setEnterTopDraw(R.drawable.top);
	}

	/**
	 * Sets the stored top image file as the background of the top view. If building the drawable
	 * throws, the bitmap is recycled.
	 */
	public void drawTopImage() {
		Bitmap b = EnterpriseUtil.getImageBitmap(this, filename);
		try {
			BitmapDrawable bd = new BitmapDrawable(b);
			mLayTop.setBackgroundDrawable(bd);
		} catch (Exception e) {
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
	}

	/**
	 * Back asks before finishing. Confirming also turns off secret mode.
	 */
	@Override
	public void onBackPressed() {
		showQuesMsg();
	}

	private void showQuesMsg() {
		// 終了してよいかの問い合わせ
		new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.quit_question_msg).setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EBookDataViewer.setSecretMode(false); // 暗証番号認証フラグのクリア
						finish();
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * Frees movie thumbnails. The path ScrollView, inner layout, row, item and ImageView must
	 * match the movie layout. The shared placeholder is skipped so other rows can still use it.
	 */
	private void recycleMovie() {
		ScrollView scrollView = (ScrollView) mLinearLayLibraryMovie.getChildAt(0);
		LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);

		int rowXSize = linearLayout.getChildCount();

		for (int i = 0; i < rowXSize; i++) {
			LinearLayout linearlayoutChild = (LinearLayout) linearLayout.getChildAt(i);
			linearlayoutChild = (LinearLayout) linearlayoutChild.getChildAt(0);
			ImageView imageView = (ImageView) linearlayoutChild.getChildAt(0);

			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapDrawable) { /* 撤去処理 */
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null && !bitmap.isRecycled() && bitmap != mMovieBitmap) {
					bitmap.recycle();

					EBookUtil.LogI("EBookMainTop", "bitmap recycle " + i);
				}
			}
			stripImageView(imageView);
		}
		// Asks the VM to collect the freed bitmaps.
		System.gc();
	}

	/**
	 * 表紙画像削除
	 */
	private void recycleCover() {
		// Grid cells are title at index 0 and frame at index 1. Frame children are cover 0, check
		// 1, update mark 2, new mark 3 and downloaded mark 4.
		LinearLayout linearLayout = null;
		int rowXSize = mLinearLayLibrary.getChildCount();

		for (int i = 0; i < rowXSize; i++) {
			linearLayout = (LinearLayout) mLinearLayLibrary.getChildAt(i);
			int rowYSize = linearLayout.getChildCount();

			for (int j = 0; j < rowYSize; j++) {
				LinearLayout linearlayoutChild = (LinearLayout) linearLayout.getChildAt(j);
				FrameLayout frameLayout = (FrameLayout) linearlayoutChild.getChildAt(1);

				ImageView imageView = (ImageView) frameLayout.getChildAt(0);

				Drawable drawable = imageView.getDrawable();
				if (drawable instanceof BitmapDrawable) { /* 撤去処理 */
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();

						EBookUtil.LogI("EBookMainTop", "bitmap recycle " + j);
					}
				}
				stripImageView(imageView);
				// Marks are hidden here so the next draw shows only those that apply. The check
				// mark at index 1 is left to hideCheck.
				frameLayout.getChildAt(2).setVisibility(View.GONE); // 更新画像
				frameLayout.getChildAt(3).setVisibility(View.GONE);
				frameLayout.getChildAt(4).setVisibility(View.GONE); // ダウンロード済みマーク
			}

		}
		System.gc();
	}

	/**
	 * List frames hold cover 0, update mark 1, new mark 2 and downloaded mark 3.
	 */
	private void recycleListCover() {
		ScrollView scrollView = (ScrollView) mLinearLayLibraryList.getChildAt(0);
		LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);

		int rowXSize = linearLayout.getChildCount();

		for (int i = 0; i < rowXSize; i++) {
			LinearLayout linearlayoutChild = (LinearLayout) linearLayout.getChildAt(i);
			linearlayoutChild = (LinearLayout) linearlayoutChild.getChildAt(0);
			FrameLayout frameLayout = (FrameLayout) linearlayoutChild.getChildAt(0);

			ImageView imageView = (ImageView) frameLayout.getChildAt(0);

			frameLayout.getChildAt(1).setVisibility(View.GONE);
			frameLayout.getChildAt(2).setVisibility(View.GONE);
			frameLayout.getChildAt(3).setVisibility(View.GONE);

			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapDrawable) { /* 撤去処理 */
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();

					EBookUtil.LogI("EBookMainTop", "bitmap recycle " + i);
				}
			}
			stripImageView(imageView);
		}
		System.gc();
	}

	/**
	 * Detaches the drawable's callback and clears the image so the view no longer refers to the
	 * freed bitmap.
	 */
	void stripImageView(ImageView iv) {
		if (iv != null) {
			if (iv.getDrawable() != null) {
				iv.getDrawable().setCallback(null);
				iv.setImageDrawable(null);
				iv.getResources().flushLayoutCache();
				iv.destroyDrawingCache();
			}
		}
	}

	/**
	 * Sizes every grid cell from the width of the first cell: cover frame size, row padding, cover
	 * padding and title margins, then the left and right page buttons.
	 */
	private void initCover() {
		// Sizing runs only once. mIsMeasure is set at the end only after a successful pass.
		if (mIsMeasure) {
			return;
		}

		// The grid is taken to be square: the row count is also used as the cell count per row in
		// later page math.
		int rowXSize = mLinearLayLibrary.getChildCount();

		LinearLayout linearLayout = (LinearLayout) mLinearLayLibrary.getChildAt(0);
		linearLayout = (LinearLayout) linearLayout.getChildAt(0);
		EBookUtil.LogI("EBookMainTop", "width : " + linearLayout.getWidth());

		// Width is 0 before the first layout pass. Returning without setting mIsMeasure lets a
		// later call try again.
		if (linearLayout.getWidth() < 1) {
			return;
		}

		linearLayout.getHeight();
		linearLayout.getWidth();
		LinearLayout.LayoutParams frameparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams coverLayoutParams = null;
		int bottomPadding = 0;
		int rightPadding = 0;
		int iconPad = 0;
		// Large screen, width w=300: cover width 300 - 120 = 180, height (int)(180 * 1.33) = 239,
		// bottom padding height / 8.5, side padding 300 / 7 = 42.
		if (EBookDataViewer.isLargeScreen()) {
			// 表紙画像のレイアウト設定
			int width = linearLayout.getWidth() - (int) (linearLayout.getWidth() / 2.5f);
			coverLayoutParams = new LinearLayout.LayoutParams(width, (int) (width * 1.33f));

			bottomPadding = (int) (linearLayout.getHeight() / 8.5f);
			rightPadding = (int) (linearLayout.getWidth() / 7.0f);
			iconPad = (int) (width / 12.5f);
			frameparam.setMargins((int) (width * 0.1f), 0, (int) (width * 0.12f), 0);
		} else {
			// 表紙画像のレイアウト設定
			int width = linearLayout.getWidth() - (int) (linearLayout.getWidth() / 3.5f);
			// Normal screen, w=300: 300 - (int)85.7 = 215 wide, (int)(215 * 1.37) = 294 high, side
			// padding (int)(300 / 7.5) = 40.
			coverLayoutParams = new LinearLayout.LayoutParams(width, (int) (width * 1.37f));

			bottomPadding = (int) (linearLayout.getHeight() / 9.0f);
			rightPadding = (int) (linearLayout.getWidth() / 7.5f);
			iconPad = (int) (width / 13.0f);
			frameparam.setMargins((int) (width * 0.05f), (int) (width * 0.05f), (int) (width * 0.06f), 0);
		}

		for (int i = 0; i < rowXSize; i++) {
			LinearLayout rowLayout = (LinearLayout) mLinearLayLibrary.getChildAt(i);
			// Side and bottom padding go on every row, so the same spacing applies across the
			// grid.
			rowLayout.setPadding(rightPadding, 0, rightPadding, bottomPadding);

			int rowYSize = rowLayout.getChildCount();

			for (int j = 0; j < rowYSize; j++) {

				LinearLayout linearlayoutChild = (LinearLayout) rowLayout.getChildAt(j);

				TextView txt = (TextView) linearlayoutChild.getChildAt(0);
				txt.setLayoutParams(frameparam);
				FrameLayout frameLayout = (FrameLayout) linearlayoutChild.getChildAt(1);
				frameLayout.setLayoutParams(coverLayoutParams);

				ImageView imageView = (ImageView) frameLayout.getChildAt(0);
				// 表紙画像のパディング設定
				imageView.setPadding(iconPad, iconPad, iconPad, iconPad);
			}
		}

		RelativeLayout.LayoutParams rlParam = null;
		// Page buttons are a quarter of the cell width, e.g. 75 px for a 300 px cell.
		int pageButtonSize = (int) (linearLayout.getWidth() / 4.0f);
		rlParam = new RelativeLayout.LayoutParams(pageButtonSize, pageButtonSize);
		rlParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlParam.addRule(RelativeLayout.CENTER_VERTICAL);
		mImgBtnPageLeft.setLayoutParams(rlParam);

		rlParam = new RelativeLayout.LayoutParams(pageButtonSize, pageButtonSize);
		rlParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlParam.addRule(RelativeLayout.CENTER_VERTICAL);
		mImgBtnPageRight.setLayoutParams(rlParam);

		// Set only after a full pass, so a call that returned early can retry.
		mIsMeasure = true;
	}

	/**
	 * Light grid pages hold rows * rows books. For example 3 rows give 9 per page, so 10 books
	 * make 2 pages. 0 books give 0 pages here with no floor of 1.
	 */
	private void processPageLight() {
		int totalBook = EBookDataViewer.isSecretMode() ? EBookData.getIns().getBookListLightSecretCodeTable().size()
				: EBookData.getIns().getBookListLightCodeTable().size();
		int maxRow = mLinearLayLibrary.getChildCount(); // 横の配列の最大数
		mTotalPageLight = (int) Math.ceil((double) totalBook / (double) (maxRow * maxRow));
	}

	/**
	 * ページ数判断
	 */
	private void checkPage() {
		// Button table for the default grid. Page 1 of 3 shows only right, page 2 of 3 both, page
		// 3 of 3 only left, and page 1 of 1 neither.
		if (mCurPage > 1 && mCurPage < mTotalPage) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPage == 1 && mTotalPage > 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPage == 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.GONE);
		} else if (mCurPage == mTotalPage) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.GONE);
		}
	}

	/**
	 * Recomputes the light total first, so the buttons follow the current light table.
	 */
	private void checkPageLight() {
		processPageLight();
		if (mCurPage > 1 && mCurPage < mTotalPageLight) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPage == 1 && mTotalPageLight > 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPage == 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.GONE);
		} else if (mCurPage == mTotalPageLight) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.GONE);
		}
	}

	/**
	 * List pages hold LIST_CNT books, so 12 books make 3 pages. Secret mode counts the secret
	 * table.
	 */
	private void processPageList() {
		int totalBook = EBookDataViewer.isSecretMode() ? EBookData.getIns().getBookListSecretCodeTable().size()
				: EBookData.getIns().getBookListCodeTable().size();
		mTotalPageList = (int) Math.ceil((double) totalBook / (double) LIST_CNT);
	}

	/**
	 * Same page math for the light table.
	 */
	private void processPageListLight() {
		int totalBook = EBookDataViewer.isSecretMode() ? EBookData.getIns().getBookListLightSecretCodeTable().size()
				: EBookData.getIns().getBookListLightCodeTable().size();
		mTotalPageListLight = (int) Math.ceil((double) totalBook / (double) LIST_CNT);
	}

	/**
	 * List mode pages vertically with the up and down buttons, using the same branch table as the
	 * grid.
	 */
	private void checkPageList() {
		if (mCurPageList > 1 && mCurPageList < mTotalPageList) {
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		} else if (mCurPageList == 1 && mTotalPageList > 1) {
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		} else if (mCurPageList == 1) {
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.GONE);
		} else if (mCurPageList == mTotalPageList) {
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.GONE);
		}
	}

	private void checkPageListLight() {
		if (mCurPageList > 1 && mCurPageList < mTotalPageListLight) {
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		} else if (mCurPageList == 1 && mTotalPageListLight > 1) {
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		} else if (mCurPageList == 1) {
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.GONE);
		} else if (mCurPageList == mTotalPageListLight) {
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.GONE);
		}
	}

	/**
	 * My Library uses the left and right buttons with its own counters.
	 */
	private void checkPageMyBook() {
		if (mCurPageMyBook > 1 && mCurPageMyBook < mTotalPageMyBook) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPageMyBook == 1 && mTotalPageMyBook > 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPageMyBook == 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.GONE);
		} else if (mCurPageMyBook == mTotalPageMyBook) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.GONE);
		}
	}

	/**
	 * title is the encoded shelf string, the same form EBookBridge gets for other books.
	 */
	private void startEpubViewer(String code, String title) {
		Intent intent = new Intent(this, EBookBridge.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("bookcodekey", code);
		intent.putExtra("libnamekey", title);
		intent.putExtra("bookType", "EPUB");
		startActivity(intent);
	}

	/**
	 * Opens the downloaded PDF in an external viewer. A missing file marks the book not
	 * downloaded, removes it from My Library and shows an error. A missing viewer app shows its
	 * own alert.
	 */
	private void showPdfViewer(String bookCode) {

		File file = EBookUtil.getPdfFile(bookCode);

		if (file.exists()) {
			Uri pdfUri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(pdfUri, "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				showAlertDialog(R.string.msg_no_pdf_app);
			}
		} else {
			EBookDBManager.getInstance(this).insertPdf(bookCode, false);
			EBookDBManager.getInstance(this).deleteMyLib(bookCode);
			showAlertDialog(R.string.msg_download_error);
		}
	}

	/**
	 * 拡張子取得
	 */
	public String getExtension(String f) {
		// Returns the text after the last dot, e.g. "docx" for "a/b.docx". Without a dot,
		// lastIndexOf gives -1 and the whole string comes back.
		String ext = f.substring((f.lastIndexOf(".") + 1), f.length());
		return ext;
	}

	/**
	 * Opens a downloaded office or PDF file in another app. A missing file name or file clears the
	 * download state and shelf entry, like showPdfViewer.
	 */
	private void showMsViewer(String bookCode) {
		File file = null;
		String msFile = EBookDBManager.getInstance(this).getFileMs(bookCode);

		boolean isOpen = false;
		if (msFile != null && !"".equals(msFile)) {
			isOpen = true;
		}

		if (isOpen) {
			file = EBookUtil.getMsFileOriginal(bookCode, msFile);
			isOpen = file.exists();
		}

		if (!isOpen) {
			EBookDBManager.getInstance(this).insertMs(bookCode, false);
			EBookDBManager.getInstance(this).deleteMyLib(bookCode);
			showAlertDialog(R.string.msg_download_error);
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// The MIME type follows the extension. Other extensions leave the intent without data, and
		// the app query below then decides.
		String ext = getExtension(file.getAbsolutePath());

		if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx")) {
			intent.setDataAndType(Uri.fromFile(file), "application/msword");
		} else if (ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx")) {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
		} else if (ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pptx")) {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
		} else if (ext.equalsIgnoreCase("pdf")) {
			intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		} else if (ext.equalsIgnoreCase("hwp")) {
			intent.setDataAndType(Uri.fromFile(file), "application/haansofthwp");
		}
		// Checks for a handling app before starting, to show a toast instead of failing.
		PackageManager manager = getPackageManager();
		List<ResolveInfo> apps = manager.queryIntentActivities(intent, PackageManager.GET_META_DATA);

		if (apps.size() == 0) {
			Toast.makeText(this, " could not file Application in this device for this file, " + msFile
					+ " please install Application for this file", Toast.LENGTH_SHORT).show();
			return;
		}

		startActivity(intent);

	}

	/**
	 * Draws one page of the current shelf on the shared grid: frees the old views, pages the shelf
	 * rows from the database, clamps pageNumber, and fills each cell with cover, title, tags and
	 * marks. Empty cells are hidden.
	 */
	void drawMyBooks(int pageNumber) {
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageUp.setVisibility(View.GONE);
		mImgBtnPageDown.setVisibility(View.GONE);

		// Page buttons now act on My Library.
		mLibType = LIB_TYPE.LIB_MY;

		if (mViewMode == VIEW_LIST) {
			recycleListCover();
		} else if (mViewMode == VIEW_GRID) {
			recycleCover();
		} else {
			recycleMovie();
		}

		// Always leaves grid mode, since the shelf has no list view.
		mViewMode = VIEW_GRID;

		ImageView imageView;

		mTxtMyLibTitle.setText(mMyLibName);
		mCheckList.clear();

		// Square grid: 3 rows give 9 books per page, so 20 books make 3 pages.
		int maxRow = mLinearLayLibrary.getChildCount(); // 横の配列の最大数
		ArrayList<EBookMyLib> codeTable = EBookDBManager.getInstance(this).getMyLibList(mMyLibName);
		int totalBook = ((codeTable != null) ? codeTable.size() : 0);

		// At least one page, even for an empty shelf.
		mTotalPageMyBook = (int) Math.ceil((double) totalBook / (double) (maxRow * maxRow));
		if (mTotalPageMyBook < 1) {
			mTotalPageMyBook = 1;
		}

		// Out-of-range pages are clamped, e.g. 5 of 3 becomes 3.
		if (pageNumber < 1) {
			pageNumber = 1;
		} else if (pageNumber > mTotalPageMyBook) {
			pageNumber = mTotalPageMyBook;
		}
		mCurPageMyBook = pageNumber;

		checkPageMyBook();

		LinearLayout linearLayout = null;
		int dataNo;
		int startIndex;

		// 先頭の画像を取得
		startIndex = (maxRow * maxRow) * (pageNumber - 1);
		// For page 3 of a 3x3 grid the first cell shows shelf index 18.
		int rowXSize = mLinearLayLibrary.getChildCount();

		for (int i = 0; i < rowXSize; i++) {
			linearLayout = (LinearLayout) mLinearLayLibrary.getChildAt(i);
			int rowYSize = linearLayout.getChildCount();

			for (int j = 0; j < rowYSize; j++) {

				// Cell (i, j) shows index i * rows + j + start, e.g. row 1 column 2 on page 1 is
				// 5.
				dataNo = (maxRow * i) + j + startIndex;
				LinearLayout linearlayoutChild = (LinearLayout) linearLayout.getChildAt(j);
				FrameLayout frameLayout = (FrameLayout) linearlayoutChild.getChildAt(1);
				// タイトルのセット
				TextView txt = (TextView) linearlayoutChild.getChildAt(0);
				EBookUtil.LogI("EBookMainTop", "drawGrid " + i + " " + j);

				imageView = (ImageView) frameLayout.getChildAt(0);
				ImageView imgCheck = (ImageView) frameLayout.getChildAt(1);

				// Indexes past the shelf size hide the cell.
				if (dataNo < totalBook) {
					EBookMyLib data = null;
					String code = null;
					try {
						data = codeTable.get(dataNo);
						code = data.getBookCode();

						// The check view's tag is the code, read by move and delete. The frame tag
						// is the code, later possibly UPDATE_CODE. The cover's tag is the check
						// view, read by mMyLibListener.
						imgCheck.setTag(code);
						frameLayout.setTag(code);

						Bitmap bitmap = null;
						bitmap = EBookData.getIns().getCoverImage(this, code);
						imageView.setImageBitmap(bitmap);
						imageView.setTag(imgCheck);
						imageView.setVisibility(View.VISIBLE);
						txt.setText(data.getTitle());
						txt.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
						imageView.setVisibility(View.INVISIBLE);
						txt.setVisibility(View.GONE);
					}

					// 各種マークの表示
					HashMap<String, String> bookListRow = EBookData.getIns().getBookList().get(code);
					// A book missing from the server list throws here, and no update mark is set.
					try {
						String downtime = bookListRow.get(EBookData.BookListElement.updowntime.toString());
						if (downtime != null) {
							try {
								EBookUtil.LogI("EBookMainTop", "downTime " + downtime + " code " + code);
								if (!downtime.equals(bookListRow.get(EBookData.BookListElement.upfiletime.toString()))) {
									frameLayout.getChildAt(2).setVisibility(View.VISIBLE); // 更新マーク
									EBookUtil.LogI("EBookMainTop", "refresh down file " + code);
									frameLayout.setTag(UPDATE_CODE); // 更新ダウンロードTAG
								}
							} catch (Exception e) {

							}
						}
					} catch (Exception e) {

					}
					// isDown 1 shows the downloaded mark at index 4.
					if (data.isDown() == 1) {
						// ダウンロード要素を設定
						frameLayout.getChildAt(4).setVisibility(View.VISIBLE);
					}
					imageView.setOnClickListener(mMyLibListener);

				} else {
					imageView.setVisibility(View.INVISIBLE);
					txt.setVisibility(View.GONE);
				}
			}

		}

		// The list from the database is not kept after drawing, so it is emptied and trimmed.
		if (codeTable != null) {
			codeTable.clear();
			codeTable.trimToSize();
		}

		mLinearLayLibrary.setVisibility(View.VISIBLE);
	}

	/**
	 * Routes returns by request code, then sets the flag that keeps the next onResume from
	 * checking content.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MyBookList
		if (requestCode == REQUEST_BOOKCASE
				&& resultCode == RESULT_OK) {
			// Shelf returns need RESULT_OK and data. A redraw happens only when the shelf changed.
			final String preLib = mMyLibName;
			mMyLibName = data.getStringExtra("libname");
			// My Book
			if (mMyLibName != null && !mMyLibName.equals(preLib)) {
				drawMyBooks(1);
			}
		} else if (requestCode == REQUEST_QR_CODE_READ_ACTIVITY
				&& resultCode == RESULT_OK) {
			String qrCodeText = data.getStringExtra("qrCodeText");
			// Sends the scanned text with paramData. Success shows the coupon detail. WRONG_ACCESS
			// and ALREADY_PROCESSED_DATA get their own messages and other failures a general
			// toast.
			new JsonEnterpriseTask(this, DataManager.MENU_TYPE.stamp_coupon_detail, paramData, null, new JsonEnterpriseTask.RunnableOnPostExecute() {
				@Override
				public void run(JsonEnterpriseTask.FAILURE_CONTENT result) {
					if (result == null) {
						showEnterprise(DataManager.MENU_TYPE.stamp_coupon_detail);
					} else {
						switch (result) {
							case WRONG_ACCESS:
								showToastLong(EnterpriseUtil.stampTheme.getResId("stamp_access_refusal", "string"));
								EBookUtil.createNewDefaultResources(EBookMainTop.this);
								break;
							case ALREADY_PROCESSED_DATA:
								showStampLimitDialog();
								break;
							default:
								showToast(R.string.msg_get_company_fail);
								break;
						}
					}
				}
			}).execute(new String[]{qrCodeText});
		} else if (requestCode == REQUEST_APPLICATION_DETAILS_SETTINGS_FOR_PERMISSION_CAMERA) {
			// After the app-details screen, the scanner opens only if the camera permission is now
			// granted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkSelfPermission(android.Manifest.permission.CAMERA) ==
						PackageManager.PERMISSION_GRANTED) {
					startQrCodeReadActivity();
				}
			}
		} else if (requestCode == REQUEST_ACTION_MANAGE_WRITE_SETTINGS) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Settings.System.canWrite(this);
			}
		} else if (requestCode == REQUEST_RESER2_1_ACTIVITY) {
			// The reservation screen returns here and the reser2 menu opens again with the last
			// preview title.
			goMenu(DataManager.MENU.reser2, previewTitle, true);
		}

		ranOnActivityResult = true;
	}

	/**
	 * Opens the scanner with a title from the stamp theme, expecting a result under
	 * REQUEST_QR_CODE_READ_ACTIVITY.
	 */
	public void startQrCodeReadActivity() {
		Intent i = new Intent(this, EBookQrCodeReadActivity.class);
		i.putExtra("title", getString(EnterpriseUtil.stampTheme.getResId("stamp_scan_stamp_qr_code", "string")));

		startActivityForResult(i, REQUEST_QR_CODE_READ_ACTIVITY);
		EBookUtil.createNewDefaultResources(EBookMainTop.this);
	}

	/**
	 * Shows the stamp use limit. The count comes from "stamp_numofuse" in paramData and falls back
	 * to 0 when it cannot be read.
	 */
	public void showStampLimitDialog() {
		int useCount;
		try {
			JSONObject jsonObject = new JSONObject(EBookMainTop.paramData);
			useCount = jsonObject.getInt("stamp_numofuse");
		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
			useCount = 0;
		}

		new AlertDialog.Builder(EBookMainTop.this)
				.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"))
				.setMessage(getString(EnterpriseUtil.stampTheme.getResId("stamp_limit", "string"), useCount))
				.show();

		EBookUtil.createNewDefaultResources(EBookMainTop.this);
	}

	/**
	 * Shows the coupon-issued notice with stamp theme strings.
	 */
	public void onCouponIssue() {
		new AlertDialog.Builder(EBookMainTop.this)
				.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"))
				.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_success_coupon_issue", "string"))
				.show();

		EBookUtil.createNewDefaultResources(EBookMainTop.this);
	}



	public void setMyLibName(String libName) {
		mMyLibName = libName;
	}

	// Toggle MyBookEditing mode
	void setDefaultMode() {
		// Leaves edit mode: back to MYLIB, then the check marks are cleared.
		setLayout(LAYOUT_TYPE.MYLIB);
		this.hideCheck();
	}

	// Hide CheckedList at MyBook
	void hideCheck() {
		// Hides each selected check and empties the selection.
		int size = mCheckList.size();
		for (int i = 0; i < size; i++) {
			mCheckList.get(i).setVisibility(View.GONE);
		}
		mCheckList.clear();
	}

	// OnClick move book : popup window
	private void processMoveList() {
		// Opens the move dialog for the checked books. Nothing happens when none are checked.
		mDialogMoveList = null;

		int size = mCheckList.size();
		if (size < 1) return;

		// Codes are read from the checks' tags, set by drawMyBooks.
		String[] strArr = new String[size];
		for (int i = 0; i < size; i++) {
			strArr[i] = (String) mCheckList.get(i).getTag();
		}

		// closeMoveList dismisses this dialog, so the field must be set before it is called.
		mDialogMoveList = new EBookDialogMoveList(this, strArr);
		mDialogMoveList.show();
	}

	/**
	 * Closes the dialog, leaves edit mode and redraws page 1.
	 */
	void closeMoveList() {
		mDialogMoveList.dismiss();
		setDefaultMode();
		drawMyBooks(1);
	}

	/**
	 * マイBOOKの選択したものを破棄する
	 */
	private void showDelDialog() {
		// The count is read now, while the dialog's yes handler reads mCheckList again when
		// clicked.
		final int len = mCheckList.size();
		if (len < 1) return;

		// Main dialog
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled by tapping outside: only yes or no closes it.
		alertDlg.setCancelable(false);
		alertDlg.setMessage(R.string.del_mybook);

		// Yes
		alertDlg.setPositiveButton(
				R.string.answer_y,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						// Each checked book loses its image folder, EPUB folder, PDF and office
						// file, and its update time and download flag in the in-memory list. A
						// book missing from the list throws, which is caught and logged.
						String[] strArr = new String[len];
						HashMap<String, String> bookInfo;
						for (int i = 0; i < len; i++) {
							strArr[i] = (String) mCheckList.get(i).getTag();

							// Image(PDF,MS files) in SD card
							EBookUtil.delDir(EBookTask.getImgDir(EBookMainTop.this, strArr[i]));
							EBookUtil.delDir(EPubTask.getEpubDir(EBookMainTop.this, strArr[i]));
							EBookUtil.delPdf(strArr[i]);
							EBookUtil.delMs(strArr[i]);

							// mark the update time and download ("isdown") data of the deleted book as null
							bookInfo = EBookData.getIns().getBookList().get(strArr[i]);
							try {
								bookInfo.put(EBookData.BookListElement.updowntime.toString(), null);
							} catch (Exception e) {
								EBookUtil.LogE("EBookMainTop", "error updown put null " + strArr[i] + " " + e.getMessage());
							}
							try {
								bookInfo.put(EBookData.BookListElement.isdown.toString(), null);
							} catch (Exception e) {
								EBookUtil.LogE("EBookMainTop", "error put isdown null " + strArr[i] + " " + e.getMessage());
							}

						}
						// setDefaultMode clears mCheckList through hideCheck, so the codes must
						// already be copied into strArr.
						setDefaultMode();

						mCheckList.clear();

						// DB Data
						EBookDBManager.getInstance(EBookMainTop.this)
								.deleteMyLib(strArr);
						// Database rows go after files, then the shelf is redrawn at page 1.
						EBookCaseList.afterDeleteOrUpdateEBook(EBookMainTop.this, mMyLibName);
						EPubDBManager.getInstance(EBookMainTop.this)
								.deleteMyLib(strArr);
						drawMyBooks(1);
					}
				}
		).setNegativeButton(R.string.answer_n, null);

		alertDlg.show();
	}

	/**
	 * Converts the key. goMenu returns at once when the key has no MENU value.
	 */
	private void goMenu(String menuType, final String title) {
		goMenu(EBookUtil.getMenuValueOf(menuType), title, true);
	}


	/**
	 * Routes a menu key: enterprise pages after clearEnterprise, links through requestLink,
	 * library and shelf redraws, boards, contact actions and so on. Any key not listed throws
	 * IllegalArgumentException.
	 */
	public void goMenu(DataManager.MENU menuType, final String title, boolean mustInsideWebview) {
		if (menuType == null) {
			return;
		}

		switch (menuType) {
			case make:
			case mybook:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// For the library menus on API 23 and newer: when the app cannot change system
					// settings and auto-rotate is off, it asks the user to allow that.
					if (!Settings.System.canWrite(this)) {
						try {
							// ACCELEROMETER_ROTATION 0 means auto-rotate is off.
							if (android.provider.Settings.System.getInt(
									getContentResolver(),
									android.provider.Settings.System.ACCELEROMETER_ROTATION) == 0) {
								showDialogNeedPermissionActivateForBook();
							}
						} catch (android.provider.Settings.SettingNotFoundException e) {
							EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
						}
					}
				}
				break;
			default:
				break;
		}

		switch (menuType) {
			case pedi:                  // 企業の沿革
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.company_history, title);
				break;
			case philo:                 // 経営理念・考え方
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.company_think, title);
				break;
			case company:               // 会社情報
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.company_info, title);
				break;
			case ceo:                   // 社長の挨拶
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.represent, title);
				break;
			case ceo1:                   // 社長からのメッセージ
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.ceo1, title);
				break;
			case fee:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.fee, title);
				break;
			case staff:                 // スタッフの紹介
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.staff, title);
				break;
			case employee:              //社員詳細
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.staff, title);
				break;
			// All home keys show TOP. setLayout then picks the template from the stored home
			// template number.
			case home_0:
			case home_1:
			case home_2:
			case home_3:
			case home_4:
			case home_5:
			case home_6:
			case home_7:
			case home_8:
			case home_9:
			case home:
				clearEnterprise();
				setLayout(LAYOUT_TYPE.TOP);
				break;
			case survey:
				startSurveyActivity(true);
				break;
			case menu1:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.menu1, title);
				break;
			case menu2:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.menu2, title);
				break;
			case menu3:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.menu3, title);
				break;
			// Link menus fetch their URL in EnterHpTask and show it through showLink, passing the
			// inside-view flag.
			case reser:                 // 予約
				requestLink(menuType, title, mustInsideWebview);
				break;
			case reser2:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.reser2_0and1, title);
				break;
			case hp:                    // ホームページ
				requestLink(menuType, title, mustInsideWebview);
				break;
			case sns:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.sns, title);
				break;
			case qna:
				clearEnterprise();
				// Starting a scene list resets the back history for this section.
				ENTERPRISE_SCENE_LIST.performStart(DataManager.MENU_TYPE.qna_content, title);
				break;
			case news:                  // Oshiraseボード（１つ目）
				clearEnterprise();
				checkUptimeBoard(title, 1);
				break;
			case news2:                 // Oshiraseボード（２つ目）
				clearEnterprise();
				checkUptimeBoard(title, 2);
				break;
			case webView1:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case webView2:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case webView3:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case webView4:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case webView5:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case webView6:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case intro:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.business_info, title);
				break;
			// Returns to the library in its last type and mode.
			case make:
				clearEnterprise();
				processLibBtn();
				break;
			case mybook:
				clearEnterprise();
				goMenuMybook();
				break;
			case html1:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case html2:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case html3:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case html4:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case html5:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case tel:                   // 問い合わせ（電話）
				clearEnterprise();
				requestContact(menuType);
				break;
			case tel1:
				clearEnterprise();
				requestContact(menuType);
				break;
			case email:                 // お問い合わせ（メール）
				clearEnterprise();
				requestContact(menuType);
				break;
			case movie:                 // 動画
				clearEnterprise();
				checkUptimeMovie();
				break;
			case point:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.point_my_point, title);
				break;
			case stamp:
				clearEnterprise();
				ENTERPRISE_SCENE_LIST.performStart(DataManager.MENU_TYPE.stamp_coupon, title);
				break;
			case registration:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case inquiry:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case shop:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case coupon:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.coupon, title);
				break;
			case coupon1:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.coupon1_0, title);
				break;
			// The membership card is drawn from a bundled template and needs no server call.
			case membership:
				clearEnterprise();
				drawEnterpriseTemp(title, R.drawable.bg_em_card_temp);
				break;
			case access:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.access, title);
				break;
			case access2:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.access2, title);
				break;
			case access3:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.access3, title);
				break;
			case access4:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.access4, title);
				break;
			case access5:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.access5, title);
				break;
			case galleryphoto:
				clearEnterprise();
				ENTERPRISE_SCENE_LIST.performStart(DataManager.MENU_TYPE.photogallery_0, title);
				break;
			case categoryView:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case cart:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case bookmark:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case rakutenM:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case rakutenC:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case shopping_mall:
				requestLink(menuType, title, mustInsideWebview);
				break;
			// Launches another app instead of an in-app page.
			case catalogue_cloud:
				startCatalogCloudApplication();
				break;
			case facebook:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case twitter:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case instagram:
				requestLink(menuType, title, mustInsideWebview);
				break;
			case store:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.store, title);
				break;
			case store2:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.store2_content, title);
				break;
			case imgMenu:
				clearEnterprise();
				imageMenuList(title);
				break;
			case business:
				clearEnterprise();
				ENTERPRISE_SCENE_LIST.performStart(DataManager.MENU_TYPE.place_of_business_test, title);
				break;
			// Menus not listed here throw.
			default:
				throw new IllegalArgumentException();
		}
	}



	/**
	 * Offers to open the write-settings screen, and shows the guide toast in either case.
	 */
	private void showDialogNeedPermissionActivateForBook() {
		DialogInterface.OnClickListener listener =  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS), REQUEST_ACTION_MANAGE_WRITE_SETTINGS);
				}

				showWriteSettingGuideToast();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.permission_book_0)
				.setPositiveButton(R.string.permission_activate, listener)
				.setNegativeButton(R.string.permission_cancel, null)
				.show();
	}

	/**
	 * The toast shows the launcher icon and is posted 1 s later, after the settings screen has
	 * been started.
	 */
	private void showWriteSettingGuideToast() {
		View view = getLayoutInflater().inflate(R.layout.toast_write_settings, new LinearLayout(this));
		((ImageView) view.findViewById(R.id.imageView)).setImageResource(EBookUtil.getLauncherIconResourceId(this));

		final Toast toast =new Toast(this);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.show();
			}
		}, 1000);
	}

	/**
	 * The library type is saved only when it is not already My Library, so processLibBtn restores
	 * a library type.
	 */
	private void goMenuMybook(){
		if(mLibType != LIB_TYPE.LIB_MY){
			mPreLibType = mLibType;	// save previous library type Lib or Lightlib
		}
		setLayout(LAYOUT_TYPE.MYLIB);		// goes to my lib list
		drawMyBooks(1);
	}

	/**
	 * Marks catalogue content as seen, restores the saved library type and redraws the last grid
	 * or list page, then clears selections.
	 */
	private void processLibBtn() {
		setCatalogueContent();
		setLayout(LAYOUT_TYPE.LIBRARY);
		// mPreLibType holds LIB_DEFAULT or LIB_LIGHT, so one of the two branches below runs.
		mLibType = mPreLibType;	// lets load previous library type

		if(mLibType == LIB_TYPE.LIB_LIGHT){	// lets check. if preview item was lightlib, load it again
			if (!mIsLibList) {
				drawLibGridLight(mCurPage);
			} else {
				drawLibListLight(mCurPageList);
			}
		}else if(mLibType == LIB_TYPE.LIB_DEFAULT){	// if was lib, draw lib
			if (!mIsLibList) {
				drawLibGrid(mCurPage);
			} else {
				drawLibList(mCurPageList);
			}
		}
		hideCheck();
	}

	// Page moving
	private void processBtnMoveLeft() {
		// Clamps at page 1. The draw routines clamp again.
		if (mLibType == LIB_TYPE.LIB_LIGHT) {
			if (mCurPage <= 1) mCurPage = 1;
			else mCurPage--;
			drawLibGridLight(mCurPage);
		} else if (mLibType == LIB_TYPE.LIB_DEFAULT) {
			if (mCurPage <= 1) mCurPage = 1;
			else mCurPage--;
			drawLibGrid(mCurPage);
		} else {
			if (mCurPageMyBook <= 1) mCurPageMyBook = 1;
			else mCurPageMyBook--;
			drawMyBooks(mCurPageMyBook);
		}
	}

	/**
	 * Clamps at the last page of the current type.
	 */
	private void processBtnMoveRight() {
		if (mLibType == LIB_TYPE.LIB_LIGHT) {
			if (mCurPage >= mTotalPageLight) mCurPage = mTotalPageLight;
			else mCurPage++;
			drawLibGridLight(mCurPage);

		} else if (mLibType == LIB_TYPE.LIB_DEFAULT) {
			if (mCurPage >= mTotalPage) mCurPage = mTotalPage;
			else mCurPage++;
			drawLibGrid(mCurPage);

		} else {
			if (mCurPageMyBook >= mTotalPageMyBook) mCurPageMyBook = mTotalPageMyBook;
			else mCurPageMyBook++;
			drawMyBooks(mCurPageMyBook);
		}
	}

	private void processBtnMoveUp() {
		// List mode may step to page 0, and drawLibList and drawLibListLight clamp it back to 1.
		// In movie mode an out-of-range page is ignored.
		if(mViewMode == VIEW_LIST) {
			if (mLibType == LIB_TYPE.LIB_LIGHT) {
				mCurPageList--;
				drawLibListLight(mCurPageList);
			} else {
				mCurPageList--;
				drawLibList(mCurPageList);
			}
		}
		else {
			int moveMoviePage = mCurMoviePage - 1;
			if (moveMoviePage < 1 || moveMoviePage > mMovieTotalPage) return;
			drawMovieList(moveMoviePage);
		}
	}

	private void processBtnMoveDown() {

		// Same as above, going forward.
		if(mViewMode == VIEW_LIST) {
			if (mLibType == LIB_TYPE.LIB_LIGHT) {
				mCurPageList++;
				drawLibListLight(mCurPageList);
			} else {
				mCurPageList++;
				drawLibList(mCurPageList);
			}
		}
		else {
			int moveMoviePage = mCurMoviePage + 1;
			if (moveMoviePage < 1 || moveMoviePage > mMovieTotalPage) return;
			drawMovieList(moveMoviePage);
		}
	}

	// Grid/List mode toggle
	private void processBtnDisplay() {
		// Only grid and list toggle. In movie mode neither branch runs and only the title is
		// cleared.
		if (mViewMode == VIEW_GRID) {
			if (EBookEnterpr.themeColor.equals("base")) {
				mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_grid);
			} else {
				mImgBtnDisplay.setSelected(true);
			}
			mViewMode = VIEW_LIST;
			mCurPageList = 1;
			if (mLibType == LIB_TYPE.LIB_LIGHT) {
				drawLibListLight(1);
			} else {
				drawLibList(1);
			}

		} else if (mViewMode == VIEW_LIST) {
			if (EBookEnterpr.themeColor.equals("base")) {
				mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_list);
			} else {
				mImgBtnDisplay.setSelected(false);
			}
			mViewMode = VIEW_GRID;
			mCurPage = 1;
			if (mLibType == LIB_TYPE.LIB_LIGHT) {
				drawLibGridLight(1);
			} else {
				drawLibGrid(1);
			}
		}
		// Title cleared since the new view is the unfiltered library.
		mTxtMainTitle.setText("");
	}

	private void setLayout(LAYOUT_TYPE newLayout) {
		// Each case shows one panel and hides the rest. Afterwards the footer is reset and the
		// tapped footer item highlighted if there is one. mLayoutMode is updated last.
		switch (newLayout) {
			case MYLIB: {
				mLayTop.setVisibility(View.GONE);
				mLayHome.setVisibility(View.GONE);
				layYasu.setVisibility(View.INVISIBLE);
				layOka.setVisibility(View.INVISIBLE);
				mLayLib.setVisibility(View.VISIBLE);
				mLayLineUp.setVisibility(View.GONE);
				mLayCate.setVisibility(View.GONE);
				mLaySearch.setVisibility(View.GONE);
				mLayMove.setVisibility(View.VISIBLE);
				mRelMyLibTopMenuEdit.setVisibility(View.GONE);
				mRelMyLibTopMenu.setVisibility(View.VISIBLE);
				mRelLibTopMenu.setVisibility(View.GONE);
				mLayMovie.setVisibility(View.GONE);
				mLayBoard.setVisibility(View.GONE);
				mLayEnterprise.setVisibility(View.GONE);
				mLayBack.setVisibility(View.GONE);
				mImgBtnPlaceBack.setVisibility(View.GONE);
				mImgBtnConfirm.setVisibility(View.GONE);
				break;
			}
			case MYLIB_EDIT: {
				mLayTop.setVisibility(View.GONE);
				mLayHome.setVisibility(View.GONE);
				layYasu.setVisibility(View.INVISIBLE);
				layOka.setVisibility(View.INVISIBLE);
				mLayLib.setVisibility(View.VISIBLE);
				mLayLineUp.setVisibility(View.GONE);
				mLayCate.setVisibility(View.GONE);
				mLaySearch.setVisibility(View.GONE);
				mLayMove.setVisibility(View.GONE);
				mRelMyLibTopMenuEdit.setVisibility(View.VISIBLE);
				mRelMyLibTopMenu.setVisibility(View.GONE);
				mRelLibTopMenu.setVisibility(View.GONE);
				mLayMovie.setVisibility(View.GONE);
				mLayBoard.setVisibility(View.GONE);
				mLayEnterprise.setVisibility(View.GONE);
				mLayBack.setVisibility(View.GONE);
				mImgBtnPlaceBack.setVisibility(View.GONE);
				mImgBtnConfirm.setVisibility(View.GONE);
				break;
			}
			case LIBRARY: {
				mLayTop.setVisibility(View.GONE);
				mLayHome.setVisibility(View.GONE);
				layYasu.setVisibility(View.INVISIBLE);
				layOka.setVisibility(View.INVISIBLE);
				mLayLib.setVisibility(View.VISIBLE);
				mLayLineUp.setVisibility(View.GONE);
				mLayCate.setVisibility(View.GONE);
				mLaySearch.setVisibility(View.GONE);
				mLayMove.setVisibility(View.VISIBLE);
				mRelMyLibTopMenuEdit.setVisibility(View.GONE);
				mRelMyLibTopMenu.setVisibility(View.GONE);
				mRelLibTopMenu.setVisibility(View.VISIBLE);
				mLayMovie.setVisibility(View.GONE);
				mLayBoard.setVisibility(View.GONE);
				mLayEnterprise.setVisibility(View.GONE);
				mLayBack.setVisibility(View.GONE);
				mImgBtnPlaceBack.setVisibility(View.GONE);
				mImgBtnConfirm.setVisibility(View.GONE);
				break;
			}
			case LINEUP: {
				mLayTop.setVisibility(View.GONE);
				mLayHome.setVisibility(View.GONE);
				layYasu.setVisibility(View.INVISIBLE);
				layOka.setVisibility(View.INVISIBLE);
				mLayLib.setVisibility(View.GONE);
				mLayLineUp.setVisibility(View.VISIBLE);
				mLayCate.setVisibility(View.GONE);
				mLaySearch.setVisibility(View.GONE);
				mLayMove.setVisibility(View.GONE);
				mLayMovie.setVisibility(View.GONE);
				mLayBoard.setVisibility(View.GONE);
				mLayEnterprise.setVisibility(View.GONE);
				mLayBack.setVisibility(View.GONE);
				mImgBtnPlaceBack.setVisibility(View.GONE);
				mImgBtnConfirm.setVisibility(View.GONE);
				mLibMode = "lib_lineup";
				break;
			}
			case CATEGORY: {
				mLayTop.setVisibility(View.GONE);
				mLayHome.setVisibility(View.GONE);
				layYasu.setVisibility(View.INVISIBLE);
				layOka.setVisibility(View.INVISIBLE);
				mLayLib.setVisibility(View.GONE);
				mLayLineUp.setVisibility(View.GONE);
				mLayCate.setVisibility(View.VISIBLE);
				mLaySearch.setVisibility(View.GONE);
				mLayMove.setVisibility(View.GONE);
				mLayMovie.setVisibility(View.GONE);
				mLayBoard.setVisibility(View.GONE);
				mLayEnterprise.setVisibility(View.GONE);
				mLayBack.setVisibility(View.GONE);
				mImgBtnPlaceBack.setVisibility(View.GONE);
				mImgBtnConfirm.setVisibility(View.GONE);
				mLibMode = "lib_category";
				break;
			}
			case SEARCH: {
				mLayTop.setVisibility(View.GONE);
				mLayHome.setVisibility(View.GONE);
				layYasu.setVisibility(View.INVISIBLE);
				layOka.setVisibility(View.INVISIBLE);
				// INVISIBLE keeps the library's space in layout behind the search panel.
				mLayLib.setVisibility(View.INVISIBLE);
				mLayLineUp.setVisibility(View.GONE);
				mLayCate.setVisibility(View.GONE);
				mLaySearch.setVisibility(View.VISIBLE);
				mLayMove.setVisibility(View.GONE);
				mLayMovie.setVisibility(View.GONE);
				mLayBoard.setVisibility(View.GONE);
				mLayEnterprise.setVisibility(View.GONE);
				mLayBack.setVisibility(View.GONE);
				mImgBtnPlaceBack.setVisibility(View.GONE);
				mImgBtnConfirm.setVisibility(View.GONE);
				// The search box is cleared and the keyboard forced open each time search opens.
				mEditPageSearch.setText("");
				mEditPageSearch.requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(mEditPageSearch, InputMethodManager.SHOW_FORCED);
				mLibMode = "lib_search";
				break;
			}
			case REPRESENT: {
				break;
			}
			case MOVIE: {
				mLayTop.setVisibility(View.GONE);
				mLayHome.setVisibility(View.GONE);
				layYasu.setVisibility(View.INVISIBLE);
				layOka.setVisibility(View.INVISIBLE);
				mLayLib.setVisibility(View.GONE);
				mLayLineUp.setVisibility(View.GONE);
				mLayCate.setVisibility(View.GONE);
				mLaySearch.setVisibility(View.GONE);
				mLayMove.setVisibility(View.VISIBLE);
				mLayMovie.setVisibility(View.VISIBLE);
				mLayBoard.setVisibility(View.GONE);
				mLayEnterprise.setVisibility(View.GONE);
				mLayBack.setVisibility(View.GONE);
				mImgBtnPlaceBack.setVisibility(View.GONE);
				mImgBtnConfirm.setVisibility(View.GONE);
				break;
			}
			// With isIntro, the top image shows. When a home template number above 0 is stored,
			// the home ViewAnimator replaces it once the home_tp request succeeds, e.g. "home_2"
			// shows child 2.
			case TOP: {
				if (isIntro) {
					mLayTop.setVisibility(View.VISIBLE);
					drawTopImage();
				}
				// These panels show for a different pair of fixed user ids than in onCreate.
				if (EBookCommonData.getIns().getuserId().equals("user0001")) {
					layYasu.setVisibility(View.VISIBLE);
				} else {
					layYasu.setVisibility(View.INVISIBLE);
				}
				if (EBookCommonData.getIns().getuserId().equals("user0002")) {
					layOka.setVisibility(View.VISIBLE);
				} else {
					layOka.setVisibility(View.INVISIBLE);
				}
				mLayHome.setVisibility(View.GONE);
				mLayLib.setVisibility(View.GONE);
				mLayLineUp.setVisibility(View.GONE);
				mLayCate.setVisibility(View.GONE);
				mLaySearch.setVisibility(View.GONE);
				mLayMove.setVisibility(View.GONE);
				mLayMovie.setVisibility(View.GONE);
				mLayBoard.setVisibility(View.GONE);
				mLayEnterprise.setVisibility(View.GONE);
				mLayBack.setVisibility(View.GONE);
				mImgBtnPlaceBack.setVisibility(View.GONE);
				mImgBtnConfirm.setVisibility(View.GONE);
				if (getHomeTemplateNumber() > 0) {
					mLayTop.setVisibility(View.GONE);
					mLayHome.setVisibility(View.VISIBLE);
					new JsonEnterpriseTask(this, DataManager.MENU_TYPE.home_tp, null, null,
							new JsonEnterpriseTask.RunnableOnPostExecute() {
						@Override
						public void run(JsonEnterpriseTask.FAILURE_CONTENT failure) {
							if (failure == null) {
								mLayHome.setDisplayedChild(getHomeTemplateNumber());
								HomeTemplateUtil.apply(mLayHome.getCurrentView());
							} else {
								EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
							}
						}
					}).execute();
				}
				break;
			}
			case BOARD: {
				mLayTop.setVisibility(View.GONE);
				mLayHome.setVisibility(View.GONE);
				layYasu.setVisibility(View.INVISIBLE);
				layOka.setVisibility(View.INVISIBLE);
				mLayLib.setVisibility(View.INVISIBLE);
				mLayLineUp.setVisibility(View.GONE);
				mLayCate.setVisibility(View.GONE);
				mLaySearch.setVisibility(View.GONE);
				mLayMove.setVisibility(View.GONE);
				mLayMovie.setVisibility(View.GONE);
				mLayBoard.setVisibility(View.VISIBLE);
				mLayEnterprise.setVisibility(View.GONE);
				mLayBack.setVisibility(View.GONE);
				mImgBtnPlaceBack.setVisibility(View.GONE);
				mImgBtnConfirm.setVisibility(View.GONE);
				break;
			}
			case ENTERPRISE: {
				mLayTop.setVisibility(View.GONE);
				mLayHome.setVisibility(View.GONE);
				layYasu.setVisibility(View.INVISIBLE);
				layOka.setVisibility(View.INVISIBLE);
				mLayLib.setVisibility(View.GONE);
				mLayLineUp.setVisibility(View.GONE);
				mLayCate.setVisibility(View.GONE);
				mLaySearch.setVisibility(View.GONE);
				mLayMove.setVisibility(View.GONE);
				mLayMovie.setVisibility(View.GONE);
				mLayBoard.setVisibility(View.GONE);
				mLayEnterprise.setVisibility(View.VISIBLE);
				mLayBack.setVisibility(View.GONE);
				mImgBtnPlaceBack.setVisibility(View.GONE);
				mImgBtnConfirm.setVisibility(View.GONE);
				break;
			}
			case QUICK: {
				break;
			}
			default: {
				break;
			}
		}

		// Every footer item is re-enabled and cleared before any new highlight.
		mBtnBottomHome.setEnabled(true);
		mBtnBottomCompanyInfo.setEnabled(true);
		mBtnBottomLib.setEnabled(true);
		mBtnBottomMyBook.setEnabled(true);
		mBtnBottomHome.setBackgroundColor(Color.TRANSPARENT);
		mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
		mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
		mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);

		// A footer tap sets both fields. The tapped item is disabled, so it cannot be tapped
		// again, and painted with the theme color. Both fields are then reset, so later panel
		// changes clear the highlight.
		if (footerIndex != -1) {
			if (isVerticalMenu) {
				if (footerIndex == 0) {
					mBtnBottomHome.setEnabled(false);
					if (mapThemeColor.get("color") != null) {
						String color = (String) mapThemeColor.get("color");
						mBtnBottomHome.setBackgroundColor(Color.parseColor(color));
					} else if (mapThemeColor.get("image") != null) {
						mBtnBottomHome.setBackgroundResource((Integer) mapThemeColor.get("image"));
					}
				} else if (footerIndex == 1) {
					mBtnBottomCompanyInfo.setEnabled(false);
					if (mapThemeColor.get("color") != null) {
						String color = (String) mapThemeColor.get("color");
						mBtnBottomCompanyInfo.setBackgroundColor(Color.parseColor(color));
					} else if (mapThemeColor.get("image") != null) {
						mBtnBottomCompanyInfo.setBackgroundResource((Integer) mapThemeColor.get("image"));
					}
				} else if (footerIndex == 2) {
					mBtnBottomLib.setEnabled(false);
					if (mapThemeColor.get("color") != null) {
						String color = (String) mapThemeColor.get("color");
						mBtnBottomLib.setBackgroundColor(Color.parseColor(color));
					} else if (mapThemeColor.get("image") != null) {
						mBtnBottomLib.setBackgroundResource((Integer) mapThemeColor.get("image"));
					}
				} else if (footerIndex == 3) {
					mBtnBottomMyBook.setEnabled(false);
					if (mapThemeColor.get("color") != null) {
						String color = (String) mapThemeColor.get("color");
						mBtnBottomMyBook.setBackgroundColor(Color.parseColor(color));
					} else if (mapThemeColor.get("image") != null) {
						mBtnBottomMyBook.setBackgroundResource((Integer) mapThemeColor.get("image"));
					}
				}
			}
			footerIndex = -1;
			isVerticalMenu = false;
		} else {
			if (!isFirst) {
				isFirst = true;
			} else {
				mBtnBottomHome.setEnabled(true);
				mBtnBottomCompanyInfo.setEnabled(true);
				mBtnBottomLib.setEnabled(true);
				mBtnBottomMyBook.setEnabled(true);
				mBtnBottomHome.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		// Stored last, after the panel change.
		mLayoutMode = newLayout;
	}

	/**
	 * Closes the menu dialog with animation and drops the reference.
	 */
	@Override
	public void closeMenuDialogAni() {
		if (mMenuDialog != null) {
			mMenuDialog.closeMenuAni(guide);
			mMenuDialog = null;
		}
	}

	/**
	 * Closes it without animation.
	 */
	@Override
	public void closeMenuDialog() {
		if (mMenuDialog != null) {
			mMenuDialog.dismiss();
			mMenuDialog = null;
		}
	}

	/**
	 * Any open dialog is closed first, then a new one is shown.
	 */
	@Override
	public void openMenuDialog() {
		closeMenuDialog();
		if (mMenuDialog == null) {
			mMenuDialog = new EBookMenuDialog(this, false);
		}
		mMenuDialog.show();
		mMenuDialog.showMenu(false);
	}

	private void checkShowMenu() {
		// The guide setting is read on each open and used when the dialog closes.
		pref = getSharedPreferences("pref", MODE_PRIVATE);
		guide = pref.getBoolean("Guide", true);
		if (mMenuDialog != null && mMenuDialog.isShowing()) {
			return;
		} else {
			openMenuDialog();
		}

	}

	/**
	 * Unregisters this instance, frees the bitmaps of the current view mode, clears the data
	 * singletons and enterprise views, and closes the database helpers.
	 */
	@Override
	protected void onDestroy() {
		EBookUtil.LogI("EBookMainTop", "onDestroy()");
		// Cleared first so other code stops reaching this activity while it is torn down.
		EBookCommonData.setCurMenuInterface(null);
		EBookCommonData.setEBookMain(null);
		switch (mViewMode) {
			case VIEW_GRID: {
				recycleCover();
				break;
			}
			case VIEW_LIST: {
				recycleListCover();
				break;
			}
			default: {
				recycleMovie();
				break;
			}
		}
		if (EBookData.getIns() != null) {
			EBookData.getIns().clearAllData();
			EBookData.setInsNull();
		}
		clearEnterprise();
		EnterpriseUtil.recycleImgChild(mLinLayEnterContent);
		mCheckList.clear();
		mCheckList.trimToSize();
		mCheckList = null;
		EPubDBManager.destroy();
		EBookDBManager.destroy();
		// The shared placeholder is freed only here, since recycleMovie skips it.
		mMovieBitmap.recycle();
		DataManager.closeIns();
		super.onDestroy();
	}

	/**
	 * The tag gives mListListener the book code.
	 */
	private void setListListener(View v, String code) {
		v.setTag(code);
		v.setOnClickListener(mListListener);
	}

	/**
	 * Draws one page of the default library as a grid. It picks the normal or secret code table,
	 * computes pages, clamps, and fills each cell with cover, title and marks.
	 */
	private void drawLibGrid(int curPage) {
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageUp.setVisibility(View.GONE);
		mImgBtnPageDown.setVisibility(View.GONE);

		// Frees the views of the mode currently on screen before mViewMode changes.
		switch (mViewMode) {
			case VIEW_GRID: {
				recycleCover();
				break;
			}
			case VIEW_LIST: {
				recycleListCover();
				break;
			}
			default: {
				recycleMovie();
				break;
			}
		}

		// Secret mode shows the secret table in place of the normal one.
		ArrayList<String> orderCd = null;
		if (EBookDataViewer.isSecretMode()) {
			orderCd = EBookData.getIns().getBookListSecretCodeTable();
		} else {
			orderCd = EBookData.getIns().getBookListCodeTable();
		}

		mViewMode = VIEW_GRID;
		mIsLibList = false;

		LinearLayout layFirst = mLinearLayLibrary;
		int lineCount = layFirst.getChildCount();
		int dataSize = orderCd.size();
		// 3 rows give 9 per page, so 20 books make 3 pages.
		int pagesize = lineCount * lineCount;
		mTotalPage = (int) Math.ceil(((double) dataSize / (double) pagesize));
		if (mTotalPage < 1) {
			mTotalPage = 1;
		}
		if (curPage > mTotalPage) {
			curPage = mTotalPage;
		} else if (curPage < 1) {
			curPage = 1;
		}

		// Grid drawing resets the mode to the normal library.
		mLibMode = "lib_normal";
		mLibType = LIB_TYPE.LIB_DEFAULT;

		mCurPage = curPage;
		checkPage();

		// Page 3 starts at index 18, so cells 18 and 19 are filled and the rest hidden.
		int start = pagesize * (mCurPage - 1);

		ArrayList<String> arrExcCode = EBookData.getIns().getNewExcCodeTable();

		for (int index = 0; index < lineCount; index++) {
			LinearLayout lineView = (LinearLayout) layFirst.getChildAt(index);
			int columnCount = lineView.getChildCount();
			for (int j = 0; j < columnCount; j++) {
				// Cell (index, j) shows book index * rows + j + start.
				int target = index * lineCount + j + start;
				LinearLayout relCover = (LinearLayout) lineView.getChildAt(j);

				TextView textView = (TextView) relCover.getChildAt(0);
				FrameLayout frameLayout = (FrameLayout) relCover.getChildAt(1);
				ImageView imgCover = (ImageView) frameLayout.getChildAt(0);

				EBookUtil.LogI("EBookMainTop", "drawGrid " + index + " " + j);

				if (target < dataSize) {
					HashMap<String, String> map = null;
					String bookCode = null;
					try {
						bookCode = orderCd.get(target);
						map = EBookData.getIns().getBookList().get(bookCode);
						Bitmap cover = EBookData.getIns().getCoverImage(this, bookCode);
						imgCover.setImageBitmap(cover);
						setListListener(imgCover, bookCode);
						imgCover.setVisibility(View.VISIBLE);
						textView.setText(map.get(EBookData.BookListElement.title.toString()));
						textView.setVisibility(View.VISIBLE);
						EBookUtil.LogI("EBookMainTop", "set image drawGrid " + index + " " + j + " " + (cover == null ? "null" : "not null"));
					} catch (Exception e) {
						EBookUtil.LogE("EBookMainTop", "ERROR set image drawGrid " + index + " " + j);
						imgCover.setVisibility(View.INVISIBLE); // for error
						textView.setVisibility(View.INVISIBLE); // for error
					}

					// A book whose downloaded time differs from the upload time gets the update
					// mark, and its tag becomes UPDATE_CODE.
					try {
						String downloadTime = map.get(EBookData.BookListElement.updowntime.toString());
						if (downloadTime != null) {
							EBookUtil.LogI("EBookMainTop", "downTime " + downloadTime + " code " + bookCode);
							String upfileTime = map.get(EBookData.BookListElement.upfiletime.toString());
							if (!downloadTime.equals(upfileTime)) {
								frameLayout.getChildAt(2).setVisibility(View.VISIBLE);
								EBookUtil.LogI("EBookMainTop", "refresh down file " + bookCode);
								imgCover.setTag(UPDATE_CODE);
							}
						}
					} catch (Exception e) {
					}
					// The NEW mark shows for isnew "Y" unless the code is in the exclusion table.
					try {
						if ("Y".equals(map.get(EBookData.BookListElement.isnew.toString()))) {
							if (!arrExcCode.contains(bookCode)) {
								frameLayout.getChildAt(3).setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
					}
					// Downloaded books show the mark at index 4.
					try {
						if ("Y".equals(map.get(EBookData.BookListElement.isdown.toString()))) {
							frameLayout.getChildAt(4).setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}
				} else {
					imgCover.setVisibility(View.INVISIBLE);
					textView.setVisibility(View.INVISIBLE);
				}
			}
		}

		mLinearLayLibrary.setVisibility(View.VISIBLE);
	}

	/**
	 * タイル表示
	 * @param cPage ページ数
	 */
	private void drawLibGridLight(int cPage){
		// Same as drawLibGrid but for the light tables. It does not change mLibMode.
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageUp.setVisibility(View.GONE);
		mImgBtnPageDown.setVisibility(View.GONE);

		//メモリ解放
		if(mViewMode == VIEW_LIST){
			recycleListCover();
		}else if(mViewMode == VIEW_GRID){
			recycleCover();
		}else{
			recycleMovie();
		}
		mLibType = LIB_TYPE.LIB_LIGHT;
		mViewMode = VIEW_GRID;
		mIsLibList = false;
		//表示リスト取得
		ArrayList<String> codeList = null;
		if(EBookDataViewer.isSecretMode()){
			codeList = EBookData.getIns().getBookListLightSecretCodeTable();
		}else{
			codeList = EBookData.getIns().getBookListLightCodeTable();
		}
		int dataSize = codeList.size();

		int mWidthNum =  mLinearLayLibrary.getChildCount();
		int numCount = mWidthNum * mWidthNum;
		// At least one page.
		mTotalPageLight = (int)Math.ceil((double)dataSize / numCount);
		if(mTotalPageLight < 1){
			mTotalPageLight = 1;
		}
		if(cPage > mTotalPageLight){
			cPage = mTotalPageLight;
		}else if(cPage < 1){
			cPage = 1;
		}
		// checkPageLight recomputes the total without the floor, so with 0 books both page buttons
		// hide.
		mCurPage = cPage;

		//ページング
		checkPageLight();

		// Page 2 of a 3x3 grid starts at 9.
		int baseIdx = numCount * (mCurPage - 1);

		ArrayList<String> appNewExclusion = EBookData.getIns().getNewExcCodeTable();
		//画像描画
		for(int i = 0; i < mWidthNum; i++){
			LinearLayout layRow = (LinearLayout)mLinearLayLibrary.getChildAt(i);
			int numItem = layRow.getChildCount();
			for(int j = 0; j < numItem; j++){
				int idx = i * mWidthNum + j + baseIdx;
				LinearLayout layItem = (LinearLayout)layRow.getChildAt(j);
				FrameLayout layFrameImg = (FrameLayout)layItem.getChildAt(1);
				TextView txtTitle = (TextView)layItem.getChildAt(0);
				String tableCode = null;
				ImageView imgCover = (ImageView)layFrameImg.getChildAt(0);

				EBookUtil.LogI("EBookMainTop", "drawGrid " + i + " " + j);
				if(idx < dataSize){
					HashMap<String, String> temp = null;
					Bitmap bmp = null;
					try{
						tableCode = codeList.get(idx);
						temp = EBookData.getIns().getBookList().get(tableCode);
						bmp = EBookData.getIns().getCoverImage(this, tableCode);
						imgCover.setImageBitmap(bmp);
						setListListener(imgCover, tableCode);
						imgCover.setVisibility(View.VISIBLE);
						txtTitle.setText(temp.get(EBookData.BookListElement.title.toString()));
						txtTitle.setVisibility(View.VISIBLE);
						EBookUtil.LogI("EBookMainTop", "set image drawGrid " + i + " " + j + " " + ((bmp==null)?"null":"not null"));
					} catch (Exception e) {
						EBookUtil.LogE("EBookMainTop", "ERROR set image drawGrid " + i + " " + j);
						imgCover.setVisibility(View.INVISIBLE);
						txtTitle.setVisibility(View.GONE);
					}

					try{
						String downloadTime = temp.get(EBookData.BookListElement.updowntime.toString());
						if(downloadTime!=null){
							EBookUtil.LogI("EBookMainTop", "downTime " + downloadTime + " code " + tableCode);
							if(!downloadTime.equals(temp.get(EBookData.BookListElement.upfiletime.toString()))){
								layFrameImg.getChildAt(2).setVisibility(View.VISIBLE);
								EBookUtil.LogI("EBookMainTop", "refresh down file " + tableCode);
								imgCover.setTag(UPDATE_CODE);
							}
						}
					}catch(Exception e){
					}

					// Same NEW rule as the default grid.
					try{
						if("Y".equals(temp.get(EBookData.BookListElement.isnew.toString())) && !appNewExclusion.contains(tableCode)){
							layFrameImg.getChildAt(3).setVisibility(View.VISIBLE);
						}
					}catch(Exception e){
					}
					try{
						if("Y".equals(temp.get(EBookData.BookListElement.isdown.toString()))){
							layFrameImg.getChildAt(4).setVisibility(View.VISIBLE);
						}
					}catch(Exception e){

					}
				}else{
					imgCover.setVisibility(View.INVISIBLE);
					txtTitle.setVisibility(View.GONE);
				}
			}
		}
		mLinearLayLibrary.setVisibility(View.VISIBLE);
	}
	/**
	 * リストに表示
	 * @param pPage ページ数
	 */
	private void drawLibList(int pPage){

		// Clamps the page before freeing views, so the button check uses the new page.
		processPageList();
		if(pPage > this.mTotalPageList){
			pPage = this.mTotalPageList;
		}
		if(pPage < 1){
			pPage = 1;
		}
		this.mCurPageList = pPage;
		checkPageList();

		//メモリ解放
		if(mViewMode == VIEW_LIST){
			recycleListCover();
		}else if(mViewMode == VIEW_GRID){
			recycleCover();
		}else{
			recycleMovie();
		}

		// Stores list mode for processLibBtn and processBtnDisplay.
		mIsLibList = true;
		mViewMode = VIEW_LIST;
		mLibMode = "lib_normal";
		mLibType = LIB_TYPE.LIB_DEFAULT;
		checkPageList();

		//全部無効化
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		// Lists page vertically, so the left and right buttons are hidden.
		mImgBtnPageLeft.setVisibility(View.GONE);
		mImgBtnPageRight.setVisibility(View.GONE);

		//表示リスト
		ScrollView scrollList = (ScrollView)mLinearLayLibraryList.getChildAt(0);
		LinearLayout linListLayout = (LinearLayout)scrollList.getChildAt(0);
		ArrayList<String> codeList = null;
		if(EBookDataViewer.isSecretMode()){
			codeList = EBookData.getIns().getBookListSecretCodeTable();
		}else{
			codeList = EBookData.getIns().getBookListCodeTable();
		}
		int dataSize = codeList.size();
		scrollList.fullScroll(View.FOCUS_UP);//ScrollViewを一番上に
		// 12 books on page 3 start at index 10: rows 0 and 1 are filled and rows 2 to 4 hidden.
		int baseIdx = (mCurPageList - 1) * LIST_CNT;

		//新着表示の除外コード
		ArrayList<String> appNewExclusion = EBookData.getIns().getNewExcCodeTable();

		// Row children are cover frame 0 and detail 1. The detail holds the title and publisher
		// and author rows, each with its value at index 1.
		for(int i = 0; i < LIST_CNT; i++){
			int idx = i + baseIdx;

			LinearLayout linFrameItemList = (LinearLayout)linListLayout.getChildAt(i);
			LinearLayout layListItem = (LinearLayout)linFrameItemList.getChildAt(0);

			if(idx < dataSize){//データあり
				FrameLayout flmImg = (FrameLayout)layListItem.getChildAt(0);//表紙のコンテイナ
				ImageView imgCover = (ImageView)flmImg.getChildAt(0);
				LinearLayout linDetail = (LinearLayout)layListItem.getChildAt(1);//タイトル
				TextView txtTitle = (TextView)linDetail.getChildAt(0);
				LinearLayout linPublisher = (LinearLayout)linDetail.getChildAt(1);//出版社
				TextView txtPublisher = (TextView)linPublisher.getChildAt(1);
				LinearLayout linAuthor = (LinearLayout)linDetail.getChildAt(2);//作者
				TextView txtAuthor = (TextView)linAuthor.getChildAt(1);

				String tableCode = codeList.get(idx);
				HashMap<String, String> temp = EBookData.getIns().getBookList().get(tableCode);

				// A null entry or cover error is logged, and the texts below are still set.
				try{
					imgCover.setImageBitmap(EBookData.getIns().getCoverImage(this, tableCode));
					setListListener(imgCover, tableCode);
					String downloadTime = temp.get(EBookData.BookListElement.updowntime.toString());
					if(downloadTime!=null){
						EBookUtil.LogI("EBookMainTop", "downTime " + downloadTime + " code " + tableCode);
						if(!downloadTime.equals(temp.get(EBookData.BookListElement.upfiletime.toString()))){
							flmImg.getChildAt(1).setVisibility(View.VISIBLE);
							EBookUtil.LogI("EBookMainTop", "refresh down file " + tableCode);
							imgCover.setTag(UPDATE_CODE);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					if("Y".equals(temp.get(EBookData.BookListElement.isnew.toString())) && !appNewExclusion.contains(tableCode)){
						flmImg.getChildAt(2).setVisibility(View.VISIBLE);
					}
				}catch(Exception e){
				}
				try{
					if("Y".equals(temp.get(EBookData.BookListElement.isdown.toString()))){
						flmImg.getChildAt(3).setVisibility(View.VISIBLE);
					}
				}catch(Exception e){

				}
				txtTitle.setText(temp.get(EBookData.BookListElement.title.toString()));
				txtPublisher.setText(temp.get(EBookData.BookListElement.publisher.toString()));
				txtAuthor.setText(temp.get(EBookData.BookListElement.author.toString()));

				layListItem.setVisibility(View.VISIBLE);
			}else{
				layListItem.setVisibility(View.INVISIBLE);
			}
		}
		mLinearLayLibraryList.setVisibility(View.VISIBLE);
	}

	/**
	 * リストに表示
	 * @param pPage ページ数
	 */
	private void drawLibListLight(int pPage){

		// Like drawLibList on the light tables, but it leaves mLibMode unchanged and has no NEW
		// mark.
		processPageListLight();
		if(pPage > this.mTotalPageListLight){
			pPage = this.mTotalPageListLight;
		}

		if(pPage < 1){
			pPage = 1;
		}
		this.mCurPageList = pPage;
		checkPageListLight();

		//メモリ解放
		if(mViewMode == VIEW_LIST){
			recycleListCover();
		}else if(mViewMode == VIEW_GRID){
			recycleCover();
		}else{
			recycleMovie();
		}

		mIsLibList = true;
		mViewMode = VIEW_LIST;
		mLibType = LIB_TYPE.LIB_LIGHT;

		//全部無効化
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageLeft.setVisibility(View.GONE);
		mImgBtnPageRight.setVisibility(View.GONE);

		//表示リスト
		ScrollView scrollList = (ScrollView)mLinearLayLibraryList.getChildAt(0);
		LinearLayout linListLayout = (LinearLayout)scrollList.getChildAt(0);

		ArrayList<String> codeList = null;
		if(EBookDataViewer.isSecretMode()){
			codeList = EBookData.getIns().getBookListLightSecretCodeTable();
		}else{
			codeList = EBookData.getIns().getBookListLightCodeTable();
		}
		int dataSize = codeList.size();
		scrollList.fullScroll(View.FOCUS_UP);//ScrollViewを一番上に
		int baseIdx = (mCurPageList - 1) * LIST_CNT;

		for(int i = 0; i < LIST_CNT; i++){
			int idx = i + baseIdx;

			LinearLayout linFrameItemList = (LinearLayout)linListLayout.getChildAt(i);
			LinearLayout layListItem = (LinearLayout)linFrameItemList.getChildAt(0);

			if(idx < dataSize){//データあり
				FrameLayout linCoverImage = (FrameLayout)layListItem.getChildAt(0);//表紙のコンテイナ
				ImageView imgCover = (ImageView)linCoverImage.getChildAt(0);
				LinearLayout linDetail = (LinearLayout)layListItem.getChildAt(1);//タイトル
				TextView txtTitle = (TextView)linDetail.getChildAt(0);
				LinearLayout linPublisher = (LinearLayout)linDetail.getChildAt(1);//出版社
				TextView txtPublisher = (TextView)linPublisher.getChildAt(1);
				LinearLayout linAuthor = (LinearLayout)linDetail.getChildAt(2);//作者
				TextView txtAuthor = (TextView)linAuthor.getChildAt(1);

				String tableCode = codeList.get(idx);
				HashMap<String, String> temp = EBookData.getIns().getBookList().get(tableCode);

				try{
					imgCover.setImageBitmap(EBookData.getIns().getCoverImage(this, tableCode));
					setListListener(imgCover, tableCode);
					String downloadTime = temp.get(EBookData.BookListElement.updowntime.toString());
					if(downloadTime!=null){
						EBookUtil.LogI("EBookMainTop", "downTime " + downloadTime + " code " + tableCode);
						if(!downloadTime.equals(temp.get(EBookData.BookListElement.upfiletime.toString()))){
							linCoverImage.getChildAt(1).setVisibility(View.VISIBLE);
							EBookUtil.LogI("EBookMainTop", "refresh down file " + tableCode);
							imgCover.setTag(UPDATE_CODE);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// The downloaded mark sits at frame index 3.
				try{
					if("Y".equals(temp.get(EBookData.BookListElement.isdown.toString()))){
						linCoverImage.getChildAt(3).setVisibility(View.VISIBLE);
					}
				}catch(Exception e){

				}
				txtTitle.setText(temp.get(EBookData.BookListElement.title.toString()));
				txtPublisher.setText(temp.get(EBookData.BookListElement.publisher.toString()));
				txtAuthor.setText(temp.get(EBookData.BookListElement.author.toString()));

				layListItem.setVisibility(View.VISIBLE);
			}else{
				layListItem.setVisibility(View.INVISIBLE);
			}
		}
		mLinearLayLibraryList.setVisibility(View.VISIBLE);
	}
	/**
	 * show ok dialog
	 * @param resId string resource
	 */
	public void showAlertDialog(int resId){
		// Not cancelable, with a single button labeled yes.
		new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(resId)
			.setNegativeButton(R.string.yes, null)
			.show();
	}
	/**
	 * check category back
	 */
	private void processCategoryBack(){
		// Top level returns to the library panel as it was. Second level reloads the top list.
		// Deeper levels store the parent id, so back shows that parent's children. mCateState must
		// have been set by processCategory.
		if(mCateState.equals(CATEGORY_DEPTH_1)){
			setLayout(LAYOUT_TYPE.LIBRARY);
			mTxtMainTitle.setText("");
			mLinearLayLibrary.setVisibility(View.GONE);
			mLinearLayLibraryList.setVisibility(View.GONE);
			if(mViewMode == VIEW_LIST){
				mLinearLayLibraryList.setVisibility(View.VISIBLE);
				mImgBtnPageLeft.setVisibility(View.GONE);
				mImgBtnPageRight.setVisibility(View.GONE);
			}else{
				mLinearLayLibrary.setVisibility(View.VISIBLE);
			}
		}else if(mCateState.equals(CATEGORY_DEPTH_2)){
			processCategory();
		}else{
			processCategory(mCateState);
		}
	}
	/**
	 * カテゴリ一覧処理
	 */
	private void processCategory(){
		// Shows the top categories and the "all" row.
		mTxtCateTitle.setText(R.string.title_cate);
		mLinCateAll.setVisibility(View.VISIBLE);
		mCateState = CATEGORY_DEPTH_1;
		this.mCategoryAdapterList = EBookData.getIns().getCategoryAdapterListDepth1();
		this.mCategoryAdapterOrder = EBookData.getIns().getCategoryOrderList1();

		// The adapter is attached once and then only notified.
		if(mListViewCategory.getAdapter()==null){
			mListViewCategory.setAdapter(mCategoryAdapter);
		}
		mCategoryAdapter.notifyDataSetChanged();
	}
	/**
	 * カテゴリ処理
	 * @param strID
	 */
	private void processCategory(String strID){
		// Goes one level deeper. Tapping a depth-2 item stores its parent id, so back calls
		// processCategory(parent), which sets CATEGORY_DEPTH_2 again.
		int strdepth = Integer.parseInt(EBookData.getIns().getCategoryList().get(strID).get(EBookData.CategoryElement.depth.toString()));
		strdepth++;//深くする

		if(strdepth==2){
			mCateState = CATEGORY_DEPTH_2;
		}else{
			mCateState = EBookData.getIns().getCategoryList().get(strID).get(EBookData.CategoryElement.parent_idx.toString());
		}

		this.mCategoryAdapterList = EBookData.getIns().getCategoryAdapterListDepth(strdepth,strID);
		// When the category has children, they are listed. Otherwise its books are loaded.
		if(mCategoryAdapterList != null && mCategoryAdapterList.size()>0){
			mLinCateAll.setVisibility(View.GONE);
			mTxtCateTitle.setText(EBookData.getIns().getCategoryList().get(strID)
					.get(EBookData.CategoryElement.name.toString()));
			mCategoryAdapterOrder = EBookData.getIns().getCategoryOrderList(strdepth,strID);
			if(mListViewCategory.getAdapter()==null){
				mListViewCategory.setAdapter(mCategoryAdapter);
			}
			mCategoryAdapter.notifyDataSetChanged();
		}else{
			// A leaf category requests its books and remembers the id for return from the detail
			// view.
			new BookListTask(this,mHandler).execute("category",strID);
			this.mCategoryId = strID;
			if(EBookDataViewer.isLargeScreen()){
				mTxtMainTitle.setText(EBookData.getIns().getCategoryList().get(strID).get(EBookData.CategoryElement.name.toString()));
			}
		}
	}
	/**
	 * 動画ページング
	 */
	private void processMovieList(){
		// 12 movies make 3 pages. 0 movies give 0 pages, so drawMovieList(1) returns without
		// drawing.
		this.mMovieTotalPage = (int)Math.ceil((double)EBookData.getIns().getMovieList().size() / 5);
	}
	/**
	 * 動画　ページング Buttonコントロール
	 */
	private void checkMovieList(){
		// Same button table as the other lists, for movie pages.
		if(this.mCurMoviePage > 1 && this.mCurMoviePage < this.mMovieTotalPage ){
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		}else if(this.mCurMoviePage == 1 && this.mMovieTotalPage > 1){
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		}else if(this.mCurMoviePage == 1){
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.GONE);
		}else if(this.mCurMoviePage == this.mMovieTotalPage){
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.GONE);
		}
	}
	/**
	 * 動画リスト表示
	 * @param pPage :ページ数
	 */
	private void drawMovieList(int pPage){
		// Out-of-range pages are ignored, so this call changes nothing for them.
		if(pPage < 1 || pPage > this.mMovieTotalPage){
			return;
		}
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mLinearLayLibraryMovie.setVisibility(View.GONE);

		//メモリ解放
		if(mViewMode == VIEW_LIST){
			recycleListCover();
		}else if(mViewMode == VIEW_GRID){
			recycleCover();
		}else{
			recycleMovie();
		}

		// Movie mode uses the up and down buttons.
		mViewMode = VIEW_MOVIE;
		mImgBtnPageLeft.setVisibility(View.GONE);
		mImgBtnPageRight.setVisibility(View.GONE);
		this.mCurMoviePage = pPage;
		checkMovieList();

		ScrollView scrollList = (ScrollView)mLinearLayLibraryMovie.getChildAt(0);
		LinearLayout movieLayoutTemp = (LinearLayout)scrollList.getChildAt(0);
		scrollList.scrollTo(0, 0);
		ArrayList<String> idxList = EBookData.getIns().getMovieIdxList();
		int dataSize = idxList.size();
		// Five rows per page, so page 2 starts at 5.
		int baseIdx = (this.mCurMoviePage-1) * 5;

		for(int i = 0; i < 5; i++){
			int idx = i + baseIdx;

			LinearLayout frameList = (LinearLayout)movieLayoutTemp.getChildAt(i);
			LinearLayout layList = (LinearLayout)frameList.getChildAt(0);
			if(idx < dataSize){
			EBookUtil.LogI("EBookMainTop", "set movie list "  + i);
			layList.setVisibility(View.VISIBLE);

			ImageView imgThum = (ImageView)layList.getChildAt(0);
			LinearLayout layDetail = (LinearLayout)layList.getChildAt(1);
			TextView txtTitle = (TextView)layDetail.getChildAt(0);
			TextView txtDate = (TextView)layDetail.getChildAt(1);
			String movieID = idxList.get(idx);
			try{
				Bitmap tmpBmp = EBookData.getIns().getMovieThumb(this,movieID);
				// Movies without a thumbnail get the shared placeholder.
				if(tmpBmp != null){
					imgThum.setImageBitmap(tmpBmp);
				}else{
					imgThum.setImageBitmap(this.mMovieBitmap);
				}
				imgThum.setTag(movieID);
				imgThum.setOnClickListener(mMovieListener);
			}catch(Exception e){
				e.printStackTrace();
			}
			txtTitle.setText(EBookData.getIns().getMovieList().get(movieID).get(EBookData.MovieElement.title.toString()));
			txtDate.setText(EBookData.getIns().getMovieList().get(movieID).get(EBookData.MovieElement.date.toString()));
			}else{
				EBookUtil.LogI("EBookMainTop", "disable movie list "  + i);
				layList.setVisibility(View.INVISIBLE);
			}

		}
		mLinearLayLibraryMovie.setVisibility(View.VISIBLE);
	}
	/**
	 * 動画画面を表示します。
	 */
	public void showMovieList(){
		// This always opens on the first page.
		setLayout(LAYOUT_TYPE.MOVIE);
		// Totals are recomputed before the draw so the page check uses the current list.
		processMovieList();
		drawMovieList( 1);
	}


	/**
	 * Passes the last stored movie uptime to the task.
	 */
	public void checkUptimeMovie(){
		CheckUptimeTask cpt = new CheckUptimeTask(this,CheckUptimeTask.CheckType.MOVIE,EBookData.getUptimeMovie());
		cpt.execute("");
	}

	public void checkUptimeBoard(String title, int num) {
		// Returns the board to its list and sets the title before the news check starts.
		setBoardDetail(false);
		((TextView) findViewById(R.id.board_title)).setText(title);
		new CheckUptimeTask(EBookMainTop.this, CheckUptimeTask.CheckType.NEWS.setNumber(num),
				EBookData.getUptimeNews()).execute("");
	}
	
	
	public void imageMenuList(String title) {

		// Reuses the board views for the image menu.
		setBoardDetail(false);
		 
		 
		 boardTitle=title;		 
		if (EBookData.IS_BOARD_CONTENT) {

			mBoardAdapter = new BoardContentAdapter();
		} else {
			mBoardAdapter = new BoardAdapter();
		}

		 
		 

		mListViewBoard.setAdapter(mBoardAdapter);
		// Switches the adapters to image-menu data.
		isBoard = false; 
		// The image menu is one page: no board paging row.
		mLayBoardBottom.setVisibility(View.GONE);
		mLayBoardHeader.setVisibility(View.GONE);
		

		((TextView) findViewById(R.id.board_title)).setText(title);

		// Request image menu list data
		new ImageMenuListTask(this, mImageMenuHandler).execute(title);

	}

	private void setBoardDetail(boolean detail) {
		// In image-menu mode, the header gets the menu title back.
		if (!isBoard) {
			((TextView) findViewById(R.id.board_title)).setText(boardTitle);
		}
		mLinImageDetail.setVisibility(View.GONE);
		if (detail) {
			mLinBoardDetail.setVisibility(View.VISIBLE);
			mLinBoardList.setVisibility(View.GONE);
			mBtnBoardBack.setVisibility(View.VISIBLE);
		} else {
			mLinBoardDetail.setVisibility(View.GONE);
			mLinBoardList.setVisibility(View.VISIBLE);
			mBtnBoardBack.setVisibility(View.GONE);
		}
	}

	/**
	 * The "next" row is inflated separately and added as a list footer. The "previous" button is
	 * in the fixed header layout.
	 */
	private void initBoardBtn() {
		FrameLayout layout = (FrameLayout) mInflater.inflate(
				R.layout.list_board_bottom, null, false);
		mLayBoardBottom = (RelativeLayout) layout.getChildAt(0);
		mLayBoardBottom.getChildAt(0).setOnClickListener(mBoardDownListener);
		mLayBoardHeader = (RelativeLayout) findViewById(R.id.lay_board_top_btn);
		mLayBoardHeader.getChildAt(0).setOnClickListener(mBoardUpListener);
		// addFooterView runs before any setAdapter call.
		mListViewBoard.addFooterView(layout);
	}

	// Shows the paging buttons only when a next/previous page exists
	private void checkBoardBtn() {
		// Both rows hide first and show only when the page exists.
		mLayBoardBottom.setVisibility(View.GONE);
		mLayBoardHeader.setVisibility(View.GONE);
		if (EBookData.getCurBoardPage() < EBookData.getTotalBoardPage()) {
			mLayBoardBottom.setVisibility(View.VISIBLE);
		}
		if (EBookData.getCurBoardPage() > 1) {
			mLayBoardHeader.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns "" when no stamp ID is stored.
	 */
	public static String getStampUserId(Context context) {
		return context.getSharedPreferences("pref", Context.MODE_PRIVATE)
				.getString(SHARED_KEY_STAMP_USER_ID, "");

	}

	public static void setStampUserId(Context context, String stampUserId) {
		context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
				.putString(SHARED_KEY_STAMP_USER_ID, stampUserId).apply();
	}

	/**
	 * On success, stores newStampUserId, shows the page and, for an ID change, a toast.
	 * INVALID_PARAMETER shows an error, and outside the change flow opens the start dialog again.
	 */
	private void runJsonEnterpriseTaskStampCoupon(
			final DataManager.MENU_TYPE menuType,
			final boolean needIdChangedToastWhenSuccess) {
		new JsonEnterpriseTask(this, menuType, null, null,
			new JsonEnterpriseTask.RunnableOnPostExecute() {
				@Override
				public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
					if (failureContent == null) {
						setStampUserId(EBookMainTop.this, newStampUserId);

						showEnterprise(menuType);
						if(needIdChangedToastWhenSuccess) {
							showToastLong(R.string.stamp_success_id_change);	
						}
						

					} else {
						switch (failureContent) {
						case INVALID_PARAMETER:
							showToast(R.string.stamp_no_exist_id);
							if(!needIdChangedToastWhenSuccess) {
								showDialogNoStampUserId(menuType);
							}
							break;
						default:
							showToast(R.string.msg_get_company_fail);
							break;
						}
					}
				}
			}).execute();
	}

	/** 企業情報系 */
	public void requestEnterprise(final DataManager.MENU_TYPE menuType,
			String previewTitle) {

		// Access pages need a network connection.
		switch (menuType) {
		case access:
		case access2:
		case access3:
		case access4:
		case access5:

			if (!EBookData.getIns().isNetwork(this)) {

				showAlertDialog(R.string.msg_no_network);
				return;
			}
			break;
		}

		// Saved for the title drawEnterprise shows.
		this.previewTitle = previewTitle;
		
		// Stamp-ID menus need an ID: without one the start dialog opens, and otherwise the stored
		// ID is used.
		if (menuType.START_NEED_STAMP_USER_ID) {

			if (getStampUserId(EBookMainTop.this).isEmpty()) {
				showDialogNoStampUserId(menuType);
			} else {
				newStampUserId = getStampUserId(EBookMainTop.this);
				runJsonEnterpriseTaskStampCoupon(menuType, false);
			}
		} else {
			switch (menuType) {
			// These types send a JsonEnterpriseTask without a callback, and stamp_coupon_detail
			// sends paramData too.
			case stamp_coupon_detail:
				new JsonEnterpriseTask(this, menuType, paramData,  null,  null)
				.execute();
				break;
			case stamp_show_history:
				new JsonEnterpriseTask(this, menuType, null,  null,  null)
				.execute();
				break;
			case stamp_my_coupon:
				new JsonEnterpriseTask(this, menuType, null,  null,  null)
				.execute();
				break;
			case coupon1_0:
				new JsonEnterpriseTask(this, menuType, null,  null,  null)
				.execute();
				break;
			case qna_content:
				new JsonEnterpriseTask(this, menuType, null,  null,  null)
				.execute();
				break;
			case ceo1:
				new JsonEnterpriseTask(this, menuType, null,  null,  null)
				.execute();
				break;
			case reser2_0and1:
				new JsonEnterpriseTask(this, menuType, null,  null,  null)
				.execute();
				break;
			case store2_content:
				new JsonEnterpriseTask(this, menuType, null,  null,  null)
				.execute();
				break;
			// sns shows the page on success, a "preparing" message for INVALID_PARAMETER, and a
			// general toast otherwise.
			case sns:
				new JsonEnterpriseTask(this, menuType, null,  null,
					new JsonEnterpriseTask.RunnableOnPostExecute() {
						@Override
						public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {

							if (failureContent == null) {
							

								showEnterprise(menuType);
							} else {
								switch (failureContent) {
								case INVALID_PARAMETER:
									showToastLong(R.string.sns_preparing_for_service);
									break;
								default:
									showToast(R.string.msg_get_company_fail);
									break;
								}
							}
						}

					}).execute();
				break;
			// Other types use EnterpriseTask with the stored uptime for that type.
			default: {
				String json=EBookDataViewer.getEnterpriseUptime(this,menuType);
				new EnterpriseTask(this, menuType, null )
						.execute(json);
		 
				break;
			}
			}
		}
	}

	/**
	 * Offers to create or log in with an ID. The create button text depends on the type, and other
	 * types throw.
	 */
	private void showDialogNoStampUserId(final DataManager.MENU_TYPE menuType) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_stamp_start,
				new LinearLayout(this));
		final Dialog dialog = new AlertDialog.Builder(this,
				R.style.pro_trans).setView(view).show(); 
		
		int text;
		switch (menuType) {
		case stamp_coupon:
			text = R.string.stamp_button_text_for_create_id;
			break;
		case point_my_point:
			text = R.string.point_button_text_for_create_id;
			break;
		default:
			throw new IllegalArgumentException(
					"need dialog_stamp_start buttonCreateId setText. - "
							+ menuType);
		}
		
		((TextView) view.findViewById(R.id.buttonCreateId)).setText(text);
		View.OnClickListener onClickListenerCreateId =  new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Creating the ID then runs the menu request.
				new JsonEnterpriseTask(EBookMainTop.this,  null ,"createStampId", null,
						new JsonEnterpriseTask.RunnableOnPostExecute() {
							@Override
							public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {

								if (failureContent == null) {

									runJsonEnterpriseTaskStampCoupon(menuType, false);
								} else {
									switch (failureContent) {
									default:
										showToast(R.string.msg_get_company_fail);
										break;
									}
								}
							}
						}).execute();
				
				dialog.cancel();
			}
		};
		
		View.OnClickListener  onClickListenerLogin =  new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login opens the ID input dialog.
				showDialogInputStampUserId(menuType, R.string.stamp_login, getString(R.string.stamp_input_id));
				dialog.cancel();
			}
		};
		
		
		view.findViewById(R.id.buttonCreateId).setOnClickListener(onClickListenerCreateId );
		
		view.findViewById(R.id.buttonIdLogin).setOnClickListener(  onClickListenerLogin);
	}

	/**
	 * Numeric input, and OK stays disabled until at least six characters.
	 */
	private void showDialogInputStampUserId(final DataManager.MENU_TYPE menuType, int titleText, CharSequence message) {
		final EditText editText = new EditText(EBookMainTop.this);
		editText.setGravity(Gravity.CENTER_HORIZONTAL);
		editText.setHint(R.string.stamp_input_id_6_or_more);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);

		EBookUtil.showSoftKeyboard(editText);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				newStampUserId  = editText.getText().toString().trim();
				
				// Entering the current ID gives a toast, and any other ID is tried with the change
				// toast.
				if (getStampUserId(EBookMainTop.this).equals(newStampUserId)) {
					showToast(R.string.stamp_same_current_id);
				} else {
					runJsonEnterpriseTaskStampCoupon(menuType, true);
				}
			}
		};

		Dialog dialog = new AlertDialog.Builder(EBookMainTop.this)
				.setTitle(titleText)
				.setMessage(message)
				.setView(editText).setPositiveButton(R.string.stamp_ok, listener)
				.setNegativeButton(R.string.stamp_cancel, null).show();
		// getButton works only after show(), so it is disabled here.
		final Button buttonPositive = ((AlertDialog) dialog)
				.getButton(DialogInterface.BUTTON_POSITIVE);
		buttonPositive.setEnabled(false);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// For example "12345" keeps OK off, and "123456" turns it on.
				buttonPositive.setEnabled(6 <= s.length());
			}
		});
	}

	/**
	 * Waits on get() for the task's boolean. Offline, interrupted or failed runs return false.
	 */
	public boolean requestEnterpriseMenu(DataManager.MENU_TYPE menuType) {

		if (!EBookData.getIns().isNetwork(EBookMainTop.this)) {

			showAlertDialog(R.string.msg_no_network);
			return false;
		}

		String json=EBookDataViewer.getEnterpriseUptime(this,menuType);
		try {
			return new EnterpriseTask(EBookMainTop.this, menuType, false)
					.execute(json).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Commits the pending scene, marks stamp and coupon lists as seen, then draws.
	 */
	public void showEnterprise(DataManager.MENU_TYPE menuType) {

		ENTERPRISE_SCENE_LIST.applySuccess();
		if (menuType != null) {
			switch (menuType) {
			
			
			case stamp_coupon:
				setStampContent();
				break;
			
			
			case coupon:
				setCouponContent();
				break;
			case coupon1_0:
				setNewCouponContent();
				break;
			}
		}
		drawEnterprise(menuType);
	}

	/**
	 * Shows the scroll view, scrolls to the top and empties the content and extra views.
	 */
	public void clearEnterprise() {
		layWebview.setVisibility(View.GONE);

		layEnterScv.setVisibility(View.VISIBLE);

		layEnterScv.setScrollY(0);

		mLinLayEnterContent.removeAllViews();
		mLaySubTop.removeAllViews();
		mLaySubBottom.removeAllViews();
	}

	/**
	 * Draws a bundled template page with no server data.
	 */
	public void drawEnterpriseTemp(String title, int num) {
		setLayout(LAYOUT_TYPE.ENTERPRISE);
		clearEnterprise();
		mTxtEnterTitle.setText(title);

		EnterpriseUtil.drawEnterpriseChildTemp(EBookMainTop.this, mInflater,
				mLinLayEnterContent, num);
	}

	/**
	 * Shows the enterprise panel titled with previewTitle, adds the extra views the type needs,
	 * then draws the data list.
	 */
	private void drawEnterprise(final DataManager.MENU_TYPE menuType) {
		setLayout(LAYOUT_TYPE.ENTERPRISE);
		clearEnterprise();
		mTxtEnterTitle.setText(previewTitle);

		if (menuType != null) {

			if (menuType == DataManager.MENU_TYPE.place_of_business_testPage) {
				mImgBtnPlaceBack.setVisibility(View.VISIBLE);

			} else if (menuType == DataManager.MENU_TYPE.stamp_coupon) {
				// With a root given, inflate attaches the layout and returns the root, so the new
				// layout is its last child.
				mInflater.inflate(R.layout.lay_stamp_coupon_list_bottom, mLaySubBottom);
				ViewGroup bottom = (ViewGroup) mLaySubBottom
						.getChildAt(mLaySubBottom.getChildCount() - 1);

				String stampUserId = getStampUserId(this);
				((TextView) bottom.findViewById(R.id.textViewId)).setText(stampUserId);

				bottom.findViewById(R.id.buttonIdChange).setOnClickListener(
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialogInputStampUserId(menuType, R.string.stamp_id_change, 
								getString(R.string.stamp_current_id_is_s_input_id_to_change, getStampUserId(EBookMainTop.this)));
					}
				});

			} else if (menuType == DataManager.MENU_TYPE.qna_content) {
				mInflater.inflate(R.layout.lay_qna_button, mLaySubBottom);
				ViewGroup bottom = (ViewGroup) mLaySubBottom
						.getChildAt(mLaySubBottom.getChildCount() - 1);
				bottom.findViewById(R.id.button)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Adds an empty entry, then opens the question form without a
								// request.
								EBookData.getIns().getEnterDataList().add(
										new DataBase(null, null));
								ENTERPRISE_SCENE_LIST
										.performNextNoConnect(
												DataManager.MENU_TYPE.qna_question,
												previewTitle);
							}
						});

			} else if (menuType == DataManager.MENU_TYPE.qna_question) {
				mImgBtnPlaceBack.setVisibility(View.VISIBLE);
				mImgBtnConfirm.setVisibility(View.VISIBLE);

				// Confirm reads both fields and sends the question.
				onClickListenerImageButtonConfirm = new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						EBookUtil.hideSoftKeyboard(EBookMainTop.this);

						String title = ((EditText) findViewById(R.id.editTextTitle))
								.getText().toString().trim();
						String content = ((EditText) findViewById(R.id.editTextContent))
								.getText().toString().trim();
						insertQuestion(title, content);
					}
				};
			} else if (menuType == DataManager.MENU_TYPE.ceo1) {
				// The first entry becomes the header. It is removed from the list so
				// drawEnterpriseChild skips it.
				List<DataBase> list = EBookData.getIns().getEnterDataList();
				View firstImgSetParLay = EnterpriseUtil.getImgSetFirstParLay(
						list.get(0), mInflater, this);
				firstImgSetParLay.setMinimumWidth(mLaySubTop.getWidth());
				list.remove(0);
				mLaySubTop.addView(firstImgSetParLay);
			} else if (menuType == DataManager.MENU_TYPE.reser2_0and1) {
				// The calendar goes into the top area.
				addReser2_0CalendarView(mLaySubTop);
			} else if (menuType == DataManager.MENU_TYPE.store2_content) {
				mInflater.inflate(R.layout.lay_store2_content_bottom,
						mLaySubBottom);
				ViewGroup bottom = (ViewGroup) mLaySubBottom
						.getChildAt(mLaySubBottom.getChildCount() - 1);
				bottom.findViewById(R.id.button).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								startActivity(new Intent(EBookMainTop.this,
										EBookStore2MapActivity.class));
							}
						});
			} else {
				// Further menu types that show the back button
				switch (menuType) {
				// These types show the back button.
				case photogallery_1:
				case stamp_coupon_detail:
				case stamp_show_history:
				case stamp_my_coupon:
					mImgBtnPlaceBack.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		}

		EnterpriseUtil.drawEnterpriseChild(this, mInflater,
				mLinLayEnterContent, EBookData.getIns().getEnterDataList(),
				menuType, previewTitle);

		// Stamp-ID menus then check for a user name.
		if (menuType.START_NEED_STAMP_USER_ID) {
			processAboutName();
		}
	}

	/**
	 * Asks for a name only while userName is empty.
	 */
	public void processAboutName() {
		if (!userName.isEmpty()) {
			return;
		}
		showDialogNoUserName();
	}

	private void showDialogNoUserName() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_stamp_insert_user_name,
				new LinearLayout(this));
		final Dialog dialog = new AlertDialog.Builder(this, R.style.pro_trans)
				.setView(view).show();
		final EditText editTextName = (EditText) view
				.findViewById(R.id.editTextName);

		// The keyboard opens with the name field.
		EBookUtil.showSoftKeyboard(editTextName);

		view.findViewById(R.id.buttonConfirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String name = editTextName.getText().toString().trim();
						runJsonEnterpriseTaskInsertUserName(name, dialog);
					}
				});
		view.findViewById(R.id.buttonCancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
	}

	/**
	 * The dialog closes only on success.
	 */
	private void runJsonEnterpriseTaskInsertUserName(String name,
			final Dialog dialog) {
		new JsonEnterpriseTask(EBookMainTop.this,  null,
		 "insertUserName", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {

				if (failureContent == null) {
					dialog.cancel();
				} else {
					switch (failureContent) {
					default:
						showToast(R.string.msg_get_company_fail);
						break;
					}
				}
			}
		}).execute(name, getStampUserId(EBookMainTop.this));
	}

	/**
	 * An empty title or content sends nothing and shows no message.
	 */
	private void insertQuestion(String title, String content) {

		if (title == null || title.isEmpty() || content == null
				|| content.isEmpty()) {

			return;
		}

		JSONObject object = new JSONObject();
		try {
			object.put("b_title", title);
			object.put("b_content", content);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		// The JSON text is sent as the request parameter.
		String param = object.toString();

		new JsonEnterpriseTask(EBookMainTop.this, null, 
				"qnaInsert", param, new JsonEnterpriseTask.RunnableOnPostExecute() {
					@Override
					public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {

						if (failureContent == null) {
							onSuccessInsertQuestion();
						} else {
							switch (failureContent) {
							default:
								EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
								break;
							}
						}
					}
				}).execute();
	}

	/**
	 * Goes back one scene, then shows success.
	 */
	private void onSuccessInsertQuestion() {
		ENTERPRISE_SCENE_LIST.performBack(1);
		showDialogQnaSuccessful();
	}

	private void showDialogQnaSuccessful() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.qna_notice)
				.setMessage(R.string.qna_successful).show();
	}

	/**
	 * Deleting needs one confirmation.
	 */
	public void showDeleteQuestionConfirmDialog(final String idx) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteQuestion(idx);
			}
		};
		new AlertDialog.Builder(this).setTitle(R.string.qna_delete)
				.setMessage(R.string.qna_do_you_want_to_delete)
				.setPositiveButton(R.string.qna_ok, listener)
				.setNegativeButton(R.string.qna_cancel, null).show();
	}

	/**
	 * Marks type 1 or 2 as seen, switches to board mode with a fresh adapter and shows the board.
	 * Any other type throws.
	 */
	public void showBoard(int type) {

		switch (type) {
		case 1:// お知らせ
			setNewsContent();
			break;
		case 2:// お知らせ２
			setNews2Content();
			break;
		default:
			throw new IllegalArgumentException();
		}
		isBoard = true;
		 
		if (EBookData.IS_BOARD_CONTENT) {

			mBoardAdapter = new BoardContentAdapter();
		} else {
			mBoardAdapter = new BoardAdapter();
		}
		
		mListViewBoard.setAdapter(mBoardAdapter);
		setLayout(LAYOUT_TYPE.BOARD);

	}


	/**
	 * On success the current scene reloads.
	 */
	private void deleteQuestion(String id){
		new JsonEnterpriseTask(this, null, "qnaDelete",null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT result) {
				if (result == null) {

					ENTERPRISE_SCENE_LIST.performRefresh();

					showDialogQnaSuccessful();
				} else {
					switch (result) {
						case ALREADY_PROCESSED_DATA:
							showToast(R.string.msg_get_company_fail);
							break;
						default:
							showToast(R.string.msg_get_company_fail);
							break;
					}
				}


			}
		}).execute(id);
	}

	/**
	 * Using a coupon needs two confirmations.
	 */
	public void showUseStampCouponConfirmDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showUseStampCouponConfirmAgainDialog();
			}
		};
		AlertDialog.Builder builder =  new AlertDialog.Builder(this)
				.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"))
				.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_would_you_like_to_use_coupon", "string"))
				.setPositiveButton(EnterpriseUtil.stampTheme.getResId("stamp_ok", "string"), listener)
				.setNegativeButton(EnterpriseUtil.stampTheme.getResId("stamp_cancel", "string"), null);

		builder.show();
		EBookUtil.createNewDefaultResources(this);
	}

	private void showUseStampCouponConfirmAgainDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				useStampCoupon();
			}
		};
		AlertDialog.Builder builder =  new AlertDialog.Builder(this)
				.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"))
				.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_do_you_really_use_conpon", "string"))
				.setPositiveButton(EnterpriseUtil.stampTheme.getResId("stamp_ok_again", "string"), listener)
				.setNegativeButton(EnterpriseUtil.stampTheme.getResId("stamp_cancel_again", "string"), null);
		builder.show();
		EBookUtil.createNewDefaultResources(this);
	}

	/**
	 * On success shows a notice and reloads the scene.
	 */
	private void useStampCoupon(){
		new JsonEnterpriseTask(this, null, "useCoupon",null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT result) {
				if (result == null) {

					new AlertDialog.Builder(EBookMainTop.this)
							.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"))
							.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_success_use_coupon", "string"))
							.show();

					ENTERPRISE_SCENE_LIST.performRefresh();

				} else {
					switch (result) {
						case ALREADY_PROCESSED_DATA:
							showToastLong(EnterpriseUtil.stampTheme.getResId("stamp_already_used_coupon", "string"));
							break;
						default:
							showToast(R.string.msg_get_company_fail);
							break;
					}
				}
				EBookUtil.createNewDefaultResources(EBookMainTop.this);
			}
		}).execute();
	}

	/**
	 * Adds the reservation calendar with today selected, day styles, and dots for booked and
	 * unavailable days.
	 */
	private void addReser2_0CalendarView(ViewGroup linLayEnterContent) {
		final MaterialCalendarView CALENDAR_VIEW = new MaterialCalendarView(this);
		linLayEnterContent.addView(CALENDAR_VIEW);
		CALENDAR_VIEW.setDateSelected(CalendarDay.today(), true);
		CALENDAR_VIEW.setSelectionColor(0x66FF0000);


		CALENDAR_VIEW.post(new Runnable() {
			@Override
			public void run() {
				// Runs after layout so the height is known: 420 px gives 40 px tiles.
				CALENDAR_VIEW.setTileHeight(CALENDAR_VIEW.getHeight() * 2 / 21);
			}
		});

		CALENDAR_VIEW.addDecorators(

				//日付フォントサイズ
				new DayViewDecorator() {
					@Override
					public boolean shouldDecorate(CalendarDay day) {
						return true;
					}

					@Override
					public void decorate(DayViewFacade view) {
						view.addSpan(new RelativeSizeSpan(1.4f));
					}
				},

				//日曜日フォントカラー
				new DayViewDecorator() {
					@Override
					public boolean shouldDecorate(CalendarDay day) {
						return day.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
					}

					@Override
					public void decorate(DayViewFacade view) {
						view.addSpan(new ForegroundColorSpan(Color.RED));
					}
				},

				//土曜日フォントカラー
				new DayViewDecorator() {
					@Override
					public boolean shouldDecorate(CalendarDay day) {
						return day.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
					}

					@Override
					public void decorate(DayViewFacade view) {
						view.addSpan(new ForegroundColorSpan(Color.BLUE));
					}
				},

				//本日
				new DayViewDecorator() {
					@Override
					public boolean shouldDecorate(CalendarDay day) {
						return CalendarDay.today().equals(day);
					}

					@Override
					public void decorate(DayViewFacade view) {
						Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						Paint paint = new Paint();
						paint.setColor(0x330000FF);
						canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
						view.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
					}
				},

				//予約あり日付
				new DayViewDecorator() {

					private CalendarDay[] myDays;

					{
						// the first entries of the list are not dated entries
						List<DataBase> dataBaseList = EBookData.getIns().getEnterDataList();
						// The first three entries are not booking entries. Booked days come from
						// the "start" value of every later entry.
						final int NUMBER_OF_SERVICES = 3;
						int length = dataBaseList.size();

						myDays = new CalendarDay[length - NUMBER_OF_SERVICES];

						for(int i = NUMBER_OF_SERVICES; i < length; i++) {
							try {
								String date = new JSONObject(dataBaseList.get(i).getData()).getString("start");
								myDays[i - NUMBER_OF_SERVICES] = CalendarDay.from(EBookUtil.parseFromDateTimeString(date));

							} catch (JSONException e) {
								EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
								// On a parse error the loop stops, and empty slots never match a
								// day.
								break;
							}
						}
					}

					@Override
					public boolean shouldDecorate(CalendarDay day) {
						for (CalendarDay myDay : myDays) {
							if (day.equals(myDay)) return true;
						}
						return false;
					}

					@Override
					public void decorate(DayViewFacade view) {
						view.addSpan(new DotSpan(10, Color.BLUE));
					}
				},

				//予約なし日付
				new DayViewDecorator() {

					private CalendarDay[] impossibleDays = new CalendarDay[0];

					{
						List<DataBase> dataBaseList = EBookData.getIns().getEnterDataList();
						try {
							// Entry 0 holds a JSON array of unavailable dates. A parse error
							// leaves the array empty.
							JSONArray dateArray = new JSONArray(dataBaseList.get(0).getData());
							impossibleDays = new CalendarDay[dateArray.length()];

							for(int i = 0, length = dateArray.length(); i < length; i++) {
								impossibleDays[i] = CalendarDay.from(EBookUtil.parseFromDateString(
										dateArray.getString(i)));
							}
						} catch (JSONException e) {
							EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
						}
					}

					@Override
					public boolean shouldDecorate(CalendarDay day) {
						for (CalendarDay impossibleDay : impossibleDays) {
							if (impossibleDay.equals(day)) return true;
						}
						return false;
					}

					@Override
					public void decorate(DayViewFacade view) {
						view.addSpan(new DotSpan(10, Color.RED));
					}
				}

		);
		// Picking a date stores it and redraws the list.
		CALENDAR_VIEW.setOnDateChangedListener(new OnDateSelectedListener() {
			@Override
			public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
				EnterpriseUtil.selectedReser2_0CalendarDateString = EBookUtil.getDateString(date.getDate());
				EnterpriseUtil.drawEnterpriseChild(EBookMainTop.this,mInflater, mLinLayEnterContent , EBookData.getIns().getEnterDataList(), DataManager.MENU_TYPE.reser2_0and1, previewTitle );
			}

		});
		// The initial date is today's selection.
		EnterpriseUtil.selectedReser2_0CalendarDateString = EBookUtil.getDateString(CALENDAR_VIEW.getSelectedDate().getDate());
	}


	/**
	 * On success opens the store detail screen.
	 */
	public void onClickStore2Content(String id) {
		new JsonEnterpriseTask(this, null, "getStore2Info", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT result) {
				if (result == null) {
					startActivity(new Intent(EBookMainTop.this, EBookStore2DetailActivity.class));
				} else {
					switch (result) {
						case ALREADY_PROCESSED_DATA:
							showToast(R.string.msg_get_company_fail);
							break;
						default:
							showToast(R.string.msg_get_company_fail);
							break;
					}
				}


			}
		}).execute(id);
	}

	/**
	 * execute returns before the task finishes, so the flag is set before showLink reads it.
	 */
	public void requestLink(DataManager.MENU menu, String id, boolean state) {
		new EnterHpTask(this, id).execute(menu.toString());
		mustInsideWebview = state;
	}

	/**
	 * Shows the fetched link: URLs with the app prefix go to that app, or to its store page if it
	 * is not installed. Otherwise the link opens externally or in an embedded view.
	 */
	public void showLink(final String title) {

		String URL = DataManager.getLinkHp();
		// LINE links are opened in the LINE app
		if (URL.startsWith("http://line.me/ti/p/")) {
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL)).setPackage("jp.naver.line.android");
				startActivity(i);
			} catch (ActivityNotFoundException anf) {
				EBookUtil.startApplicationMarket(EBookMainTop.this, "jp.naver.line.android");
			}
			return;
		}

		// Web type "1" opens another app, unless the caller forced the embedded view.
		if (!mustInsideWebview){
			if (DataManager.getWebType().equals("1")) {//page外で開く
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
				return;
			}
		}

		// The flag is used once, then reset.
		mustInsideWebview = false;
		clearEnterprise();
		setLayout(LAYOUT_TYPE.ENTERPRISE);
		//webview画面のタイトルを表示する
		mTxtEnterTitle.setText(title);

		layWebview.setVisibility(View.VISIBLE);
		layEnterScv.setVisibility(View.GONE);

		// Black and walnut use white for the enabled color, other themes black.
		final String COLOR_ENABLE;
		switch (EBookEnterpr.themeColor) {
			case "black":
			case "walnut":
				COLOR_ENABLE = "#ffffff";
				break;
			default:
				COLOR_ENABLE = "#000000";
				break;
		}
		layWebview.setBackgroundColor(Color.parseColor("#ffffff"));
		//既にあるコンテンツは一旦削除する
		layWebview.removeAllViews();
		final Button btnLeftWebview = (Button) findViewById(R.id.btn_left_webview);
		final Button btnRightWebview = (Button) findViewById(R.id.btn_right_webview);
		final Button btnReloadWebview = (Button) findViewById(R.id.btn_reload_webview);
		btnLeftWebview.setVisibility(View.VISIBLE);
		btnRightWebview.setVisibility(View.VISIBLE);
		btnReloadWebview.setVisibility(View.VISIBLE);

		// On API 26 and newer without the contacts permission, a plain WebView is built while the
		// request is shown. A later grant calls showLink again.
		if(processForPermissionIfDenied(Build.VERSION_CODES.O, Manifest.permission.READ_CONTACTS, REQUEST_PERMISSION_READ_CONTACTS,
				new Runnable() {
					@Override
					public void run() {
						previewTitle = title;
					}
				}, R.string.permission_web_view_0,
				new Runnable() {
					@Override
					public void run() {
						final WebView webView = new WebView(EBookMainTop.this);
						layWebview.addView(webView);

						WebSettings mWebSettings = webView.getSettings();
						mWebSettings.setJavaScriptEnabled(true); // Enable JavaScript.
						mWebSettings.setUseWideViewPort(true);
						mWebSettings.setLoadWithOverviewMode(true);

						mWebSettings.setBuiltInZoomControls(true);
						mWebSettings.setDisplayZoomControls(false);
						webView.setWebChromeClient(new WebChromeClient());
						webView.setWebViewClient(new WebViewClient() {
							private ProgressDialog prDialog;
							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon) {
								Log.e("EBookMainTop", "onPageStarted + " + url);
								// The progress dialog is made once and shown for each page.
								if (prDialog == null) {

									prDialog = new ProgressDialog(EBookMainTop.this ,R.style.pro_trans);
								}

								prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER );

								prDialog.show();

								setBtnLeftRightWebViewColor(view, btnLeftWebview, btnRightWebview, COLOR_ENABLE, "#818181");



							}

							@Override
							public void onPageFinished(WebView view, String url) {
								prDialog.dismiss();

								setBtnLeftRightWebViewColor(view, btnLeftWebview, btnRightWebview, COLOR_ENABLE, "#818181");


							}
						});
						// Contents debugging is enabled only in debuggable builds.
						webView.loadUrl(DataManager.getLinkHp());
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
								WebView.setWebContentsDebuggingEnabled(true);
							}
						}
						//btnLeftWebview,btnRightWebview を無効
						btnLeftWebview.setTextColor(Color.parseColor("#818181"));
						btnLeftWebview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								webView.goBack();
							}
						});
						btnRightWebview.setTextColor(Color.parseColor("#818181"));
						btnRightWebview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								webView.goForward();
							}
						});
						btnReloadWebview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								webView.reload();
							}
						});
					}
				})) {
			return;
		}

		// With no permission request pending, an XWalkView shows the page.
		final XWalkView wvBrowser = new XWalkView(EBookMainTop.this);
		wvBrowser.setBackgroundColor(Color.parseColor("#ffffff"));
		wvBrowser.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layWebview.addView(wvBrowser);


		wvBrowser.load(DataManager.getLinkHp(), null);


		// The page is told the network is available after the load has been requested.
		wvBrowser.setNetworkAvailable(true);


		// Shows a progress dialog while loading and updates the buttons on start and stop.
		wvBrowser.setUIClient(new XWalkUIClient(wvBrowser) {

			private ProgressDialog prDialog;

			@Override
			public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {

				prDialog.dismiss();


				setBtnLeftRightWebViewColor(view, btnLeftWebview, btnRightWebview, COLOR_ENABLE, "#818181");


			}

			@Override
			public void onPageLoadStarted(XWalkView view, String url) {

				Log.e("EBookMainTop", "onPageLoadStarted + " + url);

				if (prDialog == null) {

					prDialog = new ProgressDialog(EBookMainTop.this, R.style.pro_trans);
				}
				prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				prDialog.show();


				setBtnLeftRightWebViewColor(view, btnLeftWebview, btnRightWebview, COLOR_ENABLE, "#818181");

			}

			@Override
			public boolean onJavascriptModalDialog(XWalkView xWalkView, JavascriptMessageType javascriptMessageType, String url, String message, String defaultValue, XWalkJavascriptResult xWalkJavascriptResult) {
				Log.e("EBookMainTop", "message + " + message);

				return super.onJavascriptModalDialog(xWalkView,javascriptMessageType,url,message,defaultValue,xWalkJavascriptResult);
			}

		});


		// Load errors are only logged.
		wvBrowser.setResourceClient(new XWalkResourceClient(wvBrowser) {

			@Override
			public void onProgressChanged(XWalkView view, int progressInPercent) {
			}

			@Override
			public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
				Log.e("EBookMainTop", "errorCode + " + errorCode + " description + " + description);
			}


		});

		//webviewにlogの有効
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}
		//btnLeftWebview,btnRightWebview を無効
		btnLeftWebview.setTextColor(Color.parseColor("#818181"));
		btnRightWebview.setTextColor(Color.parseColor("#818181"));
		btnLeftWebview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons move only when the history allows it.
				if (wvBrowser.getNavigationHistory().canGoBack()) {
					wvBrowser.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
				}
			}
		});
		btnRightWebview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wvBrowser.getNavigationHistory().canGoForward()) {
					wvBrowser.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.FORWARD, 1);
				}
			}
		});
		btnReloadWebview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wvBrowser.reload(XWalkView.RELOAD_NORMAL);
			}
		});


	}

	/**
	 * isOnly tells the survey activity whether it was opened from the menu.
	 */
	private void startSurveyActivity(boolean isFromOtherActivity) {
		Intent intent = new Intent(this, EBookSurveyActivity.class);
		intent.putExtra("isOnly", isFromOtherActivity);
		startActivity(intent);
	}

	/**
	 * Bold and the enable color mark a direction the history allows. Other view types are logged.
	 */
	private void setBtnLeftRightWebViewColor(ViewGroup view, Button btnLeftWebview, Button btnRightWebview, String COLOR_ENABLE, String COLOR_DISABLE) {
		final boolean CAN_GO_BACK, CAN_GO_FORWARD;
		if(view instanceof WebView){
			CAN_GO_BACK = ((WebView) view).canGoBack();
			CAN_GO_FORWARD = ((WebView) view).canGoForward();
		} else {
			if(view instanceof XWalkView){
				CAN_GO_BACK = ((XWalkView) view).getNavigationHistory().canGoBack();
				CAN_GO_FORWARD = ((XWalkView) view).getNavigationHistory().canGoForward();
			} else {
				EBookUtil.LogE("EBookMainTop", "error setBtnLeftRightWebViewColor " + view);
				return;
			}
		}

		btnLeftWebview.setTextColor(Color.parseColor(CAN_GO_BACK ? COLOR_ENABLE : COLOR_DISABLE));
		btnLeftWebview.setTypeface(Typeface.defaultFromStyle(CAN_GO_BACK ? Typeface.BOLD : Typeface.NORMAL));

		btnRightWebview.setTextColor(Color.parseColor(CAN_GO_FORWARD ? COLOR_ENABLE : COLOR_DISABLE));
		btnRightWebview.setTypeface(Typeface.defaultFromStyle(CAN_GO_FORWARD ? Typeface.BOLD : Typeface.NORMAL));
	}

	/**
	 * Dials the contact number. Empty numbers and errors do nothing.
	 */
	public void exeContactTel() {
		try{
			String ctTel = DataManager.getContact();
			if( ctTel != null && !"".equals(ctTel) ){
				Uri uri = Uri.parse("tel:" + ctTel);
				startActivity(new Intent(Intent.ACTION_DIAL, uri));
			}
		}catch(Exception e){
		}
	}

	/**
	 * Opens a mail app for the contact address.
	 */
	public void exeContactMail() {
		try{
			String ctMail = DataManager.getContact();
			if ( ctMail != null && !"".equals(ctMail) ){
				Uri uri = Uri.parse("mailto:" + ctMail );
				startActivity(new Intent(Intent.ACTION_SENDTO, uri));
			}
		}catch(Exception e){
		}
	}

	public void finishFromTop() {
		finish();
	}

	public Handler getBoardHandler() {
		return mBoardHandler;
	}

	public void DrawLocalTopimage(int resource_id) {
		mLayTop.setBackgroundResource(resource_id);

	}

	public void requestContact(DataManager.MENU menu) {
		new EnterContactTask(this).execute(menu.toString());
	}

	/** Catalog Cloud App起動（未インストールならマーケットへ誘導） */
	public void startCatalogCloudApplication() {
		// Opens the app by package name. When it is missing, offers the store page.
		final String pName = "kr.global.ebookset.cloud";
		Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(pName);
		if (launchIntentForPackage != null) {
			startActivity(launchIntentForPackage);
		} else {
			DialogInterface.OnClickListener listenerYes = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EBookUtil.startApplicationMarket(EBookMainTop.this, pName);
				}
			};
			new AlertDialog.Builder(this).setMessage(R.string.need_install_catalog_cloud_do_you_install)
			.setPositiveButton(R.string.yes, listenerYes).setNegativeButton(R.string.no, null).show();
		}
	}

	/**
	 * Confirms first, then uses the coupon.
	 */
	public void showUseCoupon1ConfirmDialog(final String idx) {
		DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				useCoupon1(idx);
			}
		};
		new AlertDialog.Builder(this).setTitle(R.string.coupon1_use_of_coupon)
		.setMessage(R.string.coupon1_use_description_before).setPositiveButton(R.string.coupon1_use, positiveButtonListener)
		.setNegativeButton(R.string.coupon1_cancel, null).show();
	}

	public void useCoupon1(final String idx) {
		JsonEnterpriseTask task = new JsonEnterpriseTask(this, null, "useCoupon1", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override public void run(JsonEnterpriseTask.FAILURE_CONTENT failure) {
				if (failure == null) {
					new AlertDialog.Builder(EBookMainTop.this).setTitle(R.string.coupon1_notice).setMessage(R.string.coupon1_thanks).show();
					// On success, the coupon1 page reopens.
					goMenu(DataManager.MENU.coupon1, previewTitle, false);
				} else {
					switch (failure) {
					default:
						break;
					}
					showToast(R.string.msg_get_company_fail);
				}
			}
		});
		task.execute(idx);
	}
// >>> [Permission Check]

	@Override
	public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the first result is read. An empty result does nothing, and unknown codes throw.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 結果は grantResults で取得できます。
		if (0 == grantResults.length) {
			return;
		}
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
			case REQUEST_PERMISSION_ACCESS_FINE_LOCATION:
				onGrantedPermissionAccessFineLocation();
				break;
			case REQUEST_PERMISSION_CAMERA:
				onGrantedPermissionCamera();
				break;
			case REQUEST_PERMISSION_READ_CONTACTS:
				onGrantedPermissionReadContacts();
				break;
			default:
				throw new IllegalArgumentException();
			}
		} else { // Denied
			switch (requestCode) {
			case REQUEST_PERMISSION_ACCESS_FINE_LOCATION:
				onDeniedPermissionAccessFineLocation();
				break;
			case REQUEST_PERMISSION_CAMERA:
				onDeniedPermissionCamera();
				break;
			case REQUEST_PERMISSION_READ_CONTACTS:
				onDeniedPermissionReadContacts();
				break;
			default:
				throw new IllegalArgumentException();
			}
		}
	}

	private void onGrantedPermissionAccessFineLocation() {
		// NOP
	}
	private void onDeniedPermissionAccessFineLocation() {
		// NOP
	}

	/**
	 * Granted camera opens the scanner.
	 */
	private void onGrantedPermissionCamera() {
		startQrCodeReadActivity();
	}
	/**
	 * Denied camera offers the app-details screen.
	 */
	private void onDeniedPermissionCamera() {
		leadToGrantPermission(REQUEST_APPLICATION_DETAILS_SETTINGS_FOR_PERMISSION_CAMERA, R.string.permission_stamp_0, R.string.permission_stamp_1);
	}

	/**
	 * Granted contacts show the link again.
	 */
	private void onGrantedPermissionReadContacts() {
		showLink(previewTitle);
	}
	/**
	 * A toast shows only while the platform would still show a rationale.
	 */
	private void onDeniedPermissionReadContacts() {
		if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
			if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
				showToastLong(R.string.permission_web_view_2);
				return;
			}
		}
	}

	/**
	 * Opens the app-details screen and shows a toast 1 s later.
	 */
	private void leadToGrantPermission(final int requestCode, int alertTitleId, final int toastId) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
				.setData(Uri.parse("package:" + getPackageName()))
				, requestCode
				);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showToastLong(toastId);
					}
				}, 1000);
			}
		};
				new AlertDialog.Builder(EBookMainTop.this)
				.setMessage(alertTitleId)
				.setPositiveButton(R.string.permission_activate, listener)
				.setNegativeButton(R.string.permission_cancel, null)
				.show();
	}
// <<< [Permission Check]

	public static class EnterpriseSceneList extends ArrayList<EnterpriseScene> {
		/**
		 * The pending scene, added by applySuccess when the page shows.
		 */
		private EnterpriseScene nextEnterpriseScene;

		/**
		 * How many scenes applySuccess drops after a back step.
		 */
		private int backIndex;

		private EBookMainTop context;

		public EnterpriseSceneList(EBookMainTop context) {
			this.context = context;
		}

		/**
		 * Clears the history, then opens the first scene.
		 */
		public void performStart(DataManager.MENU_TYPE menuType, String title) {
			clear();
			performNext(menuType, title);
		}

		public void performStartNoConnect(DataManager.MENU_TYPE menuType, String title) {
			clear();
			performNextNoConnect(menuType, title);
		}

		/**
		 * A scene that reloads from the server.
		 */
		public void performNext(DataManager.MENU_TYPE menuType, String title) {
			nextEnterpriseScene = new EnterpriseScene(menuType, title, true);
			context.requestEnterprise(menuType, title);
		}

		/**
		 * A scene shown from current data, with no request.
		 */
		public void performNextNoConnect(DataManager.MENU_TYPE menuType, String title) {
			nextEnterpriseScene = new EnterpriseScene(menuType, title, false);
			context.previewTitle = title;
			context.showEnterprise(menuType);
		}

		/**
		 * Reloads the current scene without changing history.
		 */
		public void performRefresh() {
			performBack(0);
		}

		/**
		 * [A, B, C] with i=1 reloads B, and applySuccess then drops one scene, leaving [A, B].
		 * With i=0 nothing is dropped. size must be more than i.
		 */
		public void performBack(int i) {
			nextEnterpriseScene = null; // 戻るときは加えない。
			backIndex = i;
			EnterpriseScene es = get(size() - 1 - i);
			if (es.connect) {
				context.requestEnterprise(es.menuType, es.title);
			} else {
				context.previewTitle = es.title;
				context.showEnterprise(es.menuType);
			}
		}

		/**
		 * Called from showEnterprise, so a failed request does not change the history.
		 */
		public void applySuccess() {
			if (nextEnterpriseScene != null) {
				add(nextEnterpriseScene);
			} else {
				int s = size();
				removeRange(s - backIndex, s);
			}
			nextEnterpriseScene = null;
			backIndex = 0;
		}
	}

	/**
	 * Connected scenes are reloaded, others redrawn from data.
	 */
	private static class EnterpriseScene {
		public DataManager.MENU_TYPE menuType;
		public String title;
		boolean connect;

		public EnterpriseScene(DataManager.MENU_TYPE menuType, String title, boolean connect) {
			this.menuType = menuType;
			this.title = title;
			this.connect = connect;
		}
	}


	/**
	 * Counts and items come from the board or the image menu, depending on isBoard.
	 */
	class BaseBoardAdapter extends BaseAdapter {
		public BaseBoardAdapter() {

		}

		@Override
		public int getCount() {
			if (isBoard) {
				if (mBoardList == null) {
					return 0;
				} else {
					return mBoardList.size();
				}
			} else {
				if (mImageMenuList == null) {
					return 0;
				} else {
					return mImageMenuList.size();
				}

			}
		}

		@Override
		public Object getItem(int position) {
			if (isBoard) {
				if (mBoardList == null) {
					return null;
				} else {
					return mBoardList.get(position);
				}
			} else {
				if (mImageMenuList == null) {
					return null;
				} else {
					return mImageMenuList.get(position);
				}
			}

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Subclasses build the views, and the base only returns convertView.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}
	}

	class BoardContentAdapter extends BaseBoardAdapter {
		public BoardContentAdapter() {
			super();
		}

		/**
		 * Board rows keep the content in the title's tag for the item click.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (isBoard) {
				// listview for board
				if (mBoardList == null) {
					return convertView;
				}
				if (convertView == null) {

					view = mInflater.inflate(R.layout.list_board, parent, false);
				} else {
					view = convertView;
				}

				ViewGroup vg = (ViewGroup) view;

				TextView tvTitle = (TextView) vg.getChildAt(0);
				TextView tvDate = (TextView) vg.getChildAt(1);

				tvTitle.setText(mBoardList.get(position).getTitle());
				tvDate.setText(mBoardList.get(position).getDate());
				tvTitle.setTag(mBoardList.get(position).getContent());

				// A post whose idx matches the intent opens by itself once, then the extra is
				// removed.
				Intent intent = getIntent();

				// 指定された記事があれば自動で開く
				String idx = intent.getStringExtra("idx");
				if (("" + mBoardList.get(position).getIdx()).equals(idx)) {
					mListViewBoard.getOnItemClickListener().onItemClick(null, view, position, 0);
					getIntent().removeExtra("idx");
				}

			} else {
				// MainUIImageMenu
				if (mImageMenuList == null) {
					return convertView;
				}
				if (convertView == null) {
					view = mInflater.inflate(R.layout.list_image, parent, false);
				} else {
					view = convertView;
				}
				TextView tvTitle = (TextView) view.findViewById(R.id.tvImageMenuTitle);
				ImageView iv = (ImageView) view.findViewById(R.id.ivImageMenuImg);
				HashMap<String, String> entry = mImageMenuList.get(position);
				tvTitle.setText(entry.get("single_title"));
				ImageLoader il = new ImageLoader(getApplicationContext());
				il.DisplayImage(entry.get("single_img"), 0, iv);
			}

			return view;
		}
	}

	/**
	 * Board rows have no content tag. Image rows take their title from child 1.
	 */
	class BoardAdapter extends BaseBoardAdapter {
		public BoardAdapter() {


		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			if (isBoard) {
				// listview for board
				if (mBoardList == null) {
					return convertView;
				}
				if (convertView == null) {

					view = mInflater.inflate(R.layout.list_board, parent, false);
				} else {
					view = convertView;
				}

				ViewGroup vg = (ViewGroup) view;

				TextView tvTitle = (TextView) vg.getChildAt(0);
				TextView tvDate = (TextView) vg.getChildAt(1);

				tvTitle.setText(mBoardList.get(position).getTitle());
				tvDate.setText(mBoardList.get(position).getDate());

			} else {
				// MainUIImageMenu
				if (mImageMenuList == null) {
					return convertView;
				}
				if (convertView == null) {
					view = mInflater.inflate(R.layout.list_image, parent, false);
				} else {
					view = convertView;
				}

				ViewGroup vg = (ViewGroup) view;

				TextView tvTitle = (TextView) vg.getChildAt(1);

				tvTitle.setText(mImageMenuList.get(position).get("single_title"));

			}

			return view;
		}

	}

	/**
	 * The order list gives the ids, and the map gives each name.
	 */
	private class CategotyAdapter extends BaseAdapter {
		public CategotyAdapter() {

		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			TextView tv;

			if (convertView == null) {
				view = mInflater.inflate(R.layout.category_list_content, parent, false);
			} else {
				view = convertView;
			}
			tv = (TextView) view.findViewById(R.id.txt_category_list_name);
			// The row's tag is the id, read by mCategoryItemListener.
			view.setTag(mCategoryAdapterOrder.get(position));
			tv.setText(mCategoryAdapterList.get((String) view.getTag()));

			return view;
		}

		public int getCount() {
			if (mCategoryAdapterOrder == null) {
				return 0;
			} else {
				return mCategoryAdapterOrder.size();
			}
		}

		public Object getItem(int position) {
			if (mCategoryAdapterOrder == null) {
				return null;
			} else {
				return mCategoryAdapterOrder.get(position);
			}
		}

	}
}
