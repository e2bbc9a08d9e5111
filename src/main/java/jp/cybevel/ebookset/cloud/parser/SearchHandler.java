/*
 * Parses search results into EBookDataViewer's search structures, which the constructor clears.
 * Before response_line, each Page registers itself and its SearchPageInfo, and each Glyph adds a
 * rectangle to the current page. At Page end, the result count is the glyph count divided by the
 * word size. After response_line, Page elements hold Text snippets, which are appended to the
 * page's text list and counted in mTextCnt.
 */
package jp.cybevel.ebookset.cloud.parser;

import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.SearchPageInfo;
import jp.cybevel.ebookset.cloud.data.SearchRect;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SearchHandler extends DefaultHandler {

	final String TAG = "SearchHandler";

	StringBuilder mData = null;

	int mCurPage;
	boolean mIsGet = false;
	boolean mIsText = false;
	int mTextCnt;
	String mCurEleName;
	/**
	 * The number of glyph rectangles one match produces. If it is zero, the division at Page end
	 * throws; the catch logs it and the count stays unset.
	 */
	int mWordSize;
	String mCurWord;

	public SearchHandler(int wordSize, String word) {
		super();
		mData = new StringBuilder();
		mWordSize = wordSize;
		EBookDataViewer.getIns().clearSearchInfo();
		mIsText = false;
		mCurWord = word;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		mCurEleName = localName;
		mIsGet = false;

		try {

			switch ( EBookDataViewer.SearchElement.valueOf(localName)){

			case Page:

				if ( !mIsText ){
					// Attributes are read by position: index 0 goes through getPageIdx, and
					// indexes 1 and 2 are parsed as floats. If an attribute is missing or not a
					// number, the throw happens after the page is added to the list, and the catch
					// skips the rest of the setup.
					mCurPage = EBookDataViewer.getIns().getPageIdx( attributes.getValue(0));
					EBookDataViewer.getIns().getSearchPageList().add(mCurPage);
					EBookDataViewer.getIns().getSearchPageInfoMap().put(mCurPage, 
							new SearchPageInfo( Float.parseFloat( attributes.getValue(1) ),
									Float.parseFloat( attributes.getValue(2))));
					//검색 결과가 없을 경우에도 빈 리스트를 만들어 둔다
					EBookDataViewer.getIns().getSearchRectMap().put(mCurPage, new ArrayList<SearchRect>() );
					EBookDataViewer.getIns().getSearchTextMap().put(mCurPage, new ArrayList<String>());
				}
				else{
					mCurPage = EBookDataViewer.getIns().getPageIdx( attributes.getValue(0));
					mTextCnt = 0;
				}

				break;

			case Glyph:
				ArrayList<SearchRect> pageRect = EBookDataViewer.getIns().getSearchRectMap().get(mCurPage);
				// Attribute 1 becomes the last SearchRect argument, and attributes 2 to 4 become
				// the first three. A Glyph on a page with no rect list throws into the catch.
				pageRect.add( 
						new SearchRect( 
								Float.parseFloat( attributes.getValue(2) ),
								Float.parseFloat( attributes.getValue(3) ),
								Float.parseFloat( attributes.getValue(4) ),
								Float.parseFloat( attributes.getValue(1) )
						) );
				break;

			case response_line:
				mIsText = true;
				break;
			case Text:
				// Only Text bodies are buffered, since mIsGet is reset at every start tag.
				mIsGet = true;
				break;
			default:
				break;
			}

		} catch (Exception e) {

			EBookUtil.LogE(TAG, "startElement error "+ e.getMessage());

		}		

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (mIsGet){
			mData.append(ch, start, length);
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) {

		try {
			switch ( EBookDataViewer.SearchElement.valueOf(localName) ){

			case Page:

				if ( !mIsText ){
					// Example: with mWordSize 3 and 7 glyphs the count is 2; integer division
					// drops the leftover glyph.
					int cnt = EBookDataViewer.getIns().getSearchRectMap().get(mCurPage).size() / mWordSize ;
					EBookDataViewer.getIns().getSearchPageInfoMap().get(mCurPage).setResultCnt( cnt );
				}
				else{
					//위치 정보 수로 센 결과 수보다 텍스트가 적으면 모자란 만큼 검색어로 채운다.
					int rectCnt = EBookDataViewer.getIns().getSearchRectMap().get(mCurPage).size() / mWordSize ;
					
					// Example: rectCnt 3 and mTextCnt 1 adds two copies of mCurWord.
					if ( rectCnt > mTextCnt) {
						int cnt = rectCnt - mTextCnt;
						ArrayList<String> pageText =  EBookDataViewer.getIns().getSearchTextMap().get(mCurPage);
						
						if ( pageText == null){
							EBookDataViewer.getIns().getSearchTextMap().put(mCurPage, new ArrayList<String>());
							pageText = EBookDataViewer.getIns().getSearchTextMap().get(mCurPage);
						}
						
						for ( int i = 0; i<cnt; i++){
							pageText.add(mCurWord);
						}												
					}
				}

				break;

			case Text:								

				// This list is created here when the text pass names a page that the glyph pass
				// did not.
				ArrayList<String> pageText =  EBookDataViewer.getIns().getSearchTextMap().get(mCurPage);
				if ( pageText == null){
					EBookDataViewer.getIns().getSearchTextMap().put(mCurPage, new ArrayList<String>());
					pageText = EBookDataViewer.getIns().getSearchTextMap().get(mCurPage);
				}

				pageText.add( mData.toString().trim());
				mTextCnt++;

				break;

			}

		} catch (Exception e) {

			EBookUtil.LogE(TAG, "endElement error "+ e.getMessage());

		}
		finally{
			mData.delete(0, mData.length());
		}
	}
}
