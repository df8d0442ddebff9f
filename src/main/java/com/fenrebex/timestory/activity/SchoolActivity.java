/*
 * Collects a school verification request: real name, school and major typed in, degree and
 * enrollment year chosen from pickers, and a photo picked through a picture selector.
 * onActivityResult stores the photo path. Submitting first uploads the photo with the token header
 * and stores the returned id in imgId; only then does uploadData post all fields as JSON. Degree
 * and year are held as display text in their TextViews, and uploadData converts them back into an
 * education code and a year string.
 */
package com.fenrebex.timestory.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.utils.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.wildma.pictureselector.PictureSelector;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校认证
 */
public class SchoolActivity extends BaseActivity {
    private EditText etRealName;
    private EditText etSchool;
    private EditText etMajor;
    private ImageButton ibDegree;
    private ImageButton ibEnterYear;
    private TextView tvDegree;
    private TextView tvEnterYear;
    private ImageView imageView;
    private Button btnSubmit;
    private List<String> degreeList;
    private List<String> enterYearList;
    /**
     * Sent as the token header on both requests; null if the intent has no token extra.
     */
    private String token;
    /**
     * Null until a picture result arrives; submission is refused while it is null.
     */
    private String picturePath;
    /**
     * Set by upload's success callback just before it calls uploadData, which sends it as the
     * photo id.
     */
    private String imgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ibDegree = findViewById(R.id.ib_school_4);
        ibEnterYear = findViewById(R.id.ib_school_5);
        etRealName = findViewById(R.id.et_school1);
        etSchool = findViewById(R.id.et_school2);
        etMajor = findViewById(R.id.et_school3);
        tvDegree = findViewById(R.id.tv_school4);
        tvEnterYear = findViewById(R.id.tv_school5);
        imageView = findViewById(R.id.iv_school);
        btnSubmit = findViewById(R.id.btn_submit);

        token = getIntent().getStringExtra("token");

        initUI();

    }

    private void initUI() {
        degreeList = new ArrayList<>();
        enterYearList = new ArrayList<>();

        // Years run from 1995 through the current year inclusive, each with the 年 suffix, for
        // example "2018年"; uploadData splits on that suffix to get the number back.
        for (int i = 1995; i <= Calendar.getInstance().get(Calendar.YEAR); i++) {
            enterYearList.add(i+"年");
        }

        // These texts must match the cases in uploadData's switch, which maps them in this order
        // to 0 through 3.
        degreeList.add("大专");
        degreeList.add("本科");
        degreeList.add("硕士");
        degreeList.add("博士");

        ibDegree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //条件选择器
                OptionsPickerView pvOptions = new OptionsPickerBuilder(SchoolActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // options1 is the index picked in the single column, used directly on
                        // degreeList.
                        tvDegree.setText(degreeList.get(options1));
                    }
                }).build();
                pvOptions.setPicker(degreeList, null, null);
                // Opens the picker on index 1, the second entry.
                pvOptions.setSelectOptions(1);
                pvOptions.show();
            }
        });


        ibEnterYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptionsPickerView pickerViews = new OptionsPickerBuilder(SchoolActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {

                        tvEnterYear.setText(enterYearList.get(options1));
                    }
                }).build();
                // Only the first column is filled; the other two are null.
                pickerViews.setPicker(enterYearList, null, null);
                pickerViews.show();

            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 99 is what onActivityResult matches to read the picked path.
                PictureSelector
                        .create(SchoolActivity.this, 99)
                        .selectPicture(true, 300, 200, 3, 2);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Degree and year aren't required here; if they were never picked, uploadData
                // sends education 0 and whatever text the year TextView holds.
                if (picturePath == null || etRealName.getText().length() == 0 || etSchool.getText().length() == 0 || etMajor.getText().length() == 0) {
                    ToastUtil.toastShortMessage("还有数据没有填写");
                } else {
                    upload();
                }
            }
        });


    }

    /**
     * Posts the single picked file as a multipart upload. On code 200 it takes the id of the first
     * element of data and chains to uploadData; any other code shows the server's msg, and nothing
     * further is sent.
     */
    private void upload() {
        File file = new File(picturePath);

        RequestParams params = new RequestParams();
        // If the file can't be put into the params, the trace is printed and the request is still
        // sent.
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
                        // Assigned before uploadData runs so the JSON includes this id.
                        imgId = response.getJSONArray("data").getJSONObject(0).getString("id");
                        uploadData();

                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

        });
    }

    private void uploadData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("realName", etRealName.getText().toString().trim());
            jsonObject.put("school", etSchool.getText().toString().trim());
            jsonObject.put("major", etMajor.getText().toString().trim());
            // Starts at 0, so text that matches no case gives the same code as 大专.
            int edu = 0;
            switch (tvDegree.getText().toString().trim()) {
                case "大专":
                    edu = 0;
                    break;
                case "本科":
                    edu = 1;
                    break;
                case "硕士":
                    edu = 2;
                    break;
                case "博士":
                    edu = 3;
                    break;
            }

            jsonObject.put("education", edu);

            // Splitting on 年 and taking index 0 turns "2018年" into "2018", which is sent as a
            // string; empty text gives an empty string.
            String[] split = tvEnterYear.getText().toString().split("年");
            jsonObject.put("enrollmentYear", split[0]);
            jsonObject.put("studentCardOrDiplomaId", imgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON object becomes the request body, posted with Constants.contentType.
        HttpEntity entity = JsonUtil.Json2Entity(jsonObject);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(SchoolActivity.this, "https://api.server.example/timestory/app/authentication/school", entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only code 200 gets a message; other codes pass silently, unlike in upload.
                    if (response.getInt("code") == 200) {
                        ToastUtil.toastShortMessage("上传成功,请耐心等待审核");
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

        // Only request 99 with data is handled; the path arrives in the image_Path extra and then
        // satisfies the submit check.
        if (requestCode == 99 && data != null) {
            //         图片选择结果回调
            picturePath = data.getStringExtra("image_Path");

            // The whole file is decoded into a bitmap for the preview.
            imageView.setImageBitmap(BitmapFactory.decodeFile(picturePath));

        }
    }
}
