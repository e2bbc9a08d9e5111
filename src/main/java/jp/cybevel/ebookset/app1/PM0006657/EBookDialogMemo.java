/*
 * Shows a dialog over the viewer that lists, shows, writes, edits and deletes text memos for the
 * page on screen in the current book. Four panels are swapped by setLayout, which also records
 * mMode, and the done, back and close handlers branch on that mode. Memos are loaded from the
 * database into the viewer's shared memo list, and the adapter wraps that same list. Each insert,
 * update or delete goes to the database first and then to that list, followed by
 * notifyDataSetChanged. On close the list is cleared, and the page is dropped from the viewer's
 * memo page list if no memo remains.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.MemoData;
import jp.cybevel.ebookset.cloud.db.EBookViewerDBManager;

/**
 * Built on EBookViewer as its context, and reads its flipper, memo button tag and memo lists
 * during construction.
 */
public class EBookDialogMemo extends Dialog{

	private final String TAG = "EBookDialogMemo";

	/**
	 * WRITE and EDIT share the edit panel and differ only in its title and in how processMemoDone
	 * and backProcess treat the typed text.
	 */
	private enum LAYOUT {
		WRITE, EDIT, SHOW, LIST,
	}

	private EBookViewer mViewer;
	/**
	 * Set only inside setLayout; processMemoDone and backProcess read it to decide what the done
	 * and back actions mean.
	 */
	private LAYOUT mMode;
	private LinearLayout mLinShow, mLinList, mLinEdit;
	private TextView mTxtEditTitle, mTxtShowMemo;

	/**
	 * mPage is the page tag of the displayed flipper child; mCount starts at the number of loaded
	 * memos, goes up on insert and down on delete, and close uses it to decide whether the page
	 * still has memos.
	 */
	private int mPage, mCount;
	/**
	 * Book code of the open book; when null or empty, every button closes the dialog with -1
	 * instead of acting.
	 */
	private String mCode;

	private ListView mMemoListView;
	private MemoAdapter mAdapter;
	private EditText mEditMemo;

	/**
	 * The no-title feature has to be requested before setContentView, which Android enforces with
	 * an exception; init runs at once, so the viewer must already have its flipper, memo button
	 * tag and book code in place.
	 */
	public EBookDialogMemo (EBookViewer viewer) {
		super(viewer);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_memo);

		mViewer = viewer;

		init();

	}

	private void init() {

		mLinShow = (LinearLayout) findViewById(R.id.memo_layout_show);
		mLinList = (LinearLayout) findViewById(R.id.memo_layout_list);
		mLinEdit = (LinearLayout) findViewById(R.id.memo_layout_edit);

		findViewById(R.id.btn_memo_edit_close).setOnClickListener(mListener);
		findViewById(R.id.btn_memo_list_close).setOnClickListener(mListener);
		findViewById(R.id.btn_memo_show_close).setOnClickListener(mListener);

		mTxtEditTitle = (TextView) findViewById(R.id.txt_memo_edit_title);
		findViewById(R.id.btn_memo_edit_done).setOnClickListener(mListener);
		findViewById(R.id.btn_memo_list_new).setOnClickListener(mListener);
		findViewById(R.id.btn_memo_show_del).setOnClickListener(mListener);
		findViewById(R.id.btn_memo_show_edit).setOnClickListener(mListener);

		mEditMemo = (EditText) findViewById(R.id.edit_memo_edit);

		mTxtShowMemo = (TextView) findViewById(R.id.txt_memo_show);

		mMemoListView = (ListView) findViewById(R.id.list_memo);

		// Casting the child's tag to Integer assumes each flipper page carries its page number as
		// an Integer tag; a null tag would throw on unboxing.
		mPage = (Integer) mViewer.getFlipper().getChildAt(mViewer.getFlipper().getDisplayedChild()).getTag();
		mCode = EBookDataViewer.getIns().getCurrentBookCode();

		// The loaded list is stored in the viewer and then handed to the adapter, so the dialog,
		// the adapter and the viewer all work on one list object.
		mViewer.setMemoList(EBookViewerDBManager.getInstance(mViewer).getMemoList(mCode, mPage));

		mAdapter = new MemoAdapter(mViewer, mViewer.getMemoList());
		mMemoListView.setAdapter(mAdapter);

		// The row's position p is kept as the tag of the show text; edit, update and delete later
		// use it as an index into the memo list, so the list must keep its order while the SHOW
		// panel is open.
		mMemoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int p, long lid) {

				TextView txtMemo = (TextView) v.findViewById(R.id.txt_memo);

				mTxtShowMemo.setText(txtMemo.getText());

				mTxtShowMemo.setTag(p);
				setLayout(LAYOUT.SHOW);
			}
		});

		// mCount and the list size only stay in step because each insert and delete updates both.
		mCount = mViewer.getMemoList().size();

		// A true Boolean tag on the memo button opens the list of existing memos; false opens an
		// empty write panel, which also raises the keyboard.
		if ((Boolean) mViewer.getMemoBtn().getTag() ) {
			setLayout(LAYOUT.LIST);
		} else {
			setLayout(LAYOUT.WRITE);
		}
		// Null or "base" keeps the layout's own styling; "white" gives black titles and the _black
		// button images, and any other theme gives white titles and the _other images, with button
		// labels blanked so only the backgrounds show.
		if (EBookEnterpr.themeColor != null && !EBookEnterpr.themeColor.equals("base")) {
			if(EBookEnterpr.themeColor.equals("white")){
				((Button)findViewById(R.id.btn_memo_edit_done)).setText("");
				//タイトルテキスト
				((TextView)findViewById(R.id.txt_memo_edit_title)).setTextColor(0xff000000);
				((TextView)findViewById(R.id.txt_memo_show_title)).setTextColor(0xff000000);
				((TextView)findViewById(R.id.txt_memo_list_title)).setTextColor(0xff000000);
				//「編集」ボタン背景
				StateListDrawable bg_editbtn = new StateListDrawable();
				// StateListDrawable uses the first entry whose states match, and the empty state
				// array matches everything, so the pressed and focused entries must be added
				// before the default one.
				bg_editbtn.addState(new int[]{android.R.attr.state_pressed},
						mViewer.getResources().getDrawable(R.drawable.my_books_btn_edit_press_black));
				bg_editbtn.addState(new int[]{android.R.attr.state_focused},
						mViewer.getResources().getDrawable(R.drawable.my_books_btn_edit_press_black));
				bg_editbtn.addState(new int[]{},
						mViewer.getResources().getDrawable(R.drawable.my_books_btn_edit_normal_black));
				findViewById(R.id.btn_memo_show_edit).setBackgroundDrawable(bg_editbtn);
				((Button)findViewById(R.id.btn_memo_show_edit)).setText("");
				//「完了」ボタン背景
				StateListDrawable bg_confabtn = new StateListDrawable();
				bg_confabtn.addState(new int[]{android.R.attr.state_pressed},
						mViewer.getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
				bg_confabtn.addState(new int[]{android.R.attr.state_focused},
						mViewer.getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
				bg_confabtn.addState(new int[]{},
						mViewer.getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_black));
				findViewById(R.id.btn_memo_edit_done).setBackgroundDrawable(bg_confabtn);
				((Button)findViewById(R.id.btn_memo_edit_done)).setText("");
				//「閉じる」ボタン背景
				StateListDrawable bg_cancbtn = new StateListDrawable();
				bg_cancbtn.addState(new int[]{android.R.attr.state_pressed},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_back_press_s_black));
				bg_cancbtn.addState(new int[]{android.R.attr.state_focused},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_back_press_s_black));
				// Only this single drawable is built for the close buttons, and the same instance
				// is set on the edit, list and show close buttons.
				bg_cancbtn.addState(new int[]{},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_back_s_black));
				((Button)findViewById(R.id.btn_memo_edit_close)).setBackgroundDrawable(bg_cancbtn);
				((Button)findViewById(R.id.btn_memo_list_close)).setBackgroundDrawable(bg_cancbtn);
				((Button)findViewById(R.id.btn_memo_show_close)).setBackgroundDrawable(bg_cancbtn);
				((Button)findViewById(R.id.btn_memo_edit_done)).setText("");
				((Button)findViewById(R.id.btn_memo_edit_close)).setText("");
				((Button)findViewById(R.id.btn_memo_list_close)).setText("");
				((Button)findViewById(R.id.btn_memo_show_close)).setText("");

				//「新規」ボタン背景
				StateListDrawable bg_newbtn = new StateListDrawable();
				bg_newbtn.addState(new int[]{android.R.attr.state_pressed},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_create_press_black));
				bg_newbtn.addState(new int[]{android.R.attr.state_focused},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_create_press_black));
				bg_newbtn.addState(new int[]{},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_create_black));
				findViewById(R.id.btn_memo_list_new).setBackgroundDrawable(bg_newbtn);
				((Button)findViewById(R.id.btn_memo_list_new)).setText("");

				//「削除」ボタン背景
				StateListDrawable bg_delbtn = new StateListDrawable();
				bg_delbtn.addState(new int[]{android.R.attr.state_pressed},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_delete_press_black));
				bg_delbtn.addState(new int[]{android.R.attr.state_focused},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_delete_press_black));
				bg_delbtn.addState(new int[]{},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_delete_black));
				findViewById(R.id.btn_memo_show_del).setBackgroundDrawable(bg_delbtn);
				((Button)findViewById(R.id.btn_memo_show_del)).setText("");//記事削除

			}else{
				//タイトルテキスト
				((TextView)findViewById(R.id.txt_memo_edit_title)).setTextColor(0xffffffff);
				((TextView)findViewById(R.id.txt_memo_show_title)).setTextColor(0xffffffff);
				((TextView)findViewById(R.id.txt_memo_list_title)).setTextColor(0xffffffff);
				//「編集」ボタン背景
				StateListDrawable bg_editbtn = new StateListDrawable();
				// Same construction as the white branch, only with the _other images and white
				// title text.
				bg_editbtn.addState(new int[]{android.R.attr.state_pressed},
						mViewer.getResources().getDrawable(R.drawable.my_books_btn_edit_press_other));
				bg_editbtn.addState(new int[]{android.R.attr.state_focused},
						mViewer.getResources().getDrawable(R.drawable.my_books_btn_edit_press_other));
				bg_editbtn.addState(new int[]{},
						mViewer.getResources().getDrawable(R.drawable.my_books_btn_edit_normal_other));
				findViewById(R.id.btn_memo_show_edit).setBackgroundDrawable(bg_editbtn);
				((Button)findViewById(R.id.btn_memo_show_edit)).setText("");
				//「完了」ボタン背景
				StateListDrawable bg_confabtn = new StateListDrawable();
				bg_confabtn.addState(new int[]{android.R.attr.state_pressed},
						mViewer.getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
				bg_confabtn.addState(new int[]{android.R.attr.state_focused},
						mViewer.getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
				bg_confabtn.addState(new int[]{},
						mViewer.getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_other));
				findViewById(R.id.btn_memo_edit_done).setBackgroundDrawable(bg_confabtn);
				((Button)findViewById(R.id.btn_memo_edit_done)).setText("");
				//「閉じる」ボタン背景
				StateListDrawable bg_cancbtn = new StateListDrawable();
				bg_cancbtn.addState(new int[]{android.R.attr.state_pressed},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_back_press_s_other));
				bg_cancbtn.addState(new int[]{android.R.attr.state_focused},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_back_press_s_other));
				bg_cancbtn.addState(new int[]{},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_back_s_other));
				((Button)findViewById(R.id.btn_memo_edit_close)).setBackgroundDrawable(bg_cancbtn);
				((Button)findViewById(R.id.btn_memo_list_close)).setBackgroundDrawable(bg_cancbtn);
				((Button)findViewById(R.id.btn_memo_show_close)).setBackgroundDrawable(bg_cancbtn);
				((Button)findViewById(R.id.btn_memo_edit_done)).setText("");
				((Button)findViewById(R.id.btn_memo_edit_close)).setText("");
				((Button)findViewById(R.id.btn_memo_list_close)).setText("");
				((Button)findViewById(R.id.btn_memo_show_close)).setText("");

				//「新規」ボタン背景
				StateListDrawable bg_newbtn = new StateListDrawable();
				bg_newbtn.addState(new int[]{android.R.attr.state_pressed},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_create_press_other));
				bg_newbtn.addState(new int[]{android.R.attr.state_focused},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_create_press_other));
				bg_newbtn.addState(new int[]{},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_create_other));
				findViewById(R.id.btn_memo_list_new).setBackgroundDrawable(bg_newbtn);
				((Button)findViewById(R.id.btn_memo_list_new)).setText("");

				//「削除」ボタン背景
				StateListDrawable bg_delbtn = new StateListDrawable();
				bg_delbtn.addState(new int[]{android.R.attr.state_pressed},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_delete_press_other));
				bg_delbtn.addState(new int[]{android.R.attr.state_focused},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_delete_press_other));
				bg_delbtn.addState(new int[]{},
						mViewer.getResources().getDrawable(R.drawable.viewer_btn_delete_other));
				findViewById(R.id.btn_memo_show_del).setBackgroundDrawable(bg_delbtn);
				((Button)findViewById(R.id.btn_memo_show_del)).setText("");
			};
		}

		// Runs apart from the "base" check above, so "base" also reaches here and falls to -1. A
		// name is first mapped to a number, and the number picks the top bar background for all
		// three panels; "skyblue" becomes 8 and paints the bars #47C4F0, while an unknown name
		// becomes -1 and leaves the bars unchanged.
		if(EBookEnterpr.themeColor!= null) {
			String theme = EBookEnterpr.themeColor;

			int number;
			switch(theme) {
				case "walnut":
					number = 0;
					break;

				case "black":
					number = 1;
					break;

				case "orange":
					number = 2;
					break;

				case "ivory":
					number = 3;
					break;

				case "white":
					number = 4;
					break;

				case "green":
					number = 5;
					break;

				case "blue":
					number = 6;
					break;

				case "pink":
					number = 7;
					break;

				case "skyblue":
					number = 8;
					break;

				default:
					number = -1;
					break;
			}
			switch(number) {
				case 0:
					findViewById(R.id.memo_layout_list_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
					findViewById(R.id.memo_layout_edit_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
					findViewById(R.id.memo_layout_show_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
					break;
				case 1: //黒
					findViewById(R.id.memo_layout_list_top).setBackgroundColor(Color.BLACK);
					findViewById(R.id.memo_layout_edit_top).setBackgroundColor(Color.BLACK);
					findViewById(R.id.memo_layout_show_top).setBackgroundColor(Color.BLACK);
					break;
				case 2: //オレンジ
					findViewById(R.id.memo_layout_list_top).setBackgroundColor(Color.parseColor("#ff7a1d"));
					findViewById(R.id.memo_layout_edit_top).setBackgroundColor(Color.parseColor("#ff7a1d"));
					findViewById(R.id.memo_layout_show_top).setBackgroundColor(Color.parseColor("#ff7a1d"));
					break;
				case 3: //アイボリー
					findViewById(R.id.memo_layout_list_top).setBackgroundColor(Color.parseColor("#bf8b6c"));
					findViewById(R.id.memo_layout_edit_top).setBackgroundColor(Color.parseColor("#bf8b6c"));
					findViewById(R.id.memo_layout_show_top).setBackgroundColor(Color.parseColor("#bf8b6c"));
					break;
				case 4: //ホワイト
					findViewById(R.id.memo_layout_list_top).setBackgroundColor(Color.parseColor("#ffffff"));
					findViewById(R.id.memo_layout_edit_top).setBackgroundColor(Color.parseColor("#ffffff"));
					findViewById(R.id.memo_layout_show_top).setBackgroundColor(Color.parseColor("#ffffff"));
					break;
				case 5: //グリーン
					findViewById(R.id.memo_layout_list_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
					findViewById(R.id.memo_layout_edit_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
					findViewById(R.id.memo_layout_show_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
					break;
				case 6: //ブルー
					findViewById(R.id.memo_layout_list_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
					findViewById(R.id.memo_layout_edit_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
					findViewById(R.id.memo_layout_show_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
					break;
				case 7: //ピンク
					findViewById(R.id.memo_layout_list_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
					findViewById(R.id.memo_layout_edit_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
					findViewById(R.id.memo_layout_show_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
					break;
				case 8: //スカイブルー
					findViewById(R.id.memo_layout_list_top).setBackgroundColor(Color.parseColor("#47C4F0"));
					findViewById(R.id.memo_layout_edit_top).setBackgroundColor(Color.parseColor("#47C4F0"));
					findViewById(R.id.memo_layout_show_top).setBackgroundColor(Color.parseColor("#47C4F0"));
					break;
				default: //背景なし
					break;
			}
		}

	}

	/**
	 * Shared by all seven buttons bound in init and dispatched on the view id.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Without a book code there is nothing to store memos under, so the dialog closes
			// before any button action runs.
			if (mCode == null || "".equals(mCode)) {
				mViewer.closeMemoDialog(-1);
				return;
			}

			switch (v.getId()) {
				case R.id.btn_memo_edit_done:
					processMemoDone();
					break;

				case R.id.btn_memo_edit_close:
				case R.id.btn_memo_list_close:
				case R.id.btn_memo_show_close:
					backProcess();
					break;

				case R.id.btn_memo_list_new:
					// The text is cleared after switching so a new memo starts empty even if text
					// from an earlier edit is still in the field.
					setLayout(LAYOUT.WRITE);
					mEditMemo.setText("");
					break;

				case R.id.btn_memo_show_del:
					showDelDialog();
					break;

				case R.id.btn_memo_show_edit:
					// The text is reloaded from the memo list at the stored position, not copied
					// from the shown text, so the edit starts from the stored data.
					int p = (Integer) mTxtShowMemo.getTag();
					mEditMemo.setText(mViewer.getMemoList().get(p).getData());
					setLayout(LAYOUT.EDIT);
					break;

			}
		}
	};

	// 完了ボタン
	private void processMemoDone() {
		// Trimming makes a memo of only spaces or newlines count as empty and be rejected with the
		// alert.
		String memo = mEditMemo.getText().toString().trim();

		if (memo == null || "".equals(memo)) {
			showAlertDialog(R.string.msg_memo_content);
			return;
		}

		hideKey();
		if (mMode == LAYOUT.WRITE) {
			// The insert returns the new row id, and reading the row back gives the list entry the
			// idx the database assigned, which updates and deletes need later.
			long i = EBookViewerDBManager.getInstance(mViewer).insertMemo(mCode, mPage, memo);
			MemoData md = EBookViewerDBManager.getInstance(mViewer).getMemo(i);
			
			mViewer.getMemoList().add(md);

			// The page list records pages that have memos, and the contains check keeps a page
			// from being added twice.
			if (!mViewer.getMemoPageList().contains(mPage)) {
				mViewer.getMemoPageList().add(mPage);
			}

			if (mMode == LAYOUT.WRITE) {
				mCount ++;
			}
			mAdapter.notifyDataSetChanged();

			setLayout(LAYOUT.LIST);
		} else {
			// Every mode other than WRITE is handled as an edit of the memo chosen in SHOW, whose
			// list position is in the show text's tag.
			int p = (Integer) mTxtShowMemo.getTag();

			EBookViewerDBManager.getInstance(mViewer).updateMemo(mViewer.getMemoList().get(p).getIdx(), memo);
			mViewer.getMemoList().get(p).setData(memo);
			
			mAdapter.notifyDataSetChanged();

			setLayout(LAYOUT.LIST);
		}
	}

	/**
	 * Each case sets all three panels, so exactly one panel is visible afterwards; only the two
	 * edit cases raise the keyboard.
	 */
	private void setLayout(LAYOUT mode) {
		switch (mode) {
			case WRITE:
				mLinShow.setVisibility(View.GONE);
				mLinList.setVisibility(View.GONE);
				mLinEdit.setVisibility(View.VISIBLE);
				mTxtEditTitle.setText(R.string.write_memo);

				mMode = LAYOUT.WRITE;
				showKey();
				break;

			case EDIT:
				mLinShow.setVisibility(View.GONE);
				mLinList.setVisibility(View.GONE);
				mLinEdit.setVisibility(View.VISIBLE);
				mTxtEditTitle.setText(R.string.edit_memo);

				mMode = LAYOUT.EDIT;
				showKey();
				break;

			case SHOW:
				mLinShow.setVisibility(View.VISIBLE);
				mLinList.setVisibility(View.GONE);
				mLinEdit.setVisibility(View.GONE);

				mMode = LAYOUT.SHOW;
				break;

			case LIST:
				mLinShow.setVisibility(View.GONE);
				mLinList.setVisibility(View.VISIBLE);
				mLinEdit.setVisibility(View.GONE);

				mMode = LAYOUT.LIST;
				break;

			default:
				break;
		}
	}

	/**
	 * Hidden before leaving the edit panel so the soft keyboard does not stay open over the list
	 * or show panel.
	 */
	private void hideKey() {
		InputMethodManager imm = (InputMethodManager) mViewer.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditMemo.getWindowToken(), 0);
	}
	/**
	 * SHOW_FORCED asks the input method to open even though the edit field may not have focus yet.
	 */
	private void showKey() {
		InputMethodManager imm = (InputMethodManager) mViewer.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditMemo, InputMethodManager.SHOW_FORCED);
	};

	/**
	 * When no memo is left the page is removed from the viewer's memo page list. indexOf boxes
	 * mPage and searches by value, and remove(int) then removes by index; calling remove(mPage)
	 * directly would remove by position instead.
	 */
	private void close() {
		if (mCount < 1) {
			int i = mViewer.getMemoPageList().indexOf(mPage);
			if (i > -1) {
				mViewer.getMemoPageList().remove(i);
			}
		}
		
		// The shared list is emptied before the viewer is told which page the dialog closed on.
		mViewer.getMemoList().clear();
		mViewer.closeMemoDialog(mPage);
	}

	/**
	 * Steps back one panel: WRITE goes to LIST, or closes the dialog when there are no memos to
	 * list; EDIT returns to SHOW; SHOW returns to LIST; LIST closes the dialog.
	 */
	private void backProcess() {

		switch (mMode) {
			case WRITE:
				hideKey();
				if (mCount < 1) {
					close();
				} else {
					setLayout(LAYOUT.LIST);
				}
				break;
			case EDIT:
				hideKey();
				setLayout(LAYOUT.SHOW);
				break;
			case SHOW:
				setLayout(LAYOUT.LIST);
				break;
			case LIST:
				close();
				break;
		}
	}

	/**
	 * The system back key follows the same steps as the on-screen close buttons instead of
	 * dismissing the dialog at once.
	 */
	@Override
	public void onBackPressed() {
		backProcess();
	};

	/**
	 * The database row is deleted by the memo's idx before the list entry is removed by position,
	 * since after removal the position would point at another memo.
	 */
	private void delProcess() {
		
		EBookViewerDBManager.getInstance(mViewer).delMemo(mViewer.getMemoList().get((Integer) mTxtShowMemo.getTag()).getIdx());
		int p = (Integer) mTxtShowMemo.getTag();
		mViewer.getMemoList().remove(p);
		mAdapter.notifyDataSetChanged();

		// Lowered so a later close from WRITE or LIST sees zero and drops the page from the page
		// list.
		mCount --;

		setLayout(LAYOUT.LIST);
	}

	/**
	 * The confirmation cannot be cancelled by tapping outside; only the yes button deletes, and no
	 * just closes it.
	 */
	private void showDelDialog() {
		new AlertDialog.Builder(mViewer)
		.setCancelable(false)
		.setMessage(R.string.del_memo)
		.setPositiveButton(R.string.answer_y,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				delProcess();
			}
		})
		.setNegativeButton(R.string.answer_n,null)
		.show();
	}

	/**
	 * A single-button notice, used here when the typed memo is empty.
	 */
	public void showAlertDialog(int resId) {
		new AlertDialog.Builder(mViewer)
		.setCancelable(false)
		.setMessage(resId)
		.setNegativeButton(R.string.yes, null)
		.show();
	}

	/**
	 * Holds the memo list by reference, so changes made elsewhere to the viewer's list appear here
	 * after notifyDataSetChanged; the item id is just the position.
	 */
	class MemoAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<MemoData> list;
		private LayoutInflater inflater;

		public MemoAdapter(Context context, ArrayList<MemoData> list) {
			this.context = context;
			this.list = list;
			this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			View view = v;
			if (view == null) {
				// A recycled row is reused and only its text and tag are rewritten, so each row
				// shows the memo at its current position.
				view = this.inflater.inflate(R.layout.memo_list, parent, false);
			}

			MemoData data = this.list.get(position);

			TextView txtmemo = (TextView) view.findViewById(R.id.txt_memo);
			// The memo's database idx is kept on the row's text view, while the click handler uses
			// the list position.
			txtmemo.setTag(data.getIdx());
			txtmemo.setText(data.getData());

			return view;
		}
	}
}
