/*
 * Shows a dialog with the given title and message and a single button whose only effect is to
 * close it.
 */
package com.fenrebex.timestory.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * QQ 登录结果提示框
 */
public class QQToastUtil {

    public static void showResultDialog(Context context, String message, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("知道了", null)
                .show();
    }
}
