/*
 * Fills a vertical list with eight placeholder strings the first time the fragment is visible and
 * its view exists. onCreateView sets the layout manager and replays the current visibility hint,
 * so a page shown before its view was built still fills.
 */
package com.fenrebex.timestory.fragment.cp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.HobbyAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CPFragment2_2 extends Fragment {
    private RecyclerView rv;
    private RefreshLayout refreshLayout;
    List<String> list ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_cp2_1,container,false);
        rv=view.findViewById(R.id.rv);
        refreshLayout=view.findViewById(R.id.refreshLayout);
        initUI();
        setUserVisibleHint(getUserVisibleHint()); // shown before its view was made
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            // This runs once, since the adapter set here stays non-null. The fill happens right
            // after autoRefresh, and finishRefresh ends it; no refresh listener is set on this
            // layout.
            if (rv!=null && rv.getAdapter()==null){
                list=new ArrayList<>();
                refreshLayout.autoRefresh();
                // Builds items 0 to 7, one string per index.
                for (int i = 0; i <8; i++) {
                    list.add("我是第"+i+"个");
                }
                rv.setAdapter(new HobbyAdapter(list));
                refreshLayout.finishRefresh();
            }
        }
    }
    public void initUI(){
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
}
