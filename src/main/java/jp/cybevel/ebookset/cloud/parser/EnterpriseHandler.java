/*
 * Turns an enterprise-page XML response into an ordered list of typed entries in the shared
 * EBookData enterprise list, which the constructor clears first. startElement records the latest
 * recognised group type in mDataType, characters buffers text while an element is open, and
 * endElement maps the closed element's name to a DATA_TYPE and appends an entry. Paired entries
 * such as label and content, image and caption, or latitude and longitude carry the first value in
 * mFirstData until the partner closes. Image paths are also joined into mImgPool for the caller.
 * If the uptime element equals the previous uptime given to the constructor, every later callback
 * returns at once.
 */
package jp.cybevel.ebookset.cloud.parser;

import java.util.Random;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.data.enterprise.DataSet;
import jp.cybevel.ebookset.cloud.data.enterprise.ImgFirstSet;
import jp.cybevel.ebookset.cloud.data.enterprise.LabelDate;
import jp.cybevel.ebookset.cloud.data.enterprise.LatLong;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class EnterpriseHandler extends DefaultHandler {


	final String TAG = "EnterpriseHandler";
	//document全体の値保存用
	StringBuilder mData = null;
	//現在の要素名
	String elName;

	//ラベル文字列を保存
	private String mFirstData;

	//現在のタイプの保存 (single_label とか)
	private DataManager.DATA_TYPE mDataType;

	/**
	 * Full image paths joined by SPLIT. Adding "a/1.png" then "b/2.png" gives "a/1.png;;;b/2.png",
	 * and an empty string means no image yet.
	 */
	private String mImgPool = "";

	public static final String SPLIT = ";;;";

	/**
	 * Must be non-null. A null makes the comparison at the uptime element throw, which is logged,
	 * and no uptime entry is added.
	 */
	private String mUptimePre;
	private String mUptimeNew;

	/**
	 * Starts true and turns false only on a matching uptime. Nothing sets it back, so a handler
	 * instance stops for good after a match.
	 */
	private boolean mShouldGet = true;

	//uptime が一緒の場合、真
	public boolean isSameUptime() {
		return !mShouldGet;
	}

	public String getUptimePre() {
		return mUptimePre;
	}

	public String getUptimeNew() {
		return mUptimeNew;
	}

	public String getImgPool() {
		return mImgPool;
	}


	private DataManager.MENU_TYPE mMenuType;

	public EnterpriseHandler(String uptime_pre, DataManager.MENU_TYPE menu_type) {
		mData = new StringBuilder();
		elName = null;
		mUptimePre = uptime_pre;
		mShouldGet = true;
		mImgPool = "";
		EBookData.getIns().getEnterDataList().clear();

		mMenuType = menu_type;
	}

	/**
	 * nextInt(1000000) gives 0 to 999999, and adding one makes the range 1 to 1000000. For
	 * example, 41 becomes "42".
	 */
	public void setUptimeNewRandom(){

		Random rnd = new Random();
		mUptimeNew =  String.valueOf(rnd.nextInt(1000000) + 1   );
	}

	//============================================




	public void startElement(String uri, String localName, String qName, Attributes attributes) {

		// After a matching uptime, start tags no longer change elName or mDataType.
		if(!mShouldGet) return;

		this.elName = localName;

		EBookUtil.LogI(TAG, "start" + elName);

		try {
			// Only the group names listed below change mDataType. Child names such as label,
			// content or img leave it alone, so children see their enclosing group's type. Names
			// outside DATA_TYPE make valueOf throw, which is logged.
			switch (DataManager.DATA_TYPE.valueOf(localName)) {
			case single_label:
				mDataType = DataManager.DATA_TYPE.single_label;
				break;
			case single_data:
				mDataType = DataManager.DATA_TYPE.single_data;
				break;
			case data:
				mDataType = DataManager.DATA_TYPE.data;
				break;
			case single_img:
				mDataType = DataManager.DATA_TYPE.single_img;
				break;

			case address_text:
				mDataType = DataManager.DATA_TYPE.address_text;
				break;

			case address2_text:
				mDataType = DataManager.DATA_TYPE.address2_text;
				break;

			case address_xy:
				mDataType = DataManager.DATA_TYPE.address_xy;
				break;
			
			case img_set_first:
				mDataType = DataManager.DATA_TYPE.img_set_first;	
				break;

			case label_date:
				mDataType = DataManager.DATA_TYPE.label_date;
				break;
			case single_url:
				mDataType = DataManager.DATA_TYPE.single_url;
				break;
			case single_tel:
				mDataType = DataManager.DATA_TYPE.single_tel;
				break;




			default:
				break;
			}

		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error startElement " + e.getMessage());
		}
	}

	public void characters(char[] ch, int start, int length) {

		if(!mShouldGet) return;

		if( this.elName != null ){
			//要素が存在する場合はタグの値を保存
			mData.append(ch, start, length);
		}
		
	}

	public void endElement(String uri, String localName, String qName){

		if(!mShouldGet) return;

		try{
			// Unlike the other handlers, this value is not trimmed. The buffer holds only text
			// since this element's start tag, so a container closing after its children yields an
			// empty or whitespace value.
			String val = mData.toString();

			EBookUtil.LogI(TAG, elName + " : " + val);
			switch (DataManager.DATA_TYPE.valueOf(localName)) {

			case single_label:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.single_label, val));
				break;

			case single_data:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.single_data, val));
				break;

			
			case single_img:

				// The separator goes only between entries, never before the first.
				if(mImgPool.equals("")){
					mImgPool += val;
				} else {
					mImgPool += SPLIT;
					mImgPool += val;
				}

				// The list entry gets only the file name, while mImgPool keeps the full path.
				String filename = EnterpriseUtil.getOnlyFileName(val);
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.single_img, filename));
				
				break;


			case address_text:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.address_text, val));
				break;


			case address2_text:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.address2_text, val));
				break;

			case single_url:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.single_url, val));
				break;


			case single_tel:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.single_tel, val));
				break;


			case label:
				// The label waits in mFirstData until a content or date element closes.
				mFirstData = val;
				break;

			case content:
				// Uses the enclosing group's type. A data group with label "Hours" and content
				// "9-5" adds DataSet(data, "Hours", "9-5"). mDataType is null if no group start
				// tag has been seen.
				EBookData.getIns().getEnterDataList().add(new DataSet(mDataType, mFirstData, val));
				break;


			case single_zip:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.single_zip, val));
				break;

			case single_address:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.single_address, val));
				break;

			case single2_address:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.single2_address, val));
				break;


				
			case uptime:

				mUptimeNew = val;

				// The entry below is still added on a match, so when parsing stops here the uptime
				// entry is the last item in the list.
				if(mUptimePre.equals(mUptimeNew)){
					mShouldGet = false;
				}
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.uptime, val));

				break;
			case img:

				// For either photogallery menu, each img is stored as its own entry as well as
				// being handled below.
				if(mMenuType == DataManager.MENU_TYPE.photogallery_0 || mMenuType == DataManager.MENU_TYPE.photogallery_1){
					EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.valueOf(localName), val));
				}

				// Inside an img_set_first group, the full path joins the pool and the bare file
				// name waits for the img_text caption.
				if(mDataType == DataManager.DATA_TYPE.img_set_first){
					mFirstData = val;

					if(mImgPool.equals("")){
						mImgPool += val;
					} else {
						mImgPool += SPLIT;
						mImgPool += val;
					}

					//delete directory path name
					mFirstData = EnterpriseUtil.getOnlyFileName(mFirstData);
				}
				break;

			case img_text:
				if(mDataType == DataManager.DATA_TYPE.img_set_first){
					EBookData.getIns().getEnterDataList().add(new ImgFirstSet(DataManager.DATA_TYPE.img_set_first, mFirstData, val));
				}
				break;
			case date:
				// A date pairs with the held label only inside a label_date group; elsewhere it is
				// dropped.
				if(mDataType == DataManager.DATA_TYPE.label_date){
					EBookData.getIns().getEnterDataList().add(new LabelDate(DataManager.DATA_TYPE.label_date, mFirstData, val));
				}
				break;


			// map 関係
			case single_title:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.single_title, val));
				break;
			case single_lat:
			// Both the single_ and plain latitude names are held until the matching longitude
			// closes. Both pairs produce an address_xy LatLong entry.
			case latitude:
				mFirstData = val;
				break;

			case single_lng:
			case longitude:
				EBookData.getIns().getEnterDataList().add(new LatLong(DataManager.DATA_TYPE.address_xy, mFirstData, val));
				break;

			case single_idx:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.single_idx, val));
				break;
			case single_name:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.single_name, val));
				break;

			case key_name:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.key_name, val));
				break;
			case name:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.name, val));
				break;
			case single_content1:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.single_content1, val));
				break;

			case single_content2:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.single_content2, val));
				break;
			case single_detail:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.single_detail, val));
				break;
			case tel:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.tel, val));
				break;
			case icon:
				EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.icon, val));
				break;

			case idx: case title: case img2: case image_url: case image_url2:

				// These names are DATA_TYPE constants, so valueOf(localName) gives the matching
				// type. They are stored only for the photogallery menus, and control then runs
				// into default.
				if(mMenuType == DataManager.MENU_TYPE.photogallery_0 || mMenuType == DataManager.MENU_TYPE.photogallery_1){
					EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.valueOf(localName), val));
				}


			default:
				break;
			}
		}
		catch (Exception e) {
			EBookUtil.LogE(TAG, "error endElement " + e.getMessage());
		}

		//要素を無くす
		this.elName = null;

		// The buffer is cleared after every end tag, even when mapping the element threw.
		try{
			//タグに割り当てられたデータ削除
			mData.delete(0, mData.length());
		}
		catch (Exception e) {
		}


	}


}
