/*
 * Extracts one contact value from an XML response: start tags set elName, text is buffered while
 * it is set, and the end tag of a tel or email element stores the buffer in mContact. Each end tag
 * then clears elName and the buffer, and getContact returns the stored value, or null if neither
 * element appeared.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class EnterContactHandler extends DefaultHandler {


	final String TAG = "EnterContactHandler";
	//document全体の値保存用
	StringBuilder mData = null;
	//現在の要素名
	String elName;

	private String mContact;

	public EnterContactHandler() {
		mData = new StringBuilder();
		elName = null;
		mContact = null;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {

		this.elName = localName;

		EBookUtil.LogI(TAG, "start" + elName);


	}

	public void characters(char[] ch, int start, int length) {
		
		if( this.elName != null ){
			//要素が存在する場合はタグの値を保存
			mData.append(ch, start, length);
		}
		
	}

	public void endElement(String uri, String localName, String qName){

		try{

			switch (localName) {
			case "tel":
			case "email":
				// The value is not trimmed, so whitespace inside the element stays. If both tel
				// and email appear, the later one wins.
				mContact = mData.toString();

				EBookUtil.LogI(TAG, elName + " : " + mContact);
				break;

			default:
				break;
			}
		}
		catch (Exception e) {
			EBookUtil.LogE(TAG, "error endElement " + e.getMessage());
		}

		//要素を無くす
		this.elName = null;

		try{
			//タグに割り当てられたデータ削除
			mData.delete(0, mData.length());
		}
		catch (Exception e) {
		}


	}

	public String getContact(){
		return mContact;
	}


}
