/*
 * Reads the size, density and size class of the device screen from a Context, through one lazily
 * created shared instance. The pixel methods read the window manager's default display, and the dp
 * methods divide those pixels by densityDpi / 160. getScreenType and setDisplayInfo also store the
 * masked size class in the static mScreenSize, which stays -1 until one of them runs.
 */
package jp.cybevel.ebookset.cloud.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class InfoDisplay {
    /** サイズ値 **/
    public static int mScreenSize = -1;
    /** インスタンス **/
    private static InfoDisplay mIns;

    private final String TAG = "DISPLAY INFO";
    public final int SCREEN_PORTRAIT       = 0;
    public final int SCREEN_LANDSCAPE      = 1;

    public final int SCREEN_WIDTH        = 0;
    public final int SCREEN_HEIGHT       = 1;
    public final int SCREEN_DPI          = 2;

    public final int SCREEN_LAYOUT      = 3;
    /**
     * Names that getScreenType returns for the four size classes.
     */
    public final String SCREEN_SMALL    = "SMALL";
    public final String SCREEN_NORMAL   = "NORMAL";
    public final String SCREEN_LARGE    = "LARGE";
    public final String SCREEN_XLARGE   = "XLARGE";

    private InfoDisplay() {
    }

    /**
     * インスタンスの取得
     */
    public static InfoDisplay getIns() {
        // Created on the first call; later calls return the same object.
        if (mIns == null) {
            mIns = new InfoDisplay();
        }

        return mIns;
    }

    /**
     * Width in raw pixels of the default display, as Display.getWidth reports it.
     */
    public int getDisplayWidth(Context con) {

        Display display;
        int width = 0;

        // 表示画面のサイズ取得
        WindowManager windowManager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        width = display.getWidth();

        return width;
    }

    /**
     * Height in raw pixels of the default display, as Display.getHeight reports it.
     */
    public int getDisplayHeight(Context con) {

        Display display;
        int height = 0;

        // 表示画面のサイズ取得
        WindowManager windowManager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        height = display.getHeight();

        return height;
    }

    /**
     * Width in density-independent units: pixels divided by densityDpi / 160. Example: 1080 pixels
     * at 480 dpi gives a factor of 3 and a result of 360; the int cast drops any fraction.
     */
    public int getScreenWidth(Context con) {

        Display display;
        int width = 0;
        float density;
        // 表示画面のサイズ取得
        WindowManager windowManager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        density = getScreenDPI(con) / 160f;
        width = (int) ((float) display.getWidth() / density);

        return width;
    }

    /**
     * Same conversion for height; for example, 1920 pixels at 480 dpi gives 640.
     */
    public int getScreenHeight(Context con) {

        Display display;
        int height = 0;
        float density;
        // 表示画面のサイズ取得
        WindowManager windowManager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        density = getScreenDPI(con) / 160f;
        height = (int) ((float) display.getHeight() / density);

        return height;
    }

    /**
     * Returns densityDpi from the resources' display metrics, such as 160 for a baseline-density
     * screen.
     */
    public int getScreenDPI(Context con) {

        DisplayMetrics metrics;
        int dpi = 0;

        metrics = con.getResources().getDisplayMetrics();
        dpi = metrics.densityDpi;

        return dpi;
    }

    /**
     * Keeps only the size bits of screenLayout, giving one of the SCREENLAYOUT_SIZE constants, or
     * UNDEFINED when the system reports none.
     */
    public int getScreenLayoutSize(Context con) {

        int layoutSize;

        layoutSize = con.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        return layoutSize;
    }

    /**
     * Maps the size class to the SMALL, NORMAL, LARGE or XLARGE name and returns an empty string
     * for any other value. It also overwrites mScreenSize.
     */
    public String getScreenType(Context con) {

        String type = "";

        mScreenSize = con.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (mScreenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                type = SCREEN_SMALL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                type = SCREEN_NORMAL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                type = SCREEN_LARGE;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                type = SCREEN_XLARGE;
                break;
            default:
                break;
        }

        return type;
    }

    /**
     * Stores the size class in mScreenSize the same way getScreenType does; no branch of the
     * switch acts on it.
     */
    public void setDisplayInfo(Context con) {

        mScreenSize = con.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (mScreenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                break;
            default:
                break;
        }
    }

}
