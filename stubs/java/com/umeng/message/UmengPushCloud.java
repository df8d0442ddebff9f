// Stand-in for Umeng push (com.umeng.message): an in-process push service - device registration, token files and filecast notifications to this device.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The push service behind msg.umeng.com, in this process. Devices enrol by token
 * (PushAgent.register). The API answers {"ret":"SUCCESS"|"FAIL","data":{...}}:
 * /upload stores a file of device tokens (content, one per line) and gives its file_id;
 * /api/send with type filecast delivers the payload to every enrolled device named in the file and
 * gives a task_id; /api/cancel ends a task and withdraws the notifications it showed. A delivered
 * message is shown as the notification its device's message handler makes; tapping it opens
 * payload.body.activity (after_open "go_activity") with payload.extra as string extras.
 */
public final class UmengPushCloud {
    private static final Map<String, PushAgent> devices = new HashMap<>();
    private static final Map<String, List<String>> files = new HashMap<>();
    private static final Map<String, Map<Integer, PushAgent>> tasks = new HashMap<>(); // shown notification ids, with their device
    private static int lastId;

    private UmengPushCloud() {
    }

    static synchronized void register(String token, PushAgent agent) {
        devices.put(token, agent);
    }

    public static synchronized String handle(String url, String body) {
        try {
            JSONObject request = new JSONObject(body);
            String path = Uri.parse(url).getPath();
            if ("/upload".equals(path)) {
                List<String> tokens = new ArrayList<>();
                for (String token : request.getString("content").split("\n")) {
                    if (!token.trim().isEmpty()) {
                        tokens.add(token.trim());
                    }
                }
                String fileId = "PF" + (++lastId);
                files.put(fileId, tokens);
                return success("file_id", fileId);
            } else if ("/api/send".equals(path)) {
                List<String> tokens = files.get(request.optString("file_id"));
                if (tokens == null) {
                    return fail("file_id不存在");
                }
                JSONObject payload = request.getJSONObject("payload");
                Map<Integer, PushAgent> shown = new HashMap<>();
                for (String token : tokens) {
                    PushAgent device = devices.get(token);
                    if (device != null) {
                        shown.put(deliver(device, new UMessage(payload)), device);
                    }
                }
                String taskId = "uf" + (++lastId);
                tasks.put(taskId, shown);
                return success("task_id", taskId);
            } else if ("/api/cancel".equals(path)) {
                String taskId = request.optString("task_id");
                Map<Integer, PushAgent> shown = tasks.remove(taskId);
                if (shown == null) {
                    return fail("task_id不存在");
                }
                for (Entry<Integer, PushAgent> e : shown.entrySet()) {
                    final Context context = e.getValue().context;
                    final int id = e.getKey();
                    new Handler(Looper.getMainLooper()).post(() ->
                            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id));
                }
                return success("task_id", taskId);
            }
            return fail("接口不存在");
        } catch (JSONException e) {
            return fail("请求格式错误");
        }
    }

    private static int deliver(final PushAgent device, final UMessage message) {
        final int id = ++lastId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context context = device.context;
                Notification notification = device.messageHandler.getNotification(context, message);
                if ("go_activity".equals(message.after_open) && message.activity != null) {
                    Intent intent = new Intent().setClassName(context, message.activity)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    for (Entry<String, String> extra : message.extra.entrySet()) {
                        intent.putExtra(extra.getKey(), extra.getValue());
                    }
                    notification.contentIntent = PendingIntent.getActivity(context, id, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
            }
        });
        return id;
    }

    private static String success(String key, String value) throws JSONException {
        return new JSONObject().put("ret", "SUCCESS").put("data", new JSONObject().put(key, value)).toString();
    }

    private static String fail(String message) {
        try {
            return new JSONObject().put("ret", "FAIL").put("data", new JSONObject().put("error_msg", message)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
