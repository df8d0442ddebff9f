/*
 * Shows on a map those searched users, passed in as the list extra, who lie within a distance of
 * the device's current position. initUI gets the map controller and starts location updates
 * through LocationUtil with a LocationListener. Each fix filters list into userInfoList and adds
 * one marker per kept user, titled with the user id. It then adds an untitled marker for the
 * device, centers the map on it, and stops location 500 ms later. Tapping a titled marker opens
 * UserInfoActivity for that user with the token. The lifecycle methods forward to the MapView.
 */
package com.fenrebex.timestory.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.model.UserInfo;
import com.fenrebex.timestory.service.LocationService;
import com.fenrebex.timestory.utils.GetJuLiUtils;
import com.fenrebex.timestory.utils.GetUserFace;
import com.fenrebex.timestory.utils.LocationUtil;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示搜索到用户的位置
 */
public class SearchLocationActivity extends BaseActivity {
    private MapView mMapView=null;    // 地图控件
    private BaiduMap mBaiduMap;   // 获取地图控制器
    /**
     * The searched users from the intent, read on each location fix; null if the extra is missing.
     */
    private List<UserInfo> list;
    private LocationService service;
    private LocationListener listener;
    /**
     * Shared default icon for users without a profile and for the device's own marker; recycled in
     * onDestroy.
     */
    private BitmapDescriptor mbitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);

    MarkerOptions markerOptions;
    /**
     * Users kept by the distance filter; the marker click handler looks users up here by id.
     */
    private List<UserInfo> userInfoList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__search_location);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        list= (List<UserInfo>) getIntent().getSerializableExtra("list");

        mMapView=findViewById(R.id.bmapView);

        initUI();

    }

    private void initUI() {
        mBaiduMap= mMapView.getMap();

        listener=new LocationListener();
        // The returned service is kept so that onDestroy and the timer can unregister the listener
        // and stop it.
        service=LocationUtil.init(listener);

        initListener();
    }

    private void initListener() {
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // The device's own marker is added without a title, so a null title means it was
                // tapped; user markers carry the user id as their title.
                if (marker.getTitle()!=null){
                    for (UserInfo user:userInfoList) {
                        if (marker.getTitle().equals(user.getUserId())){
                           // The token this activity received is forwarded together with the
                           // tapped user's id.
                           startActivity(new Intent(SearchLocationActivity.this,UserInfoActivity.class).putExtra("token",getIntent().getStringExtra("token")).putExtra("userId",user.getUserId()));
                            return false;
                        }
                    }
                }else {
                    ToastUtil.toastShortMessage("点自己");
                }

                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 百度地图生命周期的方法
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location is shut down before the icon is recycled and the map is cleared and destroyed.
        service.unregisterListener(listener);
        service.stop();
        mbitmap.recycle();
        mBaiduMap.clear();
        mMapView.onDestroy();
        LocationUtil.unRegister();
    }

    //定位的方法，百度定位的回调
    private class LocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {


            location.setRadius(0);

            for (int i = 0; i <list.size() ; i++) {
                // Users whose coordinates are null or the literal text "null" are skipped; any
                // other text is parsed as a double, and non-numeric text throws
                // NumberFormatException.
                if (list.get(i).getLatitude()!=null&&list.get(i).getLongitude()!=null&&!list.get(i).getLatitude().equals("null")&&!list.get(i).getLongitude().equals("null")){
                    // Both points are given to the distance helper longitude first, then latitude,
                    // and users closer than 5 by its measure are kept.
                    double distance = GetJuLiUtils.getDistance(Double.parseDouble(list.get(i).getLongitude()), Double.parseDouble(list.get(i).getLatitude()), location.getLongitude(), location.getLatitude());
                    if (distance<5){

                        userInfoList.add(list.get(i));

                    }
                }
            }

            // With no user close enough, only a toast is shown, though the device marker below is
            // still placed.
            if (userInfoList.size()==0){
                ToastUtil.toastShortMessage("没有数据");

            }else {

                for (final UserInfo user:userInfoList) {

                    final LatLng  center= new LatLng(Double.parseDouble(user.getLatitude()),Double.parseDouble(user.getLongitude()));

                    // When a profile is found, the marker is added only after the face image
                    // loads; otherwise it is added at once with the default icon.
                    TIMUserProfile profile = new GetUserFace(user.getUserId()).init();
                    if (profile!=null){
                        Phoenix.with(SearchLocationActivity.this)
                                .setUrl(profile.getFaceUrl())
                                .setResult(new IResult<Bitmap>() {
                                    @Override
                                    public void onResult(Bitmap bitmap) {
                                        // The title is the user id, so the click handler can match
                                        // this marker to its user.
                                        markerOptions = new MarkerOptions().position(center).icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                                .animateType(MarkerOptions.MarkerAnimateType.grow)
                                                .title(user.getUserId());
                                        Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
                                        marker.setPosition(center);

                                    }
                                }).load();

                    }else {
                        markerOptions = new MarkerOptions().position(center).icon(mbitmap)
                                .animateType(MarkerOptions.MarkerAnimateType.grow)
                                .title(user.getUserId());
                        Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
                        marker.setPosition(center);

                    }


                }
            }



            // The device marker gets no title, and the map zooms to level 18 on the device
            // position.
            LatLng center= new LatLng(location.getLatitude(),location.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions().position(center).icon(mbitmap)
                    .animateType(MarkerOptions.MarkerAnimateType.grow);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(center, 18));
            Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
            marker.setPosition(center);


            // Location is stopped 500 ms after this fix on a timer thread, so any fix that arrives
            // within that window runs this method again.
            Timer t = new Timer();//设置定时器

            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    service.unregisterListener(listener);
                    service.stop();
                }
            },500);

        }
    }

}
