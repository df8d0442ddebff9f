// Stand-in part shared by the image pickers (ImageSelector, PictureSelector): the device's gallery, a grid of the image files in the public Pictures folder (newest first), chosen ones dimmed.
package com.jhworks.library;

import android.content.Context;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryGrid extends GridView {
    public final ArrayList<String> pictures = new ArrayList<>();
    private final BaseAdapter adapter;

    public GalleryGrid(final Context context, final List<String> chosen) {
        super(context);
        setId(R.id.stub_gallery_grid);
        setNumColumns(3);
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File f : files) {
            pictures.add(f.getAbsolutePath());
        }
        final int cell = getResources().getDisplayMetrics().widthPixels / 3;
        adapter = new BaseAdapter() {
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
                view.setAlpha(chosen.contains(pictures.get(position)) ? 0.4f : 1f);
                Glide.with(context).load(new File(pictures.get(position))).into(view);
                return view;
            }
        };
        setAdapter(adapter);
    }

    /** Shows a change of the chosen pictures. */
    public void refresh() {
        adapter.notifyDataSetChanged();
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
