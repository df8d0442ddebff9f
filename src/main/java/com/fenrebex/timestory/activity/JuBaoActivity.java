/*
 * Collects typed text and posts it as "content" to Constants.REPORT_URL, with the token from the
 * userConfig preferences as the header. The submit button calls report() only when the field is
 * non-empty. A code-200 reply clears the field and shows a success toast; any other code shows the
 * server msg.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.utils.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class JuBaoActivity extends AppCompatActivity {

    private ImageButton mJubaoBack;
    private RelativeLayout mR;
    private EditText mEtJubao;
    private Button mBtnTijiao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ju_bao);

        mJubaoBack = (ImageButton) findViewById(R.id.jubao_back);
        mR = (RelativeLayout) findViewById(R.id.r);
        mEtJubao = (EditText) findViewById(R.id.et_jubao);
        mBtnTijiao = (Button) findViewById(R.id.btn_tijiao);

        mJubaoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnTijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty checks the untrimmed text, so input of only spaces passes here. report()
                // then trims it and sends an empty string.
                if (!TextUtils.isEmpty(mEtJubao.getText().toString())){
                    report();
                }else{
                    Toast.makeText(JuBaoActivity.this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void report() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", mEtJubao.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        // The token is read fresh on each submit. With no stored token, the null default is handed
        // to addHeader.
        client.addHeader("token", getSharedPreferences("userConfig", MODE_PRIVATE).getString("token", null));
        client.post(this, Constants.REPORT_URL, JsonUtil.Json2Entity(jsonObject), Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Clearing the field on 200 means a second tap without new text hits the empty
                    // check. Any other code keeps the text so it can be edited and resent.
                    if (response.getInt("code") == 200) {
                        mEtJubao.setText("");
                        Toast.makeText(JuBaoActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(JuBaoActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
