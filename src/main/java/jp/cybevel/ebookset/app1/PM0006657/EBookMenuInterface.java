/*
 * Opens and closes the slide menu, with or without its animation.
 */
package jp.cybevel.ebookset.app1.PM0006657;

/**
 * スライドメニューの開閉 (EBookMenuDialog, GuideLayout から呼ばれる)
 */
public interface EBookMenuInterface {
	void closeMenuDialogAni();

	void closeMenuDialog();

	void openMenuDialog();
}
