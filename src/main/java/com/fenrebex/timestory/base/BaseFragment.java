/*
 * Fragment base whose ImmersionBar hook gives a white status bar with dark font for this fragment.
 */
package com.fenrebex.timestory.base;

import com.fenrebex.timestory.R;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.ImmersionFragment;

public class BaseFragment extends ImmersionFragment {
    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)     //状态栏颜色
                .statusBarDarkFont(true)   //状态栏字体为深色
                .init();

    }
}
