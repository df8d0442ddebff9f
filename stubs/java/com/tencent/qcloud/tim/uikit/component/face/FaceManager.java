// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.component.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The emoji set: each "[name]" is drawn as a plain coloured disc. */
public class FaceManager {
    private static final String[] NAMES = {"[微笑]", "[大笑]", "[害羞]", "[流泪]", "[生气]", "[惊讶]", "[点赞]", "[爱心]", "[玫瑰]", "[再见]"};
    private static final int[] COLORS = {0xFFFFC107, 0xFFFF9800, 0xFFF48FB1, 0xFF64B5F6, 0xFFE53935,
            0xFFAB47BC, 0xFF43A047, 0xFFD81B60, 0xFFC62828, 0xFF78909C};
    private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static List<Emoji> emojis;

    public static synchronized List<Emoji> getEmojiList() {
        if (emojis == null) {
            emojis = new ArrayList<>();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            for (int i = 0; i < NAMES.length; i++) {
                Bitmap bm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                paint.setColor(COLORS[i]);
                new Canvas(bm).drawCircle(32, 32, 30, paint);
                emojis.add(new Emoji(NAMES[i], bm));
            }
        }
        return emojis;
    }

    /** The emoji's picture, or null when the text is not an emoji. */
    public static Bitmap getEmoji(String filter) {
        for (Emoji e : getEmojiList()) {
            if (e.getFilter().equals(filter)) {
                return e.getIcon();
            }
        }
        return null;
    }

    public static boolean isFaceChar(String filter) {
        return getEmoji(filter) != null;
    }

    /** Shows the text with its emoji as pictures; while typing the cursor goes to the end. */
    public static void handlerEmojiText(TextView view, String content, boolean typing) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        Matcher m = FACE.matcher(content);
        int size = (int) (view.getTextSize() * 1.2f);
        while (m.find()) {
            Bitmap bm = getEmoji(m.group());
            if (bm != null) {
                BitmapDrawable d = new BitmapDrawable(view.getResources(), bm);
                d.setBounds(0, 0, size, size);
                ssb.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(ssb);
        if (typing && view instanceof EditText) {
            ((EditText) view).setSelection(ssb.length());
        }
    }
}
