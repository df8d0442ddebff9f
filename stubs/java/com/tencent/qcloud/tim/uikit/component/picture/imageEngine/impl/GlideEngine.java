// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideEngine {
    public static void loadImage(ImageView imageView, Uri uri) {
        Glide.with(imageView.getContext()).load(uri).into(imageView);
    }
}
