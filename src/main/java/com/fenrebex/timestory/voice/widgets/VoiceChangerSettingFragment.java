/*
 * Builds the voice-changer page: a single-choice list of VOICE_NAMES with the saved
 * SettingConfig.voiceChangerType checked, and a tap sends the row index and its name to
 * mPresenter.setVoiceChanger.
 */
package com.fenrebex.timestory.voice.widgets;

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

/**
 * 变声：选择变声类型
 */
public class VoiceChangerSettingFragment extends BaseSettingFragment {

    /**
     * A row's index is its changer type, from 0 for the first entry to 11 for the last of the
     * twelve names.
     */
    private static final String[] VOICE_NAMES = {"关闭变声", "熊孩子", "萝莉", "大叔", "重金属", "感冒", "外国人", "困兽", "死肥仔", "强电流", "重机械", "空灵"};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_changer, container, false);
        ListView lvVoice = view.findViewById(R.id.lv_voice_changer);
        lvVoice.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvVoice.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, VOICE_NAMES));
        // The stored type and this array share one numbering, so the saved choice is restored by
        // index.
        lvVoice.setItemChecked(SettingConfig.getInstance().voiceChangerType, true);
        lvVoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mPresenter.setVoiceChanger(position, VOICE_NAMES[position]);
            }
        });
        return view;
    }
}
