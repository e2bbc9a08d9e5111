package jp.cybevel.ebookset.app1.PM0006657;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.FooterMenuData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.task.BoardListTask;
import jp.cybevel.ebookset.cloud.task.BookListTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Main top screen. Clicks are routed through the listeners below, and setLayout switches between
 * the LAYOUT_TYPE screens.
 */
public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface{

	/**
	 * Screen states passed to setLayout. mLayoutMode decides how a book click in My Library
	 * behaves.
	 */
	private enum LAYOUT_TYPE {
		TOP,
		LIBRARY,
		MYLIB,
		MYLIB_EDIT,
		LINEUP,
		CATEGORY,
		SEARCH,
		MOVIE,
		BOARD,
		COMPANYINFO,
		REPRESENT,
		ENTERPRISE,
		QUICK
	}

	private EditText mEditPageSearch;
	private ImageButton mImgBtnDisplay;

	// -1: none, 0: home, 1: company info, 2: catalog, 3: my book
	private int footerIndex = -1;

	public final EnterpriseSceneList ENTERPRISE_SCENE_LIST;

	ArrayList<ImageView> mCheckList = null;

	// 101 is the list display mode
	private int mViewMode = 100;

	private String mSearchText = "";
	private String mCategoryId = null;
	private String mMyLibName;
	private String mLineUpOrder = null;

	private LAYOUT_TYPE mLayoutMode = LAYOUT_TYPE.LIBRARY;

	private int mCurPageList = 1;
	private int mCurPage = 1;

	private int mCurPageMyBook = 1;

	private boolean isVeticalMenu = false;
	private String mLibMode;

	final int LIST_CNT = 5;

	TextView mTxtMainTitle;
	RelativeLayout mLayBoardHeader , mLayBoardBottom;
	private BaseBoardAdapter mBoardAdapter;
	private ArrayList<BoardData> mBoardList;
	private ArrayList<HashMap<String, String>> mImageMenuList;

	private ImageView btnNews , btnCategory , btnQuestion, btnMail;

	private LinearLayout layYasu;
	private ImageView btnOkaNews , btnOkaLineUp ,btnOkaHomepage ,btnOkaCustomer ;
	private LinearLayout layOka;

	private boolean mIsMesure = false;

	// Tag of books that are still being updated and cannot be opened yet
	final String UPDATE_CODE = "!@update";

	public boolean ranOnActivityResult = false;

	public View.OnClickListener onClickListenerImageButtonConfirm;

	final String CATEGORY_DEPTH_1 = "category_depth1";
	final String CATEGORY_DEPTH_2 = "category_depth2";

	private int mCurMoviePage = 1;
	private int mMovieTotalPage = 1;

	private boolean mustInsideWebview = false;

	/**
	 * Built in the constructor so the final field is set before any listener can call performBack.
	 */
	public EBookMainTop() {
		ENTERPRISE_SCENE_LIST = new EnterpriseSceneList(this);
	}

	/**
	 * In MYLIB, a click opens the book; in MYLIB_EDIT, it toggles the book's check mark. The
	 * view's tag is its check ImageView, and that view's parent tag holds the book code.
	 */
	private View.OnClickListener mMyLibListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ImageView check = (ImageView) v.getTag();
			if (mLayoutMode == LAYOUT_TYPE.MYLIB) {
				// The viewer is put in online mode before any open path below runs.
				EBookDataViewer.setIsOffline(false);
				String code = (String) ((ViewGroup) check.getParent()).getTag();
				if (UPDATE_CODE.equals(code)) {
					showToast(R.string.msg_update_down);
					return;
				}
				String libName;
				// Builds the library name with the page zero-padded to two digits: page 3 with
				// name "A" gives "03A", and page 12 gives "12A".
				if (mCurPageMyBook > 9) {
					libName = mCurPageMyBook + mMyLibName;
				} else {
					libName = "0" + mCurPageMyBook + mMyLibName;
				}
				EBookUtil.LogI("EBookMainTop", " code :  " + code);
				// Local copies are checked first (imported EPUB, PDF, MS, then a regular
				// download), so a downloaded book opens without network and even when the book
				// list no longer holds its code.
				if (EPubDBManager.getInstance(EBookMainTop.this).isImport(code)) {
					startEpubViewer(code, libName);
					return;
				}
				HashMap<String, String> map = (HashMap<String, String>) EBookData.getIns().getBookList().get(code);
				if (EBookDBManager.getInstance(EBookMainTop.this).isPdfDownload(code)) {
					// The open is logged only for books still in the book list.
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
				if (EBookDBManager.getInstance(EBookMainTop.this).isDownload(code)) {
					Intent intent = new Intent(EBookMainTop.this, EBookBridge.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("bookcodekey", code);
					intent.putExtra("libnamekey", libName);
					intent.putExtra("libisdownkey", true);
					startActivity(intent);
					return;
				}
				// Beyond this point the book is not local, so network and a book-list entry are
				// required.
				if (!EBookData.getIns().isNetwork(EBookMainTop.this)) {
					showAlertDialog(R.string.msg_no_network);
					return;
				}
				if (map == null) {
					showAlertDialog(R.string.msg_no_book_login);
					return;
				}
				// An EPUB that is not imported cannot be opened from here.
				if ("EPUB".equals(map.get(EBookData.BookListElement.bookType.toString()))) {
					EPubUtil.LogI("EBookMainTop", "epub type");
					showAlertDialog(R.string.msg_error_downinfo);
					return;
				}
				// Only HTML books are opened online. Other types ask for a download when a PDF
				// link exists, and otherwise report missing download info.
				if (!map.get(EBookData.BookListElement.bookType.toString()).equals("HTML")) {
					String pdfLink = map.get(EBookData.BookListElement.pdfLink.toString());
					if (pdfLink != null && !pdfLink.equals("")) {
						showAlertDialog(R.string.msg_need_download);
					} else {
						showAlertDialog(R.string.msg_error_downinfo);
					}
					return;
				}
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
					check.setVisibility(View.VISIBLE);
					// mCheckList holds the check views that are currently shown, in the order they
					// were ticked.
					mCheckList.add(check);
				} else {
					check.setVisibility(View.GONE);
					mCheckList.remove(check);
				}
			}
		}
	};

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every click resets these, and only the footer cases set them again, so footerIndex
			// always reflects the latest click.
			isVeticalMenu = false;
			footerIndex = -1;

			// Only the news and footer cases read this tag.
			FooterMenuData data = (FooterMenuData) v.getTag();
			switch (v.getId()) {

			case R.id.btnBusiness:
				EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.business_info, "サンプル工務店の家づくり");
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				return;

			case R.id.btnokaBusiness:
				EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.company_think, "どんな会社？");
				setLayout(LAYOUT_TYPE.ENTERPRISE);
					// break and return act alike here, since nothing follows the switch.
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
				// The news button hides both button layouts, while btnNews hides only layYasu.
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

			case R.id.place_back_btn:
				ENTERPRISE_SCENE_LIST.performBack(1);
				EBookUtil.hideSoftKeyboard(EBookMainTop.this);
				return;

			case R.id.imageButtonConfirm: {
				onClickListenerImageButtonConfirm.onClick(v);
				return;
			}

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

			case R.id.lay_bottom_home: {
				footerIndex = 0;
				isVeticalMenu = true;
				goMenu(data.getKey(), data.getTitle());
				return;
			}
			case R.id.lay_bottom_company_info: {
				footerIndex = 1;
				isVeticalMenu = true;
				goMenu(data.getKey(), data.getTitle());
				return;
			}

			case R.id.lay_bottom_catalog: {
				footerIndex = 2;
				isVeticalMenu = true;
				goMenu(data.getKey(), data.getTitle());
				return;
			}
			case R.id.lay_bottom_mybook: {
				footerIndex = 3;
				isVeticalMenu = true;
				goMenu(data.getKey(), data.getTitle());
				return;
			}
			case R.id.lay_bottom_menu: {
				checkShowMenu();
				return;
			}

			case R.id.pageMyBooksBtnCollection: {
				Intent intent = new Intent(EBookMainTop.this, EBookCaseList.class);
				startActivityForResult(intent, 1001);
				return;
			}
			case R.id.pageMyBooksBtnEdit: {
				setLayout(LAYOUT_TYPE.MYLIB_EDIT);
				return;
			}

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
			case R.id.pageLibMenuBtnDisplay: {
				processBtnDisplay();
				return;
			}

			default:
				break;
			}

		}

	};

	private View.OnClickListener mListenerSnd = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_board_back:
				setBoardDetail(false);
				break;
			case R.id.linlay_category_all:
				// The "base" theme swaps the icon image, and other themes use the selected state
				// instead. Either way the display button returns to its default before the grid is
				// redrawn from page 1.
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
			case R.id.pageLineupBtnDate: {
				// The order is stored so that the detail screen can be opened with the same lineup
				// order.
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
			case R.id.pageSearchBtnSearch: {
				// Empty or whitespace-only input is ignored. The stored text keeps the
				// SEARCH_MODE_NORMAL prefix and is passed to the detail screen as is.
				mSearchText = mEditPageSearch.getText().toString().trim();
				if (mSearchText.length() < 1) {
					return;
				}
				mSearchText = EBookDataViewer.SEARCH_MODE_NORMAL + mSearchText;
				new BookListTask(EBookMainTop.this, mHandler).execute("search", mSearchText);
				// A new search always starts on page 1.
				mCurPage = 1;
				((InputMethodManager) getSystemService("input_method"))
						.hideSoftInputFromWindow(mEditPageSearch.getWindowToken(), 0);
				break;
			}
			default:
				break;
			}
		}
	};

	private View.OnClickListener mListListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the book code, and a non-update code must be present in the book list.
			String code = (String) v.getTag();
			EBookUtil.LogI("EBookMainTop", "code : " + code);
			if (UPDATE_CODE.equals(code)) {
				showToast(R.string.msg_update_down);
				return;
			}
			Intent intent = new Intent(EBookMainTop.this, EBookDetail.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("bookType",
					((HashMap<String, String>) EBookData.getIns().getBookList().get(code))
					.get(EBookData.BookListElement.bookType.toString()));
			intent.putExtra("extraBookCode", code);
			intent.putExtra("extra_lib", mLibMode);
			// List mode (101) and grid mode keep separate page counters, and the detail screen
			// gets the one in use.
			if (mViewMode == 101) {
				intent.putExtra("pageNum", mCurPageList);
				intent.putExtra("extra_lib_is_list", true);
			} else {
				intent.putExtra("pageNum", mCurPage);
				intent.putExtra("extra_lib_is_list", false);
			}
			// mLibMode must be set before any list item can be clicked.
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

	AdapterView.OnItemClickListener mCategoryItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			EBookUtil.LogI("EBookMainTop", "on click : " + position);
			processCategory((String) view.getTag());
		}
	};

	private View.OnClickListener mMovieListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String code = (String) v.getTag();
			EBookUtil.LogI("EBookMainTop", "code : " + code);
			String url = (String) ((HashMap) EBookData.getIns().getMovieList().get(code))
					.get(EBookData.MovieElement.url.toString());
			// A null or empty URL does nothing. Otherwise the link is handed to any app that can
			// view it.
			if (url != null && !"".equals(url)) {
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
			}
		}
	};

	private Handler mImageMenuHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 20001 means the image menu data is ready, and 50009 means the request failed.
			if (msg.what == 20001) {
				setLayout(LAYOUT_TYPE.BOARD);
				int size = EBookData.getIns().getEnterDataList().size();
				ArrayList titles = new ArrayList<>();
				ArrayList contents = new ArrayList<>();
				ArrayList images = new ArrayList<>();
				// Split the enterprise data into titles, contents and images
				for (int i = 0; i < size; i++) {
					DataBase base = (DataBase) EBookData.getIns().getEnterDataList().get(i);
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
				// Entries are paired by position, so the data must hold at least as many images
				// and contents as titles.
				for (int i = 0; i < titles.size(); i++) {
					HashMap map = new HashMap<>();
					map.put("single_title", titles.get(i));
					map.put("single_img", images.get(i));
					map.put("single_data", contents.get(i));
					mImageMenuList.add(map);
				}
				// The adapter is notified only after the list has been fully rebuilt.
				mBoardAdapter.notifyDataSetChanged();
			} else if (msg.what == 50009) {
				showAlertDialog(R.string.msg_bad_network_board);
			}
		}
	};

	private Handler mBoardHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 50008 means a board page loaded, and checkBoardBtn updates the paging buttons from
			// it.
			case 50008: {
				mBoardList = EBookData.getIns().getBoardList();
				checkBoardBtn();
				mBoardAdapter.notifyDataSetChanged();
				break;
			}
			case 50009: {
				mBoardList = EBookData.getIns().getBoardList();
				// On failure, paging is reset to page 0 of 1. Because 0 < 1, the bottom bar is
				// shown again while the header stays hidden.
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

		@Override
		public void onClick(View v) {
			EBookUtil.LogI("EBookMainTop", "mBoardUpListener");
			// A previous page is requested only from page 2 or above, and only when online.
			if (EBookData.getCurBoardPage() > 1 && EBookData.getIns().isNetwork(EBookMainTop.this)) {
				new BoardListTask(EBookMainTop.this, mBoardHandler).execute(EBookData.getCurBoardPage() - 1);
			}
		}
	};

	private View.OnClickListener mBoardDownListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			EBookUtil.LogI("EBookMainTop", "mBoardDownListener");
			// A next page is requested only while the current page is below the total, and only
			// when online.
			if (EBookData.getCurBoardPage() < EBookData.getTotalBoardPage()
					&& EBookData.getIns().isNetwork(EBookMainTop.this)) {
				new BoardListTask(EBookMainTop.this, mBoardHandler).execute(EBookData.getCurBoardPage() + 1);
			}
		}
	};

}
