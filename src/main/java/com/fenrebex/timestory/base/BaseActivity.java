/*
 * Base activity that gives screens a white, dark-font status bar, a transparent or translucent
 * status bar on newer platforms, and login enforcement. onCreate registers a shared static
 * listener that logs out when the account is forced offline, and onStart logs out whenever the
 * stored auto_login flag is false. logout clears that flag and the stored token, then opens
 * LoginActivity in a new task.
 */
package com.fenrebex.timestory.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.LoginActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class BaseActivity extends AppCompatActivity {
    private final static String TAG = BaseActivity.class.getSimpleName();

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)     //状态栏颜色
                .statusBarDarkFont(true)   //状态栏字体为深色
                .fitsSystemWindows(true)
                .init();
        TUIKit.addIMEventListener(mIMEventListener);
        // Below KitKat the listener is still registered, but the window is left as ImmersionBar
        // set it.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = getWindow();
        // These window calls run after ImmersionBar.init(), so on Lollipop and later they lay
        // content under a transparent status bar; on KitKat only the translucent flag is
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置Window flag，清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置View flag，这里用或运算，保留之前设置的flags
            int flags = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flags);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Static, so every instance adds the same listener object; it logs out through the application
     * context because it holds no activity.
     */
    private static IMEventListener mIMEventListener = new IMEventListener() {
        @Override
        public void onForceOffline() {
            ToastUtil.toastLongMessage("您的帐号已在其它终端登录");
            logout(BaseApplication.instance(), false);
        }
    };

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

    /**
     * isShowSwitch is written as the new auto_login value, and commit() stores it before
     * LoginActivity starts. Putting a null token removes the key. NEW_TASK is needed because
     * callers pass the application context.
     */
    public static void logout(Context context, boolean isShowSwitch) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("auto_login", isShowSwitch);
        editor.commit();

        SharedPreferences userConfig = context.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userConfig.edit();
        userEditor.putString("token", null).commit();

        //跳转到登录界面
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("logout", true);
        context.startActivity(intent);


    }
}
