/*
 * Lets the user report another user by typing a reason and the target user id, picking images, and
 * submitting. onCreate binds the views and reads the token extra, and initUI wires the image
 * picker and the submit button. onActivityResult stores the chosen paths in mSelectPath and shows
 * them in the nine-grid. Submitting uploads every selected file with its own request carrying the
 * token header. Each successful upload appends its returned id to uploadList, and once that list
 * is as long as mSelectPath, publish posts the report as JSON.
 */
package com.fenrebex.timestory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报
 */
public class ReportActivity extends BaseActivity {
    private ImageView iv;
    private EditText et;
    private EditText etId;
    private Button btnSubmit;
    private NineGridView nineGridView;
    /**
     * Ids returned by the upload endpoint, appended by uploadFile's callbacks in the order the
     * responses arrive and joined by publish.
     */
    private List<String> uploadList;
    /**
     * Sent as the token header on every request; it is null if the launching intent has no such
     * extra.
     */
    private String token;
    /**
     * Local paths chosen in the image selector, replaced by onActivityResult and passed back to
     * the selector as its origin data.
     */
    private ArrayList<String> mSelectPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        et = findViewById(R.id.et_content);
        etId = findViewById(R.id.et_id);
        btnSubmit = findViewById(R.id.btn_submit);
        iv = findViewById(R.id.iv);
        nineGridView = findViewById(R.id.nineGrid);

        token = getIntent().getStringExtra("token");

        initUI();

    }

    private void initUI() {

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created on the first click so the selector config below receives a list rather
                // than null.
                if (mSelectPath == null) mSelectPath = new ArrayList<>();
                MediaSelectConfig config = new MediaSelectConfig()
                        .setSelectMode(1)
                        .setOriginData(mSelectPath)
                        .setShowCamera(true)
                        .setOpenCameraOnly(false);
                // Request code 2 is what onActivityResult matches to read the selection.
                ImageSelector.create().setMediaConfig(config).startImageAction(ReportActivity.this, 2);

            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting needs a non-empty reason, a non-empty target id and at least one
                // picked image; otherwise only a toast is shown.
                if (et.getText().length()>0&&etId.getText().length()>0&&mSelectPath != null&&mSelectPath.size()>0){
                    uploadFile();
                }else {
                    ToastUtil.toastShortMessage("还有内容为空");
                }
            }
        });
    }

    /**
     * Starts one upload per selected path, with all of them in flight at once. publish runs from
     * whichever callback brings uploadList up to the size of mSelectPath. For example, with 3
     * paths, the third successful callback sees 3 == 3 and publishes. A response whose code isn't
     * 200 shows its msg and adds no id, so that submission never reaches publish.
     */
    private void uploadFile() {

        // A fresh list per submission, so ids from an earlier attempt don't count toward the
        // total.
        uploadList = new ArrayList<>();
        for (int i = 0; i < mSelectPath.size(); i++) {
            RequestParams params = new RequestParams();
            File file = new File(mSelectPath.get(i));
            // If the file can't be put into the params, the trace is printed and the request is
            // still sent.
            try {
                params.put("file", file);
                params.put("folder", "image");
                params.put("type", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", token);
            client.post("https://api.server.example/timestory/app/file/upload", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response.getInt("code") == 200) {
                            // Only the first element of data is read; its id is what publish
                            // sends.
                            uploadList.add(response.getJSONArray("data").getJSONObject(0).getString("id"));
                            if (uploadList.size() == mSelectPath.size()) {
                                publish();
                            }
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

    /**
     * Joins the ids into a bracketed, comma-separated string: ids a, b and c become "[a,b,c]".
     * This is stored as a string value, not as a JSON array.
     */
    private void publish() {

        JSONObject jsonObject = new JSONObject();
        StringBuilder listId = new StringBuilder();
        for (int i = 0; i < uploadList.size(); i++) {
            listId.append(uploadList.get(i));
            // The comma goes between ids only, so there is no trailing separator.
            if (i != uploadList.size() - 1) {
                listId.append(",");
            }
        }

        String id = "[" + listId.toString() + "]";

        try {
            jsonObject.put("content", et.getText().toString().trim());
            jsonObject.put("photoList", id);
            jsonObject.put("objectUserId", etId.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON object becomes the request body, posted with Constants.contentType.
        HttpEntity entity = JsonUtil.Json2Entity(jsonObject);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(ReportActivity.this, "https://api.server.example/timestory/app/setting/report", entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        // On success only a toast appears; the activity stays open.
                        ToastUtil.toastShortMessage("发布成功");
                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 2 that carry data are handled; a result without data keeps
        // the previous paths.
        if (requestCode == 2 && data != null) {
            //通过onActivityResult的data参数进行接收选择好的图片数据
            mSelectPath = data.getStringArrayListExtra("select_result");
            if (mSelectPath != null) {
                List<ImageInfo> imageInfo = new ArrayList<>();
                // A single image is shown at a 1:1 ratio.
                if (mSelectPath.size()==1){
                    nineGridView.setSingleImageRatio(1.0f);
                }
                // Each local path serves as both the thumbnail and the full image in the preview.
                for (String path : mSelectPath) {
                    ImageInfo info = new ImageInfo();
                    info.setThumbnailUrl(path);
                    info.setBigImageUrl(path);
                    imageInfo.add(info);
                }
                // A new adapter replaces whatever the grid showed before.
                NineGridViewClickAdapter adapter = new NineGridViewClickAdapter(this, imageInfo);
                nineGridView.setAdapter(adapter);
            }
        }
    }
}
