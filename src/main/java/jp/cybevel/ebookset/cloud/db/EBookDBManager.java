/*
 * Lazily created singleton that reads and writes the mylib, newexc, memissue and enterprise
 * tables. It mirrors some of them into EBookData's in-memory lists. Flag setters and metadata
 * inserts go through one update-then-insert helper, so a book's row is created by whichever write
 * comes first. destroy closes the database and drops the instance, so the next getInstance opens a
 * new helper.
 */
package jp.cybevel.ebookset.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.data.enterprise.DataSet;
import jp.cybevel.ebookset.cloud.data.enterprise.ImgFirstSet;
import jp.cybevel.ebookset.cloud.data.enterprise.LabelDate;
import jp.cybevel.ebookset.cloud.data.enterprise.LatLong;

/**
 * 書棚DB管理 (マイBOOK, ダウンロードフラグ, メモリ対策サイズ, NEW除外, 企業情報キャッシュ)
 */
public class EBookDBManager {

	private static EBookDBManager mIns;
	private EBookDB mDB;

	private EBookDBManager(Context context) {
		// The application context is passed to the helper instead of the caller's context.
		mDB = new EBookDB(context.getApplicationContext());
	}

	public static EBookDBManager getInstance(Context context) {
		if (mIns == null) {
			mIns = new EBookDBManager(context);
		}
		return mIns;
	}

	public static void destroy() {
		if (mIns != null) {
			mIns.mDB.close();
			mIns = null;
		}
	}

	private boolean isFlag(String _column, String _code) {
		Cursor c = mDB.getReadableDatabase().query("mylib", new String[] { _column }, "code=?",
				new String[] { _code }, null, null, null);
		// A missing row and a stored value other than 1 both read as false.
		boolean flag = c.moveToFirst() && c.getInt(0) == 1;
		c.close();
		return flag;
	}

	// 行があれば更新, なければ追加
	private void putMyLib(String _code, ContentValues _cv) {
		SQLiteDatabase db = mDB.getWritableDatabase();
		// update returns the number of changed rows; zero means the code has no row yet, so the
		// same values plus the code are inserted. Example: insertDown("A", true) on an empty table
		// inserts code A with isdown 1 and the other flags at their default 0.
		if (db.update("mylib", _cv, "code=?", new String[] { _code }) < 1) {
			_cv.put("code", _code);
			db.insert("mylib", null, _cv);
		}
	}

	private void putFlag(String _column, String _code, boolean _flag) {
		ContentValues cv = new ContentValues();
		// Stored as 1 or 0 to match isFlag's comparison with 1.
		cv.put(_column, _flag ? 1 : 0);
		putMyLib(_code, cv);
	}

	public boolean isDownload(String code) {
		return isFlag("isdown", code);
	}

	public boolean isPdfDownload(String code) {
		return isFlag("ispdf", code);
	}

	public boolean isMsDownload(String code) {
		return isFlag("isms", code);
	}

	public void insertDown(String code, boolean flag) {
		putFlag("isdown", code, flag);
	}

	public void insertPdf(String code, boolean flag) {
		putFlag("ispdf", code, flag);
	}

	public void insertMs(String code, boolean flag) {
		putFlag("isms", code, flag);
	}

	public void insertFileMs(String code, String fileName) {
		ContentValues cv = new ContentValues();
		cv.put("msfile", fileName);
		putMyLib(code, cv);
	}

	public String getFileMs(String code) {
		Cursor c = mDB.getReadableDatabase().query("mylib", new String[] { "msfile" }, "code=?",
				new String[] { code }, null, null, null);
		// Null both when the row is missing and when msfile was never set.
		String file = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return file;
	}

	/**
	 * マイBOOKに登録 (downTime: ダウンロードしたファイルのupfiletime)
	 */
	public void insertMyLib(String code, String title, String libName, String downTime) {
		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("libname", libName);
		cv.put("downtime", downTime);
		putMyLib(code, cv);
	}

	public void deleteMyLib(String code) {
		// Removes the whole row, including its download flags and msfile.
		mDB.getWritableDatabase().delete("mylib", "code=?", new String[] { code });
	}

	public void deleteMyLib(String[] codes) {
		for (String code : codes) {
			deleteMyLib(code);
		}
	}

	private ArrayList<EBookMyLib> queryMyLib(String _where, String _arg) {
		ArrayList<EBookMyLib> list = new ArrayList<EBookMyLib>();
		Cursor c = mDB.getReadableDatabase().query("mylib",
				new String[] { "code", "title", "libname", "isdown|ispdf|isms" }, _where,
				new String[] { _arg }, null, null, "rowid");
		while (c.moveToNext()) {
			list.add(new EBookMyLib(c.getString(0), c.getString(1), c.getString(2), c.getInt(3)));
		}
		c.close();
		return list;
	}

	public EBookMyLib getMyLib(String code) {
		ArrayList<EBookMyLib> list = queryMyLib("code=?", code);
		// code is the primary key, so at most one row comes back.
		return list.isEmpty() ? null : list.get(0);
	}

	public ArrayList<EBookMyLib> getMyLibList(String libName) {
		return queryMyLib("libname=?", libName);
	}

	public void updateMyLib(String[] codes, String libName) {
		ContentValues cv = new ContentValues();
		cv.put("libname", libName);
		for (String code : codes) {
			// A code without a row is skipped, since update does not insert.
			mDB.getWritableDatabase().update("mylib", cv, "code=?", new String[] { code });
		}
	}

	/**
	 * 書籍リストにダウンロード済み(isdown)とダウンロード時のupfiletime(updowntime)を設定
	 */
	public void initDownInfo() {
		HashMap<String, HashMap<String, String>> bookList = EBookData.getIns().getBookList();
		Cursor c = mDB.getReadableDatabase().query("mylib", new String[] { "code", "downtime" },
				"isdown|ispdf|isms=1", null, null, null, null);
		while (c.moveToNext()) {
			HashMap<String, String> info = bookList.get(c.getString(0));
			// Codes no longer in the book list are skipped.
			if (info != null) {
				info.put(EBookData.BookListElement.isdown.toString(), "Y");
				info.put(EBookData.BookListElement.updowntime.toString(), c.getString(1));
			}
		}
		c.close();
	}

	// NEWをはがしたコードを保持
	public void initNewExcList() {
		ArrayList<String> list = EBookData.getIns().getNewExcCodeTable();
		// The list is cleared first so that after the load it matches the table exactly.
		list.clear();
		Cursor c = mDB.getReadableDatabase().query("newexc", new String[] { "code" }, null, null, null, null, null);
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
	}

	public void insertNewExc(String code) {
		ContentValues cv = new ContentValues();
		cv.put("code", code);
		// code is the primary key, so a repeated insert is ignored; the list is checked as well so
		// it keeps one entry per code.
		mDB.getWritableDatabase().insertWithOnConflict("newexc", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
		if (!EBookData.getIns().getNewExcCodeTable().contains(code)) {
			EBookData.getIns().getNewExcCodeTable().add(code);
		}
	}

	public int getMemIssueValueDB(String code) {
		Cursor c = mDB.getReadableDatabase().query("memissue", new String[] { "value" }, "code=?",
				new String[] { code }, null, null, null);
		// -1 marks a code with no stored value.
		int value = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return value;
	}

	public void insertMemIssueValueDB(String code, int sampleSize) {
		ContentValues cv = new ContentValues();
		cv.put("code", code);
		cv.put("value", sampleSize);
		// REPLACE overwrites any earlier value for the same code.
		mDB.getWritableDatabase().insertWithOnConflict("memissue", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * menuTypeの企業情報を入れ替える. kind: 0 DataBase, 1 DataSet, 2 ImgFirstSet, 3 LabelDate, 4 LatLong
	 */
	public void insertEnterpriseData(Context context, DataManager.MENU_TYPE menuType, ArrayList<DataBase> list) {
		SQLiteDatabase db = mDB.getWritableDatabase();
		// The delete and all inserts run in one transaction, so a failure midway leaves the
		// earlier rows for this menu type in place.
		db.beginTransaction();
		try {
			// This replaces rather than appends: every earlier row for this menu type is removed
			// first.
			db.delete("enterprise", "menutype=?", new String[] { menuType.name() });
			for (DataBase data : list) {
				// A plain DataBase, or any subclass not checked below, is stored as kind 0 with
				// data2 null.
				int kind = 0;
				String second = null;
				if (data instanceof DataSet) {
					kind = 1;
					second = ((DataSet) data).getSecondData();
				} else if (data instanceof ImgFirstSet) {
					kind = 2;
					second = ((ImgFirstSet) data).getImgLabel();
				} else if (data instanceof LabelDate) {
					kind = 3;
					second = ((LabelDate) data).getDate();
				} else if (data instanceof LatLong) {
					kind = 4;
					second = ((LatLong) data).getLongi();
				}
				ContentValues cv = new ContentValues();
				cv.put("menutype", menuType.name());
				cv.put("kind", kind);
				// The type is saved by name so processGetEnterpriseList can rebuild it with
				// valueOf; a null type stays null.
				cv.put("type", data.getType() == null ? null : data.getType().name());
				cv.put("data", data.getData());
				cv.put("data2", second);
				db.insert("enterprise", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void processGetEnterpriseList(DataManager.MENU_TYPE menuType, ArrayList<DataBase> list) {
		// The caller's list is cleared and refilled in place.
		list.clear();
		Cursor c = mDB.getReadableDatabase().query("enterprise", new String[] { "kind", "type", "data", "data2" },
				"menutype=?", new String[] { menuType.name() }, null, null, "_id");
		while (c.moveToNext()) {
			DataManager.DATA_TYPE type = c.isNull(1) ? null : DataManager.DATA_TYPE.valueOf(c.getString(1));
			String first = c.getString(2);
			String second = c.getString(3);
			// kind selects the subclass to rebuild, using the same numbers insertEnterpriseData
			// assigns; an unknown kind falls back to DataBase and drops data2.
			switch (c.getInt(0)) {
				case 1:
					list.add(new DataSet(type, first, second));
					break;
				case 2:
					list.add(new ImgFirstSet(type, first, second));
					break;
				case 3:
					list.add(new LabelDate(type, first, second));
					break;
				case 4:
					list.add(new LatLong(type, first, second));
					break;
				default:
					list.add(new DataBase(type, first));
			}
		}
		c.close();
	}
}
