/*
 * Main screen with five tab fragments in a pager that cannot be swiped, plus periodic location
 * reporting. onCreate keeps a static reference to itself, reads the login token, fetches
 * chat-group ids to hide and stores them in BaseApplication, and sets the shared location service
 * to a five-minute interval. It starts the service only when the "isHide" preference in userConfig
 * is false. Each fix is posted to the server with the token. onStop stops location and onStart
 * after the first run restarts it; num tells the first run apart. Pause, resume and stop switch
 * homeFragment1's listener through initListener, and onNewIntent handles login, refresh, VIP and
 * payment results.
 */
package com.fenrebex.timestory.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.fragment.CPFragment;
import com.fenrebex.timestory.fragment.HomeFragment;
import com.fenrebex.timestory.fragment.MineFragment;
import com.fenrebex.timestory.fragment.MsgFragment;
import com.fenrebex.timestory.fragment.NearbyFragment;
import com.fenrebex.timestory.fragment.home.HomeFragment1;
import com.fenrebex.timestory.service.LocationService;
import com.fenrebex.timestory.utils.JsonUtil;
import com.fenrebex.timestory.utils.NewFragmentPagerAdapter;
import com.fenrebex.timestory.utils.NoScrollViewPager;
import com.fenrebex.timestory.utils.ShareAppUtil;
import com.fenrebex.timestory.utils.VoicePlayer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.utils.FileUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.tauth.Tencent;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ConversationManagerKit.MessageUnreadWatcher {

    /**
     * Public because other code here reaches into its homeFragment1 field.
     */
    public HomeFragment homeFragment = new HomeFragment();               //首页fragment
    private MineFragment mineFragment = new MineFragment();             //个人Fragment
    private CPFragment cpFragment = new CPFragment();                   //CP界面
    private NearbyFragment nearbyFragment = new NearbyFragment();       //附近的人界面
    private MsgFragment msgFragment = new MsgFragment();                    //消息界面
    private NoScrollViewPager viewPager;                                //界面管理器
    private ArrayList<NavigationTabBar.Model> models;                   //导航栏中的model
    private List<Fragment> fragmentList;
    private NewFragmentPagerAdapter adapter;
    private NavigationTabBar navigationTabBar;

    // 定位相关
    public LocationService locationService;          // 定位服务对象
    private MyLocationListener myLocationListener;  // 定位监听器

    private String token;
    /**
     * Set in onCreate and returned by instance(), so it refers to the most recently created
     * MainActivity.
     */
    private static MainActivity mainActivity;
    /**
     * Last fix coordinates, also copied into the activity intent by the location listener.
     */
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainActivity = this;
        navigationTabBar = findViewById(R.id.ntb_horizontal);
        viewPager = findViewById(R.id.viewpager_main);
        // Used for the hide-list request and the conversation kit; the location listener reads the
        // token from getIntent() again, so after onNewIntent it uses the token of the new intent.
        token = getIntent().getStringExtra("token");
        // The request is asynchronous, so the hide list in BaseApplication is set some time after
        // onCreate returns, and only on a code-200 response.
        getNeedHideList();
        ConversationManagerKit.getInstance().setApplication(BaseApplication.instance());
        ConversationManagerKit.getInstance().setToken(token);
        initLocationOption();       //定位
        initUI();
    }

    private void getNeedHideList() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(this, "https://api.service.example/timestory/app/group/getChatroomChatGroupList", null, Constants.contentType, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only code 200 replaces the stored list; any other code shows the server's
                    // "msg", and a JSONException is only printed.
                    if (response.getInt("code")==200){
                        JSONArray jsonArray = response.getJSONArray("data");
                        List<String> needHideList = new ArrayList<>();
                        for(int i=0;i<jsonArray.length();i++){
                            needHideList.add(jsonArray.getString(i));
                        }
                        // The resource id is added after the server ids, so it is in the list even
                        // when the server returns an empty array.
                        needHideList.add(getResources().getString(R.string.xysyId));
                        BaseApplication.instance().setNeedHideList(needHideList);
                    }else{
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initUI(){
        //初始化fragmentList
        fragmentList = new ArrayList<>();
        fragmentList.add(homeFragment);
        fragmentList.add(nearbyFragment);
        fragmentList.add(cpFragment);
        fragmentList.add(msgFragment);
        fragmentList.add(mineFragment);

        adapter = new NewFragmentPagerAdapter(getSupportFragmentManager());
        adapter.setList(fragmentList);
        viewPager.setAdapter(adapter);
        // With five pages, a limit of 4 keeps every fragment alive from any selected page, so
        // switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(4);
        // Pages change only through the navigation bar.
        viewPager.setNoScroll(true);         //禁止滑动


        getResources().getStringArray(R.array.default_preview);

        models = new ArrayList<>();
        // Tab models are added in the same order as fragmentList, because the bar maps tab index
        // to pager position; reordering one list means reordering the other.
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_home),
                        0)
                        .title("群组")
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_nearby),
                        0)
                        .title("附近")
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_cp),
                        0)
                        .title("CP")
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_msg),
                        0)
                        .title("消息")
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_mine),
                        0)
                        .title("我的")
                        .build()
        );

        navigationTabBar.setModels(models);
        navigationTabBar.setViewPager(viewPager);
        navigationTabBar.setBehaviorEnabled(false);
    }

    @Override
    public void updateUnread(int count) {
    }

    @Override
    protected void onStop() {
        // Location is stopped on every onStop; onStart re-registers the listener and restarts it
        // when num > 0.
        ConversationManagerKit.getInstance().destroyConversation();
        locationService.unregisterListener(myLocationListener);    //注销掉监听
        locationService.stop(); //停止定位服务
        // initListener(0) is called only when homeFragment1 already has a listener.
        if(homeFragment.homeFragment1.listener!=null) {
            homeFragment.homeFragment1.initListener(0);
        }
        super.onStop();
    }

    @Override
    public Resources getResources() {
        // Each call resets the configuration to defaults, for example fontScale back to 1, so the
        // system font size does not change this activity's resources.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    public static MainActivity instance(){
        return mainActivity;
    }

    /**
     * 返回键响应：关闭搜索框，或两次返回回到桌面
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK){
            MaterialSearchView searchView = (MaterialSearchView) findViewById(R.id.search_view);
            if (searchView.isSearchOpen()) {
                searchView.closeSearch();
            } else {
                if(System.currentTimeMillis() - exitTime > 2000){
                    ToastUtil.toastShortMessage("再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                }else{
                    // 返回手机桌面
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    // A home intent puts the app in the background instead of finishing this
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                }
            }
            // The back key is always consumed here, so the default back behaviour never runs.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Number of onResume calls so far. On first launch onStart runs while it is 0, so
     * initLocationOption alone starts location; later onStart and onResume calls see a value above
     * 0.
     */
    private int num=0;
    @Override
    protected void onResume() {
        // From the second resume on, homeFragment1 is replaced if it has no listener; otherwise it
        // gets initListener(1), the counterpart of the 0 used in onPause and onStop.
        if(num>0){
            if(homeFragment.homeFragment1.listener==null) {
                homeFragment.homeFragment1 = new HomeFragment1();
            }else{
                homeFragment.homeFragment1.initListener(1);
            }
        }
        num++;
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FileUtil.initPath();
        // 初始化群聊
        GroupChatManagerKit.getInstance();
        ConversationManagerKit.getInstance().addUnreadWatcher(this);
        if (num > 0) {      // 重新显示时：重新注册onStop中注销的监听，未隐藏定位时重新启动定位
            locationService.registerListener(myLocationListener);
            if (!getSharedPreferences("userConfig", Context.MODE_PRIVATE).getBoolean("isHide", false)) {
                locationService.start();
            }
        }
    }
    private void initLocationOption(){
        // The location service is shared through BaseApplication, not created here.
        locationService = BaseApplication.locationService;

        myLocationListener = new MyLocationListener();
        locationService.registerListener(myLocationListener);    //注册监听

        LocationClientOption option = new LocationClientOption();   // 定位客户端的设置

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");               // 返回的定位结果是百度经纬度，默认值gcj02
        // 1000 * 5 * 60 = 300000 ms, so one fix every five minutes.
        option.setScanSpan(1000 *5 * 60);           // 设置发起定位请求的间隔，int类型，单位ms 如果设置为0 则定位一次
        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(true);       // 设置是否收集Crash信息，默认收集 即在定位sdk内部捕获异常。
        option.setOpenGps(true);                    // 是否打开gps进行定位
        locationService.setLocationOption(option);   // 把定位参数赋予给client

        // 用户未设置隐藏定位时才启动定位
        SharedPreferences sharedPreferences = getSharedPreferences("userConfig", Context.MODE_PRIVATE);
        if(!sharedPreferences.getBoolean("isHide", false)){
            locationService.start();                   // 启动定位
        }
    }

    /**
     * 定位监听器
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        /**
         * Each fix is stored in fields and intent extras and then posted to the server as
         * {latitude, longitude}.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

            location.setRadius(0);

            latitude = location.getLatitude();
            longitude = location.getLongitude();

            // The activity intent carries the latest coordinates as extras.
            getIntent().putExtra("latitude", latitude);
            getIntent().putExtra("longitude", longitude);

            JSONObject object = new JSONObject();
            try {
                object.put("latitude", latitude);
                object.put("longitude", longitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpEntity entity = JsonUtil.Json2Entity(object);
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", getIntent().getStringExtra("token"));
            client.post(MainActivity.this, "https://api.service.example/timestory/app/status/updateUserStatus", entity, Constants.contentType, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // A success response shows nothing; any other code shows the server's
                        // "msg".
                        if(response.getInt("code")!=200){
                            ToastUtil.toastShortMessage(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Voice playback stops whenever the screen loses focus.
        VoicePlayer.getInstance().stopPlay();
        // homeFragment1 is recreated when it or its listener is missing; otherwise its listener is
        // switched with initListener(0).
        if(homeFragment.homeFragment1==null || homeFragment.homeFragment1.listener==null) {
            homeFragment.homeFragment1 = new HomeFragment1();
        }else{
            homeFragment.homeFragment1.initListener(0);
        }
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10103 / 10104：QQ 与 QQ空间分享的回调
        if (requestCode==10103 || requestCode==10104) {
            if (ShareAppUtil.getInstance()!=null) {
                // The result reaches the Tencent SDK only when a ShareAppUtil instance exists,
                // using its uiListener.
                Tencent.onActivityResultData(requestCode, resultCode, data, ShareAppUtil.getInstance().uiListener);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent() reads (prepayId, code, the token in the
        // location listener) see the new extras.
        setIntent(intent);
        boolean refresh = intent.getBooleanExtra("refresh", false);
        boolean isNewLogin = intent.getBooleanExtra("newLogin", false);
        boolean isVip = (boolean) intent.getBooleanExtra("isVip", false);

        // The checks run in a fixed order: a new login recreates the activity and a refresh
        // reloads the mine tab, and each returns before the VIP and payment handling.
        if (isNewLogin){
            this.recreate();
            return;
        }

        if (refresh){
            ((SmartRefreshLayout)mineFragment.getView().findViewById(R.id.refreshLayout)).autoRefresh();
            return;
        }
        String prepayId = getIntent().getStringExtra("prepayId");
        // The default of 100 counts a missing code as a failure, so an intent with a prepayId but
        // no code shows the failure toast.
        int code = getIntent().getIntExtra("code",100);     // 0 支付成功

        if (isVip){
            mineFragment.refreshLayout.autoRefresh();
        }

        // Payment handling runs only when the prepayId has at least two characters.
        if ( prepayId!=null && prepayId.length()>1){
            if ( code == 0){        // 支付成功逻辑

                // isPayToSpeak is set only when the id matches the prepayId stored on
                // homeFragment1; the success toast shows either way.
                if (homeFragment.homeFragment1.prepayId.equals(prepayId)){
                    homeFragment.homeFragment1.isPayToSpeak = 1;
                }
                ToastUtil.toastShortMessage("支付成功");
            } else {
                ToastUtil.toastShortMessage("支付失败");
            }
        }
    }


}
