package jp.cybevel.ebookset.app1.PM0006657;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;
import jp.cybevel.ebookset.cloud.utils.HomeTemplateUtil;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

    private View mRelMyLibTopMenu;
    private View mRelMyLibTopMenuEdit;
    private LinearLayout mLinearLayLibrary;
    private LinearLayout mLinearLayLibraryList;
    private ImageButton mImgBtnPageUp;
    private ImageButton mImgBtnPageDown;
    private View mRelLibTopMenu;
    private View mLayMovie;
    private View mLayBoard;
    private ViewAnimator mLayHome;
    private View mLayEnterprise;
    private LinearLayout mLinLayEnterContent;
    private View mLayBack;
    private ImageButton mImgBtnPlaceBack;

    private ImageButton mImgBtnConfirm;
    private EditText mEditPageSearch;
    private View mLayMove;
    private View mLayCate;
    private View mLaySearch;
    private Bitmap mMovieBitmap;

    private ImageView mLayTop;
    private View mLayLib;
    private View mLayLineUp;
    private LinearLayout layYasu;
    private LinearLayout layOka;
    private View mBtnBottomHome;
    private View mBtnBottomCompanyInfo;
    private View mBtnBottomLib;
    private View mBtnBottomMyBook;
    private EBookMenuDialog mMenuDialog;
    private boolean isFirst;
    private boolean isIntro;
    /**
     * -1 means no footer highlight is pending for the next setLayout call.
     */
    private int footerIndex = -1;
    private boolean isVeticalMenu = false;

    private SharedPreferences pref;
    private boolean guide;

    /**
     * Switches the main screen between panels purely by visibility. Each case sets the full set of
     * views it cares about, then the bottom buttons are reset.
     */
    private void setLayout(LAYOUT_TYPE newLayout) {
        switch (newLayout) {
            case MYLIB: {
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.VISIBLE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.VISIBLE);
                mRelMyLibTopMenuEdit.setVisibility(View.GONE);
                mRelMyLibTopMenu.setVisibility(View.VISIBLE);
                mRelLibTopMenu.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);
                break;
            }
            case MYLIB_EDIT: {
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.VISIBLE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                // Edit mode swaps the normal top menu for the edit menu and hides the move bar.
                mLayMove.setVisibility(View.GONE);
                mRelMyLibTopMenuEdit.setVisibility(View.VISIBLE);
                mRelMyLibTopMenu.setVisibility(View.GONE);
                mRelLibTopMenu.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);
                break;
            }
            case LIBRARY: {
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.VISIBLE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.VISIBLE);
                mRelMyLibTopMenuEdit.setVisibility(View.GONE);
                mRelMyLibTopMenu.setVisibility(View.GONE);
                mRelLibTopMenu.setVisibility(View.VISIBLE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);
                break;
            }
            case LINEUP: {
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.GONE);
                mLayLineUp.setVisibility(View.VISIBLE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);
                // mLibMode records which library sub-view is active as a plain string key.
                mLibMode = "lib_lineup";
                break;
            }
            case CATEGORY: {
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.GONE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.VISIBLE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);
                mLibMode = "lib_category";
                break;
            }
            case SEARCH: {
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.INVISIBLE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.VISIBLE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);
                // The field is cleared and focused before the keyboard is requested, because
                // showSoftInput acts on the focused view.
                mEditPageSearch.setText("");
                mEditPageSearch.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mEditPageSearch, InputMethodManager.SHOW_FORCED);
                mLibMode = "lib_search";
                break;
            }
            // REPRESENT, QUICK and any unlisted type, including COMPANYINFO, change no panels.
            // Only the footer reset below and the mode update apply.
            case REPRESENT: {
                break;
            }
            case MOVIE: {
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.GONE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.VISIBLE);
                mLayMovie.setVisibility(View.VISIBLE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);
                break;
            }
            case TOP: {
                if (isIntro) {
                    mLayTop.setVisibility(View.VISIBLE);
                    drawTopImage();
                }
                if (EBookCommonData.getIns().getuserId().equals("user0001")) {
                    layYasu.setVisibility(View.VISIBLE);
                } else {
                    layYasu.setVisibility(View.INVISIBLE);
                }
                if (EBookCommonData.getIns().getuserId().equals("user0002")) {
                    layOka.setVisibility(View.VISIBLE);
                } else {
                    layOka.setVisibility(View.INVISIBLE);
                }
                mLayHome.setVisibility(View.GONE);
                mLayLib.setVisibility(View.GONE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);
                // A positive home template number replaces the top image with the home animator.
                // The template content is fetched before it is shown.
                if (getHomeTemplateNumber() > 0) {
                    mLayTop.setVisibility(View.GONE);
                    mLayHome.setVisibility(View.VISIBLE);
                    new JsonEnterpriseTask(this, DataManager.MENU_TYPE.home_tp, null, null,
                            new JsonEnterpriseTask.RunnableOnPostExecute() {
                        @Override
                        public void run(JsonEnterpriseTask.FAILURE_CONTENT failure) {
                            if (failure == null) {
                                // The template number is used as the child index, so the animator
                                // needs at least that many plus one children.
                                mLayHome.setDisplayedChild(getHomeTemplateNumber());
                                HomeTemplateUtil.apply(mLayHome.getCurrentView());
                            } else {
                                // On failure the home panel stays visible but is not filled, and a
                                // toast is shown instead.
                                EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
                            }
                        }
                    }).execute();
                }
                break;
            }
            case BOARD: {
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.INVISIBLE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.VISIBLE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);
                break;
            }
            case ENTERPRISE: {
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.GONE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.VISIBLE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);
                break;
            }
            case QUICK: {
                break;
            }
            default: {
                break;
            }
        }

        // Every bottom button is first re-enabled and cleared, so at most one is ever highlighted
        // afterwards.
        mBtnBottomHome.setEnabled(true);
        mBtnBottomCompanyInfo.setEnabled(true);
        mBtnBottomLib.setEnabled(true);
        mBtnBottomMyBook.setEnabled(true);
        mBtnBottomHome.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);

        // A pending footerIndex is consumed by this one call. It is reset to -1 and the vertical
        // flag cleared, so the highlight does not carry over to the next layout change.
        if (footerIndex != -1) {
            if (isVeticalMenu) {
                // Only in vertical-menu mode is the current bottom button disabled and marked. A
                // theme color string, parsed by Color.parseColor, takes precedence over an image
                // resource.
                if (footerIndex == 0) {
                    mBtnBottomHome.setEnabled(false);
                    if (mapThemeColor.get("color") != null) {
                        String color = (String) mapThemeColor.get("color");
                        mBtnBottomHome.setBackgroundColor(Color.parseColor(color));
                    } else if (mapThemeColor.get("image") != null) {
                        mBtnBottomHome.setBackgroundResource((Integer) mapThemeColor.get("image"));
                    }
                } else if (footerIndex == 1) {
                    mBtnBottomCompanyInfo.setEnabled(false);
                    if (mapThemeColor.get("color") != null) {
                        String color = (String) mapThemeColor.get("color");
                        mBtnBottomCompanyInfo.setBackgroundColor(Color.parseColor(color));
                    } else if (mapThemeColor.get("image") != null) {
                        mBtnBottomCompanyInfo.setBackgroundResource((Integer) mapThemeColor.get("image"));
                    }
                } else if (footerIndex == 2) {
                    mBtnBottomLib.setEnabled(false);
                    if (mapThemeColor.get("color") != null) {
                        String color = (String) mapThemeColor.get("color");
                        mBtnBottomLib.setBackgroundColor(Color.parseColor(color));
                    } else if (mapThemeColor.get("image") != null) {
                        mBtnBottomLib.setBackgroundResource((Integer) mapThemeColor.get("image"));
                    }
                } else if (footerIndex == 3) {
                    mBtnBottomMyBook.setEnabled(false);
                    if (mapThemeColor.get("color") != null) {
                        String color = (String) mapThemeColor.get("color");
                        mBtnBottomMyBook.setBackgroundColor(Color.parseColor(color));
                    } else if (mapThemeColor.get("image") != null) {
                        mBtnBottomMyBook.setBackgroundResource((Integer) mapThemeColor.get("image"));
                    }
                }
            }
            footerIndex = -1;
            isVeticalMenu = false;
        } else {
            // With nothing pending, the first call only records that it has run.
            if (!isFirst) {
                isFirst = true;
            } else {
                mBtnBottomHome.setEnabled(true);
                mBtnBottomCompanyInfo.setEnabled(true);
                mBtnBottomLib.setEnabled(true);
                mBtnBottomMyBook.setEnabled(true);
                mBtnBottomHome.setBackgroundColor(Color.TRANSPARENT);
                mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
                mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
                mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // Recorded only after all views are updated.
        mLayoutMode = newLayout;
    }

    @Override
    public void closeMenuDialogAni() {
        // Passes the guide flag read in checkShowMenu. Clearing the reference makes the next open
        // build a new dialog.
        if (mMenuDialog != null) {
            mMenuDialog.closeMenuAni(guide);
            mMenuDialog = null;
        }
    }

    @Override
    public void closeMenuDialog() {
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }
    }

    @Override
    public void openMenuDialog() {
        // Any existing dialog is dismissed and its reference cleared first, so a fresh dialog is
        // always built and shown.
        closeMenuDialog();
        if (mMenuDialog == null) {
            mMenuDialog = new EBookMenuDialog(this, false);
        }
        mMenuDialog.show();
        mMenuDialog.showMenu(false);
    }

    private void checkShowMenu() {
        // The guide flag defaults to true when the preference has never been written.
        pref = getSharedPreferences("pref", MODE_PRIVATE);
        guide = pref.getBoolean("Guide", true);
        // Returns early so a second dialog is never stacked over a visible one.
        if (mMenuDialog != null && mMenuDialog.isShowing()) {
            return;
        } else {
            openMenuDialog();
        }

    }

    @Override
    protected void onDestroy() {
        EBookUtil.LogI("EBookMainTop", "onDestroy()");
        // Static references to this activity are cleared first, so other code stops calling into
        // it during teardown.
        EBookCommonData.setCurMenuInterface(null);
        EBookCommonData.setEBookMain(null);
        // Recycles whatever the last drawn view mode left behind: 100 grid covers, 101 list
        // covers, otherwise the movie view.
        switch (mViewMode) {
            case 100: {
                recycleCover();
                break;
            }
            case 101: {
                recycleListCover();
                break;
            }
            default: {
                recycleMovie();
                break;
            }
        }
        // The shared book data is emptied and its instance dropped, so the next screen reloads it.
        if (EBookData.getIns() != null) {
            EBookData.getIns().clearAllData();
            EBookData.setInsNull();
        }
        clearEnterprise();
        EnterpriseUtil.recycleImgChild(mLinLayEnterContent);
        mCheckList.clear();
        mCheckList.trimToSize();
        mCheckList = null;
        EPubDBManager.destroy();
        EBookDBManager.destroy();
        mMovieBitmap.recycle();
        DataManager.closeIns();
        // The superclass teardown runs last, after all resources held here are released.
        super.onDestroy();
    }

    /**
     * Panels selectable through setLayout.
     */
    private enum LAYOUT_TYPE {
        TOP, LIBRARY, MYLIB, MYLIB_EDIT, LINEUP, CATEGORY, SEARCH, MOVIE, BOARD, COMPANYINFO, REPRESENT, ENTERPRISE, QUICK
    }

    private enum LIB_TYPE {
        LIB_DEFAULT, LIB_LIGHT, LIB_MY;
    }

    private boolean mIsLibList = false;
    /**
     * Also decides which recycle routine runs before a redraw and on destroy.
     */
    private int mViewMode = 100; // 101 = list, 100 = grid, otherwise movie
    private LAYOUT_TYPE mLayoutMode = LAYOUT_TYPE.LIBRARY;
    private LIB_TYPE mLibType = LIB_TYPE.LIB_DEFAULT;
    private String mLibMode;
    /**
     * Pages are 1-based. drawLibGrid keeps mCurPage within 1..mTotalPage.
     */
    private int mTotalPage = 1;
    private int mCurPage = 1;
    private HashMap<String, Object> mapThemeColor;
    ArrayList<ImageView> mCheckList = null;

    private void setListListener(View v, String code) {
        // The tag carries the book code to the shared listener, which tells cells apart by it.
        v.setTag(code);
        v.setOnClickListener(mListListener);
    }

    private View.OnClickListener mListListener;

    /**
     * Redraws the library as a cover grid for one page. All cells are refilled in row order, and
     * cells past the end of the data are hidden.
     */
    private void drawLibGrid(int curPage) {
        mLinearLayLibrary.setVisibility(View.GONE);
        mLinearLayLibraryList.setVisibility(View.GONE);
        mImgBtnPageUp.setVisibility(View.GONE);
        mImgBtnPageDown.setVisibility(View.GONE);

        // Recycles by the previous view mode, so it must run before mViewMode is set to grid
        // below.
        switch (mViewMode) {
            case 100: {
                recycleCover();
                break;
            }
            case 101: {
                recycleListCover();
                break;
            }
            default: {
                recycleMovie();
                break;
            }
        }

        ArrayList<String> orderCd = null;
        // Secret mode pages through a separate code table. dataSize and paging follow whichever
        // table is chosen.
        if (EBookDataViewer.isSecretMode()) {
            orderCd = EBookData.getIns().getBookListSecretCodeTable();
        } else {
            orderCd = EBookData.getIns().getBookListCodeTable();
        }

        mViewMode = 100;
        mIsLibList = false;

        LinearLayout layFirst = mLinearLayLibrary;
        int lineCount = layFirst.getChildCount();
        int dataSize = orderCd.size();
        int pagesize = lineCount * lineCount;
        // Page count for a square grid. With 3 rows, pagesize is 9, so 20 books give ceil(20 / 9)
        // = 3 pages. An empty list gives 0, which the next check raises to 1 so paging stays
        // 1-based.
        mTotalPage = (int) Math.ceil(((double) dataSize / (double) pagesize));
        if (mTotalPage < 1) {
            mTotalPage = 1;
        }
        // Clamps the requested page into 1..mTotalPage. Out-of-range callers land on the first or
        // last page.
        if (curPage > mTotalPage) {
            curPage = mTotalPage;
        } else if (curPage < 1) {
            curPage = 1;
        }

        mLibMode = "lib_normal";
        mLibType = LIB_TYPE.LIB_DEFAULT;

        mCurPage = curPage;
        checkPage();

        int start = pagesize * (mCurPage - 1);

        ArrayList<String> arrExcCode = EBookData.getIns().getNewExcCodeTable();

        for (int index = 0; index < lineCount; index++) {
            LinearLayout lineView = (LinearLayout) layFirst.getChildAt(index);
            int columnCount = lineView.getChildCount();
            for (int j = 0; j < columnCount; j++) {
                // Uses lineCount as the row stride, so every row must hold exactly lineCount cells
                // to match pagesize. With 3 rows, page 2 (start 9), row 1, column 2 maps to 1 * 3
                // + 2 + 9 = 14.
                int target = index * lineCount + j + start;
                LinearLayout relCover = (LinearLayout) lineView.getChildAt(j);

                // Each cell is expected to be a LinearLayout with the title TextView at 0 and a
                // FrameLayout at 1. The FrameLayout holds the cover at 0, the update badge at 2,
                // the new badge at 3 and the downloaded badge at 4.
                TextView textView = (TextView) relCover.getChildAt(0);
                FrameLayout frameLayout = (FrameLayout) relCover.getChildAt(1);
                ImageView imgCover = (ImageView) frameLayout.getChildAt(0);

                EBookUtil.LogI("EBookMainTop", "drawGrid " + index + " " + j);

                if (target < dataSize) {
                    HashMap<String, String> map = null;
                    String bookCode = null;
                    try {
                        bookCode = orderCd.get(target);
                        map = (HashMap) EBookData.getIns().getBookList().get(bookCode);
                        Bitmap cover = EBookData.getIns().getCoverImage(this, bookCode);
                        imgCover.setImageBitmap(cover);
                        setListListener(imgCover, bookCode);
                        imgCover.setVisibility(View.VISIBLE);
                        textView.setText(map.get(EBookData.BookListElement.title.toString()));
                        textView.setVisibility(View.VISIBLE);
                        EBookUtil.LogI("EBookMainTop", "set image drawGrid " + index + " " + j + " " + (cover == null ? "null" : "not null"));
                    } catch (Exception e) {
                        EBookUtil.LogE("EBookMainTop", "ERROR set image drawGrid " + index + " " + j);
                        imgCover.setVisibility(View.INVISIBLE); // for error
                        textView.setVisibility(View.INVISIBLE); // for error
                    }

                    // Each badge check has its own try so that a missing field, a missing badge
                    // view, or a null map left by the failed block above only skips that badge.
                    try {
                        String downloadTime = map.get(EBookData.BookListElement.updowntime.toString());
                        if (downloadTime != null) {
                            EBookUtil.LogI("EBookMainTop", "downTime " + downloadTime + " code " + bookCode);
                            String upfileTime = map.get(EBookData.BookListElement.upfiletime.toString());
                            if (!downloadTime.equals(upfileTime)) {
                                frameLayout.getChildAt(2).setVisibility(View.VISIBLE);
                                EBookUtil.LogI("EBookMainTop", "refresh down file " + bookCode);
                                // Replaces the book-code tag that setListListener just set, so the
                                // shared click listener sees this marker instead of the code for
                                // books whose download time differs from the upload time.
                                imgCover.setTag("!@update");
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if ("Y".equals(map.get(EBookData.BookListElement.isnew.toString()))) {
                            // The new badge is suppressed for codes listed in the exclusion table.
                            if (!arrExcCode.contains(bookCode)) {
                                frameLayout.getChildAt(3).setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if ("Y".equals(map.get(EBookData.BookListElement.isdown.toString()))) {
                            frameLayout.getChildAt(4).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    imgCover.setVisibility(View.INVISIBLE);
                    textView.setVisibility(View.INVISIBLE);
                }
            }
        }

        mLinearLayLibrary.setVisibility(View.VISIBLE);
    }

}
