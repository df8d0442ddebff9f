/*
 * Reuses the FriendsActivity screen and sets the followed-users endpoint and title in the
 * constructor, before onCreate reads them.
 */
package com.fenrebex.timestory.activity;

import com.fenrebex.timestory.base.Constants;

/**
 * 我的关注，列表同FriendsActivity。
 */
public class FocusActivity extends FriendsActivity {
    public FocusActivity() {
        url = Constants.GET_FOCUS_LIST_URL;
        title = "我的关注";
    }
}
