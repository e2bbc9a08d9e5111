/*
 * Holds process-wide static state for the last contact, home page link and web type; closeIns
 * resets them to their starting values. The enums are the keys shared by server data, icon names
 * and the database. Names of MENU_TYPE and DATA_TYPE constants are written to the enterprise table
 * and looked up by name. Renaming or removing one therefore breaks reading of rows saved earlier.
 */
package jp.cybevel.ebookset.cloud.data.enterprise;

/**
 * 企業メニューの定数と、直近に取得した連絡先・リンクの状態
 */
public class DataManager {
	private static String mContact;
	private static String mLinkHp;
	// 取得していないときは "0"（アプリ内で開く）
	private static String mWebType = "0";

	public static void setContact(String _contact) {
		mContact = _contact;
	}

	public static String getContact() {
		return mContact;
	}

	public static void setLinkHp(String _url) {
		mLinkHp = _url;
	}

	public static String getLinkHp() {
		return mLinkHp;
	}

	public static void setWebType(String _type) {
		mWebType = _type;
	}

	public static String getWebType() {
		return mWebType;
	}

	public static void closeIns() {
		mContact = null;
		mLinkHp = null;
		// Back to "0", the value the field starts with, so the state after closeIns matches a
		// fresh start.
		mWebType = "0";
	}

	/** サーバーのXML/JSONのタグ名 */
	public enum DATA_TYPE {
		/**
		 * EBookDBManager saves these names and reads them back with valueOf, which throws
		 * IllegalArgumentException for a name no longer in this list.
		 */
		single_label, single_data, data, single_img, address_text, address2_text, address_xy, img_set_first, label_date,
		single_url, single_tel, label, content, single_zip, single_address, single2_address, uptime, img, img_text, date,
		single_title, single_lat, latitude, single_lng, longitude, single_idx, single_name, key_name, name,
		single_content1, single_content2, single_detail, tel, icon, idx, title, img2, image_url, image_url2,
		stamp_coupon, stamp_coupon_detail, stamp_date_label, stamp_my_coupon, qna_content
	}

	/** フッター・メニューのキー (サーバーの key_name / link) */
	public enum MENU {
		/**
		 * toString of these constants becomes part of an icon file name in EBookMenuImageData; for
		 * example, home_3 with LOWER and no update gives icon_home_3.png.
		 */
		make, mybook, pedi, philo, company, ceo, ceo1, fee, staff, employee,
		home_0, home_1, home_2, home_3, home_4, home_5, home_6, home_7, home_8, home_9, home,
		survey, menu1, menu2, menu3, reser, reser2, hp, sns, qna, news, news2,
		webView1, webView2, webView3, webView4, webView5, webView6, intro, html1, html2, html3, html4, html5,
		tel, tel1, email, movie, point, registration, inquiry, shop, coupon, coupon1, membership,
		access, access2, access3, access4, access5, galleryphoto, categoryView, cart, bookmark, rakutenM, rakutenC,
		shopping_mall, catalogue_cloud, facebook, twitter, instagram, store, store2, imgMenu, business, stamp
	}

	/**
	 * 企業コンテンツの種別 ※順番を変えないこと (ordinal で戻るボタン判定・uptime保存)
	 * 27:photogallery_1, 28:stamp_coupon_detail, 29:stamp_show_history, 31:stamp_my_coupon が戻るボタン付き
	 */
	public enum MENU_TYPE {
		/**
		 * Saved by name as the menutype column, and the enterprise rows of a menu are looked up by
		 * that name.
		 */
		company_info, store, coupon, represent, company_think, business_info, fee, menu1, menu2, menu3,
		access, access2, access3, access4, access5, company_history, place_of_business, place_of_business_test,
		place_of_business_testPage, staff, menu_list, reservation, top_480, top_600, top_720, top_800,
		photogallery_0, photogallery_1, stamp_coupon_detail, stamp_show_history, stamp_coupon(true), stamp_my_coupon,
		point_my_point(true), coupon1_0, qna_content, qna_question, ceo1, reser2_0and1, store2_content, sns, home_tp,
		image_menu;

		/** スタンプのユーザーIDが必要 */
		public final boolean START_NEED_STAMP_USER_ID;

		/**
		 * Constants declared without an argument get false.
		 */
		MENU_TYPE() {
			this(false);
		}

		/**
		 * Only stamp_coupon and point_my_point pass true.
		 */
		MENU_TYPE(boolean _needStampUserId) {
			START_NEED_STAMP_USER_ID = _needStampUserId;
		}
	}
}
