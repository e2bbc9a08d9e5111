/*
 * Holds one file's page range, fixed at construction: its index in the book, the first page it
 * covers and how many pages it holds.
 */
package jp.cybevel.ebookset.cloud.data;

/**
 * EPubPagingTaskが数えた1ファイルのページ範囲
 */
public class EPubPagingData {

	private int mFileIdx;
	private int mStartPage;
	private int mPageCount;

	public EPubPagingData(int fileIdx, int startPage, int pageCount) {
		mFileIdx = fileIdx;
		mStartPage = startPage;
		mPageCount = pageCount;
	}

	public int getFileIdx() {
		return mFileIdx;
	}

	public int getStartPage() {
		return mStartPage;
	}

	public int getPageCount() {
		return mPageCount;
	}
}
