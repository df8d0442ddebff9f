/*
 * A map screen for picking a place. A location listener set up through LocationUtil.init puts a
 * marker at the device position, writes an address into the text field and starts a reverse
 * geocode. Taps, POI taps, long presses and double taps on the map store the point in finalLatLng
 * and start the same geocode. The geocoder callback redraws one marker, centres the map and fills
 * a nearby-POI list. Confirm sends finalLatLng and the field text to PublishActivity or
 * ChatActivity, depending on the isPublish extra, and then finishes this screen.
 */
package com.fenrebex.timestory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.PoiListAdapter;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.chat.ChatActivity;
import com.fenrebex.timestory.service.LocationService;
import com.fenrebex.timestory.utils.LocationUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.List;

//地图选点，主要包含地图的点击、长按、双击事件
public class LocationActivity extends BaseActivity implements OnGetGeoCoderResultListener {

    // 定位相关
    private LocationService service;
    /**
     * Kept as a field so that onDestroy can unregister the same instance it registered.
     */
    private LocationListener listener;

    private MapView mMapView = null;    // 地图控件
    private BaiduMap mBaiduMap;         // 地图控制器
    // 搜索相关 (反地理编译 -> 将经纬度坐标转换为地址)
    private GeoCoder mSearch = null;
    private EditText mStateBar;         // 状态栏
    private Button btnConfirm;
    private RelativeLayout mPoiInfo;    // 附近地址信息类
    private ListView mPoiList;          // 搜索得到的地址列表信息
    /**
     * Null until the first location fix or map tap, so a confirm before either sends a null
     * "location" extra; each later fix or tap overwrites it.
     */
    private LatLng finalLatLng;         // 记录最终选择的经纬度点
    private boolean isPublish;          // 判断是否从发布页面过来

    /**
     * Shared marker icon for location fixes, released once in onDestroy.
     */
    private BitmapDescriptor mbitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnConfirm = findViewById(R.id.btn_confirm);
        mPoiInfo = findViewById(R.id.poi_info);
        mPoiList = findViewById(R.id.poi_list);
        mMapView = findViewById(R.id.bmapView);
        mStateBar = findViewById(R.id.et_state);
        isPublish = getIntent().getBooleanExtra("isPublish", false);
        initUI();                           // 初始化 UI
    }

    private void initUI() {
        mBaiduMap = mMapView.getMap();
        mSearch = GeoCoder.newInstance();   // 初始化 检索模块
        listener = new LocationListener();
        // The returned service is kept so that onDestroy can unregister the listener and stop it.
        service = LocationUtil.init(listener);
        initListener();
    }

    private void initListener() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPublish){
                    // Both branches send the same "location" and "describe" extras; only the
                    // target activity differs.
                    startActivity(new Intent(LocationActivity.this, PublishActivity.class).putExtra("location", finalLatLng).putExtra("describe", mStateBar.getText().toString()));
                }else {
                    startActivity(new Intent(LocationActivity.this, ChatActivity.class).putExtra("location", finalLatLng).putExtra("describe", mStateBar.getText().toString()));
                }
                // Closing the picker means the back key from the target does not return here.
                finish();
            }
        });

        // 设置地址反编译监听器
        mSearch.setOnGetGeoCodeResultListener(this);
        // 设置地图点击监听器
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The geocode result comes back asynchronously, so finalLatLng, set on the next
                // line, already holds this point when onGetReverseGeoCodeResult passes it to the
                // list adapter.
                searchButtonProcess(latLng);
                finalLatLng = latLng;
            }
            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                searchButtonProcess(mapPoi.getPosition());
                finalLatLng = mapPoi.getPosition();
            }
        });
        mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                searchButtonProcess(latLng);
                finalLatLng = latLng;
            }
        });
        // 设置地图双击监听器
        mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
            @Override
            public void onMapDoubleClick(LatLng latLng) {
                searchButtonProcess(latLng);
                finalLatLng = latLng;
            }
        });
    }

    /**
     * 根据经纬度发起反地理编码检索
     */
    public void searchButtonProcess(LatLng point) {
        // Looks for POIs within a 500 m radius of the point and asks for the first page only
        // (pageNum 0).
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption()
                .location(point).newVersion(1).radius(500).pageNum(0);
        // newVersion为是否使用新版本POI数据
        mSearch.reverseGeoCode(reverseGeoCodeOption);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) { }

    // 返回反向地址编码结果
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On a null result or any error code, only a toast is shown; the previous marker and POI
        // list stay on screen.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.toastShortMessage("抱歉，未能找到结果");
        } else {
            // Clearing removes every overlay, including the marker added by the location listener,
            // so only one marker remains after each lookup.
            mBaiduMap.clear();
            // A separate descriptor is used here so that recycling it after the marker is added
            // does not touch the shared mbitmap.
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
            OverlayOptions overlayOptions = new MarkerOptions().position(result.getLocation()).icon(bitmap);
            mBaiduMap.addOverlay(overlayOptions);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
            List<PoiInfo> poiList = result.getPoiList();
            if(poiList != null && poiList.size() > 0){
                // Each result builds a new adapter, which replaces the previous list; it gets the
                // text field and the current point.
                PoiListAdapter poiListAdapter = new PoiListAdapter(this, poiList, mStateBar, finalLatLng);
                mPoiList.setAdapter(poiListAdapter);
                showNearbyPoiView(true);
            }else{
                ToastUtil.toastShortMessage("周边没有poi");
                showNearbyPoiView(false);
            }
            bitmap.recycle();
        }
    }

    /**
     * 是否显示poi列表
     * @param isShow 为true时显示
     */
    private void showNearbyPoiView(boolean isShow) {
        if (isShow) {
            mPoiInfo.setVisibility(View.VISIBLE);
        } else {
            mPoiInfo.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // The listener is detached before the service stops, and both happen before the map view
        // is destroyed, so no late fix draws onto a released map.
        service.unregisterListener(listener);
        service.stop();
        mbitmap.recycle();
        mBaiduMap.clear();
        mMapView.onDestroy();
        LocationUtil.unRegister();
    }

    /**
     * Handles each device fix: it updates finalLatLng, zooms to level 18, adds a marker and fills
     * the field, and then geocodes the same point.
     */
    private class LocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            location.setRadius(0);
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // A fix that arrives after a map tap replaces the tapped point.
            finalLatLng = latLng;

            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(mbitmap);

            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng,18));

            // The marker is added without clearing; the geocode result started below clears the
            // map and draws its own marker.
            Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
            marker.setPosition(latLng);

            // City, district, town, street and description are joined with no separators; the POI
            // list can later change this text.
            mStateBar.setText(location.getCity()+location.getDistrict()+location.getTown()+location.getStreet()+location.getLocationDescribe());

            searchButtonProcess(latLng);
        }
    }
}
