/*
 * Shows a survey fetched from the server as a list of question rows followed by one OK row,
 * collects answers through dialogs, and posts them back. onCreate hides the layout and starts the
 * getSurvey request, whose callback either reveals the list or leaves through onBackPressed. Each
 * answer lives on an ElementOfListViewContents, is stored in shared preferences per question and
 * user, and is sent as a JSON array by updateSurvey. Leaving always passes through onBackPressed,
 * which sends insertFcmUser first unless needInsert has been cleared, and only then closes the
 * screen.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookSurveyActivity extends EBookBaseLayoutActivity {

    private static final String TAG = "EBookSurveyActivity";

    private static final String KEY_SURVEY_UPTIME = "surveyUptime";
    private static final String KEY_SURVEY_CONTENT_SET = "surveyContentSet";

    /**
     * Returns -1 when no survey uptime has been stored yet in this activity's private preferences.
     */
    public int getSurveyUptime() {
        return getPreferences(MODE_PRIVATE).getInt(KEY_SURVEY_UPTIME, -1);
    }

    /**
     * Called only after a successful update in which every element with NEED_ANSWER had a choice.
     */
    public void setSurveyUptime(int surveyUptime) {
        getPreferences(MODE_PRIVATE).edit().putInt(KEY_SURVEY_UPTIME, surveyUptime).apply();
    }

    /**
     * An empty set is the default when nothing has been stored, so callers can add to the result
     * without a null check.
     */
    public Set<String> getSurveyContentSet() {
        // 取得したセットは直接変更できないため複製を返す
        return new HashSet<String>(getPreferences(MODE_PRIVATE).getStringSet(KEY_SURVEY_CONTENT_SET, new HashSet<String>()));
    }

    /**
     * The stored set is merged into, not replaced, because onSuccessUpdateSurvey starts from
     * getSurveyContentSet before adding IDs.
     */
    public void setSurveyContentSet(Set<String> surveyContentSet) {
        getPreferences(MODE_PRIVATE).edit().putStringSet(KEY_SURVEY_CONTENT_SET, surveyContentSet).apply();
    }

    public static final String KEY_IS_ONLY = "isOnly";

    // ************************************************************
    // local variables
    // ************************************************************

    private View layout;

    /**
     * Read from the launching intent in onCreate.
     */
    public boolean isOnly = false;
    /**
     * Value saved through setSurveyUptime once all required questions are answered.
     */
    public int uptime;
    /**
     * One entry per question row; the list shows elements.length + 1 rows, the extra one being the
     * OK button.
     */
    public ElementOfListViewContents[] elements;
    /**
     * True until the device registration has been sent or made unnecessary; onBackPressed checks
     * it to decide whether to send insertFcmUser before closing.
     */
    private boolean needInsert = true;

    // ************************************************************
    // override
    // ************************************************************

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout stays hidden until the survey arrives, so nothing half-filled is shown while
        // the request runs.
        setContentView(R.layout.activity_survey);

        layout = findViewById(R.id.layout);
        layout.setVisibility(View.GONE);

        // The launching intent must carry an extras bundle; a missing KEY_IS_ONLY reads as false.
        isOnly = getIntent().getExtras().getBoolean(KEY_IS_ONLY);

        getSurvey();
    }

    /**
     * サーバーからアンケート情報を取得
     */
    private void getSurvey() {

        // アンケート情報の取得
        new JsonEnterpriseTask(this, null, "getSurvey", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                if (failureContent == null) {
                    // An empty survey is not shown; the screen leaves at once through
                    // onBackPressed.
                    if (elements.length > 0) {
                        // アンケート設問・回答が取得できれば表示
                        layout.setVisibility(View.VISIBLE);
                        setViewsForTheme(R.string.survey);
                        showSurvey();
                    } else {
                        onBackPressed();
                    }
                } else {
                    switch (failureContent) {
                        case COMMON:
                        case INVALID_PARAMETER:
                            break;
                    }
                    // Every failure kind ends the same way, with a toast and leaving the screen.
                    EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
                    onBackPressed();
                }
            }
        }).execute();
    }

    @Override
    public void onBackPressed() {
        // Second entry after registration: needInsert is now false, so the normal back handling
        // closes the activity.
        if (!needInsert) {
            super.onBackPressed();
            return;
        }

        // 端末情報の登録
        new JsonEnterpriseTask(this, null, "insertFcmUser", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                // Runs whatever the task result was, so a failed registration still clears the
                // token flag and lets the screen close; the recursive call then takes the
                // early-return branch.
                EBookMainTop.isRefreshedFirebaseToken = false;
                needInsert = false;
                onBackPressed();
            }
        }).execute();
    }

    // ************************************************************
    // private method
    // ************************************************************

    private void showSurvey() {
        ((ListView)findViewById(R.id.listViewContents)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The extra row after the questions holds the OK button; with 3 questions,
                // positions 0 to 2 show questions and position 3 shows the button.
                return elements.length + 1;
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
                // Every row uses the same item_survey layout, so a recycled view can serve either
                // a question or the button row.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_survey, parent, false);
                }
                ViewAnimator viewAnimator = (ViewAnimator)convertView;
                if (position < elements.length) {
                    // The displayed child is set on every bind because a recycled view may have
                    // been showing the other child.
                    viewAnimator.setDisplayedChild(0);
                    elements[position].setToView(convertView);
                } else {
                    viewAnimator.setDisplayedChild(1);
                    convertView.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onClickButtonOk();
                        }
                    });
                }
                return convertView;
            }
        });
    }

    @Override
    public void onClickButtonBack(View view) {
        this.onBackPressed();
    }

    private void onClickButtonOk() {
        JSONArray items = new JSONArray();
        for (EBookSurveyActivity.ElementOfListViewContents element : elements) {
            // setSurveyAnswer runs per element inside this loop, so answers before the first empty
            // one are already stored when this early return fires and nothing is sent.
            if (element.answer.isEmpty()) {
                EBookCommonData.getEBookMain().showToast(R.string.survey_select_please);
                return;
            }

            JSONObject item = new JSONObject();
            try {
                item.put("idx", element.IDX);
                item.put("title", element.TITLE);
                item.put("item", element.ITEM);
                item.put("answer", element.answer);
            } catch (JSONException e) {
                // Wraps the checked JSONException so the click handler needs no throws clause.
                throw new IllegalArgumentException(e.getMessage());
            }
            items.put(item);

            // Stores the answer locally under the question and user key before the server call, so
            // it survives even if the update fails.
            element.setSurveyAnswer();
        }
        // The server receives one JSON array string, for example
        // [{"idx":"1","title":"Q","item":"A#B","answer":"B"}].
        updateSurvey(items.toString());
    }

    private void updateSurvey(String itemsData) {
        // アンケート更新
        new JsonEnterpriseTask(this, null, "updateSurvey", itemsData, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                if (failureContent == null) {
                    // アンケート更新成功
                    onSuccessUpdateSurvey();
                } else {
                    switch (failureContent) {
                        case COMMON:
                        case INVALID_PARAMETER:
                            break;
                    }
                    EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
                    // On failure the screen stays open with the answers kept, so the user can
                    // press OK again.
                    return;
                }
            }
        }).execute();
    }

    private void onSuccessUpdateSurvey() {
        Set<String> surveyContentSet = getSurveyContentSet();
        boolean allAnswered = true;
        for (EBookSurveyActivity.ElementOfListViewContents element : elements) {
            // Only questions flagged NEED_ANSWER count; checkedItem below 0 means no choice was
            // made in the choice branch of setToView.
            if (element.NEED_ANSWER) {
                if (element.checkedItem < 0) {
                    allAnswered = false;
                } else {
                    surveyContentSet.add(element.SURVEY_CONTENT_ID);
                }
            }
        }
        if (allAnswered) {
            setSurveyUptime(uptime);
        }
        // Written even when not all were answered, so partly answered required IDs are remembered
        // across surveys.
        setSurveyContentSet(surveyContentSet);

        // Shown on the main activity's context, so the dialog stays visible after this activity
        // closes below.
        new AlertDialog.Builder(EBookCommonData.getEBookMain())
            .setTitle(R.string.survey_success)
            .setMessage(R.string.survey_update_success)
            .show();

        // 端末情報の登録は不要
        needInsert = false;

        onBackPressed();
    }

    /**
     * One survey question: its title, the raw choice string, the choices split from it, and the
     * current answer that is also kept in shared preferences.
     */
    public static class ElementOfListViewContents {

        public final String IDX;
        public final String TITLE;
        public final String ITEM;
        public final boolean NEED_ANSWER;
        public String answer;

        /**
         * Choice list, for example ITEM "Yes#No" gives ["Yes", "No"].
         */
        public final String[] ANSWERS;
        /**
         * Index into ANSWERS of the current choice, or -1 for none.
         */
        public int checkedItem = -1;

        public final String SURVEY_CONTENT_ID;

        public String getSurveyAnswer() {
            // Key is the content ID joined to the user ID, for example "3_u1" for content "3" and
            // user "u1"; returns "" when nothing is stored.
            return EBookApplication.getInstance().getSharedPreferences("pref", Context.MODE_PRIVATE).getString(SURVEY_CONTENT_ID + "_" + EBookAddData.getIns().getUid(), "");
        }

        public void setSurveyAnswer() {
            EBookApplication.getInstance().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString(SURVEY_CONTENT_ID + "_" + EBookAddData.getIns().getUid(), answer).apply();
            EBookUtil.LogI(TAG, "setSurveyItem() :" + SURVEY_CONTENT_ID + "_" + EBookAddData.getIns().getUid() + " = " + answer);
        }

        /**
         * Builds a question from a server item; a missing idx, title or item key becomes an
         * IllegalArgumentException.
         */
        public ElementOfListViewContents(JSONObject item) {
            try {
                IDX = item.getString("idx");
                TITLE = item.getString("title");
                ITEM = item.getString("item");
                ANSWERS = ITEM.split("#");
            } catch (JSONException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
            // The server idx doubles as the content ID, which keys the stored answer and the
            // answered-ID set.
            SURVEY_CONTENT_ID = IDX;
            NEED_ANSWER = false;
            answer = getSurveyAnswer();
        }

        /**
         * Builds a question from values looked up in EBookAddData by content ID, with IDX fixed to
         * "default".
         */
        public ElementOfListViewContents(String surveyContentId) {
            IDX = "default";
            TITLE = EBookAddData.getValueOfTitle(surveyContentId);
            ITEM = EBookAddData.getValueOfItem(surveyContentId);
            ANSWERS = EBookAddData.getValuesOfAnswer(surveyContentId);
            SURVEY_CONTENT_ID = surveyContentId;
            NEED_ANSWER = false;
            answer = getSurveyAnswer();
        }

        /**
         * Binds this question to a recycled row and installs the dialog that edits the answer; it
         * runs on every bind, so the button listener is replaced each time.
         */
        public void setToView(View view) {

            TextView textViewTitle = (TextView)view.findViewById(R.id.textViewTitle);
            textViewTitle.setText(TITLE);

            final Context CONTEXT = view.getContext();

            final View.OnClickListener ON_CLICK_BUTTON_ANSWER;

            // The content ID "name" takes free text; every other ID picks from ANSWERS.
            if (SURVEY_CONTENT_ID.equals("name")) {
                // 社員名回答
                String answerName = answer.isEmpty() ?
                        CONTEXT.getString(R.string.survey_please_enter_your_name) : answer;
                TextView buttonAnswer = (TextView)view.findViewById(R.id.buttonAnswer);
                buttonAnswer.setText(answerName);
                ON_CLICK_BUTTON_ANSWER = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The EditText starts empty each time, so the previous answer is not
                        // prefilled.
                        final EditText EDIT_TEXT = new EditText(v.getContext());
                        new AlertDialog.Builder(v.getContext())
                                .setTitle(TITLE)
                                .setMessage(CONTEXT.getString(R.string.survey_please_enter_your_name))
                                .setView(EDIT_TEXT)
                                .setPositiveButton(CONTEXT.getString(R.string.survey_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // An empty entry is accepted here, which onClickButtonOk
                                        // later rejects with a toast.
                                        answer = EDIT_TEXT.getText().toString();
                                        ((TextView)v).setText(answer);
                                    }
                                })
                                .setNegativeButton(CONTEXT.getString(R.string.survey_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling leaves answer and the button text unchanged.
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                };

            } else {
                // ラジオボタン選択肢から回答
                // 回答が空または選択肢に無いときは「選択して下さい」にする
                checkedItem = answer.isEmpty() ? -1 : Arrays.asList(ANSWERS).indexOf(answer);
                // indexOf returns -1 for an answer not among the choices, so a stale stored answer
                // shows the prompt text instead.
                String answerText = checkedItem < 0 ?
                        CONTEXT.getString(R.string.survey_select_please) : ANSWERS[checkedItem];

                TextView buttonAnswer = (TextView)view.findViewById(R.id.buttonAnswer);
                buttonAnswer.setText(answerText);
                ON_CLICK_BUTTON_ANSWER = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        DialogInterface.OnClickListener onClickItem = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int checkedItem) {
                                // Updates both the stored index and the answer, so the dialog
                                // opens with this choice checked next time.
                                answer = ANSWERS[(ElementOfListViewContents.this.checkedItem = checkedItem)];
                                ((TextView)v).setText(answer);
                                // The choice dialog stays up for 300 ms after the tap, so the new
                                // check mark is visible before it closes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                }, 300);
                            }
                        };
                        new AlertDialog.Builder(v.getContext())
                                .setTitle(TITLE)
                                .setSingleChoiceItems(ANSWERS, checkedItem, onClickItem)
                                .show();
                    }
                };
            }
            view.findViewById(R.id.buttonAnswer).setOnClickListener(ON_CLICK_BUTTON_ANSWER);
        }
    }
}
