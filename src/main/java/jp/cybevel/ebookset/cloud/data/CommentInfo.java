/*
 * Holds one book comment, filled through setters; setUser_name and setUser_id take the snake_case
 * field names.
 */
package jp.cybevel.ebookset.cloud.data;

/**
 * 本のコメント1件
 */
public class CommentInfo {
	private int mIdx;
	private String mContent;
	private String mUserName;
	private String mUserId;
	private String mDate;

	public void setIdx(int _idx) {
		mIdx = _idx;
	}

	public void setContent(String _content) {
		mContent = _content;
	}

	public void setUser_name(String _userName) {
		mUserName = _userName;
	}

	public void setUser_id(String _userId) {
		mUserId = _userId;
	}

	public void setDate(String _date) {
		mDate = _date;
	}
}
