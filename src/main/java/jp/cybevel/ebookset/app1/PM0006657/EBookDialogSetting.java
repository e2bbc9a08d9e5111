/*
 * Brightness dialog for the viewer. The seek bar, from 0 to 20, stores each position in the
 * viewer. On release, the stored value is turned into the screen brightness of the viewer's
 * window.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookDialogSetting extends Dialog{

	final String TAG = "EBookDialogSetting";
	EBookViewer mViewer ;

	SeekBar mSeekBar;
	
	SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			int value = mViewer.getBrightValue();
			// Reads back the value stored by onProgressChanged, not the bar's progress, and maps
			// 0..20 to 0.3..1.0: 0 gives 0.3, 10 gives 0.65, 20 gives 0.3 + 20 * 0.035 = 1.0.
			mLp.screenBrightness = 0.3f + (value * 0.035f);
			mWin.setAttributes(mLp);
			EBookUtil.LogI(TAG, "bright : " + mLp.screenBrightness);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
			
			mViewer.setBrightValue(progress);

		}
	};
	
	Window mWin;
	WindowManager.LayoutParams mLp;
	public EBookDialogSetting(EBookViewer viewer ) {
		super(viewer);
		mViewer = viewer;
		

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_setting);
		
		mSeekBar = (SeekBar)findViewById(R.id.seek_setting_bright);
		
        mSeekBar.setMax(20);
        
        // The progress is set before the listener is attached, so the initial value triggers no
        // change callback.
        mSeekBar.setProgress(mViewer. getBrightValue());
        
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        
        // 画面の明るさ調整
		mWin = mViewer.getWindow();
		// Kept so each release can write screenBrightness and reapply it with setAttributes.
		mLp = mWin.getAttributes();

	
	}
	
	@Override
	public void onBackPressed() {
		mViewer.closeSettingDialog();
	}
	
}
