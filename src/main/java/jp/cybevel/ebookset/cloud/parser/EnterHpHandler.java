package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Webリンクの応答 (address: URL, web_type: "1"で外部ブラウザ)
 */
public class EnterHpHandler extends DefaultHandler {

	final String TAG = "EnterHpHandler";
	StringBuilder mData = null;
	String elName;

	private String mAddress;
	private String mWebType;

	public EnterHpHandler() {
		mData = new StringBuilder();
		elName = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		elName = localName;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (elName != null) {
			mData.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		EBookUtil.LogI(TAG, localName + " : " + mData.toString());
		if ("address".equals(localName)) {
			mAddress = mData.toString().trim();
		} else if ("web_type".equals(localName)) {
			mWebType = mData.toString().trim();
		}
		elName = null;
		mData.delete(0, mData.length());
	}

	public String getAddress() {
		return mAddress;
	}

	public String getWebType() {
		return mWebType;
	}
}
