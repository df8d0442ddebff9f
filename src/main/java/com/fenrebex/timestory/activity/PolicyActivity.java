/*
 * Shows one of two static legal texts, choosing both title and body from the int extra "type" when
 * created; the back button only finishes the activity.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fenrebex.timestory.R;

/**
 * 用户协议(type 0)和隐私政策(type 1)。启动页和登录页在登录前打开它，所以不继承BaseActivity。
 */
public class PolicyActivity extends AppCompatActivity {
    private TextView tvTitle, tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        // Only the value 1 selects the privacy policy; any other value, including a missing extra
        // that defaults to 0, falls through to the user agreement.
        if (getIntent().getIntExtra("type", 0) == 1) {
            tvTitle.setText("隐私政策");
            tvContent.setText(R.string.policy_privacy);
        } else {
            tvTitle.setText("用户协议");
            tvContent.setText(R.string.policy_user);
        }
    }
}
