/*
 * Shows one user's profile details: id, hometown, birthday, hobbies, school and major.
 * onCreateView only binds the views and gives the hobby list a horizontal layout.
 * setUserVisibleHint calls getUserInfo when the page becomes visible and the hobby list has no
 * adapter. getUserInfo reads the userId and token from the activity's intent on each call, posts
 * the request and fills the text views from the data object in the reply.
 */
package com.fenrebex.timestory.fragment.userinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.HobbyAdapter;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.utils.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFragment3 extends Fragment {
    private TextView tvUserId, tvHometown, tvBirthday, tvNoHobby, tvSchool, tvMajor;
    private Button btn1, btn2, btn3, btn4, btn5, btn6;

    public RecyclerView rv;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_info3, container, false);
        btn1 = view.findViewById(R.id.btn_userInfo_1);
        btn2 = view.findViewById(R.id.btn_userInfo_2);
        btn3 = view.findViewById(R.id.btn_userInfo_3);
        btn5 = view.findViewById(R.id.btn_userInfo_5);
        btn6 = view.findViewById(R.id.btn_userInfo_6);

        tvUserId = view.findViewById(R.id.tv_userInfo_1);
        tvHometown = view.findViewById(R.id.tv_userInfo_2);
        tvBirthday = view.findViewById(R.id.tv_userInfo_3);
        tvNoHobby = view.findViewById(R.id.tv_userInfo_4);
        tvSchool = view.findViewById(R.id.tv_userInfo_5);
        tvMajor = view.findViewById(R.id.tv_userInfo_6);

        rv = view.findViewById(R.id.rv_hobby);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Hobbies scroll sideways as a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter is only set when the user has at least one hobby. For a user with an empty
        // hobbyList it stays null, so the request runs again every time this page becomes visible.
        if (isVisibleToUser && rv != null && rv.getAdapter() == null) {
            initUI();
        }
    }

    private void initUI() {
        getUserInfo();
    }

    private void getUserInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Read straight from the intent on each call rather than from a cached field; a
            // missing extra leaves userId null in the body.
            jsonObject.put("userId", getActivity().getIntent().getStringExtra("userId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpEntity httpEntity = JsonUtil.Json2Entity(jsonObject);
        AsyncHttpClient client = new AsyncHttpClient();
        // The session token goes in a "token" header, as in the album and posts requests.
        client.addHeader("token", getActivity().getIntent().getStringExtra("token"));
        client.post(getContext(), "https://api.app.example/timestory/app/homepage/getPersonalData", httpEntity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Success is decided by the body's code field; a non-200 code shows the
                    // server's msg as a toast instead of filling the views.
                    if (response.getInt("code") == 200) {
                        JSONObject jsonObject = response.getJSONObject("data");

                        tvUserId.setText(jsonObject.getString("userId"));
                        // getString renders a JSON null as the text "null", which is mapped to an
                        // empty string so the view does not display the literal word. A key that
                        // is absent altogether still throws.
                        tvHometown.setText(jsonObject.getString("hometown").equals("null") ? "" : jsonObject.getString("hometown"));
                        tvBirthday.setText(jsonObject.getString("birthday").equals("null") ? "" : jsonObject.getString("birthday"));

                        JSONArray jsonArray = jsonObject.getJSONArray("hobbyList");
                        if (jsonArray.length() > 0) {
                            List<String> stringList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // toString turns each entry into text, so non-string hobby values
                                // still display.
                                stringList.add(jsonArray.get(i).toString());
                            }
                            rv.setAdapter(new HobbyAdapter(stringList));
                        } else {
                            // A fixed placeholder text is shown in place of the hobby list when
                            // the array is empty.
                            tvNoHobby.setVisibility(View.VISIBLE);
                            tvNoHobby.setText("未添加兴趣");
                        }

                        // These fields are filled after the hobby block, so a missing or malformed
                        // hobbyList throws before school and major are set, leaving them blank.
                        tvSchool.setText(jsonObject.getString("school").equals("null") ? "" : jsonObject.getString("school"));
                        tvMajor.setText(jsonObject.getString("major").equals("null") ? "" : jsonObject.getString("major"));
                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failures only fall through to the library's default handling; the views keep
                // their previous contents and no message is shown.
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
}
