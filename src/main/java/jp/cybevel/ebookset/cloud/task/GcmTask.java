/*
 * Registers a push token with the server together with the device serial. It runs in the
 * background with no UI and no result handling, and the Handler passed in is not kept.
 */
package jp.cybevel.ebookset.cloud.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.BaseHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * FCMトークンを端末IDと共にサーバーへ登録する (応答は見ない)
 */
public class GcmTask extends AsyncTask<String, Integer, Boolean> {
	private Context mContext;

	public GcmTask(Context _context, Handler _handler) {
		mContext = _context;
	}

	@Override
	protected Boolean doInBackground(String... _token) {
		// Only the first argument is used, as the token, and it is not URL-encoded.
		return EBookUtil.connectServer(EBookAddData.getIns().getUrlGcm(),
				"device_id=" + EBookUtil.getDeviceSn(mContext) + "&token=" + _token[0], new BaseHandler());
	}
}
