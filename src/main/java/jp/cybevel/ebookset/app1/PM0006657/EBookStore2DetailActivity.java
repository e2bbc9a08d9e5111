/*
 * Shows one store's details from the static JSON object, which a caller must assign before this
 * activity starts, because onCreate reads it straight away. setViews copies the coordinates, web
 * address and phone number into fields for the three click handlers, fills the text views, and
 * builds an image pager whose bitmaps load asynchronously. If any required key is missing, the
 * views after it stay unfilled and no pager is set up.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookStore2DetailActivity extends EBookBaseLayoutActivity {
    private static final String TAG = "EBookStore2DetailActivity";
    /**
     * Must be non-null when onCreate runs, since setViews only catches JSONException.
     */
    public static JSONObject jsonObjectInfo;
    /**
     * Filled by setViews and read later by the route, web and phone click handlers. Fields not
     * reached before a parse failure keep their defaults of 0.0 or null.
     */
    private double latitude, longitude;
    private String webUrl, tel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store2_detail);
        setViews();
    }

    private void setViews() {
        final String[] imageUrls;
        try {
            latitude = jsonObjectInfo.getDouble("latitude");
            longitude = jsonObjectInfo.getDouble("longitude");
            webUrl = jsonObjectInfo.getString("store_web");
            tel = jsonObjectInfo.getString("store_tel");
            final JSONArray imgs = jsonObjectInfo.getJSONArray("imgs");
            imageUrls = new String[imgs.length()];
            // Each image path is joined to the shared base URL with a slash, so base B and path
            // a.jpg give B/a.jpg.
            for (int i = 0, max = imageUrls.length; i < max; i++)
                imageUrls[i] = EBookCommonData.getIns().getUrl() + "/" + imgs.getString(i);
            String storeName = jsonObjectInfo.getString("store_name");
            setViewsForTheme(storeName);
            String storeInfo = jsonObjectInfo.getString("store_info");
            ((TextView)findViewById(R.id.textViewInformation)).setText(storeInfo);
            String businessHour = jsonObjectInfo.getString("store_business_hour");
            ((TextView)findViewById(R.id.textViewBusinessHour)).setText(businessHour);
            String access = jsonObjectInfo.getString("store_access");
            ((TextView)findViewById(R.id.textViewAccess)).setText(access);
            String storeAddress = jsonObjectInfo.getString("store_address");
            ((TextView)findViewById(R.id.textViewAddress)).setText(storeAddress);
            ((TextView)findViewById(R.id.textViewWeb)).setText(webUrl);
            ((TextView)findViewById(R.id.textViewTel)).setText(tel);
        } catch (JSONException e) {
            EBookUtil.LogE(TAG,"error " + e.getMessage());
            // Returning here skips the pager setup, so imageUrls is always assigned wherever the
            // adapter reads it.
            return;
        }
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.length;
            }

            @Override
            @NonNull
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page gets a new ImageView that is not reused. destroyItem removes it from
                // the container again.
                final ImageView imageView = new ImageView(container.getContext());

                applyImageView(imageView, imageUrls[position]);

                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View)object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // The page objects are the ImageViews themselves, so an identity comparison is
                // enough.
                return view == object;
            }
        };
        EBookUtil.applyViewPagerAndRadioGroup((FrameLayout)findViewById(R.id.layoutViewpagerAndRadiogroup), pagerAdapter, 5000L);
    }

    private static void applyImageView(final ImageView imageView, String url) {
        // The bundled store2 drawable shows until the download callback replaces it with the
        // fetched bitmap.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.store2);
        EBookUtil.startThreadForBitmapResponse(url, "", null, new EBookUtil.RunnableWithBitmapResponse() {
            @Override
            public boolean run(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                return true;
            }
        }, true);
    }

    @SuppressWarnings("unused")
    public void onClickButtonRouteSearch(View view) {
        // Builds a navigation URI from the stored coordinates; 35.68 and 139.76 give
        // google.navigation:q=35.68,139.76.
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("google.navigation:q=" + latitude + "," + longitude)));
    }

    @SuppressWarnings("unused")
    public void onClickButtonWebpage(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
    }

    @SuppressWarnings("unused")
    public void onClickButtonTel(View view) {
        // Stores the number in DataManager first, then asks the main object to start the phone
        // contact action.
        DataManager.setContact(tel);
        EBookCommonData.getEBookMain().exeContactTel();
    }
}
