/*
 * Reads a menu color setting from XML. All character data is buffered, and at each end tag the
 * element name is looked up in EBookData.MenuColorElement. For template_key, the trimmed text is
 * kept and passed to setMenuColor.
 */
package jp.cybevel.ebookset.cloud.parser;

import android.content.Context;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.helpers.DefaultHandler;

public class MenuColorHandler extends DefaultHandler {
	
	final String TAG = "FooterMenuHandler";
	
	StringBuilder mData = null;
	Context mContext = null;
	
	String 
	mTemplateKey,
	mCurSecret = "",
	mName;
	
	public MenuColorHandler(Context context) {
		super();
		mData = new StringBuilder();
		mContext = context;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		mData.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		
		try {
			// valueOf throws for names that are not MenuColorElement constants. The catch logs
			// this and finally still clears the buffer, so such elements are skipped.
			switch ( EBookData.MenuColorElement.valueOf(localName) ){
			
			
			case template_key:
				mTemplateKey = mData.toString().trim();
				EBookData.getIns().setMenuColor(mTemplateKey);
				break;
			}
		}
		catch (Exception e) {

			EBookUtil.LogE(TAG, "endElement error "+ e.getMessage());
			
		}
		finally{
			mData.delete(0, mData.length());
		}
		
	}
}
