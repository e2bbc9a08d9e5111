/*
 * Contract between ImgFlipper and the streamed flip tasks. ImgFlipper fixes the order in which the
 * steps are called.
 */
package jp.cybevel.ebookset.cloud.task;

/**
 * A streamed page flip as ImgFlipper drives it: preFlip, then checkFlip (2001 before the first
 * page, 2002 after the last), then startFlip with the status checkFlip gave.
 */
public interface MultiFlipInterface {
	void preFlip();

	int checkFlip();

	void startFlip(int status);

	void interrupt();
}
