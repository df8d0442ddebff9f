/*
 * Three buttons each pass a goods id to payMethod, which shows a dialog to pick WeChat or Alipay;
 * buy then posts the order with the token taken from the intent. A WeChat order hands the returned
 * signing fields to WXPayUtil, while an Alipay order runs PayTask on a worker thread and posts the
 * result map to mHandler, which on success opens MainActivity and finishes. getLayoutId is the
 * hook a subclass overrides to reuse this flow with a different layout.
 */
package com.fenrebex.timestory.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fenrebex.timestory.PayResult;
import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.utils.JsonUtil;
import com.fenrebex.timestory.utils.WXPayUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import per.goweii.anydialog.AnimHelper;
import per.goweii.anydialog.AnyDialog;
import per.goweii.anydialog.IAnim;
import per.goweii.anydialog.OnDialogClickListener;

/**
 * 开通会员：选择会员时长(商品1、2、3)和支付方式，经order/buy下单后调起微信或支付宝支付。
 * 支付成功才回到主页刷新会员状态。VIP2Activity(续费)沿用这里的购买流程。
 */
public class VIP1Activity extends BaseActivity {
    /**
     * Session token read from the intent in onCreate and sent as the token header of each order
     * request; protected so VIP2Activity can send it with its own request.
     */
    protected String token;
    private Button btnVip1, btnVip2, btnVip3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from getLayoutId, so any layout returned there must still contain
        // ib_back and the three btn_vip ids, or the setOnClickListener calls below fail on a null
        // view.
        setContentView(getLayoutId());
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnVip1 = findViewById(R.id.btn_vip_1);
        btnVip2 = findViewById(R.id.btn_vip_2);
        btnVip3 = findViewById(R.id.btn_vip_3);
        token = getIntent().getStringExtra("token");
        btnVip1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payMethod("1");
            }
        });
        btnVip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payMethod("2");
            }
        });
        btnVip3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payMethod("3");
            }
        });
    }

    /**
     * Layout hook called from onCreate before any view lookup; a subclass overrides it to reuse
     * the whole purchase flow with another layout.
     */
    protected int getLayoutId() {
        return R.layout.activity_vip1;
    }

    //选择支付方式
    private void payMethod(final String goodsId) {
        // Each handler dismisses the dialog before ordering: the WeChat target calls buy with 1,
        // the Alipay target with 0, and the close target only dismisses; touching outside or
        // pressing back also cancels without placing an order.
        AnyDialog.with(this)
                .gravity(Gravity.CENTER)
                .contentView(R.layout.dialog_choose)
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
                .onClick(R.id.wechat_sure, new OnDialogClickListener() {
                    @Override
                    public void onClick(AnyDialog dialog, View view) {
                        dialog.dismiss();
                        buy(goodsId, 1);
                    }
                })
                .onClick(R.id.zhifubao_sure, new OnDialogClickListener() {
                    @Override
                    public void onClick(AnyDialog dialog, View view) {
                        dialog.dismiss();
                        buy(goodsId, 0);
                    }
                })
                .onClick(R.id.dialog_close, new OnDialogClickListener() {
                    @Override
                    public void onClick(AnyDialog dialog, View view) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    //下单：payMethod 1 微信，0 支付宝
    private void buy(String goodsId, final int pay) {
        // Body example: the second button paid by Alipay sends {"goodsId":"2","payMethod":0}, with
        // goodsId as a string and payMethod as a number.
        JSONObject object = new JSONObject();
        try {
            object.put("goodsId", goodsId);
            object.put("payMethod", pay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(object);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(this, Constants.BUY_URL, entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A non-200 code in the body means the order was refused even though the HTTP
                    // call succeeded; its msg is shown and no payment starts.
                    if (response.getInt("code") != 200) {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    } else if (pay == 1) {
                        // For WeChat, data is an object whose five fields are passed in the order
                        // partnerId, prepayId, nonceStr, timestamp, sign; mHandler plays no part
                        // in this branch.
                        JSONObject data = response.getJSONObject("data");
                        WXPayUtil.wechatPay(VIP1Activity.this, data.getString("partnerId"), data.getString("prepayId"),
                                data.getString("nonceStr"), data.getString("timestamp"), data.getString("sign"));
                    } else {
                        // For Alipay, data is the order string itself and is passed to PayTask
                        // unchanged.
                        final String data = response.getString("data");
                        // 在后台线程中调用支付
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // payV2 blocks until the Alipay flow returns, so it cannot run on
                                // the UI thread; true asks the SDK to show its loading indicator.
                                Map<String, String> result = new PayTask(VIP1Activity.this).payV2(data, true);
                                // The result map travels back through mHandler because
                                // handleMessage shows toasts and starts an activity, which must
                                // happen on the UI thread.
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and handleMessage runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SDK_PAY_FLAG) {
                // The unchecked cast relies on buy posting a Map<String, String> as obj whenever
                // what is SDK_PAY_FLAG.
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // resultStatus 为9000时支付成功
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    Toast.makeText(VIP1Activity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    //主页收到isVip后刷新我的页面
                    startActivity(new Intent(VIP1Activity.this, MainActivity.class).putExtra("isVip", true));
                    finish();
                } else {
                    // Any status other than 9000 is treated as failure and the screen stays open
                    // for another attempt.
                    Toast.makeText(VIP1Activity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
