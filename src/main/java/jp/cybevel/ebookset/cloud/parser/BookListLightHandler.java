/*
 * A lighter pass over book-list XML that collects only book codes. The constructor empties the
 * light code table. The start of a code element turns capture on, and its end appends the trimmed
 * text to that table. Other elements are ignored, and tag names outside BookListElement are caught
 * and skipped.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.EBookData;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BookListLightHandler extends DefaultHandler {
    final String TAG = "BookListParser";
    StringBuilder mData = null;

    public BookListLightHandler(){
        mData = new StringBuilder();
        EBookData.getIns().getBookListLightCodeTable().clear();
    }

    /**
     * True only between a code start tag and its end tag, so text elsewhere in the document is not
     * buffered.
     */
    boolean mIsGet = false;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes){

        try {
            // Only code has a case; other BookListElement names do nothing, and names outside the
            // enum throw and are caught.
            switch (EBookData.BookListElement.valueOf(localName)) {
            case code:
                mIsGet = true;
                break;
            }
        }
        catch (Exception e){

        }
    }

    @Override
    public void characters(char [] ch, int start, int length){
        if(mIsGet) {
            mData.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName){

        try {
             switch(EBookData.BookListElement.valueOf(localName)){
             case code:
                 mIsGet = false;
                 // Codes are appended in document order; an empty code element adds "".
                 EBookData.getIns().getBookListLightCodeTable().add(mData.toString().trim());
                 break;
             default:
                 break;
             }
        }
        catch(Exception e) {
        }
        finally {
            // Also runs at non-code end tags, where the buffer is already empty because mIsGet was
            // false.
            mData.delete(0, mData.length());    //バッファーの解放
        }
    }
}
