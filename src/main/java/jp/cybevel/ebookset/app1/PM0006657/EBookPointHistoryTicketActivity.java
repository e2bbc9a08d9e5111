/*
 * Asks the server for the user's point history with JsonEnterpriseTask, and draws one text row per
 * entry when the task succeeds. The task fills the static jsonArrayPointHistory, which drawHistory
 * then reads. On failure a toast is shown and the screen closes.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * ポイント履歴（savingPointで貯めたポイント）
 */
public class EBookPointHistoryTicketActivity extends EBookBaseLayoutActivity {

	private static final String TAG = "EBookPointHistoryTicketActivity";

	/**
	 * "getPointHistory" の結果 [{date, kind(1:日ごと 2:スタンプ 3:友達), point}]。JsonEnterpriseTaskが入れる
	 */
	public static JSONArray jsonArrayPointHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_point_history);
		setViewsForTheme(R.string.point_history_title);

		new JsonEnterpriseTask(this, null, "getPointHistory", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failure) {
				if (failure != null) {
					Toast.makeText(EBookPointHistoryTicketActivity.this, R.string.msg_get_company_fail, Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				drawHistory();
			}
		}).execute(EBookMainTop.getStampUserId(this));
	}

	private void drawHistory() {
		LinearLayout lay = (LinearLayout) findViewById(R.id.linlay_point_history);
		String[] kinds = getResources().getStringArray(R.array.point_history_kind);
		try {
			// Rows are built in array order. A JSONException stops the loop, and the rows already
			// added stay.
			for (int i = 0; i < jsonArrayPointHistory.length(); i++) {
				JSONObject row = jsonArrayPointHistory.getJSONObject(i);
				// kind is used directly as an index into the point_history_kind array; date and
				// point are formatted with point_history_row.
				addRow(lay, getString(R.string.point_history_row, row.getString("date"),
						kinds[row.getInt("kind")], row.getString("point")));
			}
		} catch (JSONException e) {
			EBookUtil.LogE(TAG, "error " + e.getMessage());
		}
		// An empty array, or an error on the first entry, leaves no rows, so the empty message is
		// shown instead.
		if (lay.getChildCount() == 0) {
			addRow(lay, getString(R.string.point_history_empty));
		}
	}

	private void addRow(LinearLayout _lay, String _text) {
		TextView txt = (TextView) getLayoutInflater().inflate(R.layout.content_text_row, _lay, false);
		txt.setText(_text);
		_lay.addView(txt);
	}
}
