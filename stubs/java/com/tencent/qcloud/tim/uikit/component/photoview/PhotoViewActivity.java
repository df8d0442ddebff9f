// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.component.photoview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Shows one picture (extra "image_data": a file path or URL) full screen; a tap closes it. */
public class PhotoViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(v -> finish());
        setContentView(image);
        Glide.with(this).load(getIntent().getStringExtra("image_data")).into(image);
    }
}
