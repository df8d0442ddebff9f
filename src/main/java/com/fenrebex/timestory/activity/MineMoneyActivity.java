/*
 * Shows the user's integral and coupon balances above two history tabs, and lets the user buy
 * items, top up, or withdraw. onCreate binds the views and reads the session token, then initUI
 * builds the pager, wires the click handlers and loads the balances through getUserAccount. Every
 * purchase goes through the same steps: payMethod opens a chooser dialog, then WeChatPay or
 * ZhiFuBaoPay posts an order with the token header and passes the server's payment data to WeChat
 * or to the Alipay PayTask. WeChat results come back through onNewIntent, and Alipay results
 * through mHandler. The addCoupon flag is the state these two flows share: WeChatPay sets it and
 * onNewIntent reads and clears it.
 */
package com.fenrebex.timestory.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fenrebex.timestory.PayResult;
import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.fragment.history.CouponHistoryFragment;
import com.fenrebex.timestory.fragment.history.IntegralHistoryFragment;
import com.fenrebex.timestory.utils.JsonUtil;
import com.fenrebex.timestory.utils.NewFragmentPagerAdapter;
import com.fenrebex.timestory.utils.WXPayUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import per.goweii.anydialog.AnimHelper;
import per.goweii.anydialog.AnyDialog;
import per.goweii.anydialog.IAnim;
import per.goweii.anydialog.IDataBinder;
import per.goweii.anydialog.OnDialogClickListener;

public class MineMoneyActivity extends BaseActivity {

    /**
     * Captured when the activity is constructed; the anonymous listeners and dialogs below use it
     * wherever they need a Context.
     */
    private Context context = this;
    private TextView tv1, tv2, mTvMoney;
    private Button btnIn, btnOut;
    /**
     * Session token from the launching intent. Every request in this class sends it as the "token"
     * header, so a missing extra means each call goes out with a null header value.
     */
    private String token;
    /**
     * These fields stay null until a dialog binds its layout. etIn is filled by the top-up dialog
     * and et by the withdraw dialog; their confirm handlers read these fields rather than looking
     * the views up again.
     */
    private EditText etIn, et;
    private LinearLayout llIn1, llIn2, llIn3;
    private CouponHistoryFragment couponHistoryFragment;
    private IntegralHistoryFragment integralHistoryFragment;
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    /**
     * Set only after the server creates a WeChat order. onNewIntent uses it to decide whether the
     * coupon history should reload after a successful payment, then clears it so the next result
     * does not reload again.
     */
    private boolean addCoupon = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_money_ac);

        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv1 = findViewById(R.id.tv_1);
        tv2 = findViewById(R.id.tv_2);
        btnIn = findViewById(R.id.btn_in);
        btnOut = findViewById(R.id.btn_out);

        viewPagerTab = findViewById(R.id.tab);
        viewPager = findViewById(R.id.vp_history);
        llIn1 = findViewById(R.id.ll_in_1);
        llIn2 = findViewById(R.id.ll_in_2);
        llIn3 = findViewById(R.id.ll_in_3);
        mTvMoney = findViewById(R.id.tv_money);

        // initUI must run after this line, because getUserAccount, which initUI calls, reads token
        // at request time.
        token = getIntent().getStringExtra("token");
        initUI();
    }

    /**
     * Builds the two-page history pager, then wires the tab behaviour and the buttons, then fires
     * the first balance request. Each list has two entries, and their order must match: index 0 is
     * the coupon history and index 1 the integral history.
     */
    private void initUI() {
        List<Fragment> list = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        titleList.add("点券历史");
        titleList.add("积分历史");
        list.add(couponHistoryFragment = new CouponHistoryFragment());
        list.add(integralHistoryFragment = new IntegralHistoryFragment());
        NewFragmentPagerAdapter newFragmentPagerAdapter = new NewFragmentPagerAdapter(getSupportFragmentManager());
        newFragmentPagerAdapter.setList(list);
        newFragmentPagerAdapter.setTitle(titleList);
        viewPager.setAdapter(newFragmentPagerAdapter);
        // The tab views exist only after setViewPager, so the cast to TextView and the size change
        // on tab 0 must follow it. Tab 0 starts large because it is the page shown first.
        viewPagerTab.setViewPager(viewPager);
        ((TextView) viewPagerTab.getTabAt(0)).setTextSize(20);

        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the selected tab by size: the selected tab gets 20 and every other
                // tab 16. For example, selecting page 1 gives tab 0 size 16 and tab 1 size 20.
                for (int i = 0; i < titleList.size(); i++) {
                    if (i == position) {
                        ((TextView) viewPagerTab.getTabAt(i)).setTextSize(20);
                    } else {
                        ((TextView) viewPagerTab.getTabAt(i)).setTextSize(16);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        viewPagerTab.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                // A tap on the tab that is already showing scrolls that fragment's list back to
                // the top. A tap on the other tab changes only the page. This reads the fragment's
                // rv field, so it depends on the fragment having created its list.
                if (position == 0) {
                    if (viewPager.getCurrentItem() == position) {
                        couponHistoryFragment.rv.smoothScrollToPosition(0);
                    }
                } else if (position == 1) {
                    if (viewPager.getCurrentItem() == position) {
                        integralHistoryFragment.rv.smoothScrollToPosition(0);
                    }
                }

            }
        });
        // Loads the balances once, after the listeners are set. The withdraw response and a
        // successful WeChat payment call it again.
        getUserAccount();
        llIn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buys a fixed item. m is null, so the pay methods send choose as goodsId instead
                // of a rechargeAmount.
                payMethod(null, "6", "https://api.service.example/timestory/app/order/openFunction");
            }
        });
        llIn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payMethod(null, "7", "https://api.service.example/timestory/app/order/openFunction");
            }
        });
        llIn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyString = mTvMoney.getText().toString();
                // Drops the last three characters of the displayed amount and sends the rest as a
                // String rechargeAmount. For an eight-character label, characters 0 to 4 are kept.
                // choose is null, so no goodsId is sent.
                String money = moneyString.substring(0, moneyString.length() - 3);
                Log.i("money", "onClick: 金钱===="+money);
                payMethod(money, null, "https://api.service.example/timestory/app/order/buy");
            }
        });

        btnIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Top-up dialog. It reuses the withdraw layout and overrides the title in
                // bindData.
                AnyDialog.with(context)
                        .gravity(Gravity.CENTER)
                        .contentView(R.layout.dialog_withdraw)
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
                            public void bind(AnyDialog dialog) {
                                etIn = dialog.findViewById(R.id.et);
                                TextView title = dialog.findViewById(R.id.tv_title);
                                title.setText("充值金额");
                            }
                        })
                        .onClick(R.id.btn_dialog_confirm, new OnDialogClickListener() {
                            @Override
                            public void onClick(AnyDialog dialog, View view) {
                                // An empty field shows a toast and leaves the dialog open.
                                // Otherwise the entry is parsed as an int, and the Integer becomes
                                // rechargeAmount in payMethod.
                                if (!etIn.getText().toString().equals("")) {
                                    int tou = Integer.parseInt(etIn.getText().toString());
                                    payMethod(tou, null, "https://api.service.example/timestory/app/order/buy");
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(context, "请输入充值数量", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .onClick(R.id.btn_dialog_cancel, new OnDialogClickListener() {
                            @Override
                            public void onClick(AnyDialog dialog, View view) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        btnOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdraw dialog. It has the same layout as top-up but keeps the layout's own
                // title.
                AnyDialog.with(context)
                        .gravity(Gravity.CENTER)
                        .contentView(R.layout.dialog_withdraw)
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
                            public void bind(AnyDialog dialog) {
                                et = dialog.findViewById(R.id.et);
                            }
                        })
                        .onClick(R.id.btn_dialog_confirm, new OnDialogClickListener() {
                            @Override
                            public void onClick(AnyDialog dialog, View view) {
                                JSONObject object = new JSONObject();
                                try {
                                    // An empty field returns before any request is built. A filled
                                    // field is sent as a BigDecimal amount with withdrawMethod 1.
                                    if (!TextUtils.isEmpty(et.getText().toString())) {
                                        object.put("amount", new BigDecimal(et.getText().toString()));
                                        object.put("withdrawMethod", 1);
                                    } else {
                                        Toast.makeText(context, "请输入提现金额", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // This runs only when the amount was filled, because the empty
                                // case returned above.
                                HttpEntity entity = JsonUtil.Json2Entity(object);
                                AsyncHttpClient client = new AsyncHttpClient();
                                client.addHeader("token", token);
                                client.post(context, "https://api.service.example/timestory/app/account/withdraw", entity, Constants.contentType, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        try {
                                            Log.i("tixian", "onSuccess: =============" + response.toString());
                                            // The server's msg is shown whether the withdrawal
                                            // succeeded or not. The balances are then reloaded so
                                            // they show any change.
                                            ToastUtil.toastShortMessage(response.getString("msg"));
                                            getUserAccount();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        })
                        .onClick(R.id.btn_dialog_cancel, new OnDialogClickListener() {
                            @Override
                            public void onClick(AnyDialog dialog, View view) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Posts with no body and only the token header. On code 200 it writes the integer fields
     * integral to tv1 and coupon to tv2. Any other code shows the server's msg. Any exception,
     * such as a missing field, is only logged, and the old text stays.
     */
    private void getUserAccount() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(MineMoneyActivity.this, "https://api.service.example/timestory/app/account/getUserAccount", null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        tv1.setText(String.valueOf(jsonObject.getInt("integral"))); //积分
                        tv2.setText(String.valueOf(jsonObject.getInt("coupon")));  //点券
                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The code extra defaults to 100 when it is absent, so only an explicit 0 counts as a
        // successful payment. Any other value shows the failure toast.
        int result = getIntent().getIntExtra("code", 100);
        if (result == 0) {
            // The coupon history reloads only when a WeChat order was created since the last
            // result. The flag is cleared so that a later result does not reload again.
            if (addCoupon) {
                couponHistoryFragment.refreshLayout.autoRefresh(); //刷新
                addCoupon = false;
            }
            ToastUtil.toastShortMessage("支付成功");
            getUserAccount();
        } else {
            ToastUtil.toastShortMessage("支付失败");
        }
    }


    //选择支付方式
    public void payMethod(final Object m, final String choose, final String url) {
        // Chooser dialog for the payment channel. m is null for a goods purchase, a String for the
        // label-based top-up, or an Integer for the typed top-up. The buttons pass payMethod code
        // 1 for WeChat and 0 for Alipay, with choose and url passed through unchanged.
        AnyDialog.with(context)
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
                        WeChatPay(m, 1, choose, url);
                    }
                })
                .onClick(R.id.zhifubao_sure, new OnDialogClickListener() {
                    @Override
                    public void onClick(AnyDialog dialog, View view) {
                        ZhiFuBaoPay(m, 0, choose, url);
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

    //微信支付
    public void WeChatPay(Object money, int pay, String choose, String url) {
        // Builds the order body. For example, the typed top-up of 50 sends
        // {"rechargeAmount":50,"payMethod":1}, and the first fixed item sends
        // {"goodsId":"6","payMethod":1}.
        JSONObject object = new JSONObject();
        try {
            if (money != null) {
                object.put("rechargeAmount", money);
                object.put("payMethod", pay);
            } else {
                object.put("goodsId", choose);
                object.put("payMethod", pay);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(object);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(context, url, entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        // The flag is set before the app switch, so it is already true when
                        // onNewIntent later receives the result.
                        addCoupon = true;
                        JSONObject data = response.getJSONObject("data");
                        String partnerId = data.getString("partnerId");
                        String prepayId = data.getString("prepayId");
                        String noncestr = data.getString("nonceStr");
                        String timestamp = data.getString("timestamp");
                        String sign = data.getString("sign");
                        // The five fields are read from data by exact key. A missing key throws,
                        // so it is logged, and WeChat is never opened.
                        WXPayUtil.wechatPay(context, partnerId, prepayId, noncestr, timestamp, sign);
                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //支付宝支付
    public void ZhiFuBaoPay(Object money, int pay, String choose, String url) {
        // Builds the same body as WeChatPay, but with payMethod 0. Here the server's data field is
        // read as a String that is passed to the Alipay SDK as-is.
        JSONObject object = new JSONObject();
        try {
            if (money != null) {
                object.put("rechargeAmount", money);
                object.put("payMethod", pay);
            } else {
                object.put("goodsId", choose);
                object.put("payMethod", pay);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(object);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(context, url, entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        // Declared final so the Runnable below can capture it.
                        final String data = response.getString("data");
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(MineMoneyActivity.this);
                                // payV2 blocks until the Alipay flow finishes, which is why it
                                // runs on its own thread rather than in this response callback.
                                // The boolean argument enables the SDK's loading indicator.
                                Map<String, String> result = alipay.payV2(data, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                // The result map is sent through mHandler so that the toast runs
                                // on the thread that owns the handler, not on the payment thread.
                                mHandler.sendMessage(msg);
                            }
                        };
                        // 在后台线程中调用支付
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This is the what value that ties a payment thread's message to the branch in handleMessage.
     * The default branch ignores any other value.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created in a field initializer while the activity is constructed, so the handler is bound to
     * the main thread's looper, and handleMessage can show toasts. The Alipay path only shows a
     * toast here; it neither reloads the balances nor clears addCoupon.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为9000时提示支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Any status other than the success value falls to the failure toast,
                        // including a payment the user cancelled.
                        Toast.makeText(MineMoneyActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MineMoneyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
