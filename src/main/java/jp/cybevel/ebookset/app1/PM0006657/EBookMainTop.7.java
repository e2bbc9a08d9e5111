package jp.cybevel.ebookset.app1.PM0006657;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main top screen. It switches among the LAYOUT_TYPE screens, routes menu picks through goMenu and
 * handles the results of the activities it starts.
 */
public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

    private enum LAYOUT_TYPE {
        TOP, LIBRARY, MYLIB, MYLIB_EDIT, LINEUP, CATEGORY, SEARCH, MOVIE,
        BOARD, COMPANYINFO, REPRESENT, ENTERPRISE, QUICK
    }

    private enum LIB_TYPE {
        LIB_DEFAULT, LIB_LIGHT, LIB_MY
    }

    // when click by menu if param data exists, set it.
    public static String paramData;

    // CheckList
    ArrayList<ImageView> mCheckList = null;

    // View mode 100 : Grid , 101 : LIST
    private int mViewMode = 100;
    private boolean mIsLibList = false;

    private LIB_TYPE mLibType = LIB_TYPE.LIB_DEFAULT;
    private LIB_TYPE mPreLibType = LIB_TYPE.LIB_DEFAULT;

    // List Page
    private int mCurPageList = 1;
    /**
     * Both library grids share mCurPage, but each has its own total: mTotalPage for the default
     * grid and mTotalPageLight for the light grid. My Book pages are counted separately.
     */
    private int mTotalPage = 1;
    private int mTotalPageLight = 1;

    private int mCurPage = 1;
    private int mTotalPageMyBook = 1;
    private int mCurPageMyBook = 1;

    private int mCurMoviePage;
    private int mMovieTotalPage;

    TextView mTxtMainTitle;
    private ImageButton mImgBtnDisplay;
    private EBookDialogMoveList mDialogMoveList;

    private String mMyLibName;
    private String previewTitle;
    public boolean ranOnActivityResult;

    public final EnterpriseSceneList ENTERPRISE_SCENE_LIST;

    /**
     * Request codes: 1001 My Book library pick, 1002 QR code read, 1010 return from camera
     * permission, 1020 return from write-settings, 1030 reservation preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MyBookList
        if (requestCode == 1001
                && resultCode == RESULT_OK) {
            // The old name is kept so the shelf is redrawn only when the chosen library actually
            // changes. A null name is stored but nothing is redrawn.
            final String preLib = mMyLibName;
            mMyLibName = data.getStringExtra("libname");
            // My Book
            if (mMyLibName != null && !mMyLibName.equals(preLib)) {
                drawMyBooks(1);
            }
        } else if (requestCode == 1002
                && resultCode == RESULT_OK) {
            String qrCodeText = data.getStringExtra("qrCodeText");
            // The scanned text is the task argument and paramData goes along with it. A null
            // result means success; any other value is a failure kind.
            new JsonEnterpriseTask(this, DataManager.MENU_TYPE.stamp_coupon_detail, paramData, null, new JsonEnterpriseTask.RunnableOnPostExecute() {
                @Override
                public void run(JsonEnterpriseTask.FAILURE_CONTENT result) {
                    if (result == null) {
                        showEnterprise(DataManager.MENU_TYPE.stamp_coupon_detail);
                    } else {
                        switch (result) {
                            case WRONG_ACCESS:
                                showToastLong(EnterpriseUtil.stampTheme.getResId("stamp_access_refusal", "string"));
                                EBookUtil.createNewDefaultResources(EBookMainTop.this);
                                break;
                            case ALREADY_PROCESSED_DATA:
                                showStampLimitDialog();
                                break;
                            default:
                                showToast(R.string.msg_get_company_fail);
                                break;
                        }
                    }
                }
            }).execute(new String[]{qrCodeText});
        } else if (requestCode == 1010) {
            // The user may return without granting the permission, so it is checked again. The QR
            // reader starts only when the camera is granted; below M nothing happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(android.Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED) {
                    startQrCodeReadActivity();
                }
            }
        } else if (requestCode == 1020) {
            if (Build.VERSION.SDK_INT >= 23) {
                // Only re-queries write-settings access; the result is not used.
                Settings.System.canWrite(this);
            }
        } else if (requestCode == 1030) {
            // Runs for any result code, so the reservation menu opens even if the preview was
            // cancelled.
            goMenu(DataManager.MENU.reser2, previewTitle, true);
        }

        // Set after every request code, including unmatched codes and non-OK results.
        ranOnActivityResult = true;
    }

    public void startQrCodeReadActivity() {
        Intent i = new Intent(this, EBookQrCodeReadActivity.class);
        i.putExtra("title", getString(EnterpriseUtil.stampTheme.getResId("stamp_scan_stamp_qr_code", "string")));

        // The scanned text comes back in onActivityResult under request code 1002.
        startActivityForResult(i, 1002);
        EBookUtil.createNewDefaultResources(EBookMainTop.this);
    }

    public void showStampLimitDialog() {
        int useCount;
        try {
            // Malformed JSON or a missing stamp_numofuse key falls back to a use count of 0.
            JSONObject jsonObject = new JSONObject(EBookMainTop.paramData);
            useCount = jsonObject.getInt("stamp_numofuse");
        } catch (JSONException e) {
            EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
            useCount = 0;
        }

        // The use count fills the format argument of the stamp_limit message.
        new AlertDialog.Builder(EBookMainTop.this)
                .setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"))
                .setMessage(getString(EnterpriseUtil.stampTheme.getResId("stamp_limit", "string"), useCount))
                .show();

        EBookUtil.createNewDefaultResources(EBookMainTop.this);
    }

    public void onCouponIssue() {
        new AlertDialog.Builder(EBookMainTop.this)
                .setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"))
                .setMessage(EnterpriseUtil.stampTheme.getResId("stamp_success_coupon_issue", "string"))
                .show();

        EBookUtil.createNewDefaultResources(EBookMainTop.this);
    }



    public void setMyLibName(String libName) {
        mMyLibName = libName;
    }

    // Toggle MyBookEditing mode
    void setDefaultMode() {
        setLayout(LAYOUT_TYPE.MYLIB);
        this.hideCheck();
    }

    // Hide CheckedList at MyBook
    void hideCheck() {
        int size = mCheckList.size();
        for (int i = 0; i < size; i++) {
            mCheckList.get(i).setVisibility(View.GONE);
        }
        mCheckList.clear();
    }

    // OnClick move book : popup window
    private void processMoveList() {
        // Reset first so an old dialog is never kept when nothing is selected.
        mDialogMoveList = null;

        int size = mCheckList.size();
        if (size < 1) return;

        String[] strArr = new String[size];
        for (int i = 0; i < size; i++) {
            // Each check view's tag holds the key string of its book.
            strArr[i] = (String) mCheckList.get(i).getTag();
        }

        mDialogMoveList = new EBookDialogMoveList(this, strArr);
        mDialogMoveList.show();
    }

    /**
     * Expects a dialog shown by processMoveList, which needs at least one selected book. Otherwise
     * mDialogMoveList is null.
     */
    void closeMoveList() {
        mDialogMoveList.dismiss();
        setDefaultMode();
        drawMyBooks(1);
    }

    /**
     * マイBOOKの選択したものを破棄する
     */
    private void showDelDialog() {
        final int len = mCheckList.size();
        if (len < 1) return;

        // Main dialog
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setCancelable(false);
        alertDlg.setMessage(R.string.del_mybook);

        // Yes
        alertDlg.setPositiveButton(
                R.string.answer_y,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Keys must be collected before setDefaultMode, because that call clears
                        // mCheckList through hideCheck.
                        String[] strArr = new String[len];
                        HashMap<String, String> bookInfo;
                        for (int i = 0; i < len; i++) {
                            strArr[i] = (String) mCheckList.get(i).getTag();

                            // Image(PDF,MS files) in SD card
                            EBookUtil.delDir(EBookTask.getImgDir(EBookMainTop.this, strArr[i]));
                            EBookUtil.delDir(EPubTask.getEpubDir(EBookMainTop.this, strArr[i]));
                            EBookUtil.delPdf(strArr[i]);
                            EBookUtil.delMs(strArr[i]);

                            // mark the update time and download ("isdown") data of the deleted book as null
                            bookInfo = (HashMap<String, String>) EBookData.getIns().getBookList().get(strArr[i]);
                            try {
                                bookInfo.put(EBookData.BookListElement.updowntime.toString(), null);
                            } catch (Exception e) {
                                EBookUtil.LogE("EBookMainTop", "error updown put null " + strArr[i] + " " + e.getMessage());
                            }
                            try {
                                bookInfo.put(EBookData.BookListElement.isdown.toString(), null);
                            } catch (Exception e) {
                                EBookUtil.LogE("EBookMainTop", "error put isdown null " + strArr[i] + " " + e.getMessage());
                            }

                        }
                        // Files and in-memory flags are cleared first, then the database rows. The
                        // shelf is then redrawn from page 1.
                        setDefaultMode();

                        mCheckList.clear();

                        // DB Data
                        EBookDBManager.getInstance(EBookMainTop.this)
                                .deleteMyLib(strArr);
                        EBookCaseList.afterDeleteOrUpdateEBook(EBookMainTop.this, mMyLibName);
                        EPubDBManager.getInstance(EBookMainTop.this)
                                .deleteMyLib(strArr);
                        drawMyBooks(1);
                    }
                }
        ).setNegativeButton(R.string.answer_n, null);

        alertDlg.show();
    }

    /**
     * Menus picked by name always open inside the WebView.
     */
    private void goMenu(String menuType, final String title) {
        goMenu(EBookUtil.getMenuValueOf(menuType), title, true);
    }


    /**
     * A null menu is ignored. Every other value must match a case in the second switch, or
     * IllegalArgumentException is thrown.
     */
    public void goMenu(DataManager.MENU menuType, final String title, boolean mustInsideWebview) {
        if (menuType == null) {
            return;
        }

        switch (menuType) {
            case make:
            case mybook:
                // On M and later, the prompt appears only when the app cannot write system
                // settings and auto-rotation is off (0). Navigation below still proceeds either
                // way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this)) {
                        try {
                            if (android.provider.Settings.System.getInt(
                                    getContentResolver(),
                                    android.provider.Settings.System.ACCELEROMETER_ROTATION) == 0) {
                                showDialogNeedPermissionActivateForBook();
                            }
                        } catch (android.provider.Settings.SettingNotFoundException e) {
                            EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Screens built inside this activity call clearEnterprise first. Link, survey and
        // catalogue cloud entries do not.
        switch (menuType) {
            case pedi:                  // 企業の沿革
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.company_history, title);
                break;
            case philo:                 // 経営理念・考え方
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.company_think, title);
                break;
            case company:               // 会社情報
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.company_info, title);
                break;
            case ceo:                   // 社長の挨拶
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.represent, title);
                break;
            case ceo1:                   // 社長からのメッセージ
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.ceo1, title);
                break;
            case fee:
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.fee, title);
                break;
            case staff:                 // スタッフの紹介
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.staff, title);
                break;
            // Uses the same content type as staff.
            case employee:              //社員詳細
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.staff, title);
                break;
            // Every home variant returns to the TOP layout.
            case home_0:
            case home_1:
            case home_2:
            case home_3:
            case home_4:
            case home_5:
            case home_6:
            case home_7:
            case home_8:
            case home_9:
            case home:
                clearEnterprise();
                setLayout(LAYOUT_TYPE.TOP);
                break;
            case survey:
                startSurveyActivity(true);
                break;
            case menu1:
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.menu1, title);
                break;
            case menu2:
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.menu2, title);
                break;
            case menu3:
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.menu3, title);
                break;
            case reser:                 // 予約
                requestLink(menuType, title, mustInsideWebview);
                break;
            case reser2:
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.reser2_0and1, title);
                break;
            case hp:                    // ホームページ
                requestLink(menuType, title, mustInsideWebview);
                break;
            case sns:
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.sns, title);
                break;
            case qna:
                clearEnterprise();
                ENTERPRISE_SCENE_LIST.performStart(DataManager.MENU_TYPE.qna_content, title);
                break;
            case news:                  // Oshiraseボード（１つ目）
                clearEnterprise();
                checkUptimeBoard(title, 1);
                break;
            case news2:                 // Oshiraseボード（２つ目）
                clearEnterprise();
                checkUptimeBoard(title, 2);
                break;
            case webView1:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case webView2:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case webView3:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case webView4:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case webView5:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case webView6:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case intro:
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.business_info, title);
                break;
            case make:
                clearEnterprise();
                processLibBtn();
                break;
            case mybook:
                clearEnterprise();
                goMenuMybook();
                break;
            case html1:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case html2:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case html3:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case html4:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case html5:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case tel:                   // 問い合わせ（電話）
                clearEnterprise();
                requestContact(menuType);
                break;
            case tel1:
                clearEnterprise();
                requestContact(menuType);
                break;
            case email:                 // お問い合わせ（メール）
                clearEnterprise();
                requestContact(menuType);
                break;
            case movie:                 // 動画
                clearEnterprise();
                checkUptimeMovie();
                break;
            case point:
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.point_my_point, title);
                break;
            case registration:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case inquiry:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case shop:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case coupon:
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.coupon, title);
                break;
            case coupon1:
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.coupon1_0, title);
                break;
            case membership:
                clearEnterprise();
                drawEnterpriseTemp(title, R.drawable.bg_em_card_temp);
                break;
            case access:
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.access, title);
                break;
            case access2:
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.access2, title);
                break;
            case access3:
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.access3, title);
                break;
            case access4:
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.access4, title);
                break;
            case access5:
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.access5, title);
                break;
            case galleryphoto:
                clearEnterprise();
                ENTERPRISE_SCENE_LIST.performStart(DataManager.MENU_TYPE.photogallery_0, title);
                break;
            case categoryView:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case cart:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case bookmark:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case rakutenM:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case rakutenC:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case shopping_mall:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case catalogue_cloud:
                startCatalogCloudApplication();
                break;
            case facebook:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case twitter:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case instagram:
                requestLink(menuType, title, mustInsideWebview);
                break;
            case store:
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.store, title);
                break;
            case store2:
                clearEnterprise();
                requestEnterprise(DataManager.MENU_TYPE.store2_content, title);
                break;
            case imgMenu:
                clearEnterprise();
                imageMenuList(title);
                break;
            case business:
                clearEnterprise();
                ENTERPRISE_SCENE_LIST.performStart(DataManager.MENU_TYPE.place_of_business_test, title);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }



    /**
     * Yes opens the system write-settings screen under request 1020. The guide toast follows on
     * all API levels.
     */
    private void showDialogNeedPermissionActivateForBook() {
        DialogInterface.OnClickListener linstener =  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS), 1020);
                }

                showWriteSettingGuideToast();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.permission_book_0)
                .setPositiveButton(R.string.permission_activate, linstener)
                .setNegativeButton(R.string.permission_cancel, null)
                .show();
    }

    private void showWriteSettingGuideToast() {
        // With a fresh LinearLayout as root, the layout is attached to it and that wrapper is
        // returned. The toast shows the wrapper, and the XML root's layout params apply.
        View view = getLayoutInflater().inflate(R.layout.toast_write_settings, new LinearLayout(this));
        ((ImageView) view.findViewById(R.id.imageView)).setImageResource(EBookUtil.getLauncherIconResourceId(this));

        final Toast toast =new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);

        // The toast is posted 1000 ms later instead of with the startActivity call, so it appears
        // after the settings screen has been launched.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        }, 1000);
    }

    /**
     * The library type is saved only when it is not already LIB_MY. Going back through make then
     * restores the default or light library, never My Book.
     */
    private void goMenuMybook(){
        if(mLibType != LIB_TYPE.LIB_MY){
            mPreLibType = mLibType;	// save previous library type Lib or Lightlib
        }
        setLayout(LAYOUT_TYPE.MYLIB);		// goes to my lib list
        drawMyBooks(1);
    }

    /**
     * The page numbers from the last visit are kept, not reset. If the restored type is LIB_MY,
     * nothing is drawn.
     */
    private void processLibBtn() {
        setCatalogueContent();
        setLayout(LAYOUT_TYPE.LIBRARY);
        mLibType = mPreLibType;	// lets load previous library type

        if(mLibType == LIB_TYPE.LIB_LIGHT){	// lets check. if preview item was lightlib, load it again
            if (!mIsLibList) {
                drawLibGridLight(mCurPage);
            } else {
                drawLibListLight(mCurPageList);
            }
        }else if(mLibType == LIB_TYPE.LIB_DEFAULT){	// if was lib, draw lib
            if (!mIsLibList) {
                drawLibGrid(mCurPage);
            } else {
                drawLibList(mCurPageList);
            }
        }
        hideCheck();
    }

    // Page moving
    private void processBtnMoveLeft() {
        if (mLibType == LIB_TYPE.LIB_LIGHT) {
            if (mCurPage <= 1) mCurPage = 1;
            else mCurPage--;
            drawLibGridLight(mCurPage);
        } else if (mLibType == LIB_TYPE.LIB_DEFAULT) {
            if (mCurPage <= 1) mCurPage = 1;
            else mCurPage--;
            drawLibGrid(mCurPage);
        } else {
            if (mCurPageMyBook <= 1) mCurPageMyBook = 1;
            else mCurPageMyBook--;
            drawMyBooks(mCurPageMyBook);
        }
    }

    /**
     * Stops at the last page of the active library. For example, with mTotalPageLight 3 and
     * mCurPage 3, the page stays 3 and is redrawn.
     */
    private void processBtnMoveRight() {
        if (mLibType == LIB_TYPE.LIB_LIGHT) {
            if (mCurPage >= mTotalPageLight) mCurPage = mTotalPageLight;
            else mCurPage++;
            drawLibGridLight(mCurPage);

        } else if (mLibType == LIB_TYPE.LIB_DEFAULT) {
            if (mCurPage >= mTotalPage) mCurPage = mTotalPage;
            else mCurPage++;
            drawLibGrid(mCurPage);

        } else {
            if (mCurPageMyBook >= mTotalPageMyBook) mCurPageMyBook = mTotalPageMyBook;
            else mCurPageMyBook++;
            drawMyBooks(mCurPageMyBook);
        }
    }

    /**
     * In list mode (101) this pages the library list. In grid mode it pages the movie list
     * instead.
     */
    private void processBtnMoveUp() {
        if(mViewMode == 101) {
            if (mLibType == LIB_TYPE.LIB_LIGHT) {
                mCurPageList--;
                drawLibListLight(mCurPageList);
            } else {
                mCurPageList--;
                drawLibList(mCurPageList);
            }
        }
        else {
            int moveMoviePage = mCurMoviePage - 1;
            // Targets outside 1..mMovieTotalPage are ignored. mCurMoviePage itself is not changed
            // here.
            if (moveMoviePage < 1 || moveMoviePage > mMovieTotalPage) return;
            drawMovieList(moveMoviePage);
        }
    }

    private void processBtnMoveDown() {

        if(mViewMode == 101) {
            if (mLibType == LIB_TYPE.LIB_LIGHT) {
                mCurPageList++;
                drawLibListLight(mCurPageList);
            } else {
                mCurPageList++;
                drawLibList(mCurPageList);
            }
        }
        else {
            int moveMoviePage = mCurMoviePage + 1;
            if (moveMoviePage < 1 || moveMoviePage > mMovieTotalPage) return;
            drawMovieList(moveMoviePage);
        }
    }

    // Grid/List mode toggle
    private void processBtnDisplay() {
        if (mViewMode == 100) {
            if (EBookEnterpr.themeColor.equals("base")) {
                mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_grid);
            } else {
                mImgBtnDisplay.setSelected(true);
            }
            mViewMode = 101;
            if (mLibType == LIB_TYPE.LIB_LIGHT) {
                drawLibListLight(1);
            } else {
                drawLibList(1);
            }

        } else if (mViewMode == 101) {
            if (EBookEnterpr.themeColor.equals("base")) {
                mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_list);
            } else {
                mImgBtnDisplay.setSelected(false);
            }
            mViewMode = 100;
            if (mLibType == LIB_TYPE.LIB_LIGHT) {
                drawLibGridLight(1);
            } else {
                drawLibGrid(1);
            }
        }
        mTxtMainTitle.setText("");
    }
}
