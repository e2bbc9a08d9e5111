/*
 * Gives fragment screens the shared header by calling EBookBaseLayoutActivity's static helper, and
 * finishes the screen on back.
 */
package jp.cybevel.ebookset.base;

import android.view.View;

/**
 * 共通ヘッダー付きの Fragment を使う画面の基底 (EBookBaseLayoutActivity と同じヘッダー)
 */
public class EBookBaseLayoutFragmentActivity extends EBookBaseFragmentActivity {

	/** setContentView の後に呼ぶ */
	public void setViewsForTheme(int _titleResId) {
		EBookBaseLayoutActivity.setViewsForTheme(this, getString(_titleResId));
	}

	public void onClickButtonBack(View _view) {
		finish();
	}
}
