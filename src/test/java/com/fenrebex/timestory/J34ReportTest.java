/*
 * Robolectric tests of two report forms. ReportActivity is reached through settings and privacy
 * and needs text, a target user id and a photo; JuBaoActivity opens from the mine tab and needs
 * only text. reportScreen seeds a PNG in the public Pictures directory before navigating, so the
 * gallery has an item to show. pickPhoto runs the gallery by hand and passes its answer back to
 * the report screen. The tests check empty-field checks, that server messages are passed through,
 * and that an ended session keeps the typed text.
 */
package com.fenrebex.timestory;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrebex.timestory.activity.JuBaoActivity;
import com.fenrebex.timestory.activity.PrivacyActivity;
import com.fenrebex.timestory.activity.ReportActivity;
import com.fenrebex.timestory.activity.SettingActivity;
import com.jhworks.library.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.click;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.mineTab;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.nextStarted;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.type;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J34: report a user with photos (我的 -> 设置 -> 隐私 -> 举报) and the report form of 我的 (JuBaoActivity). */
@RunWith(RobolectricTestRunner.class)
public class J34ReportTest {
    private final String token = newUser(newPhone(), "pw1234");

    /**
     * The picture must exist before the gallery lists its folder, so it is written before any
     * screen opens.
     */
    private ReportActivity reportScreen() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "proof.png"))) {
            out.write(AppTestSupport.PNG);
        }
        mineTab(startLoggedIn(token)).findViewById(R.id.btn_setting).performClick();
        click(follow(SettingActivity.class), R.id.btn_privacy);
        click(follow(PrivacyActivity.class), R.id.btn_report);
        return follow(ReportActivity.class);
    }

    private static void pickPhoto(ReportActivity report) {
        click(report, R.id.iv);
        // Robolectric does not run started activities by itself, so the gallery is built from the
        // request intent, tapped at position 0 and done, and its result code and intent are
        // delivered back as onActivityResult.
        Intent request = nextStarted();
        ImageSelectorActivity gallery = Robolectric.buildActivity(ImageSelectorActivity.class, request).setup().get();
        ((GridView) gallery.findViewById(R.id.stub_gallery_grid)).performItemClick(null, 0, 0);
        click(gallery, R.id.stub_gallery_done);
        shadowOf(report).receiveResult(request, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    private static String userId(String token) {
        return call("user/info", token, null).getAsJsonObject("data").get("userId").getAsString();
    }

    @Test
    public void reportUserWithPhoto() throws Exception {
        ReportActivity report = reportScreen();
        type(report, R.id.et_content, "发广告骚扰");
        type(report, R.id.et_id, userId(newUser(newPhone(), "pw1234")));
        // Content and target id alone are refused with "还有内容为空", because no photo has been chosen
        // yet.
        click(report, R.id.btn_submit);
        assertEquals("还有内容为空", ShadowToast.getTextOfLatestToast());

        pickPhoto(report);
        assertEquals(1, ((ViewGroup) report.findViewById(R.id.nineGrid)).getChildCount());
        click(report, R.id.iv); // opened again and left without choosing: the photo stays chosen
        // A cancelled result with null data must leave the earlier choice in place, so the submit
        // that follows succeeds.
        shadowOf(report).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        click(report, R.id.btn_submit);
        waitUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unknownUserShowsServerMessage() throws Exception {
        ReportActivity report = reportScreen();
        type(report, R.id.et_content, "发广告骚扰");
        // "0" is a target id that the server is expected to reject.
        type(report, R.id.et_id, "0");
        pickPhoto(report);
        click(report, R.id.btn_submit);
        // Asks the server directly for the message it returns for user id 0, so the toast the app
        // shows is compared against that message rather than a fixed text.
        String msg = call("setting/report", token, "{\"content\":\"x\",\"objectUserId\":\"0\",\"photoList\":\"[]\"}")
                .get("msg").getAsString();
        waitUntil(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportFromMineIsSentAndOnlyThenConfirmed() {
        mineTab(startLoggedIn(token)).findViewById(R.id.btn_jubao).performClick();
        JuBaoActivity jubao = follow(JuBaoActivity.class);
        TextView text = jubao.findViewById(R.id.et_jubao);
        // Submitting the empty form only shows a toast and sends nothing.
        click(jubao, R.id.btn_tijiao);
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        text.setText("有人冒充客服");
        click(jubao, R.id.btn_tijiao);
        waitUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // Success empties the field.
        assertEquals("", text.getText().toString());

        // Replacing the token on the server ends this session; the app must show the token-expired
        // toast and keep the unsent text.
        call("login/changetoken", token, null); // signed in on another phone: this session has ended
        text.setText("又来了");
        click(jubao, R.id.btn_tijiao);
        waitUntil(() -> "token失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("又来了", text.getText().toString());
    }
}
