/*
 * Robolectric tests of the first-run privacy dialog on the launch screen. The first test opens
 * both links and agrees. It checks that the flag is saved and that a second launch goes straight
 * to login with no dialog. The second test cancels and checks that the activity finishes with
 * nothing saved. Each test starts from a fresh application, so every first launch finds no saved
 * flag.
 */
package com.fenrebex.timestory;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.fenrebex.timestory.activity.LaunchActivity;
import com.fenrebex.timestory.activity.LoginActivity;
import com.fenrebex.timestory.activity.PolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.fenrebex.timestory.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J1: splash, the privacy dialog on first run, its links, agree and cancel. */
@RunWith(RobolectricTestRunner.class)
public class J01StartTest {

    @Test
    public void firstRunAsksOnceAndAgreeGoesOn() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The privacy policy link starts PolicyActivity with type 1; the user agreement link below
        // it uses type 0.
        dialog.findViewById(R.id.dialog_yinsizhengce).performClick();
        Intent policy = nextStarted();
        assertEquals(PolicyActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals(1, policy.getIntExtra("type", -1));
        dialog.findViewById(R.id.dialog_yonghu).performClick();
        assertEquals(0, nextStarted().getIntExtra("type", -1));

        // Agreeing saves isshow=true in the "dialog" preferences and moves on to LoginActivity,
        // because no token is saved in this test.
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("dialog", Context.MODE_PRIVATE)
                .getBoolean("isshow", false));

        // Clearing the dialog record lets the next assertion tell a new dialog from the one
        // already shown.
        ShadowDialog.reset();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // With the flag saved, the second launch shows no dialog at all.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cancelLeaves() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        // Cancel finishes the launch screen and leaves the flag unset, so the dialog would show
        // again on the next start.
        assertTrue(launch.isFinishing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("dialog", Context.MODE_PRIVATE)
                .getBoolean("isshow", false));
    }
}
