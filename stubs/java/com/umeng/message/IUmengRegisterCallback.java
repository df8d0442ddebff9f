// Stand-in for Umeng push (com.umeng.message): an in-process push service - device registration, token files and filecast notifications to this device.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
