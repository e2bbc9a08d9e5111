/*
 * Keeps imported EPUB books in a local SQLite database: one mylib row per book keyed by code, plus
 * file, nav, fav and paging rows that carry the same code. A single process-wide instance from
 * getInstance holds one writable connection until destroy closes it and clears the instance, so
 * the next getInstance opens a new one. insertMyLib replaces a book's rows in one transaction.
 * Later calls fill in single-image pages, reading state and paging results, and deleteMyLib
 * removes the code from every table. The private helpers rows, get and update turn all reads into
 * strings and write single mylib columns.
 */
package jp.cybevel.ebookset.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.cybevel.ebookset.cloud.data.EPubPagingData;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubdata.EPubNavData;
import jp.cybevel.ebookset.cloud.epubdata.EPubPageData;

/**
 * 取り込んだEPUBのDB（ファイル、目次、方向、しおり、最終ページ、文字サイズ、ページ分割）
 */
public class EPubDBManager {

	/**
	 * Shared instance; null before the first getInstance and again after destroy.
	 */
	private static EPubDBManager mIns;
	private SQLiteDatabase mDb;

	private EPubDBManager(Context context) {
		// The helper is given the application context, not the caller's. onUpgrade is empty and
		// the version is 1, so the tables below are only created when the database file is new.
		mDb = new SQLiteOpenHelper(context.getApplicationContext(), "epub.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// fixed and land hold 1 or 0, and dir is null when the reading direction is
				// unknown. lastpage and textgap default to 0, so a newly imported book reads back
				// 0 for both.
				db.execSQL("CREATE TABLE mylib(code TEXT PRIMARY KEY, fixed INTEGER, land INTEGER, dir TEXT,"
						+ " lastpage REAL DEFAULT 0, textgap INTEGER DEFAULT 0)");
				// idx is the spine position from 0. single stays null until insertSingleImg stores
				// a generated HTML path for that position.
				db.execSQL("CREATE TABLE file(code TEXT, idx INTEGER, path TEXT, single TEXT)");
				db.execSQL("CREATE TABLE nav(code TEXT, idx INTEGER, name TEXT, href TEXT)");
				db.execSQL("CREATE TABLE fav(code TEXT, rate TEXT)");
				// One row per spine file for each combination of code, text-size gap and
				// orientation, giving that file's start page and page count.
				db.execSQL("CREATE TABLE paging(code TEXT, gap INTEGER, land INTEGER, idx INTEGER, start INTEGER, pages INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/**
	 * synchronized so that two threads calling at the same time still create only one instance and
	 * open the database once.
	 */
	public static synchronized EPubDBManager getInstance(Context context) {
		if(mIns == null) mIns = new EPubDBManager(context);
		return mIns;
	}

	public static synchronized void destroy() {
		if(mIns != null) {
			mIns.mDb.close();
			mIns = null;
		}
	}

	/**
	 * Every column is read with getString, so numbers come back as text: a REAL 0.5 becomes "0.5"
	 * and SQL NULL becomes null. Returns an empty list when nothing matches, and always closes the
	 * cursor.
	 */
	private ArrayList<String[]> rows(String sql, String... args) {
		ArrayList<String[]> list = new ArrayList<String[]>();
		Cursor c = mDb.rawQuery(sql, args);
		while(c.moveToNext()) {
			String[] row = new String[c.getColumnCount()];
			for(int i = 0; i < row.length; i++) row[i] = c.getString(i);
			list.add(row);
		}
		c.close();
		return list;
	}

	/**
	 * Returns the first column of the first row. It gives null both when no row matches and when
	 * that column is NULL, so callers can't tell the two cases apart.
	 */
	private String get(String sql, String... args) {
		ArrayList<String[]> list = rows(sql, args);
		return list.isEmpty() ? null : list.get(0)[0];
	}

	/**
	 * The value is stored as String.valueOf(value), and the column's INTEGER or REAL affinity
	 * turns numeric text back into a number. A null value becomes the text "null". If there is no
	 * mylib row for the code, nothing is changed.
	 */
	private void update(String code, String column, Object value) {
		ContentValues values = new ContentValues();
		values.put(column, String.valueOf(value));
		mDb.update("mylib", values, "code=?", new String[]{code});
	}

	/**
	 * 取り込み済み（開ける）か
	 */
	public boolean isImport(String code) {
		return get("SELECT code FROM mylib WHERE code=?", code) != null;
	}

	public boolean isFixedLay(String code) {
		// The stored 1 or 0 comes back as text, so it is compared with "1". A book with no row
		// gives null, which means false.
		return "1".equals(get("SELECT fixed FROM mylib WHERE code=?", code));
	}

	public boolean isLand(String code) {
		return "1".equals(get("SELECT land FROM mylib WHERE code=?", code));
	}

	public boolean isNav(String code) {
		return get("SELECT code FROM nav WHERE code=?", code) != null;
	}

	/**
	 * EPUBを取り込む（前のデータは消す）
	 * @param dir 読み取り方向、不明はnull
	 * @param files spineのファイル（スキームなしの絶対パス）
	 * @param navs 目次
	 */
	public void insertMyLib(String code, boolean fixed, boolean land, String dir, ArrayList<String> files, ArrayList<EPubNavData> navs) {
		// Everything runs in one transaction. If any insert throws, endTransaction is reached
		// without setTransactionSuccessful, so the old rows come back untouched. Because
		// deleteMyLib clears all five tables, a re-import also drops bookmarks, paging, lastpage
		// and textgap.
		mDb.beginTransaction();
		try {
			deleteMyLib(new String[]{code});
			ContentValues values = new ContentValues();
			values.put("code", code);
			values.put("fixed", fixed ? 1 : 0);
			values.put("land", land ? 1 : 0);
			values.put("dir", dir);
			mDb.insert("mylib", null, values);
			// idx here is the same index that insertSingleImg and the paging rows use later.
			for(int i = 0; i < files.size(); i++) {
				values = new ContentValues();
				values.put("code", code);
				values.put("idx", i);
				values.put("path", files.get(i));
				mDb.insert("file", null, values);
			}
			for(int i = 0; i < navs.size(); i++) {
				values = new ContentValues();
				values.put("code", code);
				values.put("idx", i);
				values.put("name", navs.get(i).getName());
				values.put("href", navs.get(i).getHref());
				mDb.insert("nav", null, values);
			}
			mDb.setTransactionSuccessful();
		}
		finally {
			mDb.endTransaction();
		}
	}

	public ArrayList<EPubNavData> getNavList(String code) {
		ArrayList<EPubNavData> list = new ArrayList<EPubNavData>();
		for(String[] row : rows("SELECT name, href FROM nav WHERE code=? ORDER BY idx", code)) {
			list.add(new EPubNavData(row[0], row[1]));
		}
		// Returns null, not an empty list, when the book has no table-of-contents rows.
		return list.isEmpty() ? null : list;
	}

	/**
	 * 目次が指すファイル（重複なし、アンカーなし）
	 */
	public ArrayList<String> getNavFile(String code) {
		ArrayList<String> list = new ArrayList<String>();
		for(String[] row : rows("SELECT href FROM nav WHERE code=? ORDER BY idx", code)) {
			// The anchor is cut off and the first appearance wins: "/b/a.xhtml#c1" and
			// "/b/a.xhtml#c2" give one entry "/b/a.xhtml", in table-of-contents order.
			String path = row[0].split("#")[0];
			if(!list.contains(path)) list.add(path);
		}
		return list;
	}

	/**
	 * spineのファイル（画像だけの項目は表示用HTML）
	 */
	public ArrayList<EPubFileData> getFileList(String code) {
		ArrayList<EPubFileData> list = new ArrayList<EPubFileData>();
		// COALESCE returns the generated HTML path when single is set, and the spine path
		// otherwise. So an image-only entry shows its wrapper page once insertSingleImg has run.
		for(String[] row : rows("SELECT COALESCE(single, path) FROM file WHERE code=? ORDER BY idx", code)) {
			list.add(new EPubFileData(row[0]));
		}
		return list.isEmpty() ? null : list;
	}

	public void insertSingleImg(String code, int idx, String path) {
		ContentValues values = new ContentValues();
		values.put("single", path);
		// The index is passed as text and compared with the INTEGER idx column. If no row matches,
		// nothing is updated.
		mDb.update("file", values, "code=? AND idx=?", new String[]{code, String.valueOf(idx)});
	}

	public String getMyLibDirValue(String code) {
		return get("SELECT dir FROM mylib WHERE code=?", code);
	}

	public void updateMyLibDir(String code, String dir) {
		update(code, "dir", dir);
	}

	/**
	 * しおり（ページ位置の割合）
	 */
	public ArrayList<String> getFavList(String code) {
		ArrayList<String> list = new ArrayList<String>();
		// rowid order is the order of insertion, which insertFave keeps the same as the list
		// order.
		for(String[] row : rows("SELECT rate FROM fav WHERE code=? ORDER BY rowid", code)) list.add(row[0]);
		return list;
	}

	public void insertFave(String code, ArrayList<String> favList) {
		// All of the book's bookmarks are replaced. A null list leaves the book with none. The
		// delete and the inserts are separate statements, not one transaction.
		mDb.delete("fav", "code=?", new String[]{code});
		if(favList == null) return;
		for(String rate : favList) {
			ContentValues values = new ContentValues();
			values.put("code", code);
			values.put("rate", rate);
			mDb.insert("fav", null, values);
		}
	}

	/**
	 * 最終ページ（ページ位置の割合、なしは0）
	 */
	public float getLastpage(String code) {
		String value = get("SELECT lastpage FROM mylib WHERE code=?", code);
		// A missing row gives 0. Otherwise the REAL column is parsed back, for example "0.35"
		// becomes 0.35f.
		return value == null ? 0 : Float.parseFloat(value);
	}

	public void insertLastpage(String code, float rate) {
		update(code, "lastpage", rate);
	}

	/**
	 * 文字サイズ（標準との差）
	 */
	public int getTextGap(String code) {
		String value = get("SELECT textgap FROM mylib WHERE code=?", code);
		return value == null ? 0 : Integer.parseInt(value);
	}

	public void insertTextGap(String code, int gap) {
		update(code, "textgap", gap);
	}

	private String[] pagingArgs(String code, int gap, boolean isLand) {
		// Orientation becomes "1" or "0", the same values insertPaging stores, so lookups match
		// the stored rows.
		return new String[]{code, String.valueOf(gap), isLand ? "1" : "0"};
	}

	public int isPagingData(String code, int gap, boolean isLand) {
		// COUNT(*) always returns one row, so get never returns null here. The result is the
		// number of stored file rows for this code, gap and orientation, and 0 means paging hasn't
		// been saved yet.
		return Integer.parseInt(get("SELECT COUNT(*) FROM paging WHERE code=? AND gap=? AND land=?", pagingArgs(code, gap, isLand)));
	}

	/**
	 * ファイル番号（文字列）→ページ範囲、なければnull
	 */
	public HashMap<String, EPubPageData> getEpubPagingData(String code, int gap, boolean isLand) {
		HashMap<String, EPubPageData> map = new HashMap<String, EPubPageData>();
		for(String[] row : rows("SELECT idx, start, pages FROM paging WHERE code=? AND gap=? AND land=?", pagingArgs(code, gap, isLand))) {
			// Keys are the idx values as text ("0", "1", …). These are the same keys the map form
			// of insertPagingData parses back into integers.
			map.put(row[0], new EPubPageData(Integer.parseInt(row[1]), Integer.parseInt(row[2])));
		}
		return map.isEmpty() ? null : map;
	}

	private void insertPaging(String code, int gap, boolean isLand, int idx, int start, int pages) {
		ContentValues values = new ContentValues();
		values.put("code", code);
		values.put("gap", gap);
		values.put("land", isLand ? 1 : 0);
		values.put("idx", idx);
		values.put("start", start);
		values.put("pages", pages);
		mDb.insert("paging", null, values);
	}

	public void insertPagingData(String code, int gap, boolean isLand, HashMap<String, EPubPageData> data) {
		// Old rows for this combination are deleted first, so saving again replaces them instead
		// of adding duplicates. A key that isn't an integer throws NumberFormatException after the
		// delete has already happened.
		mDb.delete("paging", "code=? AND gap=? AND land=?", pagingArgs(code, gap, isLand));
		for(Map.Entry<String, EPubPageData> e : data.entrySet()) {
			insertPaging(code, gap, isLand, Integer.parseInt(e.getKey()), e.getValue().getStartPage(), e.getValue().getPages());
		}
	}

	public void insertPagingData(String code, int gap, boolean isLand, ArrayList<EPubPagingData> data) {
		// Same replacement as the map form, but taking the file index directly from each entry.
		mDb.delete("paging", "code=? AND gap=? AND land=?", pagingArgs(code, gap, isLand));
		for(EPubPagingData d : data) insertPaging(code, gap, isLand, d.getFileIdx(), d.getStartPage(), d.getPageCount());
	}

	/**
	 * 削除したEPUBの行をすべて消す（ファイルは呼び出し側が消す）
	 */
	public void deleteMyLib(String[] codes) {
		// Only database rows are removed, one delete per table for each code. An empty array
		// changes nothing.
		for(String code : codes) {
			for(String table : new String[]{"mylib", "file", "nav", "fav", "paging"}) {
				mDb.delete(table, "code=?", new String[]{code});
			}
		}
	}
}
