/*
 * Collects a real name, an ID number and three photos, then submits them for identity
 * verification. Each image view starts the picture selector with its own request code (11, 22,
 * 33). onActivityResult stores the returned path in the matching field and shows a preview. Submit
 * requires all five inputs, and upload() then posts the three photos in parallel to the file
 * endpoint. Each success fills the id slot for its own photo. The response that completes the set
 * calls uploadData(), which posts the ids, the trimmed name and the ID number as JSON with the
 * token header.
 */
package com.fenrebex.timestory.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

import org.json.JSONException;
import org.json.JSONObject;

public class ProveActivity extends BaseActivity {

    private EditText etName;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    /**
     * Set only in onActivityResult; null until a picture is chosen, which is what the submit check
     * tests.
     */
    private String picture1Path;
    private String picture2Path;
    private String picture3Path;
    private String token;
    private Button btnUpload;
    /**
     * Filled by upload callbacks; all three being non-null is the single trigger for uploadData.
     */
    private String imageId1;
    private String imageId2;
    private String imageId3;
    private EditText etNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prove);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        etName = findViewById(R.id.et_name);
        etNum = findViewById(R.id.et_num);
        iv1 = findViewById(R.id.iv_1);
        iv2 = findViewById(R.id.iv_2);
        iv3 = findViewById(R.id.iv_3);
        btnUpload = findViewById(R.id.btn_submit);
        token = getIntent().getStringExtra("token");
        initUI();
    }

    private void initUI(){
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 11 is matched in onActivityResult to fill picture1Path and iv1;
                // codes 22 and 33 below do the same for the second and third photos.
                PictureSelector.create(ProveActivity.this, 11)
                        .selectPicture(true,300,200,3,2);
            }
        });
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PictureSelector.create(ProveActivity.this, 22)
                        .selectPicture(true,300,200,3,2);
            }
        });
        iv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The third photo passes 300, 400, 3, 4 to selectPicture, unlike 300, 200, 3, 2
                // for the first two.
                PictureSelector.create(ProveActivity.this, 33)
                        .selectPicture(true,300,400,3,4);
            }
        });
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Length is checked on the untrimmed text, while uploadData trims both fields
                // before sending.
                if (etName.getText().length() == 0 || etNum.getText().length() == 0 || picture1Path == null || picture2Path == null || picture3Path == null){
                    ToastUtil.toastShortMessage("还有数据没有填写");
                } else {
                    upload();
                }
            }
        });
    }

    private void upload(){
        // Clearing the slots means a later tap starts a fresh set and cannot reuse ids from an
        // earlier attempt.
        imageId1 = imageId2 = imageId3 = null;      // 本次提交的三张图片都上传后才提交资料
        // i picks the path for this pass and is copied to finalI, because the anonymous handler
        // can only capture an effectively final local; the handler uses it to choose which id slot
        // to fill.
        for (int i = 0; i < 3; i++){
            File file = null;
            switch (i){
                case 0:
                    file = new File(picture1Path);
                    break;
                case 1:
                    file = new File(picture2Path);
                    break;
                case 2:
                    file = new File(picture3Path);
                    break;
            }
            RequestParams params = new RequestParams();
            try {
                // put(String, File) can throw FileNotFoundException; that is only logged, and the
                // request below is still posted.
                params.put("file", file);
                params.put("folder", "image");
                params.put("type",0);
            }catch (Exception e){
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", token);
            final int finalI = i;
            // Each photo gets its own client and request, so responses can arrive in any order;
            // slots are chosen by finalI, not by arrival.
            client.post("https://api.sample-service.example/timestory/app/file/upload", params, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response.getInt("code") == 200){
                            switch (finalI){
                                case 0:
                                    // The file id is read from the first element of the response's
                                    // "data" array.
                                    imageId1 = response.getJSONArray("data").getJSONObject(0).getString("id");
                                    break;
                                case 1:
                                    imageId2 = response.getJSONArray("data").getJSONObject(0).getString("id");
                                    break;
                                case 2:
                                    imageId3 = response.getJSONArray("data").getJSONObject(0).getString("id");
                                    break;
                            }
                            // Only the callback that fills the last empty slot sees all three set,
                            // so uploadData runs once per complete set. Example: if responses
                            // arrive for photos 2, 0, 1, the first two callbacks find a null slot
                            // and only the third submits.
                            if (imageId1 != null && imageId2 != null && imageId3 != null){
                                uploadData();
                            }
                        } else {
                            // A non-200 upload leaves its slot null, so this attempt never reaches
                            // uploadData.
                            ToastUtil.toastShortMessage(response.getString("msg"));
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Slot order decides each photo's role: iv1's image becomes positivePhotoId, iv2's becomes
     * backPhotoId and iv3's becomes recentPhotoId.
     */
    private void uploadData(){
        JSONObject object = new JSONObject();
        try{
            object.put("positivePhotoId", imageId1);
            object.put("backPhotoId", imageId2);
            object.put("recentPhotoId", imageId3);
            object.put("realName", etName.getText().toString().trim());
            object.put("idNumber", etNum.getText().toString().trim());
        } catch (JSONException e){
            e.printStackTrace();
        }
        // The JSON object is converted to an HTTP entity and posted with Constants.contentType.
        HttpEntity entity = JsonUtil.Json2Entity(object);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(this, "https://api.sample-service.example/timestory/app/authentication/identity", entity,
                Constants.contentType, new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // Only code 200 shows the waiting-for-review toast; other codes show
                            // nothing.
                            if (response.getInt("code") == 200){
                                ToastUtil.toastShortMessage("上传成功,请耐心等待审核");
                            }
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes match those given to PictureSelector.create; a null result leaves the earlier path
        // and preview unchanged. The path comes from the "image_Path" extra and is decoded at full
        // size for the preview.
        if (requestCode == 11){
            if (data != null){
                picture1Path = data.getStringExtra("image_Path");
                iv1.setImageBitmap(BitmapFactory.decodeFile(picture1Path));
            }
        } else if (requestCode == 22){
            if (data != null){
                picture2Path = data.getStringExtra("image_Path");
                iv2.setImageBitmap(BitmapFactory.decodeFile(picture2Path));
            }
        } else if (requestCode == 33){
            if (data != null){
                picture3Path = data.getStringExtra("image_Path");
                iv3.setImageBitmap(BitmapFactory.decodeFile(picture3Path));
            }
        }
    }
}
