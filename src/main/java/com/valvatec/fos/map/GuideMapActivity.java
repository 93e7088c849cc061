/*
 * Shows the album's location on an AMap MapView. init reads the album passed in the intent and
 * converts its GPS latitude and longitude into the map's coordinate system. If AMap has map data
 * at that point, it drops a marker and centres a tilted close-up camera on it; otherwise it shows
 * a toast and closes. The lifecycle overrides forward each activity event to the MapView, which
 * the map needs in order to render and keep its state.
 */
package com.valvatec.fos.map;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.valvatec.fos.R;
import com.valvatec.fos.model.LocalAlbum;

public class GuideMapActivity extends Activity {
    private MapView mapView;
    private AMap aMap;
    public LatLng mLatLng;// 经纬度
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidemap);
        mapView = findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before init calls getMap on it.
        mapView.onCreate(savedInstanceState);
        
        init();
        
    }
    
    private void init() {
        LocalAlbum album = (LocalAlbum) getIntent().getSerializableExtra("album");
        // The raw GPS coordinates are kept in the public field mLatLng; only the converted copy
        // below is drawn.
        mLatLng = new LatLng(album.getLatitude(), album.getLongtitude());
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(mLatLng);
        LatLng convertedLatLng = converter.convert();
        // The check runs on the converted point, so an album outside the area AMap covers ends the
        // activity before any map setup.
        boolean checkIsAvaliable = checkIsAvaliable(convertedLatLng.latitude,convertedLatLng.longitude);
        if (checkIsAvaliable) {
            if (aMap == null) {
                aMap = mapView.getMap();
            }
            aMap.getUiSettings().setZoomControlsEnabled(false);
            MarkerOptions markerOption = new MarkerOptions().position(convertedLatLng)
                    .icon(BitmapDescriptorFactory.defaultMarker(0.0f));//设置一个标志物
            aMap.addMarker(markerOption);
            // Zoom 18, tilt 30 degrees and bearing 30 degrees around the marker.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(convertedLatLng, 18, 30, 30));
            aMap.moveCamera(cameraUpdate);
        } else {
            Toast.makeText(GuideMapActivity.this, R.string.gps_invaild, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    
    private boolean checkIsAvaliable(double latitude,double longitude) {
        boolean isAvailable = CoordinateConverter.isAMapDataAvailable(latitude, longitude);
        if (isAvailable) {
            Log.d("GuideMap", "该坐标是高德地图可用坐标");   
        } else {
            Log.d("GuideMap", "该坐标不能用于高德地图");   
        }
        return isAvailable;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated activity hand the map's state back through mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
    
}
