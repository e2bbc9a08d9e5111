/*
 * Shows one book's cover and details from the in-memory book list, and lets the user read it
 * online through EBookBridge or download it. The download task is chosen by book type and reports
 * back to mHandler. On success mHandler records the file in the database, files the book under the
 * "MyBook1" shelf and shows a message. While alive, the activity registers itself with
 * EBookCommonData and sets the detail-start flag; onDestroy clears both.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookData.BookListElement;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.task.DownloadTaskPdf;
import jp.cybevel.ebookset.cloud.task.RequestDownloadZipTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 書籍詳細。ライブラリの書籍タップで開き、オンライン閲覧・マイ本棚へのダウンロードを行う。
 * 戻るとライブラリの表示状態（extra）を付けてEBookMainTopを作り直す
 */
public class EBookDetail extends EBookBaseLayoutActivity {

	private static final String TAG = "EBookDetail";

	/**
	 * Book code from the intent. It is the key into the book list, the database and the file
	 * helpers.
	 */
	private String mCode;
	private String mBookType;
	/**
	 * The book's row from EBookData's book list, keyed by BookListElement names.
	 */
	private HashMap<String, String> mInfo;

	/**
	 * Runs on the main thread with the results of the tasks started in onClickButtonDownload.
	 * Every success ends in addMyLib, and every failure in the download-error alert.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			EBookUtil.LogI(TAG, "handleMessage " + msg.what);
			EBookDBManager db = EBookDBManager.getInstance(EBookDetail.this);
			switch (msg.what) {
			case 7001: // 画像・音声
				db.insertDown(mCode, true);
				addMyLib();
				break;
			case 7003: // PDF・MS
				if (EBookDataViewer.BOOK_LIST_KEY_BOOKTYPE_MS.equals(mBookType)) {
					// PDFの保存先に落としたものを元のファイル名へ移す
					String name = Uri.parse(mInfo.get(BookListElement.link.toString())).getLastPathSegment();
					// The name stored in the database is the link's last path segment, the same
					// name the file is renamed to, so the record and the file agree.
					EBookUtil.getPdfFile(mCode).renameTo(EBookUtil.getMsFileOriginal(mCode, name));
					db.insertMs(mCode, true);
					db.insertFileMs(mCode, name);
				} else {
					db.insertPdf(mCode, true);
				}
				addMyLib();
				break;
			case EPubTask.MSG_IMPORT_OK:
				addMyLib();
				break;
			case 7002:
			case 7004:
			case EPubTask.MSG_IMPORT_FAIL:
				showAlertDialog(R.string.msg_download_error);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_detail);
		EBookCommonData.setDetailAct(this);
		EBookDataViewer.setDetailStart(true);

		mCode = getIntent().getStringExtra("extraBookCode");
		mBookType = getIntent().getStringExtra("bookType");
		// The code must be in EBookData's book list, because every field shown below is read from
		// this map.
		mInfo = EBookData.getIns().getBookList().get(mCode);
		// 詳細を開いた本はNEWをはがす
		if ("Y".equals(mInfo.get(BookListElement.isnew.toString()))) {
			EBookDBManager.getInstance(this).insertNewExc(mCode);
		}

		setViewsForTheme(mInfo.get(BookListElement.title.toString()));
		((ImageView) findViewById(R.id.img_detail_cover)).setImageBitmap(EBookData.getIns().getCoverImage(this, mCode));
		((TextView) findViewById(R.id.txt_detail_author)).setText(mInfo.get(BookListElement.author.toString()));
		((TextView) findViewById(R.id.txt_detail_publisher)).setText(mInfo.get(BookListElement.publisher.toString()));
		((TextView) findViewById(R.id.txt_detail_summary)).setText(mInfo.get(BookListElement.summary.toString()));

		// オンラインで読めるのはHTMLのみ。ストリーム専用はダウンロードなし
		boolean isHtml = EBookDataViewer.BOOK_LIST_KEY_BOOKTYPE_HTML.equals(mBookType);
		findViewById(R.id.btn_detail_read).setVisibility(isHtml ? View.VISIBLE : View.GONE);
		if (isHtml && EBookDataViewer.BOOK_LIST_KEY_DOWNWAY_STREAM.equals(mInfo.get(BookListElement.downloadWay.toString()))) {
			findViewById(R.id.btn_detail_download).setVisibility(View.GONE);
		}
	}

	public void onClickButtonRead(View v) {
		// A book that is already downloaded may open offline. The bridge receives isDown under
		// "libisdownkey".
		boolean isDown = EBookDBManager.getInstance(this).isDownload(mCode);
		if (!isDown && !EBookData.getIns().isNetwork(this)) {
			showAlertDialog(R.string.msg_no_network);
			return;
		}
		Intent intent = new Intent(this, EBookBridge.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("bookcodekey", mCode);
		intent.putExtra("libnamekey", EBookDataViewer.SHARED_VALUE_EMPTY_FROM_MY_LIB);
		intent.putExtra("libisdownkey", isDown);
		startActivity(intent);
		// ビューアからはブリッジがEBookMainTopを開き直す
		finish();
	}

	public void onClickButtonDownload(View v) {
		// Every book type needs the network here. The task chosen below posts its result to
		// mHandler.
		if (!EBookData.getIns().isNetwork(this)) {
			showAlertDialog(R.string.msg_no_network);
			return;
		}
		// PDFはpdfLink、EPUB・MSはlinkのファイル
		String link = mInfo.get(BookListElement.link.toString());
		if (EBookDataViewer.BOOK_LIST_KEY_BOOKTYPE_PDF.equals(mBookType)) {
			new DownloadTaskPdf(this, mHandler, mInfo.get(BookListElement.pdfLink.toString())).execute(mCode);
		} else if (EBookDataViewer.BOOK_LIST_KEY_BOOKTYPE_MS.equals(mBookType)) {
			new DownloadTaskPdf(this, mHandler, link).execute(mCode);
		} else if ("EPUB".equals(mBookType)) {
			new EPubTask(this, mHandler, link).execute(mCode);
		} else {
			// 画像zip → 音声zip、完了 7001 / 失敗 7002
			new RequestDownloadZipTask(this, mHandler).execute(mCode);
		}
	}

	/**
	 * ダウンロード済みとしてマイ本棚に登録
	 */
	private void addMyLib() {
		// Always files the book under the base shelf "MyBook1", together with its upload time.
		EBookDBManager.getInstance(this).insertMyLib(mCode, mInfo.get(BookListElement.title.toString()), EBookCaseList.BASE_LIB,
				mInfo.get(BookListElement.upfiletime.toString()));
		showAlertDialog(R.string.lib_msg_down_ok);
	}

	@Override
	public void onBackPressed() {
		// Passes on every extra this activity received, with "link" set to DataManager.MENU.make.
		// CLEAR_TOP removes any activities above an existing EBookMainTop.
		Intent intent = new Intent(this, EBookMainTop.class);
		intent.putExtras(getIntent());
		// 10001 の最初のメニューをカタログにして、元のページを開く
		intent.putExtra("link", DataManager.MENU.make.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClickButtonBack(View _view) {
		onBackPressed();
	}

	/**
	 * Public, so whoever holds the instance registered in EBookCommonData can close the screen.
	 */
	public void finishFromTop() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super, undoing the registration made in onCreate, so EBookCommonData
		// keeps no finished activity.
		EBookCommonData.setDetailAct(null);
		EBookDataViewer.setDetailStart(false);
		super.onDestroy();
	}

	private void showAlertDialog(int _mess) {
		// The single button only closes the alert; no action follows.
		new AlertDialog.Builder(this).setMessage(_mess).setNegativeButton(R.string.yes, null).show();
	}
}
