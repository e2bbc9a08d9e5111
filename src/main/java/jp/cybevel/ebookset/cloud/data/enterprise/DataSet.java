/*
 * Adds a second string to DataBase; EBookDBManager saves it as kind 1 with this value in the data2
 * column.
 */
package jp.cybevel.ebookset.cloud.data.enterprise;

/**
 * ラベル(getData) + 内容
 */
public class DataSet extends DataBase {
	private String mSecondData;

	public DataSet(DataManager.DATA_TYPE _type, String _first, String _second) {
		super(_type, _first);
		mSecondData = _second;
	}

	public String getSecondData() {
		return mSecondData;
	}
}
