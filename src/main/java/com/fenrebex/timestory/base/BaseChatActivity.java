/*
 * Base activity for chat screens, with the same white, dark-font ImmersionBar status bar and login
 * enforcement as BaseActivity, but with light status and navigation bars instead of a transparent
 * one. onStart logs out when the stored auto_login flag is false, and a static listener logs out
 * when the account is forced offline. This logout only resets the flag and opens LoginActivity,
 * leaving the stored token in place.
 */
package com.fenrebex.timestory.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.LoginActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class BaseChatActivity extends AppCompatActivity {
    private final static String TAG = BaseChatActivity.class.getSimpleName();

    /**
     * Static and shared by every instance; it is registered at the end of onCreate, after the
     * window flags are set.
     */
    private static IMEventListener mIMEventListener = new IMEventListener() {
        @Override
        public void onForceOffline() {
            ToastUtil.toastLongMessage("您的帐号已在其它终端登录");
            logout(BaseApplication.instance(), false);
        }
    };

    /**
     * commit() stores auto_login before LoginActivity is started; NEW_TASK is needed because
     * callers pass the application context.
     */
    public static void logout(Context context, boolean isShowSwitch) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("auto_login", isShowSwitch);
        editor.commit();

        //跳转到登录界面
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("logout", true);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)     //状态栏颜色
                .statusBarDarkFont(true)   //状态栏字体为深色
                .fitsSystemWindows(true)
                .init();
        //清除透明导航栏，设置浅色状态栏与导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The light-bar flags are ORed into the current visibility, so flags that are already
            // set, such as ImmersionBar's, are kept.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        TUIKit.addIMEventListener(mIMEventListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //直接获取sp中存放的自动登录的值
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("auto_login", false)) {
            //退出登录
            logout(BaseApplication.instance(), false);
        }

    }

    @Override
    public void onBackPressed() {
        // When super pops a fragment from the back stack, the activity stays; otherwise finish()
        // ends it.
        int backStack = getSupportFragmentManager().getBackStackEntryCount();
        super.onBackPressed();

        if (backStack == 0) finish();
    }
}
