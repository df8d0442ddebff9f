/*
 * Shows the voice rooms the user follows in a three-column grid. One request with the token header
 * returns room objects; each is mapped field by field into a VoiceRoom, and the finished list goes
 * to a CP2Adapter together with the host activity and the token.
 */
package com.fenrebex.timestory.fragment.minechatroom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.CP2Adapter;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.VoiceRoom;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我关注的语音房间，点击进入房间(在CP2Adapter里)。
 */
public class MineChatRoomFragment2 extends Fragment {
    public RecyclerView rv;
    private String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_chatroom_2, container, false);
        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Read from the host activity's intent; the same token is sent as the request header and
        // handed on to the adapter.
        token = getActivity().getIntent().getStringExtra("token");
        // Rooms load once per view creation; nothing here refreshes them later.
        getData();
        return view;
    }

    private void getData() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(getContext(), Constants.GET_FOCUS_VOICE_ROOM_URL, null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        // The list is built in full before the adapter is set, so a parse error on
                        // any room leaves the grid without a new adapter rather than showing some
                        // of the rooms.
                        List<VoiceRoom> list = new ArrayList<>();
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            VoiceRoom room = new VoiceRoom();
                            // Server names differ from the model: id becomes roomId,
                            // liveBroadcastGroupId groupId, groupChatId chatRoomId, subTitle
                            // introduction, isSecret secret, numberOfRoom seatOfRoom and
                            // createUserId createId.
                            room.setRoomId(object.getInt("id"));
                            room.setGroupId(object.getInt("liveBroadcastGroupId"));
                            room.setChatRoomId(object.getString("groupChatId"));
                            room.setPhotoId(object.getString("photoId"));
                            // Both image paths are made absolute by prefixing Constants.FILE_URL,
                            // while the photo ids stay as returned; for example a photoPath of
                            // "a.jpg" becomes FILE_URL followed by "a.jpg".
                            room.setPhotoPath(Constants.FILE_URL + object.getString("photoPath"));
                            room.setDesktopPhotoId(object.getString("desktopPhotoId"));
                            room.setDesktopPhotoPath(Constants.FILE_URL + object.getString("desktopPhotoPath"));
                            room.setName(object.getString("name"));
                            room.setIntroduction(object.getString("subTitle"));
                            room.setPosition(object.getString("position"));
                            // isSecret and numberOfRoom must be ints and password must be present
                            // for every room, or getInt or getString throws and the catch below
                            // only prints it.
                            room.setSecret(object.getInt("isSecret"));
                            room.setPassword(object.getString("password"));
                            room.setSeatOfRoom(object.getInt("numberOfRoom"));
                            room.setCreateId(object.getString("createUserId"));
                            list.add(room);
                        }
                        // A fresh adapter is set with the finished list; when the code is not 200
                        // only the server msg is shown and the grid keeps whatever it had.
                        rv.setAdapter(new CP2Adapter(getActivity(), token, list));
                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
