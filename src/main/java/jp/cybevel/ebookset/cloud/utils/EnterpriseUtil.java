/*
 * Renders enterprise menu pages into a LinearLayout. drawEnterpriseChild clears the layout and
 * picks one rendering path by MENU_TYPE. Its general path inflates one view per DataBase item
 * according to the item's DATA_TYPE, loads images in the background, and wires clicks to
 * EBookMainTop scene changes, dialogs and activities. Static fields carry state between calls and
 * into listeners: the idx slots paired with title buttons, the last map coordinates, the
 * remembered coupon page, the photogallery element list and the date picked on the reservation
 * calendar. getImageBitmap reads images cached under the enterimages folder and falls back to a
 * download, and the recycle helpers free bitmaps held by ImageViews. StampTheme resolves
 * locale-specific resource ids by name, styles the stamp coupon detail layout, and returns the
 * rule array that numbers, shades and seals each stamp cell.
 */
package jp.cybevel.ebookset.cloud.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.cybevel.ebookset.app1.PM0006657.EBookEnterpr;
import jp.cybevel.ebookset.app1.PM0006657.EBookMainTop;
import jp.cybevel.ebookset.app1.PM0006657.EBookPhotogalleryActivity;
import jp.cybevel.ebookset.app1.PM0006657.EBookPointHistoryTicketActivity;
import jp.cybevel.ebookset.app1.PM0006657.EBookPointQrCodeActivity;
import jp.cybevel.ebookset.app1.PM0006657.EBookReser2_1Activity;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.DATA_TYPE;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.MENU_TYPE;
import jp.cybevel.ebookset.cloud.data.enterprise.DataSet;
import jp.cybevel.ebookset.cloud.data.enterprise.ImgFirstSet;
import jp.cybevel.ebookset.cloud.data.enterprise.LabelDate;
import jp.cybevel.ebookset.cloud.data.enterprise.LatLong;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.task.EnterpriseTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseUtil {
	/**
	 * Prefix for the SharedPreferences keys written by getMenuList. The suffix is the item's
	 * position in the whole data list, not a count of single_name items, so the saved keys can
	 * skip numbers.
	 */
	public static final String KEY_MY_PREFERENCE = "menu_list_";
	private static final String TAG = "EnterpriseUtil";

	/**
	 * Handed to StampTheme whenever a stamp_coupon_detail item is drawn. When it is non-null, it
	 * becomes the background of both stamp image views in every cell and replaces the theme's own
	 * stamp drawables.
	 */
	public static Bitmap bitmapStampCustom;

	private static String[] mMenuList;
	/**
	 * Parsed by an address_xy item. The map-ready callback reads these statics when it fires, not
	 * when the item is parsed, so it uses whatever values are stored at that moment.
	 */
	private static double mLat;
	private static double mLongi;
	/**
	 * Slot in idx shared by single_idx and single_title items. It wraps to 0 at 20, is set to 0 by
	 * an address_xy item, and is not reset when idx is reallocated at the start of a draw.
	 */
	private static int indexValue;
	/**
	 * Holds ids written by single_idx items, 20 slots long. Each following single_title button
	 * reads the slot at indexValue as its tag, so the data is expected to alternate single_idx,
	 * single_title.
	 */
	private static String[] idx;
	/**
	 * Pixels subtracted from half the viewer width to get the widest image an img_set_first row
	 * may show.
	 */
	private static int mImgSetGap=30;
	/**
	 * Pixels of padding on every side of an img_set_first image; the view size is grown by twice
	 * this value in each dimension.
	 */
	private static int mImgSetPadding=5;
	/**
	 * Data index of the coupon whose confirm dialog was last opened. The next coupon1_0 draw
	 * scrolls the pager back to this coupon.
	 */
	private static int coupon1ViewPagerSelectedIndex;

	static SharedPreferences prefs;
	static SharedPreferences.Editor editor;
	/**
	 * Replaced by a new list on every photogallery_1 draw. Element i belongs to the cell whose
	 * click sends "index" = i to EBookPhotogalleryActivity.
	 */
	public static List<PhotogalleryListElement> photogalleryList;
	/**
	 * Date picked on the reservation calendar. The reser2_0and1 path compares it with server dates
	 * and passes it to compareTo, so it must be non-null before that path is drawn.
	 */
	public static String selectedReser2_0CalendarDateString;
	public static StampTheme stampTheme;
	/**
	 * Stamp codes whose seal should play the entry animation. A detail draw removes the code on
	 * the first sealed cell it visits, so each code triggers the animation and the point-saving
	 * call once.
	 */
	public static List<String> stampCodeUpdated = new ArrayList<>();

	/**
	 * Affects only later calls to getImgSetFirstParLay; views already built keep their sizes.
	 */
	public static void setImgSetGap(int s) {
		EnterpriseUtil.mImgSetGap = s;
	}

	public static void setImgSetPadding(int p) {
		EnterpriseUtil.mImgSetPadding = p;
	}

	/**
	 * Returns the WebView's width as a truncated percentage of the display width. Example: a view
	 * 720 px wide on a 1080 px display gives 0.666, which becomes 66.
	 */
	public static int getScale(WebView webview, EBookMainTop context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		double value = (double)(webview.getRight() - webview.getLeft()) / (double)wm.getDefaultDisplay().getWidth();
		double valueScale = 100 * value;

		return (int) valueScale;
	}

	/**
	 * Fills lay from list for one menu page. The three WebView buttons are hidden first, even when
	 * list is null. An empty list leaves the old views in place and shows a toast only for
	 * coupon1_0; otherwise lay is cleared and one MENU_TYPE path draws. Exceptions other than
	 * JSONException, such as the IllegalArgumentException thrown for unknown states or themes,
	 * escape to the caller part-way through the draw.
	 */
	public static void drawEnterpriseChild(final EBookMainTop context, LayoutInflater inflater, final LinearLayout lay, ArrayList<DataBase> list, MENU_TYPE menuType, final String PREVIEW_TITLE){
		final Button btnLeft=(Button)context.findViewById(R.id.btn_left_webview);
		final Button btnRight =(Button)context.findViewById(R.id.btn_right_webview);
		final Button btnReload =(Button)context.findViewById(R.id.btn_reload_webview);

			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.GONE);
			btnReload.setVisibility(View.GONE);
		// Checked after the buttons are hidden, so a null list still hides them but leaves lay
		// untouched.
		if(list == null){
			return ;
		}

		final int SIZE = list.size();
		if(SIZE<1){
			if(menuType == DataManager.MENU_TYPE.coupon1_0){
				context.showToast(R.string.coupon1_no_coupon);
			}
			return;
		}

		// Fresh slots on every draw. indexValue keeps its old value, so the first single_idx may
		// land in a slot other than 0.
		idx = new String[20];
		mMenuList = new String[20];

		// Cleared only after the null and empty checks, so a failed draw never blanks the previous
		// page.
		lay.removeAllViews();

		// 글자 입력하기
		if(menuType == DataManager.MENU_TYPE.image_menu){
			// Image-menu pages show only single_title items as a title and content pair;
			// single_data and single_img are skipped. Each single_title item is cast to DataSet
			// for its second value.
			for(int i = 0; i<SIZE; i++){
				DataBase DATA_BASE=list.get(i);
				DATA_TYPE dataType=DATA_BASE.getType();

				if(dataType == DATA_TYPE.single_title){
					DataSet DATA_SET=(DataSet)DATA_BASE;

					// Inflated with a null parent, so the root's layout_ attributes from XML are
					// dropped and addView applies default LinearLayout params.
					LinearLayout LAYOUT_PARAM=(LinearLayout)inflater.inflate(R.layout.lay_page_companyinfo_inner, null);
					LinearLayout layParam=(LinearLayout)LAYOUT_PARAM.getChildAt(0);
					TextView TEXT_VIEW_TITLE=(TextView)layParam.getChildAt(0);
					TextView TEXT_VIEW_CONTENT=(TextView)layParam.getChildAt(1);
					TEXT_VIEW_TITLE.setText(DATA_SET.getData());
					TEXT_VIEW_CONTENT.setText(DATA_SET.getSecondData());

					lay.addView(LAYOUT_PARAM);
				}
				else if(dataType == DATA_TYPE.single_data){
					continue;
				}
				else if(dataType == DATA_TYPE.single_img){
					continue;
				}
			}
		}
		else if(menuType == DataManager.MENU_TYPE.photogallery_0){

			// Items arrive in groups. An idx item inflates a new card and remembers its id; the
			// title and img items after it fill that latest card. A title or img item before any
			// idx item finds PARENT_LAYOUT null.
			ViewGroup PARENT_LAYOUT=null;
			String IDX=null;
			for(int i=0 ; i<SIZE ; ++i) {
				DataBase DATA_BASE=list.get(i);
				DATA_TYPE dataType=DATA_BASE.getType();

				if(dataType==DATA_TYPE.idx) {
					inflater.inflate(R.layout.lay_photogallery_0, lay);
					// inflate with a parent attaches the view and returns the parent, so the new
					// card is read back as the last child of lay.
					PARENT_LAYOUT=(ViewGroup)lay.getChildAt(lay.getChildCount()-1);

					IDX=DATA_BASE.getData();
				} else if(dataType==DATA_TYPE.title) {
					final TextView TEXT_VIEW_TITLE=(TextView)PARENT_LAYOUT.findViewById(R.id.textViewTitle);
					TEXT_VIEW_TITLE.setText(DATA_BASE.getData());

					// Captures the idx current when the title arrives, so each card's click keeps
					// its own id even though IDX changes later in the loop.
					final String IDX2=IDX;
					PARENT_LAYOUT.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view){
							// The id is stored in the static before performNext, so the next scene
							// can read which gallery was chosen.
							EnterpriseTask.paramData=IDX2;
							context.ENTERPRISE_SCENE_LIST.performNext(DataManager.MENU_TYPE.photogallery_1, TEXT_VIEW_TITLE.getText().toString());
						}
					});
				} else if(dataType==DATA_TYPE.img) {
					final String IMAGE_URL=DATA_BASE.getData();
					final ImageView IMAGE_VIEW=(ImageView)PARENT_LAYOUT.findViewById(R.id.imageView);

					EBookAddData ins=EBookAddData.getIns();
					// The download runs off the calling thread, and the callback sets the bitmap
					// on this card's ImageView once it arrives.
					EBookUtil.startThreadForBitmapResponse(ins.getUrlImage(IMAGE_URL), ins.getParamImage(), null,
							new EBookUtil.RunnableWithBitmapResponse(){
								@Override
								public boolean run(Bitmap bitmap){
									IMAGE_VIEW.setImageBitmap(bitmap);
									return true;
								}
							},
							true);
				}
			}
		} else if(menuType==DataManager.MENU_TYPE.photogallery_1){

			// A grid of cells built from repeating img2, image_url, image_url2 items. img2 fills a
			// cell and creates its list element, image_url sets the caption, and image_url2 wires
			// the click and moves to the next cell.
			photogalleryList=new ArrayList<>();

			ViewGroup PARENT_LAYOUT=null;
			int photogalleryListIndex=0;
			ViewGroup PARENT_LAYOUT_0=null;
			int columns=0;
			for(int i=0 ; i<SIZE ; ++i) {
				DataBase DATA_BASE=list.get(i);
				DATA_TYPE dataType=DATA_BASE.getType();

				if(dataType==DATA_TYPE.idx) {
					continue;
				} else if(dataType==DATA_TYPE.title) {
					continue;
				} else if(dataType==DATA_TYPE.img) {
					continue;
				} else if(dataType==DATA_TYPE.img2) {
					// Starts a new row at element 0 and at every multiple of the column count. The
					// 0 test runs first, so the modulo never divides by the initial columns value
					// of 0. Example: 3 cells per row puts elements 0 to 2 in row one, and element
					// 3 inflates row two.
					if(0==photogalleryListIndex || 0 == photogalleryListIndex % columns){
						inflater.inflate(R.layout.lay_photogallery_1, lay);
						PARENT_LAYOUT_0=(ViewGroup)lay.getChildAt(lay.getChildCount()-1);
						// The column count comes from the inflated row itself, so changing the
						// number of cells in lay_photogallery_1 changes the grid width with no
						// code change.
						columns = ((ViewGroup) PARENT_LAYOUT_0.getChildAt(0)).getChildCount();
					}

					ViewGroup PARENT_LAYOUT_1=(ViewGroup)PARENT_LAYOUT_0.getChildAt(0);
					// Picks the cell for this element. Element 4 with 3 columns goes to cell 1 of
					// the current row.
					PARENT_LAYOUT=(ViewGroup)PARENT_LAYOUT_1.getChildAt(photogalleryListIndex % columns);
					final ImageView IMAGE_VIEW=(ImageView)PARENT_LAYOUT.getChildAt(0);
					// Posted so it runs after layout, when the width is known. It then sets the
					// height equal to the width to keep each thumbnail square.
					IMAGE_VIEW.post(new Runnable(){
						@Override
						public void run(){
							ViewGroup.LayoutParams layoutParam=IMAGE_VIEW.getLayoutParams();
							layoutParam.height=IMAGE_VIEW.getWidth();
							IMAGE_VIEW.setLayoutParams(layoutParam);
						}
					});

					final PhotogalleryListElement ELEMENT=new PhotogalleryListElement();
					// The element is in the list before its bitmap loads, so the caption steps can
					// fetch it by index straight away.
					photogalleryList.add(photogalleryListIndex, ELEMENT);

					EBookUtil.startThreadForBitmapResponse(DATA_BASE.getData(), "", null,
							new EBookUtil.RunnableWithBitmapResponse(){
								@Override
								public boolean run(Bitmap bitmap){
									ELEMENT.bitmap=bitmap;
									IMAGE_VIEW.setImageBitmap(bitmap);
									return true;
								}
							},
							true);
				} else if(dataType==DATA_TYPE.image_url) {
					// Reuses the element created by the preceding img2, since the index only
					// advances on image_url2.
					PhotogalleryListElement element=photogalleryList.get(photogalleryListIndex);
					element.text0=DATA_BASE.getData();

					// Child 1 of the current cell is the caption; PARENT_LAYOUT still points at
					// the cell chosen for img2.
					TextView TEXT_VIEW=(TextView)PARENT_LAYOUT.getChildAt(1);
					TEXT_VIEW.setText(element.text0);
				} else if(dataType==DATA_TYPE.image_url2) {
					PhotogalleryListElement element=photogalleryList.get(photogalleryListIndex);
					element.text1=DATA_BASE.getData();

					// Copied to a final local because the listener must keep the index of this
					// cell, not the counter's later value.
					final int ELEMENT_INDEX=photogalleryListIndex;
					PARENT_LAYOUT.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view){
							Intent intent=new Intent(context, EBookPhotogalleryActivity.class);
							intent.putExtra("index", ELEMENT_INDEX);
							context.startActivity(intent);
						}
					});

					// Advancing here closes the cell, so the next img2 fills the following slot.
					++photogalleryListIndex;
				}
			}
		} else if(menuType == DataManager.MENU_TYPE.sns) {
			// Share page: the icon row is scaled to the screen width after layout, and one confirm
			// dialog is shared by three share targets. Tapping a target sets the dialog title and
			// opens the dialog; OK sends the content text through the matching EBookUtil sender.
			inflater.inflate(R.layout.lay_sns_select, lay);
			final ViewGroup LAYOUT_PARAM = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);
			// Posted because the layout has no size until it has been measured.
			LAYOUT_PARAM.post(new Runnable() {
				@Override
				public void run() {
					int screenWidth = InfoDisplay.getIns().getDisplayWidth(context);
					EBookUtil.fitViewScaleToTargetSize(LAYOUT_PARAM, screenWidth, true, -1);
				}
			});

			View view = inflater.inflate(R.layout.dialog_sns_send_before, new LinearLayout(context));
			final TextView TEXT_VIEW_TITLE = (TextView) view.findViewById(R.id.textViewTitle);
			final TextView TEXT_VIEW_CONTENT = (TextView) view.findViewById(R.id.textViewContent);
			final Dialog DIALOG = new AlertDialog.Builder(context, R.style.pro_trans).setView(view).create();

			// The message is the first item's data set into a localized string, followed by the
			// share link from EBookAddData on its own line.
			String data = list.get(0).getData();
			TEXT_VIEW_CONTENT.setText(context.getString(R.string.sns_dialog_content, data) + "\n" + EBookAddData.getIns().getUrlSnsLink());

			LAYOUT_PARAM.findViewById(R.id.layout_line).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TEXT_VIEW_TITLE.setText(context.getString(R.string.sns_line));
					// The tapped view is stored as the title's tag, so the OK handler can tell
					// which target opened the dialog.
					TEXT_VIEW_TITLE.setTag(view);
					DIALOG.show();
				}
			});
			LAYOUT_PARAM.findViewById(R.id.layout_twitter).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TEXT_VIEW_TITLE.setText(context.getString(R.string.sns_twitter));
					TEXT_VIEW_TITLE.setTag(view);
					DIALOG.show();
				}
			});
			LAYOUT_PARAM.findViewById(R.id.layout_facebook).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TEXT_VIEW_TITLE.setText(context.getString(R.string.sns_facebook));
					TEXT_VIEW_TITLE.setTag(view);
					DIALOG.show();
				}
			});

			view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DIALOG.cancel();
				}
			});
			view.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Sends the text as it stands in the dialog when OK is pressed.
					String content = TEXT_VIEW_CONTENT.getText().toString();
					// Only the three target views open the dialog, so the tag is always one of
					// their ids by the time OK can be pressed.
					switch (((View) TEXT_VIEW_TITLE.getTag()).getId()) {
						case R.id.layout_line:
							EBookUtil.sendMessageToLine(context, content);
							break;

						case R.id.layout_twitter:
							EBookUtil.sendMessageToTwitter(context, content);
							break;

						case R.id.layout_facebook:
							EBookUtil.sendMessageToFacebook(context, content);
							break;

						default:
							throw new IllegalArgumentException();
					}
					DIALOG.cancel();
				}
			});
		} else if(menuType== DataManager.MENU_TYPE.coupon1_0){
			// Coupon carousel. The inflated layout fills the parent's height, and a ViewPager
			// shows one image per coupon. The page change listener fills the detail text below the
			// pager from the selected coupon's JSON.
			inflater.inflate(R.layout.lay_coupon1_0_layout, lay);
			// lay was just cleared, so the inflated layout is its only child.
			final ViewGroup LAYOUT_PARAM=(ViewGroup)lay.getChildAt(0);

			{
				ViewGroup.LayoutParams layoutParamParent=LAYOUT_PARAM.getLayoutParams();
				// Uses the parent's height at draw time; it is read once, not posted, so later
				// size changes are not followed.
				layoutParamParent.height=((View)lay.getParent()).getHeight();
				LAYOUT_PARAM.setLayoutParams(layoutParamParent);
			}

			final ViewPager VIEW_PAGER=(ViewPager)LAYOUT_PARAM.findViewById(R.id.viewPager);
			// With three or more coupons the pager uses EBookUtil's infinite-scroll count and maps
			// each page back to a data index. Example: 2 coupons give a plain pager of 2 pages.
			final boolean INFINITE_SCROLL=3<=SIZE;

			// Keeps three pages on each side alive, so the neighbours drawn beside the centre page
			// stay in place while scrolling.
			VIEW_PAGER.setOffscreenPageLimit(3);
			// A negative margin of 11/20 of the layout width makes neighbouring pages overlap the
			// centre one. Example: 1000 px wide gives a margin of -550.
			VIEW_PAGER.setPageMargin(lay.getWidth()*-11/20);

			VIEW_PAGER.setPageTransformer(false, new ViewPager.PageTransformer(){
				@Override
				public void transformPage(View page, float position){
					float alpha, scale, rotation;

					// At position 0 a page has scale 0.9, no rotation and full alpha. At position
					// ±1 its scale is 0.4 and its Y rotation is ∓150 degrees. Alpha 1 -
					// 1.5·|position| reaches 0 at two thirds of a page away.
					scale=0.9f-0.5f*position*position;
					rotation=-150.0f*position;
					alpha=Math.abs(position)*1.5f;

					page.setScaleX(scale);
					page.setScaleY(scale);
					page.setRotationY(rotation);
					page.setAlpha(1.0f-alpha);
				}
			});

			// The adapter and listener read a shallow copy, so later changes to the caller's list
			// do not alter the pages.
			final ArrayList<DataBase> LIST=(ArrayList<DataBase>)list.clone();

			VIEW_PAGER.setAdapter(new PagerAdapter(){
				@Override
				public int getCount(){
					return INFINITE_SCROLL?EBookUtil.getCountOfInfiniteScroll():SIZE;
				}

				@Override
				public boolean isViewFromObject(View view, Object object){
					return view==object;
				}

				@Override
				public Object instantiateItem(final ViewGroup container, final int position){
					final ImageView imageView=new ImageView(context);
					container.addView(imageView);

					// Turns the pager position into a data index; without infinite scroll the two
					// are the same.
					final int INDEX=INFINITE_SCROLL?EBookUtil.getPositionFromInfiniteScroll(position, SIZE):position;

					String idx, img;
					// Each coupon's data is a JSON object with idx and img.
					try{
						JSONObject jsonObject=new JSONObject(LIST.get(INDEX).getData());
						idx=jsonObject.getString("idx");
						img=jsonObject.getString("img");
					}catch(JSONException ex){
						EBookUtil.LogE(TAG, "error "+ex.getMessage());
						// The ImageView was already added to the container, so returning it keeps
						// instantiateItem and destroyItem paired even when the JSON is bad.
						return imageView;
					}

					imageView.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							// Taps on the partly visible side pages do nothing; only the centred
							// page opens the confirm dialog.
							if(position!=((ViewPager)container).getCurrentItem()){
								return;
							}
							// Remembered so a redraw after the dialog scrolls back to this coupon.
							coupon1ViewPagerSelectedIndex=INDEX;
							context.showUseCoupon1ConfirmDialog(idx);
						}
					});
					// A built-in coupon image shows until the download replaces it.
					imageView.setImageResource(R.drawable.coupon);

					EBookAddData ins=EBookAddData.getIns();
					EBookUtil.startThreadForBitmapResponse(ins.getUrlImage(img), ins.getParamImage(), null,
							new EBookUtil.RunnableWithBitmapResponse(){
								@Override
								public boolean run(Bitmap bmp){
									imageView.setImageBitmap(bmp);
									return true;
								}
							},
							true);
					return imageView;
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object){
					container.removeView((View)object);
				}
			});

			ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageScrollStateChanged(int state){
					// do nothing.
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
					// do nothing.
				}

				@Override
				public void onPageSelected(int position){
					// Fills the shared detail fields for the newly centred coupon.
					int INDEX=INFINITE_SCROLL?EBookUtil.getPositionFromInfiniteScroll(position, SIZE):position;

					try{
						JSONObject jsonObject=new JSONObject(LIST.get(INDEX).getData());
						String noRestrict=context.getString(R.string.coupon1_no_restriction);

						TextView TEXT_VIEW_START_DATE=(TextView)LAYOUT_PARAM.findViewById(R.id.textViewStartDate);
						// A JSON null date is shown as the no-restriction text.
						TEXT_VIEW_START_DATE.setText(jsonObject.isNull("start_date")?noRestrict:jsonObject.getString("start_date"));
						TextView TEXT_VIEW_END_DATE=(TextView)LAYOUT_PARAM.findViewById(R.id.textViewEndDate);
						TEXT_VIEW_END_DATE.setText(jsonObject.isNull("end_date")?noRestrict:jsonObject.getString("end_date"));

						String numOfUse=jsonObject.getString("numofuse");
						String useCount=jsonObject.getString("use_count");
						TextView TEXT_VIEW_USE_COUNT=(TextView)LAYOUT_PARAM.findViewById(R.id.textViewUseCount);
						// numofuse "0" shows only the use count. Otherwise it shows both values,
						// for example "( 2 / 5 )" for use_count 2 of numofuse 5.
						TEXT_VIEW_USE_COUNT.setText(numOfUse.equals("0")?useCount:("( "+useCount+" / "+numOfUse+" )"));

						TextView TEXT_VIEW_TITLE=(TextView)LAYOUT_PARAM.findViewById(R.id.textViewTitle);
						TEXT_VIEW_TITLE.setText(jsonObject.getString("title"));
						TextView TEXT_VIEW_DESCRIPTION=(TextView)LAYOUT_PARAM.findViewById(R.id.textViewDescription);
						TEXT_VIEW_DESCRIPTION.setText(jsonObject.getString("content"));
					}catch(JSONException ex){
						EBookUtil.LogE(TAG, "error "+ex.getMessage());
					}
				}
			};
			VIEW_PAGER.addOnPageChangeListener(pageChangeListener);
			// Restores the remembered coupon; with infinite scroll EBookUtil maps the data index
			// to a pager item.
			VIEW_PAGER.setCurrentItem(INFINITE_SCROLL?EBookUtil.getItemOfInfiniteScroll(coupon1ViewPagerSelectedIndex, SIZE):coupon1ViewPagerSelectedIndex);
			// The pager starts at item 0 and only calls the listener when the item changes, so an
			// unchanged item 0 needs this manual call to fill the details.
			if(VIEW_PAGER.getCurrentItem()==0){
				pageChangeListener.onPageSelected(0);
			}
		} else if(menuType == DataManager.MENU_TYPE.qna_question){
			// The question form is stretched to the parent's height once layout has run and the
			// height is known.
			inflater.inflate(R.layout.lay_qna_question, lay);
			final ViewGroup LAYOUT_PARAM=(ViewGroup)lay.getChildAt(lay.getChildCount()-1);
			// Posted so the parent's height is read after it has been laid out.
			LAYOUT_PARAM.post(new Runnable(){
				@Override
				public void run(){
					ViewGroup.LayoutParams layoutParam=LAYOUT_PARAM.getLayoutParams();
					layoutParam.height=((View)lay.getParent()).getHeight();
					LAYOUT_PARAM.setLayoutParams(layoutParam);
				}
			});
		} else if(menuType == MENU_TYPE.reser2_0and1) {
			try {
				// Item 0 holds a JSON array of date strings. If the picked date is among them,
				// only the cancel layout is shown and the method returns.
				String data = list.get(0).getData();
				JSONArray jsonarray = new JSONArray(data);
				int size = jsonarray.length();
				for(int i = 0; i < size; i++) {
					String date = jsonarray.getString(i);
					if(date.equals(selectedReser2_0CalendarDateString)) {
						inflater.inflate(R.layout.lay_reser2_0_reservation_cancel, lay);
						return;
					}
				}

				// Lexical comparison of date strings: the booking entry shows when today is on or
				// before the picked date. This orders dates correctly only if both strings use one
				// zero-padded format.
				if(EBookUtil.getCurrentDateString().compareTo(selectedReser2_0CalendarDateString) <= 0) {
					inflater.inflate(R.layout.lay_reser2_0_check_reservation_and_time, lay);
					lay.getChildAt(lay.getChildCount() - 1).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							context.startActivityForResult(new Intent(context, EBookReser2_1Activity.class),
									EBookMainTop.REQUEST_RESER2_1_ACTIVITY);
						}
					});
				}

				size = list.size();
				// Items 1 and 2 are not read here. From item 3 on, each is a reservation JSON
				// whose start value begins with its date.
				for(int i = 3; i < size; i++) {
					DataBase data2= list.get(i);
					String data3 = data2.getData();
					JSONObject jo = new JSONObject(data3);
					// The first ten characters of start are taken as the date part and matched
					// against the picked date; a shorter string throws.
					String dateString = jo.getString("start").substring(0, 10);
					if(selectedReser2_0CalendarDateString.equals(dateString)) {
						inflater.inflate(R.layout.lay_reser2_0_my_day, lay);

						ViewGroup viewGroup = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);

						ViewAnimator viewAnimator = (ViewAnimator) viewGroup.findViewById(R.id.viewAnimatorMyDayState);
						// States "1", "2" and "3" pick children 0, 1 and 2 of the animator. Any
						// other state throws IllegalArgumentException, which the JSONException
						// catch does not handle.
						switch (jo.getString("state")) {
							case "1":
								viewAnimator.setDisplayedChild(0);
								break;

							case "2":
								viewAnimator.setDisplayedChild(1);
								break;

							case "3":
								viewAnimator.setDisplayedChild(2);
								break;

							default:
								throw new IllegalArgumentException();
						}

						TextView textViewStart = (TextView) viewGroup.findViewById(R.id.textViewMyStartDateTime);
						String st = jo.getString("start");
						textViewStart.setText(st);
					}
				}
			} catch(JSONException e) {
				EBookUtil.LogE(TAG, "error " + e.getMessage());
			}
		} else if(menuType == DataManager.MENU_TYPE.store2_content) {
			// One store row per item, each built from JSON with store_name, store_address, img and
			// idx.
			for(int i = 0; i < SIZE; i++) {
				inflater.inflate(R.layout.lay_store2_content, lay);
				ViewGroup VIEW_GROUP=(ViewGroup)lay.getChildAt(lay.getChildCount()-1);
				String IDX;
				// A JSON failure keeps the fields already set and leaves the row's id null.
				try{
					String TEXT=list.get(i).getData();
					JSONObject jsonObject=new JSONObject(TEXT);
					String STORE_NAME=jsonObject.getString("store_name");
					TextView TEXT_VIEW_STORE_NAME=(TextView)VIEW_GROUP.findViewById(R.id.textViewStoreName);
					TEXT_VIEW_STORE_NAME.setText(STORE_NAME);
					String STORE_ADDRESS=jsonObject.getString("store_address");
					TextView TEXT_VIEW_STORE_ADDRESS=(TextView)VIEW_GROUP.findViewById(R.id.textViewStoreAddress);
					TEXT_VIEW_STORE_ADDRESS.setText(STORE_ADDRESS);

					final ImageView IMAGE_VIEW=(ImageView)VIEW_GROUP.findViewById(R.id.imageView);
					EBookUtil.startThreadForBitmapResponse(jsonObject.getString("img"), "", null,
							new EBookUtil.RunnableWithBitmapResponse(){
								@Override
								public boolean run(Bitmap bitmap){
									IMAGE_VIEW.setImageBitmap(bitmap);
									return true;
								}
							},
							true);

					IDX=jsonObject.getString("idx");
				}catch(JSONException ex){
					EBookUtil.LogE(TAG, "error "+ex.getMessage());
					IDX=null;
				}

				final String IDX2=IDX;

				VIEW_GROUP.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view){
						// Passes null when the store's JSON could not be read.
						context.onClickStore2Content(IDX2);
					}
				});
			}
		} else if(menuType == MENU_TYPE.point_my_point) {
			// Point card: fills the parent's height and takes its colour, point value and user id
			// from item 0's JSON. The two buttons open the QR code and ticket history activities.
			inflater.inflate(R.layout.lay_point_my_point, lay);
			final ViewGroup LAYOUT_PARAM = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);

			{
				ViewGroup.LayoutParams layoutParamParent = LAYOUT_PARAM.getLayoutParams();
				// Read once at draw time, as in the coupon path.
				layoutParamParent.height = ((View) lay.getParent()).getHeight();
				LAYOUT_PARAM.setLayoutParams(layoutParamParent);
			}

			try {
				String TEXT=list.get(0).getData();
				JSONObject jsonObject=new JSONObject(TEXT);

				String BACK_COLOR=jsonObject.getString("back_color");
				// An empty colour is replaced by "000000", so parseColor gets "#000000" (black)
				// instead of a bare "#". A value with a leading "#" would become "##…" and fail
				// parseColor.
				if(BACK_COLOR.isEmpty()){
					jsonObject.put("back_color", "000000");
				}
				LAYOUT_PARAM.setBackgroundColor(Color.parseColor("#"+jsonObject.getString("back_color")));

				long POINT=jsonObject.getLong("point");
				EBookUtil.setChangingNumberText((TextView) LAYOUT_PARAM.findViewById(R.id.textViewPoint), 0, POINT, 1000);

				String USER_ID=jsonObject.getString("user_id");
				TextView TEXT_VIEW_STAMP_ID=(TextView)LAYOUT_PARAM.findViewById(R.id.textViewStampId);
				TEXT_VIEW_STAMP_ID.setText(USER_ID);
			} catch(JSONException ex) {
				EBookUtil.LogE(TAG, "error "+ex.getMessage());
			}

			LAYOUT_PARAM.findViewById(R.id.buttonQrCode).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					context.startActivity(new Intent(context, EBookPointQrCodeActivity.class));
				}
			});
			LAYOUT_PARAM.findViewById(R.id.buttonHistoryTicket).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					context.startActivity(new Intent(context, EBookPointHistoryTicketActivity.class));
				}
			});
		} else {

			// General path: one view per item, chosen by DATA_TYPE, appended to lay in list order.
			for(int i = 0; i < SIZE; i++){
				DataBase DATA_BASE = list.get(i);
				DATA_TYPE dataType = DATA_BASE.getType();

				if(dataType==DATA_TYPE.data){
					DataSet DATA_SET = (DataSet) DATA_BASE;

					LinearLayout LAYOUT_PARAM = (LinearLayout) inflater.inflate(R.layout.lay_page_companyinfo_inner, null);
					LinearLayout layParam = (LinearLayout) LAYOUT_PARAM.getChildAt(0);
					TextView TEXT_VIEW_TITLE = (TextView) layParam.getChildAt(0);
					TextView TEXT_VIEW_CONTENT = (TextView) layParam.getChildAt(1);
					TEXT_VIEW_TITLE.setText(DATA_SET.getData());
					TEXT_VIEW_CONTENT.setText(DATA_SET.getSecondData());

					lay.addView(LAYOUT_PARAM);
				}else if(dataType==DATA_TYPE.img_set_first){
					// Built by getImgSetFirstParLay, which sizes the image against half the viewer
					// width.
					lay.addView(getImgSetFirstParLay(DATA_BASE, inflater, context));
				}else if(dataType==DATA_TYPE.single_data){
					TextView TEXT_VIEW = (TextView)inflater.inflate(R.layout.lay_single_data, null);
					TEXT_VIEW.setText(DATA_BASE.getData());
					lay.addView(TEXT_VIEW);

					// Alignment applies only to DataSet items. A second value other than left,
					// center or right keeps the layout's own gravity.
					if(DATA_BASE instanceof DataSet){
						DataSet dataSet = (DataSet)DATA_BASE;
						switch(dataSet.getSecondData()){
							case "left":
								TEXT_VIEW.setGravity(Gravity.LEFT);
								break;

							case "center":
								TEXT_VIEW.setGravity(Gravity.CENTER_HORIZONTAL);
								break;

							case "right":
								TEXT_VIEW.setGravity(Gravity.RIGHT);
								break;
						}
					}
				}else if(dataType==DATA_TYPE.single_url){
					TextView tv = (TextView) inflater.inflate(R.layout.lay_single_url, null);
					tv.setText(DATA_BASE.getData());
					Linkify.addLinks(tv, Linkify.WEB_URLS);
					lay.addView(tv);
				}else if(dataType==DATA_TYPE.single_idx){
					// Wraps at 20, the length of idx, so the twenty-first id overwrites slot 0.
					if(indexValue==20){
						indexValue=0;
					}
					// Stored here and read by the next single_title button, which then advances
					// indexValue.
					idx[indexValue] = DATA_BASE.getData();

				}
				else if(dataType == DATA_TYPE.single_title){
					final Button txt = (Button)inflater.inflate(R.layout.lay_single_button, null);
					txt.setText(DATA_BASE.getData());
					// Same wrap as the single_idx case, guarding the read below.
					if(idx.length <= indexValue){
						indexValue=0;
					}
					// The tag is the id stored by the preceding single_idx. It is null if none was
					// stored, and then the click does nothing.
					txt.setTag(idx[indexValue]);
					txt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(txt.getTag()==null){
								return;
							}
							EBookUtil.LogE(TAG, txt.getTag().toString());
							EBookAddData ins = EBookAddData.getIns();
							// The id goes into EBookAddData before the scene change, so the next
							// page knows which entry was picked.
							ins.setIndex(txt.getTag().toString());
							context.ENTERPRISE_SCENE_LIST.performNext(DataManager.MENU_TYPE.place_of_business_testPage, PREVIEW_TITLE);
							EBookUtil.LogE(TAG, "클릭됨");
						}
					});
					if(menuType == DataManager.MENU_TYPE.place_of_business_test){
						lay.addView(txt);
					}else{

						lay.addView(txt);
					}
					// Advanced only after the tag is read, so every single_idx and single_title
					// pair uses the same slot.
					indexValue++;
					if(DATA_BASE instanceof DataSet) {
						DataSet dataSet = (DataSet)DATA_BASE;
						switch(dataSet.getSecondData()) {
							case "left":
								txt.setGravity(Gravity.LEFT);
								break;

							case "center":
								txt.setGravity(Gravity.CENTER_HORIZONTAL);
								break;

							case "right":
								txt.setGravity(Gravity.RIGHT);
								break;
						}

						// Theme styling applies only to DataSet buttons. An unknown
						// EBookEnterpr.themeColor throws IllegalArgumentException, which ends the
						// draw with the views already added left in place.
						switch(EBookEnterpr.themeColor) {
							case "base":
								txt.setBackgroundResource(R.drawable.viewer_back_bar_bottom);
								break;

							case "walnut":
								txt.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
								txt.setTextColor(Color.WHITE);
								break;

							case "black":
								txt.setBackgroundColor(Color.BLACK);
								txt.setTextColor(Color.WHITE);
								break;

							case "orange":
								txt.setBackgroundColor(Color.parseColor("#ff7a1d"));
								break;

							case "ivory":
								txt.setBackgroundColor(Color.parseColor("#bf8b6c"));
								break;

							case "white":
								txt.setBackgroundColor(Color.parseColor("#eeeeee"));
								break;

							case "green":
								txt.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
								break;

							case "blue":
								txt.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
								txt.setTextColor(Color.WHITE);
								break;

							case "pink":
								txt.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
								break;

							case "skyblue":
								txt.setBackgroundColor(Color.parseColor("#47C4F0"));
								break;

							default:
								throw new IllegalArgumentException();
						}
					}
				}
				else if(dataType == DATA_TYPE.single_content1){
					TextView TEXT_VIEW = (TextView)inflater.inflate(R.layout.lay_single_data, null);
					TEXT_VIEW.setText(DATA_BASE.getData());
					lay.addView(TEXT_VIEW);
				}
				else if(dataType == DATA_TYPE.single_content2){
					TextView TEXT_VIEW = (TextView)inflater.inflate(R.layout.lay_single_data, null);
					TEXT_VIEW.setText(DATA_BASE.getData());
					lay.addView(TEXT_VIEW);
				}
				else if(dataType == DATA_TYPE.single_detail){
					TextView TEXT_VIEW = (TextView)inflater.inflate(R.layout.lay_single_data, null);
					TEXT_VIEW.setText(DATA_BASE.getData());
					lay.addView(TEXT_VIEW);
				}
				else if(dataType == DATA_TYPE.single_zip){
					TextView TEXT_VIEW = (TextView)inflater.inflate(R.layout.lay_single_data, null);
					TEXT_VIEW.setText(DATA_BASE.getData());
					lay.addView(TEXT_VIEW);
				}
				else if(dataType == DATA_TYPE.single_address){
					TextView TEXT_VIEW = (TextView)inflater.inflate(R.layout.lay_single_data, null);
					TEXT_VIEW.setText(DATA_BASE.getData());
					lay.addView(TEXT_VIEW);
				} else if(dataType==DATA_TYPE.single2_address) {
					TextView TEXT_VIEW=(TextView)inflater.inflate(R.layout.lay_single_data2, null);
					TEXT_VIEW.setText(DATA_BASE.getData());
					lay.addView(TEXT_VIEW);
				}
				else if(dataType == DATA_TYPE.single_name){
				}
				else if(dataType == DATA_TYPE.single_tel){
					TextView tv = (TextView) inflater.inflate(R.layout.lay_single_data, null);
					tv.setText(DATA_BASE.getData());
					Linkify.addLinks(tv, Linkify.PHONE_NUMBERS);
					lay.addView(tv);
				}else if(dataType == DATA_TYPE.single_img){
					// Takes the cached file or a download; a null result adds nothing.
					Bitmap bitmapEnter = getImageBitmap(context, DATA_BASE.getData());
					if(bitmapEnter != null){
						try{
							LinearLayout LAYOUT_PARAM = (LinearLayout) inflater.inflate(R.layout.lay_single_img, null);
							ImageView IMAGE_VIEW = (ImageView) LAYOUT_PARAM.getChildAt(0);
							// The viewer width is the target width for the image.
							int maxWidth = EPubDataViewer.getWidth();
							// Wider images are scaled down with the aspect ratio kept and the
							// original recycled. Example: 2000×1000 with width 1000 gives a ratio
							// of 0.5 and a 1000×500 bitmap.
							if(maxWidth < bitmapEnter.getWidth()){
								float imgSizeRatio;
								imgSizeRatio = (float)maxWidth/(float)bitmapEnter.getWidth();
								Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapEnter, maxWidth, (int)(bitmapEnter.getHeight()*imgSizeRatio), true);
								bitmapEnter.recycle();

								IMAGE_VIEW.setImageBitmap(scaledBitmap);
							}else{
								float imgSizeRatio;
								imgSizeRatio = (float)maxWidth/(float)bitmapEnter.getWidth();

								// Narrower images keep their bitmap but the view is stretched with
								// FIT_XY. Example: 500×300 with width 1000 gives a ratio of 2 and
								// a 1000×600 view.
								IMAGE_VIEW.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, (int)(bitmapEnter.getHeight()*imgSizeRatio)));
								IMAGE_VIEW.setScaleType(ImageView.ScaleType.FIT_XY);

								IMAGE_VIEW.setImageBitmap(bitmapEnter);
							}
							lay.addView(LAYOUT_PARAM);
						}catch(Exception ex){
							// On failure the bitmap is recycled unless the scaling branch already
							// did it.
							if(bitmapEnter != null && !bitmapEnter.isRecycled()){
								bitmapEnter.recycle();
							}
						}
					}
				}
				else if(dataType == DATA_TYPE.single_label){
					TextView TEXT_VIEW = (TextView)inflater.inflate(R.layout.lay_single_label, null);
					TEXT_VIEW.setText(DATA_BASE.getData());
					lay.addView(TEXT_VIEW);
				}else if(dataType == DATA_TYPE.label_date){
					String date, label;
					// label_date items must be LabelDate instances; the cast fails otherwise.
					LabelDate LABEL_DATE = (LabelDate) DATA_BASE;
					date = LABEL_DATE.getDate();
					label = LABEL_DATE.getLabel();

					RelativeLayout LAYOUT_PARAM = (RelativeLayout) inflater.inflate(R.layout.lay_label_date, null);
					TextView TEXT_VIEW_DATE = (TextView)LAYOUT_PARAM.getChildAt(0);
					TextView TEXT_VIEW_LABEL = (TextView)LAYOUT_PARAM.getChildAt(1);

					TEXT_VIEW_DATE.setText(date);
					TEXT_VIEW_LABEL.setText(label);
					lay.addView(LAYOUT_PARAM);
				}else if(dataType == DATA_TYPE.address_text){
					TextView TEXT_VIEW = (TextView)inflater.inflate(R.layout.lay_single_label, null);
					TEXT_VIEW.setText(DATA_BASE.getData());
					lay.addView(TEXT_VIEW);
				} else if(dataType==DATA_TYPE.address2_text) {
					TextView TEXT_VIEW=(TextView)inflater.inflate(R.layout.lay_single_label2, null);
					TEXT_VIEW.setText(DATA_BASE.getData());
					lay.addView(TEXT_VIEW);
				} else if(dataType == DATA_TYPE.tel){
					TextView tv = (TextView) inflater.inflate(R.layout.lay_single_data, null);
					tv.setText(DATA_BASE.getData());
					Linkify.addLinks(tv, Linkify.PHONE_NUMBERS);
					lay.addView(tv);
				}else if(dataType == DATA_TYPE.address_xy){
					// Resets the slot counter for single_idx and single_title.
					indexValue=0;
					boolean exception=false;
					LatLong LAT_LONG = (LatLong)DATA_BASE;
					// Bad coordinates are logged and skip the map instead of ending the draw.
					try{
						mLat = Double.parseDouble(LAT_LONG.getLat());
						mLongi = Double.parseDouble(LAT_LONG.getLongi());
					}catch(Exception e){
						EBookUtil.LogE(TAG, "error address_xy "+e.getMessage());
						exception=true;
					}
					if(!exception){
						float mapSizeRatio =(float)0.4;
						// The map is 40% of the viewer height and the full viewer width. Example:
						// height 2000 gives 800 px.
						float screenHeight =  EPubDataViewer.getHeight() * mapSizeRatio;
						float screenWidth =EPubDataViewer.getWidth();

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)screenWidth,(int)screenHeight);
						LinearLayout LAYOUT_PARAM = (LinearLayout) inflater.inflate(R.layout.lay_map, null);
						LAYOUT_PARAM.setLayoutParams(params);

						// Random id from 1 to 1000000 for the container, because the fragment
						// transaction attaches the map by container id.
						int mapid = (new Random().nextInt(1000000))+1;
						LAYOUT_PARAM.setId(mapid);

						SupportMapFragment mapFragment = SupportMapFragment.newInstance();
						LAYOUT_PARAM.setTag(mapFragment);
						// commit schedules the transaction, so the container is added to lay below
						// before the fragment is attached to it.
						FragmentTransaction transactionMap = context.getSupportFragmentManager().beginTransaction();
						transactionMap.add(LAYOUT_PARAM.getId(), mapFragment, "map");

						transactionMap.commit();
						// When the map is ready, a marker is placed and the camera moves to zoom
						// 16 on the coordinates held in the static fields.
						mapFragment.getMapAsync(new OnMapReadyCallback() {
							@Override
							public void onMapReady(GoogleMap googleMap) {
								googleMap.addMarker(new MarkerOptions().position(new LatLng(mLat, mLongi)).title("here"));
								googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLat, mLongi), 16));
							}
						});
						ViewGroup parent = (ViewGroup) lay.getParent().getParent();
						if(menuType == DataManager.MENU_TYPE.place_of_business){
							lay.addView(LAYOUT_PARAM);
						}else{
							if(dataType.equals(DATA_TYPE.address_xy)){
								lay.addView(LAYOUT_PARAM);
							}else{

								lay.addView(LAYOUT_PARAM,1);
							}
						}
					}
				}
				else{
					// remaining item types carry their data as JSON
					try{
						// Parsed once per item; a JSON failure skips only this item.
						final JSONObject JSON_OBJECT = new JSONObject(DATA_BASE.getData());

						if(dataType == DATA_TYPE.stamp_coupon){
							inflater.inflate(R.layout.lay_stamp_coupon, lay);
							ViewGroup LAYOUT_PARAM=(ViewGroup)lay.getChildAt(lay.getChildCount()-1);

							// The card shows only when start < now < end, both bounds exclusive.
							// The comparison is on strings, with slashes in the server dates
							// turned into dashes to match the current time string.
							String nowDate = EBookUtil.getCurrentDateTimeString();

							String compare1 = JSON_OBJECT.getString("start_date");
							String compare2 = JSON_OBJECT.getString("end_date");
							boolean nowDatePeriod = compare1.replace('/', '-').compareTo(nowDate) < 0 && compare2.replace('/', '-').compareTo(nowDate) > 0;
							LAYOUT_PARAM.setVisibility(nowDatePeriod?View.VISIBLE:View.GONE);

							final String stampTitle = JSON_OBJECT.getString("stamp_title");
							TextView TEXT_VIEW_NAME = (TextView) LAYOUT_PARAM.findViewById(R.id.textViewCouponName);
							TEXT_VIEW_NAME.setText(stampTitle);
							String dateRange = JSON_OBJECT.getString("start_date") + " ~ " + JSON_OBJECT.getString("end_date");
							TextView TEXT_VIEW_DATE = (TextView) LAYOUT_PARAM.findViewById(R.id.textViewExpDate);
							TEXT_VIEW_DATE.setText(dateRange);

							LAYOUT_PARAM.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View view){
									// The whole coupon JSON goes to the detail scene through a
									// static field.
									EBookMainTop.paramData = JSON_OBJECT.toString();
									context.ENTERPRISE_SCENE_LIST.performNext(DataManager.MENU_TYPE.stamp_coupon_detail, stampTitle);
								}
							});
						}
						else if(dataType == DATA_TYPE.stamp_coupon_detail) {
							inflater.inflate(R.layout.lay_stamp_coupon_detail, lay);
							final ViewGroup LAYOUT_PARAM = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);

							String
									bg_template=JSON_OBJECT.getString("bg_template"),
									stamp_template=JSON_OBJECT.getString("stamp_template"),
									stamp_language=JSON_OBJECT.getString("stamp_language");
							Object[] displayRule;
							// An unknown stamp_language or bg_template throws
							// IllegalArgumentException from the constructor.
							stampTheme = new StampTheme(context, bg_template, stamp_template, stamp_language, bitmapStampCustom);
							// Styles the layout and returns the rule array of Booleans read
							// through the INDEX_BOOLEAN_ constants below.
							displayRule = stampTheme.applyAboutStampCouponDetail(LAYOUT_PARAM);

							// Scaled to the screen width once the layout has a measured size.
							LAYOUT_PARAM.post(new Runnable(){
							   public void run(){
								   int screenWidth=InfoDisplay.getIns().getDisplayWidth(context);
								   EBookUtil.fitViewScaleToTargetSize(LAYOUT_PARAM, screenWidth, true, -1);
							   }
							});

							ViewGroup viewGroupStampParent = (ViewGroup) LAYOUT_PARAM.findViewById(R.id.layoutStamps);

							// stamp_on_count cells are shown, and the first stamp_seal_count of
							// them get a seal.
							final int stampCountOn = JSON_OBJECT.getInt("stamp_on_count");
							final int stampCountSealed = JSON_OBJECT.getInt("stamp_seal_count");
							final String stampCode = JSON_OBJECT.getString("stamp_code");

							// Walks cells from last to first. The row-major number uses the
							// current row's child count, so rows are taken to be equally long.
							for(int rowIndex = viewGroupStampParent.getChildCount() - 1; 0 <= rowIndex; rowIndex--) {
								ViewGroup viewGroupStampRow = (ViewGroup) viewGroupStampParent.getChildAt(rowIndex);
								for(int stampIndexInner = viewGroupStampRow.getChildCount() - 1; 0 <= stampIndexInner; stampIndexInner--) {
									// Example: with rows of 5, row 1 cell 2 is stamp 7.
									int stampIndex = rowIndex * viewGroupStampRow.getChildCount() + stampIndexInner;
									ViewGroup viewGroupStampCell = (ViewGroup) viewGroupStampRow.getChildAt(stampIndexInner);
									// Cells at or beyond stamp_on_count are hidden in the else
									// branch.
									if(stampIndex < stampCountOn) { // 개별 스탬프 그림자
										ViewAnimator viewAnimatorStampShadow = (ViewAnimator) ((ViewGroup) viewGroupStampCell.getChildAt(0)).getChildAt(0);
										// The first cell uses the first-cell rules even when it is
										// also the last cell, as with a single stamp.
										if(stampIndex == 0) {
											viewAnimatorStampShadow.setDisplayedChild(((Boolean) displayRule[StampTheme.INDEX_BOOLEAN_STAMP_BACK_IMAGE_CHANGE_FIRST]) ? 1 : 0);
											if((Boolean) displayRule[StampTheme.INDEX_BOOLEAN_SHOW_STAMP_NUMBER_FIRST]) {
												ViewGroup viewGroupStampText = (ViewGroup) ((ViewGroup) viewGroupStampCell.getChildAt(0)).getChildAt(1);
												TextView textViewStampNumber = (TextView) viewGroupStampText.getChildAt(0);
												textViewStampNumber.setText((stampIndex + 1) + "");
											}
										} else if(stampIndex == stampCountOn - 1) {
											viewAnimatorStampShadow.setDisplayedChild(((Boolean) displayRule[StampTheme.INDEX_BOOLEAN_STAMP_BACK_IMAGE_CHANGE_LAST]) ? 1 : 0);
											if((Boolean) displayRule[StampTheme.INDEX_BOOLEAN_SHOW_STAMP_NUMBER_LAST]) {
												ViewGroup viewGroupStampText = (ViewGroup) ((ViewGroup) viewGroupStampCell.getChildAt(0)).getChildAt(1);
												TextView textViewStampNumber = (TextView) viewGroupStampText.getChildAt(0);
												textViewStampNumber.setText((stampIndex + 1) + "");
												TextView textViewStampDone = (TextView) viewGroupStampText.getChildAt(1);
												textViewStampDone.setVisibility(View.VISIBLE);
											}
										} else {
											if((Boolean) displayRule[StampTheme.INDEX_BOOLEAN_SHOW_STAMP_NUMBER_MIDDLE]) {
												ViewGroup viewGroupStampText = (ViewGroup) ((ViewGroup) viewGroupStampCell.getChildAt(0)).getChildAt(1);
												TextView textViewStampNumber = (TextView) viewGroupStampText.getChildAt(0);
												textViewStampNumber.setText((stampIndex + 1) + "");
											}
										}

										// Sealed cells show the seal animator. Its child 1 is the
										// changed seal image when the rules ask for it on the
										// first or last cell.
										if(stampIndex < stampCountSealed) { // 개별 스탬프 도장
											ViewAnimator viewAnimatorStampSeal = (ViewAnimator) viewGroupStampCell.getChildAt(1);
											viewAnimatorStampSeal.setVisibility(View.VISIBLE);

											int stampSealImage = 0;
											if(stampIndex == 0) {
												if((Boolean) displayRule[StampTheme.INDEX_BOOLEAN_STAMP_SEAL_IMAGE_CHANGE_FIRST]) {
													stampSealImage = 1;
												}
											} else if(stampIndex == stampCountOn - 1) {
												if((Boolean) displayRule[StampTheme.INDEX_BOOLEAN_STAMP_SEAL_IMAGE_CHANGE_LAST]) {
													stampSealImage = 1;
												}
											}

											// remove returns true only on the first sealed cell
											// visited, and the loop runs backwards, so the
											// highest-numbered sealed cell animates. Example: 4
											// sealed stamps animate cell 3.
											if(stampCodeUpdated.remove(stampCode)) { // 이번에 등록된 스탬프의 도장이면
												viewAnimatorStampSeal.setInAnimation(context, R.anim.stamp_in);
												EBookMainTop.savingPointProcess(2);
											}

											viewAnimatorStampSeal.setDisplayedChild(stampSealImage);
										}
									} else { // 개별 스탬프 삭제
										// Hides cells beyond the stamp count.
										viewGroupStampCell.setVisibility(View.GONE);
									}
								}
							}

							String isEnable = JSON_OBJECT.getString("is_enable");
							// is_enable "1" enables My Coupon and disables registration.
							boolean enable = isEnable.equals("1");

							String dateNow = EBookUtil.getCurrentDateTimeString();
							String start_date = JSON_OBJECT.getString("start_date");
							String end_date = JSON_OBJECT.getString("end_date");
							// Same exclusive period test as the list card above.
							boolean nowDatePeriod = start_date.replace('/', '-').compareTo(dateNow) < 0 && end_date.replace('/', '-').compareTo(dateNow) > 0;

							View viewStampRegistration = LAYOUT_PARAM.findViewById(R.id.layoutStampRegistration);
							// Registration works only while the coupon is not yet enabled and the
							// current time is inside the period.
							viewStampRegistration.setEnabled(!enable && nowDatePeriod);

							String startDate = JSON_OBJECT.getString("start_date");
							TextView textViewDate1 = (TextView) LAYOUT_PARAM.findViewById(R.id.textViewDate1);
							textViewDate1.setText(startDate);

							String endDate = JSON_OBJECT.getString("end_date");
							TextView textViewDate2 = (TextView) LAYOUT_PARAM.findViewById(R.id.textViewDate2);
							textViewDate2.setText(endDate);

							String benefit = JSON_OBJECT.getString("stamp_benefit");
							TextView textViewBenefit = (TextView) LAYOUT_PARAM.findViewById(R.id.textViewCouponBenefit);
							textViewBenefit.setText(benefit);

							String careful = JSON_OBJECT.getString("stamp_careful");
							TextView textViewCareful = (TextView) LAYOUT_PARAM.findViewById(R.id.textViewCareful);
							textViewCareful.setText(careful);

							View viewMyCoupon = LAYOUT_PARAM.findViewById(R.id.buttonMyCoupon);
							viewMyCoupon.setEnabled(enable);

							viewStampRegistration.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// From API 23 on, a denied camera permission is requested
									// first; the QR reader starts only when permission is not
									// denied.
									if(Build.VERSION.SDK_INT >= 23 && context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) { // 단말 설정에서 권한해제 한 경우
										context.requestPermissions(new String[]{Manifest.permission.CAMERA}, EBookMainTop.REQUEST_PERMISSION_CAMERA);
									} else {
										context.startQrCodeReadActivity();
									}
								}
							});

							viewMyCoupon.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									context.showUseStampCouponConfirmDialog();
								}
							});

							// スタンプ履歴・マイクーポン
							View.OnClickListener onClickNext = new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// One listener serves both buttons: the history button id
									// picks the history scene, any other id the my-coupon scene,
									// and the button text becomes the next title.
									context.ENTERPRISE_SCENE_LIST.performNext(view.getId() == R.id.buttonStampHistory ? MENU_TYPE.stamp_show_history : MENU_TYPE.stamp_my_coupon, ((TextView) view).getText().toString());
								}
							};
							LAYOUT_PARAM.findViewById(R.id.buttonStampHistory).setOnClickListener(onClickNext);
							LAYOUT_PARAM.findViewById(R.id.buttonStampMyCoupon).setOnClickListener(onClickNext);
						} else if(dataType==DATA_TYPE.stamp_date_label) {
							inflater.inflate(R.layout.lay_stamp_date_label, lay);
							ViewGroup layout=(ViewGroup)lay.getChildAt(lay.getChildCount()-1);

							String data;
							TextView textView;

							data=JSON_OBJECT.getString("stamp_history_date");
							textView=(TextView)layout.findViewById(R.id.textViewDate);
							textView.setText(data);

							data=JSON_OBJECT.getString("stamp_history_label");
							textView=(TextView)layout.findViewById(R.id.textViewLabel);
							textView.setText(data);
						} else if(dataType==DATA_TYPE.stamp_my_coupon) {
							inflater.inflate(R.layout.lay_stamp_my_coupon, lay);
							ViewGroup layout=(ViewGroup)lay.getChildAt(lay.getChildCount()-1);

							String startDate = JSON_OBJECT.getString("start_date");
							String endDate = JSON_OBJECT.getString("end_date");
							String dateText = startDate+" ~ "+endDate;
							TextView textViewDate = (TextView) layout.findViewById(R.id.textViewExpDate);
							textViewDate.setText(dateText);

							layout.findViewById(R.id.buttonUse).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									context.showUseStampCouponConfirmDialog();
								}
							});
						} else if(dataType==DATA_TYPE.qna_content) {
							inflater.inflate(R.layout.lay_qna_content, lay);
							ViewGroup viewGroup=(ViewGroup)lay.getChildAt(lay.getChildCount()-1);

							try{
								String isOpen = JSON_OBJECT.getString("is_open");
								String text;
								int color;
								// is_open "0" and "1" show the waiting text in blue, and "2" shows
								// the answer text in red.
								switch(isOpen) {
									case "0":
									case "1":
										text = context.getString(R.string.qna_waiting);
										color = Color.BLUE;
										break;

									case "2":
										text = context.getString(R.string.qna_answer);
										color = Color.RED;
										break;

									// Any other value throws IllegalArgumentException, which the
									// JSONException catches let through.
									default:
										throw new IllegalArgumentException();
								}

								TextView textViewWaitAnswer = (TextView) viewGroup.findViewById(R.id.textViewWaitAnswer);
								textViewWaitAnswer.setText(text);
								viewGroup.findViewById(R.id.textViewWaitAnswer).setBackgroundColor(color);

								String title = JSON_OBJECT.getString("b_title");
								TextView textViewTitle = (TextView) viewGroup.findViewById(R.id.textViewTitle);
								textViewTitle.setText(title);

								String content = JSON_OBJECT.getString("b_content");
								TextView textViewContent = (TextView) viewGroup.findViewById(R.id.textViewContent);
								textViewContent.setText(content);

								String date = JSON_OBJECT.getString("date");
								TextView textViewDate = (TextView) viewGroup.findViewById(R.id.textViewDate);
								textViewDate.setText(date);

								// A JSON null answer hides the answer block.
								if(JSON_OBJECT.isNull("answer")) { // 現在回答していない
									viewGroup.findViewById(R.id.layoutAnswer).setVisibility(View.GONE);
								} else {
									String answer = JSON_OBJECT.getString("answer");
									TextView textViewAnswer = (TextView) viewGroup.findViewById(R.id.textViewAnswer);
									textViewAnswer.setText(answer);
								}

								// A long press offers deletion of this question by its idx.
								final String IDX = JSON_OBJECT.getString("idx");
								viewGroup.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View view) {
										context.showDeleteQuestionConfirmDialog(IDX);
										return true;
									}
								});
							} catch(JSONException e) {
								EBookUtil.LogE(TAG, "error " + e.getMessage());
							}
						}
					} catch(JSONException e) {
						EBookUtil.LogE(TAG, "error " + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Builds one img_set_first view. The image fits half the viewer width minus mImgSetGap. Images
	 * narrower than 65% of that limit are enlarged to the 65% width, and sizes in between are
	 * shown as they are. Padding is added on all sides, and the label text is set even when image
	 * loading fails.
	 */
	public static LinearLayout getImgSetFirstParLay(final DataBase da, LayoutInflater li, Context con){
		ImgFirstSet ifs = (ImgFirstSet)da;
		LinearLayout lay=(LinearLayout)li.inflate(R.layout.lay_img_set_first,null);
		try{
			ViewGroup childLay=(ViewGroup)lay.getChildAt(0);
			ImageView iv= (ImageView)childLay.getChildAt(0);

			// A null bitmap makes the getWidth call below throw; the catch logs it and the label
			// is still filled.
			Bitmap bitmapEnter =getImageBitmap(con, ifs.getData());
			// Example: viewer width 1080 and gap 30 give 510, and 65% of that is 331.
			int maxWidth = (int) (EPubDataViewer.getWidth()/2f) - mImgSetGap;
			int oneBigImgWidth = (int)(maxWidth*0.65f);
			EBookUtil.LogI(TAG,"drawEnterpriseChild bit width "+bitmapEnter.getWidth() + " max width " + maxWidth );
			// Wider than the limit: scaled down to the limit with the aspect ratio kept. Example:
			// 1020×600 with limit 510 gives 510×300, shown in a 520×310 view with padding 5.
			if(maxWidth < bitmapEnter.getWidth()){
				float imgSizeRatio;
				imgSizeRatio = (float)maxWidth/(float)bitmapEnter.getWidth();
				int scaledHeight = (int)(bitmapEnter.getHeight()*imgSizeRatio);
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapEnter, maxWidth, scaledHeight, true);
				bitmapEnter.recycle();

				// The view size includes padding on both sides so the scaled image fits inside the
				// padding.
				iv.setLayoutParams(new LinearLayout.LayoutParams(maxWidth+mImgSetPadding*2,
						scaledHeight+(mImgSetPadding*2)));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setPadding(mImgSetPadding, mImgSetPadding, mImgSetPadding, mImgSetPadding);
				iv.setImageBitmap(scaledBitmap);
			}else if(oneBigImgWidth>bitmapEnter.getWidth()){//이미지사이즈가 매우 작을경우 65%비율 확대
				float imgSizeRatio2;
				imgSizeRatio2 = (float)(oneBigImgWidth)/(float)bitmapEnter.getWidth();
				iv.setLayoutParams(new LinearLayout.LayoutParams(oneBigImgWidth+mImgSetPadding*2,
						(int)(bitmapEnter.getHeight()*imgSizeRatio2)+(mImgSetPadding*2)));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setPadding(mImgSetPadding, mImgSetPadding, mImgSetPadding, mImgSetPadding);
				iv.setImageBitmap(bitmapEnter);
			}else{
				iv.setLayoutParams(new LinearLayout.LayoutParams(bitmapEnter.getWidth()+mImgSetPadding*2, bitmapEnter.getHeight()+(mImgSetPadding*2)));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setPadding(mImgSetPadding, mImgSetPadding, mImgSetPadding, mImgSetPadding);
				iv.setImageBitmap(bitmapEnter);
			}
		}catch(Exception e){
			EBookUtil.LogE(TAG,"error drawEnterpriseChild img set "+e.getMessage());
		}
		TextView tv=(TextView) lay.getChildAt(1);
		tv.setText(ifs.getImgLabel());
		return lay;
	}

	/**
	 * Adds one image filling the parent's current width and height, stretched with FIT_XY. lay's
	 * parent must be a ScrollView; any failure, including a wrong parent type, is ignored without
	 * a log.
	 */
	public static void drawEnterpriseChildTemp(EBookMainTop context, LayoutInflater inflater, LinearLayout lay,int resId){
		try{
			ScrollView scroll = (ScrollView)lay.getParent();
			LinearLayout LAYOUT_PARAM = (LinearLayout) inflater.inflate(R.layout.lay_single_img, null);
			ImageView IMAGE_VIEW = (ImageView) LAYOUT_PARAM.getChildAt(0);

			IMAGE_VIEW.setLayoutParams(new LinearLayout.LayoutParams(scroll.getWidth(), scroll.getHeight()));
			IMAGE_VIEW.setScaleType(ImageView.ScaleType.FIT_XY);

			IMAGE_VIEW.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
			lay.addView(LAYOUT_PARAM);
		}catch(Exception e){
		}
	}

	/**
	 * Maps an image name to a File in the app's files directory under enterimages. It creates only
	 * the folder, not the file.
	 */
	public static File getImgFile(Context con, String name){
		String root = con.getFilesDir().getAbsolutePath() + "/enterimages";
		File rootImg = new File(root);
		if(!rootImg.exists()){
			rootImg.mkdir();
		}
		return new File(rootImg, name);
	}

	/**
	 * Deletes the cached copy if present; a missing file is not an error.
	 */
	public static void delImgFile(Context con, String name){
		File rmFile = getImgFile(con, name);
		if(rmFile.exists()){
			EBookUtil.LogI(TAG, "delImgFile "+name);
			rmFile.delete();
		}
	}

	/**
	 * Returns null for an empty name. Otherwise it tries the cached file under enterimages first
	 * and falls back to downloading by name; null when neither gives an image.
	 */
	public static Bitmap getImageBitmap(Context con,String name){
		// Stays null for empty names, cache misses that also fail to download, or undecodable
		// data.
		Bitmap bitmapEnter = null;
		if(TextUtils.isEmpty(name)){
			return bitmapEnter;
		}

		// Any read or decode failure is logged and leads to the download fallback.
		try{
			File imgFile = getImgFile(con, name);
			InputStream openFile = new FileInputStream(imgFile);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			bitmapEnter = BitmapFactory.decodeStream(openFile, null, opts);
			openFile.close();
		}catch(Exception e){
			EBookUtil.LogE(TAG,"error getCoverImage() "+e.getMessage());
		}
		if(bitmapEnter==null){
			EBookAddData ins = EBookAddData.getIns();
			bitmapEnter = EBookUtil.getBitmapResponseFromThread(ins.getUrlImage(name), ins.getParamImage(), null, true);
			if(bitmapEnter!=null){
				// Only downloaded bitmaps are marked as having no alpha; cached ones keep what the
				// decoder gave.
				bitmapEnter.setHasAlpha(false);
			}
		}
		return bitmapEnter;
	}

	/**
	 * Returns the text after the last slash. Example: "a/b/c.png" gives "c.png". With no slash,
	 * lastIndexOf gives -1 and the whole string comes back; null gives the empty string through
	 * the catch.
	 */
	public static String getOnlyFileName(String fullName){
		String fileName="";
		try{
			fileName = fullName.substring(fullName.lastIndexOf("/")+1);
		}catch(Exception e){}
		return fileName;
	}

	/**
	 * Clears the drawable's callback and the ImageView's image so the view no longer refers to the
	 * drawable.
	 */
	private static void stripImageView(ImageView iv){
		if(iv != null && iv.getDrawable() != null){
			iv.getDrawable().setCallback(null);
			iv.setImageDrawable(null);
			iv.getResources().flushLayoutCache();
			iv.destroyDrawingCache();
		}
	}

	/**
	 * free memory
	 * @param iv
	 */
	public static void recycleImgs(ImageView iv){
		// Only BitmapDrawable images are recycled. The view is stripped afterwards either way, and
		// the bitmap must not be drawn again after this.
		Drawable drawable = iv.getDrawable();
		if(drawable instanceof BitmapDrawable){
			BitmapDrawable bmd = (BitmapDrawable)drawable;
			Bitmap bmp = bmd.getBitmap();
			if(bmp != null && !bmp.isRecycled()){
				bmp.recycle();
				EBookUtil.LogI(TAG, "bitmap recycle ");
			}
		}
		stripImageView(iv);
	}

	/**
	 * free memory
	 */
	public static void recycleImgChild(ViewGroup vg){
		// Walks the whole view tree depth first and frees every ImageView it finds.
		View child;
		for(int i=0,size=vg.getChildCount(); i<size; i++){
			child = vg.getChildAt(i);
			if(child instanceof ViewGroup){
				recycleImgChild((ViewGroup) child);
			}else if(child instanceof ImageView){
				recycleImgs((ImageView) child);
			}
		}
	}

	/**
	 * Drops at most one entry from EBookData's enter list: the last single_img or img_set_first
	 * item whose data equals fileName. The file on disk is left alone; delImgFile deletes it.
	 */
	public static void removeImgFile(String fileName){
		try{
		ArrayList<DataBase> list = EBookData.getIns().getEnterDataList();
		if(list == null){
			return;
		}
		// Walks backwards so the entry nearest the end matches first, and break stops after one
		// removal.
		for(int i = list.size()-1; i > -1; i--){
			DataBase dataBase = list.get(i);
			if(dataBase.getType() == DataManager.DATA_TYPE.single_img){
				if(fileName.equals(dataBase.getData())){
					list.remove(i);
					break;
				}
			}else if(dataBase.getType() == DataManager.DATA_TYPE.img_set_first){
				if(fileName.equals(dataBase.getData())){
					list.remove(i);
					break;
				}
			}
		}
		}catch(Exception e){
			EBookUtil.LogE(TAG, "removeImgFile "+e.getMessage());
		}
	}

	/**
	 * Saves menu names to the "pref" preferences. Status_size holds the size of the whole list,
	 * and each single_name item is stored under KEY_MY_PREFERENCE plus its list position. Null or
	 * empty input writes nothing.
	 */
	public static void getMenuList(EBookMainTop context, ArrayList<DataBase> data){
		if(data == null){
			return;
		}
		int sizeList = data.size();
		if(sizeList<1){
			return;
		}

		prefs = context.getSharedPreferences("pref", context.MODE_PRIVATE);
		editor = prefs.edit();

		// Counts every item, not just single_name ones.
		editor.putInt("Status_size", sizeList);

		DataBase dataBase;
		for(int i = 0; i<sizeList; i++){
			dataBase = data.get(i);
			if(dataBase.getType() == DataManager.DATA_TYPE.single_name){
				editor.putString(KEY_MY_PREFERENCE + i, dataBase.getData());
				editor.commit();
			}
		}

	}

	/**
	 * Theme for the stamp coupon detail page. It maps stamp_language to a Locale, looks up
	 * resource ids by name through resources built for that locale, and creates the one supported
	 * ThemeLayout. Unknown language or background names throw IllegalArgumentException.
	 */
	public static class StampTheme{
		private Context context;
		private Locale locale;
		private String defPackage;

		public StampTheme(Context context, String bg_template, String stamp_template, String stamp_language, Bitmap bitmapStampCustom){
			this.context = context;

			switch(stamp_language){
				case "japan":
					this.locale = Locale.JAPANESE;
					break;

				case "english":
					this.locale = Locale.ENGLISH;
					break;

				case "china":
					this.locale = Locale.CHINESE;
					break;

				case "korea":
					this.locale = Locale.KOREAN;
					break;

				default:
					throw new IllegalArgumentException(stamp_language);
			}

			// getIdentifier lookups search this package.
			defPackage = context.getPackageName();

			// The custom stamp bitmap is wrapped with resources built for the theme locale;
			// without a bitmap the theme's own stamp drawables are used.
			Drawable drawableStampCustom = bitmapStampCustom == null ? null : new BitmapDrawable(EBookUtil.createNewResources(context, locale), bitmapStampCustom);
			// Called after the locale resources have been used, the same pairing apply uses at its
			// start and end.
			EBookUtil.createNewDefaultResources(context);

			switch(bg_template){
				case "original":
				case "bg_template2":
				case "bg_template3":
				case "bg_template4":
					themeLayouts[0] = new lay_stamp_coupon_detail(this, bg_template, stamp_template, drawableStampCustom);
					break;

				default:
					throw new IllegalArgumentException(bg_template);
			}
		}

		/**
		 * Holds one entry, the detail layout styling, filled by the constructor.
		 */
		private ThemeLayout[] themeLayouts = new ThemeLayout[1];
		/**
		 * Positions in the Boolean rule array returned by apply: number shown on the first, middle
		 * and last stamps, back image changed on the first and last, and seal image changed on the
		 * first and last. The arrays hold eight values; position 7 has no constant here.
		 */
		public static final int
				INDEX_BOOLEAN_SHOW_STAMP_NUMBER_FIRST = 0,
				INDEX_BOOLEAN_SHOW_STAMP_NUMBER_MIDDLE = 1,
				INDEX_BOOLEAN_SHOW_STAMP_NUMBER_LAST = 2,
				INDEX_BOOLEAN_STAMP_BACK_IMAGE_CHANGE_FIRST = 3,
				INDEX_BOOLEAN_STAMP_BACK_IMAGE_CHANGE_LAST = 4,
				INDEX_BOOLEAN_STAMP_SEAL_IMAGE_CHANGE_FIRST = 5,
				INDEX_BOOLEAN_STAMP_SEAL_IMAGE_CHANGE_LAST = 6;

		/**
		 * The theme constructor must have finished, since it fills slot 0.
		 */
		public Object[] applyAboutStampCouponDetail(ViewGroup viewGroupRoot){
			return themeLayouts[0].apply(viewGroupRoot);
		}

		/**
		 * Base for layout stylers; it keeps the parent's locale so apply can rebuild the locale
		 * resources.
		 */
		private abstract static class ThemeLayout{
			private Locale locale;

			protected Locale getLocale(){
				return locale;
			}

			/**
			 * Only the locale is kept here; subclasses use the template names themselves.
			 */
			public ThemeLayout(StampTheme parent, String bg_template, String stamp_template, Drawable drawableStampCustom){
				this.locale = parent.locale;
			}

			public abstract Object[] apply(ViewGroup vgLayParent);
		}

		/**
		 * Looks a resource up by name and type in the locale resources. getIdentifier returns 0
		 * when no resource has that name.
		 */
		public final int getResId(String name, String defType){
			return EBookUtil.createNewResources(context, locale).getIdentifier(name, defType, defPackage);
		}

		/**
		 * Styles lay_stamp_coupon_detail. Each field starts as a compiled R id and is replaced in
		 * the constructor by a name lookup for the chosen templates. A drawable id of 0 tells
		 * apply to hide that part.
		 */
		private static class lay_stamp_coupon_detail extends ThemeLayout{
			private int
				color_stamp_background=R.color.stamp_background,
				drawable_bg_top=R.drawable.bg_top,
				drawable_bg_stamp=R.drawable.bg_stamp_vol04,
				color_stamp_contents_box_background=R.color.stamp_contents_box_background,

				drawable_bg_num=R.drawable.bg_num,
				drawable_bg_num_done=R.drawable.bg_num_done,
				color_stamp_number_text=R.color.stamp_number_text,
				string_stamp_done=R.string.stamp_done,
				drawable_stamp1=R.drawable.stamp1,
				drawable_stamp2=R.drawable.stamp2,

				drawable_bg_qr_butt=R.drawable.bg_qr_butt,
				drawable_stamp_get=R.drawable.stamp_get,
				string_stamp_get=R.string.stamp_get,
				drawable_btn_butt_qr=R.drawable.btn_butt_qr,
				drawable_img_qr=R.drawable.img_qr_vol04,
				string_stamp_qr_code_read=R.string.stamp_qr_code_read,

				drawable_tit_01=R.drawable.tit_01,
				drawable_img_tit=R.drawable.img_tit_vol04,
				string_stamp_title1=R.string.stamp_title1,
				color_stamp_title123_text=R.color.stamp_title123_text,
				string_stamp_date1_title=R.string.stamp_date1_title,
				string_stamp_until=R.string.stamp_until,
				string_stamp_date2_title=R.string.stamp_date2_title,

				drawable_bg_normal=R.drawable.bg_normal,

				drawable_tit_02=R.drawable.tit_02,
				string_stamp_title2=R.string.stamp_title2,
				drawable_btn_butt_use=R.drawable.btn_butt_use,
				string_stamp_use=R.string.stamp_use,

				drawable_tit_03=R.drawable.tit_03,
				string_stamp_title3=R.string.stamp_title3,

				drawable_bg_bottom=R.drawable.bg_bottom;
			/**
			 * True only for bg_template4, which shows the title text in the title bars.
			 */
			private boolean needTitle123String;

			/**
			 * Eight Booleans picked by the stamp template and read through StampTheme's
			 * INDEX_BOOLEAN_ constants.
			 */
			private Object[] displayRule;
			/**
			 * When non-null, it replaces both stamp images in every cell.
			 */
			private Drawable drawableStampCustom;

			public lay_stamp_coupon_detail(StampTheme parent,
										    String bg_template, String stamp_template, Drawable drawableStampCustom){

				super(parent, bg_template, stamp_template, drawableStampCustom);

				// String ids are looked up by name through getResId, the same way as the template
				// resources.
				this.string_stamp_done = parent.getResId("stamp_done", "string");
				this.string_stamp_get = parent.getResId("stamp_get", "string");
				this.string_stamp_title1 = parent.getResId("stamp_title1", "string");
				this.string_stamp_date1_title = parent.getResId("stamp_date1_title", "string");
				this.string_stamp_until = parent.getResId("stamp_until", "string");
				this.string_stamp_date2_title = parent.getResId("stamp_date2_title", "string");
				this.string_stamp_title2 = parent.getResId("stamp_title2", "string");
				this.string_stamp_use = parent.getResId("stamp_use", "string");
				this.string_stamp_title3 = parent.getResId("stamp_title3", "string");

				// 背景
				switch(bg_template){
					// Each background template names its own colours and drawables. Entries set to
					// 0 mark parts that template lacks, such as the stamp backdrop, QR image,
					// title image or bottom image.
					case "original":
						this.color_stamp_background = parent.getResId("stamp_background", "color");
						this.drawable_bg_top = parent.getResId("bg_top", "drawable");
						this.drawable_bg_stamp = 0;
						this.color_stamp_contents_box_background = parent.getResId("stamp_contents_box_background", "color");
						this.drawable_bg_qr_butt = parent.getResId("bg_qr_butt", "drawable");
						this.drawable_stamp_get = parent.getResId("stamp_get", "drawable");
						this.drawable_btn_butt_qr = parent.getResId("btn_butt_qr", "drawable");
						this.drawable_img_qr = 0;
						this.string_stamp_qr_code_read = parent.getResId("stamp_qr_code_read", "string");
						this.drawable_tit_01 = parent.getResId("tit_01", "drawable");
						this.drawable_img_tit = 0;
						this.needTitle123String = false;
						this.color_stamp_title123_text = parent.getResId("stamp_title123_text", "color");
						this.drawable_bg_normal = parent.getResId("bg_normal", "drawable");
						this.drawable_tit_02 = parent.getResId("tit_02", "drawable");
						this.drawable_btn_butt_use = parent.getResId("btn_butt_use", "drawable");
						this.drawable_tit_03 = parent.getResId("tit_03", "drawable");
						this.drawable_bg_bottom = parent.getResId("bg_bottom", "drawable");
						break;

					case "bg_template2":
						this.color_stamp_background = parent.getResId("stamp_background_vol02", "color");
						this.drawable_bg_top = parent.getResId("bg_top_vol02", "drawable");
						this.drawable_bg_stamp = 0;
						this.color_stamp_contents_box_background = parent.getResId("stamp_contents_box_background_vol02", "color");
						this.drawable_bg_qr_butt = parent.getResId("bg_qr_butt_vol02", "drawable");
						this.drawable_stamp_get = parent.getResId("stamp_get_vol02", "drawable");
						this.drawable_btn_butt_qr = parent.getResId("btn_butt_qr_vol02", "drawable");
						this.drawable_img_qr = 0;
						this.string_stamp_qr_code_read = parent.getResId("stamp_qr_code_read_vol02", "string");
						this.drawable_tit_01 = parent.getResId("tit_01_vol02", "drawable");
						this.drawable_img_tit = 0;
						this.needTitle123String = false;
						this.color_stamp_title123_text = parent.getResId("stamp_title123_text_vol02", "color");
						this.drawable_bg_normal = parent.getResId("bg_normal_vol02", "drawable");
						this.drawable_tit_02 = parent.getResId("tit_02_vol02", "drawable");
						this.drawable_btn_butt_use = parent.getResId("btn_butt_use_vol02", "drawable");
						this.drawable_tit_03 = parent.getResId("tit_03_vol02", "drawable");
						this.drawable_bg_bottom = parent.getResId("bg_bottom_vol02", "drawable");
						break;

					case "bg_template3":
						this.color_stamp_background = parent.getResId("stamp_background_vol03", "color");
						this.drawable_bg_top = parent.getResId("bg_top_vol03", "drawable");
						this.drawable_bg_stamp = 0;
						this.color_stamp_contents_box_background = parent.getResId("stamp_contents_box_background_vol03", "color");
						this.drawable_bg_qr_butt = parent.getResId("bg_qr_butt_vol03", "drawable");
						this.drawable_stamp_get = parent.getResId("stamp_get_vol03", "drawable");
						this.drawable_btn_butt_qr = parent.getResId("btn_butt_qr_vol03", "drawable");
						this.drawable_img_qr = 0;
						this.string_stamp_qr_code_read = parent.getResId("stamp_qr_code_read_vol03", "string");
						this.drawable_tit_01 = parent.getResId("tit_01_vol03", "drawable");
						this.drawable_img_tit = 0;
						this.needTitle123String = false;
						this.color_stamp_title123_text = parent.getResId("stamp_title123_text_vol03", "color");
						this.drawable_bg_normal = parent.getResId("bg_normal_vol03", "drawable");
						this.drawable_tit_02 = parent.getResId("tit_02_vol03", "drawable");
						this.drawable_btn_butt_use = parent.getResId("btn_butt_use_vol03", "drawable");
						this.drawable_tit_03 = parent.getResId("tit_03_vol03", "drawable");
						this.drawable_bg_bottom = parent.getResId("bg_bottom_vol03", "drawable");
						break;

					case "bg_template4":
						this.color_stamp_background = parent.getResId("stamp_background_vol04", "color");
						this.drawable_bg_top = parent.getResId("bg_top_vol04", "drawable");
						this.drawable_bg_stamp = parent.getResId("bg_stamp_vol04", "drawable");
						this.color_stamp_contents_box_background = parent.getResId("stamp_contents_box_background_vol04", "color");
						this.drawable_bg_qr_butt = parent.getResId("bg_qr_butt_vol04", "drawable");
						this.drawable_stamp_get = 0;
						this.drawable_btn_butt_qr = parent.getResId("btn_butt_qr_vol04", "drawable");
						this.drawable_img_qr = parent.getResId("img_qr_vol04", "drawable");
						this.string_stamp_qr_code_read = parent.getResId("stamp_qr_code_read_vol04", "string");
						this.drawable_tit_01 = parent.getResId("tit_01_vol04", "drawable");
						this.drawable_img_tit = parent.getResId("img_tit_vol04", "drawable");
						this.needTitle123String = true;
						this.color_stamp_title123_text = parent.getResId("stamp_title123_text_vol04", "color");
						this.drawable_bg_normal = parent.getResId("bg_normal_vol04", "drawable");
						this.drawable_tit_02 = parent.getResId("tit_02_vol04", "drawable");
						this.drawable_btn_butt_use = parent.getResId("btn_butt_use_vol04", "drawable");
						this.drawable_tit_03 = parent.getResId("tit_03_vol04", "drawable");
						this.drawable_bg_bottom = 0;
						break;

					default:
						throw new IllegalArgumentException(bg_template);
				}

				// 図章
				if(stamp_template.equals("stamp_custom")){
					// A custom stamp takes the number styles and rules of the stamp template
					// matching its background. Example: bg_template3 uses stamp_template3.
					switch(bg_template){
						case "original":
							stamp_template = "original";
							break;

						case "bg_template2":
							stamp_template = "stamp_template2";
							break;

						case "bg_template3":
							stamp_template = "stamp_template3";
							break;

						case "bg_template4":
							stamp_template = "stamp_template4";
							break;

						default:
							throw new IllegalArgumentException(bg_template);
					}
				}
				// The stamp template sets the number backgrounds, number colour, stamp images and
				// display rules.
				switch(stamp_template){
					case "original":
						this.drawable_bg_num = parent.getResId("bg_num", "drawable");
						this.drawable_bg_num_done = parent.getResId("bg_num_done", "drawable");
						this.color_stamp_number_text = parent.getResId("stamp_number_text", "color");
						this.drawable_stamp1 = parent.getResId("stamp1", "drawable");
						this.drawable_stamp2 = parent.getResId("stamp2", "drawable");
						// Original stamps: numbers only on middle stamps, back image changed on
						// the first and last, and no seal image change.
						this.displayRule = new Object[]{
								false, true, false,
								true, true,
								false, false, false};
						break;

					case "stamp_template2":
						this.drawable_bg_num = parent.getResId("bg_num_vol02", "drawable");
						this.drawable_bg_num_done = parent.getResId("bg_num_done_vol02", "drawable");
						this.color_stamp_number_text = parent.getResId("stamp_number_text_vol02", "color");
						this.drawable_stamp1 = parent.getResId("stamp1_vol02", "drawable");
						this.drawable_stamp2 = parent.getResId("stamp2_vol02", "drawable");
						this.displayRule = new Object[]{
								true, true, true,
								false, true,
								true, false, false};
						break;

					case "stamp_template3":
						this.drawable_bg_num = parent.getResId("bg_num_vol03", "drawable");
						this.drawable_bg_num_done = parent.getResId("bg_num_done_vol03", "drawable");
						this.color_stamp_number_text = parent.getResId("stamp_number_text_vol03", "color");
						this.drawable_stamp1 = parent.getResId("stamp1_vol03", "drawable");
						this.drawable_stamp2 = parent.getResId("stamp2_vol03", "drawable");
						this.displayRule = new Object[]{
								true, true, true,
								false, true,
								false, false, false};
						break;

					case "stamp_template4":
						this.drawable_bg_num = parent.getResId("bg_num_vol04", "drawable");
						this.drawable_bg_num_done = parent.getResId("bg_num_done_vol04", "drawable");
						this.color_stamp_number_text = parent.getResId("stamp_number_text_vol04", "color");
						this.drawable_stamp1 = parent.getResId("stamp1_vol04", "drawable");
						this.drawable_stamp2 = parent.getResId("stamp2_vol04", "drawable");
						this.displayRule = new Object[]{
								true, true, false,
								false, true,
								false, false, true};
						break;

					default:
						throw new IllegalArgumentException(stamp_template);
				}

				// Stored last; apply checks it per cell to choose between the theme stamps and the
				// custom one.
				this.drawableStampCustom = drawableStampCustom;
			}

			/**
			 * Styles the detail layout by child position, so the children of
			 * lay_stamp_coupon_detail must stay in this order: 0 top, 1 and 3 stamp backdrops, 2
			 * stamp grid, 4 QR block, 5 dates, 6 and 8 separators, 7 use block, 9 third box, 10
			 * bottom. It returns the template's display rules.
			 */
			@Override
			public Object[] apply(ViewGroup vgLayParent){
				// Locale resources are rebuilt before styling and replaced by default resources
				// before returning.
				EBookUtil.createNewResources(vgLayParent.getContext(), getLocale());
				ViewGroup vg, vg0, vg1, vg2;

				// Every resource id set in this method must be non-zero unless a 0 check guards it
				// first.
				vgLayParent.setBackgroundResource(color_stamp_background);

				vgLayParent.getChildAt(0).setBackgroundResource(drawable_bg_top);
				// Without a backdrop both backdrop views are hidden. With one, both show it and
				// the grid's top and bottom margins are set to 0.
				if(drawable_bg_stamp == 0){
					vgLayParent.getChildAt(1).setVisibility(View.GONE);
					vgLayParent.getChildAt(3).setVisibility(View.GONE);
				}else{
					vgLayParent.getChildAt(1).setVisibility(View.VISIBLE);
					((ImageView)vgLayParent.getChildAt(1)).setImageResource(drawable_bg_stamp);

					{
						ViewGroup.MarginLayoutParams layoutParamMarginParent=(ViewGroup.MarginLayoutParams)vgLayParent.getChildAt(2).getLayoutParams();
						layoutParamMarginParent.topMargin=0;
						layoutParamMarginParent.bottomMargin=0;
						vgLayParent.getChildAt(2).setLayoutParams(layoutParamMarginParent);
					}

					vgLayParent.getChildAt(3).setVisibility(View.VISIBLE);
					((ImageView)vgLayParent.getChildAt(3)).setImageResource(drawable_bg_stamp);
				}
				vg = (ViewGroup) vgLayParent.getChildAt(2);
				vg.setBackgroundResource(color_stamp_contents_box_background);
				// The grid is rows of cells. Each cell holds a number block at child 0 and a stamp
				// pair at child 1, the same positions drawEnterpriseChild uses for the shadow and
				// seal animators.
				for(int i=0, size=vg.getChildCount(); i<size; i++){
					vg0 = (ViewGroup) vg.getChildAt(i);
					for(int j=0, size2=vg0.getChildCount(); j<size2; j++){
						vg1 = (ViewGroup) vg0.getChildAt(j);
						vg2 = (ViewGroup) vg1.getChildAt(0);
						vg2 = (ViewGroup) vg2.getChildAt(0);
						// The two number backgrounds are the children switched by the shadow
						// animator.
						vg2.getChildAt(0).setBackgroundResource(drawable_bg_num);
						vg2.getChildAt(1).setBackgroundResource(drawable_bg_num_done);

						// Number text and done label share the template's number colour.
						vg2 = (ViewGroup) vg1.getChildAt(0);
						vg2 = (ViewGroup) vg2.getChildAt(1);
						((TextView)vg2.getChildAt(0)).setTextColor(EBookUtil.getColor(vgLayParent.getContext(), color_stamp_number_text));
						((TextView)vg2.getChildAt(1)).setText(string_stamp_done);
						((TextView)vg2.getChildAt(1)).setTextColor(EBookUtil.getColor(vgLayParent.getContext(), color_stamp_number_text));

						vg2 = (ViewGroup) vg1.getChildAt(1);
						// Without a custom stamp, the theme's two stamp drawables are used.
						if(drawableStampCustom == null){
							vg2.getChildAt(0).setBackgroundResource(drawable_stamp1);
							vg2.getChildAt(1).setBackgroundResource(drawable_stamp2);
						}else{
							final View view0 = vg2.getChildAt(0);
							final View view1 = vg2.getChildAt(1);
							// Posted so the views have a laid-out size. Each is pinned to that
							// size before the custom drawable becomes its background.
							view0.post(new Runnable(){
								@Override
								public void run(){
									view0.setLayoutParams(new FrameLayout.LayoutParams(view0.getWidth(), view0.getHeight()));
									view1.setLayoutParams(new FrameLayout.LayoutParams(view1.getWidth(), view1.getHeight()));
									view0.setBackground(drawableStampCustom);
									view1.setBackground(drawableStampCustom);
								}
							});
						}
					}
				}
				// The QR block's stamp-get label is hidden when the template has no drawable for
				// it.
				vg = (ViewGroup) vgLayParent.getChildAt(4);
				vg.setBackgroundResource(drawable_bg_qr_butt);
				vg0 = (ViewGroup) vg.getChildAt(0);

				// A drawable_stamp_get of 0 hides that part, as in bg_template4.
				if(drawable_stamp_get == 0){
					vg0.setVisibility(View.GONE);
				}else{
					vg0.setVisibility(View.VISIBLE);
					vg0.getChildAt(1).setBackgroundResource(drawable_stamp_get);
					((TextView)vg0.getChildAt(1)).setText(string_stamp_get);
				}
				vg.getChildAt(1).setBackgroundResource(drawable_btn_butt_qr);

				// Child 1 is the QR button; its image is hidden when the template has none.
				vg0 = (ViewGroup) vg.getChildAt(1);
				if(drawable_img_qr == 0){
					vg0.getChildAt(0).setVisibility(View.GONE);
				}else{
					vg0.getChildAt(0).setVisibility(View.VISIBLE);
					((ImageView)vg0.getChildAt(0)).setImageResource(drawable_img_qr);
				}
				((TextView)vg0.getChildAt(1)).setText(string_stamp_qr_code_read);

				// Date box: title bar, start date heading, "until" text, end date heading and a
				// second "until" text.
				vg = (ViewGroup) vgLayParent.getChildAt(5);
				vg.setBackgroundResource(color_stamp_contents_box_background);
				applyForTitle123Layout((ViewGroup) vg.getChildAt(0), drawable_tit_01, string_stamp_title1);
				((TextView)vg.getChildAt(1)).setText(string_stamp_date1_title);
				vg0 = (ViewGroup) vg.getChildAt(2);
				((TextView)vg0.getChildAt(1)).setText(string_stamp_until);
				((TextView)vg.getChildAt(3)).setText(string_stamp_date2_title);
				vg0 = (ViewGroup) vg.getChildAt(4);
				((TextView)vg0.getChildAt(1)).setText(string_stamp_until);

				// Separator between the date box and the use box.
				vgLayParent.getChildAt(6).setBackgroundResource(drawable_bg_normal);

				vg = (ViewGroup) vgLayParent.getChildAt(7);
				vg.setBackgroundResource(color_stamp_contents_box_background);
				applyForTitle123Layout((ViewGroup) vg.getChildAt(0), drawable_tit_02, string_stamp_title2);
				vg.getChildAt(2).setBackgroundResource(drawable_btn_butt_use);
				((TextView)vg.getChildAt(2)).setText(string_stamp_use);

				vgLayParent.getChildAt(8).setBackgroundResource(drawable_bg_normal);

				vg = (ViewGroup) vgLayParent.getChildAt(9);
				vg.setBackgroundResource(color_stamp_contents_box_background);
				applyForTitle123Layout((ViewGroup) vg.getChildAt(0), drawable_tit_03, string_stamp_title3);

				// bg_template4 sets no bottom image, so the bottom part is hidden.
				if(drawable_bg_bottom == 0){
					vgLayParent.getChildAt(10).setVisibility(View.GONE);
				}else{
					vgLayParent.getChildAt(10).setVisibility(View.VISIBLE);
					vgLayParent.getChildAt(10).setBackgroundResource(drawable_bg_bottom);
				}

				// Switches back to default resources before returning the rules.
				EBookUtil.createNewDefaultResources(vgLayParent.getContext());

				// This template's rule array, not a copy.
				return displayRule;
			}

			/**
			 * Styles a title bar: background drawable, optional title image, and title text only
			 * when needTitle123String is set.
			 */
			private void applyForTitle123Layout(ViewGroup viewGroup, int drawableRes, int stringTitle){
				viewGroup.setBackgroundResource(drawableRes);
				// An image id of 0 hides the image view.
				if(drawable_img_tit == 0){
					viewGroup.getChildAt(0).setVisibility(View.GONE);
				}else{
					viewGroup.getChildAt(0).setVisibility(View.VISIBLE);
					((ImageView)viewGroup.getChildAt(0)).setImageResource(drawable_img_tit);
				}
				// Only bg_template4 shows the text; the others hide it.
				if(needTitle123String){
					((TextView)viewGroup.getChildAt(1)).setText(stringTitle);
					((TextView)viewGroup.getChildAt(1)).setTextColor(EBookUtil.getColor(viewGroup.getContext(), color_stamp_title123_text));
					viewGroup.getChildAt(1).setVisibility(View.VISIBLE);
				}else{
					viewGroup.getChildAt(1).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * One photogallery cell. text0 comes from image_url, text1 from image_url2, and bitmap stays
	 * null until its download completes.
	 */
	public static class PhotogalleryListElement{
		public String text0;
		public String text1;
		public Bitmap bitmap;
	}
}
