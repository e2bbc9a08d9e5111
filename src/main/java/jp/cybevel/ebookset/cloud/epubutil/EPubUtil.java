/*
 * Static helpers for the EPUB viewer: logging forwarded to EBookUtil, conversions from stored
 * spine files to path lists and to a fallback table of contents, a bitmap of the WebView area on
 * screen, the naming rule for image-wrapper HTML, and a device check based on EPubDataViewer.
 */
package jp.cybevel.ebookset.cloud.epubutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubdata.EPubNavData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * EPUB共通処理
 */
public class EPubUtil {

	public static void LogI(String tag, String msg) {
		EBookUtil.LogI(tag, msg);
	}

	public static void LogE(String tag, String msg) {
		EBookUtil.LogE(tag, msg);
	}

	/**
	 * spineのファイルパス一覧（順番どおり）
	 */
	public static ArrayList<String> convertToFileData(ArrayList<EPubFileData> files) {
		ArrayList<String> list = new ArrayList<String>();
		for(EPubFileData file : files) list.add(file.getPath());
		return list;
	}

	/**
	 * 目次のない本の目次（ファイル名を項目名にする）
	 */
	public static ArrayList<EPubNavData> convertToNavData(ArrayList<EPubFileData> files) {
		ArrayList<EPubNavData> list = new ArrayList<EPubNavData>();
		// Each entry is named by its file name, for example "/b/OEBPS/ch1.xhtml" becomes
		// "ch1.xhtml", and links to the whole file with no anchor.
		for(EPubFileData file : files) list.add(new EPubNavData(new File(file.getPath()).getName(), file.getPath()));
		return list;
	}

	/**
	 * WebViewの見えている部分の画像（めくりアニメーション用）
	 */
	public static Bitmap getBitmapForVisibleRegion(WebView webView) {
		// A view that hasn't been laid out has zero size, and Bitmap.createBitmap rejects zero
		// sizes, so null is returned instead.
		if(webView.getWidth() == 0 || webView.getHeight() == 0) return null;
		Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Shifting by the scroll offset draws the part now on screen at the bitmap's origin.
		canvas.translate(-webView.getScrollX(), -webView.getScrollY());
		webView.draw(canvas);
		return bitmap;
	}

	/**
	 * 画像だけのspine項目を表示するHTMLのパス（画像と同じディレクトリ）
	 */
	public static String getSingleName(String path, int idx) {
		// Example: "/b/img/p1.jpg" with index 3 becomes "/b/img/p1.jpg_3.html".
		return path + "_" + idx + ".html";
	}

	/**
	 * falseの端末ではEPubPagingTaskがファイルに段組みを書き込む
	 */
	public static boolean isNormalDevice() {
		return !EPubDataViewer.IsBadLoadDev();
	}
}
