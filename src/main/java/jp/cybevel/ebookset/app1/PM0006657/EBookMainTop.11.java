package jp.cybevel.ebookset.app1.PM0006657;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import java.util.Calendar;
import java.util.List;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.task.EnterContactTask;
import jp.cybevel.ebookset.cloud.task.EnterHpTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Activity for the main top screen. LAYOUT_TYPE names the screens passed to setLayout.
 */
public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {
    private enum LAYOUT_TYPE {TOP, LIBRARY, MYLIB, MYLIB_EDIT, LINEUP, CATEGORY, SEARCH, MOVIE, BOARD, COMPANYINFO, REPRESENT, ENTERPRISE, QUICK}


    private boolean mustInsideWebview;


    private ImageView mLayTop;

    private LinearLayout layWebview;

    private String previewTitle;



    private LayoutInflater mInflater;


    private Handler mBoardHandler;
    private TextView mTxtEnterTitle;

    private LinearLayout mLinLayEnterContent;
    private ScrollView layEnterScv;


    /**
     * Used as the shared scene list that qna, coupon and other server calls refresh after a
     * success.
     */
    public final EnterpriseSceneList ENTERPRISE_SCENE_LIST;


    private void deleteQuestion(String id){
        new JsonEnterpriseTask(this, null, "qnaDelete",null, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT result) {
                // A null result means the server call succeeded. The list is refreshed before the
                // success dialog is shown.
                if (result == null) {

                    ENTERPRISE_SCENE_LIST.performRefresh();

                    showDialogQnaSuccessful();
                } else {
                    switch (result) {
                        case ALREADY_PROCESSED_DATA:
                            showToast(R.string.msg_get_company_fail);
                            break;
                        default:
                            showToast(R.string.msg_get_company_fail);
                            break;
                    }
                }


            }
        }).execute(id);
    }

    /**
     * Using a coupon takes two confirmations. OK here opens the second dialog, and only its OK
     * calls useStampCoupon. Cancel in either dialog does nothing.
     */
    public void showUseStampCouponConfirmDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showUseStampCouponConfirmAgainDialog();
            }
        };
        AlertDialog.Builder builder =  new AlertDialog.Builder(this)
                .setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"))
                .setMessage(EnterpriseUtil.stampTheme.getResId("stamp_would_you_like_to_use_coupon", "string"))
                .setPositiveButton(EnterpriseUtil.stampTheme.getResId("stamp_ok", "string"), listener)
                .setNegativeButton(EnterpriseUtil.stampTheme.getResId("stamp_cancel", "string"), null);

        builder.show();
        EBookUtil.createNewDefaultResources(this);
    }

    private void showUseStampCouponConfirmAgainDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                useStampCoupon();
            }
        };
        AlertDialog.Builder builder =  new AlertDialog.Builder(this)
                .setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"))
                .setMessage(EnterpriseUtil.stampTheme.getResId("stamp_do_you_really_use_conpon", "string"))
                .setPositiveButton(EnterpriseUtil.stampTheme.getResId("stamp_ok_again", "string"), listener)
                .setNegativeButton(EnterpriseUtil.stampTheme.getResId("stamp_cancel_again", "string"), null);
        builder.show();
        EBookUtil.createNewDefaultResources(this);
    }

    private void useStampCoupon(){
        new JsonEnterpriseTask(this, null, "useCoupon",null, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT result) {
                // On success the list is refreshed so the used coupon's new state shows.
                if (result == null) {

                    new AlertDialog.Builder(EBookMainTop.this)
                            .setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"))
                            .setMessage(EnterpriseUtil.stampTheme.getResId("stamp_success_use_coupon", "string"))
                            .show();

                    ENTERPRISE_SCENE_LIST.performRefresh();

                } else {
                    switch (result) {
                        case ALREADY_PROCESSED_DATA:
                            // A coupon already used is reported with a long toast. Every other
                            // failure shows the generic fetch-failure message.
                            showToastLong(EnterpriseUtil.stampTheme.getResId("stamp_already_used_coupon", "string"));
                            break;
                        default:
                            showToast(R.string.msg_get_company_fail);
                            break;
                    }
                }
                EBookUtil.createNewDefaultResources(EBookMainTop.this);
            }
        }).execute();
    }

    /**
     * Adds a month calendar to the given container. It marks Sundays red, Saturdays blue and today
     * with an oval. Reserved days get a blue dot and days without reservations a red dot.
     */
    private void addReser2_0CalendarView(ViewGroup linLayEnterContent) {
        final MaterialCalendarView CALENDAR_VIEW = new MaterialCalendarView(this);
        linLayEnterContent.addView(CALENDAR_VIEW);
        CALENDAR_VIEW.setDateSelected(CalendarDay.today(), true);
        // The alpha byte 0x66 is 102/255, so about 40% opaque red.
        CALENDAR_VIEW.setSelectionColor(0x66FF0000);


        CALENDAR_VIEW.post(new Runnable() {
            @Override
            public void run() {
                // The height is only known after layout, so the tile height is set in a posted
                // runnable. Each tile gets 2/21 of the calendar height, e.g. a 1050 px view gives
                // 100 px tiles.
                CALENDAR_VIEW.setTileHeight(CALENDAR_VIEW.getHeight() * 2 / 21);
            }
        });

        CALENDAR_VIEW.addDecorators(

                //日付フォントサイズ
                new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        return true;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        // This decorator matches every day, so all day numbers are drawn at 1.4
                        // times the normal size.
                        view.addSpan(new RelativeSizeSpan(1.4f));
                    }
                },

                //日曜日フォントカラー
                new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        return day.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.addSpan(new ForegroundColorSpan(Color.RED));
                    }
                },

                //土曜日フォントカラー
                new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        return day.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.addSpan(new ForegroundColorSpan(Color.BLUE));
                    }
                },

                //本日
                new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        return CalendarDay.today().equals(day);
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        // The 300x300 oval is drawn once per decorate call and scaled to the tile
                        // as its background. Alpha 0x33 is 51/255, about 20% opaque blue.
                        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        paint.setColor(0x330000FF);
                        canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
                        view.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                    }
                },

                //予約あり日付
                new DayViewDecorator() {

                    private CalendarDay[] myDays;

                    {
                        // the first entries of the list are not dated entries
                        List<DataBase> dataBaseList = EBookData.getIns().getEnterDataList();
                        final int NUMBER_OF_SERVICES = 3;
                        int length = dataBaseList.size();

                        // The first three list entries are not dated reservations, so the list
                        // must hold at least three entries. With 10 entries, indexes 3 to 9 fill
                        // myDays[0] to myDays[6].
                        myDays = new CalendarDay[length - NUMBER_OF_SERVICES];

                        for(int i = NUMBER_OF_SERVICES; i < length; i++) {
                            try {
                                // Each dated entry's data is a JSON object whose "start" value is
                                // a date-time string. That value becomes the day that gets a blue
                                // dot.
                                String date = new JSONObject(dataBaseList.get(i).getData()).getString("start");
                                myDays[i - NUMBER_OF_SERVICES] = CalendarDay.from(EBookUtil.parseFromDateTimeString(date));

                            } catch (JSONException e) {
                                EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
                                // The loop stops at the first entry that has no readable "start",
                                // and days after it are not read.
                                break;
                            }
                        }
                    }

                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        for (CalendarDay myDay : myDays) {
                            if (myDay.equals(day)) return true;
                        }
                        return false;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.addSpan(new DotSpan(10, Color.BLUE));
                    }
                },

                //予約なし日付
                new DayViewDecorator() {

                    private CalendarDay[] impossibleDays;

                    {
                        List<DataBase> dataBaseList = EBookData.getIns().getEnterDataList();
                        try {
                            // Entry 0 holds a JSON array of plain date strings. Those days are
                            // marked with a red dot as having no reservation.
                            JSONArray dateArray = new JSONArray(dataBaseList.get(0).getData());
                            impossibleDays = new CalendarDay[dateArray.length()];

                            for(int i = 0, length = dateArray.length(); i < length; i++) {
                                impossibleDays[i] = CalendarDay.from(EBookUtil.parseFromDateString(
                                        dateArray.getString(i)));
                            }
                        } catch (JSONException e) {
                            EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
                        }
                    }

                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        for (CalendarDay impossibleDay : impossibleDays) {
                            if (impossibleDay.equals(day)) return true;
                        }
                        return false;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.addSpan(new DotSpan(10, Color.RED));
                    }
                }

        );
        CALENDAR_VIEW.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                EnterpriseUtil.selectedReser2_0CalendarDateString = EBookUtil.getDateString(date.getDate());
                // Picking a date stores it as a string and redraws the reservation content for
                // that date with the reser2_0and1 menu type.
                EnterpriseUtil.drawEnterpriseChild(EBookMainTop.this,mInflater, mLinLayEnterContent , EBookData.getIns().getEnterDataList(), DataManager.MENU_TYPE.reser2_0and1, previewTitle );
            }

        });
        // This seeds the shared selected-date string from the initial selection. The content drawn
        // before any tap can then use it.
        EnterpriseUtil.selectedReser2_0CalendarDateString = EBookUtil.getDateString(CALENDAR_VIEW.getSelectedDate().getDate());
    }


    public void onClickStore2Content(String id) {
        new JsonEnterpriseTask(this, null, "getStore2Info", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT result) {
                if (result == null) {
                    // The detail activity is opened only after the store info request succeeds.
                    // Every failure shows the same toast.
                    startActivity(new Intent(EBookMainTop.this, EBookStore2DetailActivity.class));
                } else {
                    switch (result) {
                        case ALREADY_PROCESSED_DATA:
                            showToast(R.string.msg_get_company_fail);
                            break;
                        default:
                            showToast(R.string.msg_get_company_fail);
                            break;
                    }
                }


            }
        }).execute(id);
    }

    public void requestLink(DataManager.MENU menu, String id, boolean state) {
        new EnterHpTask(this, id).execute(menu.toString());
        // The flag is read by showLink. When it is true, content opens inside the app even if the
        // web type says to open it externally.
        mustInsideWebview = state;
    }

    public void showLink(final String title) {

        String URL = DataManager.getLinkHp();
        // LINE links are opened in the LINE app
        if (URL.startsWith("http://line.me/ti/p/")) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL)).setPackage("jp.naver.line.android");
                startActivity(i);
            } catch (ActivityNotFoundException anf) {
                EBookUtil.startApplicationMarket(EBookMainTop.this, "jp.naver.line.android");
            }
            return;
        }

        if (!mustInsideWebview){
            // Web type "1" opens the URL in an external app, unless mustInsideWebview forces
            // in-app display.
            if (DataManager.getWebType().equals("1")) {//page外で開く
                setLayout(LAYOUT_TYPE.ENTERPRISE);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
                return;
            }
        }

        // The flag applies to one link only. It is reset here so the next link follows the web
        // type again.
        mustInsideWebview = false;
        clearEnterprise();
        setLayout(LAYOUT_TYPE.ENTERPRISE);
        //webview画面のタイトルを表示する
        mTxtEnterTitle.setText(title);

        layWebview.setVisibility(View.VISIBLE);
        layEnterScv.setVisibility(View.GONE);

        final String COLOR_ENABLE;
        // Dark themes ("black", "walnut") use white for enabled navigation buttons, all others
        // black. Disabled buttons always use #818181.
        switch (EBookEnterpr.themeColor) {
            case "black":
            case "walnut":
                COLOR_ENABLE = "#ffffff";
                break;
            default:
                COLOR_ENABLE = "#000000";
                break;
        }
        layWebview.setBackgroundColor(Color.parseColor("#ffffff"));
        //既にあるコンテンツは一旦削除する
        layWebview.removeAllViews();
        final Button btnLeftWebview = (Button) findViewById(R.id.btn_left_webview);
        final Button btnRightWebview = (Button) findViewById(R.id.btn_right_webview);
        final Button btnReloadWebview = (Button) findViewById(R.id.btn_reload_webview);
        btnLeftWebview.setVisibility(View.VISIBLE);
        btnRightWebview.setVisibility(View.VISIBLE);
        btnReloadWebview.setVisibility(View.VISIBLE);

        // When this returns true, the method ends here and no XWalkView is created. The second
        // runnable builds a plain WebView with the same button wiring instead.
        if(processForPermissionIfDenied(26, Manifest.permission.READ_CONTACTS, 7002,
                new Runnable() {
                    @Override
                    public void run() {
                        previewTitle = title;
                    }
                }, R.string.permission_web_view_0,
                new Runnable() {
                    @Override
                    public void run() {
                        final WebView webView = new WebView(EBookMainTop.this);
                        layWebview.addView(webView);

                        WebSettings mWebSettings = webView.getSettings();
                        mWebSettings.setJavaScriptEnabled(true); // Enable JavaScript.
                        mWebSettings.setUseWideViewPort(true);
                        mWebSettings.setLoadWithOverviewMode(true);

                        mWebSettings.setBuiltInZoomControls(true);
                        mWebSettings.setDisplayZoomControls(false);
                        webView.setWebChromeClient(new WebChromeClient());
                        webView.setWebViewClient(new WebViewClient() {
                            private ProgressDialog prDialog;
                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                Log.e("EBookMainTop", "onPageStarted + " + url);
                                // One progress dialog per client is created lazily and reused for
                                // every page start. onPageFinished dismisses it.
                                if (prDialog == null) {

                                    prDialog = new ProgressDialog(EBookMainTop.this ,R.style.pro_trans);
                                }

                                prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER );

                                prDialog.show();

                                setBtnLeftRightWebViewColor(view, btnLeftWebview, btnRightWebview, COLOR_ENABLE, "#818181");



                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                prDialog.dismiss();

                                setBtnLeftRightWebViewColor(view, btnLeftWebview, btnRightWebview, COLOR_ENABLE, "#818181");


                            }
                        });
                        webView.loadUrl(DataManager.getLinkHp());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Remote debugging of web contents is turned on only for debuggable
                            // builds. The call exists only from KitKat on, hence the version
                            // check.
                            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                                WebView.setWebContentsDebuggingEnabled(true);
                            }
                        }
                        //btnLeftWebview,btnRightWebview を無効
                        btnLeftWebview.setTextColor(Color.parseColor("#818181"));
                        btnLeftWebview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                webView.goBack();
                            }
                        });
                        btnRightWebview.setTextColor(Color.parseColor("#818181"));
                        btnRightWebview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                webView.goForward();
                            }
                        });
                        btnReloadWebview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                webView.reload();
                            }
                        });
                    }
                })) {
            return;
        }

        final XWalkView wvBrowser = new XWalkView(EBookMainTop.this);
        wvBrowser.setBackgroundColor(Color.parseColor("#ffffff"));
        wvBrowser.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layWebview.addView(wvBrowser);


        wvBrowser.load(DataManager.getLinkHp(), null);


        // The page is told the network is unavailable after the load has already been requested.
        wvBrowser.setNetworkAvailable(false);


        wvBrowser.setUIClient(new XWalkUIClient(wvBrowser) {

            private ProgressDialog prDialog;

            @Override
            public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {

                // This relies on onPageLoadStarted having run before, since that is where prDialog
                // is created.
                prDialog.dismiss();


                setBtnLeftRightWebViewColor(view, btnLeftWebview, btnRightWebview, COLOR_ENABLE, "#818181");


            }

            @Override
            public void onPageLoadStarted(XWalkView view, String url) {

                Log.e("EBookMainTop", "onPageLoadStarted + " + url);

                if (prDialog == null) {

                    prDialog = new ProgressDialog(EBookMainTop.this, R.style.pro_trans);
                }
                prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                prDialog.show();


                setBtnLeftRightWebViewColor(view, btnLeftWebview, btnRightWebview, COLOR_ENABLE, "#818181");

            }

            @Override
            public boolean onJavascriptModalDialog(XWalkView xWalkView, JavascriptMessageType javascriptMessageType, String s, String s1, String s2, XWalkJavascriptResult xWalkJavascriptResult) {
                Log.e("EBookMainTop", "message + " + s1);

                return super.onJavascriptModalDialog(xWalkView,javascriptMessageType,s,s1,s2,xWalkJavascriptResult);
            }

        });


        wvBrowser.setResourceClient(new XWalkResourceClient(wvBrowser) {

            @Override
            public void onProgressChanged(XWalkView view, int progressInPercent) {
            }

            @Override
            public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
                Log.e("EBookMainTop", "errorCode + " + errorCode + " description + " + description);
            }


        });

        //webviewにlogの有効
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        //btnLeftWebview,btnRightWebview を無効
        btnLeftWebview.setTextColor(Color.parseColor("#818181"));
        btnRightWebview.setTextColor(Color.parseColor("#818181"));
        btnLeftWebview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history is checked first so a tap with nothing to go back to does nothing.
                // Navigation moves exactly one step.
                if (wvBrowser.getNavigationHistory().canGoBack()) {
                    wvBrowser.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
                }
            }
        });
        btnRightWebview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wvBrowser.getNavigationHistory().canGoForward()) {
                    wvBrowser.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.FORWARD, 1);
                }
            }
        });
        btnReloadWebview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wvBrowser.reload(XWalkView.RELOAD_NORMAL);
            }
        });


    }

    private void startSurveyActivity(boolean isFromOtherActivity) {
        Intent intent = new Intent(this, EBookSurveyActivity.class);
        // "isOnly" tells the survey activity whether it was opened from another activity.
        intent.putExtra("isOnly", isFromOtherActivity);
        startActivity(intent);
    }

    /**
     * Accepts either a WebView or an XWalkView. Any other view type is logged and the buttons keep
     * their current look. An enabled direction is drawn bold in COLOR_ENABLE, a disabled one
     * normal in COLOR_DISABLE.
     */
    private void setBtnLeftRightWebViewColor(ViewGroup view, Button btnLeftWebview, Button btnRightWebview, String COLOR_ENABLE, String COLOR_DISABLE) {
        final boolean CAN_GO_BACK, CAN_GO_FORWARD;
        if(view instanceof WebView){
            CAN_GO_BACK = ((WebView) view).canGoBack();
            CAN_GO_FORWARD = ((WebView) view).canGoForward();
        } else {
            if(view instanceof XWalkView){
                CAN_GO_BACK = ((XWalkView) view).getNavigationHistory().canGoBack();
                CAN_GO_FORWARD = ((XWalkView) view).getNavigationHistory().canGoForward();
            } else {
                EBookUtil.LogE("EBookMainTop", "error setBtnLeftRightWebViewColor " + view);
                return;
            }
        }

        btnLeftWebview.setTextColor(Color.parseColor(CAN_GO_BACK ? COLOR_ENABLE : COLOR_DISABLE));
        btnLeftWebview.setTypeface(Typeface.defaultFromStyle(CAN_GO_BACK ? Typeface.BOLD : Typeface.NORMAL));

        btnRightWebview.setTextColor(Color.parseColor(CAN_GO_FORWARD ? COLOR_ENABLE : COLOR_DISABLE));
        btnRightWebview.setTypeface(Typeface.defaultFromStyle(CAN_GO_FORWARD ? Typeface.BOLD : Typeface.NORMAL));
    }

    public void exeContactTel() {
        try{
            String ctTel = DataManager.getContact();
            // A null or empty contact does nothing. Any exception from building or starting the
            // dial intent, such as no app handling it, is ignored.
            if( ctTel != null && !"".equals(ctTel) ){
                Uri uri = Uri.parse("tel:" + ctTel);
                startActivity(new Intent(Intent.ACTION_DIAL, uri));
            }
        }catch(Exception e){
        }
    }

    public void exeContactMail() {
        try{
            String ctMail = DataManager.getContact();
            // The same contact value is used as the mail address. Null or empty does nothing and
            // exceptions are ignored.
            if ( ctMail != null && !"".equals(ctMail) ){
                Uri uri = Uri.parse("mailto:" + ctMail );
                startActivity(new Intent(Intent.ACTION_SENDTO, uri));
            }
        }catch(Exception e){
        }
    }

    public void finishFromTop() {
        finish();
    }

    public Handler getBoardHandler() {
        return mBoardHandler;
    }

    public void DrawLocalTopimage(int resource_id) {
        mLayTop.setBackgroundResource(resource_id);

    }

    public void requestContact(DataManager.MENU menu) {
        new EnterContactTask(this).execute(menu.toString());
    }



}
