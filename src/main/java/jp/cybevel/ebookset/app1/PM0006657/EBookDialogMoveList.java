/*
 * Shows a list of libraries to move the given book codes into and moves them after a yes/no
 * confirmation. The constructor builds one row for the base library, then one row for each library
 * name stored in shared preferences. A tap on a row passes that row's tag, the library name,
 * through the shared listener to showMoveDialog. Confirming moves every code, refreshes the source
 * library and asks the host screen to close the list.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;

/**
 * 移動リストダイアログ
 * 
 */
public class EBookDialogMoveList extends Dialog {

	final String TAG = "DialogDownloadOpt";
	/**
	 * Reads the library name from the tapped view's tag, so each row must put its tag and this
	 * listener on the same view.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String libName = (String) v.getTag();
			showMoveDialog(v, libName);
		}
	};
	EBookMainTop mActMyBook;
	String[] mCodeList;
	LinearLayout mLinBookList;

	public EBookDialogMoveList(EBookMainTop act, String[] codeList) {
		super(act);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_bookcase_move_list);
		mActMyBook = act;
		mCodeList = codeList;
		mLinBookList = (LinearLayout) findViewById(R.id.linlay_bookcase_move_list);
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout inner;
		TextView txt;
		SharedPreferences sp;
		sp = act.getSharedPreferences(EBookDataViewer.SHARED_EBOOK, Activity.MODE_PRIVATE);
		// Names are stored under SHARED_KEY_MY_LIB_NAME followed by an index from 0 to libCnt - 1;
		// with no count stored, only the base row is shown.
		int libCnt = sp.getInt(EBookDataViewer.SHARED_KEY_MY_LIB_CNT, 0);

		// マイライブラリ
		inner = (LinearLayout) inflater.inflate(R.layout.content_bookcase_move_list, null);
		txt = (TextView) inner.findViewById(R.id.txt_bookcase_move_list_name);
		String base = EBookCaseList.BASE_LIB;
		txt.setText(base);
		txt.setTag(base);
		txt.setOnClickListener(mListener);
		mLinBookList.addView(inner);

		for (int i = 0; i < libCnt; ++i) {
			String name = sp.getString(EBookDataViewer.SHARED_KEY_MY_LIB_NAME + i, null);
			// Absent indexes are skipped: with libCnt 3 and index 1 missing, the rows are base,
			// name 0, name 2.
			if (name == null) {
				continue;
			}
			inner = (LinearLayout) inflater.inflate(R.layout.content_bookcase_move_list, null);
			txt = (TextView) inner.findViewById(R.id.txt_bookcase_move_list_name);
			txt.setText(name);
			// Here the tag and listener go on the row's first child layout, while the base row has
			// them on its TextView.
			LinearLayout layout = (LinearLayout) inner.getChildAt(0);
			layout.setTag(name);
			layout.setOnClickListener(mListener);
			mLinBookList.addView(inner);

		}
	}

	private void showMoveDialog(View v, final String libName) {
		new AlertDialog.Builder(mActMyBook)
		.setCancelable(false) // 戻るキー無効
		.setMessage(R.string.msg_move_ques)
		.setPositiveButton(R.string.answer_y, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The source library is read before updateMyLib, because afterwards the first book
				// already belongs to libName. Only mCodeList[0] is looked up, so the array must
				// not be empty.
				String baseLibName = EBookDBManager.getInstance(mActMyBook).getMyLib(mCodeList[0]).getLibName();
				EBookDBManager.getInstance(mActMyBook).updateMyLib(mCodeList, libName);
				EBookCaseList.afterDeleteOrUpdateEBook(mActMyBook, baseLibName);
				mActMyBook.closeMoveList();

			}
		})
		.setNegativeButton(R.string.answer_n, null)
		.show();
	}
}
