/*
 * Builds server API addresses by appending a name to EBookCommonData's server URL, with enterprise
 * pages under "ent/", together with the matching query strings. HTML pages and user images use
 * EBookCommonData's other base URL instead. It is a lazily created singleton with two pieces of
 * state tied to call order: setIndex must come before getUrlPlaceIndex, and getContactResult
 * reports on the most recent getContactUrl call. Static helpers supply home-template target keys
 * and built-in survey texts, reading resources through EBookApplication.
 */
package jp.cybevel.ebookset.cloud.data;

import android.net.Uri;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;

/**
 * URLs and parameters of the server API (paths: stubs/server/PROTOCOL.md), and the built-in
 * values of the home template and the survey.
 */
public class EBookAddData {
	private static EBookAddData mIns;
	private String mIndex;
	private boolean mIsMail;

	private EBookAddData() {}

	public static EBookAddData getIns() {
		// Created on the first call; later calls return the same instance.
		if (mIns == null) {
			mIns = new EBookAddData();
		}
		return mIns;
	}

	public String getUid() {
		return EBookCommonData.getIns().getuserId();
	}

	private String getUrlApi(String name) {
		// Example: "count" gives the server URL + "/count".
		return EBookCommonData.getIns().getUrlServer() + "/" + name;
	}

	// 企業情報 (EnterpriseTask) はメニュータイプ名のパス
	private String getUrlEnt(String menuType) {
		// Example: getUrlCoupon gives the server URL + "/ent/coupon".
		return getUrlApi("ent/" + menuType);
	}

	public String getUrlColorMenu() {
		return getUrlApi("menu_color");
	}

	public String getUrlLoginNew() {
		return getUrlApi("login");
	}

	public String getUrlLoginPreview() {
		return getUrlApi("login_preview");
	}

	public String getParamLogin(String id, String pw) {
		// Uri.encode percent-encodes both values, so an "&" or "=" in the password cannot split
		// the parameters; for example, "a&b" becomes "a%26b".
		return "id=" + Uri.encode(id) + "&pw=" + Uri.encode(pw);
	}

	// URLの後ろに付ける
	public String getParamPreview(String id, String pw) {
		// Gives "?id=...&pw=..." for appending directly to the preview login URL.
		return "?" + getParamLogin(id, pw);
	}

	public String getUrlCount() {
		return getUrlApi("count");
	}

	public String getUrlImgZip() {
		return getUrlApi("img_zip");
	}

	public String getUrlAudioZip() {
		return getUrlApi("audio_zip");
	}

	// 後ろにブックコードが付く
	public String getParamImgZip() {
		// The caller appends the book code, as in "code=" + code.
		return "code=";
	}

	public String getUrlCompanyInfo() {
		return getUrlEnt("company_info");
	}

	public String getUrlStoreInfo() {
		return getUrlEnt("store");
	}

	public String getUrlCoupon() {
		return getUrlEnt("coupon");
	}

	public String getUrlRepresent() {
		return getUrlEnt("represent");
	}

	public String getUrlComThink() {
		return getUrlEnt("company_think");
	}

	public String getUrlBusinessInfo() {
		return getUrlEnt("business_info");
	}

	public String getUrlFeeInfo() {
		return getUrlEnt("fee");
	}

	public String getUrlMenu1Info() {
		return getUrlEnt("menu1");
	}

	public String getUrlMenu2Info() {
		return getUrlEnt("menu2");
	}

	public String getUrlMenu3Info() {
		return getUrlEnt("menu3");
	}

	public String getUrlAccess() {
		return getUrlEnt("access");
	}

	public String getParamAccess(String pageType) {
		return "page_type=" + pageType;
	}

	public String getUrlComHistory() {
		return getUrlEnt("company_history");
	}

	public String getUrlPlaceOfBusiness() {
		return getUrlEnt("place_of_business");
	}

	public String getUrlPlaceOfBusinessTest() {
		return getUrlEnt("place_of_business_test");
	}

	// getUrlPlaceOfBusinessTest() の後ろに付く
	public String getUrlPlaceIndex() {
		// setIndex must be called first; until then mIndex is null.
		return "?idx=" + mIndex;
	}

	public void setIndex(String idx) {
		mIndex = idx;
	}

	public String getUrlStaff() {
		return getUrlEnt("staff");
	}

	public String getMenuList() {
		return getUrlEnt("menu_list");
	}

	public String getUrlReservation() {
		return getUrlEnt("reservation");
	}

	public String getUrlTopImg(int width) {
		// The width becomes part of the path; for example, 720 gives ".../ent/top_720".
		return getUrlEnt("top_" + width);
	}

	public String getUrlPhotogallery() {
		return getUrlEnt("photogallery_0");
	}

	public String getParamPhotogallery() {
		return "";
	}

	public String getUrlPhotogallerylist() {
		return getUrlEnt("photogallery_1");
	}

	public String getParamPhotogallerylist(String idx) {
		return "idx=" + idx;
	}

	// 取得結果がメールアドレスかどうかも覚える
	public String getContactUrl(DataManager.MENU menu) {
		// Records whether this request is for the email menu, which getContactResult reports
		// later; the menu's enum name goes into the query.
		mIsMail = menu == DataManager.MENU.email;
		return getUrlApi("contact?menu=" + menu);
	}

	public boolean getContactResult() {
		return mIsMail;
	}

	public String getUrlHp(DataManager.MENU menu) {
		return getUrlApi("link");
	}

	public String getParamHp(DataManager.MENU menu) {
		// The enum name is the value, for example "menu=" followed by the constant's name.
		return "menu=" + menu;
	}

	public String getUrlHtml(String path) {
		// Built on getUrl, not getUrlServer, so HTML pages come from a different base from the
		// API.
		return EBookCommonData.getIns().getUrl() + "/html/" + path;
	}

	public String getUrlImage(String name) {
		// Images sit under the current user's id, taken from EBookCommonData.
		return EBookCommonData.getIns().getUrl() + "/users/" + getUid() + "/images/" + name;
	}

	public String getParamImage() {
		return "";
	}

	public String getUrlSnsLink() {
		return getUrlHtml("app.html");
	}

	public String getUrlFooterMenu() {
		return getUrlApi("footer");
	}

	public String getUrlBookList() {
		return getUrlApi("book_list");
	}

	public String getUrlCategory() {
		return getUrlApi("category");
	}

	public String getUrlMovie() {
		return getUrlApi("movie");
	}

	public String getUrlBoard() {
		return getUrlApi("board");
	}

	public String getUrlUptime() {
		return getUrlApi("uptime");
	}

	public String getUrlBookSingle() {
		return getUrlApi("book_single");
	}

	public String getUrlSecret() {
		return getUrlApi("secret");
	}

	public String getUrlImageMenu() {
		return getUrlApi("image_menu");
	}

	public String getUrlGcm() {
		return getUrlApi("gcm");
	}

	public String getUrlLog() {
		return getUrlApi("log");
	}

	public String getUrlSearch() {
		return getUrlApi("search");
	}

	public String getUrlJson(String name) {
		return getUrlApi("json/" + name);
	}

	// ホームテンプレートの target キー
	public static String getValueMain(int index) {
		// Example: index 3 gives "main3", and getValueBtn(3) gives "btn3".
		return "main" + index;
	}

	public static String getValueBtn(int index) {
		return "btn" + index;
	}

	// 組み込みのアンケート設問 (name: 名前の記入)
	public static String getValueOfTitle(String surveyContentId) {
		// Only the id "name" gets a title, loaded from resources, which requires
		// EBookApplication.onCreate to have run; every other id gets "".
		return "name".equals(surveyContentId) ? EBookApplication.getInstance().getString(R.string.survey_name) : "";
	}

	public static String getValueOfItem(String surveyContentId) {
		return "";
	}

	public static String[] getValuesOfAnswer(String surveyContentId) {
		return new String[0];
	}
}
