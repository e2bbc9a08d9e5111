/*
 * Reports screen facts for the current device: the default display's width and height in pixels,
 * the density in dpi, width and height converted to density-independent units, and the screen-size
 * class, both as the raw masked value and as one of four labels. A lazily created single instance
 * is reached through getIns. Apart from the static mScreenSize, which getScreenType and
 * setDisplayInfo both overwrite, each query reads the Context passed in and keeps nothing.
 * getScreenWidth and getScreenHeight take their scale factor from getScreenDPI.
 */
package jp.cybevel.ebookset.cloud.epubutil;

import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowManager;

/**
 * <p>
 * 画面出力情報を扱う便利クラス<br>
 *
 */
public class InfoDisplay {
    /**
     * Created on the first getIns call and then returned by every later call.
     */
    private static InfoDisplay mIns = null;

    private InfoDisplay() {
    }

    public static InfoDisplay getIns() {
        if (mIns == null) {
            mIns = new InfoDisplay();
        }
        return mIns;
    }

    private final String TAG = "DISPLAY INFO";

    public final int SCREEN_PORTRAIT = 0;
    public final int SCREEN_LANDSCAPE = 1;
    public final int SCREEN_WIDTH = 0;
    public final int SCREEN_HEIGHT = 1;
    public final int SCREEN_DPI = 2;
    public final int SCREEN_LAYOUT = 3;

    /**
     * Labels returned by getScreenType, one for each screen-size class it recognises.
     */
    public final String SCREEN_SMALL = "SMALL";
    public final String SCREEN_NORMAL = "NORMAL";
    public final String SCREEN_LARGE = "LARGE";
    public final String SCREEN_XLARGE = "XLARGE";

    /** 取得した画面サイズ */
    public static int mScreenSize = -1;

    /**
     * <p>
     * 端末の画面幅[ピクセル]を取得
     *
     * @param context
     * @return int 画面幅
     */
    public int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Raw pixels of the default display, unlike getScreenWidth, which converts to dip.
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * <p>
     * 端末の画面高さ[ピクセル]を取得
     *
     * @param context
     * @return int 画面高さ
     */
    public int getDisplayHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * <p>
     * 端末の画面幅[dip]を取得
     *
     * @param context
     * @return int 画面幅
     */
    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Divides pixels by dpi/160, because 160 dpi is Android's baseline density, where one dip
        // is one pixel; for example 1080 px at 480 dpi gives 1080 / 3.0 = 360 dip, and the cast
        // truncates any fraction.
        return (int)(wm.getDefaultDisplay().getWidth()
                /(getScreenDPI(context)/160.0F));
    }

    /**
     * <p>
     * 端末の画面の高さ[dip]を取得
     *
     * @param context
     * @return int 画面高さ
     */
    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Same conversion as getScreenWidth; for example 1920 px at 320 dpi gives 1920 / 2.0 = 960
        // dip.
        return (int)(wm.getDefaultDisplay().getHeight()
                /(getScreenDPI(context)/160.0F));
    }

    /**
     * <p>
     * 端末の画面の解像度[dpi]を取得
     *
     * @param context
     * @return int 画面DPI
     */
    public int getScreenDPI(Context context) {
        // densityDpi from the resources' DisplayMetrics; this is the divisor source for both dip
        // conversions above.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * <p>
     * 端末の画面のサイズを取得(SCREEN_LAYOUT_SIZE_MASK)
     *
     * @param context
     * @return int 画面サイズ
     */
    public int getScreenLayoutSize(Context context) {
        // The mask keeps only the size bits of screenLayout and drops the other layout flags, so
        // the result can be compared directly with the SCREENLAYOUT_SIZE_* constants.
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    /**
     * <p>
     * 端末の画面のサイズを文字列で取得(SCREEN_LAYOUT_SIZE_MASK)<br>
     * SCREEN_LAYOUT_SIZE_SMALL<br>
     * SCREEN_LAYOUT_SIZE_NORMAL<br>
     * SCREEN_LAYOUT_SIZE_LARGE<br>
     * SCREEN_LAYOUT_SIZE_XLARGE<br>
     *
     * @param context
     * @return String 画面サイズ
     */
    public String getScreenType(Context context) {
        // Stays the empty string when the masked value matches none of the four cases, for example
        // SCREENLAYOUT_SIZE_UNDEFINED.
        String result = "";

        // Also written to the static mScreenSize, so later reads of that field see the size from
        // this call.
        mScreenSize = (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK);

        switch (mScreenSize) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            result = SCREEN_SMALL;
            break;
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            result = SCREEN_NORMAL;
            break;
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            result = SCREEN_LARGE;
            break;
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            result = SCREEN_XLARGE;
            break;
        }
        return result;
    }

    /**
     * <p>
     * このクラスにも画面情報をセットしておく
     *
     * @param context
     * @return void
     */
    public void setDisplayInfo(Context context) {
        // Its only effect is refreshing mScreenSize, because no branch of the switch below does
        // anything.
        mScreenSize = (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK);

        switch (mScreenSize) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            break;
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            break;
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            break;
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            break;
        }
    }
}
