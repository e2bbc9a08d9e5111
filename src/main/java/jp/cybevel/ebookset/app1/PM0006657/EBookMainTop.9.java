package jp.cybevel.ebookset.app1.PM0006657;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.task.BookListTask;
import jp.cybevel.ebookset.cloud.task.CheckUptimeTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 本棚
 *
 */
public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

	private enum LIB_TYPE{
		LIB_DEFAULT,
		LIB_LIGHT,
		LIB_MY,
	};
	private enum LAYOUT_TYPE{
		TOP,
		LIBRARY,
		MYLIB,
		MYLIB_EDIT,
		LINEUP,
		CATEGORY,
		SEARCH,
		MOVIE,
		BOARD,
		COMPANYINFO,
		REPRESENT,
		ENTERPRISE,
		QUICK
	}

	private LinearLayout mLinearLayLibrary;//タイル表示
	private LinearLayout mLinearLayLibraryList;//5冊表示
	private LinearLayout mLinearLayLibraryMovie;//動画
	private ImageButton mImgBtnPageLeft = null;
    private ImageButton mImgBtnPageRight = null;
    private ImageButton mImgBtnPageUp = null;
    private ImageButton mImgBtnPageDown = null;

    private LIB_TYPE mLibType = LIB_TYPE.LIB_DEFAULT;
    private String mLibMode;

    private int mViewMode = 100;//100:タイル表示 101:リスト表示 102:動画
    /**
     * This is true while one of the five-per-page book lists is shown.
     */
    private boolean mIsLibList = false;

    //ページング
    private int mTotalPageList = 1;
    private int mTotalPageListLight = 1;
    /**
     * This is shared by the normal and light lists, and each clamps it against its own total.
     */
    private int mCurPageList=1;
    private int mTotalPageLight = 1;
    private int mCurPage = 1;
    private View.OnClickListener mMovieListener;//動画反映時　listener

    String mCateState;
    TextView mTxtCateTitle;
    private CategotyAdapter mCategoryAdapter;
    private HashMap<String,String> mCategoryAdapterList;
    private ArrayList<String> mCategoryAdapterOrder;
    private String mCategoryId = null;
    private ListView mListViewCategory;
    private LinearLayout mLinCateAll;
    TextView mTxtMainTitle;

    private int mMovieTotalPage;
    private int mCurMoviePage;
    private Bitmap mMovieBitmap;

	/**
	 * タイル表示
	 * @param cPage ページ数
	 */
	private void drawLibGridLight(int cPage){
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageUp.setVisibility(View.GONE);
		mImgBtnPageDown.setVisibility(View.GONE);

		//メモリ解放
		if(mViewMode == 101){
			recycleListCover();
		}else if(mViewMode == 100){
			recycleCover();
		}else{
			recycleMovie();
		}
		// The mode fields change only after the release above, because mViewMode still names the
		// view whose images are being released.
		mLibType = LIB_TYPE.LIB_LIGHT;
		mViewMode = 100;
		mIsLibList = false;
		//表示リスト取得
		ArrayList<String> codeList = null;
		if(EBookDataViewer.isSecretMode()){
			codeList = EBookData.getIns().getBookListLightSecretCodeTable();
		}else{
			codeList = EBookData.getIns().getBookListLightCodeTable();
		}
		int dataSize = codeList.size();

		// The row count is also used as the column count, so each row is expected to hold as many
		// items as there are rows.
		int mWidthNum =  mLinearLayLibrary.getChildCount();
		int numCount = mWidthNum * mWidthNum;
		// Pages hold a square of covers. With 3 rows that is 9 per page, so 20 books give
		// ceil(20/9) = 3 pages, and page 3 starts at index 18. An empty list gives 0 pages, which
		// is raised to 1.
		mTotalPageLight = (int)Math.ceil((double)dataSize / numCount);
		if(mTotalPageLight < 1){
			mTotalPageLight = 1;
		}
		if(cPage > mTotalPageLight){
			cPage = mTotalPageLight;
		}else if(cPage < 1){
			cPage = 1;
		}
		mCurPage = cPage;

		//ページング
		checkPageLight();

		int baseIdx = numCount * (mCurPage - 1);

		ArrayList<String> appNewExclusion = EBookData.getIns().getNewExcCodeTable();
		//画像描画
		for(int i = 0; i < mWidthNum; i++){
			LinearLayout layRow = (LinearLayout)mLinearLayLibrary.getChildAt(i);
			int numItem = layRow.getChildCount();
			for(int j = 0; j < numItem; j++){
				// This is the slot position on the page plus the page offset. For row 1, column 2
				// of a 3-wide grid on page 2, the index is 1*3+2+9 = 14.
				int idx = i * mWidthNum + j + baseIdx;
				LinearLayout layItem = (LinearLayout)layRow.getChildAt(j);
				// The frame children are 0 cover, 2 update badge, 3 new badge and 4 downloaded
				// badge.
				FrameLayout layFlameImg = (FrameLayout)layItem.getChildAt(1);
				TextView txtTitle = (TextView)layItem.getChildAt(0);
				String tableCode = null;
				ImageView imgCover = (ImageView)layFlameImg.getChildAt(0);

				EBookUtil.LogI("EBookMainTop", "drawGrid " + i + " " + j);
				if(idx < dataSize){
					HashMap<String, String> temp = null;
					Bitmap bmp = null;
					try{
						tableCode = codeList.get(idx);
						// If the code is missing from the book list, temp stays null, setting the
						// title throws and the slot is hidden. The badge blocks below then fail
						// quietly.
						temp = (HashMap) EBookData.getIns().getBookList().get(tableCode);
						bmp = EBookData.getIns().getCoverImage(this, tableCode);
						imgCover.setImageBitmap(bmp);
						setListListener(imgCover, tableCode);
						imgCover.setVisibility(View.VISIBLE);
						txtTitle.setText(temp.get(EBookData.BookListElement.title.toString()));
						txtTitle.setVisibility(View.VISIBLE);
						EBookUtil.LogI("EBookMainTop", "set image drawGrid " + i + " " + j + " " + ((bmp==null)?"null":"not null"));
					} catch (Exception e) {
						EBookUtil.LogE("EBookMainTop", "ERROR set image drawGrid " + i + " " + j);
						imgCover.setVisibility(View.INVISIBLE);
						txtTitle.setVisibility(View.GONE);
					}

					// When the download time differs from the upload file time, the book counts as
					// changed: the update badge shows and the cover is tagged "!@update".
					try{
						String tmp = temp.get(EBookData.BookListElement.updowntime.toString());
						if(tmp!=null){
							EBookUtil.LogI("EBookMainTop", "downTime " + tmp + " code " + tableCode);
							if(!tmp.equals(temp.get(EBookData.BookListElement.upfiletime.toString()))){
								layFlameImg.getChildAt(2).setVisibility(View.VISIBLE);
								EBookUtil.LogI("EBookMainTop", "refresh down file " + tableCode);
								imgCover.setTag("!@update");
							}
						}
					}catch(Exception e){
					}

					try{
						// The new badge needs isnew "Y" and a code that is not in the exclusion
						// table.
						if("Y".equals(temp.get(EBookData.BookListElement.isnew.toString())) && !appNewExclusion.contains(tableCode)){
							layFlameImg.getChildAt(3).setVisibility(View.VISIBLE);
						}
					}catch(Exception e){
					}
					try{
						if("Y".equals(temp.get(EBookData.BookListElement.isdown.toString()))){
							layFlameImg.getChildAt(4).setVisibility(View.VISIBLE);
						}
					}catch(Exception e){

					}
				}else{
					imgCover.setVisibility(View.INVISIBLE);
					txtTitle.setVisibility(View.GONE);
				}
			}
		}
		mLinearLayLibrary.setVisibility(View.VISIBLE);
	}
	/**
	 * リストに表示
	 * @param pPage ページ数
	 */
	private void drawLibList(int pPage){

		// The total must be computed before clamping, because the page is limited to it.
		processPageList();
		if(pPage > this.mTotalPageList){
			pPage = this.mTotalPageList;
		}
		if(pPage < 1){
			pPage = 1;
		}
		this.mCurPageList = pPage;
		checkPageList();

		//メモリ解放
		if(mViewMode == 101){
			recycleListCover();
		}else if(mViewMode == 100){
			recycleCover();
		}else{
			recycleMovie();
		}

		mIsLibList = true;
		mViewMode = 101;
		mLibMode = "lib_normal";
		mLibType = LIB_TYPE.LIB_DEFAULT;
		checkPageList();

    	//全部無効化
    	mLinearLayLibrary.setVisibility(View.GONE);
    	mLinearLayLibraryList.setVisibility(View.GONE);
    	mImgBtnPageLeft.setVisibility(View.GONE);
    	mImgBtnPageRight.setVisibility(View.GONE);

    	//表示リスト
    	ScrollView scrollList = (ScrollView)mLinearLayLibraryList.getChildAt(0);
    	LinearLayout linListLayout = (LinearLayout)scrollList.getChildAt(0);
    	ArrayList<String> codeList = null;
    	if(EBookDataViewer.isSecretMode()){
    		codeList = EBookData.getIns().getBookListSecretCodeTable();
		}else{
			codeList = EBookData.getIns().getBookListCodeTable();
		}
    	int dataSize = codeList.size();
    	scrollList.fullScroll(View.FOCUS_UP);//ScrollViewを一番上に
    	// Each page has five rows, so page 3 shows items 10 to 14.
    	int baseIdx = (mCurPageList - 1) * 5;

    	//新着表示の除外コード
    	ArrayList<String> appNewExclusion = EBookData.getIns().getNewExcCodeTable();

    	for(int i = 0; i < 5; i++){
    		int idx = i + baseIdx;

    		LinearLayout linFrameItemList = (LinearLayout)linListLayout.getChildAt(i);
    		LinearLayout layListItem = (LinearLayout)linFrameItemList.getChildAt(0);

    		if(idx < dataSize){//データあり
    			// In the list frame the indexes are 0 cover, 1 update, 2 new and 3 downloaded, one
    			// lower than in the grid.
    			FrameLayout flmImg = (FrameLayout)layListItem.getChildAt(0);//表紙のコンテイナ
    			ImageView imgCover = (ImageView)flmImg.getChildAt(0);
    			LinearLayout linDetail = (LinearLayout)layListItem.getChildAt(1);//タイトル
    			TextView txtTitle = (TextView)linDetail.getChildAt(0);
    			LinearLayout linPublisher = (LinearLayout)linDetail.getChildAt(1);//出版社
    			TextView txtPublisher = (TextView)linPublisher.getChildAt(1);
    			LinearLayout linAuthor = (LinearLayout)linDetail.getChildAt(2);//作者
    			TextView txtAuthor = (TextView)linAuthor.getChildAt(1);

    			String tableCode = codeList.get(idx);
    			HashMap<String, String> temp = (HashMap) EBookData.getIns().getBookList().get(tableCode);

    			try{
    				imgCover.setImageBitmap(EBookData.getIns().getCoverImage(this, tableCode));
    				setListListener(imgCover, tableCode);
    				String tmp = temp.get(EBookData.BookListElement.updowntime.toString());
    				if(tmp!=null){
    					EBookUtil.LogI("EBookMainTop", "downTime " + tmp + " code " + tableCode);
    					if(!tmp.equals(temp.get(EBookData.BookListElement.upfiletime.toString()))){
    						flmImg.getChildAt(1).setVisibility(View.VISIBLE);
    						EBookUtil.LogI("EBookMainTop", "refresh down file " + tableCode);
    						imgCover.setTag("!@update");
    					}
    				}
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    			try{
    				if("Y".equals(temp.get(EBookData.BookListElement.isnew.toString())) && !appNewExclusion.contains(tableCode)){
    					flmImg.getChildAt(2).setVisibility(View.VISIBLE);
    				}
    			}catch(Exception e){
    			}
    			try{
    				if("Y".equals(temp.get(EBookData.BookListElement.isdown.toString()))){
    					flmImg.getChildAt(3).setVisibility(View.VISIBLE);
    				}
    			}catch(Exception e){

    			}
    			txtTitle.setText(temp.get(EBookData.BookListElement.title.toString()));
    			txtPublisher.setText(temp.get(EBookData.BookListElement.publisher.toString()));
    			txtAuthor.setText(temp.get(EBookData.BookListElement.author.toString()));

    			layListItem.setVisibility(View.VISIBLE);
    		}else{
    			// INVISIBLE keeps the space of empty rows, so the last page lays out like a full
    			// one.
    			layListItem.setVisibility(View.INVISIBLE);
    		}
    	}
    	mLinearLayLibraryList.setVisibility(View.VISIBLE);
	}

	/**
	 * リストに表示
	 * @param pPage ページ数
	 */
	private void drawLibListLight(int pPage){

		processPageListLight();
		if(pPage > this.mTotalPageListLight){
			pPage = this.mTotalPageListLight;
		}

		if(pPage < 1){
			pPage = 1;
		}
		this.mCurPageList = pPage;
		checkPageListLight();

		//メモリ解放
		if(mViewMode == 101){
			recycleListCover();
		}else if(mViewMode == 100){
			recycleCover();
		}else{
			recycleMovie();
		}

		mIsLibList = true;
		mViewMode = 101;
		mLibType = LIB_TYPE.LIB_LIGHT;

    	//全部無効化
    	mLinearLayLibrary.setVisibility(View.GONE);
    	mLinearLayLibraryList.setVisibility(View.GONE);
    	mImgBtnPageLeft.setVisibility(View.GONE);
    	mImgBtnPageRight.setVisibility(View.GONE);

    	//表示リスト
    	ScrollView scrollList = (ScrollView)mLinearLayLibraryList.getChildAt(0);
    	LinearLayout linListLayout = (LinearLayout)scrollList.getChildAt(0);

    	ArrayList<String> codeList = null;
    	if(EBookDataViewer.isSecretMode()){
    		codeList = EBookData.getIns().getBookListLightSecretCodeTable();
		}else{
			codeList = EBookData.getIns().getBookListLightCodeTable();
		}
    	int dataSize = codeList.size();
    	scrollList.fullScroll(View.FOCUS_UP);//ScrollViewを一番上に
    	int baseIdx = (mCurPageList - 1) * 5;

    	for(int i = 0; i < 5; i++){
    		int idx = i + baseIdx;

    		LinearLayout linFrameItemList = (LinearLayout)linListLayout.getChildAt(i);
    		LinearLayout layListItem = (LinearLayout)linFrameItemList.getChildAt(0);

    		if(idx < dataSize){//データあり
    			FrameLayout linCoverImage = (FrameLayout)layListItem.getChildAt(0);//表紙のコンテイナ
    			ImageView imgCover = (ImageView)linCoverImage.getChildAt(0);
    			LinearLayout linDetail = (LinearLayout)layListItem.getChildAt(1);//タイトル
    			TextView txtTitle = (TextView)linDetail.getChildAt(0);
    			LinearLayout linPublisher = (LinearLayout)linDetail.getChildAt(1);//出版社
    			TextView txtPublisher = (TextView)linPublisher.getChildAt(1);
    			LinearLayout linAuthor = (LinearLayout)linDetail.getChildAt(2);//作者
    			TextView txtAuthor = (TextView)linAuthor.getChildAt(1);

    			String tableCode = codeList.get(idx);
    			HashMap<String, String> temp = (HashMap) EBookData.getIns().getBookList().get(tableCode);

    			try{
    				imgCover.setImageBitmap(EBookData.getIns().getCoverImage(this, tableCode));
    				setListListener(imgCover, tableCode);
    				String tmp = temp.get(EBookData.BookListElement.updowntime.toString());
    				if(tmp!=null){
    					EBookUtil.LogI("EBookMainTop", "downTime " + tmp + " code " + tableCode);
    					if(!tmp.equals(temp.get(EBookData.BookListElement.upfiletime.toString()))){
    						linCoverImage.getChildAt(1).setVisibility(View.VISIBLE);
    						EBookUtil.LogI("EBookMainTop", "refresh down file " + tableCode);
    						imgCover.setTag("!@update");
    					}
    				}
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    			// This list shows no new badge, only the update and downloaded badges.
    			try{
    				if("Y".equals(temp.get(EBookData.BookListElement.isdown.toString()))){
    					linCoverImage.getChildAt(3).setVisibility(View.VISIBLE);
    				}
    			}catch(Exception e){

    			}
    			txtTitle.setText(temp.get(EBookData.BookListElement.title.toString()));
    			txtPublisher.setText(temp.get(EBookData.BookListElement.publisher.toString()));
    			txtAuthor.setText(temp.get(EBookData.BookListElement.author.toString()));

    			layListItem.setVisibility(View.VISIBLE);
    		}else{
    			layListItem.setVisibility(View.INVISIBLE);
    		}
    	}
    	mLinearLayLibraryList.setVisibility(View.VISIBLE);
	}
	/**
	 * show ok dialog
	 * @param resId string resource
	 */
	public void showAlertDialog(int resId){
		// Back or an outside touch cannot close this dialog. The single button has a null
		// listener, so it only closes the dialog.
		new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(resId)
			.setNegativeButton(R.string.yes, null)
			.show();
	}
	/**
	 * check category back
	 */
	private void processCategoryBack(){
		// The state is "category_depth1" on the top category list and "category_depth2" one level
		// down. Otherwise it is a parent category id.
		if(mCateState.equals("category_depth1")){
			setLayout(LAYOUT_TYPE.LIBRARY);
			mTxtMainTitle.setText("");
        	mLinearLayLibrary.setVisibility(View.GONE);
        	mLinearLayLibraryList.setVisibility(View.GONE);
        	if(mViewMode == 101){
        		// Returning from the categories restores whichever library view, list or grid, was
        		// last drawn.
        		mLinearLayLibraryList.setVisibility(View.VISIBLE);
            	mImgBtnPageLeft.setVisibility(View.GONE);
            	mImgBtnPageRight.setVisibility(View.GONE);
        	}else{
        		mLinearLayLibrary.setVisibility(View.VISIBLE);
        	}
		}else if(mCateState.equals("category_depth2")){
			processCategory();
		}else{
			processCategory(mCateState);
		}
	}
	/**
	 * カテゴリ一覧処理
	 */
	private void processCategory(){
		mTxtCateTitle.setText(R.string.title_cate);
    	mLinCateAll.setVisibility(View.VISIBLE);
		mCateState = "category_depth1";
		this.mCategoryAdapterList = EBookData.getIns().getCategoryAdapterListDept1();
		this.mCategoryAdapterOrder = EBookData.getIns().getCategoryOderList1();

		if(mListViewCategory.getAdapter()==null){
        	mListViewCategory.setAdapter(mCategoryAdapter);
        }
        mCategoryAdapter.notifyDataSetChanged();
	}
	/**
	 * カテゴリ処理
	 * @param strID
	 */
	private void processCategory(String strID){
		// The stored depth is that of the chosen category, and one more is the level of its
		// children.
		int strdepth = Integer.parseInt((String) ((HashMap) EBookData.getIns().getCategoryList().get(strID)).get(EBookData.CategoryElement.depth.toString()));
		strdepth++;//深くする

		if(strdepth==2){
			mCateState = "category_depth2";
		}else{
			// Below depth 2 the state holds the parent category id, so going back reopens that
			// parent through processCategory(String).
			mCateState = (String) ((HashMap) EBookData.getIns().getCategoryList().get(strID)).get(EBookData.CategoryElement.parent_idx.toString());
		}

		this.mCategoryAdapterList = EBookData.getIns().getCategoryAdapterListDept(strdepth,strID);
		if(mCategoryAdapterList != null && mCategoryAdapterList.size()>0){
			mLinCateAll.setVisibility(View.GONE);
			mTxtCateTitle.setText((CharSequence) ((HashMap) EBookData.getIns().getCategoryList().get(strID))
					.get(EBookData.CategoryElement.name.toString()));
			mCategoryAdapterOrder = EBookData.getIns().getCategoryOrderList(strdepth,strID);
			if(mListViewCategory.getAdapter()==null){
				mListViewCategory.setAdapter(mCategoryAdapter);
	        }
	        mCategoryAdapter.notifyDataSetChanged();
		}else{
			// A category with no children is a leaf. Its books are loaded in the background and
			// its id is kept in mCategoryId.
			new BookListTask(this,mHandler).execute("category",strID);
			this.mCategoryId = strID;
			// The category name goes in the main title only on large screens.
			if(EBookDataViewer.isLargeScreen()){
				mTxtMainTitle.setText((CharSequence) ((HashMap) EBookData.getIns().getCategoryList().get(strID)).get(EBookData.CategoryElement.name.toString()));
			}
		}
	}
	/**
	 * 動画ページング
	 */
	private void processMovieList(){
		// Five movies fit on a page, so 12 movies give 3 pages. With no movies this is 0, and
		// drawMovieList then rejects every page.
		this.mMovieTotalPage = (int)Math.ceil((double)EBookData.getIns().getMovieList().size() / 5);
	}
	/**
	 * 動画　ページング Buttonコントロール
	 */
	private void checkMovieList(){
		// Up shows except on page 1, and down shows except on the last page. A single page, or a
		// total of 0, hides both.
		if(this.mCurMoviePage > 1 && this.mCurMoviePage < this.mMovieTotalPage ){
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		}else if(this.mCurMoviePage == 1 && this.mMovieTotalPage > 1){
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		}else if(this.mCurMoviePage == 1){
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.GONE);
		}else if(this.mCurMoviePage == this.mMovieTotalPage){
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.GONE);
		}
	}
	/**
	 * 動画リスト表示
	 * @param pPage :ページ数
	 */
	private void drawMovieList(int pPage){
		// A page out of range leaves the current view, its mode and its images untouched.
		if(pPage < 1 || pPage > this.mMovieTotalPage){
			return;
		}
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mLinearLayLibraryMovie.setVisibility(View.GONE);

		//メモリ解放
		if(mViewMode == 101){
			recycleListCover();
		}else if(mViewMode == 100){
			recycleCover();
		}else{
			recycleMovie();
		}

		mViewMode = 102;
		mImgBtnPageLeft.setVisibility(View.GONE);
    	mImgBtnPageRight.setVisibility(View.GONE);
    	this.mCurMoviePage = pPage;
    	checkMovieList();

    	ScrollView scrollList = (ScrollView)mLinearLayLibraryMovie.getChildAt(0);
    	LinearLayout movieLayoutTemp = (LinearLayout)scrollList.getChildAt(0);
    	scrollList.scrollTo(0, 0);
    	ArrayList<String> idxList = EBookData.getIns().getMovieIdxList();
    	int dataSize = idxList.size();
    	int baseIdx = (this.mCurMoviePage-1) * 5;

    	for(int i = 0; i < 5; i++){
    		int idx = i + baseIdx;

    		LinearLayout frameList = (LinearLayout)movieLayoutTemp.getChildAt(i);
    		LinearLayout layList = (LinearLayout)frameList.getChildAt(0);
			if(idx < dataSize){
			EBookUtil.LogI("EBookMainTop", "set movie list "  + i);
			layList.setVisibility(View.VISIBLE);

			ImageView imgThum = (ImageView)layList.getChildAt(0);
			LinearLayout layDetail = (LinearLayout)layList.getChildAt(1);
			TextView txtTitle = (TextView)layDetail.getChildAt(0);
			TextView txtDate = (TextView)layDetail.getChildAt(1);
			String movieID = idxList.get(idx);
			try{
				// A movie without a thumbnail gets the shared mMovieBitmap.
				Bitmap tmpBmp = EBookData.getIns().getMovieThumb(this,movieID);
				if(tmpBmp != null){
					imgThum.setImageBitmap(tmpBmp);
				}else{
					imgThum.setImageBitmap(this.mMovieBitmap);
				}
				// The tag carries the movie id to the shared click listener.
				imgThum.setTag(movieID);
				imgThum.setOnClickListener(mMovieListener);
			}catch(Exception e){
				e.printStackTrace();
			}
			txtTitle.setText((CharSequence) ((HashMap) EBookData.getIns().getMovieList().get(movieID)).get(EBookData.MovieElement.title.toString()));
			txtDate.setText((CharSequence) ((HashMap) EBookData.getIns().getMovieList().get(movieID)).get(EBookData.MovieElement.date.toString()));
			}else{
				EBookUtil.LogI("EBookMainTop", "disable movie list "  + i);
				layList.setVisibility(View.INVISIBLE);
			}

    	}
    	mLinearLayLibraryMovie.setVisibility(View.VISIBLE);
	}
	/**
	 * 動画画面を表示します。
	 */
	public void showMovieList(){
		// This always opens on the first page. mMovieTotalPage must already be set by
		// processMovieList, or nothing is drawn.
		setLayout(LAYOUT_TYPE.MOVIE);
		drawMovieList( 1);
	}


	public void checkUptimeMovie(){
		CheckUptimeTask cpt = new CheckUptimeTask(this,CheckUptimeTask.CheckType.MOVIE,EBookData.getUptimeMovie());
		cpt.execute("");
	}
}
