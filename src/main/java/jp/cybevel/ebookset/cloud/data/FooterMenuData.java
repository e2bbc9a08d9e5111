/*
 * Holds one footer menu entry: its key, title, icon reference and the two drawables for the normal
 * and ov states. All fields start null and are filled only through setters, so a caller must check
 * each drawable before drawing it.
 */
package jp.cybevel.ebookset.cloud.data;

import android.graphics.drawable.Drawable;

/**
 * フッターメニュー1つ分 (キー = DataManager.MENU の名前)
 */
public class FooterMenuData {
	private String mKey;
	private String mTitle;
	private String mIcon;
	private Drawable mNormalDrawable;
	private Drawable mOvDrawable;

	public void setKey(String _key) {
		mKey = _key;
	}

	public String getKey() {
		return mKey;
	}

	public void setTitle(String _title) {
		mTitle = _title;
	}

	public String getTitle() {
		return mTitle;
	}

	/** 数字 = 選択アイコンのID、それ以外 = アップロード画像のURI */
	public void setIcon(String _icon) {
		mIcon = _icon;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setNormalDrawable(Drawable _drawable) {
		mNormalDrawable = _drawable;
	}

	public Drawable getNormalDrawable() {
		return mNormalDrawable;
	}

	public void setOvDrawable(Drawable _drawable) {
		mOvDrawable = _drawable;
	}

	public Drawable getOvDrawable() {
		return mOvDrawable;
	}
}
