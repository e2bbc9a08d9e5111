/*
 * Holds one spine file path, set at construction and only read afterward.
 */
package jp.cybevel.ebookset.cloud.epubdata;

/**
 * spineの1ファイル（スキームなしの絶対パス）
 */
public class EPubFileData {

	private String mPath;

	public EPubFileData(String path) {
		mPath = path;
	}

	public String getPath() {
		return mPath;
	}
}
