/*
 * Shows one point on a Baidu map with a marker and a text view of its description. The activity
 * forwards its resume, pause and destroy calls to the MapView, so the map view follows the
 * activity's lifecycle.
 */
package com.tencent.qcloud.tim.uikit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * Shows a location message's point on the map, with its description above. Extras: latitude,
 * longitude (double) and describe.
 */
public class MapActivity extends AppCompatActivity {

    private MapView mMapView;
    private BaiduMap mBaiduMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        TextView tvDescribe = findViewById(R.id.tv_describe);
        tvDescribe.setText(getIntent().getStringExtra("describe"));
        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Missing extras default to 0, so an Intent without coordinates centres on latitude 0,
        // longitude 0.
        LatLng latLng = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
        mBaiduMap.addOverlay(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
        // Centres the camera on the marker at zoom level 18.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 18));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so that the MapView resumes together with the activity; onPause does the same
        // for pausing.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Overlays, including the marker, are cleared before the MapView itself is destroyed.
        mBaiduMap.clear();
        mMapView.onDestroy();
    }
}
