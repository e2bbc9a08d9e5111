/*
 * Process-wide store for data parsed from the server: books, categories, movies, board articles,
 * the footer menu and enterprise data. Items are held in maps keyed by code or idx, alongside
 * lists that keep their order. initIns creates the singleton once, and getIns returns null until
 * then or after setInsNull. init replaces every collection with a new empty one, so lists a screen
 * already holds keep their old contents. Cover and thumbnail bitmaps are cached as files in the
 * app's files directory, and the static board page, uptime and dialog values survive both init and
 * setInsNull.
 */
package jp.cybevel.ebookset.cloud.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * サーバーから取得したデータ (本・カテゴリ・動画・掲示板・フッター・企業情報)
 */
public class EBookData {
	final static String TAG = "EBookData";

	/** 掲示板の記事に本文を持たせる (BoardContentAdapter) */
	public final static boolean IS_BOARD_CONTENT = true;

	private static EBookData mIns;

	/**
	 * Static, so neither init nor setInsNull resets these values.
	 */
	private static int mCurBoardPage;
	private static int mTotalBoardPage;
	private static String mUptimeNews;
	private static String mUptimeMovie;
	private static boolean mIsDialogStart;

	/**
	 * Book code → BookListElement name → value.
	 */
	private HashMap<String, HashMap<String, String>> mBookList;
	/**
	 * These code tables keep the received order, which the map cannot.
	 */
	private ArrayList<String> mBookListCodeTable;
	private ArrayList<String> mBookListSecretCodeTable;
	private ArrayList<String> mBookListLightCodeTable;
	private ArrayList<String> mBookListLightSecretCodeTable;
	private ArrayList<String> mNewExcCodeTable;
	private HashMap<String, HashMap<String, String>> mCategoryList;
	/**
	 * Depth → category idx values in the order received; the names are looked up in mCategoryList.
	 */
	private HashMap<Integer, ArrayList<String>> mCategoryDepTable;
	private int mCategoryDepth;
	private HashMap<String, HashMap<String, String>> mMovieList;
	private ArrayList<String> mMovieIdxList;
	private ArrayList<BoardData> mBoardList;
	private ArrayList<HashMap<String, String>> mFooterList;
	private ArrayList<DataBase> mEnterDataList;
	private String mMenuColor;
	private int mEnterDPI;
	private int mEnterTopDraw;

	private EBookData() {
		init();
	}

	public static void initIns() {
		// A second call keeps the existing instance and its data.
		if (mIns == null) {
			mIns = new EBookData();
		}
	}

	public static EBookData getIns() {
		return mIns;
	}

	public static void setInsNull() {
		// The next initIns builds an instance with empty lists, while the static fields keep their
		// values.
		mIns = null;
	}

	/**
	 * 全リストを新しく作り直す (取得済みのリストを他の画面が持っていても消さない)
	 */
	public void init() {
		mBookList = new HashMap<String, HashMap<String, String>>();
		mBookListCodeTable = new ArrayList<String>();
		mBookListSecretCodeTable = new ArrayList<String>();
		mBookListLightCodeTable = new ArrayList<String>();
		mBookListLightSecretCodeTable = new ArrayList<String>();
		mNewExcCodeTable = new ArrayList<String>();
		mCategoryList = new HashMap<String, HashMap<String, String>>();
		mCategoryDepTable = new HashMap<Integer, ArrayList<String>>();
		mCategoryDepth = 0;
		mMovieList = new HashMap<String, HashMap<String, String>>();
		mMovieIdxList = new ArrayList<String>();
		mBoardList = new ArrayList<BoardData>();
		mFooterList = new ArrayList<HashMap<String, String>>();
		mEnterDataList = new ArrayList<DataBase>();
		// "base" means no theme colour, which leaves the header as laid out.
		mMenuColor = "base";
		mEnterDPI = 0;
		mEnterTopDraw = 0;
	}

	public void clearAllData() {
		init();
	}

	public boolean isNetwork(Context _context) {
		return EBookDataViewer.isNetwork(_context);
	}

	/**
	 * 本のメインデータ(JSON)を本一覧の mainData のURLから取得、失敗時は ""
	 */
	public String getJsonDataFromServer(String _code) {
		final StringBuilder json = new StringBuilder();
		// _code must be a key of mBookList; its mainData entry gives the JSON address.
		String url = mBookList.get(_code).get(BookListElement.mainData.toString());
		// The callback appends the response, and whatever has been appended when the call returns
		// is the result.
		EBookUtil.connectServerForStringResponse(url, "", null,
				new EBookUtil.RunnableWithStringResponse() {
					@Override
					public boolean run(String response) {
						json.append(response);
						return true;
					}
				});
		return json.toString();
	}

	public HashMap<String, HashMap<String, String>> getBookList() {
		return mBookList;
	}

	public ArrayList<String> getBookListCodeTable() {
		return mBookListCodeTable;
	}

	public ArrayList<String> getBookListSecretCodeTable() {
		return mBookListSecretCodeTable;
	}

	public ArrayList<String> getBookListLightCodeTable() {
		return mBookListLightCodeTable;
	}

	public ArrayList<String> getBookListLightSecretCodeTable() {
		return mBookListLightSecretCodeTable;
	}

	/** NEWマークを出さない本のコード */
	public ArrayList<String> getNewExcCodeTable() {
		return mNewExcCodeTable;
	}

	/**
	 * 表紙画像 (ファイルに保存したものを優先、無ければ本一覧の cover から取得して保存)
	 * 呼び出し側で recycle されるので毎回新しい Bitmap を返す
	 */
	public Bitmap getCoverImage(Context _context, String _code) {
		// For code ABC the cache file is files/cover_ABC; an unknown code passes null info, so
		// only an existing file can be returned.
		return getImage(_context, "cover_" + _code, mBookList.get(_code), BookListElement.cover.toString());
	}

	/** 動画のサムネイル、無ければ null */
	public Bitmap getMovieThumb(Context _context, String _movieIdx) {
		return getImage(_context, "thumb_" + _movieIdx, mMovieList.get(_movieIdx), MovieElement.thumb.toString());
	}

	private Bitmap getImage(Context _context, String _fileName, HashMap<String, String> _info, String _key) {
		File file = new File(_context.getFilesDir(), _fileName);
		// decodeFile gives null when the file is missing or unreadable, which triggers the
		// download below.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		// A download is tried only when the info map has a non-empty address for the key.
		if (bitmap == null && _info != null && !TextUtils.isEmpty(_info.get(_key))) {
			bitmap = EBookUtil.getBitmapResponseFromThread(_info.get(_key), "", null, true);
			if (bitmap != null) {
				try {
					FileOutputStream out = new FileOutputStream(file);
					// Saved as JPEG at quality 100 whatever the source format, so the next call
					// decodes it from the file.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (IOException e) {
					// A write failure is only logged; the downloaded bitmap is still returned.
					EBookUtil.LogE(TAG, "getImage " + _fileName + " " + e.getMessage());
				}
			}
		}
		return bitmap;
	}

	public HashMap<String, HashMap<String, String>> getCategoryList() {
		return mCategoryList;
	}

	/** 深さ → カテゴリidx (受信順) */
	public HashMap<Integer, ArrayList<String>> getCategoryDepTable() {
		return mCategoryDepTable;
	}

	/** 最大の深さ */
	public void setCategoryDepth(int _depth) {
		// Keeps the largest depth seen; for example, 2 followed by 1 leaves 2.
		mCategoryDepth = Math.max(mCategoryDepth, _depth);
	}

	public HashMap<String, String> getCategoryAdapterListDepth1() {
		return getCategoryAdapterListDepth(1, null);
	}

	public ArrayList<String> getCategoryOrderList1() {
		return getCategoryOrderList(1, null);
	}

	/** 深さ _depth で親が _parentIdx のカテゴリ idx → 名前 */
	public HashMap<String, String> getCategoryAdapterListDepth(int _depth, String _parentIdx) {
		// A HashMap does not keep order, so callers that need the display order use
		// getCategoryOrderList.
		HashMap<String, String> map = new HashMap<String, String>();
		for (String idx : getCategoryOrderList(_depth, _parentIdx)) {
			// Every idx in the depth table must also be a key of mCategoryList.
			map.put(idx, mCategoryList.get(idx).get(CategoryElement.name.toString()));
		}
		return map;
	}

	/** 深さ _depth で親が _parentIdx (null = 問わない) のカテゴリ idx の表示順 */
	public ArrayList<String> getCategoryOrderList(int _depth, String _parentIdx) {
		ArrayList<String> list = new ArrayList<String>();
		// A depth with no entries gives an empty list.
		ArrayList<String> depList = mCategoryDepTable.get(_depth);
		if (depList != null) {
			for (String idx : depList) {
				// With a parent of "5" at depth 2, only categories whose parent_idx equals "5" are
				// kept; null keeps the whole depth.
				if (_parentIdx == null
						|| _parentIdx.equals(mCategoryList.get(idx).get(CategoryElement.parent_idx.toString()))) {
					list.add(idx);
				}
			}
		}
		return list;
	}

	public HashMap<String, HashMap<String, String>> getMovieList() {
		return mMovieList;
	}

	public ArrayList<String> getMovieIdxList() {
		return mMovieIdxList;
	}

	public ArrayList<BoardData> getBoardList() {
		return mBoardList;
	}

	public ArrayList<HashMap<String, String>> getFooterList() {
		return mFooterList;
	}

	public ArrayList<DataBase> getEnterDataList() {
		return mEnterDataList;
	}

	public void setMenuColor(String _templateKey) {
		mMenuColor = _templateKey;
	}

	/** base, walnut, black, blue, orange, ivory, white, skyblue, green, pink */
	public String getmMenuColor() {
		return mMenuColor;
	}

	public void setEnterDPI(int _dpi) {
		mEnterDPI = _dpi;
	}

	public int getEnterDPI() {
		return mEnterDPI;
	}

	public void setEnterTopDraw(int _drawable) {
		mEnterTopDraw = _drawable;
	}

	public int getEnterTopDraw() {
		return mEnterTopDraw;
	}

	public static void setCurBoardPage(int _page) {
		mCurBoardPage = _page;
	}

	public static int getCurBoardPage() {
		return mCurBoardPage;
	}

	public static void setTotalBoardPage(int _total) {
		mTotalBoardPage = _total;
	}

	public static int getTotalBoardPage() {
		return mTotalBoardPage;
	}

	public static void setUptimeNews(String _uptime) {
		mUptimeNews = _uptime;
	}

	public static String getUptimeNews() {
		return mUptimeNews;
	}

	public static void setUptimeMovie(String _uptime) {
		mUptimeMovie = _uptime;
	}

	public static String getUptimeMovie() {
		return mUptimeMovie;
	}

	/** プッシュのダイアログ表示中 */
	public static void setDialogStart(boolean _isStart) {
		mIsDialogStart = _isStart;
	}

	/**
	 * The constant names are used through toString() as map keys, so renaming one changes the key
	 * looked up.
	 */
	public enum BookListElement {
		book, costType, agent, code, title, publisher, author, summary, date, link, cover, mainData, contants_flag,
		pdfLink, pageTotal, islandhold, landpagecount, downloadWay, bookType, per, isnew, upfiletime, uptime, secret,
		category_flag, uid_secret, updowntime, isdown
	}

	public enum CategoryElement {
		response, category, idx, name, parent_idx, depth
	}

	public enum MovieElement {
		movie, idx, title, thumb, url, date, uptime
	}

	public enum BoardElement {
		board, idx, title, date, content, img_src, img_url, total_page, uptime
	}

	public enum FooterMenuElement {
		list, key_name, name, icon
	}

	public enum MenuColorElement {
		template_key
	}
}
