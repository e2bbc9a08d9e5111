/*
 * A SAX handler that gathers element text and, when a zip_url element closes, passes its trimmed
 * text to EBookTask.setAudioZipUrl. Text is buffered only while an element with a non-empty local
 * name is open. The buffer is cleared at every end tag, so each element's value is read fresh.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AudioZipHandler extends DefaultHandler {
    final String TAG = "ImgZipHandler";

    StringBuilder mData = null;
    String elName;

    public AudioZipHandler(){

        mData = new StringBuilder();
        elName = null;
    }

    final String ZIP_URL_KEY = "zip_url";

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes){
        // The local name is empty when the parser is not namespace-aware; in that case the
        // characters check below buffers nothing.
        elName = localName;
    }

    @Override
    public void characters(char [] ch, int start, int length){

        if(elName != null) {
            if (!elName.equals("")) {
                mData.append(ch, start, length);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName){

        EBookUtil.LogI(TAG, localName + " : " + mData.toString());
        // Clearing the name stops text between this end tag and the next start tag, such as
        // whitespace, from being buffered. For example, in <a>x<b>y</b>z</a>, the z after </b> is
        // not recorded.
        elName = null; //無視
        if(localName.equals(ZIP_URL_KEY)){

            // Trimming removes the line breaks and indentation that surround the URL in the XML.
            EBookTask.setAudioZipUrl(mData.toString().trim());
            EBookUtil.LogI(TAG, "set img url");
        }
        mData.delete(0, mData.length());    //バッファーの解放
    }
}
