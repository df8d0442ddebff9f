/*
 * Shows a list of users passed in through the intent, with no network request of its own, using
 * Nearby1Adapter and the token from the same intent.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.Nearby1Adapter;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.model.UserInfo;

import java.util.List;

/**
 * 配对卡片里右滑喜欢过的用户(CPFragment1传来的list)，点击打开他的主页。
 */
public class FavoriteListActivity extends BaseActivity {
    private RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Unchecked cast, so the extra must be a serializable List of UserInfo; if the extra is
        // missing, null is passed to the adapter.
        List<UserInfo> list = (List<UserInfo>) getIntent().getSerializableExtra("list");
        // Uses the same adapter and false flag as FriendsActivity, so rows here look and respond
        // the same as in that list.
        rv.setAdapter(new Nearby1Adapter(this, getIntent().getStringExtra("token"), list, false));
    }
}
