// Stand-in for the QQ open SDK (com.tencent.tauth): sign-in and share are handed to the QQ app (package com.tencent.mobileqq), whose answer comes back through onActivityResultData.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
