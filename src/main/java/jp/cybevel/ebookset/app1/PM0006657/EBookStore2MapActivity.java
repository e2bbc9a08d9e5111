/*
 * Lists the stores from the shared enterprise data, sorted by distance from the device, and shows
 * them as markers on a map while keeping the list and the map in step. Per-store arrays are
 * ordered by the store's index in the data list, while list rows are addressed by position in
 * distance order, and positionFromIndex and indexFromPosition translate between the two. The list
 * is attached at once, but coordinates and distances are filled only when both the map and a
 * current location exist, and then the adapter is notified. Tapping a row moves the camera to that
 * store, and tapping a store marker scrolls the list to its row.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

import jp.cybevel.ebookset.base.EBookBaseLayoutFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EBookStore2MapActivity extends EBookBaseLayoutFragmentActivity {
    private static final String TAG = "EBookStore2MapActivity";
    private static final String TAG_MAP_FRAGMENT = "map";
    private static final float GOOGLE_MAP_CAMERA_ZOOM = 15;
    private GoogleMap googleMap;
    /**
     * These index-ordered arrays are sized once in the constructor, and their entries stay null or
     * 0 until setArraysAndApply fills them.
     */
    private LatLng[] latLngs;//※"index順"
    private float[] distances;//※"index順"
    private Marker[] markers;//※"index順"
    /**
     * Holds the row position of the highlighted store, or -1 for none. selectedViewStore is the
     * row view currently painted as selected.
     */
    private int selectedStorePosition;//※"position順"
    private View selectedViewStore;//※"position順"
    /**
     * Both maps start as identity so the list can be drawn in data order before distances exist.
     * Until then every store shows 0 m.
     */
    private int[] positionFromIndex, indexFromPosition;

    public EBookStore2MapActivity() {
        super();
        // The sizes come from the data list at construction time, and the adapter's count reads
        // the same list, so a list that grew later would index past these arrays.
        latLngs = new LatLng[EBookData.getIns().getEnterDataList().size()];
        distances = new float[latLngs.length];
        markers = new Marker[latLngs.length];
        positionFromIndex = new int[latLngs.length];
        indexFromPosition = new int[latLngs.length];
        for (int i = 0, max = latLngs.length; i < max; i ++) {
            positionFromIndex[i] = i;
            indexFromPosition[i] = i;
        }
        selectedStorePosition = -1;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store2_map);
        setViews();
    }

    private void setViews() {
        setViewsForTheme(R.string.store2_around_store);
        showMap();
        showStores();
    }

    private void showMap() {
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        findViewById(R.id.layoutMap).setTag(mapFragment);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.layoutMap, mapFragment, TAG_MAP_FRAGMENT);
        ft.commit();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                // Both the map and a location are needed. If no location is cached, the request
                // callback continues once one arrives.
                if (EBookUtil.currentLocation != null)
                    onReadyGoogleMapAndCurrentLocation();
                else {
                    EBookUtil.requestLocation(EBookStore2MapActivity.this, new EBookUtil.RunnableWithLocation() {
                        @Override
                        public void run(Location location) {
                            onReadyGoogleMapAndCurrentLocation();
                        }
                    });
                }
            }
        });
    }

    private void onReadyGoogleMapAndCurrentLocation() {
        LatLng currentLatLng = new LatLng(EBookUtil.currentLocation.getLatitude(), EBookUtil.currentLocation.getLongitude());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, GOOGLE_MAP_CAMERA_ZOOM));
        // The blue default marker shows the device position. It is not stored in markers, so the
        // click listener below ignores it.
        googleMap.addMarker(new MarkerOptions()
                .position(currentLatLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        setArraysAndApply();
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                int index, max;
                // Runs a linear search for the store index of the tapped marker.
                for (index = 0, max = markers.length; index < max && !marker.equals(markers[index]); index++)
                    ; // 突き止めるのみ
                // For a marker that is not a store, such as the device marker, returning true
                // consumes the tap, so the map neither shows an info window nor moves.
                if (max <= index) return true;
                setViewBackground(selectedViewStore, false);
                // A store marker tap clears any list selection and scrolls to that store's row.
                // Returning false lets the map show the title and centre on the marker.
                selectedStorePosition = -1;
                ((ListView)findViewById(R.id.listViewContents))
                        .smoothScrollToPosition(positionFromIndex[index]);
                return false;
            }
        });
    }
    private void setArraysAndApply() {
        List<DataBase> storeList = EBookData.getIns().getEnterDataList();
        for (int i = 0, max = storeList.size(); i < max; i++) {
            // Copying the current location gives a Location whose coordinates are then
            // overwritten, so distanceTo below compares two separate points.
            Location location = new Location(EBookUtil.currentLocation);
            String storeName;
            try {
                JSONObject jsonObject = new JSONObject(storeList.get(i).getData());
                location.setLatitude(jsonObject.getDouble("latitude"));
                location.setLongitude(jsonObject.getDouble("longitude"));
                storeName = jsonObject.getString("store_name");
            } catch (JSONException e) {
                EBookUtil.LogE(TAG,"error "+e.getMessage());
                // A bad record stops the whole pass: later stores keep null coordinates and 0
                // distance, and the adapter is not notified.
                return;
            }
            latLngs[i] = new LatLng(location.getLatitude(), location.getLongitude());
            /* distances, positionFromIndex, indexFromPosition を設定 */
            distances[i] = EBookUtil.currentLocation.distanceTo(location);
            markers[i] = googleMap.addMarker(new MarkerOptions().position(latLngs[i]).title(storeName));
            // Every rank is recomputed from scratch on each store, an O(n²) pass per store. For
            // each pair y<x the farther store gets +1, and on a tie the higher index does, so
            // equal distances keep data order; distances 300, 100, 300 give ranks 1, 0, 2. Stores
            // not yet read have distance 0 and rank first until their turn.
            for (int x = 0, max2 = positionFromIndex.length; x < max2; x++) {
                positionFromIndex[x] = 0; //初期化
                /* 条件に応じたインデックスの数を調べる */
                for (int y = 0; y < x; y++) {
                    if (distances[y] <= distances[x])
                        positionFromIndex[x]++; // 対象より距離が近いインデックスならインクリメント
                    else
                        positionFromIndex[y]++; // インデックスより距離が近い対象ならインクリメント
                }
            }
            // The adapter and the row-click code read this as a position-to-index map, so it is
            // rebuilt each time positionFromIndex changes.
            indexFromPosition = EBookUtil.getSymmetricIntArray(positionFromIndex);
            /// 以上の処理は毎回行う必要はないが効率よいやり方が見つかるまではこの状態で・・・
        }
        ((BaseAdapter)((ListView)findViewById(R.id.listViewContents)).getAdapter()).notifyDataSetChanged();
    }

    private void setViewBackground(View view, boolean b) {
        // Accepts null so callers can clear a selection that was never made.
        if (view == null) return;
        final int color;
        if (b)
            color = EBookUtil.getColor(view.getContext(), R.color.item_pressed);
        else
            color = EBookUtil.getColor(view.getContext(), R.color.item_normal);
        view.setBackgroundColor(color);
    }

    private void showStores() {
        final List<DataBase> storeList = EBookData.getIns().getEnterDataList();
        ListView listView = (ListView)findViewById(R.id.listViewContents);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return storeList.size();
            }

            @Override
            public Object getItem(int i) {
                // Rows are drawn from storeList by position, so item objects and ids are not used.
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.item_store2_map_content, parent, false);
                // The row at a given position shows the store at indexFromPosition[position],
                // which puts the rows in distance order.
                setAboutConvertViewStore(convertView, storeList.get(indexFromPosition[position]), distances[indexFromPosition[position]]);
                // Rows are recycled, so the highlight is set again on every bind, and
                // selectedViewStore follows whichever view currently shows the selected position.
                if (selectedStorePosition == position) {
                    selectedViewStore = convertView;
                    setViewBackground(convertView, true);
                } else
                    setViewBackground(convertView, false);
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The previous row is unhighlighted before the new one is recorded, and then the
                // map moves to the store.
                setViewBackground(selectedViewStore, false);
                selectedStorePosition = position;
                selectedViewStore = view;
                setViewBackground(view, true);
                onItemStoreClick();
            }
        });
    }

    private void setAboutConvertViewStore(View view, DataBase dataBase, float distance) {
        JSONObject jsonObject;
        final String storeName, distanceStr, storeAddress;
        try {
            jsonObject = new JSONObject(dataBase.getData());
            storeName = jsonObject.getString("store_name");
            ((TextView)view.findViewById(R.id.textViewStoreName)).setText(storeName);
            // Distances under 1000 are shown in whole metres and larger ones in kilometres with
            // two decimals, so 850.4 gives 850 m and 1234 gives 1.23 Km.
            if (distance < 1000)
                distanceStr = String.format(Locale.getDefault(), "%.0f m", distance);
            else
                distanceStr = String.format(Locale.getDefault(), "%.2f Km", distance/1000);
            ((TextView)view.findViewById(R.id.textViewDistance)).setText(distanceStr);
            storeAddress = jsonObject.getString("store_address");
            ((TextView)view.findViewById(R.id.textViewStoreAddress)).setText(storeAddress);
        } catch (JSONException e) {
            EBookUtil.LogE(TAG,"error "+e.getMessage());
            // A row whose data cannot be read shows a message and leaves the screen.
            Toast.makeText(this, R.string.msg_get_company_fail, Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }
    private void onItemStoreClick() {
        LatLng latLng = latLngs[indexFromPosition[selectedStorePosition]];
        // Before the map is ready or the coordinates are filled there is nothing to move to, so
        // the tap only highlights the row.
        if (googleMap == null || latLng == null) return;
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, GOOGLE_MAP_CAMERA_ZOOM));
    }
}
