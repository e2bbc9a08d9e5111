/*
 * Holds a pen's stroke colour and width as plain public fields.
 */
package jp.cybevel.ebookset.cloud.view.viewdata;

/**
 * Colour and width of one pen stroke.
 */
public class PenSetting {
	public int color;
	public int width;

	public PenSetting(int color, int width) {
		this.color = color;
		this.width = width;
	}
}
