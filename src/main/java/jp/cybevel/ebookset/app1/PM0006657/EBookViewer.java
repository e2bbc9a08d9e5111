/*
 * Runs one book's page-image reading session. onCreate registers the activity in EBookCommonData
 * and prepares the shared EBookDataViewer state: bitmaps, map and search info, the page index and
 * a worker pool. It also restores the saved bookmarks and start page, and adds two ViewTouchImage
 * children to the flipper. setPage loads a page into the hidden child with FlipTask or
 * FlipTaskLand, and mHandler receives slide, thumbnail and search results on the main thread.
 * onDestroy saves the page shown and the bookmarks, then tears the shared state down and
 * unregisters.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import jp.cybevel.ebook3.commonactivity.EBookViewerInterface;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebook3.resaddress.EBookResAdd;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.MemoData;
import jp.cybevel.ebookset.cloud.data.PageFlipData;
import jp.cybevel.ebookset.cloud.data.SearchText;
import jp.cybevel.ebookset.cloud.db.EBookViewerDBManager;
import jp.cybevel.ebookset.cloud.parser.SearchHandler;
import jp.cybevel.ebookset.cloud.task.EBookAudioManager;
import jp.cybevel.ebookset.cloud.task.EBookBgmManager;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.FlipTask;
import jp.cybevel.ebookset.cloud.task.FlipTaskLand;
import jp.cybevel.ebookset.cloud.task.NextThumbRun;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ImgFlipper;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

/**
 * Page-image book reader. It reads the book the bridges prepared (EBookDataViewer, EBookTask) in
 * an ImgFlipper of two ViewTouchImage pages and hosts the page seek bar, pen, memos, search,
 * brightness, bookmarks and background music. Last page and bookmarks are kept per book in the
 * shared preferences.
 */
public class EBookViewer extends EBookBaseActivity implements EBookViewerInterface {

	final String TAG = "EBookViewer";
	/**
	 * Preference keys get the book code appended: with code A1, "lastpage" is stored as
	 * "lastpageA1", so each book keeps its own page and bookmarks.
	 */
	private static final String KEY_LAST_PAGE = "lastpage";
	private static final String KEY_FAV = "fav";

	private FrameLayout mLayViewer;
	private ImgFlipper mFlipper;
	private ViewTouchImage mCurImageView;
	/**
	 * One holder, reused by every setPage call.
	 */
	private PageFlipData mFlipData = new PageFlipData();
	private View mLayTop, mLayBottom, mLayPen, mLaySearch, mLayFav;
	/**
	 * mSeekPage is 0-based: progress p stands for page p + 1.
	 */
	private SeekBar mSeekPage, mSeekPenWidth, mSeekPenAlpha;
	private TextView mTxtPage;
	private ImageView mImgThumb;
	private ImageButton mBtnMemo, mBtnFav, mBtnFavList, mBtnBgm;
	private ArrayAdapter<SearchText> mSearchAdapter;
	private ArrayAdapter<String> mFavAdapter;
	/**
	 * The last dialog opened by onClickViewer. The close methods below dismiss whichever dialog it
	 * holds.
	 */
	private Dialog mDialog;

	private String mCode;
	private int mMaxPage;
	/**
	 * Opaque red in ARGB, until a colour swatch is tapped.
	 */
	private int mPenColor = 0xffff0000;
	/**
	 * Only stored here; it is read and changed through getBrightValue and setBrightValue.
	 */
	private int mBrightValue = 20;
	/**
	 * mIsLog is true unless the intent sets EXTRA_VIEWER_NOT_LOG. mIsFromBridge decides where
	 * close returns to.
	 */
	private boolean mIsLog, mIsFromBridge;
	/**
	 * Time the session started; it is sent with the view log in onDestroy.
	 */
	private String mStartTime;
	private ArrayList<MemoData> mMemoList;
	/**
	 * Pages of this book that have memos and pen strokes, loaded from EBookViewerDBManager.
	 */
	private ArrayList<Integer> mMemoPageList, mPenPageList;

	/**
	 * The activity for the current VIEWER_MODE: the landscape modes have their own, held in
	 * landscape by the manifest.
	 */
	public static Class<? extends EBookViewer> getClassByViewerMode() {
		// PORT gives this class; every other mode gives EBookViewerLand.
		return EBookTask.getCurViewerMode() == EBookTask.VIEWER_MODE.PORT ? EBookViewer.class : EBookViewerLand.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_viewer);
		EBookUtil.LogI(TAG, "onCreate()");

		// Registered before the shared state is prepared, and cleared last in onDestroy.
		EBookCommonData.setViewer(this);
		EBookDataViewer.setViewerStart(true);
		mIsLog = !getIntent().getBooleanExtra(EBookDataViewer.EXTRA_VIEWER_NOT_LOG, false);
		mIsFromBridge = getIntent().getBooleanExtra(EBookBridge.EXTRA_IS_FROM_BRIDGE, false);
		mStartTime = EBookUtil.getCurrentDateTimeString();
		// The book code, page count and viewer mode come from static state that EBookDataViewer
		// and EBookTask hold for the book being opened.
		mCode = EBookDataViewer.getCurCode();
		mMaxPage = EBookTask.getCurMaxPage();
		EBookTask.saveViewerMode(mCode);

		mLayViewer = (FrameLayout) findViewById(R.id.lay_viewer);
		mFlipper = (ImgFlipper) findViewById(R.id.flipper_viewer);
		mLayTop = findViewById(R.id.lay_viewer_top);
		mLayBottom = findViewById(R.id.lay_viewer_bottom);
		mLayPen = findViewById(R.id.lay_viewer_pen);
		mLaySearch = findViewById(R.id.lay_viewer_search);
		mLayFav = findViewById(R.id.lay_viewer_fav);
		mTxtPage = (TextView) findViewById(R.id.txt_viewer_page);
		mImgThumb = (ImageView) findViewById(R.id.img_viewer_thumb);
		mSeekPage = (SeekBar) findViewById(R.id.seek_viewer_page);
		mSeekPenWidth = (SeekBar) findViewById(R.id.seek_viewer_pen_width);
		mSeekPenAlpha = (SeekBar) findViewById(R.id.seek_viewer_pen_alpha);
		// A book of 120 pages gives progress 0 to 119.
		mSeekPage.setMax(mMaxPage - 1);
		mSeekPage.setOnSeekBarChangeListener(mSeekListener);
		mSeekPenWidth.setOnSeekBarChangeListener(mSeekListener);
		mSeekPenAlpha.setOnSeekBarChangeListener(mSeekListener);
		mBtnMemo = (ImageButton) findViewById(R.id.imgbtn_viewer_memo);
		// The tag holds whether the current page has a memo; setSeekProgress keeps it up to date.
		mBtnMemo.setTag(false);
		mBtnFav = (ImageButton) findViewById(R.id.imgbtn_viewer_fav);
		mBtnFavList = (ImageButton) findViewById(R.id.imgbtn_viewer_fav_list);
		mBtnFavList.setImageResource(R.drawable.lib_btn_list_sm_other);
		mBtnBgm = (ImageButton) findViewById(R.id.imgbtn_viewer_bgm);
		((ImageButton) findViewById(R.id.imgbtn_viewer_close)).setImageResource(R.drawable.viewer_btn_back_normal_other);
		((ImageButton) findViewById(R.id.imgbtn_viewer_search)).setImageResource(R.drawable.lib_btn_search_normal_other);
		((ImageButton) findViewById(R.id.imgbtn_viewer_setting)).setImageResource(R.drawable.viewer_btn_setting_other);

		EBookDataViewer data = EBookDataViewer.getIns();
		((TextView) findViewById(R.id.txt_viewer_book_title)).setText(data.getCurrentTitle());
		// Decoded once per session and released by the close calls in onDestroy.
		data.setPlayBitmap(BitmapFactory.decodeResource(getResources(), EBookResAdd.DRAW_PLAY_M));
		data.setMapBitmap(BitmapFactory.decodeResource(getResources(), EBookResAdd.DRAW_MAP_M));
		data.setAudioBitmap(BitmapFactory.decodeResource(getResources(), EBookResAdd.DRAW_AUDIO));
		data.setAudioPauseBitmap(BitmapFactory.decodeResource(getResources(), EBookResAdd.DRAW_AUDIO_PAUSE));
		data.initMapInfo();
		data.initSearchInfo();
		// The multi-page list, the executor and the page index map set up here are closed again in
		// onDestroy.
		EBookDataViewer.initMultiList();
		EBookDataViewer.setMultiPageExecutor(3);
		EBookDataViewer.initPageIdxMap();
		data.processPageMap();
		data.setViewerHandler(mHandler);
		EBookTask.VIEWER_MODE mode = EBookTask.getCurViewerMode();
		// LAND_2 shows spreads (no pen there), the other modes a page a screen
		data.setScreenMode(mode == EBookTask.VIEWER_MODE.LAND_2 ? EBookDataViewer.SCREEN_MODE_LAND : EBookDataViewer.SCREEN_MODE_PORT);
		if (mode == EBookTask.VIEWER_MODE.LAND_2) {
			findViewById(R.id.btn_viewer_pen).setVisibility(View.GONE);
		}
		// Each session starts outside pen mode, with curve drawing on.
		EBookDataViewer.setIsPen(false);
		EBookDataViewer.setIsPenCurve(true);

		SharedPreferences pref = getSharedPreferences(EBookDataViewer.SHARED_EBOOK, MODE_PRIVATE);
		// Bookmarks are stored as one string of page numbers joined by SPLIT_INFO. An empty or
		// missing string splits into no entries, which gives an empty list.
		data.setFavList(new ArrayList<String>(Arrays.asList(TextUtils.split(pref.getString(KEY_FAV + mCode, ""), EBookDataViewer.SPLIT_INFO))));
		// The list button only reacts when at least one bookmark exists.
		mBtnFavList.setClickable(!data.getFavList().isEmpty());
		mMemoPageList = EBookViewerDBManager.getInstance(this).getMemoPageList(mCode);
		mPenPageList = EBookViewerDBManager.getInstance(this).getPenPageList(mCode);

		// Backed by the same list that showSearchResult appends to, so notifyDataSetChanged is
		// enough to show new hits.
		mSearchAdapter = new ArrayAdapter<SearchText>(this, R.layout.list_search, data.getSearchTextList()) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.list_search, parent, false);
				}
				((TextView) view.findViewById(R.id.txt_list_search_data)).setText(getItem(position).getText());
				((TextView) view.findViewById(R.id.txt_list_search_page)).setText(getString(R.string.viewer_search_page, getItem(position).getPage()));
				return view;
			}
		};
		ListView list = (ListView) findViewById(R.id.list_viewer_search);
		list.setAdapter(mSearchAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				setPage(mSearchAdapter.getItem(position).getPage());
			}
		});
		mFavAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, data.getFavList());
		list = (ListView) findViewById(R.id.list_viewer_fav);
		list.setAdapter(mFavAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mLayFav.setVisibility(View.GONE);
				// Bookmark entries are page numbers kept as strings, so they are parsed back to
				// numbers before the page turns.
				setPage(Integer.parseInt(mFavAdapter.getItem(position)));
			}
		});

		mFlipper.setViewer(this);
		mFlipper.setDeltaGap(mode == EBookTask.VIEWER_MODE.PORT ? EBookDataViewer.DELTA_GAP : EBookDataViewer.DELTA_GAP_LAND);
		mFlipper.setIsBlock(true);
		// The start page is the URL-scheme page if one is given, else the page saved for this
		// book, else 1.
		int page = getIntent().getIntExtra(EBookBridgeSingle.EXTRA_URL_SCHEME_PAGE, pref.getInt(KEY_LAST_PAGE + mCode, 1));
		// Two children: one is displayed, and setPage loads into the other. Each holds its page
		// number as its tag, which getCurPage reads.
		for (int i = 0; i < 2; i++) {
			ViewTouchImage iv = new ViewTouchImage(mFlipper, this);
			iv.setTag(page);
			iv.setSingleTapListener(mTapListener);
			mFlipper.addView(iv);
		}

		if (data.isCurBgm()) {
			mBtnBgm.setVisibility(View.VISIBLE);
			mBtnBgm.setImageResource(android.R.drawable.ic_media_pause);
			final String link = data.getCurBgmLink();
			// The thread lets onCreate return while the music loads. The button starts as pause
			// because playback begins at once.
			new Thread() {
				@Override
				public void run() {
					// prepare() blocks until the stream is ready
					EBookBgmManager.getIns().setRes(EBookViewer.this, link);
					EBookBgmManager.getIns().play();
					EBookBgmManager.setAudioStatus(EBookBgmManager.AudioStatus.PLAY);
				}
			}.start();
		}
		// Loads the start page through the same path as every later page turn.
		setPage(page);
	}

	/**
	 * Created on the main thread, so background search and page work reach the views through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case EBookDataViewer.MSG_SLIDE_FIRST_SUCCESS:
					// Slide results go to whichever page view setCurImageView registered last.
					mCurImageView.showSlideImg(0);
					break;
				case EBookDataViewer.MSG_SLIDE_SECOND_SUCCESS:
					mCurImageView.showSlideImgSecond(0);
					break;
				// msg.arg1 is a 1-based page, and a thumbnail is kept only if the bar still points
				// at that page. At progress 9 only page 10's thumbnail is shown; late thumbnails
				// for earlier drag positions are dropped.
				case EBookDataViewer.MSG_BITMAP_SUCCESS:
					// a thumbnail for the page seek bar
					if (msg.arg1 == mSeekPage.getProgress() + 1) {
						mImgThumb.setImageBitmap((Bitmap) msg.obj);
					}
					break;
				case EBookDataViewer.MSG_SEARCH_SUCCESS:
					showSearchResult();
					break;
				case EBookDataViewer.MSG_SEARCH_FAIL:
					// The adapter is refreshed before the alert, so the list matches the search
					// list as it now stands.
					mSearchAdapter.notifyDataSetChanged();
					showAlertDialog(R.string.viewer_search_none);
					break;
				default:
					EBookUtil.LogI(TAG, "handleMessage " + msg.what);
					break;
				}
			} catch (Exception e) {
				// a late slide result may meet a page without slides
				EBookUtil.LogE(TAG, "handleMessage error " + msg.what + " " + e.getMessage());
			}
		}
	};

	/**
	 * Shared by the three bars, which are told apart by identity.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
			if (seek == mSeekPenWidth) {
				// The pen bars apply to the current page view on every change, including changes
				// made in code.
				mCurImageView.setPenWidth(progress);
			} else if (seek == mSeekPenAlpha) {
				mCurImageView.setPenAlpha(progress);
			} else if (fromUser) {
				// The page bar only updates the label and asks NextThumbRun for a thumbnail while
				// the user drags. setSeekProgress moves the bar with fromUser false, so nothing is
				// requested then.
				mTxtPage.setText(getString(R.string.viewer_page, progress + 1, mMaxPage));
				new NextThumbRun(progress + 1).begin();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seek) {
			if (seek == mSeekPage) {
				// Clears the last thumbnail, so a picture from a previous drag isn't shown before
				// the new one arrives.
				mImgThumb.setImageBitmap(null);
				mImgThumb.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seek) {
			if (seek == mSeekPage) {
				mImgThumb.setVisibility(View.GONE);
				// The page only turns when the drag ends, with progress converted back to a
				// 1-based page.
				setPage(seek.getProgress() + 1);
			}
		}
	};

	private ViewTouchImage.OnImgTapListener mTapListener = new ViewTouchImage.OnImgTapListener() {
		@Override
		public void onSingleTapConfirmed() {
			// Both bars follow the top bar's state, so they show and hide together.
			int visibility = mLayTop.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
			mLayTop.setVisibility(visibility);
			mLayBottom.setVisibility(visibility);
		}
	};

	/**
	 * One click handler for all viewer buttons, told apart by id. Any id not listed is taken to be
	 * a pen-colour swatch.
	 */
	public void onClickViewer(View v) {
		EBookDataViewer data = EBookDataViewer.getIns();
		switch (v.getId()) {
		case R.id.imgbtn_viewer_close:
			close();
			break;
		case R.id.imgbtn_viewer_fav:
			// The bookmark is toggled for the page shown; setSeekProgress then redraws the
			// bookmark icon.
			String page = String.valueOf(getCurPage());
			if (data.isContainFav(page)) {
				data.removeFavList(page);
			} else {
				data.addFavList(page, mBtnFavList);
			}
			mFavAdapter.notifyDataSetChanged();
			setSeekProgress(getCurPage());
			break;
		case R.id.imgbtn_viewer_fav_list:
			mLayFav.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_viewer_fav_close:
			mLayFav.setVisibility(View.GONE);
			break;
		case R.id.imgbtn_viewer_memo:
			// Each dialog replaces mDialog, which the matching close method dismisses.
			mDialog = new EBookDialogMemo(this);
			mDialog.show();
			break;
		case R.id.imgbtn_viewer_search:
			mDialog = new EBookDialogSearch(this);
			mDialog.show();
			break;
		case R.id.btn_viewer_search_close:
			closeSearch();
			break;
		case R.id.imgbtn_viewer_setting:
			mDialog = new EBookDialogSetting(this);
			mDialog.show();
			break;
		case R.id.imgbtn_viewer_bgm:
			// Toggles between PLAY and STOP. The icon shows the action the next tap will take.
			if (EBookBgmManager.getAudioStatus() == EBookBgmManager.AudioStatus.PLAY) {
				EBookBgmManager.getIns().pause();
				EBookBgmManager.setAudioStatus(EBookBgmManager.AudioStatus.STOP);
				mBtnBgm.setImageResource(android.R.drawable.ic_media_play);
			} else {
				EBookBgmManager.getIns().play();
				EBookBgmManager.setAudioStatus(EBookBgmManager.AudioStatus.PLAY);
				mBtnBgm.setImageResource(android.R.drawable.ic_media_pause);
			}
			break;
		case R.id.btn_viewer_pen:
			// strokes are drawn on one page at a time, so the bars that turn pages go away
			EBookDataViewer.setIsPen(true);
			mCurImageView.setPen();
			mLayTop.setVisibility(View.GONE);
			mLayBottom.setVisibility(View.GONE);
			mLayPen.setVisibility(View.VISIBLE);
			break;
		case R.id.chk_viewer_pen_curve:
			EBookDataViewer.setIsPenCurve(((CheckBox) v).isChecked());
			break;
		case R.id.btn_viewer_pen_undo:
			mCurImageView.undoPen();
			break;
		case R.id.btn_viewer_pen_clear:
			mCurImageView.clearPen();
			break;
		case R.id.btn_viewer_pen_done:
			endPen();
			break;
		default:
			// a pen colour
			mPenColor = ((ColorDrawable) v.getBackground()).getColor();
			mCurImageView.setPenColor(mPenColor);
			mCurImageView.setPenAlpha(mSeekPenAlpha.getProgress());
			break;
		}
	}

	/**
	 * Saves the page's strokes and leaves pen mode.
	 */
	private void endPen() {
		// The strokes are handed to checkPenDone with the page before pen mode is turned off.
		mCurImageView.checkPenDone(getCurPage());
		EBookDataViewer.setIsPen(false);
		mLayPen.setVisibility(View.GONE);
		mLayTop.setVisibility(View.VISIBLE);
		mLayBottom.setVisibility(View.VISIBLE);
		mCurImageView.invalidate();
	}

	private int getCurPage() {
		// Reads the page-number tag of the child the flipper shows.
		return (Integer) mFlipper.getChildAt(mFlipper.getDisplayedChild()).getTag();
	}

	/**
	 * Shows a page (or the spread holding it) without a swipe.
	 */
	public void setPage(int page) {
		// A request that comes during a flip is dropped, not queued.
		if (mFlipper.isFlipping()) {
			return;
		}
		// XOR with 1 picks the hidden child: when 0 is shown the page loads into 1, and when 1 is
		// shown it loads into 0.
		int next = mFlipper.getDisplayedChild() ^ 1;
		mFlipData.setPageFlipData(this, (ViewTouchImage) mFlipper.getChildAt(next), true, page, mFlipper, next);
		// Portrait screen mode uses FlipTask; spread mode uses FlipTaskLand.
		if (EBookDataViewer.getIns().getScreenMode() == EBookDataViewer.SCREEN_MODE_PORT) {
			new FlipTask(mFlipData, true).execute(0);
		} else {
			new FlipTaskLand(mFlipData, true).execute(0);
		}
	}

	/**
	 * Moves the page seek bar and label to the page shown and sets its memo and bookmark icons.
	 */
	public void setSeekProgress(int page) {
		// Page 1 sets progress 0, and the label reads the page out of mMaxPage.
		mSeekPage.setProgress(page - 1);
		mTxtPage.setText(getString(R.string.viewer_page, page, mMaxPage));
		// The memo flag is also kept as the memo button's tag.
		boolean isMemo = mMemoPageList.contains(page);
		mBtnMemo.setTag(isMemo);
		mBtnMemo.setImageResource(isMemo ? EBookResAdd.DRAW_MEMO_SET : EBookResAdd.DRAW_MEMO);
		mBtnFav.setImageResource(EBookDataViewer.getIns().isContainFav(String.valueOf(page)) ? EBookResAdd.DRAW_BOOKMARKED : EBookResAdd.DRAW_BOOKNORMAL);
	}

	/**
	 * Asks the server for the word in this book; SearchHandler fills EBookDataViewer's search maps.
	 */
	public void startSearchProcess(final String word) {
		// Hides the old result panel. The server request blocks, so it runs on a background thread
		// and the result reaches the screen through mHandler.
		mLaySearch.setVisibility(View.GONE);
		new Thread() {
			@Override
			public void run() {
				boolean success = false;
				try {
					// The word is URL-encoded as UTF-8, so "a b" is sent as "a+b". Success needs
					// both a true return from connectServer and at least one page in the search
					// page list.
					success = EBookUtil.connectServer(EBookAddData.getIns().getUrlSearch(), "code=" + mCode + "&word=" + URLEncoder.encode(word, "UTF-8"),
							new SearchHandler(word.length(), word))
							&& !EBookDataViewer.getIns().getSearchPageList().isEmpty();
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "search error " + e.getMessage());
				}
				// An exception counts as failure, so the user always gets one of the two messages.
				mHandler.sendEmptyMessage(success ? EBookDataViewer.MSG_SEARCH_SUCCESS : EBookDataViewer.MSG_SEARCH_FAIL);
			}
		}.start();
	}

	/**
	 * Lists every hit and highlights those on the page shown.
	 */
	private void showSearchResult() {
		EBookDataViewer data = EBookDataViewer.getIns();
		data.setSearchMode(true);
		// Hits are appended page by page in the order of getSearchPageList, with each page's texts
		// in map order.
		for (Integer page : data.getSearchPageList()) {
			for (String text : data.getSearchTextMap().get(page)) {
				data.getSearchTextList().add(new SearchText(page, text));
			}
		}
		mSearchAdapter.notifyDataSetChanged();
		mLaySearch.setVisibility(View.VISIBLE);
		// The page view's handler may not be set yet; in that case no highlight request is sent.
		if (data.getImgHandler() != null) {
			data.getImgHandler().sendEmptyMessage(EBookDataViewer.MSG_SEARCH_CHECK);
		}
	}

	private void closeSearch() {
		EBookDataViewer data = EBookDataViewer.getIns();
		mLaySearch.setVisibility(View.GONE);
		data.setSearchMode(false);
		if (data.getImgHandler() != null) {
			// Tells the page view to drop its highlights, if it has a handler.
			data.getImgHandler().sendEmptyMessage(EBookDataViewer.MSG_SEARCH_DISABLE);
		}
	}

	public void closeSearchDialog() {
		// Both close methods dismiss whatever mDialog holds, which is the dialog opened last.
		mDialog.dismiss();
	}

	public void closeSettingDialog() {
		mDialog.dismiss();
	}

	/**
	 * @param page the memo page, whose icon is set again; -1: none
	 */
	public void closeMemoDialog(int page) {
		mDialog.dismiss();
		if (page != -1) {
			setSeekProgress(page);
		}
	}

	public ImgFlipper getFlipper() {
		return mFlipper;
	}

	public void setMemoList(ArrayList<MemoData> list) {
		mMemoList = list;
	}

	public ArrayList<MemoData> getMemoList() {
		return mMemoList;
	}

	public View getMemoBtn() {
		return mBtnMemo;
	}

	public ArrayList<Integer> getMemoPageList() {
		return mMemoPageList;
	}

	public int getBrightValue() {
		return mBrightValue;
	}

	public void setBrightValue(int value) {
		mBrightValue = value;
	}

	@Override
	public void setCurImageView(ViewTouchImage iv) {
		mCurImageView = iv;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public SeekBar getSeekPenWidth() {
		return mSeekPenWidth;
	}

	@Override
	public SeekBar getSeekPenAlpha() {
		return mSeekPenAlpha;
	}

	@Override
	public int getPenColor() {
		return mPenColor;
	}

	@Override
	public FrameLayout getLayViewer() {
		return mLayViewer;
	}

	@Override
	public ArrayList<Integer> getPenPageList() {
		return mPenPageList;
	}

	@Override
	public void startActi(Intent intent) {
		startActivity(intent);
	}

	@Override
	public void showAlertDialog(int resId) {
		// Not cancelable: only the button closes it.
		new AlertDialog.Builder(this).setCancelable(false).setMessage(resId).setNegativeButton(R.string.yes, null).show();
	}

	@Override
	public void finishFromTop() {
		finish();
	}

	/**
	 * Back to the bridge that started the viewer, or else to the library.
	 */
	private void close() {
		// Without a bridge, EBookMainTop is started with CLEAR_TOP so the library comes back on
		// top. Either way the viewer finishes.
		if (!mIsFromBridge) {
			startActivity(new Intent(this, EBookMainTop.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back closes, in this order, the search panel, the bookmark panel or pen mode. Only when
		// none of them is open does it ask before leaving.
		if (mLaySearch.getVisibility() == View.VISIBLE) {
			closeSearch();
		} else if (mLayFav.getVisibility() == View.VISIBLE) {
			mLayFav.setVisibility(View.GONE);
		} else if (EBookDataViewer.isPen()) {
			endPen();
		} else {
			new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.quit_question_msg)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							close();
						}
					}).setNegativeButton(R.string.no, null).show();
		}
	}

	@Override
	protected void onDestroy() {
		EBookUtil.LogI(TAG, "onDestroy()");
		EBookDataViewer data = EBookDataViewer.getIns();
		// The current page is read first, while the flipper and the shared data are still intact.
		int page = getCurPage();
		// Strokes drawn but not yet confirmed are saved, just as endPen does.
		if (EBookDataViewer.isPen()) {
			mCurImageView.checkPenDone(page);
			EBookDataViewer.setIsPen(false);
		}
		// commit writes synchronously, so the page and bookmarks are stored before the teardown.
		getSharedPreferences(EBookDataViewer.SHARED_EBOOK, MODE_PRIVATE).edit().putInt(KEY_LAST_PAGE + mCode, page)
				.putString(KEY_FAV + mCode, TextUtils.join(EBookDataViewer.SPLIT_INFO, data.getFavList())).commit();

		if (mIsLog) {
			// The log gets "d" for a downloaded book and "s" otherwise, together with the start
			// time.
			EBookUtil.requestLog(this, mCode, EBookDataViewer.isCurDownViewer() ? "d" : "s", mStartTime);
		}

		EBookAudioManager.destroy();
		EBookBgmManager.destroy();
		// Background bitmap work is interrupted and the pool stopped before the structures they
		// use are closed.
		data.interruptCurMultiBitmap();
		EBookDataViewer.getMultiPageExecutor().shutdownNow();
		data.clearMapTask();
		data.closeMapInfo();
		data.closeSearchInfo();
		data.clearCache();
		data.closePlayBitmap();
		data.closeMapBitmap();
		data.closeAudioBitmap();
		data.closeAudioPauseBitmap();
		EBookTask.clearSlideBitmap();
		EBookDataViewer.closeMultiList();
		EBookDataViewer.closePageIdxMap();
		// The shared instance is cleared only after every close call that needs it.
		data.clearData();
		EBookDataViewer.setInsNull();
		EBookDataViewer.setViewerStart(false);
		// Unregistered last, so nothing else can reach this viewer once it is gone.
		EBookCommonData.setViewer(null);
		super.onDestroy();
	}
}
