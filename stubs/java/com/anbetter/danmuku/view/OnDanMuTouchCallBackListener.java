// Stand-in for DanMuView (com.anbetter.danmuku.view): a tap on a touchable danmaku entry.
package com.anbetter.danmuku.view;

import com.anbetter.danmuku.model.DanMuModel;

public interface OnDanMuTouchCallBackListener {
    void callBack(DanMuModel danMuModel);
}
