/*
 * Adds a date to the label held in DataBase, which getLabel returns; it is saved as kind 3 with
 * the date in data2.
 */
package jp.cybevel.ebookset.cloud.data.enterprise;

/**
 * ラベル(getData) + 日付
 */
public class LabelDate extends DataBase {
	private String mDate;

	public LabelDate(DataManager.DATA_TYPE _type, String _label, String _date) {
		super(_type, _label);
		mDate = _date;
	}

	public String getLabel() {
		return getData();
	}

	public String getDate() {
		return mDate;
	}
}
