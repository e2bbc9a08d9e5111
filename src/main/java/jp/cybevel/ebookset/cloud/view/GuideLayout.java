/*
 * Inflates the guide layout into this frame and wires its close button. A tap on the button stores
 * false under the "Guide" key in the private "pref" preferences. It then asks the current menu
 * interface to close its dialog.
 */
package jp.cybevel.ebookset.cloud.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class GuideLayout extends FrameLayout
{
	private View mThisView;
	private RelativeLayout mGuide;
	private static final String TAG = "GuideLayout";
	private Context mContext;
	Button mXbtn;
	int mSize; 
	SharedPreferences pref;
	SharedPreferences.Editor editor;

	public GuideLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		init();

	}

	public GuideLayout(Context context)
	{
		super(context);
		mContext = context;
		init();
	}

	private void init()
	{
		EBookUtil.LogI(TAG, "init()");
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.lay_guide, this, true);
		findViewById(R.id.guide_btn_x).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The preferences and editor are fetched on each tap rather than in init(), so the
				// pref and editor fields stay null until the button has been pressed once.
				pref = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
				editor = pref.edit();
				editor.putBoolean("Guide", false);
				// commit() writes synchronously before the dialog closes, so the stored false is
				// already on disk when the menu goes away.
				editor.commit();
				EBookCommonData.getCurMenuInterface().closeMenuDialog();
			}
		});
	}
}
