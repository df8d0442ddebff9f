/*
 * Edit form for one shipping address, running in either add or edit mode. onCreate reads the
 * token, the mode flag and the Address to edit from the intent. initUI sets the title, pre-fills
 * the fields in edit mode and wires the save button. save requires all seven text fields to be
 * filled, builds a JSON body from the trimmed values, posts it to the add or update endpoint, and
 * closes the page when the server answers code 200.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.Address;
import com.fenrebex.timestory.utils.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增(isAdd为true)或编辑(extra address)一个收货地址。
 */
public class AddressDataActivity extends BaseActivity {
    private TextView tvTitle;
    private EditText etName, etPhone, etProvince, etCity, etRegion, etStreet, etDetail;
    private CheckBox cbDefault;
    private Button btnSave;
    private String token;
    private boolean isAdd;
    private Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_data);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = findViewById(R.id.tv_title);
        etName = findViewById(R.id.et_name);
        etPhone = findViewById(R.id.et_phone);
        etProvince = findViewById(R.id.et_province);
        etCity = findViewById(R.id.et_city);
        etRegion = findViewById(R.id.et_region);
        etStreet = findViewById(R.id.et_street);
        etDetail = findViewById(R.id.et_detail);
        cbDefault = findViewById(R.id.cb_default);
        btnSave = findViewById(R.id.btn_save);
        token = getIntent().getStringExtra("token");
        // Defaults to add mode when the extra is absent, so an edit launch must pass isAdd false
        // together with the address.
        isAdd = getIntent().getBooleanExtra("isAdd", true);
        // Only used in edit mode, where initUI and save both dereference it; an edit launch
        // without this extra would crash there.
        address = (Address) getIntent().getSerializableExtra("address");
        initUI();
    }

    private void initUI() {
        if (isAdd) {
            tvTitle.setText("新增地址");
        } else {
            tvTitle.setText("编辑地址");
            etName.setText(address.getName());
            etPhone.setText(address.getPhone());
            etProvince.setText(address.getProvince());
            etCity.setText(address.getCity());
            etRegion.setText(address.getRegion());
            etStreet.setText(address.getStreet());
            etDetail.setText(address.getDetail());
            // The server marks the default address with 1; any other value leaves the box
            // unchecked.
            cbDefault.setChecked(address.getIsDefault() == 1);
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        EditText[] fields = {etName, etPhone, etProvince, etCity, etRegion, etStreet, etDetail};
        for (EditText field : fields) {
            // Whitespace-only input counts as empty. The first empty field stops the save with a
            // single toast, and nothing is sent.
            if (field.getText().toString().trim().length() == 0) {
                ToastUtil.toastShortMessage("还有信息未填写");
                return;
            }
        }
        JSONObject object = new JSONObject();
        try {
            // Only updates carry the stored address id; adds leave it out.
            if (!isAdd) {
                object.put("id", address.getId());
            }
            object.put("name", etName.getText().toString().trim());
            object.put("phone", etPhone.getText().toString().trim());
            object.put("province", etProvince.getText().toString().trim());
            object.put("city", etCity.getText().toString().trim());
            object.put("region", etRegion.getText().toString().trim());
            object.put("street", etStreet.getText().toString().trim());
            object.put("detail", etDetail.getText().toString().trim());
            // The checkbox is sent as 1 or 0, the same int form that AddressActivity reads into
            // Address.
            object.put("isDefault", cbDefault.isChecked() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JsonUtil turns the object into the request body, and the same mode flag then picks the
        // endpoint.
        HttpEntity entity = JsonUtil.Json2Entity(object);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(this, isAdd ? Constants.ADD_ADDRESS_URL : Constants.UPDATE_ADDRESS_URL, entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The server's msg is shown on both success and failure. Only code 200 closes
                    // the page, and AddressActivity then reloads in onResume.
                    ToastUtil.toastShortMessage(response.getString("msg"));
                    if (response.getInt("code") == 200) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
