/*
 * Holds one x, y pair as plain public integer fields.
 */
package jp.cybevel.ebookset.cloud.view.viewdata;

/**
 * One pen point in bitmap coordinates.
 */
public class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
