// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory messaging.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
