/*
 * Lazily created singleton over the memo and pen tables, keyed by book code and page. Each pen
 * stroke is one row whose points are stored as a comma list. Strokes load into three parallel
 * lists of points, drawable paths and settings that share indexes, and are saved back from the
 * point and setting lists. Callers keep those lists and a page list in memory; the pen insert and
 * delete calls update that page list along with the table.
 */
package jp.cybevel.ebookset.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.MemoData;
import jp.cybevel.ebookset.cloud.view.viewdata.PenSetting;
import jp.cybevel.ebookset.cloud.view.viewdata.Point;

/**
 * ビューアDB管理 (ページのメモ, ペン)
 */
public class EBookViewerDBManager {

	private static EBookViewerDBManager mIns;
	private EBookDB mDB;

	private EBookViewerDBManager(Context context) {
		mDB = new EBookDB(context.getApplicationContext());
	}

	public static EBookViewerDBManager getInstance(Context context) {
		if (mIns == null) {
			mIns = new EBookViewerDBManager(context);
		}
		return mIns;
	}

	private String[] args(String _code, int _page) {
		return new String[] { _code, String.valueOf(_page) };
	}

	// メモかペンのあるページ一覧
	private ArrayList<Integer> getPageList(String _table, String _code) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		// The leading true makes the query DISTINCT, so a page with several memos or strokes
		// appears once; no order is requested.
		Cursor c = mDB.getReadableDatabase().query(true, _table, new String[] { "page" }, "code=?",
				new String[] { _code }, null, null, null, null);
		while (c.moveToNext()) {
			list.add(c.getInt(0));
		}
		c.close();
		return list;
	}

	public ArrayList<Integer> getMemoPageList(String code) {
		return getPageList("memo", code);
	}

	public ArrayList<Integer> getPenPageList(String code) {
		return getPageList("pen", code);
	}

	private ArrayList<MemoData> queryMemo(String _where, String[] _args) {
		ArrayList<MemoData> list = new ArrayList<MemoData>();
		Cursor c = mDB.getReadableDatabase().query("memo", new String[] { "idx", "data" }, _where, _args,
				null, null, "idx");
		while (c.moveToNext()) {
			list.add(new MemoData(c.getLong(0), c.getString(1)));
		}
		c.close();
		return list;
	}

	public ArrayList<MemoData> getMemoList(String code, int page) {
		return queryMemo("code=? AND page=?", args(code, page));
	}

	public long insertMemo(String code, int page, String text) {
		ContentValues cv = new ContentValues();
		cv.put("code", code);
		cv.put("page", page);
		cv.put("data", text);
		// Returns the new idx, or -1 when the insert fails.
		return mDB.getWritableDatabase().insert("memo", null, cv);
	}

	public MemoData getMemo(long rowId) {
		ArrayList<MemoData> list = queryMemo("idx=?", new String[] { String.valueOf(rowId) });
		return list.isEmpty() ? null : list.get(0);
	}

	public void updateMemo(long idx, String text) {
		ContentValues cv = new ContentValues();
		cv.put("data", text);
		mDB.getWritableDatabase().update("memo", cv, "idx=?", new String[] { String.valueOf(idx) });
	}

	public void delMemo(long idx) {
		mDB.getWritableDatabase().delete("memo", "idx=?", new String[] { String.valueOf(idx) });
	}

	// ページの線をリストに追加. 座標と太さをratio倍し, xをgapずらす
	private void loadPen(String _code, int _page, ArrayList<ArrayList<Point>> _penList, ArrayList<Path> _pathList,
			ArrayList<PenSetting> _settingList, float _ratio, int _gap) {
		Cursor c = mDB.getReadableDatabase().query("pen", new String[] { "color", "width", "points" },
				"code=? AND page=?", args(_code, _page), null, null, "idx");
		while (c.moveToNext()) {
			// Points are stored as "x,y,x,y,", and split drops the trailing empty field.
			String[] xy = c.getString(2).split(",");
			ArrayList<Point> points = new ArrayList<Point>();
			Path path = new Path();
			// i + 1 < length skips an unpaired last value. Example: "10,20,30,40," with ratio 0.5
			// and gap 100 gives points (105,10) and (115,20).
			for (int i = 0; i + 1 < xy.length; i += 2) {
				Point point = new Point((int) (Integer.parseInt(xy[i]) * _ratio) + _gap,
						(int) (Integer.parseInt(xy[i + 1]) * _ratio));
				// The first point starts the path; every later point draws a line from the one
				// before it.
				if (i == 0) {
					path.moveTo(point.x, point.y);
				} else {
					path.lineTo(point.x, point.y);
				}
				points.add(point);
			}
			_penList.add(points);
			_pathList.add(path);
			// Width is scaled by the same ratio as the points; the int cast truncates, so width 1
			// at ratio 0.5 becomes 0.
			_settingList.add(new PenSetting(c.getInt(0), (int) (c.getInt(1) * _ratio)));
		}
		c.close();
	}

	public void processPenCheck(String code, int page, ArrayList<ArrayList<Point>> penList, ArrayList<Path> pathList,
			ArrayList<PenSetting> settingList) {
		// Portrait pages load at stored size with no offset.
		loadPen(code, page, penList, pathList, settingList, 1f, 0);
	}

	/**
	 * 見開きの片側. 2ページ目(isFirst=false)は見開き幅の半分右へ
	 */
	public void processPenCheckLand(String code, int page, ArrayList<ArrayList<Point>> penList,
			ArrayList<Path> pathList, ArrayList<PenSetting> settingList, boolean isFirst, float screenRatio) {
		// Example: with a landscape width of 1600, the second page's points shift right by 800
		// after scaling.
		loadPen(code, page, penList, pathList, settingList, screenRatio,
				isFirst ? 0 : EBookDataViewer.getWidthLand() / 2);
	}

	// fromIdx番目以降の線を入れ替える
	private void savePen(String _code, int _page, int _fromIdx, ArrayList<ArrayList<Point>> _penList,
			ArrayList<PenSetting> _settingList) {
		SQLiteDatabase db = mDB.getWritableDatabase();
		// Delete and re-insert run in one transaction, so a failure leaves the page's previous
		// strokes in place.
		db.beginTransaction();
		try {
			// Strokes below fromIdx stay as stored; rows from fromIdx on are replaced by the list
			// entries at the same positions, so the lists must still hold every stroke in index
			// order.
			db.delete("pen", "code=? AND page=? AND idx>=?",
					new String[] { _code, String.valueOf(_page), String.valueOf(_fromIdx) });
			for (int i = _fromIdx, len = _penList.size(); i < len; i++) {
				StringBuilder sb = new StringBuilder();
				for (Point point : _penList.get(i)) {
					// Every point is followed by a comma, which is the trailing-comma format
					// loadPen expects.
					sb.append(point.x).append(',').append(point.y).append(',');
				}
				ContentValues cv = new ContentValues();
				cv.put("code", _code);
				cv.put("page", _page);
				// idx is the list position, and loadPen orders by it to restore the stroke order.
				cv.put("idx", i);
				// settingList must have an entry at every index of penList.
				cv.put("color", _settingList.get(i).color);
				cv.put("width", _settingList.get(i).width);
				cv.put("points", sb.toString());
				db.insert("pen", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void processPenEdit(String code, int page, int editIdx, ArrayList<ArrayList<Point>> penList,
			ArrayList<PenSetting> settingList) {
		// Rewrites only the strokes from editIdx on.
		savePen(code, page, editIdx, penList, settingList);
	}

	public void processPenDelAndInsert(String code, int page, ArrayList<ArrayList<Point>> penList,
			ArrayList<PenSetting> settingList) {
		// Rewrites every stroke of the page.
		savePen(code, page, 0, penList, settingList);
	}

	public void processPenInsert(String code, int page, ArrayList<ArrayList<Point>> penList,
			ArrayList<PenSetting> settingList, List<Integer> penPages) {
		savePen(code, page, 0, penList, settingList);
		// The page is added to the caller's list only once.
		if (!penPages.contains(page)) {
			penPages.add(page);
		}
	}

	public void processPenDel(String code, int page, List<Integer> penPages) {
		mDB.getWritableDatabase().delete("pen", "code=? AND page=?", args(code, page));
		// Integer.valueOf makes this remove by value rather than by index.
		penPages.remove(Integer.valueOf(page));
	}
}
