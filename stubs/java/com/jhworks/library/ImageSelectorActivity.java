// Stand-in for ImageSelector's gallery screen (com.jhworks.library): a grid of the image files in the device's Pictures folder (newest first). Several can be chosen (select mode 1, up to 9) and 完成 returns them; otherwise a tap returns that one. Result: RESULT_OK with the string list extra "select_result".
package com.jhworks.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.fenrebex.timestory.R;
import com.jhworks.library.bean.MediaSelectConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageSelectorActivity extends Activity {
    static final String EXTRA_CONFIG = "media_select_config";
    private static final int MAX_COUNT = 9;

    private final ArrayList<String> pictures = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaSelectConfig config = (MediaSelectConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        final boolean multi = config != null && config.selectMode == 1;
        if (config != null && config.originData != null) {
            selected.addAll(config.originData);
        }
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File f : files) {
            pictures.add(f.getAbsolutePath());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final GridView grid = new GridView(this);
        grid.setId(R.id.stub_gallery_grid);
        grid.setNumColumns(3);
        final int cell = getResources().getDisplayMetrics().widthPixels / 3;
        final BaseAdapter adapter = new BaseAdapter() {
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
                view.setAlpha(selected.contains(pictures.get(position)) ? 0.4f : 1f);
                Glide.with(ImageSelectorActivity.this).load(new File(pictures.get(position))).into(view);
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String path = pictures.get(position);
            if (!multi) {
                selected.clear();
                selected.add(path);
                finishWithSelection();
                return;
            }
            if (selected.contains(path)) {
                selected.remove(path);
            } else if (selected.size() < MAX_COUNT) {
                selected.add(path);
            }
            adapter.notifyDataSetChanged();
            updateDone();
        });
        done = new Button(this);
        done.setId(R.id.stub_gallery_done);
        done.setOnClickListener(v -> finishWithSelection());
        updateDone();
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(done, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        done.setVisibility(multi ? View.VISIBLE : View.GONE);
        setContentView(root);
    }

    private void updateDone() {
        done.setText("完成(" + selected.size() + "/" + MAX_COUNT + ")");
    }

    private void finishWithSelection() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));
        finish();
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
