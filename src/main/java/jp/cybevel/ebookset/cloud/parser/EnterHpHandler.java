/*
 * Saves the trimmed text of the address and web_type elements as the parser closes each one. Each
 * getter returns null when its element never appeared.
 */
package jp.cybevel.ebookset.cloud.parser;

/**
 * Webリンクの応答 (address: URL, web_type: "1"で外部ブラウザ)
 */
public class EnterHpHandler extends BaseHandler {

	private String mAddress;
	private String mWebType;

	@Override
	public void endElement(String uri, String localName, String qName) {
		if ("address".equals(localName)) {
			mAddress = mData.toString().trim();
		} else if ("web_type".equals(localName)) {
			mWebType = mData.toString().trim();
		}
		super.endElement(uri, localName, qName);
	}

	public String getAddress() {
		return mAddress;
	}

	public String getWebType() {
		return mWebType;
	}
}
