package com.fenrebex.timestory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrebex.timestory.activity.LaunchActivity;
import com.fenrebex.timestory.activity.LoginActivity;
import com.fenrebex.timestory.activity.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the job tests: the backend stand-in, waiting for replies, following screens. */
public final class AppTestSupport {
    public static final String API = "https://api.appserver.example/timestory/app/";

    static {
        backend.BackendServer.start();
    }

    private AppTestSupport() {
    }

    /** Runs the main looper, its clock going on as time passes, until the condition holds; replies arrive on loopj's threads. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(30);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets pending replies come in for a moment. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity the app started last, built and shown as the system would. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen of the app that was started (system requests such as permissions passed over). */
    public static Intent nextStarted() {
        Intent[] holder = new Intent[1];
        waitUntil(() -> {
            holder[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return holder[0] != null && holder[0].getComponent() != null;
        });
        return holder[0];
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), view != null);
        view.performClick();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A call to the backend stand-in as another client would make it (test set-up only). */
    public static JsonObject call(String path, String token, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write((body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int phones;

    /** A phone number no earlier test has used. */
    public static synchronized String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + ++phones) % 100000000);
    }

    /** Registers a new phone through the stand-in's SMS gateway and returns its token. */
    public static String newUser(String phone, String password) {
        call("login/loginCode", null, "{\"phone\":\"" + phone + "\"}");
        String code = backend.BackendServer.smsCode(phone);
        JsonObject reply = call("register", null, "{\"phone\":\"" + phone + "\",\"phoneCode\":\"" + code
                + "\",\"password\":\"" + password + "\",\"inviteCode\":\"\"}");
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        return call("login", null, "{\"phone\":\"" + phone + "\",\"password\":\"" + password + "\",\"type\":0}")
                .getAsJsonObject("data").get("token").getAsString();
    }

    /** The server's user id of the account with this token. */
    public static String userId(String token) {
        return call("user/info", token, null).getAsJsonObject("data").get("userId").getAsString();
    }

    /** The server's user id of the account that logs in with this phone and password. */
    public static String userIdOf(String phone, String password) {
        String token = call("login", null, "{\"phone\":\"" + phone + "\",\"password\":\"" + password + "\",\"type\":0}")
                .getAsJsonObject("data").get("token").getAsString();
        return userId(token);
    }

    /** Starts the app with a saved token (auto-login) and returns the main screen it reaches. */
    public static MainActivity startLoggedIn(String token) {
        launchWithToken(token);
        return follow(MainActivity.class);
    }

    /** Launches the app, privacy already agreed, with this token saved; the screen it goes on to is started next. */
    public static void launchWithToken(String token) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("dialog", Context.MODE_PRIVATE).edit().putBoolean("isshow", true).commit();
        app.getSharedPreferences("userConfig", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        Robolectric.buildActivity(LaunchActivity.class).setup();
    }

    /** Taps the fifth tab (我的) of the main screen and returns MineFragment's view. */
    public static View mineTab(MainActivity main) {
        ((android.view.ViewGroup) main.findViewById(R.id.ntb_horizontal)).getChildAt(4).performClick();
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.fenrebex.timestory.fragment.MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no MineFragment");
    }

    /** A one-pixel PNG. */
    public static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** Uploads {@link #PNG} as this user's client would (multipart file/upload, folder image) and returns its file id. */
    public static String uploadImage(String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(API + "file/upload").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
            c.setRequestProperty("token", token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("--b0\r\nContent-Disposition: form-data; name=\"folder\"\r\n\r\nimage\r\n"
                        + "--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n"
                        + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(PNG);
                out.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject().getAsJsonArray("data")
                        .get(0).getAsJsonObject().get("id").getAsString();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first wheel (NumberPicker) of the picker dialog shown last. */
    public static android.widget.NumberPicker pickerColumn() {
        View view = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.Collections.singleton(view));
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof android.widget.NumberPicker) {
                return (android.widget.NumberPicker) v;
            }
            for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                views.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError("no picker shown");
    }

    /** A new phone typed, its code asked for, the SMS code typed and confirmed: the set-password step shows. */
    public static void passwordStep(LoginActivity login, String phone) {
        type(login, R.id.et_phone, phone);
        click(login, R.id.btn_login);
        waitUntil(() -> login.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE
                && "验证码已发送".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        ((EditText) ((ViewGroup) login.findViewById(R.id.view_verification)).getChildAt(1))
                .setText(backend.BackendServer.smsCode(phone));
        click(login, R.id.btn_submit);
        waitUntil(() -> login.findViewById(R.id.ll_noPhone).getVisibility() == View.VISIBLE);
    }
}
