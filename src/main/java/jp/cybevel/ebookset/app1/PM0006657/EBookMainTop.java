package jp.cybevel.ebookset.app1.PM0006657;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import java.util.ArrayList;
import java.util.HashMap;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.FooterMenuData;
import jp.cybevel.ebookset.cloud.task.BookListTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONArray;
import org.xwalk.core.XWalkView;

/**
 * Top screen activity: the handler below turns book list load results into the top, library and
 * my-library layouts, then opens the first menu.
 */
public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

	//region 定数：定数一覧

	private enum LIB_TYPE {LIB_DEFAULT, LIB_LIGHT, LIB_MY}

	/** Layout mode */
	private enum LAYOUT_TYPE {TOP, LIBRARY, MYLIB, MYLIB_EDIT, LINEUP,
		/**
		 * Modes handed to setLayout; mLayoutMode starts at LIBRARY, and the 10001 path may switch
		 * it to TOP afterwards.
		 */
		CATEGORY, SEARCH, MOVIE, BOARD, COMPANYINFO, REPRESENT, ENTERPRISE, QUICK
	}

	static final String EXTRA_LIB_NAME = "libname";

	/**
	 * Density codes 10 to 13 run in sequence; keep them distinct from the request and view codes.
	 */
	public static final int HDPI	= 10;
	public static final int LARGE_HDPI	= 11;

	/**
	 * Request codes are matched in result callbacks, so each must stay unique within this class.
	 */
	public static final int REQUEST_ACTION_MANAGE_WRITE_SETTINGS = 1020;
	public static final int REQUEST_APPLICATION_DETAILS_SETTINGS_FOR_PERMISSION_CAMERA = 1010;

	/** resultCode for onActivityResult */
	static final int REQUEST_BOOKCASE = 1001;

	/**
	 * Permission request codes sit in their own 7000 range, apart from the 10xx activity request
	 * codes.
	 */
	public static final int REQUEST_PERMISSION_ACCESS_FINE_LOCATION = 7000;
	public static final int REQUEST_PERMISSION_CAMERA = 7001;
	public static final int REQUEST_PERMISSION_READ_CONTACTS = 7002;
	public static final int REQUEST_QR_CODE_READ_ACTIVITY = 1002;
	public static final int REQUEST_RESER2_1_ACTIVITY = 1030;

	private static final String SHARED_KEY_CATALOGUE_CONTENTS = "catalogue_contents";
	private static final String SHARED_KEY_COUPON_CONTENTS = "coupon_contents";
	/**
	 * The only public preference key; the other content keys are private.
	 */
	public static final String SHARED_KEY_JSON_ARRAY_ACCESS_CONTENT = "jsonArrayAccessContent";
	private static final String SHARED_KEY_NEWS2_CONTENTS = "news2_contents";
	private static final String SHARED_KEY_NEWS_CONTENTS = "news_contents";
	private static final String SHARED_KEY_NEW_COUPON_CONTENTS = "new_coupon_contents";
	private static final String SHARED_KEY_STAMP_CONTENTS = "stamp_contents";
	private static final String SHARED_KEY_STAMP_USER_ID = "stamp_user_id";

	/** ログタグ */
	private static final String TAG = "EBookMainTop";

	/** Codes for library display */
	public static final int VIEW_GRID = 100;
	public static final int VIEW_LIST = 101;
	public static final int VIEW_MOVIE = 102;

	public static final int XHDPI	= 12;
	public static final int XLARGE_MDPI	= 13;

	//endregion 定数：定数一覧

	//region 変数：グローバル変数一覧

	private static int homeTemplateNumber = -1;
	public static boolean isMenuFlipper;
	/**
	 * Static, so it outlives this activity instance; only the insertFcmUser callback in the 10001
	 * path clears it.
	 */
	public static boolean isRefreshdFirebaseToken = false;
	private static JSONArray jsonArrayCatalogueContent;
	private static JSONArray jsonArrayCouponContent;
	private static JSONArray jsonArrayNewCouponContent;
	private static JSONArray jsonArrayNews2Content;
	private static JSONArray jsonArrayNewsContent;
	private static JSONArray jsonArrayStampContent;
	public static String newStampUserId;
	public static String paramData;
	/**
	 * Both arrays hold four slots, indexed in parallel.
	 */
	public static boolean[] areEnableSavingPoint = new boolean[4];
	public static CharSequence[] savingPoints = new CharSequence[4];

	private String boardTitle;
	private ImageView btnBussiness;
	private ImageView btnCategory;
	private ImageView btnMail;
	private ImageView btnNews;
	private ImageView btnOkaBussiness;
	private ImageView btnOkaCustomer;
	private ImageView btnOkaHomepage;
	private ImageView btnOkaLineUp;
	private ImageView btnOkaNews;
	private ImageView btnOkaQuestion;
	private ImageView btnOverView;
	private ImageView btnQuestion;
	private SharedPreferences.Editor editor;

	FooterMenuData footerMenuData1;
	FooterMenuData footerMenuData2;
	FooterMenuData footerMenuData3;
	FooterMenuData footerMenuData4;

	private boolean guide;
	private ImageView imgMenu1;
	private ImageView imgMenu2;
	private ImageView imgMenu3;
	private ImageView imgMenu4;
	private ImageView imgMenu5;
	private boolean isFirst;
	private boolean isFirstMenu;
	private boolean isIntro;
	private LinearLayout layBoardContent;
	private ScrollView layEnterScv;
	private LinearLayout layOka;
	private LinearLayout layWebview;
	private LinearLayout layYasu;
	private BaseBoardAdapter mBoardAdapter;
	private ArrayList<BoardData> mBoardList;
	private View mBtnBoardBack;
	private View mBtnBottomCompanyInfo;
	private View mBtnBottomHome;
	private View mBtnBottomLib;
	private View mBtnBottomMenu;
	private View mBtnBottomMyBook;
	private Button mBtnCategory;
	String mCateState;
	private CategotyAdapter mCategoryAdapter;
	private HashMap<String, String> mCategoryAdapterList;
	private ArrayList<String> mCategoryAdapterOrder;
	private EBookDialogMoveList mDialogMoveList;
	private EditText mEditPageSearch;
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
	private LayoutInflater mInflater;
	private View mLayBack;
	private View mLayBoard;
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
	private String mLibMode;
	private View mLinBoardDetail;
	private View mLinBoardList;
	private LinearLayout mLinCateAll;
	private View mLinImageDetail;
	private LinearLayout mLinLayEnterContent;
	private LinearLayout mLinearLayLibrary;
	private LinearLayout mLinearLayLibraryList;
	private LinearLayout mLinearLayLibraryMovie;
	private ListView mListViewBoard;
	private ListView mListViewCategory;
	private EBookMenuDialog mMenuDialog;
	private Bitmap mMovieBitmap;
	private String mMyLibName;
	private View mRelLibTopMenu;
	private View mRelMyLibTopMenu;
	private View mRelMyLibTopMenuEdit;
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
	public View.OnClickListener onClickListenerImageButtonConfirm;
	private SharedPreferences pref;
	private String previewTitle;
	private TextView tvMenu1;
	private TextView tvMenu2;
	private TextView tvMenu3;
	private TextView tvMenu4;
	public String userName;

	//region xwalkフィールド
	private XWalkView wvBrowser;
	//endregion

	private int footerIndex = -1;
	private boolean isBoard = true;
	ArrayList<ImageView> mCheckList = null;
	private int mViewMode = VIEW_GRID;
	private boolean mIsLibList = false;
	private String mSearchText = "";
	private String mCategoryId = null;
	private String mLineUpOrder = null;
	private LAYOUT_TYPE mLayoutMode = LAYOUT_TYPE.LIBRARY;
	private boolean mShouldTop = true;
	private LIB_TYPE mLibType = LIB_TYPE.LIB_DEFAULT;
	private LIB_TYPE mPreLibType = LIB_TYPE.LIB_DEFAULT;
	boolean mIsFromDetail = false;
	/**
	 * Page counters are 1-based and start at page 1.
	 */
	private int mTotalPageList = 1;
	private int mTotalPageListLight = 1;
	private int mCurPageList = 1;
	private int mTotalPage = 1;
	private int mTotalPageLight = 1;
	private int mCurPage = 1;
	private int mTotalPageMyBook = 1;
	private int mCurPageMyBook = 1;
	private String filename = null;
	private boolean isVeticalMenu = false;
	public boolean ranOnCreate = false;

	/**
	 * 書籍一覧取得結果の処理
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// 31000000 is the only code that calls initCover and starts a "normal" BookListTask;
			// every other code goes through the switch.
			if (what != 31000000) {
				String value = null;
				switch (what) {
					case 10001: {
						if (isIntro) {
							if (EBookDataViewer.getIns().isCategory(EBookMainTop.this)) {
								mBtnCategory.setVisibility(View.VISIBLE);
							} else {
								mBtnCategory.setVisibility(View.GONE);
							}
							Intent intent = getIntent();
							String extraLib;
							if (intent != null) {
								extraLib = intent.getStringExtra("extra_lib");
							} else {
								extraLib = null;
							}
							// 先頭2文字がページ番号、残りがマイ本棚名
							String fromMyLibName = EBookDataViewer.getIns().getFromMyLibName(EBookMainTop.this);
							// A stored name counts only when it is non-null, non-empty and not the
							// empty marker.
							if (fromMyLibName != null && !fromMyLibName.equals("")
									&& !fromMyLibName.equals(EBookDataViewer.SHARED_VALUE_EMPTY_FROM_MY_LIB)) {
								// The marker is reset before the name is used, so the saved
								// position is restored once only.
								EBookDataViewer.getIns().setFromMyLibName(EBookMainTop.this,
										EBookDataViewer.SHARED_VALUE_EMPTY_FROM_MY_LIB);
								// The first two characters must be digits, e.g. "03Shelf" gives
								// page 3 and shelf "Shelf"; a shorter or non-numeric value throws
								// here.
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
								// Read before the branches, but only the plain grid or list branch
								// and the log use it.
								int pageNum = intent.getIntExtra("pageNum", 1);
								if (extraLib.equals("lib_category")) {
									mLibMode = "lib_category";
									value = intent.getStringExtra("category_id");
									// The category task starts before mCategoryId is set; the
									// title lookup below uses the new id.
									new BookListTask(EBookMainTop.this, mHandler).execute(new String[]{"category", value});
									mCategoryId = value;
									if (EBookDataViewer.isLargeScreen()) {
										// Large screens only: the category list must hold an entry
										// for mCategoryId, or this cast chain throws.
										mTxtMainTitle.setText((CharSequence) ((HashMap) EBookData.getIns()
												.getCategoryList().get(mCategoryId))
												.get(EBookData.CategoryElement.name.toString()));
									}
								} else if (extraLib.equals("lib_lineup")) {
									mLibMode = "lib_lineup";
									value = intent.getStringExtra("lineup_order");
									if (value != null && !"".equals(value)) {
										mLineUpOrder = value;
										// With a lineup order, a one-argument task is started;
										// with none, the grid is drawn at page 1 and the detail
										// flag is cleared.
										new BookListTask(EBookMainTop.this, mHandler).execute(new String[]{value});
									} else {
										mIsFromDetail = false;
										drawLibGrid(1);
									}
									mTxtMainTitle.setText("");
								} else if (extraLib.equals("lib_search")) {
									mLibMode = "lib_search";
									value = intent.getStringExtra("search_text");
									// An empty search text starts no task, so no list is
									// requested.
									if (value != null && !value.equals("")) {
										mSearchText = value;
										new BookListTask(EBookMainTop.this, mHandler).execute(new String[]{"search", value});
									}
									mTxtMainTitle.setText("");
								} else {
									mIsFromDetail = false;
									if (intent.getBooleanExtra("extra_lib_is_list", false)) {
										// The "base" theme swaps the button image; other themes
										// show the mode through the selected state.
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
							processPageList();
							processMovieList();
							mBoardList = EBookData.getIns().getBoardList();
							checkBoardBtn();
							mListViewBoard.setAdapter(mBoardAdapter);
							// Sends a follow-up message one second later; this switch has no case
							// for 51000001.
							mHandler.sendEmptyMessageDelayed(51000001, 1000L);
							// Shows TOP over whatever library layout was chosen above.
							if (mShouldTop) {
								setLayout(LAYOUT_TYPE.TOP);
							}
						}
						// Runs even when isIntro is false; a "link" extra comes before the first
						// footer menu.
						String link = getIntent().getStringExtra("link");
						String linkTitle = getIntent().getStringExtra("link_title");
						if (link != null) {
							goMenu(link, linkTitle);
						} else {
							// footerMenuData1 must already be set when no link is passed.
							goMenu(footerMenuData1.getKey(), footerMenuData1.getTitle());
						}
						if (isRefreshdFirebaseToken) {
							// The flag is reset when the task finishes; the failure content it
							// gets is not checked.
							new JsonEnterpriseTask(EBookMainTop.this, null, "insertFcmUser", null,
									new JsonEnterpriseTask.RunnableOnPostExecute() {
								@Override
								public void run(JsonEnterpriseTask.FAILURE_CONTENT failure_content) {
									isRefreshdFirebaseToken = false;
								}
							}).execute(new String[0]);
						}
						startSurveyActivity(false);
						break;
					}
					case 10002:
						setLayout(LAYOUT_TYPE.LIBRARY);
						// Coming back from detail restores the page and the grid or list mode from
						// the intent extras.
						if (mIsFromDetail) {
							Intent intent = getIntent();
							int pageNum;
							boolean isList;
							if (intent != null) {
								pageNum = intent.getIntExtra("pageNum", 1);
								isList = intent.getBooleanExtra("extra_lib_is_list", false);
								// Clears the intent so a later 10002 does not restore the same
								// page again.
								setIntent(null);
							} else {
								isList = false;
								pageNum = 1;
							}
							if (isList) {
								if (EBookEnterpr.themeColor.equals("base")) {
									mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_grid);
								} else {
									mImgBtnDisplay.setSelected(true);
								}
								// Light variants are used here, unlike the 10001 path.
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
						// Default light view: grid mode, page 1.
						if (EBookEnterpr.themeColor.equals("base")) {
							mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_list);
						} else {
							mImgBtnDisplay.setSelected(false);
						}
						drawLibGridLight(1);
						break;
					case 10003: {
						// The message depends on connectivity: a toast when offline, a
						// server-failure dialog when online.
						if (!EBookData.getIns().isNetwork(EBookMainTop.this)) {
							showToast(R.string.msg_no_network_mylib);
						} else {
							showAlertDialog(R.string.msg_server_fail);
						}
						// Even after a failure, a pending my-library position is restored once, in
						// the same way as the 10001 path.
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
						// With no pending position, my library opens at page 1.
						setLayout(LAYOUT_TYPE.MYLIB);
						drawMyBooks(1);
						break;
					}
					default:
						break;
				}
			} else {
				initCover();
				new BookListTask(EBookMainTop.this, mHandler).execute(new String[]{"normal"});
			}
		}
	};

	final int LIST_CNT;
	private boolean mIsMesure;
	private View.OnClickListener mMyLibListener;
	final String UPDATE_CODE;
	public boolean ranOnActivityResult;
	private View.OnClickListener mListener;
	private View.OnClickListener mListenerSnd;
	private View.OnClickListener mListListener;
	final String CATEGORY_DEPTH_1;
	final String CATEGORY_DEPTH_2;
	AdapterView.OnItemClickListener mCategoryItemListener;
	private View.OnClickListener mMovieListener;
	private int mCurMoviePage;
	private int mMovieTotalPage;
	private Handler mImageMenuHandler;
	private Handler mBoardHandler;
	private View.OnClickListener mBoardUpListener;
	private View.OnClickListener mBoardDownListener;
	public final EnterpriseSceneList ENTERPRISE_SCENE_LIST;
	private boolean mustInsideWebview;

	//endregion
}
