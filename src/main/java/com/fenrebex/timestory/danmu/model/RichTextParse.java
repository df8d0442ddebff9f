/*
 * Builds one styled line for a bullet-comment message from a list of RichMessage parts, appended
 * in order into a single SpannableStringBuilder. An optional coloured prefix marks live messages.
 * "text" parts get a colour span, "icon_gift" parts become a gift image, and parts of any other
 * type are scanned for bracketed emoji tokens. Emoji bitmaps are shared across calls through a
 * static LRU cache.
 */
package com.fenrebex.timestory.danmu.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.LruCache;

import com.fenrebex.timestory.R;
import com.tencent.qcloud.tim.uikit.component.face.FaceManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextParse {

    /**
     * LruCache counts entries by default, so it holds up to 1024 emoji bitmaps before evicting the
     * least recently used one.
     */
    private static LruCache<String, Bitmap> drawableCache = new LruCache<>(1024);

    public static SpannableStringBuilder parse(Context context, ArrayList<RichMessage> richMessages, int textSize, boolean isLiveMsg) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (isLiveMsg) {
            String bullet = "直播消息：";
            ssb.append(bullet);
            int color = ContextCompat.getColor(context, R.color.live_yellow);
            ssb.setSpan(new ForegroundColorSpan(color), 0, bullet.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (RichMessage rm : richMessages) {
            // start marks where this part begins in ssb, so every span below covers only the text
            // just appended.
            int start = ssb.length();
            if ("text".equals(rm.getType())) {
                String text = rm.getContent();
                ssb.append(text);
                String color = rm.getColor();
                // A null or empty colour falls back to white. Stored colours lack the leading '#',
                // which is added before parsing, e.g. "FF0000" becomes "#FF0000".
                if (TextUtils.isEmpty(color)) {
                    color = "FFFFFF";
                }
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#" + color)), start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if ("icon_gift".equals(rm.getType())) {
                // The placeholder is four characters long, matching the start + 4 span end, so the
                // gift image replaces exactly those characters.
                ssb.append("中奖礼物");
                Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.live_gift_cucumber)).getBitmap();
                // The image is a square 1.5 times textSize, e.g. a textSize of 20 gives 30 px.
                ssb.setSpan(new LHImageSpan(context, bitmap, (int) (textSize * 1.5)), start, start + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                String content = rm.getContent();
                ssb.append(content);
                Pattern pattern = Pattern.compile("\\[(\\S+?)\\]");
                Matcher matcher = pattern.matcher(content);
                Bitmap faceBm;
                while (matcher.find()) {
                    // Emoji bitmaps come from FaceManager and are kept in drawableCache; tokens
                    // FaceManager does not know get no span.
                    faceBm = drawableCache.get(matcher.group());
                    if (faceBm == null && (faceBm = FaceManager.getEmoji(matcher.group())) != null) {
                        drawableCache.put(matcher.group(), faceBm);
                    }
                    if (faceBm != null) {
                        ImageSpan imageSpan = new ImageSpan(context, faceBm);
                        // Matcher offsets are relative to content, so start is added to map them
                        // onto the right characters in ssb.
                        ssb.setSpan(imageSpan, start + matcher.start(), start + matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return ssb;
    }

}
