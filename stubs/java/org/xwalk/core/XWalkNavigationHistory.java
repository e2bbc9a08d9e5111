package org.xwalk.core;

import android.webkit.WebView;

/** Stand-in for Crosswalk's XWalkNavigationHistory (see XWalkView): the WebView's back and forward list. */
public class XWalkNavigationHistory {
	public enum Direction {
		BACKWARD, FORWARD
	}

	private final WebView mWebView;

	XWalkNavigationHistory(WebView webView) {
		mWebView = webView;
	}

	public boolean canGoBack() {
		return mWebView.canGoBack();
	}

	public boolean canGoForward() {
		return mWebView.canGoForward();
	}

	public void navigate(Direction direction, int steps) {
		mWebView.goBackOrForward(direction == Direction.BACKWARD ? -steps : steps);
	}
}
