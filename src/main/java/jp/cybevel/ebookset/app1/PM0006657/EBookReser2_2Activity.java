/*
 * Runs the second reservation step: shows the date, hour and person chosen in
 * EBookReser2_1Activity, collects name, telephone and free text, confirms them and sends an
 * addReservation request. The date-time and person arrive as Intent extras and are stored in
 * fields by setViews, which must run before the button handler or dialogs read them. On success a
 * dialog confirms and closing it leaves the screen; on failure a toast is shown and the form stays
 * open to try again.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

@SuppressWarnings("UnnecessaryLocalVariable")
public class EBookReser2_2Activity extends EBookBaseLayoutActivity {

    public static final String EXTRA_SELECTED_DATE_TIME = "selectedDateTime";
    public static final String EXTRA_SELECTED_PERSON = "selectedPerson";

    private String selectedDateTime;
    private String selectedPerson;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reser2_2);

        setViews();
    }

    private void setViews() {
        setViewsForTheme(R.string.reser2_reservation_request);

        ((TextView)findViewById(R.id.textViewSelectedDate)).setText(EnterpriseUtil.selectedReser2_0CalendarDateString);

        selectedDateTime = getIntent().getStringExtra(EXTRA_SELECTED_DATE_TIME);

        Calendar calendar = Calendar.getInstance();
        // The extra is parsed back so hours and minutes can be shown through the two format
        // strings; from the first step the minute is always 00.
        calendar.setTime(EBookUtil.parseFromDateTimeString(selectedDateTime));
        String string = getString(R.string.reser2_02dhours, calendar.get(Calendar.HOUR_OF_DAY))
                + " " + getString(R.string.reser2_02dminutes, calendar.get(Calendar.MINUTE));
        ((TextView)findViewById(R.id.textViewTime)).setText(string);

        selectedPerson = getIntent().getStringExtra(EXTRA_SELECTED_PERSON);
        ((TextView)findViewById(R.id.textViewPerson)).setText(selectedPerson);
    }

    /**
     * Takes a View so it can serve as a click handler. Name and telephone are required, and if
     * either is empty the tap does nothing and shows no message; content may be empty.
     */
    public void onClickButtonReservation(View view) {

        final String name = ((EditText)findViewById(R.id.editTextName)).getText().toString();

        final String tel = ((EditText)findViewById(R.id.editTextTel)).getText().toString();

        if (name.isEmpty() || tel.isEmpty()) {
            return;
        }

        final String content = ((EditText)findViewById(R.id.editTextContent)).getText().toString();

        showDialogReservation(name, tel, content);
    }

    private void showDialogReservation(final String name, final String tel, final String content) {

        // Lists each field with its label, including the stored time and person, so everything is
        // shown before sending.
        String message = getString(R.string.reser2_name) + " :   " + name + "\n"
                + getString(R.string.reser2_tel) + " :   " + tel + "\n"
                + getString(R.string.reser2_requirement) + " :   " + content + "\n"
                + getString(R.string.reser2_reservation_time) + " :   " + selectedDateTime + "\n"
                + getString(R.string.reser2_person_setting) + " :   " + selectedPerson;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addReservation(name, tel, content);
            }
        };

        new AlertDialog.Builder(this)
                .setTitle(R.string.reser2_reservation_information)
                .setMessage(message)
                .setPositiveButton(R.string.reser2_reservation, listener)
                .setNegativeButton(R.string.reser2_cancel, null)
                .show();
    }

    private void addReservation(String name, String tel, String content) {

        // Arguments go in the order name, tel, date-time, person, content.
        new JsonEnterpriseTask(this, null, "addReservation", null,
                new JsonEnterpriseTask.RunnableOnPostExecute() {
                    @Override
                    public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {

                        if (failureContent == null) {

                            showDialogSuccess();

                        } else {
                            switch (failureContent) {
                                case COMMON:
                                case INVALID_PARAMETER:
                                case WRONG_ACCESS:
                                default:
                                    Toast.makeText(EBookReser2_2Activity.this, R.string.reser2_reservation_fail, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }
                }).execute(name, tel, selectedDateTime, selectedPerson, content);
    }

    /**
     * Dismissing this dialog by any means closes the screen, returning to the hour list, which
     * re-queries booked hours on resume.
     */
    private void showDialogSuccess() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.reser2_reservation_information)
                .setMessage(R.string.reser2_reservation_success)
                .setPositiveButton(R.string.reser2_ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onBackPressed();
                    }
                })
                .show();
    }
}
