/*
 * Builds CommentInfo objects from comment elements and appends them in document order to the
 * shared comment list in EBookDataViewer. A comment start tag creates a fresh mInfo, each child
 * end tag fills one field from the trimmed buffer, and the comment end tag hands the object to the
 * list and drops the reference.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.CommentInfo;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CommentHandler extends DefaultHandler {


	final String TAG = "CommentHandlerr";
	//document全体の値保存用
	StringBuilder mData = null;
	//現在の要素名
	String elName;

	final String RESPONSE_KEY = "response";

	private CommentInfo mInfo;

	public CommentHandler() {
		mData = new StringBuilder();
		elName = null;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {

		this.elName = localName;

		try {
			// Names that aren't CommentElement constants make valueOf throw; this is logged and
			// the element is otherwise ignored.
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
				// Nothing in this handler clears the list, so repeated parses add to what is
				// already there.
				EBookDataViewer.getIns().getCommentList().add(mInfo);
				mInfo = null;
				break;

			case idx:
				// A non-numeric idx throws NumberFormatException. It is logged, and idx keeps
				// whatever CommentInfo started with. A field element outside any comment finds
				// mInfo null, and that throw is logged the same way.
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
