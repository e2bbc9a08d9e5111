/*
 * A SAX handler that turns board-list XML into BoardData entries in the shared EBookData board
 * list. The constructor clears that list, so each parse replaces earlier results. End tags of
 * child elements fill the pending fields, and the board end tag builds a BoardData from them and
 * resets the fields for the next entry. total_page and uptime go to EBookData statics. Tag names
 * not in BoardElement and non-numeric idx or total_page values throw inside the try and are
 * ignored, and the buffer is cleared either way.
 */
package jp.cybevel.ebookset.cloud.parser;

import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.helpers.DefaultHandler;

public class BoardListHandler extends DefaultHandler {
    final String TAG = "BoardListHandler";

    /**
     * Gathers all character data, including whitespace between tags, because there is no element
     * check. The finally block clears it at every end tag, so each value holds only the text since
     * the previous end tag.
     */
    StringBuilder mData = new StringBuilder();

    private int mIdx;
    private String mTitle;
    private String mDate;
    private String mContent;
    private ArrayList<String> mArImage;
    private ArrayList<String> mArImageUrl;

    public BoardListHandler(){

        EBookData.getIns().getBoardList().clear();

        clearEle();
    }

    /**
     * Fresh lists are created instead of calling clear(), so the lists handed to the last
     * BoardData are not touched by the next entry.
     */
    private void clearEle() {
        mIdx = 0;
        mTitle = "";
        mDate = "";
        mContent = "";
        mArImage = new ArrayList<String>();
        mArImageUrl = new ArrayList<String>();
    }

    @Override
    public void characters(char [] ch, int start, int length){

        mData.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName){
        try {

            // valueOf throws for a tag name that is not a BoardElement constant; the catch below
            // turns that into "skip this tag".
            switch (EBookData.BoardElement.valueOf(localName)) {
            case idx:
                // For example, "12" gives 12; text that does not parse leaves mIdx at its current
                // value, which is 0 after a reset.
                mIdx = Integer.parseInt(mData.toString().trim());
                break;
            case title:
                mTitle = mData.toString().trim();
                break;
            case date:
                mDate = mData.toString().trim();
                break;
            case content:
                mContent = mData.toString().trim();
                break;
            case img_src:
                // Each img_src appends, so one board can carry several images in document order;
                // the image and URL lists line up by index only if the XML pairs them.
                mArImage.add(mData.toString().trim());
                break;
            case img_url:
                mArImageUrl.add(mData.toString().trim());
                break;
            case board:

                // EBookData.IS_BOARD_CONTENT selects the constructor that also receives the parsed
                // content; without it the content text is read but not passed on.
                if(!EBookData.IS_BOARD_CONTENT) {
                    EBookData.getIns().getBoardList().add(
                            new BoardData(mIdx, mTitle, mDate, mArImage, mArImageUrl));
                }
                else {
                    EBookData.getIns().getBoardList().add(
                            new BoardData(mIdx, mTitle, mDate, mContent, mArImage, mArImageUrl));
                }

                // Reset after adding, so no field from one board carries over into the next.
                clearEle();

                break;

            case total_page:
                int total = Integer.parseInt(mData.toString().trim());
                EBookData.setTotalBoardPage(total);
                break;

            case uptime:
                EBookData.setUptimeNews(mData.toString().trim());
                break;


            }

            // Logged only when the switch completes; tags that threw are not logged.
            EBookUtil.LogI(TAG, " END " + localName + " " + mData.toString());
        }
        catch(Exception e) {
        }
        finally {
            mData.delete(0, mData.length());    //バッファーの解放
        }
    }
}
