/*
 * Downloads one kind of enterprise content, chosen by MENU_TYPE, and shows it in EBookMainTop.
 * getUrl and getParam turn the menu type into a request. doInBackground runs it through
 * EnterpriseHandler, and when the handler reports a new uptime it downloads the images in the
 * handler's image pool into local files. onPostExecute then either saves the parsed list to the
 * database with the new uptime and shows it, or falls back to the database copy or the local top
 * image. The list held in EBookData and the static paramData pass data between this task and the
 * rest of the app.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.cybevel.ebookset.app1.PM0006657.EBookMainTop;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.parser.EnterpriseHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

public class EnterpriseTask extends AsyncTask<String, Integer, Boolean> {

    private ProgressDialog mProgress;
    private EBookMainTop mAct;
    private DataManager.MENU_TYPE mMenuType;
    private String TAG = "EnterpriseTask";
    private EnterpriseHandler mHandler;

    /**
     * Static input read by getParam only for photogallery_1; it must be set before execute for
     * that type.
     */
    public static String paramData;

    public EnterpriseTask(EBookMainTop act, DataManager.MENU_TYPE menuType,
            Boolean show) {
        mAct = act;
        mMenuType = menuType;
    }

    @Override
    protected void onPreExecute() {
        EBookUtil.LogI(TAG, "onPreExecute()");
        mProgress = new ProgressDialog(mAct, R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(false);
        mProgress.show();
        super.onPreExecute();
    }

    /**
     * A chain of checks on the menu type; it returns "" when no branch matches.
     */
    private String getUrl() {
        String url = "";

        if (DataManager.MENU_TYPE.company_info == mMenuType) {
            url = EBookAddData.getIns().getUrlCompanyInfo();
        } else if (DataManager.MENU_TYPE.store == mMenuType) {
            url = EBookAddData.getIns().getUrlStoreInfo();
        } else if (DataManager.MENU_TYPE.coupon == mMenuType) {
            url = EBookAddData.getIns().getUrlCoupon();
        } else if (DataManager.MENU_TYPE.represent == mMenuType) {
            url = EBookAddData.getIns().getUrlRepresent();
        } else if (DataManager.MENU_TYPE.company_think == mMenuType) {
            url = EBookAddData.getIns().getUrlComThink();
        } else if (DataManager.MENU_TYPE.business_info == mMenuType) {
            url = EBookAddData.getIns().getUrlBusinessInfo();
        } else if (DataManager.MENU_TYPE.fee == mMenuType) {
            url = EBookAddData.getIns().getUrlFeeInfo();
        } else if (DataManager.MENU_TYPE.menu1 == mMenuType) {
            url = EBookAddData.getIns().getUrlMenu1Info();
        } else if (DataManager.MENU_TYPE.menu2 == mMenuType) {
            url = EBookAddData.getIns().getUrlMenu2Info();
        } else if (DataManager.MENU_TYPE.menu3 == mMenuType) {
            url = EBookAddData.getIns().getUrlMenu3Info();
        } else if (DataManager.MENU_TYPE.access == mMenuType
                || DataManager.MENU_TYPE.access2 == mMenuType
                || DataManager.MENU_TYPE.access3 == mMenuType
                || DataManager.MENU_TYPE.access4 == mMenuType
                || DataManager.MENU_TYPE.access5 == mMenuType) {
            url = EBookAddData.getIns().getUrlAccess();
        } else if (DataManager.MENU_TYPE.company_history == mMenuType) {
            url = EBookAddData.getIns().getUrlComHistory();
        } else if (DataManager.MENU_TYPE.place_of_business == mMenuType) {
            url = EBookAddData.getIns().getUrlPlaceOfBusiness();
        } else if (DataManager.MENU_TYPE.place_of_business_test == mMenuType) {
            url = EBookAddData.getIns().getUrlPlaceOfBusinessTest();
        } else if (DataManager.MENU_TYPE.place_of_business_testPage == mMenuType) {
            // The test-page URL is the test URL with the place index appended.
            url = (EBookAddData.getIns().getUrlPlaceOfBusinessTest() + EBookAddData
                    .getIns().getUrlPlaceIndex());
        } else if (DataManager.MENU_TYPE.staff == mMenuType) {
            url = EBookAddData.getIns().getUrlStaff();
        } else if (DataManager.MENU_TYPE.menu_list == mMenuType) {
            url = EBookAddData.getIns().getMenuList();
        } else if (DataManager.MENU_TYPE.reservation == mMenuType) {
            url = EBookAddData.getIns().getUrlReservation();
        } else if (DataManager.MENU_TYPE.top_480 == mMenuType) {
            // The four top types differ only in the width passed: 480, 600, 720 or 800.
            url = EBookAddData.getIns().getUrlTopImg(480);
        } else if (DataManager.MENU_TYPE.top_600 == mMenuType) {
            url = EBookAddData.getIns().getUrlTopImg(600);
        } else if (DataManager.MENU_TYPE.top_720 == mMenuType) {
            url = EBookAddData.getIns().getUrlTopImg(720);
        } else if (DataManager.MENU_TYPE.top_800 == mMenuType) {
            url = EBookAddData.getIns().getUrlTopImg(800);
        } else if (DataManager.MENU_TYPE.photogallery_0 == mMenuType) {
            url = EBookAddData.getIns().getUrlPhotogallery();
        } else if (DataManager.MENU_TYPE.photogallery_1 == mMenuType) {
            url = EBookAddData.getIns().getUrlPhotogallerylist();
        }

        return url;
    }

    /**
     * Only the photogallery and access types send parameters; every other type sends "".
     */
    private String getParam() {
        String param = "";
        EBookAddData addData = EBookAddData.getIns();
        switch (mMenuType) {
        case photogallery_0:
            param = addData.getParamPhotogallery();
            break;
        case photogallery_1:
            param = addData.getParamPhotogallerylist(paramData);
            break;
        // access to access5 map to page types "1" to "5". Each case block has its own scope, so
        // each can declare its own pageType.
        case access: {
            String pageType = "1";
            param = addData.getParamAccess(pageType);
        }
        break;
        case access2: {
            String pageType = "2";
            param = addData.getParamAccess(pageType);
        }
        break;
        case access3: {
            String pageType = "3";
            param = addData.getParamAccess(pageType);
        }
        break;
        case access4: {
            String pageType = "4";
            param = addData.getParamAccess(pageType);
        }
        break;
        case access5: {
            String pageType = "5";
            param = addData.getParamAccess(pageType);
        }
        break;

        default:
            break;
        }
        return param;
    }

    @Override
    protected Boolean doInBackground(String... param) {
        // param[0] goes only to the handler, together with the menu type.
        mHandler = new EnterpriseHandler(param[0], mMenuType);
        boolean isOK = EBookUtil.connectServer(getUrl(), getParam(), mHandler);
        if (isOK) {
            // Images are fetched only when the uptime differs from the stored one; with the same
            // uptime nothing is downloaded.
            if (!mHandler.isSameUptime()) {
                // uptimeが違うときに登録.
                String imgPool = mHandler.getImgPool();
                boolean isOKImg = true;
                if (imgPool.length() > 0) {
                    // Entries are split on ";;;". For example, "a.jpg;;;b.jpg" gives two URLs,
                    // fetched in order, and the loop stops at the first image that fails.
                    String[] imgPools = imgPool.split(";;;");
                    for (int j = 0; j< imgPools.length; j++) {
                        isOKImg = processGetImg(imgPools[j]);
                        if(!isOKImg){
                            break;
                        }
                    }
                }
                // A failed image does not fail the task. Instead the handler's new uptime is reset
                // through setUptimeNewRandom, and getUptimeNew is the value that onPostExecute
                // later stores.
                if (!isOKImg) {
                    // 透り直し.
                    mHandler.setUptimeNewRandom();
                }
            }
        }
        // The menu list is handled here on the background thread, so onPostExecute does nothing
        // further for it.
        if (isOK && DataManager.MENU_TYPE.menu_list == mMenuType) {
            EBookData data = EBookData.getIns();
            EnterpriseUtil.getMenuList(mAct, data.getEnterDataList());
        }
        return isOK;
    }

    /**
     * Downloads one image, decodes it and writes it again as a JPEG to the local file named after
     * the URL. It returns false for an empty file name, a response other than 200, or any
     * exception.
     */
    private boolean processGetImg(String url) {
        boolean isOKIMG = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        ByteArrayOutputStream response = null;

        //ファイル名を取得
        String fileName = EnterpriseUtil.getOnlyFileName(url);
        // Without a file name there is nowhere to store the image, so it fails before any
        // connection is made.
        if("".equals(fileName)) return false;
        
        HttpURLConnection conn = EBookDataViewer.getIns().makeConnection(url,
                "GET");
        InputStream in = null;
        FileOutputStream fileOut = null;
        try {
            if (conn == null) {
                EBookUtil.LogE(TAG, url + " conn is null ");
            }
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                response = new ByteArrayOutputStream();
                // Reads the whole body into memory in 2048-byte chunks until the stream ends.
                byte[] buf = new byte[2048];
                int bytesRead;
                while ((bytesRead = in.read(buf)) != -1) {
                    response.write(buf, 0, bytesRead);
                }
                in.close();
                // アイコンの画像.
                byte[] bimgIcon = response.toByteArray();
                response.close();

                // decodeByteArray returns null for undecodable bytes. compress then throws, and
                // the catch below treats that as a failure; the finally closes the file.
                Bitmap bmp = BitmapFactory.decodeByteArray(bimgIcon, 0,
                        bimgIcon.length, options);
                // ファイルへコピー.
                File dest = EnterpriseUtil.getImgFile(mAct, fileName);
                fileOut = new FileOutputStream(dest);
                // The file is always written as JPEG at quality 100, whatever format the server
                // sent.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
                fileOut.close();
                conn.disconnect();
                bmp.recycle();
                EBookUtil.LogI(TAG, "processGetImg make img file " + url);
                isOKIMG = true;
            } else {
                EBookUtil.LogE(TAG, "processGetImg make img file conn is null");
            }
        } catch (Exception e) {
            EBookUtil.LogI(TAG, "processGetImg make img file " + url
                    + " error " + e.getMessage());
        } finally {
            // Closes the streams again in case the try block stopped early; errors from these
            // closes are ignored, and the connection is disconnected last.
            try {
                if (in != null) {
                    in.close();
                }
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (Exception e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        // On failure, any partial file is removed through removeImgFile and also deleted directly
        // if it still exists.
        if (!isOKIMG) {
            try {
                if(fileName != null)
                    EnterpriseUtil.removeImgFile(fileName);
                File dest = EnterpriseUtil.getImgFile(mAct, fileName);
                if (dest.exists()) {
                    dest.delete();
                }
            } catch (Exception e) {
            }
        }

        return isOKIMG;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        EBookUtil.LogI(TAG, "onPostExecute()");
        if (result) {
        	if(DataManager.MENU_TYPE.menu_list == mMenuType){
        	    // メニュー一覧は doInBackground で処理済み.
        	}else if (DataManager.MENU_TYPE.top_480 == mMenuType
                    || DataManager.MENU_TYPE.top_600 == mMenuType
                    || DataManager.MENU_TYPE.top_720 == mMenuType
                    || DataManager.MENU_TYPE.top_800 == mMenuType) {
                // トップイメージの更新.
                if (!mHandler.isSameUptime()) {
                    // uptimeが違うときに登録.
                    EBookDBManager.getInstance(mAct).insertEnterpriseData(mAct, mMenuType,
                            EBookData.getIns().getEnterDataList());
                    // Top images are stored with the new uptime and redrawn only when the uptime
                    // changed; with the same uptime the image on screen stays.
                    EBookDataViewer.putEnterpriseUptime(mAct, mMenuType,
                            mHandler.getUptimeNew());
                    mAct.drawTopImage();
                }
            } else if (DataManager.MENU_TYPE.place_of_business_testPage == mMenuType
                    || DataManager.MENU_TYPE.staff == mMenuType
                    || DataManager.MENU_TYPE.represent == mMenuType) {
            	// These types, and the photogallery types below, are shown straight away without
            	// writing to the database or storing the uptime.
            	mAct.showEnterprise(mMenuType);
            } else if (DataManager.MENU_TYPE.photogallery_0 == mMenuType
                    || DataManager.MENU_TYPE.photogallery_1 == mMenuType) {
                mAct.showEnterprise(mMenuType);
            } else {
                // Same uptime: the database copy is shown instead of the newly parsed list.
                if (mHandler.isSameUptime()) {
                    // uptimeが同じ.データ更新なし.
                    // 一度でもDBに登録していたらDBから読み出し
                    processShowDB();
                } else {
                    // A new uptime with an empty list counts as a failure: the database copy is
                    // shown with a toast, and the uptime is not stored, so the next run tries
                    // again.
                    if (EBookData.getIns().getEnterDataList().size() < 1) {
                        // データが取得できない.
                        // DBから読み出し.
                        processShowDB();
                        mAct.showToast(R.string.msg_get_company_fail);
                    } else {
                        // DBに登録して表示.
                        EBookUtil.LogI(TAG, "show enter  new insert!!");
                        // The list is saved before the uptime, and only then shown.
                        EBookDBManager.getInstance(mAct)
                                        .insertEnterpriseData(mAct, mMenuType,
                                                EBookData.getIns().getEnterDataList());
                        EBookDataViewer.putEnterpriseUptime(mAct, mMenuType,
                                        mHandler.getUptimeNew());
                        mAct.showEnterprise(mMenuType);
                    }
                }
            }
        } else {
            // On failure, the top types redraw from the top image data held in EBookData; other
            // types show the database copy and a toast.
            if (DataManager.MENU_TYPE.top_480 == mMenuType
                    || DataManager.MENU_TYPE.top_600 == mMenuType
                    || DataManager.MENU_TYPE.top_720 == mMenuType
                    || DataManager.MENU_TYPE.top_800 == mMenuType) {
                mAct.DrawLocalTopimage(EBookData.getIns().getEnterTopDraw());
            } else {
                processShowDB();
                mAct.showToast(R.string.msg_get_company_fail);
            }
        }

        // The spinner is dismissed on every path, after the display calls.
        mProgress.dismiss();
        mProgress = null;

        super.onPostExecute(result);
    }

    /**
     * Loads this type's database rows into EBookData's shared list and then shows them, so the
     * screen reflects whatever the database held.
     */
    private void processShowDB() {
        EBookUtil.LogI(TAG, "show enter show from db!!");
        EBookDBManager.getInstance(mAct).processGetEnterpriseList(mMenuType,
                EBookData.getIns().getEnterDataList());
        mAct.showEnterprise(mMenuType);
    }
}
