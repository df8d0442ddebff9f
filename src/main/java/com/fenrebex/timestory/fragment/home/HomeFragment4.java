/*
 * Shows an empty vertical list tab: onCreateView inflates the same layout as the chat-group tab,
 * finds its RecyclerView, and initUI gives that view a vertical LinearLayoutManager.
 */
package com.fenrebex.timestory.fragment.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrebex.timestory.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment4 extends Fragment {

    private RecyclerView rv;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.fragment_home2, container, false);
        rv=view.findViewById(R.id.rv);
        // Called after rv is found, since initUI uses it.
        initUI();
        return view;
    }

    public void initUI() {
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            list.add("我是第" + i + "个");
        }
    }
}
