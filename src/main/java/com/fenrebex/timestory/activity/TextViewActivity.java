/*
 * Shows the text passed in the "content" extra after FaceParse.parse turns it into displayable
 * text, with a back button that closes the screen.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.danmu.model.FaceParse;

public class TextViewActivity extends BaseActivity {

    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_view);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvContent = findViewById(R.id.tv_content);

        String content=getIntent().getStringExtra("content");

        tvContent.setText(FaceParse.parse(this,content));
    }
}
