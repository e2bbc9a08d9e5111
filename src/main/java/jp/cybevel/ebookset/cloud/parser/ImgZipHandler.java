/*
 * SAX handler that takes one value out of an XML reply. Text inside elements is buffered, and when
 * an element named zip_url closes, its trimmed text goes to EBookTask.setImgZipUrl. The buffer is
 * cleared after every end tag.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ImgZipHandler extends DefaultHandler {

	final String TAG = "ImgZipHandler";

	StringBuilder mData = null;

	final String ZIP_URL_KEY = "zip_url";
	String elName;

	public ImgZipHandler(){
		super();
		mData = new StringBuilder();
		elName = null;	
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		elName = localName;

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text between an end tag and the next start tag is skipped, because endElement sets
		// elName back to null.
		if ( elName != null && !elName.equals("")){
			mData.append(ch, start, length);	
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {

		EBookUtil.LogI(TAG, localName + " : " + mData.toString());

		elName = null;
		if ( localName.equals(ZIP_URL_KEY)){
			EBookTask.setImgZipUrl(mData.toString().trim());
			EBookUtil.LogI(TAG, "set img url");
		}
		
		mData.delete(0, mData.length());
	}
}
