/*
 * Holds one board article: its index, title, date, optional body and two image lists. The lists
 * are stored by reference as passed, and there are no setters after construction.
 */
package jp.cybevel.ebookset.cloud.data;

import java.util.ArrayList;

/**
 * 掲示板の記事1件
 */
public class BoardData {
	private int mIdx;
	private String mTitle;
	private String mDate;
	private String mContent;
	private ArrayList<String> mImage;
	private ArrayList<String> mImageUrl;

	public BoardData(int _idx, String _title, String _date, ArrayList<String> _image, ArrayList<String> _imageUrl) {
		// The list form of an article has no body, so its content stays null.
		this(_idx, _title, _date, null, _image, _imageUrl);
	}

	public BoardData(int _idx, String _title, String _date, String _content, ArrayList<String> _image,
			ArrayList<String> _imageUrl) {
		mIdx = _idx;
		mTitle = _title;
		mDate = _date;
		mContent = _content;
		mImage = _image;
		mImageUrl = _imageUrl;
	}

	public int getIdx() {
		return mIdx;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDate() {
		return mDate;
	}

	public String getContent() {
		return mContent;
	}

	/** 画像のURL */
	public ArrayList<String> getImage() {
		return mImage;
	}

	/** 画像タップ時のリンク (http/tel/sms) */
	public ArrayList<String> getImageUrl() {
		return mImageUrl;
	}
}
