/*
 * Builds an ordered static list of image entries from a JSON home-screen configuration, then binds
 * that list to the views of the current home template by position. The public ready(String) clears
 * the list and fills it through one readyTpN per template number. The public apply(View) walks the
 * template's views in the same order, so each view takes the entry whose index matches its place.
 * Both methods lock the class. applyImageView and applyTextView retry every 100 ms until the list
 * is long enough, so a view bound before ready has filled the list picks up its entry later.
 */
package jp.cybevel.ebookset.cloud.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.PM0006657.EBookMainTop;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTemplateUtil {
    /**
     * Tag keys under which applyImageView records three things: whether the entry has an image,
     * its background colour and its click listener. The text templates in apply read them back to
     * move the colour and listener onto the image's parent cell.
     */
    private static final int KEY_TAG_IMAGE_VIEW_IS_USE = 0x02000000;
    private static final int KEY_TAG_IMAGE_VIEW_BACKGROUND_COLOR = 0x02000001;
    private static final int KEY_TAG_IMAGE_VIEW_ON_CLICK_LISTENER = 0x02000002;
    /**
     * Entries in layout order: logo, optional background, pager pages closed by a null, then one
     * entry per button slot. Every call shares this list, and ready(String) rebuilds it.
     */
    private static List<Element> list = new ArrayList<>();

    /**
     * One list entry: image address and parameter, visibility, and the click target, background
     * colour and caption taken from the configuration's list array.
     */
    private static class Element {
        private final String IMAGE_URL;
        private final String IMAGE_PARAM;
        private final int VISIBILITY;
        private final String LINK_WEB;
        private final DataManager.MENU LINK_MENU;
        private final String LINK_TITLE;
        private final int BG_COLOR;
        private final String BTN_TITLE;

        /**
         * The target object comes from EBookUtil.getJsonObject with the key "target" and
         * valueMain. When that returns null, the entry has no link, a transparent background and
         * no caption. A null imageName leaves IMAGE_URL null, which apply later treats as an
         * unused cell.
         */
        Element(String imageName, int visibility, JSONArray latterJsonArray, String valueMain) throws JSONException {
            EBookAddData addData = EBookAddData.getIns();
            this.IMAGE_URL = imageName == null ? null : addData.getUrlImage(imageName);
            this.IMAGE_PARAM = addData.getParamImage();
            this.VISIBILITY = visibility;
            JSONObject jsonTarget = EBookUtil.getJsonObject(latterJsonArray, "target", valueMain);
            if (jsonTarget == null) {
                LINK_WEB = null;
                LINK_MENU = null;
                LINK_TITLE = null;
                BG_COLOR = Color.TRANSPARENT;
                BTN_TITLE = null;
            } else {
                // type selects the click action: 0 gives none, 1 opens link as a web address, and
                // 2 opens the app menu named by link under title. Any other value throws and
                // aborts ready, and a missing type or link throws JSONException.
                switch (jsonTarget.getString("type")) {
                    case "0":
                        LINK_WEB = null;
                        LINK_MENU = null;
                        LINK_TITLE = null;
                        break;
                    case "1":
                        LINK_WEB = jsonTarget.getString("link");
                        LINK_MENU = null;
                        LINK_TITLE = null;
                        break;
                    case "2":
                        LINK_WEB = null;
                        LINK_MENU = EBookUtil.getMenuValueOf(jsonTarget.getString("link"));
                        LINK_TITLE = jsonTarget.getString("title");
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
                // bg_color and btn_title are optional; missing ones fall back to transparent and
                // no caption.
                if (jsonTarget.has("bg_color")) {
                    BG_COLOR = EBookUtil.getColor(jsonTarget.getString("bg_color"));
                } else {
                    BG_COLOR = Color.TRANSPARENT;
                }
                if (jsonTarget.has("btn_title")) {
                    BTN_TITLE = jsonTarget.getString("btn_title");
                } else {
                    BTN_TITLE = null;
                }
            }
        }
    }

    /**
     * If ready has not yet added the entry at index, this re-posts itself every 100 ms until it
     * has. Otherwise it sets scale, visibility and background, starts the image load, wires the
     * click action and stores the three tags.
     */
    private static void applyImageView(final ImageView imageView, final int index) {
        if (list.size() <= index) {
            // new Handler() takes the looper of the calling thread, so each retry runs back on
            // that same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyImageView(imageView, index);
                }
            }, 100);
        } else {
            final Element e = list.get(index);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setVisibility(e.VISIBILITY);
            imageView.setBackgroundColor(e.BG_COLOR);
            final String url = e.IMAGE_URL;
            final String param = e.IMAGE_PARAM;
            // EBookUtil fetches the bitmap with the entry's address and parameter, and the
            // callback places it on the view.
            EBookUtil.startThreadForBitmapResponse(url, param, null, new EBookUtil.RunnableWithBitmapResponse() {
                @Override
                public boolean run(Bitmap response) {
                    imageView.setImageBitmap(response);
                    return true;
                }
            }, true);
            // Element sets at most one of LINK_WEB and LINK_MENU. With neither, the listener stays
            // null, and passing null below clears any listener the view had before.
            View.OnClickListener onClickListener = null;
            if (e.LINK_WEB != null) {
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EBookCommonData.getEBookMain().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(e.LINK_WEB))
                        );
                    }
                };
            } else if (e.LINK_MENU != null) {
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EBookCommonData.getEBookMain().goMenu(e.LINK_MENU, e.LINK_TITLE, true);
                    }
                };
            }
            imageView.setOnClickListener(onClickListener);
            // A cell counts as used only when its entry has a non-empty image address; filler
            // button entries have none.
            imageView.setTag(KEY_TAG_IMAGE_VIEW_IS_USE, e.IMAGE_URL != null && !e.IMAGE_URL.isEmpty());
            imageView.setTag(KEY_TAG_IMAGE_VIEW_BACKGROUND_COLOR, e.BG_COLOR);
            imageView.setTag(KEY_TAG_IMAGE_VIEW_ON_CLICK_LISTENER, onClickListener);
        }
    }

    /**
     * Uses the same 100 ms retry as applyImageView, then shows the entry's btn_title, or no text
     * when that was absent.
     */
    private static void applyTextView(final TextView textView, final int index) {
        if (list.size() <= index) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyTextView(textView, index);
                }
            }, 100);
        } else {
            textView.setText(list.get(index).BTN_TITLE);
        }
    }

    /**
     * Counts the pager pages starting at startIndex, hands EBookUtil a PagerAdapter that builds
     * one ImageView per page, and returns the index of the first entry after the pager.
     */
    private static int applyViewPagerAndRadioGroup(FrameLayout frameLayout, final int startIndex) {
        int size = list.size();
        int index = startIndex;
        // the pager items end at a null entry; without one (no main_cnt) there are none
        while (index < size && list.get(index) != null) index++;
        // With main_cnt 0, the null sits at startIndex itself, so COUNT is 0 but hasEnd is true
        // and the marker is still skipped.
        final boolean hasEnd = index < size;
        if (!hasEnd) index = startIndex;
        final int COUNT = index - startIndex;
        EBookUtil.applyViewPagerAndRadioGroup(frameLayout, new PagerAdapter() {
            @Override
            public int getCount() {
                return COUNT;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets a fresh ImageView bound to its own entry. The view itself is
                // returned as the page key, which isViewFromObject compares by identity.
                ImageView imageView = new ImageView(container.getContext());
                applyImageView(imageView, startIndex + position);

                container.addView(imageView);

                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        }, 5000L);
        // Adds one to step past the null end marker. Example without background: logo at 0,
        // main_cnt 3 puts pages at 1..3 and null at 4. The scan stops at 4, COUNT is 3, and 5 is
        // returned as the first button slot. Without a marker the buttons start at startIndex.
        return hasEnd ? index + 1 : index;
    }

    /**
     * Builds the list for templates 2 to 9. logo is required and must be 0 or 1, while list,
     * main_cnt and btn_cnt are optional. Example with btnMax 5 and btn_cnt 3: buttons 1 to 3 get
     * images and targets, and two invisible filler entries follow, so the slot count always equals
     * btnMax. A btn_cnt above btnMax adds nothing extra.
     */
    private static void ready(String jsonString, int templateNumber, boolean bg, int btnMax) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        // Without a list array, no entry finds a target, so none gets a link, colour or caption.
        JSONArray jsonArray = jsonObject.has("list")
                ? jsonObject.getJSONArray("list")
                : new JSONArray();
        int logo;
        String logoString = jsonObject.getString("logo");
        switch (logoString) {
            case "0":
                logo = View.GONE;
                break;
            case "1":
                logo = View.VISIBLE;
                break;
            default:
                throw new IllegalArgumentException();
        }
        // The logo is always entry 0 and takes the target keyed "logo".
        list.add(new Element("img_logo_tp" + templateNumber + ".png", logo, jsonArray, "logo"));

        boolean isMain = jsonObject.has("main_cnt");
        // The background file is img_bg_tpN when main_cnt is present and img_main_tpN otherwise.
        // It is looked up with no array or key, so it gets no link.
        if (bg) {
            list.add(new Element("img_" + (isMain ? "bg_tp" : "main_tp") + templateNumber + ".png", View.VISIBLE, null, null));
        }

        if (isMain) {
            int mainMax = jsonObject.getInt("main_cnt");
            for (int i = 0; i < mainMax; i++) {
                list.add(new Element("img_main_tp" + templateNumber + "_" + i + ".png", View.VISIBLE, jsonArray, EBookAddData.getValueMain(i)));
            }
            // The null closes the pages so applyViewPagerAndRadioGroup can count them; it is added
            // only when main_cnt is present.
            list.add(null);
        }

        int btnCnt = jsonObject.has("btn_cnt")
                ? jsonObject.getInt("btn_cnt")
                : btnMax;

        for (int i = 0; i < btnMax; i++) {
            if (i < btnCnt) {
                list.add(new Element("img_btn" + (i + 1) + "_tp" + templateNumber + ".png", View.VISIBLE, jsonArray, EBookAddData.getValueBtn(i + 1)));
            } else {
                list.add(new Element(null, View.INVISIBLE, null, null));
            }
        }
    }

    /**
     * Binds views in the order ready added entries: logo, background if bg, pager if viewPager,
     * then itemViewPagerMainMax button slots. These flags and the count must match those ready
     * used for the same template, or views take the wrong entries. A count above 12 throws at the
     * thirteenth slot.
     */
    private static void apply(View view, boolean bg, boolean viewPager, int itemViewPagerMainMax, boolean isTextViewUse) {
        int index = 0;
        applyImageView((ImageView) view.findViewById(R.id.imageViewLogo), index++);
        if (bg) {
            applyImageView((ImageView) view.findViewById(R.id.imageViewBackground), index++);
        }
        if (viewPager) {
            index = applyViewPagerAndRadioGroup((FrameLayout) view.findViewById(R.id.layoutViewpagerAndRadiogroup), index);
        }
        // Text templates move the image's colour and click listener onto its parent, so the whole
        // cell reacts, and they hide cells that have no image.
        if (isTextViewUse) {
            // index advances with i, so slot i reads the entry right after the previous one.
            for (int i = 0; i < itemViewPagerMainMax; i++, index++) {
                int imageViewId, textViewId;
                switch (i) {
                    case 0:
                        imageViewId = R.id.imageView01;
                        textViewId = R.id.textView01;
                        break;
                    case 1:
                        imageViewId = R.id.imageView02;
                        textViewId = R.id.textView02;
                        break;
                    case 2:
                        imageViewId = R.id.imageView03;
                        textViewId = R.id.textView03;
                        break;
                    case 3:
                        imageViewId = R.id.imageView04;
                        textViewId = R.id.textView04;
                        break;
                    case 4:
                        imageViewId = R.id.imageView05;
                        textViewId = R.id.textView05;
                        break;
                    case 5:
                        imageViewId = R.id.imageView06;
                        textViewId = R.id.textView06;
                        break;
                    case 6:
                        imageViewId = R.id.imageView07;
                        textViewId = R.id.textView07;
                        break;
                    case 7:
                        imageViewId = R.id.imageView08;
                        textViewId = R.id.textView08;
                        break;
                    case 8:
                        imageViewId = R.id.imageView09;
                        textViewId = R.id.textView09;
                        break;
                    case 9:
                        imageViewId = R.id.imageView10;
                        textViewId = R.id.textView10;
                        break;
                    case 10:
                        imageViewId = R.id.imageView11;
                        textViewId = R.id.textView11;
                        break;
                    case 11:
                        imageViewId = R.id.imageView12;
                        textViewId = R.id.textView12;
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
                ImageView imageView = (ImageView) view.findViewById(imageViewId);
                applyImageView(imageView, index);
                // The image's direct parent is treated as the cell that receives the colour, the
                // listener or the GONE state.
                View linearLayout = (View) imageView.getParent();
                if ((boolean) imageView.getTag(KEY_TAG_IMAGE_VIEW_IS_USE)) {
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                    linearLayout.setBackgroundColor((int) imageView.getTag(KEY_TAG_IMAGE_VIEW_BACKGROUND_COLOR));
                    linearLayout.setOnClickListener((View.OnClickListener) imageView.getTag(KEY_TAG_IMAGE_VIEW_ON_CLICK_LISTENER));
                    TextView textView = (TextView) view.findViewById(textViewId);
                    applyTextView(textView, index);
                } else {
                    // Unused button slots are removed from the layout instead of being left blank.
                    linearLayout.setVisibility(View.GONE);
                }
            }
        } else {
            for (int i = 0; i < itemViewPagerMainMax; i++, index++) {
                int id;
                switch (i) {
                    case 0:
                        id = R.id.imageView01;
                        break;
                    case 1:
                        id = R.id.imageView02;
                        break;
                    case 2:
                        id = R.id.imageView03;
                        break;
                    case 3:
                        id = R.id.imageView04;
                        break;
                    case 4:
                        id = R.id.imageView05;
                        break;
                    case 5:
                        id = R.id.imageView06;
                        break;
                    case 6:
                        id = R.id.imageView07;
                        break;
                    case 7:
                        id = R.id.imageView08;
                        break;
                    case 8:
                        id = R.id.imageView09;
                        break;
                    case 9:
                        id = R.id.imageView10;
                        break;
                    case 10:
                        id = R.id.imageView11;
                        break;
                    case 11:
                        id = R.id.imageView12;
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
                ImageView imageView = (ImageView) view.findViewById(id);
                applyImageView(imageView, index);
            }
        }
    }

    /**
     * Must run before apply(View) for the same template. It empties the list first so entries from
     * an earlier configuration cannot shift the indexes. A JSONException or
     * IllegalArgumentException partway through leaves the list partly filled.
     */
    public static synchronized void ready(String jsonString) throws JSONException {
        list.clear();
        switch (EBookMainTop.getHomeTemplateNumber()) {
            case 1:
                readyTp1();
                break;
            case 2:
                readyTp2(jsonString);
                break;
            case 3:
                readyTp3(jsonString);
                break;
            case 4:
                readyTp4(jsonString);
                break;
            case 5:
                readyTp5(jsonString);
                break;
            case 6:
                readyTp6(jsonString);
                break;
            case 7:
                readyTp7(jsonString);
                break;
            case 8:
                readyTp8(jsonString);
                break;
            case 9:
                readyTp9(jsonString);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Dispatches on the same template number as ready. Both are synchronized on the class, so a
     * rebuild and a bind never overlap.
     */
    public static synchronized void apply(View view) {
        switch (EBookMainTop.getHomeTemplateNumber()) {
            case 1:
                applyTp1(view);
                break;
            case 2:
                applyTp2(view);
                break;
            case 3:
                applyTp3(view);
                break;
            case 4:
                applyTp4(view);
                break;
            case 5:
                applyTp5(view);
                break;
            case 6:
                applyTp6(view);
                break;
            case 7:
                applyTp7(view);
                break;
            case 8:
                applyTp8(view);
                break;
            case 9:
                applyTp9(view);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Template 1 ignores the JSON and uses one fixed image with no link.
     */
    private static void readyTp1() throws JSONException {
        list.add(new Element("img_android_tp1.png", View.VISIBLE, null, null));
    }

    /**
     * Here the view passed in is itself the image, bound to entry 0.
     */
    private static void applyTp1(View view) {
        ImageView v = (ImageView) view;
        applyImageView(v, 0);
    }

    /**
     * Templates 2 and 3 have no background image, a pager, and 5 and 3 button slots respectively.
     */
    private static void readyTp2(String jsonString) throws JSONException {
        ready(jsonString, 2, false, 5);
    }

    private static void applyTp2(View view) {
        apply(view, false, true, 5, false);
    }

    private static void readyTp3(String jsonString) throws JSONException {
        ready(jsonString, 3, false, 3);
    }

    private static void applyTp3(View view) {
        apply(view, false, true, 3, false);
    }

    private static void readyTp4(String jsonString) throws JSONException {
        ready(jsonString, 4, true, 12);
    }

    /**
     * Templates 4 and 6 bind no pager view; their twelve button slots follow the background
     * directly.
     */
    private static void applyTp4(View view) {
        apply(view, true, false, 12, false);
    }

    private static void readyTp5(String jsonString) throws JSONException {
        ready(jsonString, 5, true, 9);
    }

    /**
     * Template 5 has a background, a pager and nine button slots; template 7 has six.
     */
    private static void applyTp5(View view) {
        apply(view, true, true, 9, false);
    }

    private static void readyTp6(String jsonString) throws JSONException {
        ready(jsonString, 6, true, 12);
    }

    private static void applyTp6(View view) {
        apply(view, true, false, 12, false);
    }

    private static void readyTp7(String jsonString) throws JSONException {
        ready(jsonString, 7, true, 6);
    }

    private static void applyTp7(View view) {
        apply(view, true, true, 6, false);
    }

    private static void readyTp8(String jsonString) throws JSONException {
        ready(jsonString, 8, true, 12);
    }

    /**
     * Templates 8 and 9 are the only ones that show captions with their twelve button images.
     */
    private static void applyTp8(View view) {
        apply(view, true, true, 12, true);
    }

    private static void readyTp9(String jsonString) throws JSONException {
        ready(jsonString, 9, true, 12);
    }

    private static void applyTp9(View view) {
        apply(view, true, true, 12, true);
    }
}
