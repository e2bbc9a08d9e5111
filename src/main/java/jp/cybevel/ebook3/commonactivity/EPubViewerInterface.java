/*
 * Lets the EPUB page flipper ask its viewer to turn a page or check the screen.
 */
package jp.cybevel.ebook3.commonactivity;

/**
 * EPUBビューアの画面めくり（cloud.epubview.ImgFlipperから呼ばれる）
 */
public interface EPubViewerInterface {

	/**
	 * @param next 次のページか
	 * @param isHori 右から左へのスワイプか（左アニメーション）
	 */
	void pageFlip(boolean next, boolean isHori);

	void checkScreen();
}
