/*
 * Pulls the uptime value out of an XML response with SAX callbacks. A start tag records the
 * element name, text is buffered while that name is set, and each end tag logs the buffer, keeps
 * it trimmed if the element is uptime, then clears both. After parsing, getNewUptime gives the
 * last uptime seen, or null if there was none.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CheckUptimeHandler extends DefaultHandler {

	final String TAG = "BaseHandler";
	//document全体の値保存用
	StringBuilder mData = null;
	//現在の要素名
	String elName;

	String mNewUptime;

	public CheckUptimeHandler() {
		mData = new StringBuilder();
		elName = null;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {

		this.elName = localName;

	}

	
	public void characters(char[] ch, int start, int length) {
		
		// elName is null between an end tag and the next start tag, so whitespace between elements
		// never reaches the buffer.
		if( this.elName != null ){
			//要素が存在する場合はタグの値を保存
			mData.append(ch, start, length);
		}
		
	}

	
	public void endElement(String uri, String localName, String qName){

		EBookUtil.LogI(TAG, elName + " : " + mData.toString());

		try {
			if("uptime".equals(localName)){
				mNewUptime = mData.toString().trim();
			}

		} catch (Exception e) {
		}


		//要素を無くす
		this.elName = null;

		//タグに割り当てられたデータ削除
		mData.delete(0, mData.length());

	}

	public String getNewUptime() {
		return mNewUptime;
	}


}
