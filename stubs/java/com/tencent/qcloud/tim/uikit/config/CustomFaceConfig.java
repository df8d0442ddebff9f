// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.config;

/** Custom emoji groups: none are added in this app. */
public class CustomFaceConfig {
}
