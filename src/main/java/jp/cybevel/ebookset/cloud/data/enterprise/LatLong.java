/*
 * Keeps latitude and longitude as strings, with the latitude in DataBase's data; it is saved as
 * kind 4 with the longitude in data2.
 */
package jp.cybevel.ebookset.cloud.data.enterprise;

/**
 * 地図の位置 緯度(getData) + 経度
 */
public class LatLong extends DataBase {
	private String mLongi;

	public LatLong(DataManager.DATA_TYPE _type, String _lat, String _lng) {
		super(_type, _lat);
		mLongi = _lng;
	}

	public String getLat() {
		return getData();
	}

	public String getLongi() {
		return mLongi;
	}
}
