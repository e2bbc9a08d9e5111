/*
 * Posts the one query string it gets to the configured log URL on a background thread. Only
 * _query[0] is sent, and no onPostExecute acts on the Boolean result.
 */
package jp.cybevel.ebookset.cloud.task;

import android.os.AsyncTask;

import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.BaseHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 閲覧ログの送信 (device, code, id, uid, download_way, open_time, close_time のクエリ。応答は見ない)
 */
public class LogTask extends AsyncTask<String, Integer, Boolean> {

	@Override
	protected Boolean doInBackground(String... _query) {
		return EBookUtil.connectServer(EBookAddData.getIns().getUrlLog(), _query[0], new BaseHandler());
	}
}
