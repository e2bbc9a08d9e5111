package jp.cybevel.ebookset.base;

import android.app.Activity;

/**
 * 各画面の基底 Activity
 */
public class EBookBaseActivity extends Activity {
}
