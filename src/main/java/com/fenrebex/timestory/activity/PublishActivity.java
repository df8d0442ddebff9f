/*
 * Composes and publishes a post made of text, optional images, an optional place and an anonymity
 * flag. It goes to the dynamics endpoint, or to the sub-topic endpoint when a "topicId" extra was
 * given. Images chosen in the selector return through onActivityResult as a list of paths, which
 * is shown in the nine-grid. On publish, each path is uploaded in parallel and the returned ids
 * are collected; once the count matches the selection, publish() posts the JSON body. The place
 * name and coordinates come from any new intent delivered with a "describe" extra. That extra is
 * read in onNewIntent.
 */
package com.fenrebex.timestory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.utils.JsonUtil;
import com.jhworks.library.ImageSelector;
import com.jhworks.library.bean.MediaSelectConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends BaseActivity {

    private EditText et;
    private Button btnPublish;
    private NineGridView nineGridView;
    /**
     * Server file ids for the current publish attempt, appended in the order upload responses
     * arrive; recreated on every publish tap.
     */
    private List<Long> uploadList;
    private CheckBox cbHideName;
    private EditText etLocation;
    private Button btnLocation;
    private String token;
    /**
     * Stays 0 unless onNewIntent supplies a location, and is sent as a string either way.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * When null, the dynamics endpoint is used and no topicId field is sent.
     */
    private String topicId;
    /**
     * Null until the selector is first opened; passed back as origin data so the selector shows
     * the current selection.
     */
    private ArrayList<String> mSelectPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnPublish = findViewById(R.id.btn_publish);
        et = findViewById(R.id.et);
        // The iv field is declared further down but must be assigned here, before initUI attaches
        // its listener.
        iv = findViewById(R.id.iv_upload);
        etLocation = findViewById(R.id.et_location);
        nineGridView = findViewById(R.id.nineGrid);
        cbHideName = findViewById(R.id.cb_hideName);
        btnLocation = findViewById(R.id.btn_location);
        token = getIntent().getStringExtra("token");
        topicId = getIntent().getStringExtra("topicId");
        initUI();
    }

    private void initUI(){
        btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadFile();
            }
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created lazily so setOriginData never receives null.
                if (mSelectPath == null) mSelectPath = new ArrayList<>();
                MediaSelectConfig mediaSelectConfig = new MediaSelectConfig()
                        .setSelectMode(1)
                        .setOriginData(mSelectPath)
                        .setShowCamera(true)
                        .setOpenCameraOnly(false);
                // Request code 2 is the one onActivityResult checks to read the selection.
                ImageSelector.create()
                        .setMediaConfig(mediaSelectConfig)
                        .startImageAction(PublishActivity.this, 2);
            }
        });
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PublishActivity.this, LocationActivity.class).putExtra("isPublish", true));
            }
        });
    }

    private void uploadFile(){
        uploadList = new ArrayList<>();
        // With no images selected, the post is published directly with an empty photoList.
        if (mSelectPath != null && !mSelectPath.isEmpty()){
            for (int i = 0; i < mSelectPath.size(); i++){
                RequestParams params = new RequestParams();
                File file = new File(mSelectPath.get(i));
                try {
                    params.put("file", file);
                    params.put("folder", "image");
                    params.put("type",0);
                }catch (Exception e){
                    e.printStackTrace();
                }
                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("token", token);
                client.post("https://api.sample-service.example/timestory/app/file/upload", params, new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response.getInt("code") == 200){
                                // The id string is parsed to a Long; ids go in by completion
                                // order, so photoList follows upload completion rather than
                                // selection order.
                                uploadList.add(Long.parseLong(response.getJSONArray("data").getJSONObject(0).getString("id")));
                                // Example: with 3 paths, only the third successful response makes
                                // the sizes equal and calls publish once. A failed upload leaves
                                // the count short, so nothing is published for that tap.
                                if (uploadList.size() == mSelectPath.size()){
                                    publish();
                                }
                            } else {
                                ToastUtil.toastShortMessage(response.getString("msg"));
                            }
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            publish();
        }
    }

    private void publish(){
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        // With an empty list, the array stays empty and is still sent as photoList.
        if (uploadList.size()>0){
            for (Long l : uploadList){
                array.put(l);
            }
        }
        try {
            object.put("content", et.getText().toString().trim());
            object.put("latitude", String.valueOf(latitude));
            object.put("longitude", String.valueOf(longitude));
            object.put("photoList", array);
            // The checkbox is sent as 1 when checked and 0 otherwise.
            object.put("isAnonymous", cbHideName.isChecked() ? 1 : 0);
            object.put("directionName", etLocation.getText().toString().trim());
            if (topicId != null){
                object.put("topicId", topicId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(object);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        String url = "https://api.sample-service.example/timestory/app/dynamics/publish";
        // A topicId switches the request to the sub-topic endpoint; the same body is used, plus
        // the topicId field.
        if (topicId != null) {
            url = "https://api.sample-service.example/timestory/app/subTopic/publish";
        }
        client.post(this, url, entity, Constants.contentType, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200){
                        ToastUtil.toastShortMessage("发布成功");
                        // The screen closes only on code 200; other codes show the server message
                        // and keep the draft.
                        finish();
                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    private ImageView iv;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (data != null){
                // The new list replaces the previous selection entirely, and it is what uploadFile
                // uploads.
                mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath != null){
                    List<ImageInfo> imageInfo = new ArrayList<>();
                    // A single image is shown at ratio 1; the ratio is not reset when a later
                    // selection has several images.
                    if (mSelectPath.size() ==1){
                        nineGridView.setSingleImageRatio(1);
                    }
                    for (String s : mSelectPath){
                        ImageInfo info = new ImageInfo();
                        // Local file paths serve as both thumbnail and full-size URLs for the
                        // in-app preview.
                        info.setThumbnailUrl(s);
                        info.setBigImageUrl(s);
                        imageInfo.add(info);
                    }
                    NineGridViewClickAdapter adapter = new NineGridViewClickAdapter(this, imageInfo);
                    nineGridView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the original launch intent and the new
        // extras would be missed.
        setIntent(intent);
        String describe = getIntent().getStringExtra("describe");
        if (describe != null){
            // A "location" LatLng is expected alongside "describe"; its coordinates replace the
            // default 0 values sent by publish.
            LatLng latLng = getIntent().getParcelableExtra("location");
            etLocation.setText(intent.getStringExtra("describe"));
            latitude = latLng.latitude;
            longitude = latLng.longitude;
        }
    }
}
