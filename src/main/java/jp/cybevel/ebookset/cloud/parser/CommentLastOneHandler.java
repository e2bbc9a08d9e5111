/*
 * Parses comment elements into CommentInfo objects like the list handler, but inserts each one at
 * the head of the shared EBookDataViewer comment list. A comment start tag creates mInfo, child
 * end tags fill its fields from the trimmed buffer, and the comment end tag inserts it. It is used
 * so a newly fetched comment shows before the ones already held.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.CommentInfo;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CommentLastOneHandler extends DefaultHandler {


	final String TAG = "CommentHandlerr";
	//document全体の値保存用
	StringBuilder mData = null;
	//現在の要素名
	String elName;

	final String RESPONSE_KEY = "response";

	private CommentInfo mInfo;

	public CommentLastOneHandler() {
		mData = new StringBuilder();
		elName = null;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {

		this.elName = localName;

		try {
			switch (EBookDataViewer.CommentElement.valueOf(localName)) {
			case comment:
				mInfo = new CommentInfo();
				break;


			
			default:
				break;
			}
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error startElement " + e.getMessage());
		}
	}

	public void characters(char[] ch, int start, int length) {
		
		if( this.elName != null ){
			//要素が存在する場合はタグの値を保存
			mData.append(ch, start, length);
		}
		
	}

	public void endElement(String uri, String localName, String qName){

		EBookUtil.LogI(TAG, elName + " : " + mData.toString());

		//要素を無くす
		this.elName = null;


		try {
			String val = mData.toString().trim();

			switch (EBookDataViewer.CommentElement.valueOf(localName)) {
			case comment:
				// Index 0 shifts existing entries back by one. If the response holds comments A
				// then B, the list begins B, A, followed by the old entries.
				EBookDataViewer.getIns().getCommentList().add(0, mInfo);
				mInfo = null;
				break;

			case idx:
				// A non-numeric idx throws and is logged, and a field outside a comment hits a
				// null mInfo. In both cases that field is skipped.
				mInfo.setIdx(Integer.parseInt(val));
				break;
			case content:
				mInfo.setContent(val);
				break;
			case user_name:
				mInfo.setUser_name(val);
				break;
			case user_id:
				mInfo.setUser_id(val);
				break;
			case date:
				mInfo.setDate(val);
				break;
			
			default:
				break;
			}

		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error endElement " + e.getMessage());
		}

		//タグに割り当てられたデータ削除
		mData.delete(0, mData.length());

	}


}
