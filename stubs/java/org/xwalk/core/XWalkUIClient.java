package org.xwalk.core;

/** Stand-in for Crosswalk's XWalkUIClient (see XWalkView): page-load and JavaScript dialog callbacks. */
public class XWalkUIClient {
	public enum LoadStatus {
		FINISHED
	}

	public enum JavascriptMessageType {
		/**
		 * Alerts only; Crosswalk also has confirm, prompt and before-unload dialogs.
		 */
		JAVASCRIPT_ALERT
	}

	public XWalkUIClient(XWalkView view) {
	}

	public void onPageLoadStarted(XWalkView view, String url) {
	}

	public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
	}

	/** Returns false: the WebView shows the dialog itself. */
	public boolean onJavascriptModalDialog(XWalkView view, JavascriptMessageType type, String url, String message,
			String defaultValue, XWalkJavascriptResult result) {
		return false;
	}
}
