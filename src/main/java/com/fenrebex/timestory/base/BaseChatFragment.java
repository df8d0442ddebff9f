/*
 * Fragment base that moves between fragments in a shared container with back-stack support:
 * forward either hides this fragment and adds the target, or replaces it, and backward pops the
 * last such transaction.
 */
package com.fenrebex.timestory.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class BaseChatFragment extends Fragment {
    /**
     * fragment 跳转fragment
     */
    public void forward(Fragment targetFragment, boolean isHide) {
        // getId() is this fragment's container id, so the target goes into the same container with
        // no back-stack name.
        forward(getId(), targetFragment, null, isHide);
    }

    /**
     * 跳转fragment
     *
     * @param isHide         true 隐藏当前fragmen ，false 替换当前fragment
     */
    public void forward(int layoutId, Fragment targetFragment, String tag, boolean isHide) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction tr = fragmentManager.beginTransaction();
        if (isHide) {
            tr.hide(this);
            tr.add(layoutId, targetFragment);
        } else {
            tr.replace(layoutId, targetFragment);
        }

        tr.addToBackStack(tag);
        // commitAllowingStateLoss lets this run after state is saved, at the cost of the
        // transaction being lost when that state is restored.
        tr.commitAllowingStateLoss();
    }

    /**
     * 回退到上一个fragment
     */
    public void backward() {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
    }
}
