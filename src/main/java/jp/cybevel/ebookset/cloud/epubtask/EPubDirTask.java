/*
 * Finds the reading direction of a reflowable EPUB by loading its content files one at a time into
 * a hidden WebView. Script run on each page reports a direction through the jshandler bridge into
 * forwardDirProcess. The calls go in this order: startDirProcess loads the first file, onPageJs
 * injects and runs the detector on each loaded page, and forwardDirProcess either loads the next
 * file or finishes. At most five files are tried. A found direction is saved to the database,
 * after which the handler receives message 100002.
 */
package jp.cybevel.ebookset.cloud.epubtask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;

import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubData;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

/**
 * EPubDirTask
 * 
 * EPUB3リフローの時Javascriptで読み取り方向を取得 先頭から最大5ファイルを読み込んで方向を判定
 */
public class EPubDirTask {

	final String TAG = "EPubDirTask";

	Context mContext;
	WebView mWebView;
	Handler mHandler;

	String mCode;

	ProgressDialog mProgress;
	String mDir;

	int mCurIdx;
	private ArrayList<String> mFileList;
	int mFileLen;

	/**
	 * EPubDirTask
	 * 
	 * @param context
	 * @param webView
	 * @param handler
	 * @param code
	 */
	public EPubDirTask(Context context, WebView webView, Handler handler, String code) {
		super();
		mContext = context;
		mWebView = webView;
		mHandler = handler;
		mCode = code;

		mFileList = new ArrayList<String>();
	}

	/**
	 * startDirProcess
	 * 
	 * 方向判定の処理を開始
	 */
	public void startDirProcess() {
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();

		mWebView.setVisibility(View.INVISIBLE);

		// Uses the navigation file list when the book has one; otherwise it uses the book's file
		// list converted to paths.
		if (EPubDBManager.getInstance(mContext).isNav(mCode)) {
			mFileList = EPubDBManager.getInstance(mContext).getNavFile(mCode);
		} else {
			ArrayList<EPubFileData> flist = EPubDBManager.getInstance(mContext)
					.getFileList(mCode);
			if (flist != null) {
				mFileList = EPubUtil.convertToFileData(flist);
				flist.clear();
			}
		}

		// Loads the first file here, after which mCurIdx points at the next one. An empty list
		// ends at once with no direction found.
		if (mFileList != null && mFileList.size() > 0) {
			mCurIdx = 0;
			mFileLen = mFileList.size();
			mWebView.loadUrl(EPubDataViewer.URL_SCHEME + mFileList.get(mCurIdx));
			++mCurIdx;
		} else {
			mDir = "0";
			endProcess();
		}
	}

	/**
	 * forwardDirProcess
	 * 
	 * @param dir
	 */
	public void forwardDirProcess(String dir) {
		if (dir == null || dir.equals("") || dir.equals("undefined")|| dir.equals("0")) {
			// Empty, "undefined" or "0" means no direction was found. Example: with 3 files all
			// reporting nothing, indices 1 and 2 are loaded next, then mCurIdx reaches 3 and
			// processing ends with "0".
			if (mCurIdx < mFileLen && mCurIdx<5) {
				mWebView.loadUrl(EPubDataViewer.URL_SCHEME
						+ mFileList.get(mCurIdx));
				++mCurIdx;
			} else {
				mDir = "0";
				endProcess();
			}
		} else {
			mDir = dir;
			endProcess();
		}
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * onPageJs
	 * 
	 * @param wv
	 */
	public void onPageJs(WebView wv) {
		// The first call defines the functions in the page, and the second call runs them. The
		// order matters because getDirJs must exist before it is called.
		wv.loadUrl("javascript:" + EPubData.getStyleJs() + getDirJs());
		wv.loadUrl("javascript:getDirJs();");
	}

	/**
	 * 処理終了
	 */
	private void endProcess() {
		EPubUtil.LogI(TAG,"end task : " + mDir);
		// "0" means no direction was detected, so nothing is written to the library record.
		if (mDir != null && !mDir.equals("0")) {
			EPubDBManager.getInstance(mContext).updateMyLibDir(mCode, mDir);
		}
		mProgress.dismiss();
		mFileList.clear();
		mProgress = null;
		mWebView.setVisibility(View.GONE);

		// nextAction
		mHandler.sendEmptyMessage(100002);
	}

	String getDirJs() {
		StringBuilder sb = new StringBuilder();
		sb.append(" function getDirJs(){");

		sb.append(" var dir;");

		// Tries the computed writing mode first, where horizontal-tb becomes 0. Otherwise it tries
		// the epub-writing-mode style on the html element, then the direction and dir of body and
		// then of html.
		sb.append("dir = window.getComputedStyle(document.body).getPropertyValue('-webkit-writing-mode');");
		sb.append("if(dir){if(dir == 'horizontal-tb'){ dir=0; }}");
		sb.append("else{");
		sb.append("dir = getStyle(document.getElementsByTagName('body')[0].parentNode,'epub-writing-mode');}");
		sb.append("if(dir){}");
		sb.append("else if(document.body.style.direction){ dir=document.body.style.direction;  }");
		sb.append("else if(document.body.dir){ dir=document.body.dir; }");
		sb.append("else if(document.body.parentNode.style.direction){ dir=document.body.parentNode.style.direction; }");
		sb.append("else if(document.body.parentNode.dir){ dir=document.body.parentNode.dir; }");

		sb.append(" jshandler.getDir( dir ); } ");

		return sb.toString();

	}
}
