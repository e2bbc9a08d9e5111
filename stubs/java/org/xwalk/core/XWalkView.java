package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Stand-in for the Crosswalk browser engine's XWalkView (org.xwalk.core is served by no
 * registry): a frame holding an android.webkit.WebView that does the loading, with Crosswalk's
 * UI and resource callbacks fed from the WebView's.
 */
public class XWalkView extends FrameLayout {
	public static final int RELOAD_NORMAL = 0;

	final WebView mWebView;
	private XWalkUIClient mUIClient;
	private XWalkResourceClient mResourceClient;
	private final XWalkNavigationHistory mHistory;

	public XWalkView(Context context) {
		super(context);
		mWebView = new WebView(context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mHistory = new XWalkNavigationHistory(mWebView);
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (mUIClient != null) mUIClient.onPageLoadStarted(XWalkView.this, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Every stop is reported as FINISHED, even after a load error, where Crosswalk
				// reports a failed load as FAILED.
				if (mUIClient != null) mUIClient.onPageLoadStopped(XWalkView.this, url, XWalkUIClient.LoadStatus.FINISHED);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (mResourceClient != null) mResourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (mResourceClient != null) mResourceClient.onProgressChanged(XWalkView.this, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return mUIClient != null && mUIClient.onJavascriptModalDialog(XWalkView.this,
						XWalkUIClient.JavascriptMessageType.JAVASCRIPT_ALERT, url, message, null, new XWalkJavascriptResult() {});
			}
		});
	}

	public void load(String url, String content) {
		if (content == null) {
			mWebView.loadUrl(url);
		} else {
			mWebView.loadDataWithBaseURL(url, content, "text/html", "utf-8", null);
		}
	}

	public void setNetworkAvailable(boolean networkUp) {
		mWebView.setNetworkAvailable(networkUp);
	}

	public void setUIClient(XWalkUIClient client) {
		mUIClient = client;
	}

	public void setResourceClient(XWalkResourceClient client) {
		mResourceClient = client;
	}

	public XWalkNavigationHistory getNavigationHistory() {
		return mHistory;
	}

	public void reload(int mode) {
		// The mode is ignored, so no reload here bypasses the cache as Crosswalk's ignore-cache
		// mode does.
		mWebView.reload();
	}
}
