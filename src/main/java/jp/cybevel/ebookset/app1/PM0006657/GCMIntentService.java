/*
 * Receives Firebase Cloud Messaging messages and turns each into a status-bar notification plus a
 * global dialog through EBookUtil. Messages without a notification payload go to
 * onDataMessageReceived, which reads title, body, badge, sound and link values from the data map
 * and passes the link values on as alternating key and value entries. Messages with a notification
 * payload take their text from the data map, falling back to the notification body, and play a
 * sound only when the sound value is Y in any case. A new token only sets
 * EBookMainTop.isRefreshedFirebaseToken, which EBookSurveyActivity clears after sending
 * insertFcmUser.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.app.NotificationManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class GCMIntentService extends FirebaseMessagingService {

    static final String TAG = "GCMIntentService";

    /**
     * onMessageReceived()で処理されるデータを渡すキー
     */
    public static final String KEY_LINK       = "link";
    /**
     * Also used as keys in the extras array handed to showNotification and showGlobalDialog.
     */
    public static final String KEY_LINK_TITLE = "link_title";
    public static final String KEY_IDX        = "idx";

    // for notification
    final String MSG_KEY   = "msg";
    /**
     * Data keys for the message text and the sound flag of notification-bearing messages.
     */
    final String MSG_SOUND = "sound";

    private NotificationManager mNotiMgr = null;

    // ************************************************************
    // FCMメッセージ受信コールバック関数
    // ************************************************************

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // データのみのメッセージの場合
        if (remoteMessage.getNotification() == null) {
            onDataMessageReceived(remoteMessage.getData());
            return;
        }

        // notificationが付いている場合
        try {
            Log.d(TAG, "From: " + remoteMessage.getFrom());

            // 本文が無ければnotificationの本文を使う
            Map<String, String> data = remoteMessage.getData();
            // Covers both a missing key and an empty value.
            if (data.get(MSG_KEY) == null || data.get(MSG_KEY).isEmpty()) {
                data.put(MSG_KEY, remoteMessage.getNotification().getBody());
            }
            // 通知音の指定が無ければ鳴らさない
            if (data.get(MSG_SOUND) == null || data.get(MSG_SOUND).isEmpty()) {
                data.put(MSG_SOUND, VALUE_N);
            }
            if (data.size() > 0) {
                // The sound flag is upper-cased first, so "y" and "Y" both turn the sound on.
                EBookUtil.showNotification(this, null, remoteMessage.getNotification().getTitle(), data.get(MSG_KEY), data.get(MSG_SOUND).toUpperCase().equals(VALUE_Y));
                EBookUtil.showGlobalDialog(this, null, data.get(MSG_KEY));
            }
        } catch (Exception e) {
            // Any exception in this path is logged and the message is dropped without a
            // notification.
            EBookUtil.LogE(TAG, "[onMessage] Exception : " + e.getMessage());
        }
    }

    // FCMトークン更新: 次のライブラリ表示で insertFcmUser を送る
    @Override
    public void onNewToken(String token) {
        EBookMainTop.isRefreshedFirebaseToken = true;
    }

    // ************************************************************
    // static const
    // ************************************************************

    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY  = "body";
    private static final String KEY_BADGE = "badge";
    private static final String KEY_SOUND = "sound";

    private static final String VALUE_Y   = "Y";
    private static final String VALUE_N   = "N";

    // ************************************************************
    // private method
    // ************************************************************

    private void onDataMessageReceived(Map<String, String> data) {

        String  title = data.get(KEY_TITLE);
        String   body = data.get(KEY_BODY);
        String  badge = data.get(KEY_BADGE);
        String  sound = data.get(KEY_SOUND);
        String   link = data.get(KEY_LINK);
        String  linkTitle = data.get(KEY_LINK_TITLE);
        String   idx = data.get(KEY_IDX);

        // バッジのセット (数でなければ変えない)
        try {
            // A missing or non-numeric badge throws NumberFormatException, which leaves the badge
            // as it was.
            EBookUtil.setBadge(this, Integer.parseInt(badge));
        } catch (NumberFormatException e) {
            EBookUtil.LogE(TAG, "[badge] " + e.getMessage());
        }

        if (title == null || title.isEmpty()) {
            // Falls back to the app name when no title was sent.
            title = getString(R.string.app_name);
        }

        // 通知領域にメッセージを出力
        EBookUtil.showNotification(this, new String[] {KEY_LINK, link, KEY_LINK_TITLE, linkTitle, KEY_IDX, idx}, title, body, VALUE_Y.equals(sound));

        // ダイアログを表示
        EBookUtil.showGlobalDialog(this, new String[] {KEY_LINK, link, KEY_LINK_TITLE, linkTitle, KEY_IDX, idx}, body);
    }
}
