/*
 * Static helpers shared across the app, grouped into networking, files, notifications, device and
 * screen, and dates. All HTTP goes through openConnection. connectServer and
 * connectServerForStringResponse always POST and block the caller. Bitmap fetches may use GET and
 * run on a new thread, which either hands the result to the main looper or is joined. Usage logs
 * are built from the login values and handed to LogTask. The only mutable shared state is
 * currentLocation, which requestLocation writes.
 */
package jp.cybevel.ebookset.cloud.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParserFactory;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.PM0006657.EBookEnterpr;
import jp.cybevel.ebookset.app1.PM0006657.EBookGlobalDialog;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.task.LogTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 共通ユーティリティ（通信、ファイル、端末・画面、日付）
 */
public class EBookUtil {

	static final String TAG = "EBookUtil";

	/** requestLocationが取得した現在位置 */
	public static Location currentLocation;

	/**
	 * Callback for image fetches. startThreadForBitmapResponse does not read the boolean it
	 * returns.
	 */
	public interface RunnableWithBitmapResponse {
		boolean run(Bitmap bitmap);
	}

	public interface RunnableWithLocation {
		void run(Location location);
	}

	/**
	 * Its return value becomes connectServerForStringResponse's result, so the callback decides
	 * success.
	 */
	public interface RunnableWithStringResponse {
		boolean run(String response);
	}

	public static void LogI(String _tag, String _msg) {
		Log.i(_tag, _msg);
	}

	public static void LogE(String _tag, String _msg) {
		Log.e(_tag, _msg);
	}

	// 通信 ########################

	/** GETはparamsをクエリに付け、POSTはフォーム本文として送る */
	private static HttpURLConnection openConnection(String _url, String _params, boolean _isGet) throws IOException {
		// Example: url "a?x=1" with params "y=2" becomes "a?x=1&y=2". Without a '?' in the url,
		// the params start the query.
		if (_isGet && _params != null && !_params.isEmpty()) {
			_url += (_url.contains("?") ? "&" : "?") + _params;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(_url).openConnection();
		// getOutputStream opens the connection, so the request property must be set before it. For
		// POST, _params must be non-null.
		if (!_isGet) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(_params.getBytes("UTF-8"));
			out.close();
		}
		return conn;
	}

	/** XML応答をSAXで解析する。handlerはlocalNameで判定するため名前空間を有効にする */
	public static boolean connectServer(String _url, String _params, DefaultHandler _handler) {
		HttpURLConnection conn = null;
		try {
			// Always POST. True means the whole response parsed; the parsed values live in
			// _handler, not in the return value.
			conn = openConnection(_url, _params, false);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(conn.getInputStream(), _handler);
			return true;
		} catch (Exception e) {
			LogE(TAG, "connectServer error : " + _url + " " + e.getMessage());
			return false;
		} finally {
			// Runs on success and failure alike.
			if (conn != null) conn.disconnect();
		}
	}

	public static boolean connectServerForStringResponse(String _url, String _params, Object _extra, RunnableWithStringResponse _callback) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(_url, _params, false);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads the whole body into memory before decoding it as UTF-8.
			for (int len; (len = in.read(buf)) != -1; ) out.write(buf, 0, len);
			in.close();
			// An exception thrown by the callback is caught below and also yields false.
			return _callback.run(out.toString("UTF-8"));
		} catch (Exception e) {
			LogE(TAG, "connectServerForStringResponse error : " + _url + " " + e.getMessage());
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private static Bitmap getBitmapResponse(String _url, String _params, boolean _isGet) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(_url, _params, _isGet);
			// decodeStream returns null for data it cannot decode, so null covers both network
			// failure and undecodable data.
			return BitmapFactory.decodeStream(conn.getInputStream());
		} catch (Exception e) {
			LogE(TAG, "getBitmapResponse error : " + _url + " " + e.getMessage());
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** 画像を別スレッドで取得し、取得できたらUIスレッドでcallbackを呼ぶ */
	public static void startThreadForBitmapResponse(final String _url, final String _params, Object _extra,
			final RunnableWithBitmapResponse _callback, final boolean _isGet) {
		// When the bitmap is null the callback is never invoked, so callers get no failure signal.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmapResponse(_url, _params, _isGet);
				if (bitmap != null) {
					// Posting to the main looper lets the callback touch views.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							_callback.run(bitmap);
						}
					});
				}
			}
		}).start();
	}

	/** 画像を別スレッドで取得し、終わるまで待つ（UIスレッドからも呼べる） */
	public static Bitmap getBitmapResponseFromThread(final String _url, final String _params, Object _extra, final boolean _isGet) {
		// A one-element array lets the worker hand back its result. join makes the worker's write
		// visible here.
		final Bitmap[] result = new Bitmap[1];
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				result[0] = getBitmapResponse(_url, _params, _isGet);
			}
		});
		thread.start();
		try {
			// Blocks the calling thread until the fetch ends.
			thread.join();
		} catch (InterruptedException e) {
			LogE(TAG, "getBitmapResponseFromThread error : " + e.getMessage());
		}
		// If the wait was interrupted, this can still be null while the fetch goes on.
		return result[0];
	}

	/** 閲覧ログ（PDF/MSを開いた時） */
	public static void requestLog(Context _context, String _code) {
		// open_time is taken now and close_time again inside the other overload, so both times are
		// nearly the same moment.
		requestLog(_context, _code, "d", getCurrentDateTimeString());
	}

	/** 利用ログ（ログイン中のみ）。閉じた時刻は今 */
	public static void requestLog(Context _context, String _code, String _downloadWay, String _openTime) {
		String id = EBookDataViewer.getLoginEmId(_context);
		String uid = EBookDataViewer.getLoginUId(_context);
		// Sends nothing when either login value is null or empty.
		if (uid == null || "".equals(uid) || id == null || "".equals(id)) return;
		// The device value is chosen by screen size. The whole string becomes the POST body in
		// LogTask.
		new LogTask().execute((EBookDataViewer.isLargeScreen() ? "device=android_tab" : "device=android_phone")
				+ "&code=" + _code + "&id=" + id + "&uid=" + uid + "&download_way=" + _downloadWay + "&open_time=" + _openTime
				+ "&close_time=" + getCurrentDateTimeString());
	}

	public static String getDeviceSn(Context _context) {
		// ANDROID_ID from the system secure settings.
		return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// ファイル ########################

	/** 外部ストレージのアプリ領域（外部アプリのビューアに渡すファイル用）。親ディレクトリは作成する */
	private static File getExternalFile(String _path) {
		File file = new File(EBookApplication.getInstance().getExternalFilesDir(null), _path);
		file.getParentFile().mkdirs();
		return file;
	}

	public static boolean unzip(File _zip, File _dir) {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(_zip))) {
			// The trailing separator stops a sibling such as "dir2" from passing the prefix check
			// for "dir".
			String root = _dir.getCanonicalPath() + File.separator;
			byte[] buf = new byte[8192];
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				File file = new File(_dir, entry.getName());
				// Any entry whose resolved path leaves _dir ends the unzip with false. Files
				// already written stay on disk.
				if (!file.getCanonicalPath().startsWith(root)) return false;
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parents are created because an entry may come before its directory entry, or the
				// archive may have no directory entry at all.
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					// Reads only the current entry, because the stream returns -1 at the end of
					// each entry.
					for (int len; (len = in.read(buf)) != -1; ) out.write(buf, 0, len);
				}
			}
			return true;
		} catch (IOException e) {
			LogE(TAG, "unzip error : " + e.getMessage());
			return false;
		}
	}

	/** 解凍後に残ったzipを削除する */
	public static void delFiles(File _dir) {
		// listFiles gives null when _dir is not a directory or cannot be read.
		File[] files = _dir.listFiles();
		if (files == null) return;
		for (File file : files) {
			// Only direct children ending in .zip are removed; subfolders are not searched.
			if (file.getName().endsWith(".zip")) file.delete();
		}
	}

	public static void delDir(File _dir) {
		EBookEnterpr.deleteDir(_dir);
	}

	public static File getPdfLocalDir() {
		return getExternalFile(EBookDataViewer.PATH_DOWNLOAD_PDF);
	}

	public static File getPdfFile(String _code) {
		// PDFs are stored flat by code; for example, code A1 gives A1.pdf.
		return new File(getPdfLocalDir(), _code + ".pdf");
	}

	public static void delPdf(String _code) {
		getPdfFile(_code).delete();
	}

	public static File getMsFileOriginal(String _code, String _fileName) {
		// MS files sit in one folder per code, and delMs removes that folder as a whole.
		return getExternalFile(EBookDataViewer.PATH_DOWNLOAD_MS + _code + "/" + _fileName);
	}

	public static void delMs(String _code) {
		delDir(getExternalFile(EBookDataViewer.PATH_DOWNLOAD_MS + _code));
	}

	/** 外部プレイヤーで再生するEPUB動画のコピー先 */
	public static File getEpubVideoFile(String _path) {
		// The path is scoped by the code EPubTask holds at call time.
		return getExternalFile("ebook_video/" + EPubTask.getCurCode() + "/" + _path);
	}

	// 通知・ランチャー ########################

	/** ランチャーのバッジ（BADGE_COUNT_UPDATEを受ける端末のみ） */
	public static void setBadge(Context _context, int _count) {
		// Launchers that do not listen for this broadcast ignore it.
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", _count);
		intent.putExtra("badge_count_package_name", _context.getPackageName());
		intent.putExtra("badge_count_class_name", getLauncherClass(_context).getName());
		_context.sendBroadcast(intent);
	}

	public static Class<?> getLauncherClass(Context _context) {
		try {
			// Takes the launcher activity's class name from the package manager's launch intent
			// and loads that class.
			return Class.forName(_context.getPackageManager().getLaunchIntentForPackage(_context.getPackageName())
					.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			LogE(TAG, "getLauncherClass error : " + e.getMessage());
			return null;
		}
	}

	public static int getLauncherIconResourceId(Context _context) {
		return _context.getApplicationInfo().icon;
	}

	/** 通知（ID 1234）。タップでkeysAndValuesをextraにしてランチャーを開く */
	public static void showNotification(Context _context, String[] _keysAndValues, String _title, String _message, boolean _sound) {
		NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sound and silent notifications use separate channel ids, because a channel's importance
		// cannot be changed after it is created.
		String channel = _sound ? "sound" : "silent";
		// Channels exist from API 26. Creating a channel again with the same id does not reset its
		// importance.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(channel, _context.getString(R.string.app_name),
					_sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW));
		}
		Intent intent = new Intent(_context, getLauncherClass(_context));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Keys and values alternate, so an odd length throws on the last key.
		for (int i = 0; _keysAndValues != null && i < _keysAndValues.length; i += 2) {
			intent.putExtra(_keysAndValues[i], _keysAndValues[i + 1]);
		}
		EBookCommonData.NotificationIconSetting setting = EBookCommonData.NOTIFICATION_ICON_SETTING;
		// && binds tighter than ||. USE_WHITE_ICON always picks the white icon, while the Lollipop
		// variant picks it only on API 21 and up.
		boolean white = setting == EBookCommonData.NotificationIconSetting.USE_WHITE_ICON
				|| setting == EBookCommonData.NotificationIconSetting.USE_WHITE_ICON_FROM_LOLLIPOP && Build.VERSION.SDK_INT >= 21;
		// Request code 0 with FLAG_UPDATE_CURRENT means each new notification replaces the extras
		// of the earlier pending intent.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, channel)
				.setSmallIcon(white ? R.drawable.icon_white : getLauncherIconResourceId(_context))
				.setContentTitle(_title)
				.setContentText(_message)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		if (_sound) builder.setDefaults(Notification.DEFAULT_SOUND);
		// A fixed id means each notification replaces the one shown before it.
		nm.notify(1234, builder.build());
	}

	/** EBookGlobalDialogを開く。既に開いていれば9001でメッセージを追加する */
	public static void showGlobalDialog(Context _context, String[] _keysAndValues, String _message) {
		EBookGlobalDialog dialog = EBookCommonData.getGlobalDialog();
		// When a dialog is already open, the message goes to that dialog's handler and no new
		// activity starts.
		if (dialog != null) {
			dialog.getHandler().obtainMessage(9001, _message).sendToTarget();
			return;
		}
		// The keys and values reach the dialog through a static field, not through the intent.
		EBookGlobalDialog.keysAndValues = _keysAndValues;
		EBookDataViewer.putGcmMsg(_context, _message);
		Intent intent = new Intent(_context, EBookGlobalDialog.class);
		intent.putExtra("extragcm", _message);
		// NEW_TASK is needed because _context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(intent);
	}

	// 端末・画面 ########################

	/** 最終位置があればすぐ返し、無ければ1回だけ取得して返す。いずれも位置を1回更新する */
	public static void requestLocation(Context _context, final RunnableWithLocation _callback) {
		LocationManager lm = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
		// true limits the choice to enabled providers. With none enabled, no callback is ever
		// made.
		String provider = lm.getBestProvider(new Criteria(), true);
		if (provider == null) return;
		try {
			Location last = lm.getLastKnownLocation(provider);
			final boolean hasLast = last != null;
			if (hasLast) {
				currentLocation = last;
				_callback.run(last);
			}
			lm.requestSingleUpdate(provider, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					currentLocation = location;
					// Skipped when the callback already received the last known fix, so it runs
					// only once.
					if (!hasLast) _callback.run(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			}, Looper.getMainLooper());
		} catch (SecurityException e) {
			// Missing location permission surfaces here, and the callback is then not called.
			LogE(TAG, "requestLocation error : " + e.getMessage());
		}
	}

	public static void hideSoftKeyboard(Activity _activity) {
		InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's token, so it works whichever view holds focus.
		imm.hideSoftInputFromWindow(_activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/** ダイアログ表示前のViewにも使えるよう、表示後にフォーカスして開く */
	public static void showSoftKeyboard(final View _view) {
		// Posting delays the focus request until the view has been attached.
		_view.post(new Runnable() {
			@Override
			public void run() {
				_view.requestFocus();
				InputMethodManager imm = (InputMethodManager) _view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(_view, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	public static void startApplicationMarket(Context _context, String _packageName) {
		try {
			// Tries the store app first, then falls back to the store's web page.
			_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _packageName)));
		} catch (ActivityNotFoundException e) {
			_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + _packageName)));
		}
	}

	/** アプリへテキストを共有し、未インストールならWeb版を開く */
	private static void sendMessage(Context _context, String _packageName, String _text, String _webUrl) {
		try {
			// setPackage limits the share to that one app. If it is not installed, startActivity
			// throws and the web URL opens instead.
			_context.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
					.setPackage(_packageName).putExtra(Intent.EXTRA_TEXT, _text));
		} catch (ActivityNotFoundException e) {
			_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_webUrl)));
		}
	}

	private static String encode(String _text) {
		try {
			// Every Java runtime supports UTF-8, so the raw-text fallback is not reached in
			// practice.
			return URLEncoder.encode(_text, "UTF-8");
		} catch (IOException e) {
			return _text;
		}
	}

	public static void sendMessageToLine(Context _context, String _text) {
		sendMessage(_context, "jp.naver.line.android", _text, "https://line.me/R/msg/text/?" + encode(_text));
	}

	public static void sendMessageToTwitter(Context _context, String _text) {
		sendMessage(_context, "com.twitter.android", _text, "https://twitter.com/intent/tweet?text=" + encode(_text));
	}

	public static void sendMessageToFacebook(Context _context, String _text) {
		// The web fallback shares the configured link, not _text; _text reaches only the installed
		// app.
		sendMessage(_context, "com.facebook.katana", _text,
				"https://www.facebook.com/sharer/sharer.php?u=" + encode(EBookAddData.getIns().getUrlSnsLink()));
	}

	/**
	 * 左上を基点にviewを拡大縮小して幅をtargetWidthに合わせる。keepRatioでなければ高さはtargetHeight（-1は等倍）。
	 * 縦に占める大きさは下余白で合わせる。
	 */
	public static void fitViewScaleToTargetSize(View _view, int _targetWidth, boolean _keepRatio, int _targetHeight) {
		// The view must already be laid out, since a width of 0 gives an infinite scale. Example:
		// width 200 to target 300 gives scaleX 1.5; with keepRatio and height 100, the bottom
		// margin becomes 50.
		float scaleX = (float) _targetWidth / _view.getWidth();
		float scaleY = _keepRatio ? scaleX : _targetHeight < 0 ? 1f : (float) _targetHeight / _view.getHeight();
		// A top-left pivot makes the view grow right and down.
		_view.setPivotX(0);
		_view.setPivotY(0);
		_view.setScaleX(scaleX);
		_view.setScaleY(scaleY);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) _view.getLayoutParams();
		// Scaling does not change the layout size, so this margin makes the parent reserve the
		// extra height. Below scale 1 the margin is negative and pulls the following views up.
		params.bottomMargin = (int) (_view.getHeight() * (scaleY - 1));
		_view.setLayoutParams(params);
	}

	/** frameの中身をViewPagerと丸ボタンに置き換え、intervalMsごとに次のページへ送る */
	public static void applyViewPagerAndRadioGroup(FrameLayout _frame, PagerAdapter _adapter, final long _intervalMs) {
		Context context = _frame.getContext();
		// Anything already in the frame is dropped.
		_frame.removeAllViews();
		final ViewPager pager = new ViewPager(context);
		pager.setAdapter(_adapter);
		final RadioGroup group = new RadioGroup(context);
		group.setOrientation(LinearLayout.HORIZONTAL);
		final int count = _adapter.getCount();
		for (int i = 0; i < count; i++) {
			RadioButton button = new RadioButton(context);
			// The buttons are indicators only; tapping them does not change the page.
			button.setClickable(false);
			group.addView(button);
		}
		_frame.addView(pager);
		_frame.addView(group, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// An empty adapter gets no checked indicator and no auto-advance, which also avoids the
		// modulo by zero below.
		if (count < 1) return;
		((RadioButton) group.getChildAt(0)).setChecked(true);
		// Keeps the checked button in step with both swipes and automatic moves.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton) group.getChildAt(position)).setChecked(true);
			}
		});
		pager.postDelayed(new Runnable() {
			@Override
			public void run() {
				// frameから外れたら止める
				if (pager.getParent() == null) return;
				// Wraps around: with 3 pages, position 2 goes to 0.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
				pager.postDelayed(this, _intervalMs);
			}
		}, _intervalMs);
	}

	/** fromからtoまで数字を増やして表示する */
	public static void setChangingNumberText(final TextView _view, final long _from, final long _to, int _durationMs) {
		// Animates a fraction from 0 to 1, and the shown number is derived from it.
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(_durationMs);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Example: from 10 to 20 at fraction 0.5 shows 10 + round(5.0) = 15.
				_view.setText(String.valueOf(_from + Math.round((_to - _from) * (double) animation.getAnimatedFraction())));
			}
		});
		animator.start();
	}

	// 無限スクロール（件数を大きく取り、中央から始める）
	private static final int INFINITE_SCROLL_COUNT = 10000;

	/**
	 * Adapters report this many items so that the list seems endless.
	 */
	public static int getCountOfInfiniteScroll() {
		return INFINITE_SCROLL_COUNT;
	}

	public static int getPositionFromInfiniteScroll(int _position, int _size) {
		// Maps an adapter position back to a real item. _size must be positive.
		return _position % _size;
	}

	public static int getItemOfInfiniteScroll(int _index, int _size) {
		// Starts near the centre at a multiple of _size, so the result maps back to _index.
		// Example: size 3 gives 5000 - 2 = 4998, and 4998 + 1 maps to item 1.
		int center = INFINITE_SCROLL_COUNT / 2;
		return center - center % _size + _index;
	}

	public static int getColor(Context _context, int _colorResId) {
		return ContextCompat.getColor(_context, _colorResId);
	}

	/** "#RRGGBB"（#なしも可） */
	public static int getColor(String _hex) {
		// Example: "ff0000" becomes "#ff0000". parseColor throws on text it cannot read.
		return Color.parseColor(_hex.startsWith("#") ? _hex : "#" + _hex);
	}

	/** contextのResourcesの言語を切り替えて返す */
	public static Resources createNewResources(Context _context, Locale _locale) {
		// Updates the context's own Resources in place and returns that same object, so every user
		// of it sees the new locale.
		Resources res = _context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = _locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/** 端末の言語に戻す */
	public static void createNewDefaultResources(Context _context) {
		// Uses the system's locale, not the app's current one.
		createNewResources(_context, Resources.getSystem().getConfiguration().locale);
	}

	/** keyの値がvalueの最初の要素。無ければnull */
	public static JSONObject getJsonObject(JSONArray _array, String _key, String _value) throws JSONException {
		// A null array yields null. A missing key reads as an empty string through optString.
		for (int i = 0; _array != null && i < _array.length(); i++) {
			JSONObject object = _array.getJSONObject(i);
			if (object.optString(_key).equals(_value)) return object;
		}
		return null;
	}

	public static DataManager.MENU getMenuValueOf(String _name) {
		try {
			// An unknown name and a null name both end in the catch and give null.
			return DataManager.MENU.valueOf(_name);
		} catch (Exception e) {
			return null;
		}
	}

	/** 逆順列（result[array[i]] = i） */
	public static int[] getSymmetricIntArray(int[] _array) {
		int[] result = new int[_array.length];
		// Entries must be distinct values in 0..length-1. Example: [2,0,1] gives [1,2,0].
		for (int i = 0; i < _array.length; i++) result[_array[i]] = i;
		return result;
	}

	public static boolean isMovieLink(String _url) {
		// The query and fragment are cut off before the extension is checked. Example:
		// "Clip.MP4?x=1" checks "clip.mp4" and counts as a movie link.
		return _url.toLowerCase(Locale.US).split("[?#]")[0].matches(".*\\.(mp4|m4v|3gp|3g2|mov|avi|wmv|flv|webm|mkv)");
	}

	/** HTMLタグを含めば改行を<br>にして返し、普通の文章ならnull */
	public static String getHtmlText(String _text) {
		// Any '<' followed by a letter or '/' and closed by '>' counts as a tag. (?s) lets the
		// match span lines.
		if (_text == null || !_text.matches("(?s).*<[a-zA-Z/][^>]*>.*")) return null;
		return _text.replace("\n", "<br>");
	}

	// 日付 ########################

	private static final String FORMAT_DATE = "yyyy-MM-dd";
	private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	public static String getCurrentDateString() {
		return getDateString(new Date());
	}

	public static String getCurrentDateTimeString() {
		// A fresh formatter on each call means no formatter is shared between threads. It uses the
		// default locale and time zone.
		return new SimpleDateFormat(FORMAT_DATE_TIME).format(new Date());
	}

	public static String getDateString(Date _date) {
		return new SimpleDateFormat(FORMAT_DATE).format(_date);
	}

	private static Date parse(String _format, String _text) {
		try {
			// Null means the text did not fit the format, so callers must check for it.
			return new SimpleDateFormat(_format).parse(_text);
		} catch (ParseException e) {
			LogE(TAG, "parse error : " + _text);
			return null;
		}
	}

	public static Date parseFromDateString(String _text) {
		return parse(FORMAT_DATE, _text);
	}

	public static Date parseFromDateTimeString(String _text) {
		return parse(FORMAT_DATE_TIME, _text);
	}
}
