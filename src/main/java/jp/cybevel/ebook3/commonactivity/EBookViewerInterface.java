/*
 * Lets views, tasks and data classes drive the running page viewer without knowing its class: they
 * show pages and alerts, read the pen settings and the list of pages with strokes, move the seek
 * bar and post results to its handler.
 */
package jp.cybevel.ebook3.commonactivity;

import android.content.Intent;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

/**
 * The running page-image viewer as the views, tasks and data classes see it through
 * EBookCommonData.getViewer().
 */
public interface EBookViewerInterface {

	void finishFromTop();

	void showAlertDialog(int resId);

	/** The page view shown now (or being loaded for showing). */
	void setCurImageView(ViewTouchImage iv);

	/** Receives the slide results (EBookDataViewer.MSG_SLIDE_*) and the thumbnails. */
	Handler getHandler();

	/**
	 * Takes a 1-based page number; EBookViewer puts page - 1 on the bar.
	 */
	void setSeekProgress(int page);

	SeekBar getSeekPenWidth();

	SeekBar getSeekPenAlpha();

	int getPenColor();

	/** Root of the viewer: seven fixed children, with the map views behind them at index 0. */
	FrameLayout getLayViewer();

	/** Pages of the open book that have pen strokes. */
	ArrayList<Integer> getPenPageList();

	void setPage(int page);

	void startActi(Intent intent);
}
