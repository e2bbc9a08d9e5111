/*
 * Adds no behaviour of its own. Every MultiFlipInterface method must come from FlipTaskLand, which
 * gets the flip data and the direct flag unchanged.
 */
package jp.cybevel.ebookset.cloud.task;

import jp.cybevel.ebookset.cloud.data.PageFlipData;

/**
 * Spread flip of a streamed book, driven by ImgFlipper (preFlip, checkFlip, startFlip) and run on
 * the viewer's page executor.
 */
public class MultiFlipTaskLand extends FlipTaskLand implements MultiFlipInterface {

	/**
	 * @param isDirect true: show the flip data's start page itself
	 */
	public MultiFlipTaskLand(PageFlipData data, boolean isDirect) {
		super(data, isDirect);
	}
}
