/*
 * Holds one table-of-contents entry, a display name and an href, both set once at construction.
 */
package jp.cybevel.ebookset.cloud.epubdata;

/**
 * 目次の1項目（hrefはスキームなしの絶対パス＋#アンカー）
 */
public class EPubNavData {

	private String mName;
	private String mHref;

	public EPubNavData(String name, String href) {
		mName = name;
		mHref = href;
	}

	public String getName() {
		return mName;
	}

	public String getHref() {
		return mHref;
	}
}
