/*
 * Counts the pages of each content file of a book by loading it into a hidden WebView with the
 * default font size raised by a gap, and stores each file's start page and page count.
 * startProcessPage picks the view mode and builds the file list from the database, then posts
 * processFile. That runnable may rewrite the HTML files on disk and loads the first file.
 * jsProcessPaging injects the counting script into the loaded page. Each forwardPageProcess(total)
 * records one file and loads the next, or ends with endProcess(true), which saves the data,
 * restores the font size and sends a result message to the handler.
 */
package jp.cybevel.ebookset.cloud.epubtask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.data.EPubPagingData;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubData;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubdata.EPubNavData;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

public class EPubPagingTask {
    static final String TAG = "EPubPagingTask";

    String mCode;
    Context mContext;
    /**
     * Added to the WebView's default font size while paging, and stored with the paging data; for
     * example a default of 16 and a gap of 2 pages at 18.
     */
    int mSizeGap;
    WebView mWebView;

    /**
     * Original default font size, put back by endProcess.
     */
    int mDefSize;
    View mLayout;

    private ArrayList<String> mFileList;
    /**
     * Number of files to page; set only when processFile runs, so it keeps its previous value (0
     * at first) until then.
     */
    private int mFileLen;

    /**
     * Sum of all recorded page counts so far.
     */
    private int mTotalPage;
    /**
     * 1-based page on which the next file starts.
     */
    private int mPrePage;
    /**
     * Index into mFileList of the file being paged; also the progress value.
     */
    private int mCurrentFileIdx;


    Handler mHandler;

    private ArrayList<EPubNavData> mContentList = null;

    /**
     * One entry per finished file, in file order; handed to the database in endProcess, then
     * cleared.
     */
    private ArrayList<EPubPagingData> mFileDataList;

    ProgressDialog mProgress;
    private int mCurPage;

    int mHeight;
    int mWidth;
    /**
     * PAGING from loadWebForPage until endProcess sets it back to SKIP.
     */
    EPubData.JS_LOAD_TYPE mJsMode = EPubData.JS_LOAD_TYPE.SKIP;
    /**
     * The full-height inline-block span with middle alignment centres the image vertically, and
     * the image takes 85% of the width; the image source goes between the two parts.
     */
    private static final String SINGLE_HTML_BEFORE = "<!DOCTYPE html><html><body>" +
            "<div style=\"position:absolute; width:100%; height:100%; text-align: center;\">" +
            "<span style=\"display:inline-block; height:100%; vertical-align:middle;\"></span>" +
            "<img src=\"";
    private static final String SINGLE_HTML_AFTER = "\" style=\"display:inline-block; vertical-align:middle; width:85%; height:auto;\" />" +
            "</div></body></html>";


    /**
     * The enlarged font size applies from here until endProcess restores mDefSize, so every page
     * load in between is measured at that size.
     */
    public EPubPagingTask(Context con, WebView webView, View lay, Handler handler, String code, int sizeGap) {
        mContext = con;
        mWebView = webView;
        mLayout = lay;
        mHandler = handler;
        mCode = code;
        mSizeGap = sizeGap;
        mDefSize = mWebView.getSettings().getDefaultFontSize();
        mWebView.getSettings().setDefaultFontSize(mDefSize + sizeGap);

    }

    /**
     * Runs on the handler's thread. It resets the counters so the first file starts on page 1 and
     * loads the file at index 0; later files are loaded from forwardPageProcess.
     */
    Runnable processFile = new Runnable() {
        @Override
        public void run() {
            // The HTML is rewritten on disk only when the device is not normal and the book is not
            // fixed; normal devices get image adjustment and splitting from the scripts in
            // jsProcessPaging instead.
            if (!EPubUtil.isNormalDevice() && !EPubTask.isFixed())
                processFile(mFileList);
            mFileLen = mFileList.size();
            // The bar counts files, not pages; forwardPageProcess advances it by one per finished
            // file.
            mProgress.setMax((mFileLen));
            mProgress.setProgress(0);
            mProgress.show();
            mLayout.setVisibility(View.VISIBLE);


            mPrePage = 1;
            mTotalPage = 0;
            mCurrentFileIdx = 0;
            loadWebForPage(mFileList.get(mCurrentFileIdx));
            mCurPage = 1;
        }
    };

    /**
     * Must run first: it creates the progress dialog (shown later by processFile), builds
     * mFileDataList and mFileList, and reads the view size that the split scripts use.
     */
    public void startProcessPage() {

        mProgress = new ProgressDialog(mContext);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setCancelable(false);
        mWebView.setVisibility(View.INVISIBLE);

        mFileList = null;

        // Null or "0" means VIEW_MODE_HORI_NORMAL. A value containing "vertical" means
        // VIEW_MODE_VERTICAL_REVERS, falling back to VIEW_MODE_HORI_NORMAL unless the OS level is
        // HIGH. A value containing "rtl" means VIEW_MODE_HORI_REVERS. Any other value means
        // VIEW_MODE_HORI_NORMAL.
        String fix = EPubDBManager.getInstance(mContext).getMyLibDirValue(EPubTask.getCurCode());
        if (fix == null || fix.equals("0")) {
            EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_HORI_NORMAL);
        } else {
            if (fix.indexOf("vertical") > -1) {
                //verti
                EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_VERTICAL_REVERS);
                // Vertical mode needs a HIGH OS level; below that the book is paged horizontally.
                if (EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) {
                    EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_HORI_NORMAL);
                }
            } else if (fix.indexOf("rtl") > -1) {
                //hori new rtl
                EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_HORI_REVERS);
            }
            else EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_HORI_NORMAL);
        }

        // Cached here for the split scripts built in jsProcessPaging.
        mHeight = EPubDataViewer.getIns().getWHeight();
        mWidth = EPubDataViewer.getIns().getWWidth();
        mFileDataList = new ArrayList<EPubPagingData>();


        // For a nav book the file list comes from the stored file list, and only if a nav list
        // exists; that nav list is then discarded. For an imported book the nav data is built from
        // the file list and also discarded, so only mFileList is kept.
        if (EPubDBManager.getInstance(mContext).isNav(EPubTask.getCurCode())) {
            mContentList = EPubDBManager.getInstance(mContext).getNavList(EPubTask.getCurCode());
            if (mContentList != null) {
                ArrayList<EPubFileData> list = EPubDBManager.getInstance(mContext).getFileList(EPubTask.getCurCode());
                if (list != null) {
                    mFileList = EPubUtil.convertToFileData(list);
                    list.clear();
                }
                mContentList.clear();
                mContentList = null;
            }
        } else if (EPubDBManager.getInstance(mContext).isImport(EPubTask.getCurCode())) {
            ArrayList<EPubFileData> list = EPubDBManager.getInstance(mContext).getFileList(EPubTask.getCurCode());
            if (list != null) {
                mContentList = EPubUtil.convertToNavData(list);
                mFileList = EPubUtil.convertToFileData(list);
                list.clear();
                mContentList.clear();
                mContentList = null;
            }
        }


        // A book with no file list, whether nav, import or neither, ends here with the failure
        // message.
        if (mFileList == null) {
            endProcess(false);
            return;
        }

        // Posting moves the rest of the work onto the handler's thread.
        mHandler.post(processFile);
    }

    /**
     * Rewrites each listed file in place. A missing file is skipped, and an IOException is logged
     * and the loop moves on to the next file.
     */
    private void processFile(ArrayList<String> fileList) {

        if (fileList != null) {
            int len = fileList.size();
            for (int i = 0; i < len; i++) {
                EPubUtil.LogI(TAG, "file path " + fileList.get(i));

                File file = new File(fileList.get(i));
                if (!file.exists())
                    continue;

                StringBuilder sb = new StringBuilder();
                try {
                    // readLine drops line endings, so each line is ended again with '\n'; CRLF
                    // files come back with LF only.
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String str;
                    while ((str = br.readLine()) != null) {
                        sb.append(str);
                        sb.append('\n');
                    }
                    br.close();

                    int w = EPubDataViewer.getIns().getWWidth();
                    int h = EPubDataViewer.getIns().getWHeight();
                    String sW = String.valueOf(w);
                    String sH = String.valueOf(h);
                    //set max value
                    final float RATE_W = (float) 0.93;
                    final float RATE_H = (float) 0.93;
                    final float RATE_MR = (float) 0.023; /// 1024 is 23
                    final float RATE_MT = (float) 0.05; ///768 is 38
                    int imgW = (int) (w * RATE_W);
                    int imgH = (int) (h * RATE_H);
                    int marginR = (int) (w * RATE_MR);
                    int marginT = (int) (h * RATE_MT);

                    String s = new String(sb);
                    StringBuilder replaceStr = new StringBuilder();
                    //set lang/xml:lang
                    int startIdx = s.indexOf("<html");
                    if (startIdx != -1) {
                        int endIdx = s.indexOf(">", startIdx);
                        String htmlTag = s.substring(startIdx, endIdx + 1);

                        if (!htmlTag.contains("xml:lang")) {
                            // The trailing space keeps the inserted attribute apart from whatever
                            // followed "<html".
                            s = s.replace("<html", "<html xml:lang=\"ja\" ");
                        }
                        if (!htmlTag.contains(" lang=")) {
                            s = s.replace("<html", "<html lang=\"ja\" ");
                        }
                    }
                    //set html style
                    String bodyStyleStr;
                    String imgStyleStr;
                    String htmlStyleStr;
                    // Vertical text keeps the width fixed to the view, with columns one
                    // view-height long; horizontal text fixes the height to the view, with columns
                    // one view-width wide, so overflowing content flows into further columns that
                    // the count scripts measure.
                    if (EPubDataViewer.isVertical()) {
                        htmlStyleStr = "<html style=\"padding-left:4px; padding-right:16px; padding-top:19px; padding-bottom:1px; -webkit-column-gap:20px; -webkit-column-width:"
                                + sH + "px; width:" + sW + "px; max-height:" + sH + "px; -webkit-writing-mode:vertical-rl;\" ";
                        s = s.replace("<html", htmlStyleStr);

                        bodyStyleStr = "margin-left: auto;" +
                                "margin-right: auto;" +
                                "margin-top: auto;" +
                                "margin-bottom: auto;" +
                                " -webkit-writing-mode:vertical-rl;";
                        imgStyleStr = "max-width:" + imgW + "px; max-height:" + imgH + "px;" +
                                " margin-right:" + marginR + "px;" +
                                " display:block; ";

                    } else {
                        htmlStyleStr = "<html style=\"padding: 10px; height:" + sH
                                + "px; -webkit-column-gap: 20px; -webkit-column-width:" + sW + "px;\"";
                        s = s.replace("<html", htmlStyleStr);

                        imgStyleStr = "max-width:" + imgW + "px; max-height:" + imgH + "px;" +
                                " margin-top:" + marginT + "px;" +
                                " display:block;";
                        bodyStyleStr = "margin-left: auto;" +
                                "margin-right: auto;" +
                                "margin-top: auto;" +
                                "margin-bottom: auto;";
                    }
                    //set img style
                    int curIdx = 0;
                    int lastIdx = 0;
                    int imgIdx = s.indexOf("<img", lastIdx);
                    while (imgIdx != -1) {
                        int endIdx = s.indexOf(">", imgIdx);
                        endIdx++;

                        String appendStr = s.substring(curIdx, imgIdx);
                        EPubUtil.LogI(TAG, "appen str : " + appendStr);
                        replaceStr.append(appendStr);

                        String imgStr = s.substring(imgIdx, endIdx);
                        if (imgStr.contains("style=\"")) {
                            imgStr = imgStr.replace("style=\"", "style=\"" + imgStyleStr);
                        } else {
                            imgStr = imgStr.replace("<img", "<img style=\"" + imgStyleStr + "\"");
                        }

                        EPubUtil.LogI(TAG, "img str : " + imgStr);
                        replaceStr.append(imgStr);

                        imgIdx = s.indexOf("<img", endIdx);
                        curIdx = endIdx;
                    }
                    String lastStr = s.substring(curIdx);
                    replaceStr.append(lastStr);

                    s = replaceStr.toString();
                    replaceStr.delete(0, replaceStr.length());
                    //set body style
                    curIdx = 0;
                    lastIdx = 0;
                    // Only the first body tag is changed, in the same way as the img tags; without
                    // one, the text is kept as it is.
                    int bodyIdx = s.indexOf("<body", lastIdx);
                    if (bodyIdx != -1) {
                        int endIdx = s.indexOf(">", bodyIdx);
                        endIdx++;

                        String appendStr = s.substring(curIdx, bodyIdx);
                        EPubUtil.LogI(TAG, "appen str : " + appendStr);
                        replaceStr.append(appendStr);


                        String bodyStr = s.substring(bodyIdx, endIdx);
                        if (bodyStr.contains("style=\"")) {
                            bodyStr = bodyStr.replace("style=\"", "style=\"" + bodyStyleStr);
                        } else {
                            bodyStr = bodyStr.replace("<body", "<body style=\"" + bodyStyleStr + "\"");
                        }

                        EPubUtil.LogI(TAG, "body str : " + bodyStr);
                        replaceStr.append(bodyStr);

                        lastStr = s.substring(endIdx);
                        replaceStr.append(lastStr);
                    } else {
                        replaceStr.append(s);
                    }

                    s = replaceStr.toString();

                    EPubUtil.LogI(TAG, "after img processFileList " + s);

                    // Overwrites the original file (append is false); getBytes encodes with the
                    // platform default charset.
                    FileOutputStream output = new FileOutputStream(fileList.get(i), false);
                    output.write(s.getBytes());
                    output.flush();
                    output.close();

                } catch (IOException e) {
                    EPubUtil.LogI(TAG, "error processFile file " + i + " " + e.getMessage());
                }
            }
        }
    }

    /**
     * Called once at the end with true, or from startProcessPage with false when there is no file
     * list. The paging data is inserted under the code, size gap and landscape flag before the
     * lists are cleared; the handler gets 100003 on success and 100004 on failure.
     */
    private void endProcess(boolean isComp) {
        mJsMode = EPubData.JS_LOAD_TYPE.SKIP;
        mLayout.setVisibility(View.GONE);
        EPubUtil.LogI(TAG, "endProcess ");
        for (int i = 0; i < mFileLen; i++) {
            EPubUtil.LogI(TAG, "file " + i + "start page : " + mFileDataList.get(i).getStartPage() + " pages : " + mFileDataList.get(i).getPageCount());
        }


        mWebView.setVisibility(View.GONE);
        mWebView.getSettings().setDefaultFontSize(mDefSize);
        if (isComp) {
            EPubDBManager.getInstance(mContext).insertPagingData(mCode, mSizeGap, EPubDataViewer.getScreenMode() == EPubDataViewer.SCREEN_MODE_LAND, mFileDataList);
            mHandler.sendEmptyMessage(100003);
        } else {
            mHandler.sendEmptyMessage(100004);
        }

        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
        if (mFileList != null) {
            mFileList.clear();
            mFileList = null;
        }
        if (mFileDataList != null) {
            mFileDataList.clear();
            mFileDataList = null;
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Records the file just paged and moves on. For example, totals of 5 then 3 store (0, 1, 5)
     * and (1, 6, 3) and leave mPrePage at 9. It relies on mProgress and mFileList from
     * startProcessPage and processFile.
     */
    public void forwardPageProcess(int total) {
        mTotalPage += total;
        mFileDataList.add(new EPubPagingData(mCurrentFileIdx, mPrePage, total));
        EPubUtil.LogI(TAG, "cur idx : " + mCurrentFileIdx + " prePage " + mPrePage + " pagecount " + total);
        mPrePage += total;
        mCurrentFileIdx++;

        mProgress.setProgress(mCurrentFileIdx);
        // After the last file the counter equals mFileLen, and the run ends with success.
        if (mCurrentFileIdx < mFileLen) {
            String path = mFileList.get(mCurrentFileIdx);
            loadWebForPage(path);
        } else {
            endProcess(true);
        }
    }

    /**
     * Stores the load start time and marks the load as a paging load before the file is opened
     * through the viewer's URL scheme.
     */
    private void loadWebForPage(String path) {
        EPubDataViewer.setPageLoadTime(System.currentTimeMillis());
        mJsMode = EPubData.JS_LOAD_TYPE.PAGING;
        mWebView.loadUrl(EPubDataViewer.URL_SCHEME + path);
    }


    /**
     * Injects the counting script into the page just loaded. Non-normal devices only count, in the
     * vertical or horizontal way; normal devices first adjust images and split pages for the
     * cached width and height, then count.
     */
    public void jsProcessPaging(WebView webView) {

        if (!EPubUtil.isNormalDevice()) {

            if (EPubDataViewer.isVertical()) {
                webView.loadUrl("javascript:" + EPubData.getVertiPageCountCheckImgJs() +
                        " function startJs(){vertCheckCount();}");

            } else {
                webView.loadUrl("javascript:" + EPubData.getHoriPageCountCheckImgJs() + "function startJs(){horiCheckCount();}");
            }

            // The first loadUrl only defines startJs and its helpers; this second call runs it.
            webView.loadUrl("javascript:startJs()");

        } else {

            String imgadjustfunc = EPubData.getImgAdjustJs();
            String sSplitFunc;
            String sCountFunc;
            if (EPubDataViewer.isVertical()) {
                sSplitFunc = EPubData.getVertiPageSplitJs(mWidth, mHeight);
                sCountFunc = EPubData.getVertiPageCountCheckImgJs();
                webView.loadUrl("javascript:" + imgadjustfunc + sSplitFunc + sCountFunc +
                        "function startJs(){" +
                        "imgAdjust();" +
                        "vertiPageSplit();" +
                        "vertCheckCount();}");

            } else {
                sSplitFunc = EPubData.getHoriPageSplitJs(mWidth, mHeight);
                sCountFunc = EPubData.getHoriPageCountCheckImgJs();
                webView.loadUrl("javascript:" + imgadjustfunc + sSplitFunc + sCountFunc + "function startJs(){" +
                        "imgAdjust();" +
                        "horiPageSplit();" +
                        "horiCheckCount();}");

            }

            webView.loadUrl("javascript:startJs()");
        }
    }

    int getCurrentFileIdx() {
        return mCurrentFileIdx;
    }

    /**
     * Returns the live list, which is null after endProcess.
     */
    ArrayList<String> getFileList() {
        return mFileList;
    }

    String getCode() {
        return mCode;
    }

    Context getContext() {
        return mContext;
    }

    /**
     * Writes a small HTML page that shows imgName centred, at the path EPubUtil.getSingleName
     * gives for the file at curIdx, overwriting any existing file. The database row is added only
     * if the write succeeded; a failed write is only logged.
     */
    public static void processImgSingle(Context con, String code, int curIdx, ArrayList<String> pathArray, String imgName) {
        String path = pathArray.get(curIdx);
        String singleStr = EPubUtil.getSingleName(path, curIdx);

        EPubUtil.LogI(TAG, "processImgSingle curIdx : " + curIdx +
                " name : " + path + " single name : " + singleStr);

        String str = SINGLE_HTML_BEFORE + imgName + SINGLE_HTML_AFTER;
        EPubUtil.LogI(TAG, "processImgSingle str " + str);

        boolean isWriteOk = true;
        try {
            FileOutputStream output = new FileOutputStream(singleStr, false);
            output.write(str.getBytes());
            output.flush();
            output.close();
        } catch (Exception e) {
            EPubUtil.LogE(TAG, "processImgSingle write error " + e.getMessage());
            isWriteOk = false;
        }
        if (isWriteOk) {
            EPubDBManager.getInstance(con).insertSingleImg(code, curIdx, singleStr);
            EPubUtil.LogI(TAG, "processImgSingle file write insert db!");
        }
    }

}
