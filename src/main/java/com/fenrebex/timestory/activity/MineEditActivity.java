/*
 * Lets the user edit their profile and save it to the backend. onCreate reads the UserInfo and
 * token from the intent, fills the text views from UserInfo, and builds the option lists the
 * pickers draw from. Each edit button opens a text dialog, an option picker, a date picker or the
 * image picker, and the chosen value is written only into a TextView; nothing is sent until the
 * save button is pressed. Saving reads those TextViews back, strips the unit suffixes and posts
 * them. If a new picture was chosen, it is uploaded first and the returned file id is sent as the
 * head image.
 */
package com.fenrebex.timestory.activity;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.UserInfo;
import com.fenrebex.timestory.utils.JsonUtil;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.wildma.pictureselector.PictureSelector;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import per.goweii.anydialog.AnimHelper;
import per.goweii.anydialog.AnyDialog;
import per.goweii.anydialog.IAnim;
import per.goweii.anydialog.IDataBinder;
import per.goweii.anydialog.OnDialogClickListener;

/**
 * A single onClick handles the save button and all ten edit buttons by switching on the view id;
 * the header back button has its own listener.
 */
public class MineEditActivity extends BaseActivity implements View.OnClickListener {
    private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn10;
    private Button btnUpdate;
    private List<String> sexList;
    private List<String> heightList;
    private List<String> weightList;
    private List<String> ageList;
    private List<String> monthList;
    private List<String> day28List;
    private List<String> day30List;
    private List<String> day31List;
    private ImageView imageView;
    /**
     * Path of the image returned by the picture selector; it stays null until one is picked, and
     * save uses that null check to decide whether to upload first.
     */
    private String picturePath;
    private TextView tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9;
    /**
     * Id of the uploaded head image; it stays empty until an upload succeeds, and while empty
     * update() falls back to the id already held in userInfo.
     */
    private String imgId = "";
    /**
     * Each picker is rebuilt on every click of its button, so these fields only hold the most
     * recent instance.
     */
    private OptionsPickerView pvOptions3, pvOptions8, pvOptions9, pvOptions5, pvOptions6, pvOptions7;
    private String token;
    /**
     * Set as soon as saving starts, whatever the server answers; both back paths then open
     * MainActivity with a refresh extra before closing this screen.
     */
    private boolean save = false;
    private UserInfo userInfo;
    /**
     * Edit field of whichever text dialog is open; each of the three dialogs reassigns it in its
     * bind step before its confirm handler reads it.
     */
    private EditText et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_edit_ac);
        // Header back button: the same save check as onBackPressed, followed by finish.
        findViewById(R.id.ib_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (save)
                            startActivity(new Intent(MineEditActivity.this, MainActivity.class).putExtra("refresh", true));
                        finish();
                    }
                });
        // userInfo must be present in the intent, because initUI dereferences it straight away.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        btnUpdate = findViewById(R.id.btn_update_userInfo);
        btn1 = findViewById(R.id.btn_1);
        btn2 = findViewById(R.id.btn_2);
        btn3 = findViewById(R.id.btn_3);
        btn4 = findViewById(R.id.btn_4);
        btn5 = findViewById(R.id.btn_5);
        btn6 = findViewById(R.id.btn_6);
        btn7 = findViewById(R.id.btn_7);
        btn8 = findViewById(R.id.btn_8);
        btn9 = findViewById(R.id.btn_9);
        btn10 = findViewById(R.id.btn_10);
        imageView = findViewById(R.id.iv_img);
        tv2 = findViewById(R.id.tv_2);
        tv3 = findViewById(R.id.tv_3);
        tv4 = findViewById(R.id.tv_4);
        tv5 = findViewById(R.id.tv_5);
        tv6 = findViewById(R.id.tv_6);
        tv7 = findViewById(R.id.tv_7);
        tv8 = findViewById(R.id.tv_8);
        tv9 = findViewById(R.id.tv_9);
        token = getIntent().getStringExtra("token");
        btnUpdate.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btn10.setOnClickListener(this);
        // initUI needs the views found above and userInfo already set, so it must run after them.
        initUI();
        initList();
    }

    /**
     * Uploads the picked image as multipart form data with the fields file, folder and type, then
     * chains into update() so the profile is saved with the new image id.
     */
    private void uploadFile() {
        File file = new File(this.picturePath);
        RequestParams params = new RequestParams();
        // put with a File declares FileNotFoundException, hence the try; if it throws, the request
        // is still sent without the file.
        try {
            params.put("file", file);
            params.put("folder", "image");
            params.put("type", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("token", token);
        // The server wraps every result as code, msg and data, and only code 200 counts as
        // success.
        httpClient.post("https://api.backend.example/timestory/app/file/upload", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        // The id is taken from the first element of the data array.
                        imgId = response.getJSONArray("data").getJSONObject(0).getString("id");
                        update();
                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                        // On a rejected upload the save button is re-enabled and update() is not
                        // called, so none of the other fields are saved either.
                        findViewById(R.id.btn_update_userInfo).setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.toastShortMessage("未连接网络或者网络故障");
                findViewById(R.id.btn_update_userInfo).setClickable(true);
            }
        });
    }

    /**
     * Fills the views from the passed-in UserInfo and appends the same units (cm, 公斤, 岁) that the
     * pickers use, so update() can strip them the same way.
     */
    private void initUI() {
        // The avatar is loaded asynchronously from the image URL and placed in imageView when the
        // bitmap arrives.
        Phoenix.with(this)
                .setUrl(userInfo.getImgPath())
                .setResult(new IResult<Bitmap>() {
                    @Override
                    public void onResult(Bitmap result) {
                        imageView.setImageBitmap(result);
                    }
                })
                .load();
        tv2.setText(userInfo.getNickName());
        // Only sex 1 sets the text 女; for any other value tv3 keeps whatever text the layout gives
        // it.
        if (userInfo.getSex() != 0 && userInfo.getSex() == 1) tv3.setText("女");
        tv4.setText(userInfo.getPersonalSignature());
        tv5.setText(userInfo.getHeight() + "cm");
        tv6.setText(userInfo.getWeight() + "公斤");
        tv7.setText(userInfo.getHometown());
        tv8.setText(userInfo.getAge() + "岁");
        tv9.setText(userInfo.getBirthday());
    }

    /**
     * Builds the modify request from the current TextView contents rather than from userInfo.
     * Every edit made through the dialogs and pickers is included, and unedited fields resend what
     * initUI displayed.
     */
    private void update() {
        JSONObject json = new JSONObject();
        try {
            // An empty imgId means no new upload happened during this save, so the existing head
            // image id is kept.
            json.put("headImgId", imgId.equals("") ? userInfo.getImgId() : imgId);
            json.put("nickName", tv2.getText().toString().trim());
            // Any text other than exactly 男 is sent as 1.
            json.put("sex", (tv3.getText().toString().trim()).equals("男") ? 0 : 1);
            json.put("personalSignature", tv4.getText().toString().trim());
            // Strips the unit suffix, e.g. "170cm" splits to "170"; weight and age below do the
            // same with 公斤 and 岁, and all three values go out as strings.
            json.put("height", tv5.getText().toString().trim().split("cm")[0]);
            json.put("weight", tv6.getText().toString().trim().split("公斤")[0]);
            json.put("hometown", tv7.getText().toString().trim());
            json.put("age", tv8.getText().toString().trim().split("岁")[0]);
            json.put("birthday", tv9.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON body is wrapped in an entity and posted with Constants.contentType.
        HttpEntity entity = JsonUtil.Json2Entity(json);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(this,
                "https://api.backend.example/timestory/app/user/modify",
                entity,
                Constants.contentType,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                ToastUtil.toastShortMessage("保存成功");
                            } else ToastUtil.toastShortMessage(response.getString("msg"));
                            // The button is re-enabled after both success and rejection, so
                            // another save can be attempted.
                            findViewById(R.id.btn_update_userInfo).setClickable(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ToastUtil.toastShortMessage("未连接网络或者网络故障");
                        findViewById(R.id.btn_update_userInfo).setClickable(true);
                    }
                });
    }

    /**
     * Builds the label lists the pickers show; each label carries the unit suffix that update()
     * strips off again.
     */
    private void initList() {
        sexList = new ArrayList<>();
        heightList = new ArrayList<>();
        weightList = new ArrayList<>();
        ageList = new ArrayList<>();
        monthList = new ArrayList<>();
        day28List = new ArrayList<>();
        day30List = new ArrayList<>();
        day31List = new ArrayList<>();
        sexList.add("男");
        sexList.add("女");
        // 91 entries, from 120cm to 210cm inclusive.
        for (int i = 120; i <= 210; i++) {
            heightList.add(i + "cm");
        }
        // 181 entries, from 20 to 200 inclusive.
        for (int i = 20; i <= 200; i++) {
            weightList.add(i + "公斤");
        }
        // 61 entries, from 10 to 70 inclusive.
        for (int i = 10; i <= 70; i++) {
            ageList.add(i + "岁");
        }
        for (int i = 1; i <= 12; i++) {
            monthList.add(i + "月");
        }
        for (int i = 1; i <= 28; i++) {
            day28List.add(i + "日");
        }
        for (int i = 1; i <= 30; i++) {
            day30List.add(i + "日");
        }
        for (int i = 1; i <= 31; i++) {
            day31List.add(i + "日");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Marks the profile as saved and disables the button so a second tap cannot start
            // another request while this one runs; the response handlers re-enable it.
            case R.id.btn_update_userInfo:
                save = true;
                findViewById(R.id.btn_update_userInfo).setClickable(false);
                // With a new picture the upload runs first and calls update() itself on success;
                // otherwise the profile is saved directly.
                if (picturePath != null) uploadFile();
                else update();
                break;
            case R.id.btn_1:
                // Request code 99 is the one onActivityResult checks to pick up the chosen image
                // path.
                PictureSelector.create(this, 99).selectPicture(true, 200, 200, 1, 1);
                break;
            case R.id.btn_2:
                // Free-text dialog for the nickname; confirm copies the trimmed input into tv2,
                // while cancel or a tap outside leaves tv2 unchanged.
                AnyDialog.with(MineEditActivity.this)
                        .gravity(Gravity.CENTER)
                        .contentView(R.layout.dialog_user_info)
                        .cancelableOnTouchOutside(true)
                        .cancelableOnClickKeyBack(true)
                        .contentAnim(new IAnim() {
                            @Override
                            public Animator inAnim(View target) {
                                return AnimHelper.createTopInAnim(target);
                            }

                            @Override
                            public Animator outAnim(View target) {
                                return AnimHelper.createTopOutAnim(target);
                            }
                        })
                        .bindData(new IDataBinder() {
                            @Override
                            public void bind(AnyDialog anyDialog) {
                                et = (EditText) anyDialog.findViewById(R.id.et_userInfo);
                            }
                        })
                        .onClick(R.id.btn_dialog_confirm, new OnDialogClickListener() {
                            @Override
                            public void onClick(AnyDialog anyDialog, View view) {
                                tv2.setText(et.getText().toString().trim());
                                anyDialog.dismiss();
                            }
                        })
                        .onClick(R.id.btn_dialog_cancel, new OnDialogClickListener() {
                            @Override
                            public void onClick(AnyDialog anyDialog, View view) {
                                anyDialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.btn_3:
                pvOptions3 = new OptionsPickerBuilder(this,
                        new OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(
                                    int options1,
                                    int option2,
                                    int options3,
                                    View v) {
                                // options1 indexes sexList, so 0 gives 男 and 1 gives 女.
                                tv3.setText(sexList.get(options1));
                            }
                        }).build();
                pvOptions3.setPicker(sexList, null, null);
                pvOptions3.show();
                break;
            // The same free-text dialog, this time writing the signature into tv4.
            case R.id.btn_4:
                AnyDialog.with(MineEditActivity.this)
                        .gravity(Gravity.CENTER)
                        .contentView(R.layout.dialog_user_info)
                        .cancelableOnTouchOutside(true)
                        .cancelableOnClickKeyBack(true)
                        .contentAnim(new IAnim() {
                            @Override
                            public Animator inAnim(View target) {
                                return AnimHelper.createTopInAnim(target);
                            }

                            @Override
                            public Animator outAnim(View target) {
                                return AnimHelper.createTopOutAnim(target);
                            }
                        })
                        .bindData(new IDataBinder() {
                            @Override
                            public void bind(AnyDialog anyDialog) {
                                et = (EditText) anyDialog.findViewById(R.id.et_userInfo);
                            }
                        })
                        .onClick(R.id.btn_dialog_confirm, new OnDialogClickListener() {
                            @Override
                            public void onClick(AnyDialog anyDialog, View view) {
                                tv4.setText(et.getText().toString().trim());
                                anyDialog.dismiss();
                            }
                        })
                        .onClick(R.id.btn_dialog_cancel, new OnDialogClickListener() {
                            @Override
                            public void onClick(AnyDialog anyDialog, View view) {
                                anyDialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.btn_5:
                pvOptions5 = new OptionsPickerBuilder(this,
                        new OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(
                                    int options1,
                                    int option2,
                                    int options3,
                                    View v) {
                                tv5.setText(heightList.get(options1));
                            }
                        }).build();
                pvOptions5.setPicker(heightList, null, null);
                // Opens at the middle entry: (91 - 1) / 2 = 45, which is 165cm.
                pvOptions5.setSelectOptions((heightList.size() - 1) / 2);
                pvOptions5.show();
                break;
            case R.id.btn_6:
                pvOptions6 = new OptionsPickerBuilder(this,
                        new OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(
                                    int options1,
                                    int option2,
                                    int options3,
                                    View v) {
                                tv6.setText(weightList.get(options1));
                            }
                        }).build();
                pvOptions6.setPicker(weightList, null, null);
                // The picker opens at index 20 in weightList, which is 40公斤.
                pvOptions6.setSelectOptions(20);
                pvOptions6.show();
                break;
            // The same free-text dialog, this time writing the hometown into tv7.
            case R.id.btn_7:
                AnyDialog.with(MineEditActivity.this)
                        .gravity(Gravity.CENTER)
                        .contentView(R.layout.dialog_user_info)
                        .cancelableOnTouchOutside(true)
                        .cancelableOnClickKeyBack(true)
                        .contentAnim(new IAnim() {
                            @Override
                            public Animator inAnim(View target) {
                                return AnimHelper.createTopInAnim(target);
                            }

                            @Override
                            public Animator outAnim(View target) {
                                return AnimHelper.createTopOutAnim(target);
                            }
                        })
                        .bindData(new IDataBinder() {
                            @Override
                            public void bind(AnyDialog anyDialog) {
                                et = (EditText) anyDialog.findViewById(R.id.et_userInfo);
                            }
                        })
                        .onClick(R.id.btn_dialog_confirm, new OnDialogClickListener() {
                            @Override
                            public void onClick(AnyDialog anyDialog, View view) {
                                tv7.setText(et.getText().toString().trim());
                                anyDialog.dismiss();
                            }
                        })
                        .onClick(R.id.btn_dialog_cancel, new OnDialogClickListener() {
                            @Override
                            public void onClick(AnyDialog anyDialog, View view) {
                                anyDialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.btn_8:
                pvOptions8 = new OptionsPickerBuilder(this,
                        new OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(
                                    int options1,
                                    int option2,
                                    int options3,
                                    View v) {
                                tv8.setText(ageList.get(options1));
                            }
                        }).build();
                pvOptions8.setPicker(ageList, null, null);
                // The picker opens at index 7 in ageList, which is 17岁.
                pvOptions8.setSelectOptions(7);
                pvOptions8.show();
                break;
            case R.id.btn_9:
                TimePickerBuilder builder = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        tv9.setText(getTime(date));
                    }
                });
                // The six flags are year, month, day, hour, minute and second, so only month and
                // day are shown.
                boolean[] type = {false, true, true, false, false, false};
                TimePickerView pvTime = builder.setType(type).build();
                pvTime.show();
                break;
            case R.id.btn_10:
                // Opens the address screen with the same token; nothing from it flows back into
                // this form.
                startActivity(new Intent(this, AddressActivity.class).putExtra("token", token));
                break;
        }
    }

    /**
     * Formats the date as a two-digit month and day, e.g. March 5 becomes "03/05", which update()
     * then sends as the birthday.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        return format.format(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 99 is handled, which is the picture selector started from btn_1.
        if (requestCode == 99) {
            // A null intent, as when picking is cancelled, keeps any earlier path and preview.
            if (data != null) {
                picturePath = data.getStringExtra("image_Path");//选择的图片的地址
                // The preview is decoded straight from the file; the file itself is read again
                // only when save uploads it.
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Same as the header back button: after any save attempt, MainActivity is started with refresh
     * set before this activity closes.
     */
    @Override
    public void onBackPressed() {
        if (save)
            startActivity(new Intent(this, MainActivity.class).putExtra("refresh", true));
        super.onBackPressed();
    }
}
