package jp.cybevel.ebookset.app1.PM0006657;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.Map;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookData.FooterMenuElement;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.EBookMenuImageData;
import jp.cybevel.ebookset.cloud.data.EBookMenuImageData.Purpose;
import jp.cybevel.ebookset.cloud.data.FooterMenuData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.InfoDisplay;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

    FooterMenuData footerMenuData1;
    FooterMenuData footerMenuData2;
    FooterMenuData footerMenuData3;
    FooterMenuData footerMenuData4;
    private String mMyLibName;

    private ImageView imgMenu1;
    private ImageView imgMenu2;
    private ImageView imgMenu3;
    private ImageView imgMenu4;

    ArrayList<ImageView> mCheckList = null;

    private boolean mShouldTop = true;

    private boolean mIsMesure;

    boolean mIsFromDetail = false;

    private int mCurPageList = 1;
    private int mCurPage = 1;
    private int mCurPageMyBook = 1;
    private String mLibMode;

    private void initData() {
        EBookData.initIns();
        EBookData.getIns().init();

        // 端末情報を取得保存
        EPubDataViewer.initIns();

        Display dis = getWindowManager().getDefaultDisplay();
        EPubDataViewer.setWidth( dis.getWidth() );
        EPubDataViewer.setHeight( dis.getHeight() );

        DisplayMetrics dm = getResources().getDisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;


        EPubDataViewer.setDensity(dm.densityDpi, xdpi, ydpi);
        EPubUtil.LogI("EBookMainTop","def width : " +  EPubDataViewer.getWidth()+" height : " +  EPubDataViewer.getHeight());
        EPubUtil.LogI("EBookMainTop","DisplayMetrics width : " + dm.widthPixels +" height : " + dm.heightPixels + " dpi " +  dm.densityDpi  );

        EBookCommonData.setEBookMain(this);

        // 書棚で共有するデータを生成.
        EBookDataViewer.initIns();
        EBookDataViewer.getIns().setFileDir(this);
        // NEWをはがしていないコミックの識別情報をDBより取得して保持
        EBookDBManager.getInstance(this).initNewExcList();

        // SDK 11 and below is LOW, 12–13 MEDIUM, 14 and above HIGH.
        if(Build.VERSION.SDK_INT <= 11){
            EPubDataViewer.setOsLevel(EPubDataViewer.OS_LEVEL.LOW);
        }else if(Build.VERSION.SDK_INT <= 13){
            EPubDataViewer.setOsLevel(EPubDataViewer.OS_LEVEL.MEDIUM);
        }else{
            EPubDataViewer.setOsLevel(EPubDataViewer.OS_LEVEL.HIGH);
        }

        if (InfoDisplay.getIns().getScreenLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // 大画面モードの場合
            EBookDataViewer.setLargeScreen(true);
            EPubDataViewer.setLargeScreen(true);
            EBookUtil.LogI("EBookMainTop", "large screen");

        } else {
            // 低画面モードの場合
            EBookDataViewer.setLargeScreen(false);
            EPubDataViewer.setLargeScreen(false);
            EBookUtil.LogI("EBookMainTop", "normal screen");
        }

        // メニュー表示インターフェース設定
        EBookCommonData.setCurMenuInterface(EBookMainTop.this);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears any notification this app posted with id 1234; the id must match the one used
        // when posting.
        notificationManager.cancel(1234);

        mCurPage = 1;
        mCurPageList = 1;
        mCurPageMyBook = 1;
        mMyLibName = "MyBook1";
        mLibMode = "lib_normal";
        mIsFromDetail = false;
        // チェックボックスリスト（array）を生成
        mCheckList = new ArrayList<ImageView>();

        // Starts false here even though the field starts true; only the "should_top" extra turns
        // it on.
        mShouldTop = false;

        Intent in = getIntent();
        if (in != null) {
            mShouldTop = in.getBooleanExtra("should_top", false);
        }

        // Cleared on every init, so news and movie update times are read fresh.
        EBookData.setUptimeNews(null);
        EBookData.setUptimeMovie(null);

        mIsMesure = false;
    }

    private FooterMenuData getFooterMenu(Map<String,String> menuDataMap){
        String keyStr = menuDataMap.get(FooterMenuElement.key_name.toString());
        String titleStr = menuDataMap.get(FooterMenuElement.name.toString());
        String iconStr = menuDataMap.get(FooterMenuElement.icon.toString());

        DataManager.MENU key = EBookUtil.getMenuValueOf(keyStr);
        Bitmap lowerbitmap = null;
        Bitmap lowerbitmapOv = null;

        boolean theme_change = false;

        if (iconStr != null && !iconStr.isEmpty()) {
            boolean bitmapExist = true;
            // Only read when parsing succeeds; bitmapExist guards every use.
            int icon = 0; // 適当な値
            try{
                // A numeric icon names a preset select image; anything else is handled as an
                // uploaded image and fetched by its string.
                icon = Integer.parseInt(iconStr);
            }catch(NumberFormatException e ){
                bitmapExist = false;
            }

            // 画像取得後、該当するフッターメニューのアイコンを差し替える
            EBookUtil.RunnableWithBitmapResponse callback = new EBookUtil.RunnableWithBitmapResponse()
            {
                @Override
                public boolean run(Bitmap bmap)
                {
                    // Built inside run() so it reads the fields as they are when the image
                    // arrives, not when the request was made. Assumes all four footer entries and
                    // image views are assigned by then and one entry has this key.
                    FooterMenuData[] aryFooterMenuData = {footerMenuData1, footerMenuData2, footerMenuData3, footerMenuData4};
                    ImageView[] imgMenuAry = { imgMenu1, imgMenu2, imgMenu3, imgMenu4 };

                    FooterMenuData fMenuData = null;
                    ImageView imgMenu = null;
                    for (int i = 0; i < aryFooterMenuData.length; i++) {
                        fMenuData = aryFooterMenuData[i];
                        if (fMenuData.getKey().equals(keyStr)) {
                            imgMenu = imgMenuAry[i];
                            break;
                        }
                    }

                    Drawable nomalDrawble = new BitmapDrawable(EBookMainTop.this.getResources(),
                            bmap);
                    // The fetched image replaces both the normal and the overlay drawable, so the
                    // menu looks the same when selected.
                    fMenuData.setNomalDrawble(nomalDrawble);
                    fMenuData.setOvDrawble(nomalDrawble);
                    imgMenu.setImageDrawable(nomalDrawble);
                    return true;
                }
            };
            if (bitmapExist) {
                lowerbitmap = EBookMenuImageData.getMenuSelectImageBitmap(icon,
                        Purpose.LOWER, theme_change);
                lowerbitmapOv = EBookMenuImageData.getMenuSelectImageBitmap(icon,
                        Purpose.LOWER_OV, theme_change);
                // Only the lower image is checked; when it is missing, a background load starts
                // and the basic image below is shown until the callback swaps it in.
                if (lowerbitmap == null) {
                    EBookMenuImageData.startThreadForMenuSelectImage(icon,
                            Purpose.LOWER, theme_change, callback);
                }
            } else {
                // This branch never sets lowerbitmap, so the basic image is always shown first.
                EBookMenuImageData.startThreadForMenuUploadImage(iconStr,
                        Purpose.LOWER, theme_change, callback);
            }
        }

        if (lowerbitmap == null) {
            lowerbitmap = EBookMenuImageData.getMenuBasicImageBitmap(key,
                    Purpose.LOWER, theme_change);
            lowerbitmapOv = EBookMenuImageData.getMenuBasicImageBitmap(key,
                    Purpose.LOWER_OV, theme_change);
        }


        FooterMenuData menuData = new FooterMenuData();
        menuData.setKey(keyStr);
        menuData.setTitle(titleStr);
        menuData.setIcon(iconStr);
        Drawable nomalDrawble = new BitmapDrawable(getResources(),lowerbitmap);
        Drawable ovDrawble = new BitmapDrawable(getResources(),lowerbitmapOv);
        menuData.setNomalDrawble(nomalDrawble);
        menuData.setOvDrawble(ovDrawble);

        // Enum valueOf throws on an unknown name, so it runs only after the same key has already
        // resolved.
        if (EBookUtil.getMenuValueOf(keyStr) != null) {
            EBookMainTop.setHomeTemplateNumber(DataManager.MENU.valueOf(keyStr));
        }

        return menuData;
    }

    private static int homeTemplateNumber = -1;
    public static int getHomeTemplateNumber(){
        return homeTemplateNumber;
    }
    public static void setHomeTemplateNumber(DataManager.MENU key){
        String keystr = key.toString();
        int homesize = "home".length();
        // Keys not starting with "home" leave the stored number unchanged, so it stays -1 until a
        // home key is seen.
        if (homesize <= keystr.length() &&
                keystr.substring(0, homesize).equals("home")) {
            try {
                // Skips "home" plus one separator character, so "home_2" gives 2. A key of exactly
                // "home" makes substring throw, and "home1" parses an empty string; both are
                // caught and give 0.
                EBookMainTop.homeTemplateNumber = Integer.parseInt(keystr.substring(homesize + 1));
            } catch (Exception e) {
                EBookMainTop.homeTemplateNumber = 0;
            }
        }
    }
}
