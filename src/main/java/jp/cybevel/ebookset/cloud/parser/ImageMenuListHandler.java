/*
 * Fills the shared EBookData enterprise list, cleared by the constructor, from an image menu
 * response. Every character is buffered, and at each end tag the trimmed buffer becomes a DataBase
 * entry if the element is single_img, single_title or single_data. The buffer is cleared in
 * finally whatever happened.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.helpers.DefaultHandler;

public class ImageMenuListHandler extends DefaultHandler {


	final String TAG = "ImageMenuListHandler";
	//document全体の値保存用
	StringBuilder mData = null;

	//現在のタイプの保存 (single_label とか)
	DataManager.DATA_TYPE mDataType;

	private String mImgPool = "";

	private String mTitle, mImg, mContent;

	public ImageMenuListHandler() {
		mData = new StringBuilder();
		mShouldGet = true;
		mImgPool = "";
		EBookData.getIns().getEnterDataList().clear();
	}

	private void clearEle(){
		mTitle = "";
		mImg = "";
		mContent = "";
	}
	
	boolean mShouldGet = true;

	public String getImgPool() {
		return mImgPool;
	}

	

	public void characters(char[] ch, int start, int length) {

		mData.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) {

		if (!mShouldGet)
			return;

		try {
			// Every character is buffered and the buffer is cleared only at end tags, so the value
			// is trimmed of the line breaks and indentation before its start tag.
			String val = mData.toString().trim();

			// Other DATA_TYPE names add nothing. Names outside the enum make valueOf throw, which
			// is logged.
			switch (DataManager.DATA_TYPE.valueOf(localName)) {


			case single_img:
				EBookData.getIns().getEnterDataList()
						.add(new DataBase(DataManager.DATA_TYPE.single_img, val));
				break;

			case single_title:
				EBookData.getIns().getEnterDataList()
						.add(new DataBase(DataManager.DATA_TYPE.single_title, val));
				break;

			case single_data:
				EBookData.getIns().getEnterDataList()
						.add(new DataBase(DataManager.DATA_TYPE.single_data, val));
				break;

			
					
			default:
				break;
			}

			// Logs the untrimmed buffer, which finally clears next.
			EBookUtil.LogI(TAG, " END " + localName + " " + mData.toString());

		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error endElement " + e.getMessage());
		} finally {

			// タグに割り当てられたデータ削除
			mData.delete(0, mData.length());
		}

	}

}
