/*
 * Re-arms a five-minute alarm after boot and, on each tick, checks the device location against a
 * list of access-content points. One location fix is taken per tick, and the list from
 * EBookMainTop is walked once. A notification and dialog are shown for each entry whose point lies
 * within its push range before its end date. Entries already notified are kept as a set in the
 * "pref" SharedPreferences, read at the start of the tick and written back at its end.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.util.HashSet;
import java.util.Set;

import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookRepeatReceiver extends BroadcastReceiver {

    private static final String TAG = "EBookRepeatReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms set with AlarmManager do not survive a reboot, so the boot broadcast only re-arms
        // the schedule; any other broadcast here is the alarm firing.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            onBootCompleted();
        } else {
            onRepeat();
        }
    }

    public static void setRepeating(Context context) {
        // Integer division floors to the current 5-minute slot and +1 moves to the next; for
        // example 1,000,000 ms gives 1,000,000 / 300,000 = 3, then 4 × 300,000 = 1,200,000 ms.
        long timeStamp = System.currentTimeMillis();
        // next 5-minute boundary
        long timeNext = (timeStamp / (5 * 60 * 1000) + 1L) * 5 * 60 * 1000;//5min

        long timeFixed = 5 * 60 * 1000;//5min

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent on each call, so
        // calling this again replaces the alarm rather than adding one; RTC and inexact timing let
        // delivery drift.
        am.setInexactRepeating(AlarmManager.RTC, timeNext, timeFixed, PendingIntent.getBroadcast(
                context, 0, new Intent(context,EBookRepeatReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT
        ));
    }

    private static final String KEY_CURRENT_ACCESS_CONTENT_INDEX_SET = "currentAccessContentIndexSet";

    /**
     * Copies the stored set because the instance from getStringSet must not be modified; an empty
     * set is returned when nothing is stored.
     */
    public static Set<String> getCurrentAccessContentIndexSet(Context CONTEXT) {
        return new HashSet<String>(CONTEXT.getSharedPreferences("pref", Context.MODE_PRIVATE).getStringSet(KEY_CURRENT_ACCESS_CONTENT_INDEX_SET, new HashSet<String>()));
    }
    public static void setCurrentAccessContentIndexSet(Context CONTEXT, Set<String> indexes) {
        CONTEXT.getSharedPreferences("pref", Context.MODE_PRIVATE)
                .edit().putStringSet(KEY_CURRENT_ACCESS_CONTENT_INDEX_SET, indexes).apply();
    }

    private static void onRepeat() {
        final Context CONTEXT = EBookApplication.getInstance();

        EBookUtil.requestLocation(CONTEXT, new EBookUtil.RunnableWithLocation() {
            @Override
            public void run(Location location) {
                Set<String> currentAccessContentIndexSet = getCurrentAccessContentIndexSet(CONTEXT);
                String currentDateTimeString = EBookUtil.getCurrentDateTimeString();

                JSONArray jsonArrayAccessContent = EBookMainTop.getJsonArrayAccessContent(CONTEXT);
                int length = jsonArrayAccessContent.length();
                for (int i = 0; i < length; i++) {
                    String index = null;
                    double pushRange = 0;
                    Location addressLocation = new Location("");
                    String pushMessage = null;
                    String endDate = null;
                    // If a field is missing, endDate stays null and the entry falls to the removal
                    // branch below.
                    try {
                        JSONObject jsonObject = jsonArrayAccessContent.getJSONObject(i);
                        index = jsonObject.getString("index");
                        pushRange = jsonObject.getDouble("push_range");
                        addressLocation.setLatitude(jsonObject.getDouble("address_x"));
                        addressLocation.setLongitude(jsonObject.getDouble("address_y"));
                        addressLocation.setAltitude(location.getAltitude());
                        pushMessage = jsonObject.getString("push_message");
                        endDate = jsonObject.getString("end_date");
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                    }

                    // The end date is compared as a string, so both strings must share one fixed,
                    // zero-padded format.
                    if (endDate != null && currentDateTimeString.compareTo(endDate) < 0 && location.distanceTo(addressLocation) < pushRange) {
                        // add returns false for an index already present, so an entry staying in
                        // range notifies only once.
                        if (currentAccessContentIndexSet.add(index)) {
                            //display notify
                            EBookUtil.showNotification(CONTEXT, null, CONTEXT.getString(R.string.app_name), pushMessage, false);
                            EBookUtil.showGlobalDialog(CONTEXT, null, pushMessage);
                        }
                    } else {
                        // Dropping the index lets the entry notify again when it next qualifies.
                        currentAccessContentIndexSet.remove(index);
                    }
                }

                setCurrentAccessContentIndexSet(CONTEXT, currentAccessContentIndexSet);
            }
        });
    }

    private static void onBootCompleted() {
        setRepeating(EBookApplication.getInstance());
    }
}
