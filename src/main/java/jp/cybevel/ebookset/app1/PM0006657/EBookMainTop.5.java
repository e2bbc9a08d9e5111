package jp.cybevel.ebookset.app1.PM0006657;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.FooterMenuData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.ImageLoader;

/**
 * Main screen activity. initView looks up and wires the footer, library, category, search, board
 * and enterprise views, then applies the theme named in EBookEnterpr.themeColor.
 */
public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

	private ImageView btnBussiness;
	private ImageView btnCategory;
	private ImageView btnMail;
	private ImageView btnNews;
	private ImageView btnOkaBussiness;
	private ImageView btnOkaCustomer;
	private ImageView btnOkaHomepage;
	private ImageView btnOkaLineUp;
	private ImageView btnOkaNews;
	private ImageView btnOkaQuestion;
	private ImageView btnOverView;
	private ImageView btnQuestion;
	FooterMenuData footerMenuData1;
	FooterMenuData footerMenuData2;
	FooterMenuData footerMenuData3;
	FooterMenuData footerMenuData4;
	private ImageView imgMenu1;
	private ImageView imgMenu2;
	private ImageView imgMenu3;
	private ImageView imgMenu4;
	private ImageView imgMenu5;
	private LinearLayout layBoardContent;
	private ScrollView layEnterScv;
	private LinearLayout layWebview;
	private BaseBoardAdapter mBoardAdapter;
	/**
	 * Row data for mListViewBoard; its order must match the rows on screen.
	 */
	private ArrayList<BoardData> mBoardList;
	private View mBtnBoardBack;
	private View mBtnBottomCompanyInfo;
	private View mBtnBottomHome;
	private View mBtnBottomLib;
	private View mBtnBottomMenu;
	private View mBtnBottomMyBook;
	private Button mBtnCategory;
	private CategotyAdapter mCategoryAdapter;
	private EditText mEditPageSearch;
	private ArrayList<HashMap<String, String>> mImageMenuList;
	private ImageButton mImgBtnConfirm;
	private ImageButton mImgBtnDisplay;
	private ImageButton mImgBtnPageDown;
	private ImageButton mImgBtnPageLeft;
	private ImageButton mImgBtnPageRight;
	private ImageButton mImgBtnPageUp;
	private ImageButton mImgBtnPlaceBack;
	private ImageButton mImgBtnSearch;
	private ImageView mImgImage;
	private LayoutInflater mInflater;
	private View mLayBack;
	private View mLayBoard;
	private View mLayCate;
	private View mLayEnterprise;
	private View mLayLib;
	private View mLayLineUp;
	private View mLayMove;
	private View mLayMovie;
	private View mLaySearch;
	private LinearLayout mLaySubBottom;
	private LinearLayout mLaySubTop;
	private View mLinBoardDetail;
	private View mLinBoardList;
	private LinearLayout mLinCateAll;
	private View mLinImageDetail;
	private LinearLayout mLinLayEnterContent;
	private LinearLayout mLinearLayLibrary;
	private LinearLayout mLinearLayLibraryList;
	private LinearLayout mLinearLayLibraryMovie;
	private ListView mListViewBoard;
	private ListView mListViewCategory;
	private Bitmap mMovieBitmap;
	private View mRelLibTopMenu;
	private View mRelMyLibTopMenu;
	private View mRelMyLibTopMenuEdit;
	private TextView mTxtBoardContent;
	private TextView mTxtBoardDate;
	private TextView mTxtBoardTitle;
	TextView mTxtCateTitle;
	private TextView mTxtEnterTitle;
	private TextView mTxtImageContent;
	TextView mTxtMainTitle;
	TextView mTxtMyLibTitle;
	private HashMap<String, Object> mapThemeColor;
	private TextView tvMenu1;
	private TextView tvMenu2;
	private TextView tvMenu3;
	private TextView tvMenu4;
	/**
	 * Starts in board mode; decides how taps in mListViewBoard are handled.
	 */
	private boolean isBoard = true;
	private View.OnClickListener mListener;
	private View.OnClickListener mListenerSnd;
	AdapterView.OnItemClickListener mCategoryItemListener;

	/**
	 * Called after mListener, mListenerSnd and mCategoryItemListener are assigned, because each
	 * setOnClickListener call below passes the field's value at that moment. A listener assigned
	 * later never reaches these views, and a null one leaves them without a click handler.
	 */
	private void initView() {

		layEnterScv = (ScrollView) findViewById(R.id.layEnterScv);
		layWebview = (LinearLayout) findViewById(R.id.layWebview);
		// A new map is made on every call. Only the key "color" is ever put, and the map stays
		// empty when themeColor is null or unrecognised.
		mapThemeColor = new HashMap<String, Object>();
		ArrayList<HashMap<String, String>> footerList = null;
		// The intent itself is not read. A non-null intent only allows the static
		// EBookEnterpr.footerList to be used.
		if (!(getIntent() == null)) {
			footerList = EBookEnterpr.footerList;
		}
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBtnBottomHome = findViewById(R.id.lay_bottom_home);
		mBtnBottomHome.setOnClickListener(mListener);
		mBtnBottomCompanyInfo = findViewById(R.id.lay_bottom_company_info);
		mBtnBottomCompanyInfo.setOnClickListener(mListener);
		mBtnBottomLib = findViewById(R.id.lay_bottom_catalog);
		mBtnBottomLib.setOnClickListener(mListener);
		mBtnBottomMyBook = findViewById(R.id.lay_bottom_mybook);
		mBtnBottomMyBook.setOnClickListener(mListener);
		mBtnBottomMenu = findViewById(R.id.lay_bottom_menu);
		mBtnBottomMenu.setOnClickListener(mListener);
		// The footer needs at least four entries; get(0) to get(3) throw IndexOutOfBoundsException
		// on a shorter list. When footerList is null, imgMenu1..5 and tvMenu1..4 are never looked
		// up and stay null, so the "white" theme below, which uses them, depends on this branch
		// having run.
		if(footerList != null) {
			footerMenuData1 = getFooterMenu(footerList.get(0));
			footerMenuData2 = getFooterMenu(footerList.get(1));
			footerMenuData3 = getFooterMenu(footerList.get(2));
			footerMenuData4 = getFooterMenu(footerList.get(3));
			// The touch listener reads these tags back to find the pressed and normal drawables,
			// so the tags must be set before any touch arrives.
			mBtnBottomHome.setTag(footerMenuData1);
			mBtnBottomCompanyInfo.setTag(footerMenuData2);
			mBtnBottomLib.setTag(footerMenuData3);
			mBtnBottomMyBook.setTag(footerMenuData4);
			// swaps the footer icon between its pressed and normal image while touched
			View.OnTouchListener listener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Assumes every footer view is a ViewGroup whose first child is the icon
					// ImageView and whose tag is a FooterMenuData. Both are set just above for the
					// four views this listener is attached to.
					ImageView view = (ImageView) ((ViewGroup) v).getChildAt(0);
					FooterMenuData mdata = (FooterMenuData) v.getTag();
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							view.setImageDrawable(mdata.getOvDrawble());
							break;
						case MotionEvent.ACTION_UP:
							view.setImageDrawable(mdata.getNomalDrawble());
							break;

						default:
							break;
					}
					// Returning false leaves the event unconsumed, so the click listener set on
					// the same view still fires after the image swap.
					return false;
				}
			};
			mBtnBottomHome.setOnTouchListener(listener);
			mBtnBottomCompanyInfo.setOnTouchListener(listener);
			mBtnBottomLib.setOnTouchListener(listener);
			mBtnBottomMyBook.setOnTouchListener(listener);
			imgMenu1 = (ImageView) findViewById(R.id.img_bottom_menu1);
			imgMenu1.setImageDrawable(footerMenuData1.getNomalDrawble());
			imgMenu2 = (ImageView) findViewById(R.id.img_bottom_menu2);
			imgMenu2.setImageDrawable(footerMenuData2.getNomalDrawble());
			imgMenu3 = (ImageView) findViewById(R.id.img_bottom_menu3);
			imgMenu3.setImageDrawable(footerMenuData3.getNomalDrawble());
			imgMenu4 = (ImageView) findViewById(R.id.img_bottom_menu4);
			imgMenu4.setImageDrawable(footerMenuData4.getNomalDrawble());
			imgMenu5 = (ImageView) findViewById(R.id.img_bottom_menu5);

			tvMenu1 = (TextView) findViewById(R.id.tv_bottom_menu1);
			tvMenu1.setText(footerMenuData1.getTitle());
			tvMenu2 = (TextView) findViewById(R.id.tv_bottom_menu2);
			tvMenu2.setText(footerMenuData2.getTitle());
			tvMenu3 = (TextView) findViewById(R.id.tv_bottom_menu3);
			tvMenu3.setText(footerMenuData3.getTitle());
			tvMenu4 = (TextView) findViewById(R.id.tv_bottom_menu4);
			tvMenu4.setText(footerMenuData4.getTitle());
		}

		mLayLib = findViewById(R.id.lay_lib);

		mLayLineUp = findViewById(R.id.lay_lineup);
		mLayCate = findViewById(R.id.lay_category);
		mLaySearch = findViewById(R.id.lay_search);
		mLayMove = findViewById(R.id.lay_move);
		mLayMovie = findViewById(R.id.page_movie);
		mLayBoard = findViewById(R.id.page_board);
		mLayEnterprise = findViewById(R.id.page_enterprise);
		mLayBack = findViewById(R.id.lay_back);

		mLinearLayLibrary = (LinearLayout) findViewById(R.id.linear_library);
		mLinearLayLibraryList = (LinearLayout) findViewById(R.id.linear_library_list);
		mLinearLayLibraryMovie = (LinearLayout) findViewById(R.id.linear_library_movie);
		// The movie cover is decoded once here and kept in mMovieBitmap.
		mMovieBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.movie_cover);
		mLinLayEnterContent = (LinearLayout) findViewById(R.id.lay_enterprise_content);
		mLaySubTop = (LinearLayout)findViewById(R.id.lay_sub_top);
		mLaySubBottom = (LinearLayout)findViewById(R.id.lay_sub_bottom);

		mTxtEnterTitle = (TextView) findViewById(R.id.txt_enterprise_title);
		mTxtCateTitle = (TextView) findViewById(R.id.txt_cate_title);
		mTxtMainTitle = (TextView) findViewById(R.id.txt_main_title);
		mTxtMyLibTitle = (TextView) findViewById(R.id.txt_title_mybook);
		mRelMyLibTopMenuEdit = findViewById(R.id.rellay_mybook_act_menu_edit);
		mRelMyLibTopMenu = findViewById(R.id.rellay_mybook_act_menu_default);
		mRelLibTopMenu = findViewById(R.id.rel_Lib_top_menu);
		findViewById(R.id.pageMyBooksBtnEdit).setOnClickListener(mListener);
		findViewById(R.id.imgbtn_mybook_act_confirm).setOnClickListener(mListener);
		findViewById(R.id.imgbtn_mybook_act_move).setOnClickListener(mListener);
		findViewById(R.id.imgbtn_mybook_act_del).setOnClickListener(mListener);
		findViewById(R.id.pageMyBooksBtnCollection).setOnClickListener(mListener);

		mBtnCategory = (Button) findViewById(R.id.pageLibMenuBtnCategory);
		mBtnCategory.setOnClickListener(mListener);
		findViewById(R.id.pageLibMenuBtnLineup).setOnClickListener(mListener);
		mImgBtnDisplay = (ImageButton) findViewById(R.id.pageLibMenuBtnDisplay);
		mImgBtnDisplay.setOnClickListener(mListener);
		mImgBtnSearch = (ImageButton) findViewById(R.id.pageLibMenuBtnSearch);
		mImgBtnSearch.setOnClickListener(mListener);
		mImgBtnPageLeft = (ImageButton) findViewById(R.id.pageLibBtnMoveLeft);
		mImgBtnPageRight = (ImageButton) findViewById(R.id.pageLibBtnMoveRight);
		mImgBtnPageUp = (ImageButton) findViewById(R.id.pageLibBtnMoveUp);
		mImgBtnPageDown = (ImageButton) findViewById(R.id.pageLibBtnMoveDown);
		mImgBtnPlaceBack = (ImageButton) findViewById(R.id.place_back_btn);
		mImgBtnConfirm = (ImageButton) findViewById(R.id.imageButtonConfirm);
		mImgBtnPageLeft.setOnClickListener(mListener);
		mImgBtnPageRight.setOnClickListener(mListener);
		mImgBtnPageUp.setOnClickListener(mListener);
		mImgBtnPageDown.setOnClickListener(mListener);
		mImgBtnPlaceBack.setOnClickListener(mListener);
		mImgBtnConfirm.setOnClickListener(mListener);

		findViewById(R.id.pageLineupBtnBack).setOnClickListener(mListenerSnd);
		findViewById(R.id.pageLineupBtnView).setOnClickListener(mListenerSnd);
		findViewById(R.id.pageLineupBtnDate).setOnClickListener(mListenerSnd);
		findViewById(R.id.pageLineupBtnTitle).setOnClickListener(mListenerSnd);

		mListViewCategory = (ListView) findViewById(R.id.list_category);
		findViewById(R.id.pageCategoryBtnBack).setOnClickListener(mListenerSnd);
		mLinCateAll = (LinearLayout) findViewById(R.id.linlay_category_all);
		mLinCateAll.setOnClickListener(mListenerSnd);
		mCategoryAdapter = new CategotyAdapter();
		mListViewCategory.setOnItemClickListener(mCategoryItemListener);

		mEditPageSearch = (EditText) findViewById(R.id.pageSearchTxtSearch);
		findViewById(R.id.pageSearchBtnSearch).setOnClickListener(mListenerSnd);
		findViewById(R.id.pageSearchBtnBack).setOnClickListener(mListenerSnd);

		mTxtBoardTitle = (TextView) findViewById(R.id.txt_board_detail_title);
		mTxtBoardDate = (TextView) findViewById(R.id.txt_board_detail_date);
		mTxtBoardContent = (TextView) findViewById(R.id.txt_board_content);
		mTxtImageContent = (TextView) findViewById(R.id.txt_image_content);
		mImgImage = (ImageView) findViewById(R.id.img_image_img);
		mLinBoardDetail = findViewById(R.id.lin_board_detail);
		mLinImageDetail = findViewById(R.id.lin_image_detail);
		mLinBoardList = findViewById(R.id.lay_board_list);
		mBtnBoardBack = findViewById(R.id.btn_board_back);
		mBtnBoardBack.setOnClickListener(mListenerSnd);
		mListViewBoard = (ListView) findViewById(R.id.list_board);
		layBoardContent = (LinearLayout) findViewById(R.id.lay_board_content);

		btnBussiness = (ImageView)findViewById(R.id.btnBusiness);
		btnQuestion = (ImageView)findViewById(R.id.btnQuestion);
		btnCategory = (ImageView)findViewById(R.id.btnCategory);
		btnNews = (ImageView)findViewById(R.id.btnNews);
		btnMail = (ImageView)findViewById(R.id.btnMail);
		btnOverView = (ImageView)findViewById(R.id.btnOverview);

		btnOkaBussiness = (ImageView)findViewById(R.id.btnokaBusiness);
		btnOkaLineUp = (ImageView)findViewById(R.id.btnOkaLineUp);
		btnOkaQuestion = (ImageView)findViewById(R.id.btnOkaQna);
		btnOkaNews = (ImageView)findViewById(R.id.btnOkaNews);
		btnOkaCustomer = (ImageView)findViewById(R.id.btnOkaCustomer);
		btnOkaHomepage = (ImageView)findViewById(R.id.btnOkaHomepage);

		btnBussiness.setOnClickListener(mListener);
		btnQuestion.setOnClickListener(mListener);
		btnCategory.setOnClickListener(mListener);
		btnNews.setOnClickListener(mListener);
		btnMail.setOnClickListener(mListener);
		btnOverView.setOnClickListener(mListener);

		btnOkaBussiness.setOnClickListener(mListener);
		btnOkaLineUp.setOnClickListener(mListener);
		btnOkaQuestion.setOnClickListener(mListener);
		btnOkaNews.setOnClickListener(mListener);
		btnOkaCustomer.setOnClickListener(mListener);
		btnOkaHomepage.setOnClickListener(mListener);

		initBoardBtn();

		// EBookData.IS_BOARD_CONTENT picks the board adapter class. Both are used through the
		// BaseBoardAdapter field.
		if (EBookData.IS_BOARD_CONTENT) {

			mBoardAdapter = new BoardContentAdapter();
		} else {

			mBoardAdapter = new BoardAdapter();
		}

		mListViewBoard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings({ "deprecation", "unchecked" })
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// isBoard picks how a tap is handled. When true, the row is a board post opened
				// into the detail view. When false, position indexes mImageMenuList and the image
				// detail is shown instead.
				if(isBoard) {
					// Expects each board row to be a LinearLayout with the title TextView as child
					// 0 and the date TextView as child 1. The title's tag carries the body text as
					// a String.
					LinearLayout viewGroup = (LinearLayout) view;
					TextView title = (TextView) viewGroup.getChildAt(0);
					TextView date = (TextView) viewGroup.getChildAt(1);
					mTxtBoardTitle.setText(title.getText());
					mTxtBoardDate.setText(date.getText());
					// A null result from getHtmlText means the tag is shown as plain text.
					// Otherwise it is rendered as HTML, and LinkMovementMethod makes its links
					// tappable.
					String text = EBookUtil.getHtmlText((String) title.getTag());
					if(text == null) {
						mTxtBoardContent.setText((String) title.getTag());
					} else {
						mTxtBoardContent.setText(Html.fromHtml(text));
						mTxtBoardContent.setMovementMethod(LinkMovementMethod.getInstance());
					}
					TextView tv = mTxtBoardContent;
					// Clearing and re-adding the text view drops the images of the previously
					// opened item. The text stays the first child and this item's images are
					// appended after it in list order.
					layBoardContent.removeAllViews();
					layBoardContent.addView(tv);

					List<String> listUrls = null;

					// position indexes mBoardList directly, so mBoardList must stay in the same
					// order and length as the rows shown by mListViewBoard. A new ImageLoader is
					// made for each image.
					for (int i = 0; i < mBoardList.get(position).getImage().size(); ++i) {

						final ImageView imgImage = new ImageView(layBoardContent.getContext());
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// Layout margins are in pixels, so these gaps do not scale with screen
						// density.
						param.leftMargin = 10;
						param.rightMargin = 10;
						param.topMargin = 5;
						param.bottomMargin = 5;
						imgImage.setLayoutParams(param);
						ImageLoader imgLoader = new ImageLoader(getApplicationContext());
						imgLoader.DisplayImage(mBoardList.get(position).getImage().get(i), 0,
								imgImage);

						layBoardContent.addView(imgImage);


						// Image URLs are matched to images by index. When this list is shorter
						// than getImage(), the extra images get no tap action, and an empty entry
						// also means no action for that image.
						listUrls = mBoardList.get(position).getImageUrl();

						if (listUrls.size() > i) {

							if (!listUrls.get(i).isEmpty()) {

								String url = listUrls.get(i);
								String[] buff = listUrls.get(i).split("://");

								if (buff.length >= 2 && !buff[1].isEmpty()) {
									// tapping the image opens the link, dials or starts an SMS by its scheme
									final Intent intent = new Intent();

									switch (buff[0]) {
									case "http":
									case "https":
										intent.setAction("android.intent.action.VIEW").setData(
												Uri.parse(url));
										break;
									case "tel":
										intent.setAction("android.intent.action.DIAL").setData(
												Uri.parse("tel:" + buff[1]));
										break;
									case "sms":
										intent.setAction("android.intent.action.VIEW")
												.setType("vnd.android-dir/mms-sms")
												.putExtra("address", buff[1]);
										break;
									}

									imgImage.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											startActivity(intent);
										}
									});
								}
							}
						}
					}

					// Runs after the text and all images have been added, so the detail is built
					// before it is shown.
					setBoardDetail(true);
				} else {

					// Image mode shows only the image detail and the back button, hiding both the
					// board detail and the list.
					mLinBoardDetail.setVisibility(View.GONE);
					mLinImageDetail.setVisibility(View.VISIBLE);
					mLinBoardList.setVisibility(View.GONE);
					mBtnBoardBack.setVisibility(View.VISIBLE);

					// Entries of mImageMenuList use the keys "single_data", "single_img" and
					// "single_title". A missing key yields null from the map.
					HashMap<String, String> hmp = mImageMenuList.get(position);
					mTxtImageContent.setText(hmp.get("single_data"));
					ImageLoader imgLoader = new ImageLoader(getApplicationContext());
					imgLoader.DisplayImage(hmp.get("single_img"), 0, mImgImage);

					TextView mTxt = (TextView)findViewById(R.id.board_title);
					mTxt.setText(hmp.get("single_title"));
				}
			}

		});

		// On large screens the main title is shown but starts empty; on other screens it is
		// hidden.
		if(EBookDataViewer.isLargeScreen()) {
			mTxtMainTitle.setVisibility(View.VISIBLE);
			mTxtMainTitle.setText("");
		} else {
			mTxtMainTitle.setVisibility(View.GONE);
		}

		RelativeLayout lyt1 = (RelativeLayout) findViewById(R.id.lay_cate_top);
		RelativeLayout lyt2 = (RelativeLayout) findViewById(R.id.lay_search_top);
		RelativeLayout lyt3 = (RelativeLayout) findViewById(R.id.lay_lineup_top);
		LinearLayout xxx3 = (LinearLayout) findViewById(R.id.lay_main_bottom);
		RelativeLayout lyt5 = (RelativeLayout) findViewById(R.id.lay_board_top);
		RelativeLayout lyt6 = (RelativeLayout) findViewById(R.id.lay_enterpr_top);
		RelativeLayout lyt7 = (RelativeLayout) findViewById(R.id.lay_movie_top);
		FrameLayout mybook = (FrameLayout)findViewById(R.id.lay_mybook_top);
		TextView txtborad = (TextView)findViewById(R.id.board_title);
		TextView txtmovie = (TextView)findViewById(R.id.movie_title);
		// Default movie title colour; every theme case except "base" overrides it.
		txtmovie.setTextColor(Color.parseColor("#FF9C5007"));

		// A switch on a null String throws NullPointerException, hence the guard. An unrecognised
		// theme name falls to default and leaves the layout's own backgrounds and colours.
		if(!(EBookEnterpr.themeColor == null)){
			switch (EBookEnterpr.themeColor) {

			case "base":
				mapThemeColor.put("color","#ffba6711");
				mBtnBottomHome.setBackgroundColor(Color.parseColor("#ffba6711"));
				// Only the Home footer button gets the accent; the other footer buttons are
				// cleared to transparent.
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				xxx3.setBackgroundResource(R.drawable.viewer_back_bar_bottom);
				break;
			case "walnut":
				// xxx3 is given a background again further down in this case, and the later call
				// wins, so the bottom bar ends up with the top-bar drawable. The same holds in the
				// blue, green and pink cases.
				xxx3.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
				lyt3.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
				// This background is overwritten below, where mBtnBottomMyBook is set to
				// transparent. The same happens in every theme that sets it here.
				mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
				mybook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);

				lyt7.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
				// The value stored under "color" is the theme's accent. In the plain-colour themes
				// it matches the Home footer background; in the drawable themes Home uses a
				// drawable instead.
				mapThemeColor.put("color","#623520");
				lyt1.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
				lyt2.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
				xxx3.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
				lyt5.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
				lyt6.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
				mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
				txtborad.setTextColor(Color.WHITE);
				txtmovie.setTextColor(Color.WHITE);
				mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
				break;
			case "black":

				xxx3.setBackgroundColor(Color.BLACK);
				lyt3.setBackgroundColor(Color.BLACK);
				mBtnBottomMyBook.setBackgroundColor(Color.BLACK);
				mybook.setBackgroundColor(Color.BLACK);

				mapThemeColor.put("color","#4C4D4F");
				lyt1.setBackgroundColor(Color.parseColor("#000000"));
				lyt2.setBackgroundColor(Color.parseColor("#000000"));
				xxx3.setBackgroundColor(Color.parseColor("#000000"));
				lyt5.setBackgroundColor(Color.parseColor("#000000"));
				lyt6.setBackgroundColor(Color.parseColor("#000000"));
				lyt7.setBackgroundColor(Color.parseColor("#000000"));
				mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
				txtborad.setTextColor(Color.WHITE);
				txtmovie.setTextColor(Color.WHITE);
				mBtnBottomHome.setBackgroundColor(Color.parseColor("#4C4D4F"));
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				mRelLibTopMenu.setBackgroundColor(Color.parseColor("#000000"));
				break;
			case "blue":
				xxx3.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
				lyt3.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
				mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
				mybook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
				lyt7.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
				mapThemeColor.put("color","#0F83BF");
				lyt1.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
				lyt2.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
				xxx3.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
				lyt5.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
				lyt6.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
				mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
				txtborad.setTextColor(Color.WHITE);
				txtmovie.setTextColor(Color.WHITE);
				mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
				break;
			case "orange":
				xxx3.setBackgroundColor(Color.parseColor("#ff7a1d"));
				lyt3.setBackgroundColor(Color.parseColor("#ff7a1d"));
				mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#ff7a1d"));
				mybook.setBackgroundColor(Color.parseColor("#ff7a1d"));
				lyt7.setBackgroundColor(Color.parseColor("#ff7a1d"));
				mapThemeColor.put("color","#DF7028");
				lyt1.setBackgroundColor(Color.parseColor("#ff7a1d"));
				lyt2.setBackgroundColor(Color.parseColor("#ff7a1d"));
				xxx3.setBackgroundColor(Color.parseColor("#ff7a1d"));
				lyt5.setBackgroundColor(Color.parseColor("#ff7a1d"));
				lyt6.setBackgroundColor(Color.parseColor("#ff7a1d"));
				mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
				txtborad.setTextColor(Color.WHITE);
				txtmovie.setTextColor(Color.WHITE);
				mBtnBottomHome.setBackgroundColor(Color.parseColor("#DF7028"));
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				mRelLibTopMenu.setBackgroundColor(Color.parseColor("#ff7a1d"));
				break;
			case "ivory":

				xxx3.setBackgroundColor(Color.parseColor("#bf8b6c"));
				lyt3.setBackgroundColor(Color.parseColor("#bf8b6c"));
				mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#bf8b6c"));
				mybook.setBackgroundColor(Color.parseColor("#bf8b6c"));
				lyt7.setBackgroundColor(Color.parseColor("#bf8b6c"));
				mapThemeColor.put("color","#B87A55");
				lyt1.setBackgroundColor(Color.parseColor("#bf8b6c"));
				lyt2.setBackgroundColor(Color.parseColor("#bf8b6c"));
				xxx3.setBackgroundColor(Color.parseColor("#bf8b6c"));
				lyt5.setBackgroundColor(Color.parseColor("#bf8b6c"));
				lyt6.setBackgroundColor(Color.parseColor("#bf8b6c"));
				mRelLibTopMenu.setBackgroundColor(Color.parseColor("#bf8b6c"));
				mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
				txtborad.setTextColor(Color.WHITE);
				txtmovie.setTextColor(Color.WHITE);
				mBtnBottomHome.setBackgroundColor(Color.parseColor("#B67854"));
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				break;
			case "white":
				xxx3.setBackgroundColor(Color.parseColor("#ffffff"));
				lyt3.setBackgroundColor(Color.parseColor("#ffffff"));
				mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#ffffff"));
				mybook.setBackgroundColor(Color.parseColor("#ffffff"));

				lyt7.setBackgroundColor(Color.parseColor("#ffffff"));
				mapThemeColor.put("color","#E2E3E7");
				lyt1.setBackgroundColor(Color.parseColor("#ffffff"));
				lyt2.setBackgroundColor(Color.parseColor("#ffffff"));
				xxx3.setBackgroundColor(Color.parseColor("#ffffff"));
				lyt5.setBackgroundColor(Color.parseColor("#ffffff"));
				lyt6.setBackgroundColor(Color.parseColor("#ffffff"));
				mRelLibTopMenu.setBackgroundColor(Color.parseColor("#ffffff"));
				mTxtEnterTitle.setTextColor(Color.parseColor("#000000"));
				txtborad.setTextColor(Color.BLACK);
				txtmovie.setTextColor(Color.BLACK);

				mBtnBottomHome.setBackgroundColor(Color.parseColor("#E2E3E7"));
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

				// dark footer icon and labels on the white theme
				imgMenu5.setImageResource(R.drawable.more_black);
				tvMenu1.setTextColor(Color.BLACK);
				tvMenu2.setTextColor(Color.BLACK);
				tvMenu3.setTextColor(Color.BLACK);
				tvMenu4.setTextColor(Color.BLACK);
				TextView tvMenu5 = (TextView) findViewById(R.id.tv_bottom_menu5);
				tvMenu5.setTextColor(Color.BLACK);

				break;


			case "skyblue":

				xxx3.setBackgroundColor(Color.parseColor("#47C4F0"));
				lyt3.setBackgroundColor(Color.parseColor("#47C4F0"));
				mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#47C4F0"));
				mybook.setBackgroundColor(Color.parseColor("#47C4F0"));
				lyt7.setBackgroundColor(Color.parseColor("#47C4F0"));
				mapThemeColor.put("color","#3BC2E6");
				lyt1.setBackgroundColor(Color.parseColor("#47C4F0"));
				lyt2.setBackgroundColor(Color.parseColor("#47C4F0"));
				xxx3.setBackgroundColor(Color.parseColor("#47C4F0"));
				lyt5.setBackgroundColor(Color.parseColor("#47C4F0"));
				lyt6.setBackgroundColor(Color.parseColor("#47C4F0"));


				mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
				txtborad.setTextColor(Color.WHITE);
				txtmovie.setTextColor(Color.WHITE);
				mBtnBottomHome.setBackgroundColor(Color.parseColor("#3BC2E6"));
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				mRelLibTopMenu.setBackgroundColor(Color.parseColor("#47C4F0"));
				break;


			case "green":
				xxx3.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				lyt3.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				mybook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				lyt7.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				mapThemeColor.put("color","#439F75");
				lyt1.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
				lyt2.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
				xxx3.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
				lyt5.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
				lyt6.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
				mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
				txtborad.setTextColor(Color.WHITE);
				txtmovie.setTextColor(Color.WHITE);
				mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
				break;
			case "pink":
				xxx3.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
				lyt3.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
				mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
				mybook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
				lyt7.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
				mapThemeColor.put("color","#D37499");
				lyt1.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
				lyt2.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
				xxx3.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
				lyt5.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
				lyt6.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
				mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
				txtborad.setTextColor(Color.WHITE);
				txtmovie.setTextColor(Color.WHITE);
				mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
				mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
				break;
			default:
				break;
			}

		}

		// "base" keeps the button images defined in the layout. "white" switches to the "_black"
		// image set, and every other value, including names the switch above ignores, uses the
		// "_other" set.
		if(!(EBookEnterpr.themeColor == null)){
			if (!EBookEnterpr.themeColor.equals("base")) {

				if (EBookEnterpr.themeColor.equals("white")) {
					// StateListDrawable returns the first added entry whose state set matches the
					// view. Pressed comes first, then focused, then the empty set, which matches
					// everything and therefore has to be added last. Added earlier, it would hide
					// the pressed and focused images.
					StateListDrawable st_lib_category = new StateListDrawable();
					st_lib_category.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.lib_btn_category_press_black));
					st_lib_category.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.lib_btn_category_press_black));
					st_lib_category.addState(new int[] {},
							getResources().getDrawable(R.drawable.lib_btn_category_normal_black));

					mBtnCategory.setBackgroundDrawable(st_lib_category);

					StateListDrawable st_lib_lineup = new StateListDrawable();
					st_lib_lineup.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.lib_btn_lineup_press_black));
					st_lib_lineup.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.lib_btn_lineup_press_black));
					st_lib_lineup.addState(new int[] {},
							getResources().getDrawable(R.drawable.lib_btn_lineup_normal_black));

					findViewById(R.id.pageLibMenuBtnLineup).setBackgroundDrawable(st_lib_lineup);

					StateListDrawable st_lib_display = new StateListDrawable();
					// The display button shows the grid image while selected and the list image
					// otherwise, so the selected state must be toggled on it to switch the icon.
					st_lib_display.addState(new int[] { android.R.attr.state_selected },
							getResources().getDrawable(R.drawable.lib_btn_display_grid_normal_black));
					st_lib_display.addState(new int[] {},
							getResources().getDrawable(R.drawable.lib_btn_display_list_normal_black));

					mImgBtnDisplay.setImageDrawable(st_lib_display);

					StateListDrawable st_lib_search = new StateListDrawable();
					st_lib_search.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.lib_btn_search_press_black));
					st_lib_search.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.lib_btn_search_press_black));
					st_lib_search.addState(new int[] {},
							getResources().getDrawable(R.drawable.lib_btn_search_normal_black));

					mImgBtnSearch.setImageDrawable(st_lib_search);

					ImageButton imgBtnSearch2 = (ImageButton)findViewById(R.id.pageSearchBtnSearch);
					// The library and search pages share the same search button images.
					imgBtnSearch2.setImageDrawable(st_lib_search);

					StateListDrawable stateListBtn = new StateListDrawable();
					stateListBtn.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
					stateListBtn.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
					stateListBtn.addState(new int[] {},
							getResources().getDrawable(R.drawable.viewer_btn_back_normal_black));

					((ImageButton)findViewById(R.id.pageSearchBtnBack)).setImageDrawable(stateListBtn);
					((ImageButton)findViewById(R.id.pageCategoryBtnBack)).setImageDrawable(stateListBtn);
					((ImageButton)findViewById(R.id.pageLineupBtnBack)).setImageDrawable(stateListBtn);
					((ImageButton)mBtnBoardBack).setImageDrawable(stateListBtn);
					mImgBtnPlaceBack.setImageDrawable(stateListBtn);
					//カテゴリ一覧の上部の文字色





					mTxtCateTitle.setTextColor(Color.BLACK);
					// On the white theme the title texts are black; every other non-base theme
					// sets them to white below.
					mTxtMainTitle.setTextColor(Color.BLACK);
					mTxtMyLibTitle.setTextColor(Color.BLACK);
					TextView textviewLineTitle = (TextView)findViewById(R.id.txt_lib_line_title);
					textviewLineTitle.setTextColor(Color.BLACK);
					StateListDrawable stateListBtnConfirm = new StateListDrawable();
					stateListBtnConfirm.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
					stateListBtnConfirm.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
					stateListBtnConfirm.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_black));
					((ImageButton)findViewById(R.id.imgbtn_mybook_act_confirm)).setImageDrawable(stateListBtnConfirm);

					StateListDrawable stateListBtnDel = new StateListDrawable();
					stateListBtnDel.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_delete_press_black));
					stateListBtnDel.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_delete_press_black));
					stateListBtnDel.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_delete_normal_black));
					((ImageButton)findViewById(R.id.imgbtn_mybook_act_del)).setImageDrawable(stateListBtnDel);

					StateListDrawable stateListBtnMove = new StateListDrawable();
					stateListBtnMove.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_book_move_press_black));
					stateListBtnMove.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_book_move_press_black));
					stateListBtnMove.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_book_move_normal_black));
					((ImageButton)findViewById(R.id.imgbtn_mybook_act_move)).setImageDrawable(stateListBtnMove);

					StateListDrawable stateListBtnCollection = new StateListDrawable();
					stateListBtnCollection.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_collection_press_black));
					stateListBtnCollection.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_collection_normal_black));
					stateListBtnCollection.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_collection_normal_black));
					((ImageButton)findViewById(R.id.pageMyBooksBtnCollection)).setImageDrawable(stateListBtnCollection);


					StateListDrawable stateListBtnEdit = new StateListDrawable();
					stateListBtnEdit.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_edit_press_black));
					stateListBtnEdit.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_edit_press_black));
					stateListBtnEdit.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_edit_normal_black));
					((ImageButton)findViewById(R.id.pageMyBooksBtnEdit)).setImageDrawable(stateListBtnEdit);


					// The top confirm button gets its own StateListDrawable, separate from the one
					// set on imgbtn_mybook_act_confirm.
					StateListDrawable stateListBtnConfirmTop = new StateListDrawable();
					stateListBtnConfirmTop.addState(new int[]{android.R.attr.state_pressed},
                            getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
					stateListBtnConfirmTop.addState(new int[]{android.R.attr.state_focused},
	                            getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
					stateListBtnConfirmTop.addState(new int[]{},
	                            getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_black));
					mImgBtnConfirm.setImageDrawable(stateListBtnConfirmTop);

				} else {

					StateListDrawable st_lib_category = new StateListDrawable();
					st_lib_category.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.lib_btn_category_press_other));
					st_lib_category.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.lib_btn_category_press_other));
					st_lib_category.addState(new int[] {},
							getResources().getDrawable(R.drawable.lib_btn_category_normal_other));

					mBtnCategory.setBackgroundDrawable(st_lib_category);

					StateListDrawable st_lib_lineup = new StateListDrawable();
					st_lib_lineup.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.lib_btn_lineup_press_other));
					st_lib_lineup.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.lib_btn_lineup_press_other));
					st_lib_lineup.addState(new int[] {},
							getResources().getDrawable(R.drawable.lib_btn_lineup_normal_other));

					findViewById(R.id.pageLibMenuBtnLineup).setBackgroundDrawable(st_lib_lineup);

					StateListDrawable st_lib_display = new StateListDrawable();
					st_lib_display.addState(new int[] { android.R.attr.state_selected },
							getResources().getDrawable(R.drawable.lib_btn_display_grid_normal_other));
					st_lib_display.addState(new int[] {},
							getResources().getDrawable(R.drawable.lib_btn_display_list_normal_other));

					mImgBtnDisplay.setImageDrawable(st_lib_display);

					StateListDrawable st_lib_search = new StateListDrawable();
					st_lib_search.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.lib_btn_search_press_other));
					st_lib_search.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.lib_btn_search_press_other));
					st_lib_search.addState(new int[] {},
							getResources().getDrawable(R.drawable.lib_btn_search_normal_other));

					mImgBtnSearch.setImageDrawable(st_lib_search);

					ImageButton imgBtnSearch2 = (ImageButton)findViewById(R.id.pageSearchBtnSearch);
					imgBtnSearch2.setImageDrawable(st_lib_search);

					StateListDrawable stateListBtn = new StateListDrawable();
					stateListBtn.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
					stateListBtn.addState(new int[] { android.R.attr.state_focused },
							getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
					stateListBtn.addState(new int[] {},
							getResources().getDrawable(R.drawable.viewer_btn_back_normal_other));

					((ImageButton)findViewById(R.id.pageSearchBtnBack)).setImageDrawable(stateListBtn);
					((ImageButton)findViewById(R.id.pageCategoryBtnBack)).setImageDrawable(stateListBtn);
					((ImageButton)findViewById(R.id.pageLineupBtnBack)).setImageDrawable(stateListBtn);
					((ImageButton)mBtnBoardBack).setImageDrawable(stateListBtn);
					mImgBtnPlaceBack.setImageDrawable(stateListBtn);

					StateListDrawable stateListBtnConfirm = new StateListDrawable();
					stateListBtnConfirm.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
					stateListBtnConfirm.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
					stateListBtnConfirm.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_other));
					((ImageButton)findViewById(R.id.imgbtn_mybook_act_confirm)).setImageDrawable(stateListBtnConfirm);

					StateListDrawable stateListBtnDel = new StateListDrawable();
					stateListBtnDel.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_delete_press_other));
					stateListBtnDel.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_delete_press_other));
					stateListBtnDel.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_delete_normal_other));
					((ImageButton)findViewById(R.id.imgbtn_mybook_act_del)).setImageDrawable(stateListBtnDel);

					StateListDrawable stateListBtnMove = new StateListDrawable();
					stateListBtnMove.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_book_move_press_other));
					stateListBtnMove.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_book_move_press_other));
					stateListBtnMove.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_book_move_normal_other));
					((ImageButton)findViewById(R.id.imgbtn_mybook_act_move)).setImageDrawable(stateListBtnMove);

					StateListDrawable stateListBtnCollection = new StateListDrawable();
					stateListBtnCollection.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_collection_press_other));
					stateListBtnCollection.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_collection_press_other));
					stateListBtnCollection.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_collection_normal_other));
					((ImageButton)findViewById(R.id.pageMyBooksBtnCollection)).setImageDrawable(stateListBtnCollection);
					StateListDrawable stateListBtnEdit = new StateListDrawable();
					stateListBtnEdit.addState(new int[]{android.R.attr.state_pressed},
							getResources().getDrawable(R.drawable.my_books_btn_edit_press_other));
					stateListBtnEdit.addState(new int[]{android.R.attr.state_focused},
							getResources().getDrawable(R.drawable.my_books_btn_edit_press_other));
					stateListBtnEdit.addState(new int[]{},
							getResources().getDrawable(R.drawable.my_books_btn_edit_normal_other));
					((ImageButton)findViewById(R.id.pageMyBooksBtnEdit)).setImageDrawable(stateListBtnEdit);


					StateListDrawable stateListBtnConfirmTop = new StateListDrawable();
					stateListBtnConfirmTop.addState(new int[]{android.R.attr.state_pressed},
	                            getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
					stateListBtnConfirmTop.addState(new int[]{android.R.attr.state_focused},
	                            getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
					stateListBtnConfirmTop.addState(new int[]{},
	                            getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_other));
					mImgBtnConfirm.setImageDrawable(stateListBtnConfirmTop);
					//カテゴリ一覧の上部の文字色
					mTxtCateTitle.setTextColor(Color.WHITE);
					mTxtMainTitle.setTextColor(Color.WHITE);
					mTxtMyLibTitle.setTextColor(Color.WHITE);
					TextView textviewLineTitle = (TextView)findViewById(R.id.txt_lib_line_title);
					textviewLineTitle.setTextColor(Color.WHITE);
				}

			}
		}
	}
}
