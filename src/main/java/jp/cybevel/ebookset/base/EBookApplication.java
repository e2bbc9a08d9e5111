/*
 * Keeps the running Application in a static field from onCreate, so code without a Context can
 * reach resources, and schedules the repeating receiver.
 */
package jp.cybevel.ebookset.base;

import android.app.Application;

import jp.cybevel.ebookset.app1.PM0006657.EBookRepeatReceiver;

/**
 * アプリ全体の Context (レシーバーだけが動く時も onCreate で設定される)
 */
public class EBookApplication extends Application {
	private static EBookApplication mInstance;

	public static EBookApplication getInstance() {
		// Returns null until onCreate has run.
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// 位置による通知の定期チェック (起動時・端末の再起動時)
		EBookRepeatReceiver.setRepeating(this);
	}
}
