/*
 * Holds process-wide shared values: server URLs and static references to the screens that are
 * currently alive, so one screen can reach or close another. The URL getters read the base address
 * from a system property each time they are called, then add fixed paths. The image URLs also
 * insert the uid from EBookAddData or the current agent from EBookDataViewer. Each screen stores
 * itself through a static setter and clears it again, as EBookBridge does in onCreate and
 * onDestroy. Readers must expect null while no screen of that kind is registered.
 */
package jp.cybevel.ebook3.commondata;

import jp.cybevel.ebook3.commonactivity.EBookViewerInterface;
import jp.cybevel.ebookset.app1.PM0006657.EBookBridge;
import jp.cybevel.ebookset.app1.PM0006657.EBookDetail;
import jp.cybevel.ebookset.app1.PM0006657.EBookGlobalDialog;
import jp.cybevel.ebookset.app1.PM0006657.EBookMainTop;
import jp.cybevel.ebookset.app1.PM0006657.EBookMenuInterface;
import jp.cybevel.ebookset.app1.test.epub.EPubImgViewer;
import jp.cybevel.ebookset.app1.test.epub.EPubViewer;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;

public class EBookCommonData {
	final String TAG = "EBookCommonData";
	private static EBookCommonData mIns;
	private EBookCommonData() {}
	/**
	 * Creates the single instance on the first call and returns the same one after that.
	 */
	public static EBookCommonData getIns() {
		if (mIns == null) {
			mIns = new EBookCommonData();
		}
		return mIns;
	}

	public final static String SECRET_UID = "YOUR_SECRET_UID";

	// サーバー情報 ########################（システムプロパティ ebook.server.url で変更可）
	public String getUrl() {
		// The property is read on every call, so setting ebook.server.url at run time changes
		// every URL built afterwards; the literal is used only when the property is unset.
		return System.getProperty("ebook.server.url", "http://admin.ebook-server.example");
	}

	// common function ########################
	public String getUrlServer() {
		// For a base of "B" this returns "B/forapp".
		return this.getUrl() + "/forapp";
	}

	public String getUrlImg() {
		// The uid is read at call time, so the path follows whichever user EBookAddData holds when
		// the URL is built.
		return this.getUrl() + "/users/" + EBookAddData.getIns().getUid() + "/books";
	}

	public String getUrlAgentImg() {
		// Same shape as getUrlImg, but the path segment is the current agent from EBookDataViewer
		// instead of the uid.
		return this.getUrl() + "/users/" + EBookDataViewer.getIns().getCurrentAgent() + "/books";
	}

	// common var ########################
	public String getuserId() {
		// デフォルトuserID-----------------------
		return "YOUR_USER_ID";
	}

	// 通知アイコン
	public enum NotificationIconSetting {
		NO_USE_WHITE_ICON, USE_WHITE_ICON_FROM_LOLLIPOP, USE_WHITE_ICON
	}

	/**
	 * Fixed at compile time; changing it means choosing another of the three enum values above.
	 */
	public final static NotificationIconSetting NOTIFICATION_ICON_SETTING =
			NotificationIconSetting.USE_WHITE_ICON_FROM_LOLLIPOP;

	// subscreen var	##################################################
	private static EBookMainTop mEBookMain;

	public static void setEBookMain(EBookMainTop main) {
		mEBookMain = main;
	}

	public static EBookMainTop getEBookMain() {
		return mEBookMain;
	}

	/**
	 * Only finishes the top screen; the static reference stays set, so getEBookMain keeps
	 * returning the finished activity until setEBookMain is called again.
	 */
	public static void finishEBookMain() {
		if (mEBookMain != null) {
			mEBookMain.finish();
		}
	}

	private static EBookGlobalDialog mGlobalDial;

	public static void setGlobalDialog(EBookGlobalDialog dial) {
		mGlobalDial = dial;
	}

	public static EBookGlobalDialog getGlobalDialog() {
		return mGlobalDial;
	}

	private static EBookViewerInterface mSingleViewer;

	public static EBookViewerInterface getViewer() {
		return mSingleViewer;
	}

	public static void setViewer(EBookViewerInterface view) {
		mSingleViewer = view;
	}

	private static EPubViewer mEpubViewer;

	public static EPubViewer getEpubViewer() {
		return mEpubViewer;
	}

	public static void setEpubViewer(EPubViewer view) {
		mEpubViewer = view;
	}

	private static EPubImgViewer mEpubImgViewer;

	public static EPubImgViewer getEpubImgViewer() {
		return mEpubImgViewer;
	}

	public static void setEpubImgViewer(EPubImgViewer view) {
		mEpubImgViewer = view;
	}

	private static EBookDetail mDetailAct;

	public static EBookDetail getDetailAct() {
		return mDetailAct;
	}

	public static void setDetailAct(EBookDetail act) {
		mDetailAct = act;
	}

	private static EBookBridge mBridgeAct;

	public static EBookBridge getBridgeAct() {
		return mBridgeAct;
	}

	public static void setBridgeAct(EBookBridge act) {
		mBridgeAct = act;
	}

	private static EBookMenuInterface mMenuInterface;

	public static void setCurMenuInterface(EBookMenuInterface face) {
		mMenuInterface = face;
	}

	public static EBookMenuInterface getCurMenuInterface() {
		return mMenuInterface;
	}
}
