/*
 * Reads a yes/no result from an XML response: every character is buffered, and at each end tag the
 * buffer is checked if the element is response, then cleared. Read isSuccess after parsing.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.helpers.DefaultHandler;

public class CommentFuncHandler extends DefaultHandler {

	final String TAG = "CommentFuncHandler";
	//document全体の値保存用
	StringBuilder mData = null;
	//現在の要素名
	String elName;

	private boolean isSuccess;

	final String RESPONSE_KEY = "response";

	public CommentFuncHandler() {
		mData = new StringBuilder();
		elName = null;
		isSuccess = false;
	}

	public void characters(char[] ch, int start, int length) {
		//要素が存在する場合はタグの値を保存
		mData.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName){

		EBookUtil.LogI(TAG, elName + " : " + mData.toString());

		//要素を無くす
		this.elName = null;


		if(localName.equals(RESPONSE_KEY)){
			// Only a trimmed Y counts as success. Any other text, including an empty element, sets
			// false, and with several response elements the last one decides.
			if(mData.toString().trim().equals("Y")){
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		}

		//タグに割り当てられたデータ削除
		mData.delete(0, mData.length());


	}


	public boolean isSuccess() {
		return isSuccess;
	}


}
