// Stand-in for ImageSelector's gallery screen (com.jhworks.library): a grid of the image files in the device's Pictures folder (newest first). Several can be chosen (select mode 1, up to 9) and 完成 returns them; otherwise a tap returns that one. Result: RESULT_OK with the string list extra "select_result".
package com.jhworks.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenrebex.timestory.R;
import com.jhworks.library.bean.MediaSelectConfig;

import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
    static final String EXTRA_CONFIG = "media_select_config";
    private static final int MAX_COUNT = 9;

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
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final GalleryGrid grid = new GalleryGrid(this, selected);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String path = grid.pictures.get(position);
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
            grid.refresh();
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
}
