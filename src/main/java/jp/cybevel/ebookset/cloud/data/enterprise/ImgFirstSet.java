/*
 * Adds a caption to the file name held in DataBase; it is saved as kind 2 with the caption in
 * data2.
 */
package jp.cybevel.ebookset.cloud.data.enterprise;

/**
 * ヘッダー画像のファイル名(getData) + キャプション
 */
public class ImgFirstSet extends DataBase {
	private String mImgLabel;

	public ImgFirstSet(DataManager.DATA_TYPE _type, String _fileName, String _label) {
		super(_type, _fileName);
		mImgLabel = _label;
	}

	public String getImgLabel() {
		return mImgLabel;
	}
}
