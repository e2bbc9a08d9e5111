/*
 * Opens the app's single SQLite file at schema version 1 and creates every table the first time it
 * is opened. mylib, memissue and newexc rows are keyed by book code, and memo rows by an
 * autoincrement idx. Pen rows have no primary key and are told apart by code, page and stroke idx.
 */
package jp.cybevel.ebookset.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 書棚DB (マイBOOK, ダウンロード, 企業情報キャッシュ, メモ, ペン)
 */
public class EBookDB extends SQLiteOpenHelper {

	private static boolean mShouldDelEpub = false;

	public EBookDB(Context context) {
		// Both managers build their own helper on this same file name, so they share one set of
		// tables.
		super(context, "ebook.db", null, 1);
	}

	public static void setShouldDelEpub(boolean shouldDelete) {
		mShouldDelEpub = shouldDelete;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// isdown: 画像ブック, ispdf: PDF, isms: MSファイル(msfile)
		db.execSQL("CREATE TABLE mylib (code TEXT PRIMARY KEY, title TEXT, libname TEXT, downtime TEXT,"
				+ " isdown INTEGER DEFAULT 0, ispdf INTEGER DEFAULT 0, isms INTEGER DEFAULT 0, msfile TEXT)");
		db.execSQL("CREATE TABLE memissue (code TEXT PRIMARY KEY, value INTEGER)");
		db.execSQL("CREATE TABLE newexc (code TEXT PRIMARY KEY)");
		// kind records which DataBase subclass a row was built from, and data2 holds that
		// subclass's second string.
		db.execSQL("CREATE TABLE enterprise (_id INTEGER PRIMARY KEY AUTOINCREMENT, menutype TEXT, kind INTEGER,"
				+ " type TEXT, data TEXT, data2 TEXT)");
		db.execSQL("CREATE TABLE memo (idx INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, page INTEGER, data TEXT)");
		// points: "x,y,x,y,..." (縦画面のビットマップ座標)
		db.execSQL("CREATE TABLE pen (code TEXT, page INTEGER, idx INTEGER, color INTEGER, width INTEGER, points TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
