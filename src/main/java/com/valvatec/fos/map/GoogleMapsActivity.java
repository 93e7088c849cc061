package com.valvatec.fos.map;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valvatec.fos.R;
import com.valvatec.fos.model.LocalAlbum;

/**
 * Shows an album's location on a Google map. The launching intent must carry a LocalAlbum under
 * "album".
 */
public class GoogleMapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_googlemap);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Adds a marker at the album's converted GPS position and moves the camera there.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        LocalAlbum album = (LocalAlbum) getIntent().getSerializableExtra("album");
        // The album stores raw GPS coordinates, and AMap's converter works on its own LatLng type.
        LatLng albumLatLng = new LatLng(album.getLatitude(), album.getLongtitude());

        // Converts GPS to AMap's coordinate system before the point is placed on the Google map.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(albumLatLng);
        LatLng convertedLatLng = converter.convert();
        com.google.android.gms.maps.model.LatLng markerLatLng =
                new com.google.android.gms.maps.model.LatLng(convertedLatLng.latitude, convertedLatLng.longitude);
        mMap.addMarker(new MarkerOptions().position(markerLatLng));
        // Zoom is relative to the device's maximum, e.g. max 21 gives 15.
        float maxZoom = mMap.getMaxZoomLevel();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLatLng, (maxZoom - 6.0f)));
    }
}
