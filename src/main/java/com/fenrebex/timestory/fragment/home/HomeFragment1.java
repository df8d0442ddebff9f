/*
 * Runs a group chat lobby as scrolling danmaku lanes. It loads recent messages from one fixed
 * group conversation, shows their text as danmaku, queues their voice clips for timed playback,
 * and listens for new messages. onCreateView collects views plus the intent's token and user info;
 * initUI then wires the input bar, asks the server how many messages to load, and registers a live
 * message listener. getMsg fills danMuView1 and textList with history text and fills infoSoundList
 * with clips, which startVoice drains in rounds into danMuView2; live text goes to danMuView3 and
 * live clips to danMuView4. Names come from getUserFace, a trailing "$bj" on text or an extra 100
 * on a clip's duration marks a message anonymous, textList backs the search box, and a separate
 * path posts payment orders and hands the reply to a payment SDK.
 */
package com.fenrebex.timestory.fragment.home;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.anbetter.danmuku.DanMuView;
import com.anbetter.danmuku.model.DanMuModel;
import com.anbetter.danmuku.model.utils.DimensionUtil;
import com.anbetter.danmuku.view.OnDanMuTouchCallBackListener;
import com.anbetter.log.MLog;
import com.fenrebex.timestory.PayResult;
import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.UserInfoActivity;
import com.fenrebex.timestory.adapter.SearchAdapter;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.danmu.model.DanmakuEntity;
import com.fenrebex.timestory.danmu.model.FaceParse;
import com.fenrebex.timestory.danmu.model.RichTextParse;
import com.fenrebex.timestory.model.UserInfo;
import com.fenrebex.timestory.utils.JsonUtil;
import com.fenrebex.timestory.utils.TIMMessageInfoUtil;
import com.fenrebex.timestory.utils.VoicePlayer;
import com.fenrebex.timestory.utils.WXPayUtil;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.facebook.fresco.helper.utils.CircleBitmapTransform;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import per.goweii.anydialog.AnimHelper;
import per.goweii.anydialog.AnyDialog;
import per.goweii.anydialog.IAnim;
import per.goweii.anydialog.OnDialogClickListener;

public class HomeFragment1 extends Fragment {
    /**
     * Four danmaku lanes: 1 shows history text, 2 shows history voice clips released by
     * startVoice, 3 shows live and just-sent text, and 4 shows live and just-recorded voice clips.
     */
    private DanMuView danMuView1, danMuView2, danMuView3, danMuView4;
    /**
     * cbAudio gates the clip playback that startVoice schedules and stops playback when cleared;
     * cbHideName sets noName and makes sent text carry the anonymous suffix.
     */
    private CheckBox cbAudio, cbHideName;
    /**
     * Found in the hosting activity's layout rather than this fragment's, so they are shared with
     * the activity and must exist there before onCreateView runs.
     */
    MaterialSearchView searchView;
    RecyclerView recyclerView;
    Toolbar toolbar;
    private EditText et;
    private Button btnSend;
    private Button btnVoice;
    private InputLayout inputLayout;

    private TIMUserProfile profile;
    /**
     * True when the finger has slid more than 100 px above where recording began; recordComplete
     * reads it to turn a finished recording into a cancel.
     */
    private boolean mAudioCancel;
    /**
     * Y of the ACTION_DOWN on the voice button, the origin for the slide-up cancel test.
     */
    private float mStartRecordY;
    protected View mRecordingGroup;
    protected TextView mRecordingTips;
    protected ImageView mRecordingIcon;
    private InputLayout.MessageHandler mMessageHandler;
    /**
     * Drives the recording overlay; both the voice button's touch listener and recordComplete
     * report their states through it.
     */
    private InputLayout.ChatInputHandler mChatInputHandler;
    private AnimationDrawable mVolumeAnim;
    /**
     * Built in initUI and added or removed only through initListener, so both calls see this same
     * instance.
     */
    public TIMMessageListener listener;
    private ImageView ivSearch;
    /**
     * Request token from the hosting activity's intent; it is sent as a header on every server
     * call and passed on to UserInfoActivity and SearchAdapter.
     */
    private String token;
    /**
     * The what value the payment thread uses for its result message to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Set true when a WeChatPay order request returns code 200.
     */
    private boolean addCoupon = false;
    /**
     * Remembers across onStop and onStart that audio was on, so the checkbox can be restored.
     */
    private boolean audio = false;

    public String prepayId = "";
    private String defaultAvatar = Constants.defaultAvatar;

    /**
     * Read from the intent's UserInfo in onCreateView.
     */
    public int isPayToSpeak;
    /**
     * Last sound file path built by getSound, overwritten on every call.
     */
    String path;
    /**
     * The single group conversation used for loading history, sending text and sending voice; its
     * ID is also the peer the listener filters on.
     */
    TIMConversation conversation;
    /**
     * Running millisecond totals inside a startVoice round: longTimeDanMu delays the next round
     * and longTimeMusic offsets each clip's playback within the round.
     */
    long longTimeDanMu, longTimeMusic;
    /**
     * noName follows cbHideName and is passed to the audio message builder; niming is scratch
     * state, set per clip when its duration carries the extra 100.
     */
    boolean noName = false, niming = false;
    /**
     * Created anew by each startVoice call: danMuHandler reposts danMuRunnable once per round and
     * musicHandler holds the delayed playback runnables; stopVoice clears both.
     */
    Runnable danMuRunnable, musicRunnable;
    Handler danMuHandler, musicHandler;
    /**
     * Every history text message, anonymous or not, in load order; input() searches it. Live
     * messages are not added.
     */
    private List<MessageInfo> textList = new ArrayList<>();
    /**
     * Queue of history clips whose files are on disk, drained three at a time by startVoice;
     * getSound's download callback can append to it later.
     */
    List<MessageInfo> infoSoundList = new ArrayList<>();
    /**
     * Rebuilt on each search and handed to SearchAdapter.
     */
    List<MessageInfo> searchList;

    /**
     * Inflates the lobby layout, finds views in both this fragment and the hosting activity, and
     * reads the token and a UserInfo extra from the activity's intent. initUI is called last
     * because it uses every field set here. The search icon starts invisible and is shown only
     * once the lobby count request succeeds.
     */
    @Override


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home1, container, false);
        searchView = getActivity().findViewById(R.id.search_view);
        recyclerView = getActivity().findViewById(R.id.rv_search);
        ivSearch = getActivity().findViewById(R.id.iv_search);
        ivSearch.setVisibility(View.INVISIBLE);
        inputLayout = view.findViewById(R.id.chat_input_layout);
        inputLayout.disabledCustomFace();
        et = inputLayout.findViewById(R.id.chat_message_input);
        btnSend = inputLayout.findViewById(R.id.send_btn);
        btnVoice = inputLayout.findViewById(R.id.chat_voice_input);
        mRecordingGroup = view.findViewById(R.id.voice_recording_view);
        mRecordingIcon = view.findViewById(R.id.recording_icon);
        mRecordingTips = view.findViewById(R.id.recording_tips);
        inputLayout.disableMoreInput(true);
        danMuView1 = view.findViewById(R.id.danmaku1);
        danMuView2 = view.findViewById(R.id.danmaku2);
        danMuView3 = view.findViewById(R.id.danmaku3);
        danMuView4 = view.findViewById(R.id.danmaku4);
        cbAudio = view.findViewById(R.id.cb_audio);
        cbHideName = view.findViewById(R.id.cb_hideName);
        token = getActivity().getIntent().getStringExtra("token");
        // The activity's intent must carry a UserInfo extra under "userInfo", since the next line
        // reads from it.
        UserInfo userInfo = (UserInfo) getActivity().getIntent().getSerializableExtra("userInfo");
        isPayToSpeak = userInfo.getIsPayToSpeak();
        initUI();
        return view;

    }

    /**
     * Number of getMsg requests made so far; it is never reset, so it caps retries after empty
     * results at ten per fragment instance.
     */
    private int msgNum = 0;

    /**
     * The search view belongs to the activity, so when this page becomes visible the query
     * listener is rebound to this fragment's input(). The rebind happens only after onCreateView
     * has set searchView and after the lobby count has loaded and shown the search icon; otherwise
     * the listener set in initUI stays.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (searchView != null) {
            if (isVisibleToUser && ivSearch.getVisibility() == View.VISIBLE) {
                searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        input(query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });
            }
        }

    }

    /**
     * Wires the input bar and recording overlay, prepares the four lanes, opens the group
     * conversation, and asks the server for the lobby message count, whose reply starts getMsg. It
     * then builds and registers the live message listener and attaches the send, audio, hide-name
     * and voice-button handlers. It is called once from onCreateView after all views are found.
     */
    public void initUI() {
        inputLayout.setMessageHandler(mMessageHandler);
        // Turns the numbered record states into overlay changes. Each step posts to a new Handler
        // on the calling thread's looper, so the view updates run after the current event
        // finishes.
        mChatInputHandler = new InputLayout.ChatInputHandler() {
            @Override
            public void onInputAreaClick() {
            }

            @Override
            public void onRecordStatusChanged(int status) {
                // 1 start, 2 stop, 3 cancel, 4 too short, 5 failed
                switch (status) {
                    case 1:
                        startRecording();
                        break;
                    case 2:
                        stopRecording();
                        break;
                    case 3:
                        cancelRecording();
                        break;
                    case 4:
                    case 5:
                        stopAbnormally(status);
                        break;
                    default:
                        break;
                }
            }

            // Stops any clip that is playing before showing the overlay and starting its volume
            // animation.
            private void startRecording() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        AudioPlayer.getInstance().stopPlay();
                        mRecordingGroup.setVisibility(View.VISIBLE);
                        mRecordingIcon.setImageResource(R.drawable.recording_volume);
                        mVolumeAnim = (AnimationDrawable) mRecordingIcon.getDrawable();
                        mVolumeAnim.start();
                        mRecordingTips.setTextColor(Color.WHITE);
                        mRecordingTips.setText("手指上滑，取消发送(最长9秒)");
                    }
                });
            }

            // Keeps the overlay visible for 500 ms after a normal stop before hiding it.
            private void stopRecording() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVolumeAnim.stop();
                        mRecordingGroup.setVisibility(View.GONE);
                    }
                }, 500);
            }

            // Shows the too-short or failed message at once and hides the overlay a second later;
            // status 4 picks the too-short text and any other value picks the failure text.
            private void stopAbnormally(final int status) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mVolumeAnim.stop();
                        mRecordingIcon.setImageResource(R.drawable.ic_volume_dialog_length_short);
                        mRecordingTips.setTextColor(Color.WHITE);
                        if (status == 4) {
                            mRecordingTips.setText("说话时间太短");
                        } else {
                            mRecordingTips.setText("录音失败");
                        }
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecordingGroup.setVisibility(View.GONE);
                    }
                }, 1000);
            }

            // Leaves the overlay up and only swaps in the cancel icon and the release-to-cancel
            // hint; a later stop hides the overlay.
            private void cancelRecording() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mRecordingIcon.setImageResource(R.drawable.ic_volume_dialog_cancel);
                        mRecordingTips.setText("松开手指，取消发送");
                    }
                });
            }
        };
        //设置消息输入框的Listener
        inputLayout.setChatInputHandler(mChatInputHandler);
        // Each lane is prepared here, before getMsg or the listener can add models to it.
        danMuView1.prepare();
        danMuView3.prepare();
        danMuView2.prepare();
        danMuView4.prepare();

        // Fixed group ID; the same literal is matched in the listener, so the two must change
        // together.
        conversation = TIMManager.getInstance().getConversation(
                TIMConversationType.Group,
                "@TGS#2ZHAQPDGP");

        // Asks the server how many lobby messages to load. A reply code of 50 shows the search
        // icon and passes the number to getMsg; any other code shows the server's msg text. No
        // failure callback is overridden, so a network error loads no history.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(getContext(), "https://api.lobby.example/timestory/app/setting/getLobbyNumber", null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // Only 50 counts as success for this call, while the payment calls below
                    // expect 200.
                    if (code == 50) {
                        int data = response.getInt("data");
                        Log.i("data=========", "onSuccess: ==============" + data);
                        ivSearch.setVisibility(View.VISIBLE);
                        // The reply's data becomes the count of messages getMsg requests.
                        getMsg(data);
                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Handles live messages, keeping only non-system text or audio from the fixed group. Audio
        // goes to danMuView4 and plays at once; text goes to danMuView3, shown as anonymous when
        // it ends in "$bj". Unlike getMsg, nothing here is added to textList or infoSoundList.
        listener = new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                for (int i = 0; i < list.size(); i++) {
                    List<MessageInfo> infos = MessageInfoUtil.TIMMessage2MessageInfo(list.get(i), true);
                    for (int j = 0; j < infos.size(); j++) {
                        MessageInfo info = infos.get(j);
                        // Type 256 is excluded on top of the text-or-audio test, and messages
                        // whose conversation peer is not the fixed group are skipped.
                        if (info.getTIMMessage().getConversation().getPeer().equals("@TGS#2ZHAQPDGP") && !info.getFromUser().equals("@TIM#SYSTEM") && (info.getMsgType() == MessageInfo.MSG_TYPE_TEXT || info.getMsgType() == MessageInfo.MSG_TYPE_AUDIO) && info.getMsgType() != 256) {
                            if (info.getMsgType() == MessageInfo.MSG_TYPE_AUDIO) {
                                TIMSoundElem elem = (TIMSoundElem) info.getElement();
                                if (info.isSelf()) {
                                    // Own clips already have a local path from sending, so no
                                    // download is needed.
                                    info.setDataPath(elem.getPath());
                                } else {
                                    // A clip not yet on disk is handled again once downloaded.
                                    getSound(info, elem, new Runnable() {
                                        @Override
                                        public void run() {
                                            // On this second pass the file is on disk, so getSound
                                            // sets the data path synchronously and the clip is
                                            // shown.
                                            onNewMessages(Collections.singletonList(info.getTIMMessage()));
                                        }
                                    });
                                }
                                // A message whose data path is still empty at this point waits
                                // for its download; a failed download drops it.
                                if (!TextUtils.isEmpty(info.getDataPath())) {
                                    // A zero duration becomes 1, so the label never reads "0s". A
                                    // value above 99 marks an anonymous clip that carries an extra
                                    // 100: 105 shows as "5s" under the anonymous name, while 8
                                    // shows as "8s" with the sender's nickname.
                                    if (elem.getDuration() == 0)
                                        elem.setDuration(1);
                                    if (elem.getDuration() > 99) {
                                        elem.setDuration(elem.getDuration() - 100);
                                        niming = true;
                                    } else {
                                        niming = false;
                                    }
                                    DanmakuEntity entity = new DanmakuEntity();
                                    entity.setType(1);
                                    entity.setAvatar(getUserFace(info.getFromUser()) == null ? defaultAvatar : getUserFace(info.getFromUser()).getFaceUrl());
                                    entity.setName(niming ? "匿名" : (getUserFace(info.getFromUser()) == null ? info.getFromUser() : getUserFace(info.getFromUser()).getNickName()));
                                    entity.setText(String.valueOf(elem.getDuration()) + "s");
                                    DanMuModel model = createDanMuView(entity);
                                    model.userId = info.getFromUser();
                                    // Only named clips open UserInfoActivity on tap; anonymous
                                    // ones have touch disabled.
                                    if (!entity.getName().equals("匿名")) {
                                        model.enableTouch();
                                        model.setOnTouchCallBackListener(new OnDanMuTouchCallBackListener() {
                                            @Override
                                            public void callBack(DanMuModel danMuModel) {
                                                startActivity(new Intent(getContext(), UserInfoActivity.class).putExtra("token", token).putExtra("userId", danMuModel.userId));
                                            }
                                        });
                                    } else {
                                        model.enableTouch(false);
                                    }
                                    entity.setAvatar(getUserFace(info.getFromUser()) == null ? defaultAvatar : getUserFace(info.getFromUser()).getFaceUrl());
                                    model.setSpeed(3);
                                    danMuView4.add(model);
                                    // Plays at once whether or not cbAudio is checked.
                                    VoicePlayer.getInstance().startPlay(info.getDataPath(), null);
                                }

                            } else if (info.getMsgType() != 32) {
                                // Text content comes from getExtra(). A message longer than three
                                // characters that ends in "$bj" is anonymous and shown without the
                                // suffix, so "hi$bj" shows as "匿名：hi"; a message of exactly "$bj"
                                // is shown as ordinary text with the sender's name.
                                String text = info.getExtra().toString();
                                if (text.length() > 3 && text.substring(text.length() - 3, text.length()).equals("$bj")) {
                                    DanmakuEntity entity = new DanmakuEntity();
                                    entity.setType(1);
                                    entity.setName("匿名");
                                    entity.setAvatar(getUserFace(info.getFromUser()) == null ? defaultAvatar : getUserFace(info.getFromUser()).getFaceUrl());
                                    entity.setFaceText(text.substring(0, text.length() - 3));

                                    DanMuModel model = createDanMuView(entity);
                                    model.enableTouch(false);
                                    model.setSpeed(3);
                                    danMuView3.add(model);
                                } else {
                                    DanmakuEntity entity = new DanmakuEntity();
                                    entity.setType(1);
                                    // The name falls back to the raw user ID, and the avatar to
                                    // defaultAvatar, when getUserFace has no profile yet.
                                    entity.setName(getUserFace(info.getFromUser()) == null ? info.getFromUser() : getUserFace(info.getFromUser()).getNickName());
                                    entity.setFaceText(info.getExtra().toString());
                                    entity.setAvatar(getUserFace(info.getFromUser()) == null ? defaultAvatar : getUserFace(info.getFromUser()).getFaceUrl());
                                    DanMuModel model = createDanMuView(entity);
                                    model.userId = info.getFromUser();
                                    model.enableTouch();
                                    model.setOnTouchCallBackListener(new OnDanMuTouchCallBackListener() {
                                        @Override
                                        public void callBack(DanMuModel danMuModel) {
                                            startActivity(new Intent(getContext(), UserInfoActivity.class).putExtra("token", token).putExtra("userId", danMuModel.userId));
                                        }
                                    });

                                    model.setSpeed(3);
                                    danMuView3.add(model);
                                }
                            }
                        }
                    }
                }
                return false;
            }
        };
        // Registers the listener built above; live messages reach the lanes only from this point
        // on.
        initListener(1);
        cbHideName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                noName = checked;
            }
        });
        // First binding of the activity's search view; setUserVisibleHint rebinds it when this
        // page becomes visible.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                input(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Sends the typed text to the group. With hide-name checked, "$bj" is appended, and the
        // receiving code in this class treats that suffix as the anonymous marker. Text that is
        // empty after trimming is not sent, but the text that is sent keeps its spaces.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et.getText().toString().trim().length() > 0) {
                    TIMMessage msg = new TIMMessage();

                    //创建文本消息元素
                    TIMTextElem elem = new TIMTextElem();
                    elem.setText(cbHideName.isChecked() ? (et.getText().toString() + "$bj") : et.getText().toString());
                    //将元素添加到消息
                    msg.addElement(elem);

                    //发送消息
                    conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                        // A failed send does nothing, so the text stays in the box for another
                        // try.
                        @Override
                        public void onError(int code, String desc) {
                        }

                        @Override
                        public void onSuccess(TIMMessage msg) {//发送消息成功
                            // On success the box is cleared and the sent message is drawn straight
                            // into the live lanes, using the same rules as the listener.
                            et.setText("");
                            inputLayout.hideSoftInput();
                            List<MessageInfo> infos = MessageInfoUtil.TIMMessage2MessageInfo(msg, true);
                            for (int j = 0; j < infos.size(); j++) {
                                MessageInfo info = infos.get(j);
                                if (!info.getFromUser().equals("@TIM#SYSTEM")) {
                                    if (info.getMsgType() == MessageInfo.MSG_TYPE_AUDIO) {
                                        TIMSoundElem elem = (TIMSoundElem) info.getElement();
                                        if (info.isSelf()) {
                                            info.setDataPath(elem.getPath());
                                        } else {
                                            getSound(info, elem, null);
                                        }
                                        if (!TextUtils.isEmpty(info.getDataPath())) {
                                            if (elem.getDuration() == 0)
                                                elem.setDuration(1);
                                            if (elem.getDuration() > 99) {
                                                elem.setDuration(elem.getDuration() - 100);
                                                niming = true;
                                            } else {
                                                niming = false;
                                            }
                                            DanmakuEntity entity = new DanmakuEntity();
                                            entity.setType(1);
                                            entity.setAvatar(getUserFace(info.getFromUser()) == null ? defaultAvatar : getUserFace(info.getFromUser()).getFaceUrl());
                                            entity.setName(niming ? "匿名" : (getUserFace(info.getFromUser()) == null ? info.getFromUser() : getUserFace(info.getFromUser()).getNickName()));
                                            entity.setText(String.valueOf(elem.getDuration()) + "s");
                                            DanMuModel model = createDanMuView(entity);
                                            model.userId = info.getFromUser();
                                            if (!entity.getName().equals("匿名")) {
                                                model.enableTouch();
                                                model.setOnTouchCallBackListener(new OnDanMuTouchCallBackListener() {
                                                    @Override
                                                    public void callBack(DanMuModel danMuModel) {
                                                        startActivity(new Intent(getContext(), UserInfoActivity.class).putExtra("token", token).putExtra("userId", danMuModel.userId));
                                                    }
                                                });
                                            } else {
                                                model.enableTouch(false);
                                            }
                                            entity.setAvatar(getUserFace(info.getFromUser()) == null ? defaultAvatar : getUserFace(info.getFromUser()).getFaceUrl());
                                            model.setSpeed(3);
                                            danMuView4.add(model);
                                            VoicePlayer.getInstance().startPlay(info.getDataPath(), null);
                                        }

                                    } else if (info.getMsgType() != 32) {
                                        String text = info.getExtra().toString();
                                        if (text.length() > 3 && text.substring(text.length() - 3, text.length()).equals("$bj")) {
                                            DanmakuEntity entity = new DanmakuEntity();
                                            entity.setType(1);
                                            entity.setName("匿名");
                                            entity.setAvatar(getUserFace(info.getFromUser()) == null ? defaultAvatar : getUserFace(info.getFromUser()).getFaceUrl());
                                            entity.setFaceText(text.substring(0, text.length() - 3));
                                            DanMuModel model = createDanMuView(entity);
                                            model.enableTouch(false);
                                            model.setSpeed(3);
                                            danMuView3.add(model);
                                        } else {
                                            DanmakuEntity entity = new DanmakuEntity();
                                            entity.setType(1);
                                            entity.setName(getUserFace(info.getFromUser()) == null ? info.getFromUser() : getUserFace(info.getFromUser()).getNickName());
                                            entity.setFaceText(info.getExtra().toString());
                                            entity.setAvatar(getUserFace(info.getFromUser()) == null ? defaultAvatar : getUserFace(info.getFromUser()).getFaceUrl());
                                            DanMuModel model = createDanMuView(entity);
                                            model.userId = info.getFromUser();
                                            model.enableTouch();
                                            model.setOnTouchCallBackListener(new OnDanMuTouchCallBackListener() {
                                                @Override
                                                public void callBack(DanMuModel danMuModel) {
                                                    startActivity(new Intent(getContext(), UserInfoActivity.class).putExtra("token", token).putExtra("userId", danMuModel.userId));
                                                }
                                            });
                                            model.setSpeed(3);
                                            danMuView3.add(model);
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    ToastUtil.toastShortMessage("消息内容为空!");
                }
            }
        });

        // Clearing the box stops current playback, and clips already scheduled by startVoice check
        // the box when their time comes, so they stay silent. Checking the box starts nothing by
        // itself.
        cbAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    VoicePlayer.getInstance().stopPlay();
                }
            }
        });
        // Press-to-talk: pressing starts recording, sliding up more than 100 px marks a cancel,
        // sliding back shows the recording state again, and lifting or a cancelled gesture stops
        // recording. recordComplete then decides from the final flag and the recorded length
        // whether to send.
        btnVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Log.i("video======", "onTouch: ==================1");
                        // Starts as true so that the first move inside the normal area sends
                        // status 1 again and clears the flag.
                        mAudioCancel = true;
                        mStartRecordY = event.getY();
                        if (mChatInputHandler != null) {
                            mChatInputHandler.onRecordStatusChanged(1);
                        }
                        btnVoice.setText("松开结束");

                        // Recording runs in VoicePlayer; its completion callback, not the up
                        // event, triggers recordComplete.
                        VoicePlayer.getInstance().startRecord(new VoicePlayer.Callback() {
                            @Override
                            public void onCompletion(Boolean success) {
                                recordComplete(success);
                            }
                        });
                        break;
                    }
                    // Falls through to ACTION_UP, so a cancelled gesture stops recording the same
                    // way as a release.
                    case MotionEvent.ACTION_CANCEL:
                        Log.i("video======", "onTouch: ==================3");
                    case MotionEvent.ACTION_UP: {
                        // The release position sets the cancel flag: starting at y 500 and lifting
                        // at 380 gives -120, below -100, so the recording is cancelled; lifting at
                        // 450 gives -50 and the clip is sent.
                        mAudioCancel = (event.getY() - mStartRecordY < -100) ? true : false;
                        if (mChatInputHandler != null) {
                            Log.i("video======", "onTouch: ==================4");
                            mChatInputHandler.onRecordStatusChanged(2);
                        }
                        VoicePlayer.getInstance().stopRecord();
                        btnVoice.setText("按住说话");
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Above the threshold, every move reports status 3 again, keeping the
                        // cancel icon up.
                        if (event.getY() - mStartRecordY < -100) {
                            mAudioCancel = true;
                            if (mChatInputHandler != null) {
                                Log.i("video======", "onTouch: ==============================2");
                                mChatInputHandler.onRecordStatusChanged(3);
                            }
                        } else {
                            // 从上滑区域移动到正常区域,设置继续发送语音
                            if (mAudioCancel) {
                                if (mChatInputHandler != null) {
                                    Log.i("video======", "onTouch: ==================----++++2");
                                    mChatInputHandler.onRecordStatusChanged(1);
                                }
                            }
                            mAudioCancel = false;
                        }
                        // The label is set back to the release-to-end text on every move,
                        // including while in the cancel state.
                        btnVoice.setText("松开结束");
                        break;
                    }
                }
                // Returning false leaves the event to the button's own handling as well.
                return false;
            }
        });

    }

    /**
     * Requests data messages from the group conversation. History text goes to danMuView1 and into
     * textList for search. Sound messages go to infoSoundList for startVoice once their file is on
     * disk. An empty result triggers another request straight away.
     */
    private void getMsg(int data) {
        // Counted before the request, so the retry check in the empty branch sees this attempt:
        // the tenth empty reply stops retrying.
        msgNum++;
        conversation.getMessage(data, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                // Errors only show a toast; no retry is made.
                ToastUtil.toastShortMessage("loadChatMessages() getMessage failed, code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                if (getActivity() == null) return; // the page was left before the reply
                if (timMessages.size() > 0) {
                    timMessages.get(0).getConversation();
                    List<MessageInfo> infos = MessageInfoUtil.TIMMessages2MessageInfos(timMessages, true);
                    for (int j = 0; j < infos.size(); j++) {
                        MessageInfo info = infos.get(j);
                        // Same filter as the listener except for the group check, since all these
                        // messages come from the fixed conversation.
                        if (!info.getFromUser().equals("@TIM#SYSTEM") && (info.getMsgType() == MessageInfo.MSG_TYPE_TEXT || info.getMsgType() == MessageInfo.MSG_TYPE_AUDIO) && info.getMsgType() != 256) {
                            if (info.getMsgType() == MessageInfo.MSG_TYPE_AUDIO) {
                                TIMSoundElem elem = (TIMSoundElem) info.getElement();
                                if (info.isSelf()) {
                                    info.setDataPath(elem.getPath());
                                } else {
                                    // A clip still downloading is queued once it is on disk,
                                    // starting the rounds again if they have run out.
                                    getSound(info, elem, new Runnable() {
                                        @Override
                                        public void run() {
                                            infoSoundList.add(info);
                                            if (danMuHandler == null || !danMuHandler.hasMessages(0))
                                                startVoice();
                                        }
                                    });
                                }
                                // Own clips and clips already on disk are queued at once; others
                                // are queued later by the download callback above, so queue order
                                // can differ from message order.
                                if (!TextUtils.isEmpty(info.getDataPath())) {
                                    infoSoundList.add(info);
                                }

                            } else {
                                String text = info.getExtra().toString();
                                // Anonymous history text goes to danMuView1 with no name and no
                                // tap action; it still enters textList, so search finds it under
                                // 匿名.
                                if (text.length() > 3 && text.substring(text.length() - 3, text.length()).equals("$bj")) {
                                    DanmakuEntity entity = new DanmakuEntity();
                                    entity.setType(1);
                                    entity.setName("匿名");
                                    entity.setAvatar(getUserFace(info.getFromUser()) == null ? defaultAvatar : getUserFace(info.getFromUser()).getFaceUrl());
                                    entity.setFaceText(text.substring(0, text.length() - 3));
                                    DanMuModel model = createDanMuView(entity);
                                    model.enableTouch(false);
                                    model.setSpeed(3);
                                    danMuView1.add(model);
                                    textList.add(info);
                                } else {
                                        // Named history text is tappable and opens
                                        // UserInfoActivity for the sender.
                                        textList.add(info);
                                        DanmakuEntity entity = new DanmakuEntity();
                                        entity.setType(1);
                                        entity.setName(getUserFace(info.getFromUser()) == null ? info.getFromUser() : getUserFace(info.getFromUser()).getNickName());
                                        entity.setFaceText(info.getExtra().toString());
                                        entity.setAvatar(getUserFace(info.getFromUser()) == null ? defaultAvatar : getUserFace(info.getFromUser()).getFaceUrl());
                                        DanMuModel model = createDanMuView(entity);
                                        model.userId = info.getFromUser();
                                        model.enableTouch();
                                        model.setOnTouchCallBackListener(new OnDanMuTouchCallBackListener() {
                                            @Override
                                            public void callBack(DanMuModel danMuModel) {
                                                startActivity(new Intent(getContext(), UserInfoActivity.class).putExtra("token", token).putExtra("userId", danMuModel.userId));
                                            }
                                        });
                                        model.setSpeed(3);
                                        danMuView1.add(model);
                                }
                            }
                        }
                    }
                    // cbAudio is ticked first so the delayed playback in startVoice actually
                    // plays; startVoice does nothing if no clip was on disk yet.
                    cbAudio.setChecked(true);
                    startVoice();
                } else {
                    // Retries run back to back: empty replies to requests 1 through 9 each trigger
                    // another request, and the tenth does not.
                    if (msgNum < 10) {
                        getMsg(data);
                    }
                }
            }
        });
    }

    /**
     * A type of 1 adds the listener to the IM manager; any other value removes that same instance.
     */
    public void initListener(int type) {
        if (type == 1) {
            TIMManager.getInstance().addMessageListener(listener);
        } else {
            TIMManager.getInstance().removeMessageListener(listener);
        }
    }


    /**
     * Searches textList for the query in either the message text or a display name, storing the
     * name in each message's group name card so SearchAdapter can show it. Anonymous messages get
     * 匿名 as their name, so searching a real nickname does not find them, though a match in the
     * text still does.
     */
    private void input(String query) {
        searchList = new ArrayList<>();
        for (MessageInfo messageInfo : textList) {
            String text = messageInfo.getExtra().toString();
            // Texts of three characters or fewer cannot carry the suffix and always get the
            // sender's name.
            if (text.length() > 3) {
                if (text.substring(text.length() - 3).equals("$bj")) {
                    messageInfo.setGroupNameCard("匿名");
                } else {
                    messageInfo.setGroupNameCard(getUserFace(messageInfo.getFromUser()) == null ? messageInfo.getFromUser() : getUserFace(messageInfo.getFromUser()).getNickName());
                }
            } else {
                messageInfo.setGroupNameCard(getUserFace(messageInfo.getFromUser()) == null ? messageInfo.getFromUser() : getUserFace(messageInfo.getFromUser()).getNickName());
            }

            // Plain, case-sensitive substring match; an empty query matches every message.
            if (messageInfo.getExtra().toString().contains(query) || messageInfo.getGroupNameCard().contains(query)) {
                searchList.add(messageInfo);
            }
        }
        // No match shows a toast and leaves any earlier result list as it was.
        if (searchList.size() == 0) {
            ToastUtil.toastShortMessage("没有数据");
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            // The token is read again from the intent rather than from the token field; both come
            // from the same extra.
            SearchAdapter searchAdapter = new SearchAdapter(getContext(), getActivity().getIntent().getStringExtra("token"), searchList);
            recyclerView.setAdapter(searchAdapter);
            // Slides the result list in from the left over 500 ms.
            YoYo.with(Techniques.SlideInLeft)
                    .duration(500)
                    .playOn(recyclerView);

        }
    }

    /**
     * Plays queued history clips in rounds. Each round takes up to three clips from infoSoundList,
     * adds them all to danMuView2 at once, schedules their playback one after another, and reposts
     * itself after the round's total length. Does nothing if the queue is empty when called.
     */
    private void startVoice() {
        if (infoSoundList.size() > 0) {
            // New handlers are made on each call, so stopVoice reaches only the pair from the
            // latest call.
            danMuHandler = new Handler();
            musicHandler = new Handler();
            danMuRunnable = new Runnable() {
                @Override
                public void run() {
                    longTimeDanMu = 0;
                    List<MessageInfo> list = new ArrayList<>();
                    // A round takes at most three: with five clips queued, the first round takes
                    // three and the next round takes the last two.
                    if (infoSoundList.size() > 3) {
                        list.addAll(infoSoundList.subList(0, 3));
                        infoSoundList.removeAll(list);
                    } else {
                        if (infoSoundList.size() > 0) {
                            list.addAll(infoSoundList);
                            infoSoundList.clear();
                        }
                    }
                    for (int i = 0; i < list.size(); i++) {
                        final MessageInfo info = list.get(i);
                        final TIMSoundElem elem = (TIMSoundElem) info.getElement();
                        DanmakuEntity entity = new DanmakuEntity();
                        entity.setType(1);
                        if (elem.getDuration() == 0)
                            elem.setDuration(1);
                        // This changes the element itself, so the extra 100 is already removed
                        // when the second loop reads the duration for timing.
                        if (elem.getDuration() > 99) {
                            elem.setDuration(elem.getDuration() - 100);
                            niming = true;
                        } else {
                            niming = false;
                        }
                        entity.setName(niming ? "匿名" : (getUserFace(info.getFromUser()) == null ? info.getFromUser() : getUserFace(info.getFromUser()).getNickName()));
                        // Totals the round in milliseconds: clips of 3 s, 5 s and 2 s give 10000,
                        // the delay before the next round.
                        longTimeDanMu = (longTimeDanMu + elem.getDuration() * 1000);
                        entity.setText(String.valueOf(elem.getDuration()) + "s");
                        entity.setAvatar(getUserFace(info.getFromUser()) == null ? defaultAvatar : getUserFace(info.getFromUser()).getFaceUrl());
                        DanMuModel model = createDanMuView(entity);
                        model.userId = info.getFromUser();
                        if (!entity.getName().equals("匿名")) {
                            model.enableTouch();
                            model.setOnTouchCallBackListener(new OnDanMuTouchCallBackListener() {
                                @Override
                                public void callBack(DanMuModel danMuModel) {
                                    startActivity(new Intent(getContext(), UserInfoActivity.class).putExtra("token", token).putExtra("userId", danMuModel.userId));
                                }
                            });
                        } else {
                            model.enableTouch(false);
                        }
                        // The integer speed falls as clips get longer: 2 s gives 12, 5 s gives 5,
                        // 9 s gives 2, and clips over 25 s give 0.
                        model.setSpeed(25 / elem.getDuration());
                        danMuView2.add(model);
                    }
                    longTimeMusic = 0;
                    for (int i = 0; i < list.size(); i++) {
                        final MessageInfo info = list.get(i);
                        final TIMSoundElem elem = (TIMSoundElem) info.getElement();
                        if (elem.getDuration() == 0)
                            elem.setDuration(1);
                        // Each clip's runnable captures its own info, so reassigning musicRunnable
                        // in the loop does not change runnables already posted.
                        musicRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (cbAudio.isChecked()) {
                                    VoicePlayer.getInstance().startPlay(info.getDataPath(), null);
                                }
                            }
                        };
                        // Offsets accumulate: for clips of 3 s, 5 s and 2 s, playback starts at 0,
                        // 3000 and 8000 ms. cbAudio is checked when each clip plays, not here.
                        musicHandler.postDelayed(musicRunnable, longTimeMusic);
                        longTimeMusic = (longTimeMusic + (elem.getDuration() * 1000));
                    }
                    // Re-posting this runnable keeps draining the queue until a round finds it
                    // empty. Each round waits for the previous round's total length.
                    if (!list.isEmpty())
                        danMuHandler.postDelayed(this, longTimeDanMu);
                }
            };
            // The first round runs on the next pass of the calling thread's looper.
            danMuHandler.post(danMuRunnable);
        }
    }

    /**
     * Stops current playback and removes pending items with a what of 0 from both handlers, which
     * covers runnables queued by post and postDelayed.
     */
    public void stopVoice() {
        VoicePlayer.getInstance().stopPlay();
        if (musicHandler != null) {
            musicHandler.removeMessages(0);
        }
        if (danMuHandler != null) {
            danMuHandler.removeMessages(0);
        }
    }

    /**
     * Clearing cbAudio on stop fires its listener, which halts playback; audio records that the
     * box was on.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (cbAudio.isChecked()) {
            audio = true;
            cbAudio.setChecked(false);
        }
    }

    /**
     * Ticks cbAudio again only if onStop cleared it, so a box the user left off stays off. Ticking
     * does not resume stopped clips, but clips scheduled later will play.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (audio) {
            audio = false;
            cbAudio.setChecked(true);
        }
    }

    /**
     * Called from VoicePlayer's completion callback. The checks run in order: a failure or zero
     * length reports 5, a slide-up cancel 3, under 1000 ms reports 4 (so 800 ms counts as too
     * short), and otherwise 2 is reported and the clip is sent. Each early return skips sending,
     * and with no chat input handler nothing is sent.
     */
    private void recordComplete(boolean success) {
        int duration = VoicePlayer.getInstance().getDuration();
        if (mChatInputHandler != null) {
            if (!success || duration == 0) {
                mChatInputHandler.onRecordStatusChanged(5);
                return;
            }
            if (mAudioCancel) {
                mChatInputHandler.onRecordStatusChanged(3);
                return;
            }
            if (duration < 1000) {
                mChatInputHandler.onRecordStatusChanged(4);
                return;
            }
            mChatInputHandler.onRecordStatusChanged(2);
        }
        if (mChatInputHandler != null && success) {

            // Builds an audio message from VoicePlayer's last file and duration, passing noName
            // through for the anonymous choice.
            TIMMessage timMessage = TIMMessageInfoUtil.buildAudioMessage(VoicePlayer.getInstance().getPath(), duration, noName).getTIMMessage();
            conversation.sendMessage(timMessage, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    ToastUtil.toastShortMessage("发送失败" + code + desc);
                }

                @Override
                public void onSuccess(TIMMessage msg) {//发送消息成功
                    // On success the sent clip goes straight to danMuView4 and plays.
                    List<MessageInfo> messageInfoList = MessageInfoUtil.TIMMessage2MessageInfo(msg, true);
                    for (int j = 0; j < messageInfoList.size(); j++) {
                        MessageInfo info = messageInfoList.get(j);
                        if (!info.getFromUser().equals("@TIM#SYSTEM")) {
                            if (info.getMsgType() == MessageInfo.MSG_TYPE_AUDIO) {
                                TIMSoundElem elem = (TIMSoundElem) info.getElement();
                                if (info.isSelf()) {
                                    info.setDataPath(elem.getPath());
                                } else {
                                    getSound(info, elem, null);
                                }
                                if (!TextUtils.isEmpty(info.getDataPath())) {
                                    DanmakuEntity entity = new DanmakuEntity();
                                    entity.setType(1);
                                    entity.setAvatar(getUserFace(info.getFromUser()) == null ? defaultAvatar : getUserFace(info.getFromUser()).getFaceUrl());
                                    if (elem.getDuration() == 0)
                                        elem.setDuration(1);
                                    // A value of 103 shows as "3s" under the anonymous name.
                                    if (elem.getDuration() > 100) {
                                        elem.setDuration(elem.getDuration() - 100);
                                        niming = true;
                                    } else {
                                        niming = false;
                                    }
                                    entity.setName(niming ? "匿名" : (getUserFace(info.getFromUser()) == null ? info.getFromUser() : getUserFace(info.getFromUser()).getNickName()));
                                    entity.setText(elem.getDuration() + "s");

                                    DanMuModel model = createDanMuView(entity);
                                    model.userId = info.getFromUser();
                                    if (!entity.getName().equals("匿名")) {
                                        model.enableTouch();
                                        model.setOnTouchCallBackListener(new OnDanMuTouchCallBackListener() {
                                            @Override
                                            public void callBack(DanMuModel danMuModel) {
                                                startActivity(new Intent(getContext(), UserInfoActivity.class).putExtra("token", token).putExtra("userId", danMuModel.userId));
                                            }
                                        });
                                    } else {
                                        model.enableTouch(false);
                                    }
                                    // A 4 s clip gets speed 5 here.
                                    model.setSpeed(20 / elem.getDuration());
                                    danMuView4.add(model);
                                    VoicePlayer.getInstance().startPlay(info.getDataPath(), null);

                                }

                            } else {
                                DanmakuEntity entity = new DanmakuEntity();
                                entity.setType(1);
                                // The name follows the checkbox state at callback time, not any
                                // suffix in the text.
                                entity.setName(cbHideName.isChecked() ? "匿名" : (getUserFace(info.getFromUser()) == null ? info.getFromUser() : getUserFace(info.getFromUser()).getNickName()));
                                entity.setAvatar(getUserFace(info.getFromUser()) == null ? defaultAvatar : getUserFace(info.getFromUser()).getFaceUrl());
                                entity.setFaceText(info.getExtra().toString());
                                DanMuModel model = createDanMuView(entity);
                                model.userId = info.getFromUser();
                                if (!entity.getName().equals("匿名")) {
                                    model.enableTouch();
                                    model.setOnTouchCallBackListener(new OnDanMuTouchCallBackListener() {
                                        @Override
                                        public void callBack(DanMuModel danMuModel) {
                                            startActivity(new Intent(getContext(), UserInfoActivity.class).putExtra("token", token).putExtra("userId", danMuModel.userId));
                                        }
                                    });
                                } else {
                                    model.enableTouch(false);
                                }
                                model.setSpeed(3);
                                danMuView3.add(model);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Resolves the local file for a sound element under RECORD_DOWNLOAD_DIR, named by the
     * element's UUID. A file already on disk is used at once. Otherwise the data path is set only
     * from the download's success callback, which then runs downloaded (when given and the page
     * is still attached); a failed download leaves it unset.
     */
    private void getSound(final MessageInfo msgInfo, TIMSoundElem elem, final Runnable downloaded) {
        // The file is named by UUID, so the same clip maps to the same file and a second call
        // finds it on disk.
        path = TUIKitConstants.RECORD_DOWNLOAD_DIR + elem.getUuid();
        // keep this download's path; the field may be overwritten before the callback runs
        final String soundPath = path;
        if (!new File(path).exists()) {
            elem.getSoundToFile(path, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    TUIKitLog.e("getSoundToFile failed code = ", code + ", info = " + desc);
                }

                @Override
                public void onSuccess() {
                    msgInfo.setDataPath(soundPath);
                    if (downloaded != null && getActivity() != null)
                        downloaded.run();
                }
            });
        } else {
            msgInfo.setDataPath(path);
        }
    }

    /**
     * Converts sp to whole pixels by adding 0.5 before truncating: 10 sp at a scale of 1.75 gives
     * 17.5 + 0.5 = 18.
     */
    public int sp2px(float spValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Builds a danmaku model from an entity. Type 1 gets a 30 dp round avatar and "name：text" with
     * face codes parsed; other types get plain or rich text and no touch. The default tap shows
     * the text as a toast, and callers replace that tap action or disable touch afterwards.
     */
    private DanMuModel createDanMuView(final DanmakuEntity entity) {
        final DanMuModel model = new DanMuModel();
        model.setDisplayType(1);
        model.setPriority(50);
        // The entity's speed is only a starting value; every caller in this class overwrites it
        // with setSpeed.
        model.setSpeed(entity.getSpeed());
        model.marginLeft = DimensionUtil.dpToPx(getContext(), 30);

        if (entity.getType() == 1) {

            int avatarSize = DimensionUtil.dpToPx(getContext(), 30);
            model.avatarWidth = avatarSize;
            model.avatarHeight = avatarSize;

            String faceUrl = entity.getAvatar();
            // The avatar loads asynchronously and is set on the model when the bitmap arrives,
            // which may be after the model is already moving; a null bitmap leaves the model
            // without an avatar.
            Phoenix.with(getContext())
                    .setUrl(faceUrl)
                    .setWidth(avatarSize)
                    .setHeight(avatarSize)
                    .setResult(new IResult<Bitmap>() {

                        @Override
                        public void onResult(Bitmap result) {
                            if (result == null) {
                                return;
                            }

                            model.avatar = CircleBitmapTransform.transform(result);
                        }
                    }).load();

            // Text messages set faceText and go through FaceParse; voice clips set only text,
            // giving e.g. "name：5s".
            if (entity.getFaceText() != null) {
                model.text = FaceParse.parse(getContext(), entity.getName() + "：" + entity.getFaceText());
            } else {
                model.text = entity.getName() + "：" + entity.getText();
            }

            MLog.i("spannableString = " + model.text);

            model.textSize = DimensionUtil.spToPx(getContext(), 16);
            model.textColor = ContextCompat.getColor(getContext(), R.color.light_green);
            model.textMarginLeft = DimensionUtil.dpToPx(getContext(), 5);
            model.textBackground = ContextCompat.getDrawable(getContext(), R.drawable.corners_danmu);
            model.textBackgroundMarginLeft = DimensionUtil.dpToPx(getContext(), 15);
            model.textBackgroundPaddingTop = DimensionUtil.dpToPx(getContext(), 3);
            model.textBackgroundPaddingBottom = DimensionUtil.dpToPx(getContext(), 3);
            model.textBackgroundPaddingRight = DimensionUtil.dpToPx(getContext(), 15);
            model.enableTouch(true);
            model.setOnTouchCallBackListener(new OnDanMuTouchCallBackListener() {
                @Override
                public void callBack(DanMuModel danMuModel) {
                    ToastUtil.toastShortMessage(danMuModel.text.toString());
                }
            });
        } else {
            // Entities of other types use 14 sp text, and rich text when one is given.
            model.textSize = DimensionUtil.spToPx(getContext(), 14);
            model.textColor = ContextCompat.getColor(getContext(), R.color.light_green);
            model.textMarginLeft = DimensionUtil.dpToPx(getContext(), 5);
            if (entity.getRichText() != null) {
                model.text = RichTextParse.parse(getContext(), entity.getRichText(), DimensionUtil.spToPx(getContext(), 18), false);
            } else {
                model.text = entity.getText();
            }
            model.textBackground = ContextCompat.getDrawable(getContext(), R.drawable.corners_danmu);
            model.textBackgroundMarginLeft = DimensionUtil.dpToPx(getContext(), 15);
            model.textBackgroundPaddingTop = DimensionUtil.dpToPx(getContext(), 3);
            model.textBackgroundPaddingBottom = DimensionUtil.dpToPx(getContext(), 3);
            model.textBackgroundPaddingRight = DimensionUtil.dpToPx(getContext(), 15);
            model.enableTouch(false);
        }

        return model;
    }

    /**
     * A BitmapDrawable returns its existing bitmap; a nine-patch is drawn at its intrinsic size
     * into a new bitmap, with alpha unless it is opaque; any other drawable gives null.
     */
    public Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof NinePatchDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Returns the locally known profile for userId, or null. When none is known, a fetch is
     * started whose result is written to the shared profile field later, after this call has
     * already returned null, so callers fall back to the user ID and defaultAvatar. Callers invoke
     * it several times per message, and each miss starts another fetch.
     */
    public TIMUserProfile getUserFace(final String userId) {
        // 要拉取用户信息的好友 identifier 列表
        final List<String> users = new ArrayList<>();
        users.add(userId);

        profile = TIMFriendshipManager.getInstance().queryUserProfile(userId);
        if (profile == null) {
            TIMFriendshipManager.getInstance().getUsersProfile(users, true, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int code, String desc) {

                }

                @Override
                public void onSuccess(List<TIMUserProfile> result) {
                    // Only a reply holding exactly one profile is kept.
                    if (result == null || result.size() != 1) return;
                    profile = result.get(0);
                }
            });
        }
        return profile;

    }


    /**
     * Shows a payment chooser: one button calls WeChatPay with pay type 1 and the other calls
     * ZhiFuBaoPay with 0, both with money and choose passed through unchanged.
     */
    public void payMethod(final Object money, final String choose, final String url) {
        AnyDialog.with(getActivity())
                .gravity(Gravity.CENTER)
                .contentView(R.layout.dialog_choose)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .contentAnim(new IAnim() {
                    @Override
                    public Animator inAnim(View target) {
                        return AnimHelper.createTopInAnim(target);
                    }

                    @Override
                    public Animator outAnim(View target) {
                        return AnimHelper.createTopOutAnim(target);
                    }
                })
                .onClick(R.id.wechat_sure, new OnDialogClickListener() {
                    @Override
                    public void onClick(AnyDialog dialog, View view) {
                        WeChatPay(money, 1, choose, url);
                    }
                })
                .onClick(R.id.zhifubao_sure, new OnDialogClickListener() {
                    @Override
                    public void onClick(AnyDialog dialog, View view) {
                        ZhiFuBaoPay(money, 0, choose, url);
                    }
                })
                .onClick(R.id.dialog_close, new OnDialogClickListener() {
                    @Override
                    public void onClick(AnyDialog dialog, View view) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Posts an order to url with the token header. A non-null money sends rechargeAmount and
     * otherwise goodsId from itemId, with payMethod included either way. On code 200 the signing
     * fields in data are handed to WXPayUtil.wechatPay; any other code shows the server's msg.
     */
    public void WeChatPay(Object money, int payType, String itemId, String url) {
        JSONObject object = new JSONObject();
        try {
            if (money != null) {
                object.put("rechargeAmount", money);
                object.put("payMethod", payType);
            } else {
                object.put("goodsId", itemId);
                object.put("payMethod", payType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(object);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(getActivity(), url, entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 200) {
                        addCoupon = true;
                        JSONObject data = response.getJSONObject("data");
                        String partnerId = data.getString("partnerId");
                        // A local variable, so the public prepayId field keeps its value.
                        String prepayId = data.getString("prepayId");
                        String nonceStr = data.getString("nonceStr");
                        String timestamp = data.getString("timestamp");
                        String sign = data.getString("sign");
                        WXPayUtil.wechatPay(getActivity(), partnerId, prepayId, nonceStr, timestamp, sign);
                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the same request body and server call as WeChatPay. On code 200 the data string is
     * the order info passed to the Alipay SDK's PayTask.payV2 on a new thread, whose result
     * reaches mHandler.
     */
    public void ZhiFuBaoPay(Object money, int payType, String itemId, String url) {
        JSONObject object = new JSONObject();
        try {
            if (money != null) {
                object.put("rechargeAmount", money);
                object.put("payMethod", payType);
            } else {
                object.put("goodsId", itemId);
                object.put("payMethod", payType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(object);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(getActivity(), url, entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 200) {
                        final String data = response.getString("data");
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // payV2 blocks until the payment flow ends, so it runs off the
                                // main thread; getActivity() is read on that thread when it
                                // starts.
                                PayTask alipay = new PayTask(getActivity());
                                Map<String, String> result = alipay.payV2(data, true);

                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                // Sending through mHandler moves the result back to the thread the
                                // fragment was created on, where the toasts are shown.
                                mHandler.sendMessage(msg);
                            }
                        };

                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receives payment results; only SDK_PAY_FLAG is handled, and the outcome is shown as a toast.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();


                    } else {
                        Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Maps a grade to a level badge: 0 and 100 give stage zero, 1–5 stage one, 6–10 stage two,
     * 11–15 stage three, 16–20 stage four and 21–25 stage five. Anything else, including negative
     * grades and 26–99, gives stage six, and grade 7 gives stage two.
     */
    public int getLevelResId(int grade) {
        int levelResId = R.drawable.icon_level_stage_zero;
        switch (grade) {
            case 0:
                levelResId = R.drawable.icon_level_stage_zero;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                levelResId = R.drawable.icon_level_stage_one;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                levelResId = R.drawable.icon_level_stage_two;
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                levelResId = R.drawable.icon_level_stage_three;
                break;
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                levelResId = R.drawable.icon_level_stage_four;
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                levelResId = R.drawable.icon_level_stage_five;
                break;
            case 100:
                levelResId = R.drawable.icon_level_stage_zero;
                break;
            default:
                levelResId = R.drawable.icon_level_stage_six;
                break;

        }
        return levelResId;
    }
}
