/*
 * Shows the image named by the "photo" intent extra in a zoomable PhotoView. Glide loads the image
 * straight into the view and handles the fetching, decoding and display on its own.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenrebex.timestory.R;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

public class PhotoViewActivity extends AppCompatActivity {
    private PhotoView mPhotoImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        mPhotoImage = (PhotoView)findViewById(R.id.photo_image);
        String photo = getIntent().getStringExtra("photo");
        Glide.with(this).load(photo).into(mPhotoImage);
    }
}
