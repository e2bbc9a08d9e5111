package jp.cybevel.ebookset.app1.PM0006657;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EBookMyLib;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

/**
 * Library top screen that shows books as a cover grid, a list or a movie view, and pages through
 * them with the arrow buttons.
 */
public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

    private LinearLayout mLinearLayLibrary;
    private LinearLayout mLinearLayLibraryList;
    private LinearLayout mLinearLayLibraryMovie;

    private ImageButton mImgBtnPageUp;
    private ImageButton mImgBtnPageDown;
    private ImageButton mImgBtnPageLeft;
    private ImageButton mImgBtnPageRight;
    private ImageView mLayTop;

    private Bitmap mMovieBitmap;

    private String mMyLibName;
    TextView mTxtMyLibTitle;
    ArrayList<ImageView> mCheckList = null;
    /**
     * 100 selects the cover grid, 101 the list, and any other value the movie view; drawMyBooks
     * picks the recycle routine from this before switching back to 100.
     */
    private int mViewMode = 100;
    private LIB_TYPE mLibType = LIB_TYPE.LIB_DEFAULT;

    private enum LIB_TYPE {
        LIB_DEFAULT, LIB_LIGHT, LIB_MY
    }

    private int mTotalPageList = 1;
    private int mTotalPageListLight = 1;
    private int mCurPageList = 1; // 現在のページ

    private int mTotalPage = 1; // 全体のページ
    private int mTotalPageLight = 1; // 全体のページ
    private int mCurPage = 1; // 現在のページ
    private int mTotalPageMyBook = 1;
    private int mCurPageMyBook = 1;

    private String filename = null;
    private boolean mIsMesure;

    private View.OnClickListener mMyLibListener;

    /**
     * Ids 10 to 13 request the matching top image size. Any other id requests nothing, but the
     * default top drawable is still set.
     */
    private void getTopImg(int id) {
        switch (id) {
        case 10: {
            EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.top_480, "");
            break;
        }
        case 11: {
            EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.top_600, "");
            break;
        }
        case 12: {
            EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.top_720, "");
            break;
        }
        case 13: {
            EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.top_800, "");
            break;
        }
        default:
            break;
        }
        EBookData.getIns().setEnterTopDraw(R.drawable.top);
    }

    /**
     * If wrapping or applying the bitmap throws, the bitmap is recycled so it is not left
     * unreferenced.
     */
    public void drawTopImage() {
        Bitmap b = EnterpriseUtil.getImageBitmap(this, filename);
        try {
            BitmapDrawable bd = new BitmapDrawable(b);
            mLayTop.setBackgroundDrawable(bd);
        } catch (Exception e) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
    }

    /**
     * Back always asks for confirmation instead of closing straight away.
     */
    @Override
    public void onBackPressed() {
        showQuesMsg();
    }

    /**
     * The dialog is not cancelable, so only Yes or No closes it; No just dismisses it.
     */
    private void showQuesMsg() {
        // 終了してよいかの問い合わせ
        new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.quit_question_msg).setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EBookDataViewer.setSecretMode(false); // 暗証番号認証フラグのクリア
                        finish();
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    /**
     * Expects ScrollView > LinearLayout > row > LinearLayout > ImageView. mMovieBitmap is shared,
     * so it is skipped here and must not be recycled.
     */
    private void recycleMovie() {
        ScrollView scrollView = (ScrollView) mLinearLayLibraryMovie.getChildAt(0);
        LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);

        int rowXSize = linearLayout.getChildCount();

        for (int i = 0; i < rowXSize; i++) {
            LinearLayout linearlayoutChild = (LinearLayout) linearLayout.getChildAt(i);
            linearlayoutChild = (LinearLayout) linearlayoutChild.getChildAt(0);
            ImageView imageView = (ImageView) linearlayoutChild.getChildAt(0);

            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) { /* 撤去処理 */
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled() && bitmap != mMovieBitmap) {
                    bitmap.recycle();

                    EBookUtil.LogI("EBookMainTop", "bitmap recycle " + i);
                }
            }
            // Strip every cell even when its bitmap was not recycled, so no view keeps a drawable
            // from the previous page.
            stripImageView(imageView);
        }
        System.gc();
    }

    /**
     * 表紙画像削除
     */
    private void recycleCover() {
        // Cell layout: child 0 is the title and child 1 the FrameLayout. In the FrameLayout, 0 is
        // the cover, 2 the update mark and 4 the downloaded mark.
        LinearLayout linearLayout = null;
        int rowXSize = mLinearLayLibrary.getChildCount();

        for (int i = 0; i < rowXSize; i++) {
            linearLayout = (LinearLayout) mLinearLayLibrary.getChildAt(i);
            int rowYSize = linearLayout.getChildCount();

            for (int j = 0; j < rowYSize; j++) {
                LinearLayout linearlayoutChild = (LinearLayout) linearLayout.getChildAt(j);
                FrameLayout frameLayout = (FrameLayout) linearlayoutChild.getChildAt(1);

                ImageView imageView = (ImageView) frameLayout.getChildAt(0);

                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof BitmapDrawable) { /* 撤去処理 */
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();

                        EBookUtil.LogI("EBookMainTop", "bitmap recycle " + j);
                    }
                }
                stripImageView(imageView);
                // The marks are hidden here because cells are reused for the next page and only
                // shown again where that page sets them.
                frameLayout.getChildAt(2).setVisibility(View.GONE); // 更新画像
                frameLayout.getChildAt(3).setVisibility(View.GONE);
                frameLayout.getChildAt(4).setVisibility(View.GONE); // ダウンロード済みマーク
            }

        }
        System.gc();
    }

    private void recycleListCover() {
        ScrollView scrollView = (ScrollView) mLinearLayLibraryList.getChildAt(0);
        LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);

        int rowXSize = linearLayout.getChildCount();

        for (int i = 0; i < rowXSize; i++) {
            LinearLayout linearlayoutChild = (LinearLayout) linearLayout.getChildAt(i);
            linearlayoutChild = (LinearLayout) linearlayoutChild.getChildAt(0);
            FrameLayout frameLayout = (FrameLayout) linearlayoutChild.getChildAt(0);

            ImageView imageView = (ImageView) frameLayout.getChildAt(0);

            // In the list view the marks sit at children 1 to 3 of the FrameLayout, one lower than
            // in the grid.
            frameLayout.getChildAt(1).setVisibility(View.GONE);
            frameLayout.getChildAt(2).setVisibility(View.GONE);
            frameLayout.getChildAt(3).setVisibility(View.GONE);

            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) { /* 撤去処理 */
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();

                    EBookUtil.LogI("EBookMainTop", "bitmap recycle " + i);
                }
            }
            stripImageView(imageView);
        }
        System.gc();
    }

    /**
     * Does nothing for a null view or an empty one. The callback is cleared so the drawable no
     * longer refers back to the view.
     */
    void stripImageView(ImageView iv) {
        if (iv != null) {
            if (iv.getDrawable() != null) {
                iv.getDrawable().setCallback(null);
                iv.setImageDrawable(null);
                iv.getResources().flushLayoutCache();
                iv.destroyDrawingCache();
            }
        }
    }

    private void initCover() {
        // Sizing runs only once. mIsMesure is set at the end only after a successful pass.
        if (mIsMesure) {
            return;
        }

        int rowXSize = mLinearLayLibrary.getChildCount();

        LinearLayout linearLayout = (LinearLayout) mLinearLayLibrary.getChildAt(0);
        linearLayout = (LinearLayout) linearLayout.getChildAt(0);
        EBookUtil.LogI("EBookMainTop", "width : " + linearLayout.getWidth());

        // Width is 0 before the first layout pass. Returning without setting mIsMesure lets a
        // later call try again.
        if (linearLayout.getWidth() < 1) {
            return;
        }

        linearLayout.getHeight();
        linearLayout.getWidth();
        // This one LayoutParams instance is shared by every title TextView, so a change to it
        // affects all cells.
        LinearLayout.LayoutParams frameparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams iibyLayoutParams = null;
        int bottomPadding = 0;
        int rightPadding = 0;
        int iconPad = 0;
        // Example for a 300 px cell on a small screen: 300 - (int)(300 / 3.5) = 215 wide and
        // (int)(215 * 1.37) = 294 high. On a large screen: 300 - 120 = 180 wide and 239 high.
        if (EBookDataViewer.isLargeScreen()) {
            // 表紙画像のレイアウト設定
            int width = linearLayout.getWidth() - (int) (linearLayout.getWidth() / 2.5f);
            iibyLayoutParams = new LinearLayout.LayoutParams(width, (int) (width * 1.33f));

            bottomPadding = (int) (linearLayout.getHeight() / 8.5f);
            rightPadding = (int) (linearLayout.getWidth() / 7.0f);
            iconPad = (int) (width / 12.5f);
            frameparam.setMargins((int) (width * 0.1f), 0, (int) (width * 0.12f), 0);
        } else {
            // 表紙画像のレイアウト設定
            int width = linearLayout.getWidth() - (int) (linearLayout.getWidth() / 3.5f);
            iibyLayoutParams = new LinearLayout.LayoutParams(width, (int) (width * 1.37f));

            bottomPadding = (int) (linearLayout.getHeight() / 9.0f);
            rightPadding = (int) (linearLayout.getWidth() / 7.5f);
            iconPad = (int) (width / 13.0f);
            frameparam.setMargins((int) (width * 0.05f), (int) (width * 0.05f), (int) (width * 0.06f), 0);
        }

        for (int i = 0; i < rowXSize; i++) {
            LinearLayout rowLayout = (LinearLayout) mLinearLayLibrary.getChildAt(i);
            rowLayout.setPadding(rightPadding, 0, rightPadding, bottomPadding);

            int rowYSize = rowLayout.getChildCount();

            for (int j = 0; j < rowYSize; j++) {

                LinearLayout linearlayoutChild = (LinearLayout) rowLayout.getChildAt(j);

                TextView txt = (TextView) linearlayoutChild.getChildAt(0);
                txt.setLayoutParams(frameparam);
                FrameLayout frameLayout = (FrameLayout) linearlayoutChild.getChildAt(1);
                frameLayout.setLayoutParams(iibyLayoutParams);

                ImageView imageView = (ImageView) frameLayout.getChildAt(0);
                // 表紙画像のパディング設定
                imageView.setPadding(iconPad, iconPad, iconPad, iconPad);
            }
        }

        RelativeLayout.LayoutParams rlParam = null;
        // Left and right buttons are squares a quarter of the cell width, for example 75 px for a
        // 300 px cell.
        int pageButtomSize = (int) (linearLayout.getWidth() / 4.0f);
        rlParam = new RelativeLayout.LayoutParams(pageButtomSize, pageButtomSize);
        rlParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlParam.addRule(RelativeLayout.CENTER_VERTICAL);
        mImgBtnPageLeft.setLayoutParams(rlParam);

        rlParam = new RelativeLayout.LayoutParams(pageButtomSize, pageButtomSize);
        rlParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParam.addRule(RelativeLayout.CENTER_VERTICAL);
        mImgBtnPageRight.setLayoutParams(rlParam);

        mIsMesure = true;
    }

    private void processPageLight() {
        int totalBook = EBookDataViewer.isSecretMode() ? EBookData.getIns().getBookListLightSecretCodeTable().size()
                : EBookData.getIns().getBookListLightCodeTable().size();
        int maxRow = mLinearLayLibrary.getChildCount(); // 横の配列の最大数
        // The grid is treated as maxRow by maxRow cells per page. For example, 10 books with 3
        // rows give ceil(10 / 9) = 2 pages. An empty list gives 0.
        mTotalPageLight = (int) Math.ceil((double) totalBook / (double) (maxRow * maxRow));
    }

    /**
     * ページ数判断
     */
    private void checkPage() {
        // If no branch matches, for example when the current page is beyond the total, both
        // buttons keep their previous visibility.
        if (mCurPage > 1 && mCurPage < mTotalPage) {
            mImgBtnPageLeft.setVisibility(View.VISIBLE);
            mImgBtnPageRight.setVisibility(View.VISIBLE);
        } else if (mCurPage == 1 && mTotalPage > 1) {
            mImgBtnPageLeft.setVisibility(View.GONE);
            mImgBtnPageRight.setVisibility(View.VISIBLE);
        } else if (mCurPage == 1) {
            mImgBtnPageLeft.setVisibility(View.GONE);
            mImgBtnPageRight.setVisibility(View.GONE);
        } else if (mCurPage == mTotalPage) {
            mImgBtnPageLeft.setVisibility(View.VISIBLE);
            mImgBtnPageRight.setVisibility(View.GONE);
        }
    }

    private void checkPageLight() {
        // The light total is recomputed first, because the book count or the secret mode may have
        // changed since the last call.
        processPageLight();
        if (mCurPage > 1 && mCurPage < mTotalPageLight) {
            mImgBtnPageLeft.setVisibility(View.VISIBLE);
            mImgBtnPageRight.setVisibility(View.VISIBLE);
        } else if (mCurPage == 1 && mTotalPageLight > 1) {
            mImgBtnPageLeft.setVisibility(View.GONE);
            mImgBtnPageRight.setVisibility(View.VISIBLE);
        } else if (mCurPage == 1) {
            mImgBtnPageLeft.setVisibility(View.GONE);
            mImgBtnPageRight.setVisibility(View.GONE);
        } else if (mCurPage == mTotalPageLight) {
            mImgBtnPageLeft.setVisibility(View.VISIBLE);
            mImgBtnPageRight.setVisibility(View.GONE);
        }
    }

    private void processPageList() {
        int totalBook = EBookDataViewer.isSecretMode() ? EBookData.getIns().getBookListSecretCodeTable().size()
                : EBookData.getIns().getBookListCodeTable().size();
        // The list view shows 5 books per page. For example, 12 books give ceil(12 / 5) = 3 pages.
        mTotalPageList = (int) Math.ceil((double) totalBook / (double) 5);
    }

    private void processPageListLight() {
        int totalBook = EBookDataViewer.isSecretMode() ? EBookData.getIns().getBookListLightSecretCodeTable().size()
                : EBookData.getIns().getBookListLightCodeTable().size();
        mTotalPageListLight = (int) Math.ceil((double) totalBook / (double) 5);
    }

    private void checkPageList() {
        if (mCurPageList > 1 && mCurPageList < mTotalPageList) {
            mImgBtnPageUp.setVisibility(View.VISIBLE);
            mImgBtnPageDown.setVisibility(View.VISIBLE);
        } else if (mCurPageList == 1 && mTotalPageList > 1) {
            mImgBtnPageUp.setVisibility(View.GONE);
            mImgBtnPageDown.setVisibility(View.VISIBLE);
        } else if (mCurPageList == 1) {
            mImgBtnPageUp.setVisibility(View.GONE);
            mImgBtnPageDown.setVisibility(View.GONE);
        } else if (mCurPageList == mTotalPageList) {
            mImgBtnPageUp.setVisibility(View.VISIBLE);
            mImgBtnPageDown.setVisibility(View.GONE);
        }
    }

    private void checkPageListLight() {
        if (mCurPageList > 1 && mCurPageList < mTotalPageListLight) {
            mImgBtnPageUp.setVisibility(View.VISIBLE);
            mImgBtnPageDown.setVisibility(View.VISIBLE);
        } else if (mCurPageList == 1 && mTotalPageListLight > 1) {
            mImgBtnPageUp.setVisibility(View.GONE);
            mImgBtnPageDown.setVisibility(View.VISIBLE);
        } else if (mCurPageList == 1) {
            mImgBtnPageUp.setVisibility(View.GONE);
            mImgBtnPageDown.setVisibility(View.GONE);
        } else if (mCurPageList == mTotalPageListLight) {
            mImgBtnPageUp.setVisibility(View.VISIBLE);
            mImgBtnPageDown.setVisibility(View.GONE);
        }
    }

    private void checkPageMyBook() {
        if (mCurPageMyBook > 1 && mCurPageMyBook < mTotalPageMyBook) {
            mImgBtnPageLeft.setVisibility(View.VISIBLE);
            mImgBtnPageRight.setVisibility(View.VISIBLE);
        } else if (mCurPageMyBook == 1 && mTotalPageMyBook > 1) {
            mImgBtnPageLeft.setVisibility(View.GONE);
            mImgBtnPageRight.setVisibility(View.VISIBLE);
        } else if (mCurPageMyBook == 1) {
            mImgBtnPageLeft.setVisibility(View.GONE);
            mImgBtnPageRight.setVisibility(View.GONE);
        } else if (mCurPageMyBook == mTotalPageMyBook) {
            mImgBtnPageLeft.setVisibility(View.VISIBLE);
            mImgBtnPageRight.setVisibility(View.GONE);
        }
    }

    private void startEpubViewer(String code, String title) {
        Intent intent = new Intent(this, EBookBridge.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bookcodekey", code);
        intent.putExtra("libnamekey", title);
        intent.putExtra("bookType", "EPUB");
        startActivity(intent);
    }

    private void showPdfViewer(String bookCode) {

        File file = EBookUtil.getPdfFile(bookCode);

        // A missing file resets the PDF download flag and removes the book from My Library before
        // the error is shown.
        if (file.exists()) {
            Uri pdfUri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(pdfUri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showAlertDialog(R.string.msg_no_pdf_app);
            }
        } else {
            EBookDBManager.getInstance(this).insertPdf(bookCode, false);
            EBookDBManager.getInstance(this).deleteMyLib(bookCode);
            showAlertDialog(R.string.msg_download_error);
        }
    }

    /**
     * 拡張子取得
     */
    public String getExtension(String f) {
        // Returns the text after the last dot. With no dot, lastIndexOf gives -1, so the whole
        // string comes back. For example, "a/b.docx" gives "docx".
        String ext = f.substring((f.lastIndexOf(".") + 1), f.length());
        return ext;
    }

    private void showMsViewer(String bookCode) {
        File file = null;
        String msFile = EBookDBManager.getInstance(this).getFileMs(bookCode);

        boolean isOpen = false;
        // A null or empty stored file name counts the same as a missing file.
        if (msFile != null && !"".equals(msFile)) {
            isOpen = true;
        }

        if (isOpen) {
            file = EBookUtil.getMsFileOriginal(bookCode, msFile);
            isOpen = file.exists();
        }

        // Same cleanup as for PDFs: reset the download flag, remove the book from My Library, then
        // report the error.
        if (!isOpen) {
            EBookDBManager.getInstance(this).insertMs(bookCode, false);
            EBookDBManager.getInstance(this).deleteMyLib(bookCode);
            showAlertDialog(R.string.msg_download_error);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        String ext = getExtension(file.getAbsolutePath());

        // Any other extension leaves the intent without data or type.
        if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx")) {
            intent.setDataAndType(Uri.fromFile(file), "application/msword");
        } else if (ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx")) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        } else if (ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pptx")) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
        } else if (ext.equalsIgnoreCase("pdf")) {
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        } else if (ext.equalsIgnoreCase("hwp")) {
            intent.setDataAndType(Uri.fromFile(file), "application/haansofthwp");
        }
        PackageManager manager = getPackageManager();
        List<ResolveInfo> apps = manager.queryIntentActivities(intent, PackageManager.GET_META_DATA);

        // Resolving the intent first avoids an ActivityNotFoundException when no app handles the
        // file type.
        if (apps.size() == 0) {
            Toast.makeText(this, " could not file Application in this device for this file, " + msFile
                    + " please install Application for this file", Toast.LENGTH_SHORT).show();
            return;
        }

        startActivity(intent);

    }

    void drawMyBooks(int pageNumber) {
        mLinearLayLibrary.setVisibility(View.GONE);
        mLinearLayLibraryList.setVisibility(View.GONE);
        mImgBtnPageUp.setVisibility(View.GONE);
        mImgBtnPageDown.setVisibility(View.GONE);

        mLibType = LIB_TYPE.LIB_MY;

        // The bitmaps of whichever view was showing are released before the shared grid cells are
        // refilled.
        if (mViewMode == 101) {
            recycleListCover();
        } else if (mViewMode == 100) {
            recycleCover();
        } else {
            recycleMovie();
        }

        mViewMode = 100;

        ImageView imageView;

        mTxtMyLibTitle.setText(mMyLibName);
        // mCheckList must already be created, because it is still null at construction.
        mCheckList.clear();

        int maxRow = mLinearLayLibrary.getChildCount(); // 横の配列の最大数
        ArrayList<EBookMyLib> codeTable = EBookDBManager.getInstance(this).getMyLibList(mMyLibName);
        int totalBook = ((codeTable != null) ? codeTable.size() : 0);

        // For an empty library the ceiling gives 0, so it is raised to 1. That keeps page 1 valid
        // for the clamp below.
        mTotalPageMyBook = (int) Math.ceil((double) totalBook / (double) (maxRow * maxRow));
        if (mTotalPageMyBook < 1) {
            mTotalPageMyBook = 1;
        }

        // Clamped to 1..mTotalPageMyBook, so out-of-range requests show the first or last page.
        if (pageNumber < 1) {
            pageNumber = 1;
        } else if (pageNumber > mTotalPageMyBook) {
            pageNumber = mTotalPageMyBook;
        }
        mCurPageMyBook = pageNumber;

        checkPageMyBook();

        LinearLayout linearLayout = null;
        int dataNo;
        int startIndex;

        // 先頭の画像を取得
        startIndex = (maxRow * maxRow) * (pageNumber - 1);
        int rowXSize = mLinearLayLibrary.getChildCount();

        for (int i = 0; i < rowXSize; i++) {
            linearLayout = (LinearLayout) mLinearLayLibrary.getChildAt(i);
            int rowYSize = linearLayout.getChildCount();

            for (int j = 0; j < rowYSize; j++) {

                // The grid is filled row by row. With 3 rows, on page 2, cell i=1, j=2 maps to 3 +
                // 2 + 9 = 14.
                dataNo = (maxRow * i) + j + startIndex;
                LinearLayout linearlayoutChild = (LinearLayout) linearLayout.getChildAt(j);
                FrameLayout frameLayout = (FrameLayout) linearlayoutChild.getChildAt(1);
                // タイトルのセット
                TextView txt = (TextView) linearlayoutChild.getChildAt(0);
                EBookUtil.LogI("EBookMainTop", "drawGrid " + i + " " + j);

                imageView = (ImageView) frameLayout.getChildAt(0);
                ImageView imgCheck = (ImageView) frameLayout.getChildAt(1);

                if (dataNo < totalBook) {
                    EBookMyLib data = null;
                    String code = null;
                    try {
                        data = codeTable.get(dataNo);
                        code = data.getBookCode();

                        imgCheck.setTag(code);
                        // The book code is stored as the tag on both the check mark and the frame,
                        // and the click handling reads it from there.
                        frameLayout.setTag(code);

                        Bitmap bitmap = null;
                        bitmap = EBookData.getIns().getCoverImage(this, code);
                        imageView.setImageBitmap(bitmap);
                        // The cover view's tag holds its check-mark view, not the code.
                        imageView.setTag(imgCheck);
                        imageView.setVisibility(View.VISIBLE);
                        txt.setText(data.getTitle());
                        txt.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        imageView.setVisibility(View.INVISIBLE);
                        txt.setVisibility(View.GONE);
                    }

                    // 各種マークの表示
                    HashMap<String, String> bookListRow = EBookData.getIns().getBookList().get(code);
                    try {
                        String downtime = bookListRow.get(EBookData.BookListElement.updowntime.toString());
                        if (downtime != null) {
                            try {
                                EBookUtil.LogI("EBookMainTop", "downTime " + downtime + " code " + code);
                                // A download time different from the file's upload time means a
                                // newer file exists.
                                if (!downtime.equals(bookListRow.get(EBookData.BookListElement.upfiletime.toString()))) {
                                    frameLayout.getChildAt(2).setVisibility(View.VISIBLE); // 更新マーク
                                    EBookUtil.LogI("EBookMainTop", "refresh down file " + code);
                                    // This overwrites the book code stored on the frame with the
                                    // update marker.
                                    frameLayout.setTag("!@update"); // 更新ダウンロードTAG
                                }
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }
                    if (data.isDown() == 1) {
                        // ダウンロード要素を設定
                        frameLayout.getChildAt(4).setVisibility(View.VISIBLE);
                    }
                    imageView.setOnClickListener(mMyLibListener);

                } else {
                    imageView.setVisibility(View.INVISIBLE);
                    txt.setVisibility(View.GONE);
                }
            }

        }

        // The list is only needed while drawing, so it is emptied once the page is bound.
        if (codeTable != null) {
            codeTable.clear();
            codeTable.trimToSize();
        }

        mLinearLayLibrary.setVisibility(View.VISIBLE);
    }
}
