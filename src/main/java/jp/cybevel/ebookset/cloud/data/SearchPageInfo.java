/*
 * Keeps a page's width and height as given, plus a hit count that stays zero until setResultCnt is
 * called.
 */
package jp.cybevel.ebookset.cloud.data;

/**
 * Search summary of one page: its XL image size and the number of hits.
 */
public class SearchPageInfo {
	private float mWidth;
	private float mHeight;
	private int mResultCnt;

	public SearchPageInfo(float width, float height) {
		mWidth = width;
		mHeight = height;
	}

	public void setResultCnt(int cnt) {
		mResultCnt = cnt;
	}
}
