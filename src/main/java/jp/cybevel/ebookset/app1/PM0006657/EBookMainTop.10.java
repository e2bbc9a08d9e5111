package jp.cybevel.ebookset.app1.PM0006657;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.List;
import java.util.concurrent.ExecutionException;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.task.CheckUptimeTask;
import jp.cybevel.ebookset.cloud.task.EnterpriseTask;
import jp.cybevel.ebookset.cloud.task.ImageMenuListTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

	private enum LAYOUT_TYPE {
		TOP, LIBRARY, MYLIB, MYLIB_EDIT, LINEUP, CATEGORY, SEARCH, MOVIE, BOARD, COMPANYINFO, REPRESENT, ENTERPRISE, QUICK
	}
	// Layout Control
	private View mLinBoardList, mLinBoardDetail, mLinImageDetail;
	private ImageButton mImgBtnPlaceBack, mImgBtnConfirm;
	
	private TextView mTxtEnterTitle;
	// For Board
	private boolean isBoard = true;
	private Handler mImageMenuHandler;
	private BaseBoardAdapter mBoardAdapter;
	private ListView mListViewBoard;
	private View mBtnBoardBack;
	private View.OnClickListener mBoardUpListener;
	private View.OnClickListener mBoardDownListener;

	public void checkUptimeBoard(String title, int num) {
		setBoardDetail(false);
		((TextView) findViewById(R.id.board_title)).setText(title);
		new CheckUptimeTask(EBookMainTop.this, CheckUptimeTask.CheckType.NEWS.setNumber(num),
				EBookData.getUptimeNews()).execute("");
	}

	private LayoutInflater mInflater;

	// For Enterprise Layout
	private LinearLayout layWebview, mLinLayEnterContent, mLaySubTop, mLaySubBottom;
	private ScrollView layEnterScv;
	
	
	public void imageMenuList(String title) {

		// Runs before boardTitle is updated, so it may show the old title briefly. The line after
		// setAdapter sets the new one.
		setBoardDetail(false);
		 
		 
		 boardTitle=title;		 
		if (EBookData.IS_BOARD_CONTENT) {

			mBoardAdapter = new BoardContentAdapter();
		} else {
			mBoardAdapter = new BoardAdapter();
		}

		 
		 

		mListViewBoard.setAdapter(mBoardAdapter);
		// Marks image-menu mode so setBoardDetail restores boardTitle as the header text.
		isBoard = false; 
		

		((TextView) findViewById(R.id.board_title)).setText(title);

		// Request image menu list data
		new ImageMenuListTask(this, mImageMenuHandler).execute(title);

	}

	private void setBoardDetail(boolean detail) {
		if (!isBoard) {
			((TextView) findViewById(R.id.board_title)).setText(boardTitle);
		}
		mLinImageDetail.setVisibility(View.GONE);
		if (detail) {
			mLinBoardDetail.setVisibility(View.VISIBLE);
			mLinBoardList.setVisibility(View.GONE);
			mBtnBoardBack.setVisibility(View.VISIBLE);
		} else {
			mLinBoardDetail.setVisibility(View.GONE);
			mLinBoardList.setVisibility(View.VISIBLE);
			mBtnBoardBack.setVisibility(View.GONE);
		}
	}

	private void initBoardBtn() {
		FrameLayout layout = (FrameLayout) mInflater.inflate(
				R.layout.list_board_bottom, null, false);
		mLayBoardBottom = (RelativeLayout) layout.getChildAt(0);
		mLayBoardBottom.getChildAt(0).setOnClickListener(mBoardDownListener);
		mLayBoardHeader = (RelativeLayout) findViewById(R.id.lay_board_top_btn);
		mLayBoardHeader.getChildAt(0).setOnClickListener(mBoardUpListener);
		// The bottom paging buttons sit in the list footer. The top ones come from the activity
		// layout. On older Android versions footers must be added before the adapter is set.
		mListViewBoard.addFooterView(layout);
	}

	// Shows the paging buttons only when a next/previous page exists
	private void checkBoardBtn() {
		mLayBoardBottom.setVisibility(View.GONE);
		mLayBoardHeader.setVisibility(View.GONE);
		// Pages count from 1: down appears before the last page, up after the first, and a single
		// page shows neither.
		if (EBookData.getCurBoardPage() < EBookData.getTotalBoardPage()) {
			mLayBoardBottom.setVisibility(View.VISIBLE);
		}
		if (EBookData.getCurBoardPage() > 1) {
			mLayBoardHeader.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Static, so the value is shared by all instances. It is the parameter sent for
	 * stamp_coupon_detail.
	 */
	public static String  paramData;
	/**
	 * Static and shared. It holds the ID that a pending stamp request will persist on success.
	 */
	public static String newStampUserId;
	public String userName;

	public final EnterpriseSceneList ENTERPRISE_SCENE_LIST;

	private String boardTitle;

	RelativeLayout mLayBoardHeader, mLayBoardBottom;

	public View.OnClickListener onClickListenerImageButtonConfirm;

	public static String getStampUserId(Context context) {
		// Returns an empty string when no ID is stored, and callers test for that with isEmpty.
		return context.getSharedPreferences("pref", Context.MODE_PRIVATE)
				.getString("stamp_user_id", "");

	}

	public static void setStampUserId(Context context, String stampUserId) {
		context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
				.putString("stamp_user_id", stampUserId).apply();
	}

	private String previewTitle;

	private void runJsonEnterpriseTaskStampCoupon(
			final DataManager.MENU_TYPE menuType,
			final boolean needIdChangedToastWhenSuccess) {
		new JsonEnterpriseTask(this, menuType, null, null,
			new JsonEnterpriseTask.RunnableOnPostExecute() {
				@Override
				public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
					if (failureContent == null) {
						// Persists the ID only after the server accepted it, so a rejected ID
						// never replaces the stored one.
						setStampUserId(EBookMainTop.this, newStampUserId);

						showEnterprise(menuType);
						if(needIdChangedToastWhenSuccess) {
							showToastLong(R.string.stamp_success_id_change);	
						}
						

					} else {
						switch (failureContent) {
						case INVALID_PARAMETER:
							showToast(R.string.stamp_no_exist_id);
							// A rejected ID outside the ID-change flow means there is no usable
							// ID, so the create-or-login dialog is offered again. In the change
							// flow the old ID stays and only the toast appears.
							if(!needIdChangedToastWhenSuccess) {
								showDialogNoStampUserId(menuType);
							}
							break;
						default:
							showToast(R.string.msg_get_company_fail);
							break;
						}
					}
				}
			}).execute();
	}

	/** 企業情報系 */
	public void requestEnterprise(final DataManager.MENU_TYPE menuType,
			String previewTitle) {

		// Access menus need a network connection. Returning here happens before previewTitle is
		// updated, so the previous title stays.
		switch (menuType) {
		case access:
		case access2:
		case access3:
		case access4:
		case access5:

			if (!EBookData.getIns().isNetwork(this)) {

				showAlertDialog(R.string.msg_no_network);
				return;
			}
			break;
		}

		this.previewTitle = previewTitle;
		
		if (menuType.START_NEED_STAMP_USER_ID) {

			if (getStampUserId(EBookMainTop.this).isEmpty()) {
				showDialogNoStampUserId(menuType);
			} else {
				// The stored ID is copied into newStampUserId because a successful request writes
				// newStampUserId back to the preferences.
				newStampUserId = getStampUserId(EBookMainTop.this);
				runJsonEnterpriseTaskStampCoupon(menuType, false);
			}
		} else {
			switch (menuType) {
			case stamp_coupon_detail:
				new JsonEnterpriseTask(this, menuType, paramData,  null,  null)
				.execute();
				break;
			case stamp_show_history:
				new JsonEnterpriseTask(this, menuType, null,  null,  null)
				.execute();
				break;
			case stamp_my_coupon:
				new JsonEnterpriseTask(this, menuType, null,  null,  null)
				.execute();
				break;
			case coupon1_0:
				new JsonEnterpriseTask(this, menuType, null,  null,  null)
				.execute();
				break;
			case qna_content:
				new JsonEnterpriseTask(this, menuType, null,  null,  null)
				.execute();
				break;
			case ceo1:
				new JsonEnterpriseTask(this, menuType, null,  null,  null)
				.execute();
				break;
			case reser2_0and1:
				new JsonEnterpriseTask(this, menuType, null,  null,  null)
				.execute();
				break;
			case store2_content:
				new JsonEnterpriseTask(this, menuType, null,  null,  null)
				.execute();
				break;
			case sns:
				new JsonEnterpriseTask(this, menuType, null,  null,
					new JsonEnterpriseTask.RunnableOnPostExecute() {
						@Override
						public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {

							if (failureContent == null) {
							

								showEnterprise(menuType);
							} else {
								switch (failureContent) {
								case INVALID_PARAMETER:
									showToastLong(R.string.sns_preparing_for_service);
									break;
								default:
									showToast(R.string.msg_get_company_fail);
									break;
								}
							}
						}

					}).execute();
				break;
			default: {
				// Other menu types send the stored uptime JSON for that type to EnterpriseTask.
				String json=EBookDataViewer.getEnterpriseUptime(this,menuType);
				new EnterpriseTask(this, menuType, null )
						.execute(json);
		 
				break;
			}
			}
		}
	}

	private void showDialogNoStampUserId(final DataManager.MENU_TYPE menuType) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_stamp_start,
				new LinearLayout(this));
		final Dialog dialog = new AlertDialog.Builder(this,
				R.style.pro_trans).setView(view).show(); 
		
		int text;
		// Only these two menu types have button text. Any other type throws, after the dialog is
		// already on screen.
		switch (menuType) {
		case stamp_coupon:
			text = R.string.stamp_button_text_for_create_id;
			break;
		case point_my_point:
			text = R.string.point_button_text_for_create_id;
			break;
		default:
			throw new IllegalArgumentException(
					"need dialog_stamp_start buttonCreateId setText. - "
							+ menuType);
		}
		
		((TextView) view.findViewById(R.id.buttonCreateId)).setText(text);
		View.OnClickListener onClickListenerCreateId =  new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Creates a new ID on the server and then reruns the stamp request without the
				// ID-changed toast. The dialog is cancelled at once, without waiting for the
				// result.
				new JsonEnterpriseTask(EBookMainTop.this,  null ,"createStampId", null,
						new JsonEnterpriseTask.RunnableOnPostExecute() {
							@Override
							public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {

								if (failureContent == null) {

									runJsonEnterpriseTaskStampCoupon(menuType, false);
								} else {
									switch (failureContent) {
									default:
										showToast(R.string.msg_get_company_fail);
										break;
									}
								}
							}
						}).execute();
				
				dialog.cancel();
			}
		};
		
		View.OnClickListener  onClickListenerLogin =  new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogInputStampUserId(menuType, R.string.stamp_login, getString(R.string.stamp_input_id));
				dialog.cancel();
			}
		};
		
		
		view.findViewById(R.id.buttonCreateId).setOnClickListener(onClickListenerCreateId );
		
		view.findViewById(R.id.buttonIdLogin).setOnClickListener(  onClickListenerLogin);
	}

	private void showDialogInputStampUserId(final DataManager.MENU_TYPE menuType, int titleText, CharSequence message) {
		final EditText editText = new EditText(EBookMainTop.this);
		editText.setGravity(Gravity.CENTER_HORIZONTAL);
		editText.setHint(R.string.stamp_input_id_6_or_more);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);

		EBookUtil.showSoftKeyboard(editText);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// This is stored in the static field because the success callback in
				// runJsonEnterpriseTaskStampCoupon persists newStampUserId, not the text field.
				newStampUserId  = editText.getText().toString().trim();
				
				// Entering the ID that is already stored sends no request and only shows a toast.
				if (getStampUserId(EBookMainTop.this).equals(newStampUserId)) {
					showToast(R.string.stamp_same_current_id);
				} else {
					runJsonEnterpriseTaskStampCoupon(menuType, true);
				}
			}
		};

		Dialog dialog = new AlertDialog.Builder(EBookMainTop.this)
				.setTitle(titleText)
				.setMessage(message)
				.setView(editText).setPositiveButton(R.string.stamp_ok, listener)
				.setNegativeButton(R.string.stamp_cancel, null).show();
		final Button buttonPositive = ((AlertDialog) dialog)
				.getButton(DialogInterface.BUTTON_POSITIVE);
		// getButton only returns the button once the dialog has been shown, so this must follow
		// show(). The button starts disabled because the field starts empty.
		buttonPositive.setEnabled(false);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// OK is enabled only for input of at least 6 characters, counted before trimming,
				// e.g. "12345" keeps it disabled and "123456" enables it.
				buttonPositive.setEnabled(6 <= s.length());
			}
		});
	}

	public boolean requestEnterpriseMenu(DataManager.MENU_TYPE menuType) {

		if (!EBookData.getIns().isNetwork(EBookMainTop.this)) {

			showAlertDialog(R.string.msg_no_network);
			return false;
		}

		String json=EBookDataViewer.getEnterpriseUptime(this,menuType);
		try {
			// get() makes this method wait until the task finishes and return its result. An
			// interruption or a failure inside the task yields false.
			return new EnterpriseTask(EBookMainTop.this, menuType, false)
					.execute(json).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return false;
	}

	public void showEnterprise(DataManager.MENU_TYPE menuType) {

		// The scene list is told about success before the content is set and drawn.
		ENTERPRISE_SCENE_LIST.applySuccess();
		if (menuType != null) {
			switch (menuType) {
			
			
			case stamp_coupon:
				setStampContent();
				break;
			
			
			case coupon:
				setCouponContent();
				break;
			case coupon1_0:
				setNewCouponContent();
				break;
			}
		}
		drawEnterprise(menuType);
	}

	public void clearEnterprise() {
		layWebview.setVisibility(View.GONE);

		layEnterScv.setVisibility(View.VISIBLE);

		// Each enterprise screen opens scrolled to the top.
		layEnterScv.setScrollY(0);

		mLinLayEnterContent.removeAllViews();
		mLaySubTop.removeAllViews();
		mLaySubBottom.removeAllViews();
	}

	public void drawEnterpriseTemp(String title, int num) {
		setLayout(LAYOUT_TYPE.ENTERPRISE);
		clearEnterprise();
		mTxtEnterTitle.setText(title);

		EnterpriseUtil.drawEnterpriseChildTemp(EBookMainTop.this, mInflater,
				mLinLayEnterContent, num);
	}

	private void drawEnterprise(final DataManager.MENU_TYPE menuType) {
		setLayout(LAYOUT_TYPE.ENTERPRISE);
		// Removes the views of the previous screen so the sub areas do not pile up between menus.
		clearEnterprise();
		mTxtEnterTitle.setText(previewTitle);

		if (menuType != null) {

			if (menuType == DataManager.MENU_TYPE.place_of_business_testPage) {
				mImgBtnPlaceBack.setVisibility(View.VISIBLE);

			} else if (menuType == DataManager.MENU_TYPE.stamp_coupon) {
				// Inflating with a root appends the layout to mLaySubBottom, so the view just
				// added is its last child.
				mInflater.inflate(R.layout.lay_stamp_coupon_list_bottom, mLaySubBottom);
				ViewGroup bottom = (ViewGroup) mLaySubBottom
						.getChildAt(mLaySubBottom.getChildCount() - 1);

				String stampUserId = getStampUserId(this);
				((TextView) bottom.findViewById(R.id.textViewId)).setText(stampUserId);

				bottom.findViewById(R.id.buttonIdChange).setOnClickListener(
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialogInputStampUserId(menuType, R.string.stamp_id_change, 
								getString(R.string.stamp_current_id_is_s_input_id_to_change, getStampUserId(EBookMainTop.this)));
					}
				});

			} else if (menuType == DataManager.MENU_TYPE.qna_content) {
				mInflater.inflate(R.layout.lay_qna_button, mLaySubBottom);
				ViewGroup bottom = (ViewGroup) mLaySubBottom
						.getChildAt(mLaySubBottom.getChildCount() - 1);
				bottom.findViewById(R.id.button)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Appends a placeholder entry to the shared data list before
								// moving to the question screen without a network request.
								EBookData.getIns().getEnterDataList().add(
										new DataBase(null, null));
								ENTERPRISE_SCENE_LIST
										.performNextNoConnect(
												DataManager.MENU_TYPE.qna_question,
												previewTitle);
							}
						});

			} else if (menuType == DataManager.MENU_TYPE.qna_question) {
				mImgBtnPlaceBack.setVisibility(View.VISIBLE);
				mImgBtnConfirm.setVisibility(View.VISIBLE);

				onClickListenerImageButtonConfirm = new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						EBookUtil.hideSoftKeyboard(EBookMainTop.this);

						String title = ((EditText) findViewById(R.id.editTextTitle))
								.getText().toString().trim();
						String content = ((EditText) findViewById(R.id.editTextContent))
								.getText().toString().trim();
						insertQuestion(title, content);
					}
				};
			} else if (menuType == DataManager.MENU_TYPE.ceo1) {
				List<DataBase> list = EBookData.getIns().getEnterDataList();
				// The first entry of the data list is drawn as a header in the top area and
				// removed from the list, so drawEnterpriseChild below does not draw it a second
				// time. The list must hold at least one entry, or get(0) throws.
				View firstImgSetParLay = EnterpriseUtil.getImgSetFirstParLay(
						list.get(0), mInflater, this);
				firstImgSetParLay.setMinimumWidth(mLaySubTop.getWidth());
				list.remove(0);
				mLaySubTop.addView(firstImgSetParLay);
			} else if (menuType == DataManager.MENU_TYPE.reser2_0and1) {
				addReser2_0CalendarView(mLaySubTop);
			} else if (menuType == DataManager.MENU_TYPE.store2_content) {
				mInflater.inflate(R.layout.lay_store2_content_bottom,
						mLaySubBottom);
				ViewGroup bottom = (ViewGroup) mLaySubBottom
						.getChildAt(mLaySubBottom.getChildCount() - 1);
				bottom.findViewById(R.id.button).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								startActivity(new Intent(EBookMainTop.this,
										EBookStore2MapActivity.class));
							}
						});
			} else {
				// Further menu types (by ordinal) that show the back button
				switch (menuType.ordinal()) {
				case 27:
				case 28:
				case 29:
				case 31:
					mImgBtnPlaceBack.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		}

		EnterpriseUtil.drawEnterpriseChild(this, mInflater,
				mLinLayEnterContent, EBookData.getIns().getEnterDataList(),
				menuType, previewTitle);

		// Only menu types that start with a stamp user ID go on to ask for a user name.
		if (menuType.START_NEED_STAMP_USER_ID) {
			processAboutName();
		}
	}

	public void processAboutName() {
		// The name dialog appears only while userName is empty.
		if (!userName.isEmpty()) {
			return;
		}
		showDialogNoUserName();
	}

	private void showDialogNoUserName() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_stamp_insert_user_name,
				new LinearLayout(this));
		final Dialog dialog = new AlertDialog.Builder(this, R.style.pro_trans)
				.setView(view).show();
		final EditText editTextName = (EditText) view
				.findViewById(R.id.editTextName);

		EBookUtil.showSoftKeyboard(editTextName);

		view.findViewById(R.id.buttonConfirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String name = editTextName.getText().toString().trim();
						runJsonEnterpriseTaskInsertUserName(name, dialog);
					}
				});
		view.findViewById(R.id.buttonCancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
	}

	private void runJsonEnterpriseTaskInsertUserName(String name,
			final Dialog dialog) {
		new JsonEnterpriseTask(EBookMainTop.this,  null,
		 "insertUserName", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {

				if (failureContent == null) {
					dialog.cancel();
				} else {
					switch (failureContent) {
					default:
						showToast(R.string.msg_get_company_fail);
						break;
					}
				}
			}
		}).execute(name, getStampUserId(EBookMainTop.this));
	}

	private void insertQuestion(String title, String content) {

		// Empty title or content is ignored silently: no request and no message.
		if (title == null || title.isEmpty() || content == null
				|| content.isEmpty()) {

			return;
		}

		JSONObject object = new JSONObject();
		try {
			object.put("b_title", title);
			object.put("b_content", content);
		} catch (JSONException e) {
			// JSONException is rethrown unchecked so the caller does not have to handle it.
			throw new IllegalArgumentException(e.getMessage());
		}
		String param = object.toString();

		new JsonEnterpriseTask(EBookMainTop.this, null, 
				"qnaInsert", param, new JsonEnterpriseTask.RunnableOnPostExecute() {
					@Override
					public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {

						if (failureContent == null) {
							onSuccessInsertQuestion();
						} else {
							switch (failureContent) {
							default:
								EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
								break;
							}
						}
					}
				}).execute();
	}

	private void onSuccessInsertQuestion() {
		// Goes back one scene to leave the question form, then confirms the submission.
		ENTERPRISE_SCENE_LIST.performBack(1);
		showDialogQnaSuccessful();
	}

	private void showDialogQnaSuccessful() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.qna_notice)
				.setMessage(R.string.qna_successful).show();
	}

	public void showDeleteQuestionConfirmDialog(final String idx) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteQuestion(idx);
			}
		};
		new AlertDialog.Builder(this).setTitle(R.string.qna_delete)
				.setMessage(R.string.qna_do_you_want_to_delete)
				.setPositiveButton(R.string.qna_ok, listener)
				.setNegativeButton(R.string.qna_cancel, null).show();
	}

	public void showBoard(int type) {

		// Only types 1 and 2 are accepted, and any other value throws.
		switch (type) {
		case 1:// お知らせ
			setNewsContent();
			break;
		case 2:// お知らせ２
			setNews2Content();
			break;
		default:
			throw new IllegalArgumentException();
		}
		// Board mode, so setBoardDetail leaves the board title as set here.
		isBoard = true;
		 
		if (EBookData.IS_BOARD_CONTENT) {

			mBoardAdapter = new BoardContentAdapter();
		} else {
			mBoardAdapter = new BoardAdapter();
		}
		
		mListViewBoard.setAdapter(mBoardAdapter);
		setLayout(LAYOUT_TYPE.BOARD);

	}

}
