/*
 * Shows the footer menu as a full-screen translucent dialog whose panel slides in from the left or
 * right edge. Each row carries its footer map; a tap on a row sends the menu key and name to
 * EBookMainTop.goMenu. Every tap, and Back, then asks EBookMainTop to close the menu. closeMenuAni
 * slides the panel out and dismisses the dialog 300 ms later.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.EBookData.FooterMenuElement;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * スライドメニューダイアログ（フッターのメニューボタン）
 */
public class EBookMenuDialog extends Dialog {

	final String TAG = "EBookMenuDialog";
	/**
	 * The owning activity. The constructor casts to it, so the dialog must be created by an
	 * EBookMainTop.
	 */
	EBookMainTop mMainTop;
	View mLayMenu;
	View mGuide;
	/**
	 * Slide animations, chosen once in the constructor to match the edge the panel uses.
	 */
	int mAniIn;
	int mAniOut;

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The background has no tag, so a tap outside the list only closes the menu.
			if (v.getTag() != null) {
				HashMap<String, String> map = (HashMap<String, String>) v.getTag();
				mMainTop.goMenu(EBookUtil.getMenuValueOf(map.get(FooterMenuElement.key_name.toString())),
						map.get(FooterMenuElement.name.toString()), false);
			}
			mMainTop.closeMenuDialogAni();
		}
	};

	/**
	 * _isLeft: メニューを左端から出す（false は右端）
	 */
	public EBookMenuDialog(Activity _activity, boolean _isLeft) {
		super(_activity, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_menu);
		mMainTop = (EBookMainTop) _activity;
		mLayMenu = findViewById(R.id.lay_menu_dialog);
		mGuide = findViewById(R.id.lay_menu_dialog_guide);
		// Only the left side changes gravity; otherwise the layout's own gravity places the panel.
		if (_isLeft) {
			((FrameLayout.LayoutParams) mLayMenu.getLayoutParams()).gravity = Gravity.LEFT;
		}
		mAniIn = _isLeft ? R.anim.push_right_in : R.anim.push_left_in;
		mAniOut = _isLeft ? R.anim.push_left_out : R.anim.push_right_out;
		// 初回はガイドを重ねる（GuideLayoutの×で"Guide"がfalseになる）
		if (mMainTop.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("Guide", true)) {
			mGuide.setVisibility(View.VISIBLE);
		}
		// メニュー外のタップで閉じる
		findViewById(R.id.lay_menu_dialog_bg).setOnClickListener(mListener);

		LinearLayout list = (LinearLayout) findViewById(R.id.linlay_menu_dialog_list);
		for (HashMap<String, String> map : EBookEnterpr.footerList) {
			TextView txt = (TextView) getLayoutInflater().inflate(R.layout.content_text_row, list, false);
			txt.setText(map.get(FooterMenuElement.name.toString()));
			txt.setTag(map);
			txt.setOnClickListener(mListener);
			list.addView(txt);
		}
	}

	/**
	 * _isNoAni: スライドせずに出す
	 */
	public void showMenu(boolean _isNoAni) {
		// Does not show the dialog itself; it only starts the slide-in animation on the panel.
		if (!_isNoAni) {
			mLayMenu.startAnimation(AnimationUtils.loadAnimation(getContext(), mAniIn));
		}
	}

	/**
	 * スライドして閉じる。ガイド表示中ならガイドは先に消す
	 */
	public void closeMenuAni(boolean _guide) {
		EBookUtil.LogI(TAG, "closeMenuAni guide : " + _guide);
		if (_guide) {
			mGuide.setVisibility(View.GONE);
		}
		mLayMenu.startAnimation(AnimationUtils.loadAnimation(getContext(), mAniOut));
		// Setting INVISIBLE right after the slide-out starts keeps the panel hidden once the
		// animation ends, until dismiss runs 300 ms later.
		mLayMenu.setVisibility(View.INVISIBLE);
		mLayMenu.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismiss();
			}
		}, 300);
	}

	@Override
	public void onBackPressed() {
		mMainTop.closeMenuDialogAni();
	}
}
