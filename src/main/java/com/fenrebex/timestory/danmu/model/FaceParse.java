/*
 * Turns chat text into a SpannableStringBuilder in which each bracketed token that FaceManager has
 * a bitmap for is drawn as an image over its own characters. Tokens without a bitmap stay as plain
 * text.
 */
package com.fenrebex.timestory.danmu.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.tencent.qcloud.tim.uikit.component.face.FaceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceParse {

    public static SpannableStringBuilder parse(Context context, String faceText) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(faceText);
        // The lazy \S+? stops at the first closing bracket and allows no whitespace, so "[a][b]"
        // yields two tokens and "[a b]" yields none.
        Pattern pattern = Pattern.compile("\\[(\\S+?)\\]");
        Matcher matcher = pattern.matcher(faceText);
        Bitmap faceBm;
        while (matcher.find()) {
            faceBm = FaceManager.getEmoji(matcher.group());
            if (faceBm != null) {
                ImageSpan imageSpan = new ImageSpan(context, faceBm);
                ssb.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

}
