// Stand-in for PictureSelector's gallery screen (com.wildma.pictureselector): a grid of the image files in the device's Pictures folder (newest first); a tap returns that picture, cropped to the asked aspect and size into a new JPEG in the cache folder when cropping is on. Result: RESULT_OK with the string extra "image_Path".
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.jhworks.library.GalleryGrid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class PictureSelectActivity extends Activity {
    static final String EXTRA_CROP = "crop_enabled";
    static final String EXTRA_SIZE = "crop_size";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final GalleryGrid grid = new GalleryGrid(this, Collections.<String>emptyList());
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String path = grid.pictures.get(position);
            if (getIntent().getBooleanExtra(EXTRA_CROP, false)) {
                path = crop(path, getIntent().getIntArrayExtra(EXTRA_SIZE));
            }
            setResult(RESULT_OK, new Intent().putExtra("image_Path", path));
            finish();
        });
        setContentView(grid);
    }

    /** size = {width, height, aspectX, aspectY}; a file that does not decode is returned as it is. */
    private String crop(String path, int[] size) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return path;
        }
        float aspect = (float) size[2] / size[3];
        int w = source.getWidth(), h = source.getHeight();
        int cw = w, ch = h;
        if ((float) w / h > aspect) {
            cw = Math.max(1, Math.round(h * aspect));
        } else {
            ch = Math.max(1, Math.round(w / aspect));
        }
        Bitmap cropped = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
        float scale = Math.min((float) size[0] / cw, (float) size[1] / ch);
        Bitmap out = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cw * scale)),
                Math.max(1, Math.round(ch * scale)), true);
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            return path;
        }
        return file.getAbsolutePath();
    }
}
