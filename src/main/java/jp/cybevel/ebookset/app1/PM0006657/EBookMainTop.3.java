package jp.cybevel.ebookset.app1.PM0006657;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookMenuImageData;
import jp.cybevel.ebookset.cloud.data.FooterMenuData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.task.BookListTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * トップ画面
 */
public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

	private boolean isIntro;

	private ImageView mLayTop;
	private String filename = null;
	private int mTopimgWidth;
	private ViewAnimator mLayHome;
	private LinearLayout layYasu;
	private LinearLayout layOka;

	FooterMenuData footerMenuData1;
	FooterMenuData footerMenuData2;
	FooterMenuData footerMenuData3;
	FooterMenuData footerMenuData4;
	private ImageView imgMenu1;
	private ImageView imgMenu2;
	private ImageView imgMenu3;
	private ImageView imgMenu4;

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId, Object... objs) {
		String s = getString(resId, objs);
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	public void showToastLong(int resId, Object... objs) {
		String s = getString(resId, objs);
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	/**
	 * 権限が許可されていなければ requestPermissions を行い true を返す。
	 * その場合 afterRequestPermissions があれば実行する。
	 * 権限が不要または許可済みであれば false を返す。
	 */
	private boolean processForPermissionIfDenied(final int minSDK_INT, final String permission, final int requestCode, final Runnable onRequestPermissionsIfDenied, int message, final Runnable afterRequestPermissions) {
		// Returns true only when a request was actually issued. The request is asynchronous, so
		// afterRequestPermissions runs right away rather than after the user answers. When a
		// rationale is due, the request itself waits until that dialog is dismissed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= minSDK_INT && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			// onRequestPermissions
			final DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// callback
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// requestPermissions exists only from API 23, so the version is checked
						// again inside the listener.
						requestPermissions(new String[] { permission }, requestCode);
						if (onRequestPermissionsIfDenied != null)
							onRequestPermissionsIfDenied.run();
					}
				}
			};
			if (shouldShowRequestPermissionRationale(permission)) {
				// 権限が必要な理由のメッセージ
				new AlertDialog.Builder(this).setMessage(message).setOnDismissListener(onDismiss).show();
			} else {
				// With no rationale to show, the listener is called directly with a null dialog.
				// It must not touch its argument.
				onDismiss.onDismiss(null);
			}
			if(afterRequestPermissions!=null){
				afterRequestPermissions.run();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_top);
		EBookUtil.LogI("EBookMainTop", "onCreate");
		EBookUtil.setBadge(EBookMainTop.this, 0);

		// The request code identifies this request in the permission result callback.
		final int REQUESTCODE_LOCATION_0 = 7000;

		// 現在位置取得に使う
		processForPermissionIfDenied(Build.VERSION_CODES.M, Manifest.permission.ACCESS_FINE_LOCATION, REQUESTCODE_LOCATION_0, null, R.string.permission_gps_0, null);

		mLayTop = (ImageView) findViewById(R.id.lay_top);
		mLayHome = (ViewAnimator) findViewById(R.id.page_home);

		if (this.getIntent() != null) {
			isIntro = true;
		}

		initData();

		layYasu = (LinearLayout)findViewById(R.id.lay_yasu);
		layOka = (LinearLayout)findViewById(R.id.lay_oka);
		if(EBookCommonData.getIns().getuserId().equals("demo_user_01")){
			layYasu.setVisibility(ImageView.VISIBLE);
		}else{
			// INVISIBLE keeps the layout's space, unlike GONE.
			layYasu.setVisibility(ImageView.INVISIBLE);
		}
		if(EBookCommonData.getIns().getuserId().equals("demo_user_02")){
			layOka.setVisibility(ImageView.VISIBLE);
		}else{
			layOka.setVisibility(ImageView.INVISIBLE);
		}

		// TopImageGet reads isIntro, so isIntro must be set before this call.
		TopImageGet();

		initView();

		if(isIntro)
			mHandler.sendEmptyMessageDelayed(31000000, 500);
		else{
			new BookListTask(this, mHandler).execute("normal");
		}

		// Set last, so the first onResume after creation skips checkUpdatedContent.
		ranOnCreate = true;
	}

	public void TopImageGet(){
		mTopimgWidth = EPubDataViewer.getWidth();


		// Picks the background by screen width, e.g. width 540 gives HomeBG_600x924.png with enter
		// DPI 11.
		if(mTopimgWidth <= 400)
		{
			filename = "HomeBG_480x700.png";
			EBookData.getIns().setEnterDPI(10);
		}
		else if(mTopimgWidth <= 600)
		{
			filename = "HomeBG_600x924.png";
			EBookData.getIns().setEnterDPI(11);
		}
		else if(mTopimgWidth <= 720)
		{
			filename = "HomeBG_720x1157.png";
			EBookData.getIns().setEnterDPI(12);
		}
		else if(mTopimgWidth <= 800 || mTopimgWidth >= 800)
		{
			filename = "HomeBG_800x1170.png";
			EBookData.getIns().setEnterDPI(13);
		}

		String path = getFilesDir().getAbsolutePath() + "/enterimages/"  + filename;
		File f = new File(path);

		getTopImg(EBookData.getIns().getEnterDPI());

		if(isIntro)
		{
			if(f.exists())
			{
				EBookUtil.LogI("EBookMainTop", "파일 확인!!!!()");
				drawTopImage();
			}
			else
			{
				EBookUtil.LogI("EBookMainTop", "파일 없음!!!!()");
				DrawLocalTopimage(R.drawable.top);
			}
		}
	}

	static private Boolean isUpdatedContent(Context context, JSONArray content, String key, String subkey) {
		SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
		Set<String> set = pref.getStringSet(key, new HashSet<String>());

		// With no data fetched yet, the content never counts as updated.
		if(content==null)
			return false;

		int len = content.length();
		String subvalue;
		try {
			// Reports an update as soon as one entry's subkey value is missing from the stored
			// set; entries that were removed do not count. For example, stored {"1","2"} and list
			// idx 1,2,3 gives true. A malformed entry returns null instead of a boolean.
			for(int i=0;i<len;i++){
				subvalue = content.getJSONObject(i).getString(subkey);
				if(!set.contains(subvalue))
					return true;
			}
		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
			return null;
		}
		return false;
	}

	/**
	 * Replaces the stored set with the current list's values. A null list stores an empty set, and
	 * a JSON error stores only the values read before it.
	 */
	static private void setContent(Context context, JSONArray content, String key, String subkey) {
		Set<String> set = new HashSet<String>();

		if(content==null)
			content = new JSONArray();

		try {
			int len = content.length();
			for(int i=0;i<len;i++){
				set.add(content.getJSONObject(i).getString(subkey));
			}
		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
		}

		SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
		pref.edit().putStringSet(key, set).apply();
	}

	static public JSONArray getJsonArrayAccessContent(Context context) {
		SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
		JSONArray data = null;
		// A missing key reads as an empty array, and unparsable text also falls back to an empty
		// array.
		String str = pref.getString("jsonArrayAccessContent", new JSONArray().toString());
		try {
			data = new JSONArray(str);
		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
			data = new JSONArray();
		}
		return data;
	}

	static public void setJsonArrayAccessContent(Context context, JSONArray content) {
		SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
		// content must not be null.
		pref.edit().putString("jsonArrayAccessContent", content.toString()).apply();
	}

	private static JSONArray jsonArrayStampContent;
	private static JSONArray jsonArrayNewsContent;
	private static JSONArray jsonArrayNews2Content;
	private static JSONArray jsonArrayCatalogueContent;
	private static JSONArray jsonArrayCouponContent;
	private static JSONArray jsonArrayNewCouponContent;
	public Boolean isUpdatedStampContent() {
		return isUpdatedContent(this, jsonArrayStampContent, "stamp_contents", "idx");
	}
	public Boolean isUpdatedNewsContent() {
		return isUpdatedContent(this, jsonArrayNewsContent, "news_contents", "idx");
	}
	public Boolean isUpdatedNews2Content() {
		return isUpdatedContent(this, jsonArrayNews2Content, "news2_contents", "idx");
	}
	public Boolean isUpdatedCatalogueContent() {
		return isUpdatedContent(this, jsonArrayCatalogueContent, "catalogue_contents", "code");
	}
	public Boolean isUpdatedCouponContent() {
		return isUpdatedContent(this, jsonArrayCouponContent, "coupon_contents", "uptime");
	}
	public Boolean isUpdatedNewCouponContent() {
		return isUpdatedContent(this, jsonArrayNewCouponContent, "new_coupon_contents", "idx");
	}
	public void setStampContent() {
		setContent(this, jsonArrayStampContent, "stamp_contents", "idx");
		showUpdatedContent();
	}
	public void setNewsContent() {
		setContent(this, jsonArrayNewsContent, "news_contents", "idx");
		showUpdatedContent();
	}
	public void setNews2Content() {
		setContent(this, jsonArrayNews2Content, "news2_contents", "idx");
		showUpdatedContent();
	}
	public void setCatalogueContent() {
		setContent(this, jsonArrayCatalogueContent, "catalogue_contents", "code");
		showUpdatedContent();
	}
	public void setCouponContent() {
		setContent(this, jsonArrayCouponContent, "coupon_contents", "uptime");
		showUpdatedContent();
	}
	public void setNewCouponContent() {
		setContent(this, jsonArrayNewCouponContent, "new_coupon_contents", "idx");
		showUpdatedContent();
	}

	static public void checkUpdatedContent(){
		new JsonEnterpriseTask(EBookApplication.getInstance(), null, "getUpdatedContent", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT contents) {
				// A non-null value signals failure.
				if(contents!=null) {
					Toast.makeText(EBookApplication.getInstance(),  R.string.msg_get_company_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}).execute();
	}


	static public void setValueForGetUpdatedContent(String json) {
		try {
			JSONObject jsonAll = new JSONObject(json);
			JSONObject jsonStamp = jsonAll.getJSONObject("stamp");
			JSONObject jsonNews = jsonAll.getJSONObject("news");
			JSONObject jsonNews2 = jsonAll.getJSONObject("news2");
			JSONObject jsonCatalogue = jsonAll.getJSONObject("catalogue");
			JSONObject jsonCoupon = jsonAll.getJSONObject("coupon");
			JSONObject jsonNewCoupon = jsonAll.getJSONObject("new_coupon");
			JSONObject jsonAccess = jsonAll.getJSONObject("access");

			JSONArray content;
			// Any result other than "Y" yields an empty list, which isUpdatedContent reports as
			// not updated. All seven sections must exist, or nothing is assigned.
			jsonArrayStampContent = jsonStamp.getString("result").equals("Y") ? jsonStamp.getJSONArray("list") : new JSONArray();
			jsonArrayNewsContent = jsonNews.getString("result").equals("Y") ? jsonNews.getJSONArray("list") : new JSONArray();
			jsonArrayNews2Content = jsonNews2.getString("result").equals("Y") ? jsonNews2.getJSONArray("list") : new JSONArray();
			jsonArrayCatalogueContent = jsonCatalogue.getString("result").equals("Y") ? jsonCatalogue.getJSONArray("list") : new JSONArray();
			jsonArrayCouponContent = jsonCoupon.getString("result").equals("Y") ? jsonCoupon.getJSONArray("list") : new JSONArray();
			jsonArrayNewCouponContent = jsonNewCoupon.getString("result").equals("Y") ? jsonNewCoupon.getJSONArray("list") : new JSONArray();
			content = jsonAccess.getString("result").equals("Y") ? jsonAccess.getJSONArray("list") : new JSONArray();
			setJsonArrayAccessContent(EBookApplication.getInstance(), content);

			// showUpdatedContent touches views, so it is posted to the UI thread, and only when a
			// main activity is registered.
			final EBookMainTop ACTIVITY = EBookCommonData.getEBookMain();
			if(ACTIVITY!=null) {
				ACTIVITY.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ACTIVITY.showUpdatedContent();
					}
				});
			}
		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
		}
	}

	private void showUpdatedContent() {

		// All four footer menu entries must be set before this runs; each one is dereferenced
		// unconditionally.
		FooterMenuData[] menuDataArray = {footerMenuData1, footerMenuData2, footerMenuData3, footerMenuData4};
		ImageView[] imgMenus = {imgMenu1, imgMenu2, imgMenu3, imgMenu4};

		int length = menuDataArray.length;
		String menuIconValue;
		for (int i = 0; i < length; ++i) {
			final FooterMenuData FOOTER_MENU_DATA = menuDataArray[i];
			menuIconValue = FOOTER_MENU_DATA.getIcon();
			int selectId = 0;
			boolean isSelectIcon = false;
			boolean isUploadIcon = false;
			if (menuIconValue!=null && !menuIconValue.isEmpty()) {
				try {
					// iconが選択であれば id と見なす
					selectId = Integer.parseInt(menuIconValue);
					isSelectIcon = true;
				} catch (NumberFormatException e) {
					// iconがuploadであれば 画像のuri と見なす
					isUploadIcon = true;
				}
			}

			boolean updated = false;
			DataManager.MENU menu = EBookUtil.getMenuValueOf(FOOTER_MENU_DATA.getKey());
			// A null menu skips the switch and keeps updated false. The default branch's continue
			// moves on to the next footer entry, leaving that icon untouched.
			if(menu!=null)
			switch(menu){
				case stamp:
					updated = isUpdatedStampContent();
					break;
				case news:
					updated = isUpdatedNewsContent();
					break;
				case news2:
					updated = isUpdatedNews2Content();
					break;
				case make:
					updated = isUpdatedCatalogueContent();
					break;
				case coupon:
					updated = isUpdatedCouponContent();
					break;
				case coupon1:
					updated = isUpdatedNewCouponContent();
					break;
				default:
					// 更新表示の対象外のメニューはアイコンを変更しない
					continue;
			}

			final boolean _updated = updated;
			final ImageView IMG_MENU = imgMenus[i];

			Bitmap bitmapNormal = null;
			Bitmap bitmapOver = null;

			// These callbacks replace the placeholder drawables once a background load delivers
			// the real image.
			EBookUtil.RunnableWithBitmapResponse callbackNormal = new EBookUtil.RunnableWithBitmapResponse() {
				@Override
				public boolean run(Bitmap bitmap) {
					FOOTER_MENU_DATA.setNomalDrawble(new BitmapDrawable(getResources(), bitmap));
					IMG_MENU.setImageDrawable(FOOTER_MENU_DATA.getNomalDrawble());
					return true;
				}
			};
			EBookUtil.RunnableWithBitmapResponse callbackOver = new EBookUtil.RunnableWithBitmapResponse() {
				@Override
				public boolean run(Bitmap bitmap) {
					FOOTER_MENU_DATA.setOvDrawble(new BitmapDrawable(getResources(), bitmap));
					return true;
				}
			};
			if (isSelectIcon) {
				bitmapNormal = EBookMenuImageData.getMenuSelectImageBitmap(selectId, EBookMenuImageData.Purpose.LOWER, _updated);
				bitmapOver = EBookMenuImageData.getMenuSelectImageBitmap(selectId, EBookMenuImageData.Purpose.LOWER_OV, _updated);
			}
			// The basic image for the menu is shown now whenever no select image is ready,
			// including for uploaded or empty icons. The select image is then fetched in the
			// background.
			if (bitmapNormal==null) {
				bitmapNormal = EBookMenuImageData.getMenuBasicImageBitmap(menu, EBookMenuImageData.Purpose.LOWER, _updated);
				bitmapOver = EBookMenuImageData.getMenuBasicImageBitmap(menu, EBookMenuImageData.Purpose.LOWER_OV, _updated);
				if (isSelectIcon){
					EBookMenuImageData.startThreadForMenuSelectImage(selectId, EBookMenuImageData.Purpose.LOWER, _updated, callbackNormal);
					EBookMenuImageData.startThreadForMenuSelectImage(selectId, EBookMenuImageData.Purpose.LOWER_OV, _updated, callbackOver);
				}
			}
			if (isUploadIcon) {
				EBookMenuImageData.startThreadForMenuUploadImage(menuIconValue, EBookMenuImageData.Purpose.LOWER, _updated, callbackNormal);
				EBookMenuImageData.startThreadForMenuUploadImage(menuIconValue, EBookMenuImageData.Purpose.LOWER_OV, _updated, callbackOver);
			}


			// Placeholders are set synchronously first, so the callbacks above always overwrite
			// them and never the reverse.
			FOOTER_MENU_DATA.setNomalDrawble(new BitmapDrawable(getResources(), bitmapNormal));
			FOOTER_MENU_DATA.setOvDrawble(new BitmapDrawable(getResources(), bitmapOver));

			IMG_MENU.setImageDrawable(FOOTER_MENU_DATA.getNomalDrawble());
		}
	}

	static public void setPointValuesForGetContent(String json) {
		try {
			JSONObject jsonAll = new JSONObject(json);
			JSONObject jsonPoint = jsonAll.getJSONObject("point");
			JSONObject list = null;
			// With a non-"Y" result or a null list, the method returns without awarding any point.
			if (jsonPoint.getString("result").equals("Y") && !jsonPoint.isNull("list")) {
				list = jsonPoint.getJSONObject("list");
			}
			if(list==null)
				return;

			// 1: 日ごと, 2: スタンプ, 3: 友達
			areEnableSavingPoint[1] = list.getString("is_day").equals("1");
			savingPoints[1] = list.getString("day_point");
			areEnableSavingPoint[2] = list.getString("is_stamp").equals("1");
			savingPoints[2] = list.getString("stamp_point");
			areEnableSavingPoint[3] = list.getString("is_fri").equals("1");
			savingPoints[3] = list.getString("fri_point");

		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
		}

		// Runs even after a JSON error part-way through, using whatever flags were already set.
		savingPointProcess(1);
	}

	/**
	 * kind must be 1 to 3 to index the four-slot arrays. Nothing is sent unless that kind is
	 * enabled.
	 */
	static public void savingPointProcess(final int kind) {
		if (areEnableSavingPoint[kind] == false)
			return;
		new JsonEnterpriseTask(EBookApplication.getInstance(), null, "savingPoint", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT contents) {
				// A null failure value means success; only then is the notice shown on the current
				// main activity.
				if(contents==null) {
					EBookMainTop ACTIVITY = EBookCommonData.getEBookMain();
					if(ACTIVITY!=null)
						ACTIVITY.showDialogPointNotice(kind, savingPoints[kind]);
				}
			}
		}).execute(getStampUserId(EBookApplication.getInstance()), kind + "");
	}
	/**
	 * Four slots so that the kinds 1 to 3 can be used as direct indexes.
	 */
	static public boolean[] areEnableSavingPoint = new boolean[4];
	static public CharSequence[] savingPoints = new CharSequence[4];


	private void showDialogPointNotice(int kind, CharSequence point) {
		View layout = getLayoutInflater().inflate(R.layout.dialog_point_notice, new LinearLayout(this));
		// The ViewAnimator child index equals kind, so the layout's children must follow the same
		// 1 to 3 order.
		new AlertDialog.Builder(this, R.style.pro_trans).setView(layout).show();
		((ViewAnimator) layout.findViewById(R.id.viewAnimatorKind)).setDisplayedChild(kind);
		((TextView) layout.findViewById(R.id.textViewPoint)).setText(point);
	}


	public boolean ranOnCreate = false;
	public boolean ranOnActivityResult;

	@Override
	public void onResume() {
		super.onResume();

		// ranOnCreate and ranOnActivityResult suppress the fetch on the resume that immediately
		// follows onCreate or an activity result. Both are cleared below, so every later resume
		// fetches again.
		if(ranOnCreate==false && ranOnActivityResult==false) {
			checkUpdatedContent();
		}

		if(ranOnCreate)
			ranOnCreate = false;
		if(ranOnActivityResult)
			ranOnActivityResult = false;
	}

}
