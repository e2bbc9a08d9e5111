/*
 * Loading screen that starts the app. It clears the cache, registers any Firebase token through
 * GcmTask, then either follows an enterprise URL carrying a book code and page or, after 1.5 s,
 * begins loading data for the library. mHandler drives a chain of background tasks: MSG_LIB starts
 * MenuColorTask; 410004 copies the menu color into the shared themeColor and starts
 * FooterMenuTask; 410001 stores the footer list and opens either the library or the single-book
 * viewer before finishing. A URL launch first closes other open screens, then MSG_SINGLE_START
 * runs BookSingleTask for the code.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDB;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.task.BookSingleTask;
import jp.cybevel.ebookset.cloud.task.FooterMenuTask;
import jp.cybevel.ebookset.cloud.task.GcmTask;
import jp.cybevel.ebookset.cloud.task.MenuColorTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookEnterpr extends EBookBaseActivity {

	final String TAG = "EBookEnterpr";
	/**
	 * Read by other screens, such as the search dialog, which switches to black icons when this is
	 * not "base"; it is set on 410004.
	 */
	public static String themeColor = "";
	public final static String EXTRA_SHOULD_TOP = "should_top";

	final int MSG_LIB = 100;
	final int MSG_SINGLE_START = 103;
	/**
	 * Filled from EBookData on 410001, before the library or viewer is opened.
	 */
	public static ArrayList<HashMap<String, String>> footerList;
	/**
	 * Keeps these defaults until checkUrlScheme reads a code and page from the launch URL.
	 */
	int mSchemePage = 1;
	String mSchemeCode = "";

	private GoogleApiClient client;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_loading);
		
		EBookDB.setShouldDelEpub(false);
		// キャッシュの削除
		trimCache(this);

		// No registration task runs while getToken returns null.
		String token = FirebaseInstanceId.getInstance().getToken();
		if (token != null) {
			Log.d(TAG, "token received");
			GcmTask task = new GcmTask(this, mHandler);

			task.execute(token);
		}

		// A successful URL check has already queued MSG_SINGLE_START, so the library path is
		// queued only when there is no URL.
		if (checkUrlScheme() == false) {

			mHandler.sendEmptyMessageDelayed(MSG_LIB, 1500);
		}

		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

	}

	/**
	 * Finishes each open screen recorded in EBookCommonData before the book from the URL is
	 * loaded, which happens 1.5 s later.
	 */
	private void startFromUrlScheme() {
		if (EBookCommonData.getBridgeAct() != null) {
			EBookCommonData.getBridgeAct().finishFromTop();
		}

		if (EBookCommonData.getDetailAct() != null) {
			EBookCommonData.getDetailAct().finishFromTop();
		}

		if (EBookCommonData.getViewer() != null) {
			EBookCommonData.getViewer().finishFromTop();
		}

		if (EBookCommonData.getEpubViewer() != null) {
			EBookCommonData.getEpubViewer().finishFromTop();
		}

		if (EBookCommonData.getEpubImgViewer() != null) {
			EBookCommonData.getEpubImgViewer().finishFromTop();
		}

		if (EBookCommonData.getEBookMain() != null) {
			EBookCommonData.getEBookMain().finishFromTop();
		}

		mHandler.sendEmptyMessageDelayed(MSG_SINGLE_START, 1500);
	}

	/**
	 * Returns true when a code and page were read. Uri query parameters are tried first; if that
	 * throws, for example when parseInt gets a missing or non-numeric page, and the scheme is
	 * "enterprise", the raw string is parsed; a string that can't be parsed either gives false.
	 * Every true result also calls startFromUrlScheme.
	 */
	private boolean checkUrlScheme() {
		boolean result = false;
		Intent intent = getIntent();
		if (intent != null) {
			String scheme = null;
			boolean isEnterprise = false;
			try {
				scheme = intent.getScheme();
				EBookUtil.LogI(TAG, "scheme : " + scheme);
				isEnterprise = "enterprise".equals(scheme);

				Uri uri = intent.getData();
				if (uri != null) {
					mSchemeCode = uri.getQueryParameter("code");
					mSchemePage = Integer.parseInt(uri
							.getQueryParameter("page"));
					EBookUtil.LogI(TAG, "check scheme code : " + mSchemeCode
							+ ", page : " + mSchemePage);
					result = true;
					startFromUrlScheme();
				}
			} catch (Exception e) {
				result = false;
			}

			// getData()から取得できなかった場合、URL文字列から直接解析する
			if (result == false && isEnterprise) {
				try {
					String url = intent.getDataString();
					String searchWord = "code=";
					String searchWord2 = "&";
					String searchWord3 = "page=";
					String searchWord4 = ":";

					int startIndex = 0;
					int endIndex = 0;
					startIndex = url.indexOf(searchWord) + searchWord.length();
					endIndex = url.indexOf(searchWord2, startIndex);
					String code = url.substring(startIndex, endIndex);
					startIndex = endIndex + searchWord2.length() + searchWord3.length();
					endIndex = url.lastIndexOf(searchWord4);
					String page = url.substring(startIndex, endIndex);

					mSchemeCode = code;
					mSchemePage = Integer.parseInt(page);

					result = true;

					startFromUrlScheme();
				} catch (Exception e) {
					result = false;
				}
			}
		}
		return result;

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only calls super, so a URL delivered to a running instance is not parsed; getIntent
		// still returns the first intent.
		super.onNewIntent(intent);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LIB:
				// ライブラリーへ遷移
				EBookDataViewer.initIns();
				EBookData.initIns();

				EBookData.getIns().init();
				MenuColorTask task = new MenuColorTask(EBookEnterpr.this, mHandler);
				task.execute();
				break;
			case 310001:
				FooterMenuTask ftask = new FooterMenuTask(EBookEnterpr.this, mHandler);
				// Passes the URL code to FooterMenuTask; 410004 starts it without one.
				ftask.execute(mSchemeCode);

				break;

			case 410004:
				themeColor = EBookData.getIns().getmMenuColor();
				FooterMenuTask ftask1 = new FooterMenuTask(EBookEnterpr.this, mHandler);
				ftask1.execute();
				break;
			case 410005:
				showToast(R.string.msg_server_fail);
				break;
			case 410001:
				footerList = EBookData.getIns().getFooterList();
				// checkUrlScheme runs again here. On success it queues another MSG_SINGLE_START
				// through startFromUrlScheme, which removeMessages cancels before the viewer is
				// opened directly.
				if (!checkUrlScheme()) {
					startLib();
					finish();
				} else {
					mHandler.removeMessages(MSG_SINGLE_START);
					startViewer();
					EBookDataViewer.setIsOffline(true);
					finish();
				}
				break;
			case 410003:
				showToast(R.string.msg_server_fail);

				break;
			case MSG_SINGLE_START:
				// Resets shared data as MSG_LIB does, then loads the single book for mSchemeCode.
				EBookDataViewer.initIns();
				EBookData.initIns();

				EBookData.getIns().init();
				BookSingleTask jsmTaskS = new BookSingleTask(EBookEnterpr.this, mHandler);
				jsmTaskS.execute(mSchemeCode);
				break;
			case 310003:
				showToast(R.string.msg_server_fail);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 直接single起動
	 * 
	 */
	private void startViewer() {
		Intent intent;
		// A downloaded book opens without a network; otherwise a network is required, and a toast,
		// which outlasts this screen, says so when there is none.
		if (EBookDBManager.getInstance(this).isDownload(mSchemeCode)) {
			// libisdownkey is true only on this path, for a book that is already downloaded.
			intent = new Intent(this, EBookBridgeSingle.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// ライブラリーまで戻る
			intent.putExtra("bookcodekey", mSchemeCode);
			intent.putExtra(EBookBridgeSingle.EXTRA_URL_SCHEME_PAGE, mSchemePage);
			intent.putExtra("libisdownkey", true);
			startActivity(intent);
		} else  {
			if (EBookData.getIns().isNetwork(EBookEnterpr.this) == false) {
				showToast(R.string.msg_no_network);
				return;
			}
			if (EBookData.getIns().isNetwork(EBookEnterpr.this)) {
				intent = new Intent(this, EBookBridgeSingle.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// ライブラリーまで戻る
				intent.putExtra(EBookBridgeSingle.EXTRA_URL_SCHEME_PAGE, mSchemePage);
				intent.putExtra("bookcodekey", mSchemeCode);
				intent.putExtra(EBookBridgeSingle.EXTRA_URL_SCHEME_PAGE, mSchemePage);
				intent.putExtra("libisdownkey", false);
				startActivity(intent);
			} else {
				showAlertDialog(R.string.msg_error_downinfo);
			}
		}
	}

	/**
	 * ライブラリに遷移
	 * 
	 */
	void startLib() {

		// CLEAR_TOP returns to an existing library instance. The three GCM extras are copied from
		// this screen's launch intent so that a notification link reaches the library.
		Intent intent = new Intent(this, EBookMainTop.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// ライブラリーまで戻る
		intent.putExtra(EXTRA_SHOULD_TOP, true);

		intent.putExtra(GCMIntentService.KEY_LINK, getIntent().getStringExtra(GCMIntentService.KEY_LINK));
		intent.putExtra(GCMIntentService.KEY_LINK_TITLE, getIntent().getStringExtra(GCMIntentService.KEY_LINK_TITLE));
		intent.putExtra(GCMIntentService.KEY_IDX, getIntent().getStringExtra(GCMIntentService.KEY_IDX));

		Log.d(TAG, ""+EBookData.getIns().getFooterList());
		startActivity(intent);
	}

	// キャッシュを削除
	public static void trimCache(Context context) {
		// Any failure during deletion is swallowed so startup continues.
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes depth-first, because a directory must be empty before File.delete succeeds. It
	 * returns false at the first child that can't be deleted and leaves the rest. A plain file
	 * skips the loop and is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; ++i) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}


	public void showAlertDialog(int id) {
		new AlertDialog.Builder(this)
		.setCancelable(false) // 戻るキー無効
		.setMessage(id)
		.setNegativeButton(R.string.yes, null)
		.show();
	}
	private void showToast(int id){

		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("EBookEnterpr Page")
				.setUrl(Uri.parse("enterprise://")).build();
		return new Action.Builder(Action.TYPE_VIEW).setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
	}

	@Override
	public void onStart() {
		super.onStart();

		client.connect();
	}

	@Override
	public void onStop() {
		super.onStop();

		client.disconnect();
	}
}
