/*
 * Holds one memo row; the idx is the row key that update and delete calls use, and only the text
 * can change after construction.
 */
package jp.cybevel.ebookset.cloud.data;

/**
 * One page memo, a row of EBookViewerDBManager.
 */
public class MemoData {
	private long mIdx;
	private String mData;

	public MemoData(long idx, String data) {
		mIdx = idx;
		mData = data;
	}

	public long getIdx() {
		return mIdx;
	}

	public String getData() {
		return mData;
	}

	public void setData(String data) {
		mData = data;
	}
}
