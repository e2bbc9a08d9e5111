/*
 * Holds one mylib row as read by queryMyLib: code, title, library name and the OR of the three
 * download flags.
 */
package jp.cybevel.ebookset.cloud.db;

/**
 * マイBOOKの1行
 */
public class EBookMyLib {

	private String mBookCode;
	private String mTitle;
	private String mLibName;
	private int mIsDown;

	public EBookMyLib(String _code, String _title, String _libName, int _isDown) {
		mBookCode = _code;
		mTitle = _title;
		mLibName = _libName;
		mIsDown = _isDown;
	}

	public String getBookCode() {
		return mBookCode;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getLibName() {
		return mLibName;
	}

	/**
	 * Returns an int, not a boolean: nonzero means at least one download flag is set.
	 */
	public int isDown() {
		return mIsDown;
	}
}
