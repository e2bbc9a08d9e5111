/*
 * Parses a yes/no XML reply. When a response element ends, its trimmed text sets
 * EBookDataViewer.setSecretLogin to true only for exactly "Y", and to false for anything else,
 * including empty text. Other elements are only logged.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SecretHandler extends DefaultHandler {

	final String TAG = "BaseHandler";

	StringBuilder mData = null;

	final String RESPONSE_KEY = "response";

	String elName;

	public SecretHandler(){
		mData = new StringBuilder();
		elName = null;		
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {

		elName = localName;

	}

	@Override
	public void characters(char[] ch, int start, int length) {

		// Text that comes after an end tag is dropped, because endElement sets elName to null
		// until the next start tag.
		if ( elName != null ){
			mData.append(ch, start, length);	
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {

		EBookUtil.LogI(TAG, elName + " : " + mData.toString());

		elName = null;
		if ( localName.equals(RESPONSE_KEY)){
			String result = mData.toString().trim();
			if ( result.equals("Y"))
				EBookDataViewer.setSecretLogin(true);
			else
				EBookDataViewer.setSecretLogin(false);
		}

		// Clearing after each end tag keeps the text of inner elements out of the response value.
		mData.delete(0, mData.length());		
	}
}
