/*
 * Handles the preview login reply. The constructor resets uid, emid and login code to null or
 * none. When a result element ends, "true" gives success with uid set to the given aid, and
 * "false" gives fail with uid null. Any other text, or no result element, leaves the code
 * unchanged.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PreivewLoginHandler extends DefaultHandler {

	final String TAG = "LoginHandler";

	StringBuilder mData = null;

	final String RESPONSE_KEY = "response";
	final String RESULT_KEY = "result";
	final String EMID_KEY   = "agent_code";
	final String UID_KEY   = "uid";

	String elName;
	String mAid;

	public PreivewLoginHandler(String aid){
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

		// elName is the name of the last element started, which can differ from localName when
		// elements are nested.
		EBookUtil.LogI(TAG, elName + " : " + mData.toString());

		elName = null;

		if ( localName.equals(RESULT_KEY)){
			String result = mData.toString().trim();

			if ( "false".equals(result)){
				EBookDataViewer.setLoginUid(null);
				EBookDataViewer.setLoginCode(EBookDataViewer.LoginCode.fail);
			}
			else if ( "true".equals(result) ){
				EBookDataViewer.setLoginUid(mAid);
				EBookDataViewer.setLoginCode(EBookDataViewer.LoginCode.success);
			}

		}

		// Clearing after each end tag keeps text of sibling elements from running together.
		mData.delete(0, mData.length());		
	}
}
