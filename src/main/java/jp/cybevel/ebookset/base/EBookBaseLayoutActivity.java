/*
 * Base screen that fills the shared header: it sets the title and, according to
 * EBookEnterpr.themeColor, a drawable or colour background with a matching title colour. The back
 * button finishes the activity. The static helper is also used by the fragment variant, so both
 * kinds of screen get the same header.
 */
package jp.cybevel.ebookset.base;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import jp.cybevel.ebookset.app1.PM0006657.EBookEnterpr;
import jp.cybevel.ebookset.app1.PM0006657.R;

/**
 * 共通ヘッダー (layoutHeader: タイトル textViewHeaderTitle + 戻るボタン onClick="onClickButtonBack") を持つ画面の基底
 */
public class EBookBaseLayoutActivity extends EBookBaseActivity {

	/** setContentView の後に呼ぶ */
	public void setViewsForTheme(int _titleResId) {
		setViewsForTheme(getString(_titleResId));
	}

	public void setViewsForTheme(String _title) {
		setViewsForTheme(this, _title);
	}

	public void onClickButtonBack(View _view) {
		finish();
	}

	/**
	 * ヘッダーのタイトルとテーマ色 (EBookEnterpr.themeColor、base はレイアウトのまま)
	 */
	static void setViewsForTheme(Activity _act, String _title) {
		TextView title = (TextView) _act.findViewById(R.id.textViewHeaderTitle);
		View header = _act.findViewById(R.id.layoutHeader);
		title.setText(_title);
		// The drawable themes use their own bar images, and the rest use fixed colours.
		switch (EBookEnterpr.themeColor) {
		case "walnut":
			header.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
			break;
		case "green":
			header.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
			break;
		case "blue":
			header.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
			break;
		case "pink":
			header.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
			break;
		case "black":
			header.setBackgroundColor(Color.BLACK);
			break;
		case "orange":
			header.setBackgroundColor(Color.parseColor("#ff7a1d"));
			break;
		case "ivory":
			header.setBackgroundColor(Color.parseColor("#bf8b6c"));
			break;
		case "white":
			header.setBackgroundColor(Color.WHITE);
			break;
		case "skyblue":
			header.setBackgroundColor(Color.parseColor("#47C4F0"));
			break;
		default:
			// Any other value, including "base", returns before the title colour is set, so both
			// the header and the title keep their layout colours.
			return;
		}
		// A white header gets a black title; every other handled theme gets a white title.
		title.setTextColor(EBookEnterpr.themeColor.equals("white") ? Color.BLACK : Color.WHITE);
	}
}
