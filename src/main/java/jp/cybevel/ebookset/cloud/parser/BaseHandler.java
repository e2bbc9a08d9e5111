/*
 * A minimal SAX handler that buffers text from a start tag up to the next end tag. At each end tag
 * it logs the element name with that text, then clears both, and it stores nothing else.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BaseHandler extends DefaultHandler {
    final String TAG = "BaseHandler";
    StringBuilder mData = null;
    String elName;
    public BaseHandler(){

        mData = new StringBuilder();
        elName = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes){
        elName = localName;
    }

    @Override
    public void characters(char [] ch, int start, int length){

        if(elName != null) {
            // Buffers whenever a start tag has been seen since the last end tag, even when its
            // local name is empty.
            mData.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName){

        // Logs before the reset, because elName is cleared on the next line.
        EBookUtil.LogI(TAG, elName + " : " + mData.toString());
        elName = null; //無視

        mData.delete(0, mData.length());    //バッファーの解放
    }
}
