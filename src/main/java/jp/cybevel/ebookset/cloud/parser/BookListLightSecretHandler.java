/*
 * Collects book codes from book-list XML in the same way as BookListLightHandler, but into
 * EBookData's light secret code table. The constructor clears that table, so each parse replaces
 * its contents. A code start tag turns capture on, and the matching end tag appends the trimmed
 * text. Other elements are ignored, and unknown tag names are caught.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.EBookData;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BookListLightSecretHandler extends DefaultHandler {
    final String TAG = "BookListLightSecretHandler";
    StringBuilder mData = null;

    public BookListLightSecretHandler(){
        mData = new StringBuilder();
        EBookData.getIns().getBookListLightSecretCodeTable().clear();
    }

    /**
     * True only while inside a code element, which limits buffering to code text.
     */
    boolean mIsGet = false;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes){

        try {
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
            switch (EBookData.BookListElement.valueOf(localName)) {
                case code:
                    mIsGet = false;
                    // Appended in document order; an empty code element adds "".
                    EBookData.getIns().getBookListLightSecretCodeTable().add(mData.toString().trim());
                    break;
                default:
                    break;
            }
        }
        catch(Exception e) {
        }
        finally {
            // Clears at every end tag; outside code elements the buffer is already empty.
            mData.delete(0, mData.length());    //バッファーの解放
        }
    }
}
