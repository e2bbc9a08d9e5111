/*
 * Search dialog for the viewer: a trimmed, non-empty word starts the viewer's search and then
 * closes the dialog through the viewer. When the shared theme color is not "base", the search
 * button gets the black pressed and normal images.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.app.Dialog;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

public class EBookDialogSearch extends Dialog{

	final String TAG = "EBookDialogSearch";
	EBookViewer mViewer ;

	EditText mEditSearch;
	ImageButton mBtnSearch;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}
	};
	public EBookDialogSearch(EBookViewer viewer ) {
		super(viewer);
		mViewer = viewer;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_search);
		mEditSearch = (EditText)findViewById(R.id.edit_search);
		mBtnSearch = (ImageButton)findViewById(R.id.imgbtn_dia_search);
		
		if(!EBookEnterpr.themeColor.equals("base")){
			//searchアイコン
			StateListDrawable sld = new StateListDrawable();
			// StateListDrawable picks the first state set that matches, so the empty set, which
			// matches every state, is added last as the fallback.
			sld.addState(new int[] {
					android.R.attr.state_pressed }, mViewer.getResources()
					.getDrawable(R.drawable.lib_btn_search_press_black));
			sld.addState(new int[] {
					android.R.attr.state_focused }, mViewer.getResources()
					.getDrawable(R.drawable.lib_btn_search_press_black));
			sld.addState(new int[] {}, mViewer.getResources()
					.getDrawable(R.drawable.lib_btn_search_normal_black));
			mBtnSearch.setImageDrawable(sld);
		}
		
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String word = mEditSearch.getText().toString().trim();

				// Blank or whitespace-only input does nothing and leaves the dialog open.
				if (word.length() > 0) {
					mViewer.startSearchProcess(word);
					mViewer.closeSearchDialog();
				}
			}
		});

	
	}
	
	/**
	 * Back closes through the viewer instead of the default dismiss.
	 */
	@Override
	public void onBackPressed() {
	
		mViewer.closeSearchDialog();
	}
	
	
	void showKeypad(){
		
	}
}
