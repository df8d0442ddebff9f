/*
 * Covers the two verification forms on 我的: real-name (ProveActivity) and school (SchoolActivity).
 * Before each test a PNG is written into the public pictures folder so the picture selector has
 * something to offer, and a new account is registered. Forms are filled by typing, by picking
 * pictures through a PictureSelectActivity built from the intent the form started, and by choosing
 * values in picker dialogs. Submitting with a photo missing must give the missing-data toast.
 * Success is judged by the shared sent toast and the account's flag on user/info. For the school,
 * the personal page's school and major are checked as well.
 */
package com.fenrebex.timestory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrebex.timestory.activity.ProveActivity;
import com.fenrebex.timestory.activity.SchoolActivity;
import com.google.gson.JsonObject;
import com.wildma.pictureselector.PictureSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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
import static com.fenrebex.timestory.AppTestSupport.pickerColumn;
import static com.fenrebex.timestory.AppTestSupport.settle;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.type;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** J32: real-name (ProveActivity) and school (SchoolActivity) verification from 我的. */
@RunWith(RobolectricTestRunner.class)
public class J32VerificationTest {
    /**
     * The toast both forms show after a successful upload; tests wait on it before reading the
     * backend.
     */
    private static final String SENT = "上传成功,请耐心等待审核";
    private String token;

    @Before
    public void pictureOnDevice() throws Exception {
        // mkdirs lets the file be written even when the folder does not exist yet.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "card.png"))) {
            out.write(AppTestSupport.PNG);
        }
        token = newUser(newPhone(), "pw1234");
    }

    private <T extends Activity> T open(int button, Class<T> type) {
        // Starts a logged-in main screen, taps the given 我的 button and returns the activity it
        // opened.
        mineTab(startLoggedIn(token)).findViewById(button).performClick();
        return follow(type);
    }

    /** Taps the image view, takes the first picture of the gallery and hands it back. */
    private static void pickPicture(Activity screen, int imageView) {
        click(screen, imageView);
        Intent request = nextStarted();
        // The selector is built from the very intent the form started, and set up so its grid
        // exists.
        PictureSelectActivity gallery = Robolectric.buildActivity(PictureSelectActivity.class, request).setup().get();
        ((GridView) gallery.findViewById(R.id.stub_gallery_grid)).performItemClick(null, 0, 0);
        // Hands the selector's result code and intent back to the form as the answer to its
        // request.
        shadowOf(screen).receiveResult(request, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    private static void choose(int index) {
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker column's value is set by index before confirming, so the index selects the
        // listed choice.
        pickerColumn().setValue(index);
        picker.findViewById(R.id.stub_picker_confirm).performClick();
    }

    private JsonObject me() {
        return call("user/info", token, null).getAsJsonObject("data");
    }

    /**
     * Two photos are not enough, so the first submit must be refused; only after the third photo
     * is the form sent. The activity is returned so a test can change the number and resend.
     */
    private ProveActivity submitIdentity(String idNumber) {
        ProveActivity prove = open(R.id.btn_prove, ProveActivity.class);
        type(prove, R.id.et_name, "张三");
        type(prove, R.id.et_num, idNumber);
        pickPicture(prove, R.id.iv_1);
        pickPicture(prove, R.id.iv_2);
        click(prove, R.id.btn_submit);
        assertEquals("还有数据没有填写", ShadowToast.getTextOfLatestToast());
        pickPicture(prove, R.id.iv_3);
        click(prove, R.id.btn_submit);
        return prove;
    }

    @Test
    public void identityWithThreePhotosIsVerified() {
        // An 18-character number ending in X.
        submitIdentity("11010519491231002X");
        waitUntil(() -> SENT.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, me().get("isNameAuthentication").getAsInt());
    }

    @Test
    public void wrongCheckDigitIsNotTakenForSent() {
        // The same number with 1 instead of X as its last character.
        ProveActivity prove = submitIdentity("110105194912310021");
        settle();
        // The wrong number must neither show the sent toast nor set the flag.
        assertNotEquals(SENT, ShadowToast.getTextOfLatestToast());
        assertEquals(0, me().get("isNameAuthentication").getAsInt());

        // the number mended and sent again: its three photos go up once more, the form once
        type(prove, R.id.et_num, "11010519491231002X");
        // Toasts are counted before resending, so exactly one more, the sent toast, is allowed.
        int toasts = ShadowToast.shownToastCount();
        click(prove, R.id.btn_submit);
        waitUntil(() -> SENT.equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(1, me().get("isNameAuthentication").getAsInt());
    }

    @Test
    public void schoolWithDegreeYearAndCardIsVerified() {
        SchoolActivity school = open(R.id.btn_school, SchoolActivity.class);
        type(school, R.id.et_school1, "李四");
        type(school, R.id.et_school2, "北京大学");
        type(school, R.id.et_school3, "物理");
        click(school, R.id.ib_school_4);
        // Index 2 of the degree picker is 硕士.
        choose(2);
        assertEquals("硕士", ((TextView) school.findViewById(R.id.tv_school4)).getText().toString());
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        click(school, R.id.ib_school_5);
        // The year picker counts from 1995 at index 0. So year - 1995 selects the current year,
        // and 2018 - 1995 = 23 selects 2018.
        choose(year - 1995);
        assertEquals(year + "年", ((TextView) school.findViewById(R.id.tv_school5)).getText().toString());
        // Choosing again replaces the earlier year.
        click(school, R.id.ib_school_5);
        choose(2018 - 1995);
        assertEquals("2018年", ((TextView) school.findViewById(R.id.tv_school5)).getText().toString());
        click(school, R.id.btn_submit);
        // Everything but the card photo is filled, so the submit is refused.
        assertEquals("还有数据没有填写", ShadowToast.getTextOfLatestToast());

        pickPicture(school, R.id.iv_school);
        click(school, R.id.btn_submit);
        waitUntil(() -> SENT.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, me().get("isSchoolAuthentication").getAsInt());
        // The personal page is requested with this account's own userId.
        JsonObject page = call("homepage/getPersonalData", token, "{\"userId\":\"" + me().get("userId").getAsString() + "\"}")
                .getAsJsonObject("data");
        assertEquals("北京大学", page.get("school").getAsString());
        assertEquals("物理", page.get("major").getAsString());
    }
}
