/*
 * Builds the sound-effect settings page: a single-choice list of reverb types and a list of effect
 * files. copyEffectFolder copies every file from the assets folder effect into filesDir/effect,
 * skipping names already present. onCreateView lists whatever that directory holds when the view
 * is built. A reverb tap passes the row index and its name to mPresenter.setReverb. An effect tap
 * passes the absolute path of the file at the same index of effectList to mPresenter.playEffect.
 */
package com.fenrebex.timestory.voice.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.model.SettingConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 音效：混响选择，以及 assets/effect 里的音效（复制到应用目录后按文件播放）
 */
public class EffectSettingFragment extends BaseSettingFragment {

    /**
     * Names both the assets folder that is copied from and the folder under getFilesDir() that
     * copyEffectFolder fills and onCreateView reads.
     */
    private static final String EFFECT_FOLDER = "effect";
    /**
     * A row's index is its reverb type, from 0 for the first entry to 7 for the last, and
     * SettingConfig.reverbType is checked by that same index.
     */
    private static final String[] REVERB_NAMES = {"关闭混响", "KTV", "小房间", "大会堂", "低沉", "洪亮", "金属声", "磁性"};

    /**
     * Kept in the same order as the effect rows, so a row position maps straight to its file;
     * rebuilt on each onCreateView.
     */
    private List<File> effectList = new ArrayList<>();

    /**
     * 把 assets/effect 下的音效复制到应用目录，已复制的跳过
     */
    public void copyEffectFolder(Context context) {
        File dir = new File(context.getFilesDir(), EFFECT_FOLDER);
        try {
            String[] names = context.getAssets().list(EFFECT_FOLDER);
            // With no asset files the method returns before any directory is created.
            if (names == null || names.length == 0) {
                return;
            }
            // Creates the directory only when it is missing; if mkdirs fails, nothing is copied.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            for (String name : names) {
                File out = new File(dir, name);
                // A file with the same name is kept as it is, with no content check, so repeat
                // calls copy only new names.
                if (out.exists()) {
                    continue;
                }
                InputStream in = context.getAssets().open(EFFECT_FOLDER + "/" + name);
                OutputStream os = new FileOutputStream(out);
                // Copies in 4096-byte chunks; read returns -1 at end of stream, and only len bytes
                // of each chunk are written, which matters for the last, shorter chunk.
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.close();
                in.close();
            }
        } catch (IOException e) {
            // An IOException ends the whole loop, so files after the failing one are not copied in
            // this call, while those already copied stay.
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_effect, container, false);
        ListView lvReverb = view.findViewById(R.id.lv_reverb);
        ListView lvEffect = view.findViewById(R.id.lv_effect);

        lvReverb.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvReverb.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, REVERB_NAMES));
        // Restores the saved reverb choice by its index.
        lvReverb.setItemChecked(SettingConfig.getInstance().reverbType, true);
        lvReverb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes REVERB_NAMES directly, because the adapter was built from the
                // same array.
                mPresenter.setReverb(position, REVERB_NAMES[position]);
            }
        });

        // Cleared first so that a recreated view does not append a second copy of the files.
        effectList.clear();
        // listFiles returns null when the directory does not exist; the list then stays empty and
        // the empty view shows.
        File[] files = new File(getContext().getFilesDir(), EFFECT_FOLDER).listFiles();
        if (files != null) {
            // Sorted by pathname so the row order is stable, since listFiles guarantees no order.
            Arrays.sort(files);
            effectList.addAll(Arrays.asList(files));
        }
        List<String> names = new ArrayList<>();
        for (File file : effectList) {
            String name = file.getName();
            // Only the last extension is dropped: "rain.mp3" shows as "rain", "a.b.wav" as "a.b",
            // and a name with no dot is shown whole.
            names.add(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        }
        lvEffect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        // tv_effect_empty is shown in place of the list when no files were found.
        lvEffect.setEmptyView(view.findViewById(R.id.tv_effect_empty));
        lvEffect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The same index works for effectList as for names, because both were filled in
                // one pass.
                mPresenter.playEffect(effectList.get(position).getAbsolutePath());
            }
        });
        return view;
    }
}
