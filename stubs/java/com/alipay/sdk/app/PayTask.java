// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): billing. No payment can be made here, so every order answers unpaid (resultStatus 4000, not the paid 9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Runs the payment of an order string and returns its result: here always not paid. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "订单支付失败");
        return result;
    }
}
