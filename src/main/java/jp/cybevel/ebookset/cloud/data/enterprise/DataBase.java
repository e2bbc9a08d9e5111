/*
 * Base record for enterprise content: a tag type plus one string. Subclasses add a second string,
 * and EBookDBManager stores each subclass under its own kind number.
 */
package jp.cybevel.ebookset.cloud.data.enterprise;

/**
 * 企業情報の1項目 (種別 + 文字列データ)
 */
public class DataBase {
	private DataManager.DATA_TYPE mType;
	private String mData;

	public DataBase(DataManager.DATA_TYPE _type, String _data) {
		mType = _type;
		mData = _data;
	}

	public DataManager.DATA_TYPE getType() {
		return mType;
	}

	public String getData() {
		return mData;
	}
}
