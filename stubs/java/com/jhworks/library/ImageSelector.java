// Stand-in for ImageSelector (com.jhworks.library): opens the gallery (ImageSelectorActivity); the chosen paths come back in onActivityResult as the string list extra "select_result".
package com.jhworks.library;

import android.app.Activity;
import android.content.Intent;

import com.jhworks.library.bean.MediaSelectConfig;

public class ImageSelector {
    private MediaSelectConfig config = new MediaSelectConfig();

    public static ImageSelector create() {
        return new ImageSelector();
    }

    public ImageSelector setMediaConfig(MediaSelectConfig config) {
        this.config = config;
        return this;
    }

    public void startImageAction(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class)
                .putExtra(ImageSelectorActivity.EXTRA_CONFIG, config), requestCode);
    }
}
