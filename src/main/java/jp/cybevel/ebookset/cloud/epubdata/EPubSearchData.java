/*
 * Pairs a page number with the text of one search hit; both are set once and then only read.
 */
package jp.cybevel.ebookset.cloud.epubdata;

/**
 * 検索結果の1件（ページと前後の文）
 */
public class EPubSearchData {

	private int mPage;
	private String mData;

	public EPubSearchData(int page, String data) {
		mPage = page;
		mData = data;
	}

	public int getPage() {
		return mPage;
	}

	public String getData() {
		return mData;
	}
}
