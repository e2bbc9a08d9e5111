/*
 * Lists the user's bookshelves and returns the tapped name to the caller as the activity result.
 * The fixed shelf "MyBook1" always comes first. The other shelves live in shared preferences as a
 * count plus one name key per slot: onClickButtonAdd appends to them, and afterDeleteOrUpdateEBook
 * clears a slot once its shelf has no books left.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EBookMyLib;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * マイ本棚の選択（"MyBook1" と SharedPreferences の本棚名）。選んだ本棚名を "libname" で返す
 */
public class EBookCaseList extends EBookBaseLayoutActivity {

	private static final String TAG = "EBookCaseList";
	/**
	 * Never written to preferences, so it can't be added a second time or removed.
	 */
	static final String BASE_LIB = "MyBook1";

	private LinearLayout mLinList;
	private EditText mEditName;

	/**
	 * Each row's clickable child carries its shelf name as its tag. That name goes back under
	 * EBookMainTop.EXTRA_LIB_NAME with RESULT_OK.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra(EBookMainTop.EXTRA_LIB_NAME, (String) v.getTag());
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_case_list);
		setViewsForTheme(R.string.caselist_title);
		mLinList = (LinearLayout) findViewById(R.id.linlay_case_list);
		mEditName = (EditText) findViewById(R.id.edit_case_list_name);
		drawList();
	}

	/**
	 * Rebuilds the list from scratch. A slot whose key was removed returns null and is skipped, so
	 * there can be fewer rows than the count.
	 */
	private void drawList() {
		mLinList.removeAllViews();
		addRow(BASE_LIB);
		SharedPreferences sp = getPref(this);
		int libCnt = sp.getInt(EBookDataViewer.SHARED_KEY_MY_LIB_CNT, 0);
		for (int i = 0; i < libCnt; ++i) {
			String name = sp.getString(EBookDataViewer.SHARED_KEY_MY_LIB_NAME + i, null);
			if (name != null) {
				addRow(name);
			}
		}
	}

	private void addRow(String _name) {
		LinearLayout inner = (LinearLayout) getLayoutInflater().inflate(R.layout.content_bookcase_move_list, mLinList, false);
		((TextView) inner.findViewById(R.id.txt_bookcase_move_list_name)).setText(_name);
		// The tag and listener go on the first child, not on the inflated wrapper, so only that
		// child reacts to taps.
		View row = inner.getChildAt(0);
		row.setTag(_name);
		row.setOnClickListener(mListener);
		mLinList.addView(inner);
	}

	/**
	 * 本棚の追加（空白・既存の名前は無視）
	 */
	public void onClickButtonAdd(View v) {
		String name = mEditName.getText().toString().trim();
		SharedPreferences sp = getPref(this);
		if (name.length() < 1 || BASE_LIB.equals(name) || indexOfLib(sp, name) >= 0) {
			return;
		}
		int libCnt = sp.getInt(EBookDataViewer.SHARED_KEY_MY_LIB_CNT, 0);
		// Appends after the last slot: with a count of 2, the name goes under the name key plus
		// "2" and the count becomes 3. A slot freed earlier is not reused.
		sp.edit().putString(EBookDataViewer.SHARED_KEY_MY_LIB_NAME + libCnt, name)
				.putInt(EBookDataViewer.SHARED_KEY_MY_LIB_CNT, libCnt + 1).commit();
		mEditName.setText("");
		drawList();
	}

	/**
	 * 本が出た後、空になった本棚（"MyBook1" 以外）を一覧から外す
	 */
	public static void afterDeleteOrUpdateEBook(Context _context, String _libName) {
		ArrayList<EBookMyLib> list = EBookDBManager.getInstance(_context).getMyLibList(_libName);
		if (!list.isEmpty()) {
			return;
		}
		SharedPreferences sp = getPref(_context);
		int idx = indexOfLib(sp, _libName);
		if (idx >= 0) {
			EBookUtil.LogI(TAG, "remove empty lib : " + _libName);
			// Only the name key is dropped and the count stays as it is, leaving a hole that
			// drawList and indexOfLib step over.
			sp.edit().remove(EBookDataViewer.SHARED_KEY_MY_LIB_NAME + idx).commit();
		}
	}

	private static SharedPreferences getPref(Context _context) {
		return _context.getSharedPreferences(EBookDataViewer.SHARED_EBOOK, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the first slot that holds _name, or -1. Empty slots never match, because getString
	 * gives null for them.
	 */
	private static int indexOfLib(SharedPreferences _sp, String _name) {
		int libCnt = _sp.getInt(EBookDataViewer.SHARED_KEY_MY_LIB_CNT, 0);
		for (int i = 0; i < libCnt; ++i) {
			if (_name.equals(_sp.getString(EBookDataViewer.SHARED_KEY_MY_LIB_NAME + i, null))) {
				return i;
			}
		}
		return -1;
	}
}
