// Stand-in for fresco-helper's Phoenix (com.facebook.fresco.helper): loads a picture (URL or file path) as a Bitmap through Glide and hands it to the IResult on the main thread; a failed load is only logged, with no call back.
package com.facebook.fresco.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.fresco.helper.listener.IResult;

public class Phoenix {

    /** Glide needs no set-up; this keeps the application context for loads. */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Builder with(Context context) {
        return new Builder(context != null ? context.getApplicationContext() : appContext);
    }

    public static class Builder {
        private final Context context;
        private String url;
        private int width, height;
        private IResult<Bitmap> result;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setResult(IResult<Bitmap> result) {
            this.result = result;
            return this;
        }

        /** Starts the load on the main thread, where Glide takes its requests. */
        public void load() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(this::load);
                return;
            }
            RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(url);
            if (width > 0 && height > 0) {
                request = request.apply(RequestOptions.overrideOf(width, height));
            }
            request.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (result != null) {
                        result.onResult(resource);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    Log.w("Phoenix", "load failed: " + url);
                }
            });
        }
    }
}
