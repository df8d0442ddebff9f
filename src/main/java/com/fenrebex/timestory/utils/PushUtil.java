/*
 * Sends chat notifications through the Umeng push web API and can cancel them. initFile builds an
 * upload request with this device's token. thirdFile posts it on a new thread, and the returned
 * file_id goes to init, which builds a filecast notification for thirdPush to send. When msgRand
 * is non-zero, a successful send records a Revoke holding the task id. revokeInit cancels such a
 * task, then sends a "message recalled" notice through the same upload-then-send path. The request
 * objects and flags are shared statics, so each sender copies what it needs before starting its
 * thread.
 */
package com.fenrebex.timestory.utils;

import android.os.Build;

import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.model.Revoke;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.umeng.message.util.HttpRequest;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtil {

    /**
     * Latest send request, built by init and read by getPushUrl and thirdPush.
     */
    private static JSONObject object;
    private static JSONObject revokeObject;
    private static JSONObject fileObject;
    private static String taskId;
    /**
     * Seconds since the epoch, taken once when the class is initialised. Every upload and send
     * request reuses this same value, and each recorded Revoke stores it.
     */
    private static String timestamp = Integer.toString((int) (System.currentTimeMillis() / 1000));
    /**
     * Gets one entry per successful send whose msgRand was non-zero. getRevokeList returns this
     * same list, not a copy.
     */
    private static List<Revoke> revokeList = new ArrayList<>();
    private static String msgId;
    private static boolean needSave;

    public static List<Revoke> getRevokeList() {
        return revokeList;
    }

    /**
     * The upload body's content is one device token per line, each followed by a newline. For a
     * token "abc" the content is "abc\n".
     */
    public static synchronized void initFile(final String title, final String content, final MessageInfo info,
                                final String url, final long msgRand) {
        fileObject = new JSONObject();
        try {
            List<String> deviceLists = new ArrayList<>();
            deviceLists.add(BaseApplication.instance().getDeviceToken());
            StringBuffer buffer = new StringBuffer();
            for (String str : deviceLists) {
                buffer.append(str);
                buffer.append("\n");
            }
            fileObject.put("appkey", "YOUR_UMENG_APP_KEY");
            fileObject.put("timestamp", timestamp);
            fileObject.put("content", buffer);
            thirdFile(title, content, info, url, msgRand);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static synchronized void init(String title, String content, MessageInfo info, String url, long msgRand, String fileId) {
        // A msgRand of 0 means the notification is never recorded for later cancelling; the recall
        // notice sent by thirdRevoke uses this.
        if (msgRand == 0L) {
            needSave = false;
        } else {
            needSave = true;
            msgId = String.valueOf(msgRand);
        }
        object = new JSONObject();
        JSONObject payload = new JSONObject();
        JSONObject body = new JSONObject();
        JSONObject extra = new JSONObject();
        try {
            body.put("ticker", "收到一条新消息");
            body.put("title", title);
            body.put("text", content);
            body.put("after_open", "go_activity");
            body.put("activity", "com.fenrebex.timestory.chat.ChatActivity");
            body.put("largeIcon", "ic_share_logo");
            if (url != null) {
                body.put("img", url);
            }
            body.put("play_sound", true);
            // The mi_push flag and its target activity are added only when the brand or
            // manufacturer matches one of the four names, compared case-insensitively.
            if ("Xiaomi".equalsIgnoreCase(Build.BRAND) || "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                    || "Huawei".equalsIgnoreCase(Build.BRAND) || "huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                body.put("mi_push", true);
                body.put("mi_activity", "com.fenrebex.timestory.thirdpush.PushActivity");
            }
            final ChatInfo chatInfo = new ChatInfo();
            // Without a TIMMessage, the chat is taken as one-to-one with the sender. Otherwise the
            // peer id and type come from the message's conversation.
            if (info.getTIMMessage() == null) {
                chatInfo.setChatName(title);
                chatInfo.setId(info.getFromUser());
                chatInfo.setType(TIMConversationType.C2C);
            } else {
                chatInfo.setId(info.getTIMMessage().getConversation().getPeer());
                chatInfo.setType(info.getTIMMessage().getConversation().getType());
                if (info.getTIMMessage().getConversation().getType() == TIMConversationType.C2C) {
                    chatInfo.setChatName(title);
                } else {
                    // For non-C2C chats, only the text before the first dash is kept, so
                    // "Team-Alice" becomes "Team". A title with no dash is left unchanged.
                    chatInfo.setChatName(title.split("-")[0]);
                }
            }
            extra.put("chatId", chatInfo.getId());
            extra.put("chatName",chatInfo.getChatName());
            extra.put("isGroup", chatInfo.getType() == TIMConversationType.Group);
            payload.put("display_type", "notification");
            payload.put("body", body);
            payload.put("extra", extra);
            object.put("appkey", "YOUR_UMENG_APP_KEY");
            object.put("timestamp", timestamp);
            // A filecast goes to the devices listed in the upload named by file_id.
            object.put("type", "filecast");
            object.put("file_id", fileId);
            object.put("payload", payload);
            // thirdPush reads object, needSave and msgId before returning, while this method still
            // holds the class lock.
            thirdPush();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void thirdFile(final String userNick, final String content, final MessageInfo item,
                                  final String url, final long msgRand) {
        // The sign parameter is computed from this exact JSON string, so the body that is sent
        // must be the same string.
        final String fileUrl = getFileUrl(), fileJson = fileObject.toString();    // 本次推送的文件请求，不受下一次推送影响
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String filePost = HttpRequest.post(fileUrl)
                            .acceptJson()
                            .send(fileJson)
                            .body("UTF-8");
                    JSONObject fileResult = new JSONObject(filePost);
                    String ret = fileResult.getString("ret");
                    // The ret value is compared case-insensitively. On success, init runs on this
                    // worker thread. A missing field throws JSONException, which is only printed.
                    if (ret.equalsIgnoreCase("SUCCESS")) {
                        JSONObject fileData = fileResult.getJSONObject("data");
                        String fileId = fileData.getString("file_id");
                        init(userNick, content, item, url, msgRand, fileId);
                    } else {
                        ToastUtil.toastShortMessage("推送失败");
                    }
                } catch (JSONException | HttpRequest.HttpRequestException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * The cancel request uses the Revoke's own timestamp and task id, not the current class
     * timestamp. The entry stays in revokeList.
     */
    public static void revokeInit(Revoke revoke, String title, String url, final MessageInfo info) {
        revokeObject = new JSONObject();
        try {
            revokeObject.put("appkey", "YOUR_UMENG_APP_KEY");
            revokeObject.put("timestamp", revoke.getTimestamp());
            revokeObject.put("task_id", revoke.getTaskId());
            thirdRevoke(title, url, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void thirdRevoke(final String userNick, final String url, final MessageInfo info) {
        final String revokeUrl = getRevokeUrl(), revokeJson = revokeObject.toString();    // 本次撤回的请求
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String post = HttpRequest.post(revokeUrl)
                            .acceptJson()
                            .send(revokeJson)
                            .body("UTF-8");
                    JSONObject result = new JSONObject(post);
                    String ret = result.getString("ret");
                    if (!ret.equalsIgnoreCase("SUCCESS")) {
                        ToastUtil.toastShortMessage("推送失败");
                    } else {
                        // Once the cancel succeeds, a new notification is sent with the recall
                        // text and msgRand 0, so this notice is not recorded as revocable.
                        initFile(userNick, "撤回了一条消息", info, url, 0L);
                    }
                } catch (JSONException | HttpRequest.HttpRequestException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Each sign is the MD5 of "POST", the endpoint URL, the JSON body and the master secret joined
     * with no separators. It is sent as the sign query parameter.
     */
    private static String getPushUrl() {
        String urlStr = "http://msg.umeng.com/api/send";
        String jsonStr = object.toString();
        StringBuilder totalToMd5 = new StringBuilder();
        totalToMd5.append("POST");
        totalToMd5.append(urlStr);
        totalToMd5.append(jsonStr);
        totalToMd5.append("YOUR_UMENG_MASTER_SECRET");
        return "http://msg.umeng.com/api/send?sign=" + md5(totalToMd5.toString());
    }

    private static String getRevokeUrl() {
        String urlStr = "http://msg.umeng.com/api/cancel";
        String jsonStr = revokeObject.toString();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("POST");
        stringBuilder.append(urlStr);
        stringBuilder.append(jsonStr);
        stringBuilder.append("YOUR_UMENG_MASTER_SECRET");
        return "http://msg.umeng.com/api/cancel?sign=" + md5(stringBuilder.toString());
    }

    private static String getFileUrl() {
        String urlStr = "http://msg.umeng.com/upload";
        String jsonStr = fileObject.toString();
        StringBuilder totalToMd5 = new StringBuilder();
        totalToMd5.append("POST");
        totalToMd5.append(urlStr);
        totalToMd5.append(jsonStr);
        totalToMd5.append("YOUR_UMENG_MASTER_SECRET");
        return "http://msg.umeng.com/upload?sign=" + md5(totalToMd5.toString());
    }

    /**
     * Returns the digest as lowercase hex, two characters per byte, so 16 bytes become 32
     * characters.
     */
    private static String md5(String string) {
        byte[] hash = null;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Bytes under 0x10 get a leading zero. 0x0A becomes "0a", not "a".
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }


    private static void thirdPush() {
        final String pushUrl = getPushUrl(), pushJson = object.toString();    // 本次推送的请求及其消息id
        // Local copies hide the statics, so a later init on another thread cannot change the
        // values this send records.
        final boolean needSave = PushUtil.needSave;
        final String msgId = PushUtil.msgId;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String thirdResult = HttpRequest.post(pushUrl)
                            .acceptJson()
                            .send(pushJson)
                            .body("UTF-8");
                    JSONObject thirdObject = new JSONObject(thirdResult);
                    String ret = thirdObject.getString("ret");
                    if (ret.equalsIgnoreCase("SUCCESS")) {
                        // taskId is overwritten by each successful recorded send. The Revoke keeps
                        // the task id, the class timestamp and the message id captured at start.
                        if (needSave) {
                            JSONObject data = thirdObject.getJSONObject("data");
                            taskId = data.getString("task_id");
                            Revoke revoke = new Revoke();
                            revoke.setTimestamp(timestamp);
                            revoke.setTaskId(data.getString("task_id"));
                            revoke.setMsgId(msgId);
                            revokeList.add(revoke);
                        }
                    } else {
                        ToastUtil.toastShortMessage("推送失败");
                    }
                } catch (JSONException | HttpRequest.HttpRequestException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

}
