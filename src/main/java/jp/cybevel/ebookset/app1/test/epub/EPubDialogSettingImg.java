/*
 * Shows a dialog over the image EPUB viewer with a brightness bar (0 to 20) and text size up and
 * down buttons. Moving the bar stores the value in the viewer, and releasing it turns that value
 * into the viewer window's screen brightness. Either text button closes the dialog and then asks
 * the viewer to change the size.
 */
package jp.cybevel.ebookset.app1.test.epub;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * EPUBビューアの設定（明るさ、文字サイズ）
 */
public class EPubDialogSettingImg extends Dialog {

	final String TAG = "EPubDialogSettingImg";
	EPubImgViewer mViewer;
	Window mWin;
	WindowManager.LayoutParams mLp;

	SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		// Brightness is applied only on release, using the value onProgressChanged stored in the
		// viewer; for example, 10 gives 0.3 + 10 × 0.035 = 0.65.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 0〜20 → 0.3〜1.0
			mLp.screenBrightness = 0.3f + (mViewer.getBrightValue() * 0.035f);
			mWin.setAttributes(mLp);
			EBookUtil.LogI(TAG, "bright : " + mLp.screenBrightness);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Keeps the viewer's value current on every move, not only on moves made by the user.
			mViewer.setBrightValue(progress);
		}
	};

	// 文字サイズを変えるとページを分け直すので閉じる
	View.OnClickListener mTextListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the up and down buttons use this listener, so any id other than the up button
			// lowers the size.
			dismiss();
			if(v.getId() == R.id.btn_epub_text_up) mViewer.setTextUp();
			else mViewer.setTextDown();
		}
	};

	public EPubDialogSettingImg(EPubImgViewer viewer) {
		super(viewer);
		mViewer = viewer;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.epub_dialog_setting);

		SeekBar seekBar = (SeekBar) findViewById(R.id.seek_setting_bright);
		seekBar.setMax(20);
		// Progress is set before the listener is attached, so opening the dialog does not write
		// the value back to the viewer.
		seekBar.setProgress(mViewer.getBrightValue());
		seekBar.setOnSeekBarChangeListener(mSeekListener);
		findViewById(R.id.btn_epub_text_up).setOnClickListener(mTextListener);
		findViewById(R.id.btn_epub_text_down).setOnClickListener(mTextListener);

		// ビューアの画面の明るさを変える
		mWin = mViewer.getWindow();
		// mLp is the viewer window's attribute object, and changes to it reach the screen through
		// setAttributes in onStopTrackingTouch.
		mLp = mWin.getAttributes();
	}
}
