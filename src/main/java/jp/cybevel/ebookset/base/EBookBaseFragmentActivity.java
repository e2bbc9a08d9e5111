package jp.cybevel.ebookset.base;

import android.support.v4.app.FragmentActivity;

/**
 * Fragment を使う画面の基底 Activity
 */
public class EBookBaseFragmentActivity extends FragmentActivity {
}
