// Stand-in for PictureSelector's gallery screen (com.wildma.pictureselector): a grid of the image files in the device's Pictures folder (newest first); a tap returns that picture, cropped to the asked aspect and size into a new JPEG in the cache folder when cropping is on. Result: RESULT_OK with the string extra "image_Path".
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenrebex.timestory.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PictureSelectActivity extends Activity {
    static final String EXTRA_CROP = "crop_enabled";
    static final String EXTRA_SIZE = "crop_size";

    private final ArrayList<String> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File f : files) {
            pictures.add(f.getAbsolutePath());
        }
        GridView grid = new GridView(this);
        grid.setId(R.id.stub_gallery_grid);
        grid.setNumColumns(3);
        final int cell = getResources().getDisplayMetrics().widthPixels / 3;
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public Object getItem(int position) {
                return pictures.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(PictureSelectActivity.this).load(new File(pictures.get(position))).into(view);
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String path = pictures.get(position);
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

    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, out);
            } else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                out.add(f);
            }
        }
    }
}
