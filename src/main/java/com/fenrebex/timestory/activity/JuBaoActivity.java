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
                if (!TextUtils.isEmpty(mEtJubao.getText().toString())){
                    mEtJubao.setText("");
                    Toast.makeText(JuBaoActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(JuBaoActivity.this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
