/*
 * Turns a login XML reply into the shared login state on EBookDataViewer. The constructor resets
 * uid, emid and login code first, so a reply with no result element leaves the login at none. When
 * a result element ends, its text picks the outcome; when agent_code ends, its text becomes the
 * login emid. The buffer is cleared after every end tag.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class LoginHandler extends DefaultHandler {

	final String TAG = "LoginHandler";

	StringBuilder mData = null;

	final String RESPONSE_KEY = "response";
	final String RESULT_KEY = "result";
	final String EMID_KEY   = "agent_code";
	final String UID_KEY   = "uid";

	String elName;
	String mAid;

	/**
	 * aid is stored as the login uid only when the result is Y.
	 */
	public LoginHandler(String aid){
		mData = new StringBuilder();
		elName = null;

		EBookDataViewer.setLoginUid(null);
		EBookDataViewer.setLoginEmid(null);
		EBookDataViewer.setLoginCode(EBookDataViewer.LoginCode.none);		

		mAid = aid;		
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {

		elName = localName;

	}

	@Override
	public void characters(char[] ch, int start, int length) {

		if ( elName != null ){
			mData.append(ch, start, length);	
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {

		EBookUtil.LogI(TAG, elName + " : " + mData.toString());

		elName = null;

		if ( localName.equals(RESULT_KEY)){
			String result = mData.toString().trim();

			// Example: "N" gives fail, "key_false" gives key_fail, and "Y" gives success with uid
			// set to mAid. Any other text leaves the code as it was.
			if ( "N".equals(result)){
				EBookDataViewer.setLoginUid(null);
				EBookDataViewer.setLoginCode(EBookDataViewer.LoginCode.fail);
			}
			else if ( "key_false".equals(result) ){
				EBookDataViewer.setLoginUid(null);
				EBookDataViewer.setLoginCode(EBookDataViewer.LoginCode.key_fail);
			}
			else if ( "Y".equals(result) ){
				EBookDataViewer.setLoginUid(mAid);
				EBookDataViewer.setLoginCode(EBookDataViewer.LoginCode.success);
			}

		}
		else if ( localName.equals(EMID_KEY)){
			String emid = mData.toString().trim();

			// An empty or whitespace-only agent_code is stored as null, not as an empty string.
			if ( emid == null || "".equals(emid) ){
				EBookDataViewer.setLoginEmid(null);
			}
			else{
				EBookDataViewer.setLoginEmid(emid);
			}

		}

		// Clearing here keeps text of sibling elements from running together.
		mData.delete(0, mData.length());		
	}
}
