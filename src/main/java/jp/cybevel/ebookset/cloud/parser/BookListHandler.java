/*
 * A SAX handler that builds the shared book catalogue in EBookData from book-list XML. The
 * constructor empties the book map and both code tables. Each field element's trimmed text goes
 * into mBookInfo under its tag name. At the book end tag, the map is stored under the book's code,
 * and the code is added to the secret or the normal table according to the secret value.
 * category_flag and uid_secret set viewer flags instead of book fields. Tag names outside
 * BookListElement make valueOf throw; the error is logged, and the buffer is cleared at every end
 * tag.
 */
package jp.cybevel.ebookset.cloud.parser;

import android.content.Context;

import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.helpers.DefaultHandler;

public class BookListHandler extends DefaultHandler {
    final String TAG = "BookListParser";
    StringBuilder mData = null;
    /**
     * Fields of the book being read, keyed by element local name. The whole map is handed to the
     * book list at the book end tag and then replaced.
     */
    HashMap<String, String> mBookInfo = null;
    Context mContext = null;

    public BookListHandler(Context context){

        mData = new StringBuilder();
        mContext = context;
        mBookInfo = new HashMap<String, String> ();

        // A failure while clearing is caught, so the handler is still constructed.
        try {
            EBookData.getIns().getBookList().clear();
            EBookData.getIns().getBookListCodeTable().clear();
            EBookData.getIns().getBookListSecretCodeTable().clear();
        }
        catch (Exception e){

        }
    }

    /**
     * The current book's secret value, kept apart for the routing at the book end tag. It is reset
     * to "" after each book, so a book with no secret element counts as normal.
     */
    String mCurSecret = "";

    @Override
    public void characters(char [] ch, int start, int length){
        mData.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName){

        try {

            switch (EBookData.BookListElement.valueOf(localName)) {
            case costType:
            case agent:
            case code:
            case title:
            case publisher:
            case author:
            case summary:
            case date:
            case link:
            case cover:
            case mainData:
            case contants_flag:
            case pdfLink:
            case pageTotal:
            case islandhold:
            case landpagecount:
            case downloadWay:
            case bookType:
            case per:
            case isnew:
            {
                // Stored as trimmed text; numeric fields such as pageTotal are not converted here.
                mBookInfo.put(localName, mData.toString().trim());
                break;
            }
            case upfiletime:
            {
                mBookInfo.put(localName, mData.toString().trim());
                break;
            }
            case uptime:
            {
                mBookInfo.put(localName, mData.toString().trim());
                break;
            }
            case secret: {
                mCurSecret = mData.toString().trim();
                mBookInfo.put(localName, mCurSecret);
                break;
            }
            case category_flag: {
                String result = mData.toString().trim();

                // Only exactly "Y" turns the category flag on; "y", "N" or an empty value all give
                // false.
                EBookDataViewer.getIns().setCategory(mContext, ("Y".equals(result)));

                break;
            }
            case uid_secret:
                String result = mData.toString().trim();
                // Same exact "Y" test, applied to the secret-user flag.
                EBookDataViewer.getIns().setSecretUser(("Y".equals(result)));
                break;
            case book: {

                // The key comes from the code constant's toString, which must match the local name
                // used when the code value was put into the map.
                String bookCode = mBookInfo.get(EBookData.BookListElement.code.toString());
                EBookData.getIns().getBookList().put(bookCode, mBookInfo);

                // Exactly "Y" sends the code to the secret table; any other value, including the
                // empty default, sends it to the normal table.
                if ("Y".equals(mCurSecret)) {
                    EBookData.getIns().getBookListSecretCodeTable().add(bookCode);
                    EBookUtil.LogI(TAG, "add secret book : " + bookCode);
                } else {
                    EBookData.getIns().getBookListCodeTable().add(bookCode);
                    EBookUtil.LogI(TAG, "add normal book : " + bookCode);
                }


                //次のために挿入済み
                mBookInfo = null;
                // A new map is needed because the previous one was handed to the book list;
                // reusing it would let the next book's fields reach that stored object.
                mBookInfo = new HashMap<String, String>();
                mCurSecret = "";

                break;
            }

            default:
                break;
            }
        }
        catch(Exception e) {
            // Errors, including unknown tag names, are logged with their message, and parsing
            // continues with the next element.
            EBookUtil.LogE(TAG, "endElement error " + e.getMessage());
        }
        finally {
            mData.delete(0, mData.length());    //バッファーの解放
        }
    }
}
