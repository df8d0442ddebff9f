/*
 * Shows the voice rooms of one live-broadcast group in a three-column grid, with pull-to-refresh
 * and a search button. The first load starts in setUserVisibleHint, once the fragment is visible
 * and its grid has no adapter. It stores the host pager's current item in page and calls
 * autoRefresh, whose listener runs getData. getData posts page+1 as the group id and replaces the
 * grid's adapter with a new CP2Adapter over the parsed rooms. The pager is looked up by id in the
 * activity's view tree, so that tree must contain R.id.vp.
 */
package com.fenrebex.timestory.fragment.cp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.SearchActivity;
import com.fenrebex.timestory.adapter.CP2Adapter;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.VoiceRoom;
import com.fenrebex.timestory.utils.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPFragment2_1 extends Fragment {
    private RecyclerView rv;
    private RefreshLayout refreshLayout;
    /**
     * Replaced by a new list on each getData call.
     */
    List<VoiceRoom> list ;
    private String token;
    private ViewPager viewPager;
    private ImageView ivSearch;
    private int page; // this page's tab, taken when its first load starts: the group it lists
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_cp2_1,container,false);
        rv=view.findViewById(R.id.rv);
        refreshLayout=view.findViewById(R.id.refreshLayout);
        // The pager belongs to the activity's layout, not this fragment's, so it is found through
        // getActivity().
        viewPager=getActivity().findViewById(R.id.vp);
        ivSearch=view.findViewById(R.id.iv_search);
        token=getActivity().getIntent().getStringExtra("token");
        // Sets the grid and listeners before any load can be triggered.
        initUI();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            // rv is null before onCreateView. Once an adapter is set, later visible turns do not
            // reload, and further refreshes come only from pulling.
            if (rv!=null && rv.getAdapter()==null){
                // The tab selected at this moment fixes the group; for example, tab 2 gives page 2
                // and group id 3.
                page = viewPager.getCurrentItem();
                refreshLayout.autoRefresh();
            }
        }
    }

    private void initUI() {
        rv.setLayoutManager(new GridLayoutManager(getActivity(),3));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search gets the token and the userSig taken from the host activity's intent.
                startActivity(new Intent(getContext(), SearchActivity.class)
                        .putExtra("token",token)
                        .putExtra("userSig",getActivity().getIntent().getStringExtra("userSig")));
            }
        });
    }

    private void getData() {
        // A fresh list per call, so the adapter from an earlier load keeps its own rooms.
        list=new ArrayList<>();
        JSONObject object=new JSONObject();
        try {
            // Tab position i is sent as group id i+1. A failed put is only printed.
            object.put("liveBroadcastGroupId",page+1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity=JsonUtil.Json2Entity(object);
        AsyncHttpClient client=new AsyncHttpClient();
        client.addHeader("token",token);
        client.post(getContext(),"https://api.service.example/timestory/app/chatroom/getLiveBroadcastList",
                entity,
                Constants.contentType,
                new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response.getInt("code")==200){
                                Log.i("response", "onSuccess: ==========");
                                JSONArray jsonArray=response.getJSONArray("data");
                                // Each room field is read strictly; a missing or mistyped one
                                // throws JSONException, which stops parsing and is only printed.
                                for (int i = 0; i <jsonArray.length() ; i++) {
                                    JSONObject object=jsonArray.getJSONObject(i);
                                    VoiceRoom voiceRoom=new VoiceRoom();
                                    voiceRoom.setRoomId(object.getInt("id"));
                                    voiceRoom.setGroupId(object.getInt("liveBroadcastGroupId"));
                                    voiceRoom.setChatRoomId(object.getString("groupChatId"));
                                    voiceRoom.setPhotoId(object.getString("photoId"));
                                    // Photo paths from the reply are appended as is to the
                                    // file-server base, and desktop photos are handled the same
                                    // way.
                                    voiceRoom.setPhotoPath("http://file.service.example/timestory"+object.getString("photoPath"));
                                    voiceRoom.setDesktopPhotoId(object.getString("desktopPhotoId"));
                                    voiceRoom.setDesktopPhotoPath("http://file.service.example/timestory"+object.getString("desktopPhotoPath"));
                                    voiceRoom.setName(object.getString("name"));
                                    voiceRoom.setIntroduction(object.getString("subTitle"));
                                    voiceRoom.setPosition(object.getString("position"));
                                    voiceRoom.setSecret(object.getInt("isSecret"));
                                    voiceRoom.setPassword(object.getString("password"));
                                    voiceRoom.setSeatOfRoom(object.getInt("numberOfRoom"));
                                    voiceRoom.setCreateId(object.getString("createUserId"));
                                    list.add(voiceRoom);
                                }
                                // Ends the spinner, then swaps in a new adapter. A non-null
                                // adapter also stops setUserVisibleHint from loading again.
                                refreshLayout.finishRefresh();
                                rv.setAdapter(new CP2Adapter(getActivity(),token,list));
                            }else{
                                refreshLayout.finishRefresh();
                                ToastUtil.toastShortMessage(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Network failure ends the spinner and shows the network-error toast; the
                        // grid keeps whatever it showed before.
                        refreshLayout.finishRefresh();
                        ToastUtil.toastShortMessage("网络错误!请重试");
                    }
                });
    }
}
