/*
 * Starts the backend and LaunchActivity, then polls the main looper until the time runs out. On
 * each pass, a new dialog or an activity started by intent is built and passed to show. show
 * prints the view tree's visible texts and renders it to a numbered PNG. The field shots is shared
 * across calls, so the files sort in the order the screens appeared.
 */
package com.fenrebex.timestory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrebex.timestory.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the backend stand-in, launches LaunchActivity, runs the
 * main looper for a few seconds, prints each screen that shows with its visible texts and writes a
 * PNG of it to target/screens/. It presses nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * A relative path, so it resolves against the working directory the test runs in.
     */
    private final File dir = new File("target/screens");
    /**
     * Shot counter, raised once per capture and used as the file-name prefix.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        backend.BackendServer.start();
        dir.mkdirs();
        // setup takes the activity through create, start and resume, so its views exist before the
        // first capture.
        Activity current = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        show(current.getClass().getSimpleName(), current.getWindow().getDecorView());
        Dialog shown = null;
        // The run length comes from the system property start.seconds and defaults to 6, giving
        // 6000 ms.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 6) * 1000;
        while (System.currentTimeMillis() < end) {
            // Runs every task queued on the main looper so far, including those posted by
            // background work.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Comparing against shown captures each dialog once, however many passes it stays on
            // screen.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                show(current.getClass().getSimpleName() + " (dialog)", dialog.getWindow().getDecorView());
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only intents naming a component are followed; implicit ones such as choosers are
            // passed over.
            if (next != null && next.getComponent() != null) {
                // asSubclass throws ClassCastException if the named class is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The earlier activity is not finished; later dialogs are labelled with this
                // newest one.
                current = Robolectric.buildActivity(type, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                show(type.getSimpleName(), current.getWindow().getDecorView());
            }
            // The real-time sleep gives background threads time to finish between passes.
            Thread.sleep(50);
        }
    }

    private void show(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("SCREEN " + name + ": " + texts);
        // Fixed phone-sized bounds; measuring with EXACTLY forces a layout even if the window was
        // never laid out.
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill gives transparent areas of the screen a visible background in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // For example, the third shot named "MainActivity (dialog)" becomes
        // "03-MainActivity_dialog_.png", because each run of non-word characters turns into one
        // underscore.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name.replaceAll("\\W+", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + file);
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are listed; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
