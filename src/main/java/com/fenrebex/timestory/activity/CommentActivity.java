/*
 * Shows the comments under one post or topic post and lets the user publish a new comment or a
 * reply. The mode depends on whether the intent carries topicId. If it does, getData and publish
 * send subTopicId to the topic endpoints; otherwise they send dynamicsId to the plain ones.
 * getData parses the reply tree through the recursive getComments and installs a new
 * CommentAdapter. publish sends the trimmed text plus an optional superiorId from the intent, and
 * after code 200 resets the input, removes that extra and reloads the list.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.CommentAdapter;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.Comment;
import com.fenrebex.timestory.utils.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条动态(extra dynamicsId)或话题动态(extra topicId)的评论列表和发表评论。
 * 点击某条评论回复时，CommentAdapter/Comment2Adapter把superiorId写进本页的intent，发表时带上。
 */
public class CommentActivity extends BaseActivity {
    private RecyclerView rv;
    private InputLayout inputLayout;
    private EditText et;
    private Button btnSend;
    /**
     * The input box's original hint, put back after each successful publish.
     */
    private CharSequence hint;
    /**
     * A non-null topicId selects topic mode in every request; dynamicsId is read only when topicId
     * is null.
     */
    private String token, topicId, dynamicsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rv = findViewById(R.id.rv);
        inputLayout = findViewById(R.id.chat_input_layout);
        // The chat input layout is used as a plain text box, with custom emoji and the extra input
        // panel turned off.
        inputLayout.disabledCustomFace();
        inputLayout.disableMoreInput(true);
        et = inputLayout.findViewById(R.id.chat_message_input);
        btnSend = inputLayout.findViewById(R.id.send_btn);
        hint = et.getHint();
        token = getIntent().getStringExtra("token");
        topicId = getIntent().getStringExtra("topicId");
        dynamicsId = getIntent().getStringExtra("dynamicsId");
        initUI();
    }

    private void initUI() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        getData();
    }

    private void getData() {
        JSONObject object = new JSONObject();
        try {
            // Topic mode takes precedence: if both extras are present, only subTopicId is sent.
            if (topicId != null) {
                object.put("subTopicId", topicId);
            } else {
                object.put("dynamicsId", dynamicsId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(object);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(this, topicId != null ? Constants.GET_TOPIC_COMMENT_LIST_URL : Constants.GET_COMMENT_LIST_URL,
                entity, Constants.contentType, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                List<Comment> list = getComments(response.getJSONArray("data"));
                                rv.setAdapter(new CommentAdapter(CommentActivity.this, token, list, token));
                            } else {
                                ToastUtil.toastShortMessage(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //评论和它的回复(commentList)形状相同
    private List<Comment> getComments(JSONArray array) throws JSONException {
        // Recurses into each entry's commentList, so replies to replies are parsed the same way at
        // any depth, and an entry without commentList gets an empty list rather than null. A
        // missing required field in any entry throws and aborts the whole load.
        List<Comment> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Comment comment = new Comment();
            comment.setCommentId(object.getString("commentId"));
            comment.setUserId(object.getString("userId"));
            comment.setNickName(object.getString("nickName"));
            //适配器以 ...timestorynull 判断没有头像
            comment.setImgPath("http://file.app.example/timestory" + object.getString("headImgPath"));
            comment.setIsVip(object.getInt("isVip"));
            comment.setPublishTime(object.getString("publishTime"));
            comment.setContent(object.getString("content"));
            comment.setSuperiorId(object.getString("superiorId"));
            comment.setFavorNum(object.getInt("favorNum"));
            JSONArray replies = object.optJSONArray("commentList");
            comment.setCommentList(replies != null ? getComments(replies) : new ArrayList<Comment>());
            list.add(comment);
        }
        return list;
    }

    private void publish() {
        // Trimmed, so whitespace-only text is rejected just like empty text.
        String content = et.getText().toString().trim();
        if (content.length() == 0) {
            ToastUtil.toastShortMessage("评论内容为空!");
            return;
        }
        // Read from the intent on every publish, because the adapters write it there when a
        // comment is tapped for a reply; if it is absent, a top-level comment is sent.
        String superiorId = getIntent().getStringExtra("superiorId");
        JSONObject object = new JSONObject();
        try {
            if (topicId != null) {
                object.put("subTopicId", topicId);
            } else {
                object.put("dynamicsId", dynamicsId);
            }
            object.put("content", content);
            if (superiorId != null) {
                object.put("superiorId", superiorId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(object);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(this, topicId != null ? Constants.PUBLISH_TOPIC_COMMENT_URL : Constants.PUBLISH_COMMENT_URL,
                entity, Constants.contentType, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                // Resetting the text, the hint and superiorId together returns the
                                // page to top-level mode; without removeExtra, the next comment
                                // would still be sent as a reply.
                                et.setText("");
                                et.setHint(hint);
                                getIntent().removeExtra("superiorId");
                                inputLayout.hideSoftInput();
                                // The whole list is fetched again, so the new comment appears in
                                // the order the server returns.
                                getData();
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
