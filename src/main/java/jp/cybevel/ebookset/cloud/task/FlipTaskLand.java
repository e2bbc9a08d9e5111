/*
 * Builds a two-page spread for landscape viewing. Both pages are decoded at the landscape sample
 * size and drawn side by side on one white bitmap, and links and pen strokes are then mapped onto
 * the two halves. It plugs into FlipTask only by overriding norm, step, loadBitmap, link and pen.
 * The flip checks and the display come from the parent class.
 */
package jp.cybevel.ebookset.cloud.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.PageFlipData;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

/**
 * Spread (landscape) page flip: pages 2k and 2k+1 side by side in one bitmap, each in a half of
 * its width, paired as EBookDataViewer.checkLinkLand pairs them. A spread is known by its odd
 * page, or by the last page when that stands alone.
 */
public class FlipTaskLand extends FlipTask {

	public FlipTaskLand(PageFlipData data) {
		super(data);
	}

	public FlipTaskLand(PageFlipData data, boolean isDirect) {
		super(data, isDirect);
	}

	@Override
	protected int norm(int page) {
		// Clamps the result to the last page, so a spread's key never exceeds the page count.
		return Math.min(EBookDataViewer.getIns().getLandPage(page), EBookTask.getCurMaxPage());
	}

	@Override
	protected int step() {
		return 2;
	}

	/**
	 * The even page goes left unless the book reads in reverse; a side with no page stays white.
	 */
	@Override
	protected Bitmap loadBitmap() {
		// Rounds down to an even number, so page 5 gives 4 and the spread is pages 4 and 5, or 5
		// and 4 when reversed.
		int even = mPage / 2 * 2;
		boolean reverse = EBookDataViewer.getIns().isCurReverse();
		int[] idx = {reverse ? even + 1 : even, reverse ? even : even + 1};
		Bitmap[] side = new Bitmap[2];
		int width = 0;
		int height = 0;
		for (int i = 0; i < 2; i++) {
			// Page 0 and pages past the end have no image, so their half stays white. Page 1, for
			// example, pairs with a page 0 that does not exist.
			if (idx[i] < 1 || idx[i] > EBookTask.getCurMaxPage()) {
				continue;
			}
			side[i] = loadPage(idx[i], EBookDataViewer.getIns().getBitmapOptLand());
			if (side[i] == null) {
				// If either page fails to load, the whole spread fails.
				return null;
			}
			width = Math.max(width, side[i].getWidth());
			height = Math.max(height, side[i].getHeight());
		}
		// Each half is as wide as the wider page, and the height is that of the taller page.
		// RGB_565 uses two bytes per pixel and has no alpha.
		Bitmap bmp = Bitmap.createBitmap(width * 2, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		for (int i = 0; i < 2; i++) {
			if (side[i] != null) {
				canvas.drawBitmap(side[i], width * i, 0, null);
				// Each side is recycled once it is drawn, so only the combined bitmap is returned
				// and cached.
				side[i].recycle();
			}
		}
		return bmp;
	}

	/**
	 * The second page starts at half the width (also for processPenCheckLand, by getWidthLand).
	 */
	@Override
	protected void link(ViewTouchImage iv, Bitmap bmp) {
		EBookDataViewer.setWidthLand(bmp.getWidth());
		// Links for the second page are offset by half the spread width.
		EBookDataViewer.getIns().checkLinkLand(mPage, iv, bmp.getWidth() / 2);
	}

	/**
	 * Strokes are kept in portrait bitmap coordinates; the spread is sampled by getBitSizeLand.
	 */
	@Override
	protected void pen(ViewTouchImage iv) {
		EBookDataViewer data = EBookDataViewer.getIns();
		// The ratio scales portrait-coordinate strokes onto the spread. Portrait 2 and landscape
		// 4, for example, give 0.5.
		iv.checkPenLand(mPage, (float) data.getBitSizePort() / data.getBitSizeLand());
	}
}
