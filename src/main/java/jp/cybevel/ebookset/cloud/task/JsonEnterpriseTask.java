/*
 * Calls one JSON endpoint, chosen by menu type or by action name. On the background thread it
 * stores the parsed answer in shared data and in activity fields. On the UI thread it then hands
 * the outcome to a callback, or to EBookMainTop when there is none. The background half records
 * some results in mUpdatedContent and mIsIssued so that the UI half can act on them after the
 * dialog is dismissed. Several branches cast the context to a specific activity, so each action
 * must run from its matching screen.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import jp.cybevel.ebookset.app1.PM0006657.EBookMainTop;
import jp.cybevel.ebookset.app1.PM0006657.EBookPointHistoryTicketActivity;
import jp.cybevel.ebookset.app1.PM0006657.EBookReser2_1Activity;
import jp.cybevel.ebookset.app1.PM0006657.EBookStore2DetailActivity;
import jp.cybevel.ebookset.app1.PM0006657.EBookSurveyActivity;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.data.enterprise.DataSet;
import jp.cybevel.ebookset.cloud.data.enterprise.ImgFirstSet;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;
import jp.cybevel.ebookset.cloud.utils.HomeTemplateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON API。menuType が null なら第3引数はアクション名、そうでなければ param (EBookMainTop.paramData)。
 * execute の引数は arg1.. として送る。応答 {"result":"Y", "data":…, "list":[{"type","data","second"}]}
 * または {"result":"N", "error":FAILURE_CONTENT}。
 * コールバックには失敗の種類 (null = 成功)、コールバックが無ければ EBookMainTop.showEnterprise。
 * Applicationのコンテキストでも動く (ダイアログ無し)
 */
public class JsonEnterpriseTask extends AsyncTask<String, Integer, JsonEnterpriseTask.FAILURE_CONTENT> {

	/**
	 * Names must match the server's error strings, because valueOf maps them directly. An unknown
	 * string throws and is reported as COMMON.
	 */
	public enum FAILURE_CONTENT {
		COMMON, INVALID_PARAMETER, WRONG_ACCESS, ALREADY_PROCESSED_DATA
	}

	public interface RunnableOnPostExecute {
		void run(FAILURE_CONTENT failure);
	}

	private String TAG = "JsonEnterpriseTask";
	private Context mContext;
	private DataManager.MENU_TYPE mMenuType;
	private String mParam;
	private String mJsonData;
	private RunnableOnPostExecute mCallback;
	private ProgressDialog mProgress;
	/** getUpdatedContent の data */
	private String mUpdatedContent;
	/** スタンプでクーポンが発行された */
	private boolean mIsIssued;

	public JsonEnterpriseTask(Context _context, DataManager.MENU_TYPE _menuType, String _param, String _jsonData,
			RunnableOnPostExecute _callback) {
		mContext = _context;
		mMenuType = _menuType;
		mParam = _param;
		mJsonData = _jsonData;
		mCallback = _callback;
	}

	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		// An Application context cannot host a dialog, so the spinner is shown only for
		// activities.
		if (mContext instanceof Activity) {
			mProgress = new ProgressDialog(mContext, R.style.pro_trans);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setCancelable(false);
			mProgress.show();
		}
		super.onPreExecute();
	}

	private static String enc(String _value) {
		// Null becomes an empty value, so a missing id or missing data still sends its key, as in
		// data=.
		return _value == null ? "" : Uri.encode(_value);
	}

	@Override
	protected FAILURE_CONTENT doInBackground(String... _args) {
		// With a menu type, the endpoint is the enum name. Without one, mParam serves as both the
		// endpoint and the switch key below.
		String name = mMenuType == null ? mParam : mMenuType.name();
		// Menus that need a stamp user id before they start use the id just set by createStampId.
		// All others read the stored id.
		String stampId = mMenuType != null && mMenuType.START_NEED_STAMP_USER_ID ? EBookMainTop.newStampUserId
				: EBookMainTop.getStampUserId(mContext);
		// When the call is made by action name, mParam already holds the name, so
		// EBookMainTop.paramData is sent as param instead.
		String param = "device_id=" + enc(EBookUtil.getDeviceSn(mContext)) + "&stamp_id=" + enc(stampId)
				+ "&param=" + enc(mMenuType == null ? EBookMainTop.paramData : mParam) + "&data=" + enc(mJsonData);
		for (int i = 0; i < _args.length; i++) {
			// Arguments are numbered from 1, so execute(a, b) adds arg1=a&arg2=b.
			param += "&arg" + (i + 1) + "=" + enc(_args[i]);
		}
		if ("insertFcmUser".equals(name)) {
			// The current push token is sent only with the insertFcmUser action.
			param += "&token=" + enc(FirebaseInstanceId.getInstance().getToken());
		}
		final StringBuilder response = new StringBuilder();
		if (!EBookUtil.connectServerForStringResponse(EBookAddData.getIns().getUrlJson(name), param, null,
				new EBookUtil.RunnableWithStringResponse() {
					@Override
					public boolean run(String _response) {
						// The whole body is collected through this callback, and returning true
						// lets the request count as succeeded.
						response.append(_response);
						return true;
					}
				})) {
			// A failed connection becomes COMMON without any parsing.
			return FAILURE_CONTENT.COMMON;
		}
		try {
			JSONObject json = new JSONObject(response.toString());
			if (!"Y".equals(json.getString("result"))) {
				// A missing result or error key throws and falls through to COMMON below.
				return FAILURE_CONTENT.valueOf(json.getString("error"));
			}
			if (json.has("list")) {
				// The list replaces the shared enterprise data only when it is present. Without
				// it, the previous list stays as it was.
				setEnterDataList(json.getJSONArray("list"));
			}
			// Menus that need a stamp id also return the user name, which is kept on the
			// EBookMainTop context.
			if (mMenuType != null && mMenuType.START_NEED_STAMP_USER_ID) {
				((EBookMainTop) mContext).userName = json.optString("user_name");
			}
			// Each action stores its data where its screen reads it. A missing data key throws and
			// reports COMMON, but steps already done, such as the list update, are not undone.
			switch (name) {
			case "getUpdatedContent":
				mUpdatedContent = json.getJSONObject("data").toString();
				break;
			case "createStampId":
				EBookMainTop.newStampUserId = json.getString("data");
				break;
			case "insertUserName":
				((EBookMainTop) mContext).userName = _args[0];
				break;
			case "getSurvey":
				setSurvey((EBookSurveyActivity) mContext, json.getJSONObject("data"));
				break;
			case "getStore2Info":
				EBookStore2DetailActivity.jsonObjectInfo = json.getJSONObject("data");
				break;
			case "getReservationTime":
				EBookReser2_1Activity.jsonArrayReservationTime = json.getJSONArray("data");
				break;
			case "getPointHistory":
				EBookPointHistoryTicketActivity.jsonArrayPointHistory = json.getJSONArray("data");
				break;
			case "home_tp":
				HomeTemplateUtil.ready(json.getJSONObject("data").toString());
				break;
			case "stamp_coupon_detail": {
				// Reads the first entry of the list just set from this same response as the stamp
				// card JSON. An empty list throws and is reported as COMMON.
				JSONObject card = new JSONObject(EBookData.getIns().getEnterDataList().get(0).getData());
				EBookAddData addData = EBookAddData.getIns();
				// A custom stamp template downloads its image now, on this background thread. Any
				// other template clears the image.
				EnterpriseUtil.bitmapStampCustom = "stamp_custom".equals(card.getString("stamp_template"))
						? EBookUtil.getBitmapResponseFromThread(addData.getUrlImage(card.getString("stamp_img")),
								addData.getParamImage(), null, true) : null;
				// 今回押したスタンプ (押印アニメーション)
				if ("Y".equals(json.optString("sealed"))) {
					EnterpriseUtil.stampCodeUpdated.add(card.getString("stamp_code"));
				}
				// Kept so that onPostExecute can call onCouponIssue on the UI thread.
				mIsIssued = "Y".equals(json.optString("issued"));
				break;
			}
			default:
				break;
			}
			// null means success to onPostExecute and to the callback.
			return null;
		} catch (Exception e) {
			EBookUtil.LogE(TAG, name + " error " + e.getMessage());
			return FAILURE_CONTENT.COMMON;
		}
	}

	/**
	 * 一覧の各要素 {type: DATA_TYPE, data: 文字列かJSON, second: 2つ目の値} を企業データへ
	 */
	private void setEnterDataList(JSONArray _list) throws Exception {
		ArrayList<DataBase> list = EBookData.getIns().getEnterDataList();
		// The list is cleared before parsing, so a bad entry leaves it partly filled rather than
		// holding its old contents.
		list.clear();
		for (int i = 0; i < _list.length(); i++) {
			JSONObject entry = _list.getJSONObject(i);
			DataManager.DATA_TYPE type = DataManager.DATA_TYPE.valueOf(entry.getString("type"));
			// toString keeps objects and arrays as JSON text and turns numbers into their text, so
			// 3 becomes "3".
			String data = entry.get("data").toString();
			if (!entry.has("second")) {
				list.add(new DataBase(type, data));
			} else if (type == DataManager.DATA_TYPE.img_set_first) {
				list.add(new ImgFirstSet(type, data, entry.getString("second")));
			} else {
				list.add(new DataSet(type, data, entry.getString("second")));
			}
		}
	}

	/**
	 * 設問 (固定の default + list)。起動時の表示 (isOnly でない) は回答済みの版なら空
	 */
	private void setSurvey(EBookSurveyActivity _act, JSONObject _survey) throws Exception {
		_act.uptime = _survey.getInt("uptime");
		ArrayList<EBookSurveyActivity.ElementOfListViewContents> elements = new ArrayList<>();
		// Questions are built when the screen asks for the survey alone, or when the server's
		// version differs from the one already answered. Otherwise elements is empty: uptime 5
		// seen after answering version 5 gives no questions.
		if (_act.isOnly || _act.uptime != _act.getSurveyUptime()) {
			JSONArray ids = _survey.getJSONArray("default");
			for (int i = 0; i < ids.length(); i++) {
				elements.add(new EBookSurveyActivity.ElementOfListViewContents(ids.getString(i)));
			}
			JSONArray items = _survey.getJSONArray("list");
			for (int i = 0; i < items.length(); i++) {
				elements.add(new EBookSurveyActivity.ElementOfListViewContents(items.getJSONObject(i)));
			}
		}
		// elements is assigned even when empty, so the screen never keeps an older set of
		// questions.
		_act.elements = elements.toArray(new EBookSurveyActivity.ElementOfListViewContents[0]);
	}

	@Override
	protected void onPostExecute(FAILURE_CONTENT _failure) {
		EBookUtil.LogI(TAG, "onPostExecute() " + _failure);
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
		// Applied before the callback runs, so the callback already sees the updated values.
		if (mUpdatedContent != null) {
			EBookMainTop.setValueForGetUpdatedContent(mUpdatedContent);
			EBookMainTop.setPointValuesForGetContent(mUpdatedContent);
		}
		// A callback receives the outcome in every case. Without one, success shows the menu and
		// failure shows a toast, and both need an EBookMainTop context.
		if (mCallback != null) {
			mCallback.run(_failure);
		} else if (_failure == null) {
			((EBookMainTop) mContext).showEnterprise(mMenuType);
		} else {
			((EBookMainTop) mContext).showToast(R.string.msg_get_company_fail);
		}
		// Runs after the callback or screen change, and only when a stamp response issued a
		// coupon.
		if (mIsIssued) {
			((EBookMainTop) mContext).onCouponIssue();
		}
		super.onPostExecute(_failure);
	}
}
