/*
 * Shows an overlay gift panel with the user's points balance and a four-column grid of gifts. The
 * panel is added above the host activity's content and is removed by popping the back stack.
 * showFragment must run first, because it stores the fragment manager, chat fragment, user id and
 * image view that the later steps use, and it commits the add transaction. When the view is
 * created, getNum posts the token to fetch the account and shows the points. Only if that succeeds
 * does it call getGift, which wires the close and top-up taps and loads the gift list into a
 * GiftAdapter. A reply with a code other than 200 is shown as a toast.
 */
package com.fenrebex.timestory.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.MineMoneyActivity;
import com.fenrebex.timestory.adapter.GiftAdapter;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.chat.VoiceRoomChatFragment;
import com.fenrebex.timestory.model.Gift;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftFragment extends Fragment {

    RecyclerView recyclerView;
    View rootView;
    private TextView tvNum;
    private int coupon;
    private int integral;
    private TextView tvIn;
    FragmentManager fragmentManager;
    String token;
    /**
     * Set by showFragment; getGift reads its chat layout when the gift reply arrives, so it must
     * already be set by then.
     */
    VoiceRoomChatFragment chatFragment;
    String userId;
    ImageView ivGift;
    private List<Gift> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root's XML layout parameters get no container to apply
        // to; getGift turns this root view into the tap-to-close area.
        rootView = inflater.inflate(R.layout.fragment_gift, null);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_gift);
        tvNum = (TextView) rootView.findViewById(R.id.tv_num);
        tvIn = (TextView) rootView.findViewById(R.id.tv_in);

        // Four gifts per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        // The token comes from the host activity's launch intent and goes into the header of both
        // requests.
        token = getActivity().getIntent().getStringExtra("token");

        getNum();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void getNum() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("token", token);

        httpClient.post(getContext(), "https://api.app.example/timestory/app/account/getUserAccount", null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Success is decided by the code field in the JSON body, not by the HTTP
                    // status; any other code shows the server's msg text.
                    if (response.getInt("code") == 200) {
                        JSONObject data = response.getJSONObject("data");

                        integral = data.getInt("integral");
                        coupon = data.getInt("coupon");

                        // Only the points are shown; the same label is later handed to
                        // GiftAdapter.
                        tvNum.setText("积分: " + integral);

                        // Chained here, so the gift grid and the click handlers are set up only
                        // after the account has loaded; a failed account request leaves the grid
                        // empty.
                        getGift();

                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getGift() {
        // Tapping the panel background pops the back stack, which undoes the transaction committed
        // in showFragment.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFragment();
            }
        });
        tvIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens MineMoneyActivity and passes it the same token.
                startActivity(new Intent(getContext(), MineMoneyActivity.class).putExtra("token", token));

            }
        });

        // Rebuilt on each call, so a repeated load does not append duplicate gifts.
        list = new ArrayList<>();

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("token", token);

        httpClient.post(getContext(), "https://api.app.example/timestory/app/chatroom/getGiftList", null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Gift gift = new Gift();
                            gift.setId(object.getInt("id"));
                            gift.setName(object.getString("name"));
                            // The reply carries a relative photoPath, so it is prefixed with the
                            // fixed file host to form the image address.
                            gift.setPath("http://file.app.example/timestory" + object.getString("photoPath"));
                            gift.setPrice(object.getInt("price"));
                            list.add(gift);
                        }

                        // The adapter gets the gift list plus the chat layout, user id and image
                        // view stored by showFragment and the points label filled by getNum.
                        recyclerView.setAdapter(new GiftAdapter(getActivity(), token, list, userId, chatFragment.mChatLayout, ivGift, tvNum));

                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores its arguments, then adds this fragment to android.R.id.content, so the panel covers
     * the whole activity content instead of sitting in a particular container.
     */
    public void showFragment(FragmentManager sfm, VoiceRoomChatFragment voiceRoomChatFragment, String id, ImageView imageView) {
        fragmentManager = sfm;
        chatFragment = voiceRoomChatFragment;
        userId = id;
        ivGift = imageView;
        FragmentTransaction transaction = sfm.beginTransaction();

        // enter, exit, popEnter, popExit
        transaction.setCustomAnimations(R.anim.fragmentv_slide_bottom_enter,
                0,
                0,
                R.anim.fragmentv_slide_top_exit);

        // The tag lets the fragment manager find this panel again by name.
        transaction.add(android.R.id.content, this, "GiftFragment");
        // The back-stack entry lets hideFragment or the Back key remove the panel and play the
        // pop-exit slide.
        transaction.addToBackStack(null);
        // Allowing state loss lets the commit go through even after the activity has saved its
        // state; if that state is restored later, the transaction is not kept.
        transaction.commitAllowingStateLoss();
    }

    public void hideFragment() {
        // Pops the newest back-stack entry; fragmentManager is assigned only in showFragment, so
        // calling this before showFragment throws a NullPointerException.
        fragmentManager.popBackStack();
    }


}
