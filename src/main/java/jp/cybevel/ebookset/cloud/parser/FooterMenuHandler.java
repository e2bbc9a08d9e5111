/*
 * Builds the footer menu: every character is buffered, and each end tag reads the trimmed buffer.
 * key_name, name and icon values are held in fields, and a list end tag packs them into a HashMap
 * keyed by the enum names, added to the shared EBookData footer list. The finally block clears the
 * buffer after every end tag, including ones whose name isn't a FooterMenuElement.
 */
package jp.cybevel.ebookset.cloud.parser;

import android.content.Context;

import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.helpers.DefaultHandler;

public class FooterMenuHandler extends DefaultHandler {

	final String TAG = "FooterMenuHandler";
	//document全体の値保存用
	StringBuilder mData = null;

	/**
	 * These are not reset after a list closes. A list missing icon reuses the previous item's
	 * icon, or null for the first item.
	 */
	String mKeyName,mName,mIcon;

	String mCurSecret = "";

	Context mContext;


	public FooterMenuHandler(Context ctx) {
		mData = new StringBuilder();
		mContext = ctx;
	}


	public void characters(char[] ch, int start, int length) {

		mData.append(ch, start, length);

	}

	public void endElement(String uri, String localName, String qName){

		try {

			String val = mData.toString().trim();

			// Unknown element names make valueOf throw; this is logged and the buffer is still
			// cleared in finally.
			switch (EBookData.FooterMenuElement.valueOf(localName)) {
			case key_name:
				mKeyName = val;
				break;
			
			case name:
				mName = val;
				break;

			case icon:
				mIcon = val;
				break;
				
			case list:
		
				
				// A new map per list element, so entries added earlier keep their own values.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(EBookData.FooterMenuElement.key_name.toString(), mKeyName);
				map.put(EBookData.FooterMenuElement.name.toString(), mName);
				map.put(EBookData.FooterMenuElement.icon.toString(), mIcon);
				
				EBookData.getIns().getFooterList().add(map);
				
				break;
			

			default:
				break;
			}



		} catch (Exception e) {
			EBookUtil.LogE(TAG, "endElement error " + e.getMessage());
		}
		finally {

			//タグに割り当てられたデータ削除
			mData.delete(0, mData.length());
		}


	}





}
