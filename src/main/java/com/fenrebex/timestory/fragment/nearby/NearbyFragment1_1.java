/*
 * Lists every other user from the getAllUserList endpoint and wires the activity's boom menu to
 * the search screens. initUI runs on each view creation: it adds one menu button per piece, then
 * posts to getDynamicsAd and, only when that answers code 200, posts for the user list. The loaded
 * list feeds both the Nearby1Adapter on rv and the bundle that the menu buttons pass to the search
 * activities.
 */
package com.fenrebex.timestory.fragment.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.SearchActivity;
import com.fenrebex.timestory.activity.SearchLocationActivity;
import com.fenrebex.timestory.activity.VIP1Activity;
import com.fenrebex.timestory.adapter.Nearby1Adapter;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.UserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nightonke.boommenu.BoomButtons.HamButton;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomMenuButton;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyFragment1_1 extends Fragment {

    /**
     * Public so the host fragment's tab listener can scroll it back to the top.
     */
    public RecyclerView rv;

    private BoomMenuButton bmb;
    private ImageButton ibBmb;
    /**
     * The same instance goes into the adapter and into the bundle.
     */
    private ArrayList<UserInfo> list;
    private String token;

    /**
     * Labels for the boom buttons, handed out in order by nextText.
     */
    private static String[] text = {"条件筛选", "用户搜索", "地图搜索"};

    /**
     * This index is static, so it is shared by every instance and survives when the fragment is
     * recreated. nextText wraps it back to 0 after the last label.
     */
    private static int index = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby1_1, container, false);
        token = getActivity().getIntent().getStringExtra("token");
        rv = view.findViewById(R.id.rv);
        // bmb and ibBmb are looked up in the activity's layout, not this fragment's, so the menu
        // belongs to the activity and must exist there before this view is built.
        bmb = ((BoomMenuButton) getActivity().findViewById(R.id.bmb));
        ibBmb = ((ImageButton) getActivity().findViewById(R.id.ib_bmb));
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        initUI();
        return view;
    }

    /**
     * The bundle is made with the list on each load and again once it has loaded. The search
     * buttons forward it, so it carries the same list the screen shows (empty until it loads).
     */
    private Bundle bundle;

    private void initUI() {


        // This button only opens the boom menu; the actions live on the menu's own buttons.
        ibBmb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bmb.boom();
            }
        });

        // One button is added per piece of the menu's place enum. Labels come from nextText in turn,
        // so if there are more than three pieces the labels repeat from the start.
        for (int i = 0; i < bmb.getPiecePlaceEnum().pieceNumber(); i++)
            bmb.addBuilder(new HamButton.Builder()

                    .listener(new OnBMClickListener() {
                        @Override
                        public void onBoomButtonClick(int index) {

                            // This index is the clicked button's position, not the static field.
                            // Positions 0 and 1 open SearchActivity, and 2 or higher opens the
                            // location search.
                            if (index>1){
                                // The VIP check reads the userInfo extra from the activity's
                                // intent at click time, and getIsVip of 1 counts as VIP. Any other
                                // value gets a toast and the VIP1Activity screen instead.
                                if (((UserInfo)( getActivity().getIntent().getSerializableExtra("userInfo"))).getIsVip()==1){
                                    startActivity(new Intent(getContext(),SearchLocationActivity.class).putExtra("search",index)
                                            .putExtra("token",token)
                                            .putExtras(bundle));
                                }else {
                                    ToastUtil.toastShortMessage("需要开通VIP才能使用本功能");
                                    startActivity(new Intent(getContext(), VIP1Activity.class).putExtra("token",token));
                                }
                            }else {
                                // The position goes along as search, so the target screen knows
                                // which of the first two buttons was used.
                                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("token",token).putExtra("search",index).putExtras(bundle));
                            }

                        }
                    })
                    .normalText(nextText()));

        // A fresh list on each initUI run means a rebuilt view never appends to users loaded
        // earlier.
        list = new ArrayList<>();
        bundle = new Bundle();
        bundle.putSerializable("list", list);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        // This first request only acts as a gate: its body is read for code and msg, and the user
        // list is fetched only when code is 200.
        client.post(getContext(), "https://api.app.example/timestory/app/setting/getDynamicsAd", null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        // The nested post reuses the same client, so the token header set above
                        // goes with it.
                        client.post(getContext(), "https://api.app.example/timestory/app/side/getAllUserList", null, Constants.contentType, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                if (getActivity() == null) {
                                    return; // the screen was left while the list loaded
                                }
                                try {
                                    if (response.getInt("code") == 200) {
                                        JSONArray data = response.getJSONArray("data");
                                        // Every field is required. A missing key makes getString
                                        // or getInt throw, the catch below logs it, and users
                                        // parsed before that stay in list while no adapter is set.
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject object = data.getJSONObject(i);
                                            UserInfo userInfo = new UserInfo();
                                            userInfo.setAd(false);
                                            userInfo.setNickName(object.getString("nickName"));
                                            userInfo.setUserId(object.getString("userId"));
                                            userInfo.setTime(object.getString("lastOnlineTime"));
                                            userInfo.setPersonalSignature(object.getString("personalSignature"));
                                            userInfo.setLatitude(object.getString("latitude"));
                                            userInfo.setLongitude(object.getString("longitude"));
                                            userInfo.setSex(object.getInt("sex"));
                                            // headImgPath is appended to a fixed file host to form
                                            // the image address.
                                            userInfo.setImgPath("http://file.app.example/timestory" + object.getString("headImgPath"));
                                            userInfo.setAge(object.getInt("age"));
                                            // The signed-in user's own entry, matched against the
                                            // activity's userId extra, is left out.
                                            if (!userInfo.getUserId().equals(getActivity().getIntent().getStringExtra("userId")))
                                                list.add(userInfo);
                                        }
                                        rv.setAdapter(new Nearby1Adapter(getContext(), token, list, true));
                                        // The activity's boom menu button is made visible only
                                        // here, after a successful load.
                                        bmb.setVisibility(View.VISIBLE);
                                        bundle =new Bundle();
                                        bundle.putSerializable("list",list);
                                    } else {
                                        ToastUtil.toastShortMessage(response.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        // A non-200 code from either request toasts the server's msg and leaves
                        // the list empty.
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the labels in turn and wraps, so calls give positions 0, 1, 2, then 0 again. index
     * is static and only reset by the wrap, so a run with three pieces leaves it at 3 and the next
     * run wraps to 0, keeping labels aligned with positions. A run with four pieces would leave it
     * at 1 and shift the next run's labels.
     */
    static String nextText() {
        // The wrap is checked before the read, so index can rest at text.length between calls.
        if (index >= text.length) {
            index = 0;
        }
        return text[index++];
    }


}
