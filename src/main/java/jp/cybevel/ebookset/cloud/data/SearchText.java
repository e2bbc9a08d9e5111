/*
 * Pairs a page number with the text shown for one hit; neither can change after construction.
 */
package jp.cybevel.ebookset.cloud.data;

/**
 * One search hit in the viewer's result list: its page and the text around it.
 */
public class SearchText {
	private int mPage;
	private String mText;

	public SearchText(int page, String text) {
		mPage = page;
		mText = text;
	}

	public int getPage() {
		return mPage;
	}

	public String getText() {
		return mText;
	}
}
