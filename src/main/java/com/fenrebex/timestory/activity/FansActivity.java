/*
 * Reuses the FriendsActivity screen and sets the fans endpoint and title in the constructor,
 * before onCreate reads them.
 */
package com.fenrebex.timestory.activity;

import com.fenrebex.timestory.base.Constants;

/**
 * 我的粉丝，列表同FriendsActivity。
 */
public class FansActivity extends FriendsActivity {
    public FansActivity() {
        url = Constants.GET_FANS_LIST_URL;
        title = "我的粉丝";
    }
}
