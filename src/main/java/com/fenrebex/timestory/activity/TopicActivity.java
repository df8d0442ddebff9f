/*
 * Topic page: the header comes from the Topic passed serialized as "topicInfo", and the body is a
 * list of the topic's dynamics. getData first posts to the topic-ad endpoint; only when that
 * returns code 200 does it post the topicId for the dynamics list. It then maps each record into a
 * non-ad Dynamics and installs a new Nearby2Adapter. Pull-to-refresh repeats the whole chain, the
 * toolbar title is centered by setTitleCenter, and tapping the toolbar scrolls to the top. The
 * publish button opens PublishActivity with the topicId and token.
 */
package com.fenrebex.timestory.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.Nearby2Adapter;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.Dynamics;
import com.fenrebex.timestory.model.Topic;
import com.fenrebex.timestory.utils.JsonUtil;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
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

public class TopicActivity extends BaseActivity {

    private TextView tvTitle, tvBuilderName, tvJoinNum, tvVisitNum;
    private RecyclerView rv;
    private Topic topic;
    private String token;
    private ImageView imageView;
    private SmartRefreshLayout refreshLayout;
    private List<Dynamics> list;

    private AppBarLayout appBarLayout; //上部的大布局
    private Toolbar toolbar;

    Button btnPublish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        rv = findViewById(R.id.rv);
        refreshLayout = findViewById(R.id.refreshLayout);
        btnPublish = findViewById(R.id.btn_publish);
        imageView = findViewById(R.id.iv_img);
        tvTitle = findViewById(R.id.tv_title);
        tvBuilderName = findViewById(R.id.tv_builderName);
        tvJoinNum = findViewById(R.id.tv_joinNum);
        tvVisitNum = findViewById(R.id.tv_visitNum);
        // initUI reads topic straight away, so this extra must be present.
        topic = (Topic) getIntent().getSerializableExtra("topicInfo");
        token = getIntent().getStringExtra("token");
        initUI();
    }

    public void initUI() {
        rv.setLayoutManager(new LinearLayoutManager(this));

        // 话题没有图片时服务端路径以null结尾
        if (!topic.getImgPath().equals("http://file.app.example/timestorynull")) {
            // The image loads asynchronously and is set on the header ImageView in the callback.
            // Any other path, including one that differs only slightly from the null form, is
            // requested.
            Phoenix.with(this).setUrl(topic.getImgPath()).setResult(new IResult<Bitmap>() {
                @Override
                public void onResult(Bitmap result) {
                    imageView.setImageBitmap(result);
                }
            }).load();
        }
        //标题居中
        this.setTitleCenter(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);  //设置返回小图标
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rv.smoothScrollToPosition(0);//点击回到顶部
            }
        });
        // Refreshing calls getData again, which repeats the ad request before reloading the
        // dynamics.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });
        tvTitle.setText(topic.getTheme());
        tvBuilderName.setText("创建人:" + topic.getBuilderName());
        // Counts are joined to fixed suffixes, so visitNum 12 becomes "12人来访".
        tvVisitNum.setText(topic.getVisitNum() + "人来访");
        tvJoinNum.setText(topic.getJoinNum() + "人参与");
        btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TopicActivity.this, PublishActivity.class).putExtra("topicId", topic.getTopicId()).putExtra("token", token));
            }
        });
        getData();
    }

    private void getData() {
        // A new list on each load, so a refresh replaces the items instead of appending to the
        // earlier result.
        list = new ArrayList<>();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(this, "https://api.app.example/timestory/app/setting/getTopicAd", null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // Only the ad response's code is checked; its data is not read. It gates the
                    // dynamics request.
                    if (code == 200) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("topicId", topic.getTopicId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HttpEntity entity = JsonUtil.Json2Entity(object);
                        // Reuses the same client, so the token header added above also goes with
                        // this request.
                        client.post(TopicActivity.this, "https://api.app.example/timestory/app/subTopic/getAllDynamicsListByTopicId", entity, Constants.contentType, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                try {
                                    int code = response.getInt("code");
                                    if (code == 200) {
                                        // finishRefresh is called in both code branches of this
                                        // response to end the pull-to-refresh spinner.
                                        refreshLayout.finishRefresh();
                                        JSONArray array = response.getJSONArray("data");
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject jsonItem = array.getJSONObject(i);
                                            Dynamics dynamics = new Dynamics();
                                            dynamics.setAd(false);
                                            dynamics.setDynamicsId(jsonItem.getString("id"));
                                            dynamics.setUserId(jsonItem.getString("userId"));
                                            dynamics.setNickName(jsonItem.getString("userName"));
                                            dynamics.setImgPath("http://file.app.example/timestory" + jsonItem.getString("userHeadImgPath"));
                                            dynamics.setIsVip(jsonItem.getInt("isVip"));
                                            dynamics.setSex(jsonItem.getInt("sex"));
                                            dynamics.setContent(jsonItem.getString("content"));
                                            dynamics.setFavorNum(jsonItem.getInt("favor"));
                                            dynamics.setCommentNum(jsonItem.getInt("comment"));
                                            dynamics.setShareNum(jsonItem.getInt("forward"));
                                            dynamics.setIsAnonymous(jsonItem.getInt("isAnonymous"));
                                            // photoPathList is read with getJSONArray, so a record
                                            // without it throws and ends the whole load. An empty
                                            // array leaves pictureList unset on that Dynamics.
                                            JSONArray picturesArray = jsonItem.getJSONArray("photoPathList");
                                            List<String> pictureList = new ArrayList<>();
                                            if (picturesArray.length() > 0) {
                                                for (int j = 0; j < picturesArray.length(); j++) {
                                                    String url = "http://file.app.example/timestory" + picturesArray.getString(j);
                                                    pictureList.add(url);
                                                }
                                                dynamics.setPictureList(pictureList);
                                            }
                                            dynamics.setPublishTime(jsonItem.getString("publishTime"));
                                            dynamics.setIsFavor(jsonItem.getInt("isFavorUser"));
                                            list.add(dynamics);
                                        }
                                        // The adapter is rebuilt with the full list on every
                                        // successful load.
                                        rv.setAdapter(new Nearby2Adapter(TopicActivity.this, token, list, getSupportFragmentManager(), 1, null));
                                    } else {
                                        refreshLayout.finishRefresh();
                                        ToastUtil.toastShortMessage(response.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置标题居中
     *
     * @param toolbar Toolbar
     */
    public void setTitleCenter(Toolbar toolbar) {
        // The title is set to "话题" for a moment so the toolbar's title TextView holds that text
        // and can be found among the children. Each matching TextView gets center gravity and
        // WRAP_CONTENT by MATCH_PARENT params centered in the toolbar. The original title is put
        // back at the end, and the centering layout stays on the same view.
        CharSequence originalTitle = toolbar.getTitle();
        toolbar.setTitle("话题");
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                if ("话题".equals(tv.getText())) {
                    tv.setGravity(Gravity.CENTER);
                    Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    tv.setLayoutParams(params);
                }
            }
        }
        toolbar.setTitle(originalTitle);
    }
}
