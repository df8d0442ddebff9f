/*
 * Lists the files in the public Music folder and lets the user start one as the room's background
 * music, or stop it, through the presenter. updateView and updateProgress read the play state,
 * current path and duration from SettingConfig instead of keeping their own, so they show whatever
 * the presenter last stored there. A static weak reference to the last presenter lets musicStop
 * end the music without a fragment instance.
 */
package com.fenrebex.timestory.voice.widgets;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.model.SettingConfig;
import com.fenrebex.timestory.voice.VoiceRoomContract;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 背景音乐：手机"Music"文件夹里的音乐，点击播放，显示进度，可停止
 */
public class BGMSettingFragment extends BaseSettingFragment {

    //关闭房间时停止音乐用
    private static WeakReference<VoiceRoomContract.IPresenter> sPresenter;

    private ListView lvMusic;
    private ProgressBar pbMusic;
    private TextView tvProgress;
    private Button btnStop;
    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter's names, so one list position indexes both.
     */
    private List<File> musicList = new ArrayList<>();

    @Override
    public void setPresenter(VoiceRoomContract.IPresenter presenter) {
        super.setPresenter(presenter);
        // Each setPresenter replaces the static reference; the weak reference does not keep the
        // presenter alive.
        sPresenter = new WeakReference<>(presenter);
    }

    public static void musicStop() {
        // Does nothing unless a presenter is still reachable and SettingConfig says music is
        // playing.
        VoiceRoomContract.IPresenter presenter = sPresenter == null ? null : sPresenter.get();
        SettingConfig config = SettingConfig.getInstance();
        if (presenter != null && (config.isPlayingLocal || config.isPlayingOnline)) {
            presenter.stopBGM();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_bgm, container, false);
        lvMusic = view.findViewById(R.id.lv_music);
        pbMusic = view.findViewById(R.id.pb_music);
        tvProgress = view.findViewById(R.id.tv_music_progress);
        btnStop = view.findViewById(R.id.btn_music_stop);

        // Emptied first so that a recreated view does not list the files twice.
        musicList.clear();
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
        if (files != null) {
            // Sorted by path so the order stays the same between openings.
            Arrays.sort(files);
            for (File file : files) {
                // Only plain files are listed, with no check on their type; subfolders are
                // skipped.
                if (file.isFile()) {
                    musicList.add(file);
                }
            }
        }
        List<String> names = new ArrayList<>();
        for (File file : musicList) {
            names.add(file.getName());
        }
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names);
        lvMusic.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvMusic.setAdapter(adapter);
        // Shown in place of the list when no files were found.
        lvMusic.setEmptyView(view.findViewById(R.id.tv_music_empty));
        lvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row position picks the file; updateView later sets the checked row from
                // SettingConfig.
                mPresenter.playBGM(musicList.get(position).getAbsolutePath());
            }
        });
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.stopBGM();
            }
        });
        // Shows the current state as soon as the view exists.
        updateView();
        return view;
    }

    public void updateView() {
        // When this is called before onCreateView, there is no view to update.
        if (lvMusic == null) {
            return;
        }
        SettingConfig config = SettingConfig.getInstance();
        boolean playing = config.isPlayingLocal || config.isPlayingOnline;
        // Clears all choices and then checks only the row whose path equals bgmPath; when bgmPath
        // is null, no row is checked.
        lvMusic.clearChoices();
        for (int i = 0; i < musicList.size(); i++) {
            if (musicList.get(i).getAbsolutePath().equals(config.bgmPath)) {
                lvMusic.setItemChecked(i, true);
            }
        }
        adapter.notifyDataSetChanged();
        // Stop is enabled only while local or online music is playing.
        btnStop.setEnabled(playing);
        if (!playing) {
            // Resets the bar and the text to time 0.
            updateProgress(false, 0);
        }
    }

    public void updateProgress(boolean isOnlineMusic, int time) {
        // Skips the call before the view exists.
        if (pbMusic == null) {
            return;
        }
        int duration = SettingConfig.getInstance().bgmDuration;
        // The maximum is the stored duration, so progress shows as a share of it.
        pbMusic.setMax(duration);
        pbMusic.setProgress(time);
        tvProgress.setText(formatTime(time) + "/" + formatTime(duration));
    }

    private static String formatTime(int ms) {
        // Whole seconds split into minutes and seconds: 125400 ms gives 125 s, shown as "02:05";
        // past 99 minutes the minute part grows beyond two digits.
        int second = ms / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", second / 60, second % 60);
    }
}
