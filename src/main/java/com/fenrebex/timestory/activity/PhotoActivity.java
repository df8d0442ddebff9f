/*
 * Shows one image full screen in a zoomable PhotoView. The image URL comes from the "path" intent
 * extra and is loaded asynchronously through Phoenix. The decoded bitmap is set on the view in the
 * result callback, so the view stays empty until the load completes.
 */
package com.fenrebex.timestory.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenrebex.timestory.R;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.github.chrisbanes.photoview.PhotoView;

public class PhotoActivity extends AppCompatActivity {
    private PhotoView photoView;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        photoView = findViewById(R.id.iv_photo);

        path = getIntent().getStringExtra("path");
        Phoenix.with(this).setUrl(path).setResult(new IResult<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                photoView.setImageBitmap(result);
            }
        }).load();
    }
}
