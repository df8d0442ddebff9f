/*
 * Shows a fixed help screen: onCreate inflates the help layout, makes the back button close the
 * activity and fills the content view from the help_content string resource.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseActivity;

public class HelpActivity extends BaseActivity {
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The text comes only from resources; nothing is read from the intent or the network.
        tvContent = findViewById(R.id.tv_content);
        tvContent.setText(R.string.help_content);
    }
}
