/*
 * Holds one spine file's page range for a layout: its start page and page count, fixed at
 * construction.
 */
package jp.cybevel.ebookset.cloud.epubdata;

/**
 * 1ファイルの開始ページ（1から）とページ数
 */
public class EPubPageData {

	private int mStartPage;
	private int mPages;

	public EPubPageData(int startPage, int pages) {
		mStartPage = startPage;
		mPages = pages;
	}

	public int getStartPage() {
		return mStartPage;
	}

	public int getPages() {
		return mPages;
	}
}
