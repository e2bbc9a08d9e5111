/*
 * A SAX handler that builds EBookData's category map and its depth-to-idx table. Every element
 * except response, category and depth stores its trimmed text in the pending mCategoryInfo under
 * its name. The depth end tag completes the entry: it is stored under its idx, listed under its
 * numeric depth, and then replaced. The XML must therefore put depth after a category's other
 * fields; fields closing after depth go into the next entry.
 */
package jp.cybevel.ebookset.cloud.parser;

import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.EBookData;

import org.xml.sax.helpers.DefaultHandler;

public class CategoryHandler extends DefaultHandler {
    final String TAG = "CtegoryHandler";
    StringBuilder mData = null;
    HashMap<String, String> mCategoryInfo = null;

    public CategoryHandler(){

        mData = new StringBuilder();
        mCategoryInfo = new HashMap<String, String> ();

        // Both collections are cleared, so each parse replaces earlier results.
        EBookData.getIns().getCategoryList().clear();
        EBookData.getIns().getCategoryDepTable().clear();
    }

    @Override
    public void characters(char [] ch, int start, int length){
        mData.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName){

        try {

            switch (EBookData.CategoryElement.valueOf(localName)) {

            // Container tags carry no value; the break keeps their buffered whitespace out of the
            // map.
            case response:
            case category:
                break;

            case depth: {
                String depthStr = mData.toString().trim();
                // Non-numeric depth throws NumberFormatException, which is caught below. The entry
                // is then neither stored nor reset, so its fields merge into the next category's
                // map.
                int depth = Integer.parseInt(depthStr);

                mCategoryInfo.put(localName, depthStr);
                // Called once for every category, with that category's own depth.
                EBookData.getIns().setCategoryDepth(depth);

                // Null if no idx element closed before depth in this category.
                String idx = mCategoryInfo.get(EBookData.CategoryElement.idx.toString());

                // Groups idx values by depth; for example, categories with idx 3 and 7 at depth 2
                // give the entry 2 → [3, 7], in document order.
                ArrayList<String> depList = EBookData.getIns().getCategoryDepTable().get(depth);
                if (depList == null) {
                    depList = new ArrayList<String>();
                    EBookData.getIns().getCategoryDepTable().put(depth, depList);
                }
                depList.add(idx);

                EBookData.getIns().getCategoryList().put(idx, mCategoryInfo);
                //次のために挿入済み
                mCategoryInfo = null;
                mCategoryInfo = new HashMap<String, String>();

                break;
            }
            default: {
                // Catches every other valid CategoryElement name, such as idx, and stores its
                // trimmed text for the pending category.
                mCategoryInfo.put(localName, mData.toString().trim());
                break;
            }
            }
        } catch (Exception e) {
        } finally {
            mData.delete(0, mData.length());    //バッファーの解放
        }
    }
}
