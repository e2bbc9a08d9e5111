package org.xwalk.core;

/** Stand-in for Crosswalk's XWalkResourceClient (see XWalkView): load progress and errors. */
public class XWalkResourceClient {
	public XWalkResourceClient(XWalkView view) {
	}

	public void onProgressChanged(XWalkView view, int progressInPercent) {
	}

	public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
	}
}
