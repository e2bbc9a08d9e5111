/*
 * Runs the first reservation step: lists people and the hours of the selected date, then hands a
 * chosen person and free hour to EBookReser2_1Activity's successor, EBookReser2_2Activity. The
 * constructor builds the person list and hour range from cached enterprise data before any view
 * exists. onCreate binds both lists, and each resume or person tap runs a server query that marks
 * which hours are taken. Selection is held as positions plus the highlighted row views, with -1
 * meaning nothing chosen; a free hour can be booked only once a person is selected.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnnecessaryLocalVariable")
public class EBookReser2_1Activity extends EBookBaseLayoutActivity {

    private static final String TAG = "EBookReser2_1Activity";

    public static final String PERSON_DEFAULT = "---";

    private String[] persons;

    private ElementOfListViewTimes[] times;

    private int selectedPersonPosition;
    private int selectedTimePosition;

    private View selectedViewPerson;
    private View selectedViewTime;

    public EBookReser2_1Activity() {
        try {
            // Entry 2 of the enterprise data is read as a JSON array of person names.
            String data = EBookData.getIns().getEnterDataList().get(2).getData();
            JSONArray jsonArrayPerson = new JSONArray(data);

            int length = jsonArrayPerson.length();
            // An empty array still yields one row, PERSON_DEFAULT, so a parsed but empty list is
            // not blank.
            if (length > 0) {
                persons = new String[length];
                for (int i = 0; i < length; i++) {
                    persons[i] = jsonArrayPerson.getString(i);
                }
            } else {
                persons = new String[1];
                persons[0] = PERSON_DEFAULT;
            }

        } catch (JSONException e) {
            EBookUtil.LogE(TAG, "error " + e.getMessage());
            // On a parse error the list stays empty and the screen closes half a second later; the
            // Handler made here posts to the constructing thread's looper.
            persons = new String[0]; // 空の一覧のまま閉じる
            EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            }, 500);
        }

        selectedPersonPosition = -1;

        // Remains "disable" unless the schedule yields a day string, and "disable" means the full
        // 0–23 range is used below.
        String item = "disable";
        try {
            String data = EBookData.getIns().getEnterDataList().get(1).getData();
            JSONArray jsonArray = new JSONArray(data);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(EBookUtil.parseFromDateString(EnterpriseUtil.selectedReser2_0CalendarDateString));
            // Entry 1 holds seven day strings ordered Monday first, while Calendar numbers Sunday
            // as 1, so each day is mapped to its slot explicitly.
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    item = jsonArray.getString(0);
                    break;
                case Calendar.TUESDAY:
                    item = jsonArray.getString(1);
                    break;
                case Calendar.WEDNESDAY:
                    item = jsonArray.getString(2);
                    break;
                case Calendar.THURSDAY:
                    item = jsonArray.getString(3);
                    break;
                case Calendar.FRIDAY:
                    item = jsonArray.getString(4);
                    break;
                case Calendar.SATURDAY:
                    item = jsonArray.getString(5);
                    break;
                case Calendar.SUNDAY:
                    item = jsonArray.getString(6);
                    break;
                default:
                    throw new IllegalArgumentException();
            }

        } catch (JSONException e) {
            EBookUtil.LogE(TAG, "error " + e.getMessage());
            EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            }, 500);
        }

        int HOUR_OF_DAY_FIRST = 0, HOUR_OF_DAY_LAST = 23;
        // A day string joins first and last hour with the literal "@|@|" (the brackets escape | in
        // the regex); "9@|@|17" gives hours 9 through 17.
        if (!item.equals("disable")) {
            String[] s = item.split("@[|]@[|]");
            HOUR_OF_DAY_FIRST = Integer.parseInt(s[0]);
            HOUR_OF_DAY_LAST = Integer.parseInt(s[1]);
        }

        // Both ends are inclusive: 9 to 17 gives 17 − 9 + 1 = 9 rows, the default 0 to 23 gives
        // 24, and every row starts out possible.
        times = new ElementOfListViewTimes[HOUR_OF_DAY_LAST - HOUR_OF_DAY_FIRST + 1];
        for (int i = HOUR_OF_DAY_FIRST; i <= HOUR_OF_DAY_LAST; i++) {
            times[i - HOUR_OF_DAY_FIRST] = new ElementOfListViewTimes(i);
        }

        selectedTimePosition = -1;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reser2_1);

        setViews();
    }

    private void setViews() {
        setViewsForTheme(R.string.reser2_reservation_free_time);

        ((TextView)findViewById(R.id.textViewSelectedDate)).setText(EnterpriseUtil.selectedReser2_0CalendarDateString);

        showPersons();
        showTimes();
    }

    /**
     * Null is accepted so the first click, before any row was highlighted, can clear the old
     * highlight without a check.
     */
    private void setViewBackground(View view, boolean pressed) {
        if (view != null)
            view.setBackgroundColor(EBookUtil.getColor(view.getContext(), pressed ? R.color.item_pressed : R.color.item_normal));
    }

    private void showPersons() {

        ListView listView = (ListView) findViewById(R.id.listViewPersons);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return persons.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.item_reser2_1_person, parent, false);
                }

                ((TextView)view.findViewById(R.id.textView)).setText(persons[position]);

                // Rows are recycled, so the highlighted view is re-captured whenever the selected
                // position is bound and other rows are reset; otherwise a reused view keeps a
                // stale highlight.
                if (selectedPersonPosition == position) {
                    selectedViewPerson = view;
                    setViewBackground(selectedViewPerson, true);
                } else {
                    setViewBackground(view, false);
                }

                return view;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Clears the old row before recording the new one, then fetches that person's
                // booked hours.
                setViewBackground(selectedViewPerson, false);
                selectedPersonPosition = position;
                selectedViewPerson = view;
                setViewBackground(view, true);

                onItemPersonClick();
            }
        });
    }

    private void onItemPersonClick() {

        getReservationTime();
    }

    public static JSONArray jsonArrayReservationTime;

    /**
     * Does nothing until a person is chosen. Sends the selected date at 00:00:00 and the person
     * name; on success the booked hours are applied from jsonArrayReservationTime, and any failure
     * shows a message and closes the screen.
     */
    private void getReservationTime() {
        if (selectedPersonPosition < 0) return;

        new JsonEnterpriseTask(this, null, "getReservationTime", null,
            new JsonEnterpriseTask.RunnableOnPostExecute() {
                @Override
                public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {

                    if (failureContent == null) {

                        reshowTimes();

                    } else {
                        switch (failureContent) {
                            case COMMON:
                            case INVALID_PARAMETER:
                            case WRONG_ACCESS:
                            default:
                                Toast.makeText(EBookReser2_1Activity.this, R.string.msg_get_company_fail, Toast.LENGTH_SHORT).show();
                                onBackPressed();
                                break;
                        }
                    }
                }
            }).execute(EnterpriseUtil.selectedReser2_0CalendarDateString + " 00:00:00", persons[selectedPersonPosition]);
    }
    private void reshowTimes() {

        // Collects each hour covered by a booking with the end hour exclusive, so 10:00 to 12:00
        // blocks 10 and 11; entries with state "3" are skipped and block nothing.
        List<Integer> listReservationHour = new ArrayList<>();
        int length = jsonArrayReservationTime.length();
        for (int i=0; i < length; i++) {

            try {
                JSONObject jsonObject = jsonArrayReservationTime.getJSONObject(i);

                if (jsonObject.getString("state").equals("3")) {
                    continue;
                }

                Calendar calendar = Calendar.getInstance();

                calendar.setTime(EBookUtil.parseFromDateTimeString(jsonObject.getString("start")));
                int start = calendar.get(Calendar.HOUR_OF_DAY);

                calendar.setTime(EBookUtil.parseFromDateTimeString(jsonObject.getString("end")));
                int end = calendar.get(Calendar.HOUR_OF_DAY);

                for (int hour = start; hour < end; hour++) {//start<=hour<end
                    listReservationHour.add(hour);
                }
            } catch (JSONException e) {
                EBookUtil.LogE(TAG, "error " + e.getMessage());
                Toast.makeText(EBookReser2_1Activity.this, R.string.msg_get_company_fail, Toast.LENGTH_SHORT).show();
                // One malformed entry stops the refresh and closes the screen, leaving the earlier
                // marks in place.
                onBackPressed();
                return;
            }
        }

        int size = listReservationHour.size();
        int timeCount = times.length;
        // Walks times and the hour list together, advancing j only on a match, so the list must be
        // ascending in step with times. With times 9–12 and hours [10, 11]: 9 stays free, 10 and
        // 11 are blocked, and 12 is free because j has reached the list size. Every row is
        // re-evaluated, so a freed hour becomes possible again.
        for ( int i=0,j=0; i < timeCount; i++ ) {
            boolean possible = !( size > j && listReservationHour.get(j) == times[i].HOUR_OF_DAY );
            times[i].possible = possible;
            if (!possible) j++;
        }

        // The adapter set in showTimes reads times directly, so notifying it redraws the rows with
        // the new flags.
        ListView listView = (ListView) findViewById(R.id.listViewTimes);
        BaseAdapter baseAdapter = (BaseAdapter)listView.getAdapter();
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * One hour row: the hour of day it starts at and whether it can still be booked.
     */
    private static class ElementOfListViewTimes {
        final int HOUR_OF_DAY;
        boolean possible;

        ElementOfListViewTimes(int hourOfDay) {
            this(hourOfDay, true);
        }

        ElementOfListViewTimes(int hourOfDay, boolean possible) {
            HOUR_OF_DAY = hourOfDay;
            this.possible = possible;
        }
    }
    private void showTimes() {

        final ListView listView = (ListView) findViewById(R.id.listViewTimes);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return times.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.item_reser2_1_time, parent, false);
                }

                TextView textView = (TextView) view.findViewById(R.id.textViewTime);
                ViewAnimator viewAsterisk = (ViewAnimator) view.findViewById(R.id.viewAnimatorPossible);

                // Hour 9 shows as "09:00"; the animator shows child 0 for a free hour and child 1
                // for a booked one.
                ElementOfListViewTimes elementOfListViewTimes = times[position];
                textView.setText(String.format(Locale.getDefault(), "%02d:00", elementOfListViewTimes.HOUR_OF_DAY));
                viewAsterisk.setDisplayedChild(elementOfListViewTimes.possible ? 0 : 1);

                if (selectedTimePosition == position) {
                    selectedViewTime = view;
                    setViewBackground(selectedViewTime, true);
                } else {
                    setViewBackground(view, false);
                }

                return view;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                setViewBackground(selectedViewTime, false);
                selectedTimePosition = position;
                selectedViewTime = view;
                setViewBackground(view, true);

                onItemTimeClick();
            }
        });
    }

    private void onItemTimeClick() {

        // The tapped hour is still recorded and highlighted, but without a person nothing is
        // booked and a prompt is shown.
        if (selectedPersonPosition < 0) {
            Toast.makeText(this, R.string.reser2_please_select_the_person, Toast.LENGTH_SHORT).show();
            return;
        }

        // Booked hours stay selectable yet open no dialog.
        if (times[selectedTimePosition].possible) {
            showDialog();
        }
    }

    private void showDialog() {

        // Appends the hour with zero minutes and seconds to the selected date, so hour 9 adds "
        // 09:00:00"; this string is both shown and passed on.
        final String SELECTED_DATE_TIME = EnterpriseUtil.selectedReser2_0CalendarDateString + String.format(Locale.getDefault(), " %02d:00:00", times[selectedTimePosition].HOUR_OF_DAY);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The person is read from the selection when the button is pressed.
                startActivity(new Intent(EBookReser2_1Activity.this, EBookReser2_2Activity.class)
                        .putExtra(EBookReser2_2Activity.EXTRA_SELECTED_DATE_TIME, SELECTED_DATE_TIME)
                        .putExtra(EBookReser2_2Activity.EXTRA_SELECTED_PERSON, persons[selectedPersonPosition])
                );
            }
        };

        new AlertDialog.Builder(this)
                .setTitle(R.string.reser2_request_for_reservation)
                .setMessage(getString(R.string.reser2_do_you_make_a_reservation_at_s, SELECTED_DATE_TIME))
                .setPositiveButton(R.string.reser2_yes, listener)
                .setNegativeButton(R.string.reser2_cancel, null)
                .show();
    }

    /**
     * Re-querying on each resume means returning from the request screen refreshes the booked
     * hours; before a person is chosen it does nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getReservationTime();
    }
}
