/*
 * Lets the signed-in user either create a voice chat room or edit the one they already own, and
 * lists their rooms in a grid. onCreateView asks the server for the user's rooms, and the result
 * picks the mode: an empty list leads to initUI, which sets up the create dialog, and a non-empty
 * list fills the grid and leads to initUI2, which sets up the edit dialog. Creating a room runs a
 * chain of callbacks: upload the cover, create an IM group, send a group custom message, register
 * the room on the server, then open VoiceRoomMainActivity as anchor. The dialogs, the image picker
 * result and the location listener all work through shared instance fields such as picturePath,
 * labelIndex, seatNum and bdLocation.
 */
package com.fenrebex.timestory.fragment.minechatroom;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.CP2Adapter;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.VoiceRoom;
import com.fenrebex.timestory.model.VoiceRoomConfig;
import com.fenrebex.timestory.service.LocationService;
import com.fenrebex.timestory.utils.GetUserFace;
import com.fenrebex.timestory.utils.JsonUtil;
import com.fenrebex.timestory.utils.LocationUtil;
import com.fenrebex.timestory.voice.VoiceRoomMainActivity;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupAddOpt;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.trtc.TRTCCloudDef;
import com.wildma.pictureselector.PictureSelector;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import per.goweii.anydialog.AnimHelper;
import per.goweii.anydialog.AnyDialog;
import per.goweii.anydialog.IAnim;
import per.goweii.anydialog.IDataBinder;
import per.goweii.anydialog.OnDialogClickListener;

/**
 * Fields ending in 2 (etName2, picturePath2, labelIndex2, seatNum2 and so on) belong to the edit
 * dialog, and the ones without that suffix belong to the create dialog, so the two flows never
 * overwrite each other's inputs.
 */
public class MineChatRoomFragment1 extends Fragment {
    private RecyclerView rv;
    /**
     * Both come from the host activity's intent in onCreateView; token goes into the "token"
     * header of every request here, so it must be read before getVoiceRoom runs.
     */
    private String token;
    private String userId;
    /**
     * Replaced with a new list on each successful getVoiceRoom that returns rooms; initUI2 and
     * updateRoom read only element 0, so only the first room returned can be edited.
     */
    private List<VoiceRoom> list;
    private LinearLayout llCreateRoom;
    /**
     * These view references are assigned inside the dialogs' bind callbacks, so they stay null
     * until the matching dialog has been bound.
     */
    private EditText etName,etName2;
    private ImageButton ibSelectImg,ibSelectImg2;
    /**
     * Set by onActivityResult for request code 99; while it is null the create confirm button
     * refuses to submit.
     */
    private String picturePath;
    /**
     * Set by onActivityResult for request code 88; null means the user kept the existing cover,
     * and updateRoom then sends the room's current photoId.
     */
    private String picturePath2;
    private TextView tvPick1,tvPick2,tvPick12,tvPick22;
    /**
     * Each picker is rebuilt on every tap of its text field, so these fields only ever hold the
     * picker that was built most recently.
     */
    private OptionsPickerView pvOptions1,pvOptions12;
    private OptionsPickerView pvOptions2,pvOptions22;
    /**
     * Zero means no category has been chosen yet, because the picker stores position+3, so any
     * real pick is at least 3.
     */
    private int labelIndex = 0;//分类
    /**
     * Zero means no size has been chosen; the picker sets it to 2, 4 or 8.
     */
    private int seatNum = 0;//座位数

    private int labelIndex2 = 0;//分类
    private int seatNum2 = 0;//座位数

    private Button btnCreate;

    private LocationUtil locationUtil;
    private LocationService service;
    /**
     * Holds a default-constructed location until the first fix arrives; the create request reads
     * its city when the room is registered.
     */
    private BDLocation bdLocation = new BDLocation();
    /**
     * The same instance is passed to LocationUtil.init and later unregistered from the service, so
     * it has to stay one object for the removal to match.
     */
    private LocationListener listener = new LocationListener();
    /**
     * Both exist only in the edit dialog layout; updateRoom reads them, so it relies on the edit
     * dialog having been bound first.
     */
    private CheckBox cbSecret;
    private EditText etPassword;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_chatroom_1, container, false);
        rv = view.findViewById(R.id.rv);
        btnCreate= view.findViewById(R.id.btn_create);
         llCreateRoom = view.findViewById(R.id.ll_createRoom);
        // Room cards are laid out three per row.
        rv.setLayoutManager(new GridLayoutManager(getContext(),3));
        // Read before getVoiceRoom because that request sends the token as a header.
        token = getActivity().getIntent().getStringExtra("token");
        userId = getActivity().getIntent().getStringExtra("userId");
        // Asynchronous: the create/edit section stays hidden until the response decides which mode
        // to show.
        getVoiceRoom();

        return view;
    }

    /**
     * Create mode: starts location lookup, loads category names and makes the create button open a
     * fresh create dialog on each tap.
     */
    private void initUI() {
        //定位
        locationUtil = new LocationUtil();
        // Registers listener with the location service; onReceiveLocation later stops the service
        // after one fix.
        service = LocationUtil.init(listener);

        // The order of these entries must match the switch in the size picker, where position 0,
        // 1, 2 maps to 2, 4, 8 seats.
        List<String> roomList =new ArrayList<>();
        roomList.add("2人间");
        roomList.add("4人间");
        roomList.add("8人间");

        List<String> labelsList =new ArrayList<>();
        // Filled asynchronously by the server response, so a picker opened before the response
        // arrives shows whatever the list holds at that moment.
        getLabels(labelsList);

        // The create section is revealed only here, once the server has reported that the user
        // owns no rooms.
        llCreateRoom.setVisibility(View.VISIBLE);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap, so the bind callback reassigns etName,
                // tvPick1, tvPick2 and ibSelectImg to the current dialog's views each time.
                AnyDialog.with(getContext())
                        .gravity(Gravity.CENTER)
                        .contentView(R.layout.dialog_create_voice_room)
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
                        .bindData(new IDataBinder() {
                            @Override
                            public void bind(final AnyDialog anyDialog) {
                                // The image view is kept in a field so onActivityResult can show
                                // the chosen picture in it later.
                                ibSelectImg = anyDialog.findViewById(R.id.ib_selectImg);//选择图片
                                etName = anyDialog.findViewById(R.id.et_groupName);//房间名称
                                tvPick1 = anyDialog.findViewById(R.id.tv_pick1);
                                tvPick2 = anyDialog.findViewById(R.id.tv_pick2);
                            }
                        })
                        .onClick(R.id.tv_pick1, new OnDialogClickListener() {
                            @Override
                            public void onClick(final AnyDialog anyDialog, View view) {
                                // The dialog is hidden while the picker is on screen and shown
                                // again from the selection callback; if the picker is dismissed
                                // without a choice, nothing in this code brings the dialog back.
                                anyDialog.hide();
                                // The picker is rebuilt on each tap so it captures the current
                                // anyDialog and labelsList.
                                pvOptions1 = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                                    @Override
                                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                        anyDialog.show();
                                        tvPick1.setText(labelsList.get(options1));
                                        // Stores the picker position plus 3, so the first category
                                        // listed gives 3 and the third gives 5; this is the value
                                        // sent as liveBroadcastGroupId.
                                        labelIndex = options1+3;
                                    }
                                }).build();
                                // Single-column picker: the second and third levels are null.
                                pvOptions1.setPicker(labelsList,null,null);
                                pvOptions1.show();
                            }
                        })
                        .onClick(R.id.tv_pick2, new OnDialogClickListener() {
                            @Override
                            public void onClick(final AnyDialog anyDialog, View view) {
                                anyDialog.hide();
                                pvOptions2 = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                                    @Override
                                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                        anyDialog.show();
                                        tvPick2.setText(roomList.get(options1));
                                        // Turns the picked position into a seat count; a position
                                        // outside 0 to 2 would leave seatNum unchanged.
                                        switch (options1){
                                            case 0:
                                                seatNum = 2;
                                                break;
                                            case 1:
                                                seatNum = 4;
                                                break;
                                            case 2:
                                                seatNum = 8;
                                                break;
                                        }
                                    }
                                }).build();
                                pvOptions2.setPicker(roomList,null,null);
                                pvOptions2.show();
                            }
                        })
                        .onClick(R.id.btn_dialog_confirm, new OnDialogClickListener() {
                            @Override
                            public void onClick(final AnyDialog anyDialog, View view) {
                                // All four inputs are required to create a room: a non-empty name,
                                // a picked image, a category (not 0) and a size (not 0).
                                if (TextUtils.isEmpty(etName.getText()) || picturePath == null || labelIndex==0 || seatNum==0){
                                    ToastUtil.toastShortMessage("还有信息未填写");
                                }else {
                                    //上传封面图片
                                    File file = new File(picturePath);
                                    // The picked file is sent as a multipart upload together with
                                    // folder and type fields.
                                    RequestParams params = new RequestParams();
                                    try {
                                        // RequestParams.put(String, File) can throw
                                        // FileNotFoundException; it is only printed, and the
                                        // request still goes out.
                                        params.put("file", file);
                                        params.put("folder", "image");
                                        params.put("type", 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    AsyncHttpClient client = new AsyncHttpClient();
                                    // Each request makes its own client, so the token header has
                                    // to be added every time.
                                    client.addHeader("token",token);
                                    // The upload reply must carry code 200 and a data array; the
                                    // id of its first element becomes the room's photoId.
                                    client.post("https://api.backend.example/timestory/app/file/upload", params, new JsonHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            try {
                                                // Any other code shows the server's msg text through
                                                // the else branch and stops the chain.
                                                if (response.getInt("code") == 200){
                                                    
                                                    // Captured by the nested callbacks below and sent
                                                    // later as photoId when the room is registered.
                                                    String photoId = response.getJSONArray("data").getJSONObject(0).getString("id");

                                                    //创建 tencent群组，并且添加群主到群里
                                                    GroupInfo info = new GroupInfo();
                                                    // The IM group name and the chat name both come from
                                                    // the trimmed room name.
                                                    info.setGroupName(etName.getText().toString().trim());
                                                    info.setGroupType("ChatRoom");
                                                    info.setChatName(etName.getText().toString().trim());
                                                    List<GroupMemberInfo> list = new ArrayList<>();
                                                    list.add(new GroupMemberInfo());
                                                    info.setMemberDetails(list);
                                                    // The join type is later used as an index into
                                                    // TIMGroupAddOpt.values(), so what it means depends
                                                    // on the declaration order of that enum.
                                                    info.setJoinType(2);

                                                    // Only the group type and name from info go into the
                                                    // creation parameter.
                                                    TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam(info.getGroupType(), info.getGroupName());
                                                    // Chooses the add option by its ordinal, taking
                                                    // element 2 of values().
                                                    param.setAddOption(TIMGroupAddOpt.values()[info.getJoinType()]);
                                                    // The server-side room is registered only after the
                                                    // group exists, because the group id returned here
                                                    // becomes groupChatId.
                                                    TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
                                                        @Override
                                                        public void onError(int code, String desc) {
                                                            // On failure the dialog closes and the server is
                                                            // never contacted, so nothing is left
                                                            // half-registered on the server.
                                                            ToastUtil.toastShortMessage(code + desc);
                                                            anyDialog.dismiss();
                                                        }
                                                        @Override
                                                        public void onSuccess(final String groupId) {
                                                            // The creator's nickname is used in the notice when
                                                            // a profile is found; otherwise the text falls back
                                                            // to the login user id.
                                                            GetUserFace userFace = new GetUserFace(TIMManager.getInstance().getLoginUser());
                                                            TIMUserProfile profile = userFace.init();
                                                            // The custom message of type group_create is the
                                                            // first message posted to the new group.
                                                            TIMMessage message = MessageInfoUtil.buildGroupCustomMessage("group_create",profile != null ? profile.getNickName() + "创建了聊天室" :
                                                                    TIMManager.getInstance().getLoginUser() +"创建了聊天室" );
                                                            // Opens the group conversation for the id that
                                                            // createGroup just returned.
                                                            TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group,groupId);
                                                            //等待约200毫秒
                                                            try {
                                                                Thread.sleep(200);
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            }
                                                            // The room is registered only if this send succeeds;
                                                            // if it fails, the group exists but no server room
                                                            // is created.
                                                            conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
                                                                @Override
                                                                public void onError(int code, String desc) {
                                                                    // Only a toast is shown; the dialog stays open, so
                                                                    // the user can press confirm again, which starts the
                                                                    // whole chain over with a new upload and a new
                                                                    // group.
                                                                    ToastUtil.toastShortMessage(code + desc);
                                                                }
                                                                @Override
                                                                public void onSuccess(TIMMessage timMessage) {
                                                                    //创建语音房间
                                                                    JSONObject data = new JSONObject();
                                                                    // JSONObject.put only throws for a null key or a
                                                                    // non-finite number, neither of which these calls
                                                                    // use.
                                                                    try {
                                                                        // Links the server room to the IM group created
                                                                        // above.
                                                                        data.put("groupChatId",groupId);//聊天Id
                                                                        // New rooms are always created unencrypted;
                                                                        // encryption can only be turned on later through the
                                                                        // edit dialog.
                                                                        data.put("isSecret",0);//是否加密
                                                                        // Sends the offset category value, for example 3 for
                                                                        // the first category listed.
                                                                        data.put("liveBroadcastGroupId",labelIndex);//分类id
                                                                        data.put("name",etName.getText().toString().trim());//名字
                                                                        data.put("numberOfRoom",seatNum);//几人间
                                                                        data.put("password","");//加密密码
                                                                        data.put("photoId",photoId);//封面id
                                                                        // Uses whatever location onReceiveLocation last
                                                                        // stored, which may still be the default object if
                                                                        // no fix has arrived.
                                                                        data.put("position",bdLocation.getCity());//房间所在位置
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    // The payload is sent as a JSON entity with the
                                                                    // content type from Constants.
                                                                    HttpEntity entity = JsonUtil.Json2Entity(data);
                                                                    AsyncHttpClient client = new AsyncHttpClient();
                                                                    client.addHeader("token",token);
                                                                    client.post(getContext(), "https://api.backend.example/timestory/app/chatroom/createLiveBroadcast", entity, Constants.contentType, new JsonHttpResponseHandler() {
                                                                        @Override
                                                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                                            // The reply can arrive after the fragment is
                                                                            // detached; without this check the
                                                                            // getActivity().getIntent() calls below would throw.
                                                                            if (getActivity() == null) {
                                                                                return; //页面已关闭
                                                                            }
                                                                            try {
                                                                                if (response.getInt("code") == 200){
                                                                                    // For this endpoint the data field holds the new
                                                                                    // room's integer id.
                                                                                    int roomId = response.getInt("data");
                                                                                    VoiceRoomConfig config = new VoiceRoomConfig();
                                                                                    // The voice config combines the new room id with the
                                                                                    // user id and user signature from the host
                                                                                    // activity's intent.
                                                                                    config.roomId = roomId;
                                                                                    config.userId = getActivity().getIntent().getStringExtra("userId");
                                                                                    config.sdkAppId = 0;//SDK AppID 占位
                                                                                    config.userSig = getActivity().getIntent().getStringExtra("userSig");
                                                                                    // The creator joins as anchor.
                                                                                    config.role = TRTCCloudDef.TRTCRoleAnchor;
                                                                                    config.isHighQuality = false;

                                                                                    // Describes the IM group so the voice room screen
                                                                                    // can open the group chat.
                                                                                    ChatInfo chatInfo = new ChatInfo();
                                                                                    chatInfo.setType(TIMConversationType.Group);
                                                                                    chatInfo.setId(groupId);
                                                                                    chatInfo.setChatName(etName.getText().toString().trim());

                                                                                    // The activity is started from the application
                                                                                    // context, which Android only allows with
                                                                                    // FLAG_ACTIVITY_NEW_TASK set below.
                                                                                    Intent intent = new Intent(BaseApplication.instance(), VoiceRoomMainActivity.class);
                                                                                    intent.putExtra("chatInfo", chatInfo);
                                                                                    intent.putExtra("data", config);
                                                                                    intent.putExtra("token",token);
                                                                                    // Extra flags for the voice room screen: input is
                                                                                    // true, createId is the current user and seatSize is
                                                                                    // the chosen seat count.
                                                                                    intent.putExtra("input",true);
                                                                                    intent.putExtra("createId",userId);
                                                                                    intent.putExtra("seatSize",seatNum);
                                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                    BaseApplication.instance().startActivity(intent);
                                                                                    // The dialog closes only after the room screen has
                                                                                    // been launched; on every failure path it stays open
                                                                                    // except after a group creation error.
                                                                                    anyDialog.dismiss();
                                                                                }else {
                                                                                    // When the server rejects the room, its msg is shown
                                                                                    // and the dialog stays open.
                                                                                    ToastUtil.toastShortMessage(response.getString("msg"));
                                                                                }
                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    });
                                                }else {
                                                    ToastUtil.toastShortMessage(response.getString("msg"));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        })
                        .onClick(R.id.btn_dialog_cancel, new OnDialogClickListener() {
                            @Override
                            public void onClick(AnyDialog anyDialog, View view) {
                                anyDialog.dismiss();
                            }
                        })
                        .onClick(R.id.ib_selectImg, new OnDialogClickListener() {
                            @Override
                            public void onClick(AnyDialog anyDialog, View view) {
                                PictureSelector
                                        .create(MineChatRoomFragment1.this, 99)
                                        .selectPicture(true, 200, 200, 1, 1);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Edit mode: builds one dialog for the first room and makes the button, now relabelled, show
     * that same dialog again on each tap.
     */
    private void initUI2() {
        // Same order as in initUI, so the same 2, 4, 8 seat mapping applies.
        List<String> roomList =new ArrayList<>();
        roomList.add("2人间");
        roomList.add("4人间");
        roomList.add("8人间");

        List<String> labelsList =new ArrayList<>();
        getLabels(labelsList);

        // Unlike the create dialog, this one is built once, so values typed into it stay in place
        // between openings until initUI2 runs again.
        AnyDialog anyDialog = AnyDialog.with(getContext())
                .gravity(Gravity.CENTER)
                .contentView(R.layout.dialog_update_voice_room)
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
                .bindData(new IDataBinder() {
                    @Override
                    public void bind(final AnyDialog anyDialog) {
                        ibSelectImg2 = anyDialog.findViewById(R.id.ib_selectImg);//选择图片

                        // Loads the current cover of the first room into the image button as a
                        // bitmap.
                        Phoenix.with(getContext())
                                .setUrl(list.get(0).getPhotoPath())
                                .setResult(new IResult<Bitmap>() {
                                    @Override
                                    public void onResult(Bitmap bitmap) {
                                        ibSelectImg2.setImageBitmap(bitmap);
                                    }
                                })
                                .load();

                        etName2 = anyDialog.findViewById(R.id.et_groupName);//房间名称
                        tvPick12 = anyDialog.findViewById(R.id.tv_pick1);
                        tvPick22 = anyDialog.findViewById(R.id.tv_pick2);

                        cbSecret = anyDialog.findViewById(R.id.cb);
                        etPassword = anyDialog.findViewById(R.id.et);
                        // Checking the box shows the password field and unchecking hides it; the
                        // field's text stays either way and is still sent by updateRoom.
                        cbSecret.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                if (isChecked){
                                    etPassword.setVisibility(View.VISIBLE);
                                }else {
                                    etPassword.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                })
                .onClick(R.id.tv_pick1, new OnDialogClickListener() {
                    @Override
                    public void onClick(final AnyDialog anyDialog, View view) {
                        // Same pattern as the create dialog: hide it while the picker is shown and
                        // show it again when a choice is made.
                        anyDialog.hide();
                        pvOptions12 = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                anyDialog.show();
                                tvPick12.setText(labelsList.get(options1));
                                // Same offset as the create flow: position 0 is stored as 3.
                                labelIndex2 = options1+3;
                            }
                        }).build();
                        // Single-column picker over the category names loaded for this dialog.
                        pvOptions12.setPicker(labelsList,null,null);
                        pvOptions12.show();
                    }
                })
                .onClick(R.id.tv_pick2, new OnDialogClickListener() {
                    @Override
                    public void onClick(final AnyDialog anyDialog, View view) {
                        anyDialog.hide();
                        pvOptions22 = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                anyDialog.show();
                                tvPick22.setText(roomList.get(options1));
                                // Maps the picked position to 2, 4 or 8 seats, in line with
                                // roomList.
                                switch (options1){
                                    case 0:
                                        seatNum2 = 2;
                                        break;
                                    case 1:
                                        seatNum2 = 4;
                                        break;
                                    case 2:
                                        seatNum2 = 8;
                                        break;
                                }
                            }
                        }).build();
                        pvOptions22.setPicker(roomList,null,null);
                        pvOptions22.show();
                    }
                })
                .onClick(R.id.btn_dialog_confirm, new OnDialogClickListener() {
                    @Override
                    public void onClick(final AnyDialog anyDialog, View view) {
                        // The name, category and size are always required, and the image is
                        // optional; for example, with the name filled, a category picked and 4
                        // seats but no new image, the inner check passes and the update runs
                        // without an upload.
                        if (TextUtils.isEmpty(etName2.getText()) || picturePath2 == null || labelIndex2==0 || seatNum2==0){
                            if (picturePath2==null && !TextUtils.isEmpty(etName2.getText()) && labelIndex2!=0 && seatNum2!=0){//封面可不换
                                // The argument is not used here, because updateRoom sends the
                                // room's existing photoId whenever picturePath2 is null.
                                updateRoom("",anyDialog);
                            }else {
                                ToastUtil.toastShortMessage("还有信息未填写");
                            }
                        }else {
                            //上传封面图片
                            File file = new File(picturePath2);
                            RequestParams params = new RequestParams();
                            try {
                                params.put("file", file);
                                params.put("folder", "image");
                                params.put("type", 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            AsyncHttpClient client = new AsyncHttpClient();
                            client.addHeader("token",token);
                            // The new cover is uploaded first, and its returned id is then passed
                            // to updateRoom.
                            client.post("https://api.backend.example/timestory/app/file/upload", params, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    try {
                                        if (response.getInt("code") == 200){
                                            String photoId = response.getJSONArray("data").getJSONObject(0).getString("id");
                                            // Runs only after a successful upload, so the new
                                            // photo id always comes from the server.
                                            updateRoom(photoId,anyDialog);
                                        }else {
                                            ToastUtil.toastShortMessage(response.getString("msg"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                })
                .onClick(R.id.btn_dialog_cancel, new OnDialogClickListener() {
                    @Override
                    public void onClick(AnyDialog anyDialog, View view) {
                        anyDialog.dismiss();
                    }
                })
                .onClick(R.id.ib_selectImg, new OnDialogClickListener() {
                    @Override
                    public void onClick(AnyDialog anyDialog, View view) {
                        // Request code 88 sends the picked image to picturePath2 and ibSelectImg2
                        // in onActivityResult.
                        PictureSelector
                                .create(MineChatRoomFragment1.this, 88)
                                .selectPicture(true, 200, 200, 1, 1);
                    }
                });
        // The dialog is created here so the button's click handler below only has to show it.
        anyDialog.create();
        llCreateRoom.setVisibility(View.VISIBLE);
        // Reuses the create button as the edit trigger; its old click listener is replaced.
        btnCreate.setText("修改房间");
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anyDialog.show();
            }
        });
    }

    /**
     * Sends the edited fields for the first listed room; on success it reloads the room list,
     * which runs initUI2 again and rebuilds the edit dialog.
     */
    private void updateRoom(String photoId,AnyDialog anyDialog) {
        JSONObject data = new JSONObject();
        try {
            // The background id and room id are copied from the stored room, because the dialog
            // cannot change them.
            data.put("desktopPhotoId",list.get(0).getDesktopPhotoId());//背景id
            data.put("id",list.get(0).getRoomId());//房间id
            // Sends 1 when the box is checked and 0 otherwise.
            data.put("isSecret",cbSecret.isChecked()?1:0);//加不加密
            data.put("liveBroadcastGroupId",labelIndex2);//分类id
            data.put("name", etName2.getText().toString().trim());//名字
            data.put("numberOfRoom", seatNum2);//座位数
            // Sends the password field's text whether or not the box is checked.
            data.put("password", etPassword.getText().toString());//密码
            // Keeps the current cover id when no new image was picked; otherwise uses the id
            // returned by the upload.
            data.put("photoId", picturePath2 == null ? list.get(0).getPhotoId() : photoId);//photoId
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(data);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token",token);
        client.post(getContext(), "https://api.backend.example/timestory/app/chatroom/updateLiveBroadcast", entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200){
                        // Reloads the list so the grid and the edit dialog show the saved values.
                        getVoiceRoom();
                        anyDialog.dismiss();
                    }else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //判断是否存在房间
    private void getVoiceRoom() {
        // Decides the fragment's mode: runs initUI when the user has no rooms, and otherwise fills
        // the grid and runs initUI2.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token",token);
        Log.i("token", "getVoiceRoom: ========");
        // Sent as a POST with no body; the token header is what tells the server which user's
        // rooms to return.
        client.post(getContext(), "https://api.backend.example/timestory/app/chatroom/getCreateLiveBroadcastList", null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Returns early once the fragment is detached, so the adapter and the dialogs,
                // which need the activity, are never built.
                if (getActivity() == null) {
                    return; //页面已关闭
                }
                try {
                    if (response.getInt("code") == 200){
                        // Compares the raw text of data with an empty array; any other text, even
                        // an empty array with spaces in it, is parsed as a list.
                        if (response.getString("data").equals("[]")){
                            initUI();
                        }else {
                            // A fresh list on each load, so rooms from an earlier load are not
                            // kept.
                            list = new ArrayList<>();
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0;i<data.length();i++){
                                JSONObject object = data.getJSONObject(i);
                                VoiceRoom room = new VoiceRoom();
                                room.setRoomId(object.getInt("id"));
                                room.setGroupId(object.getInt("liveBroadcastGroupId"));//群组id
                                room.setChatRoomId(object.getString("groupChatId"));//聊天室Id
                                room.setPhotoId(object.getString("photoId"));//图片id
                                // The server sends a relative photoPath, which is added to a fixed
                                // file base to form the address loaded by the adapter and the edit
                                // dialog.
                                room.setPhotoPath("http://file.backend.example/timestory"+object.getString("photoPath"));//图片路径
                                room.setDesktopPhotoId(object.getString("desktopPhotoId"));//桌子图片id
                                room.setDesktopPhotoPath("http://file.backend.example/timestory"+object.getString("desktopPhotoPath"));//桌子图片路径
                                room.setName(object.getString("name"));//房间名字
                                room.setIntroduction(object.getString("subTitle"));//房间介绍
                                room.setPosition(object.getString("position"));//位置
                                room.setSecret(object.getInt("isSecret"));//是否加密
                                room.setPassword(object.getString("password"));//密码
                                // The seat count is stored as-is; the edit dialog does not read it
                                // back, so the size has to be picked again when editing.
                                room.setSeatOfRoom(object.getInt("numberOfRoom"));//座位数
                                room.setCreateId(object.getString("createUserId"));//创建者id
                                list.add(room);
                            }

                            // The adapter gets the token and the freshly parsed list.
                            CP2Adapter adapter = new CP2Adapter(getActivity(),token,list);
                            rv.setAdapter(adapter);
                            // Set up only after list is filled, because the edit dialog reads
                            // list.get(0).
                            initUI2();
                        }
                    }else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //分类标签
    private void getLabels(List<String> labelsList) {
        // Adds category names into the caller's list once the response arrives; nothing is
        // returned, and the caller's list fills in later.
        AsyncHttpClient client =new AsyncHttpClient();
        client.addHeader("token",token);
        client.post(getContext(), "https://api.backend.example/timestory/app/chatroom/getLiveBroadcastGroupList", null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // On a non-200 reply the list stays empty and only the server's msg is shown.
                    if (response.getInt("code") == 200){
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            String name = object.getString("name");
                            // These two names are left out of the picker, so positions shift; this
                            // is why the pickers add an offset to the position.
                            if (name.equals("推荐") || name.equals("关注")){
                            }else {
                                labelsList.add(name);
                            }
                        }
                    }else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {//选择图片的回调
        // The request code tells the two dialogs' image picks apart: 99 belongs to create and 88
        // to edit.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99) {
            if (data != null) {
                // The picked file path comes from the image_Path extra; if data is null, the
                // earlier choice stays as it was.
                picturePath = data.getStringExtra("image_Path");
                //设置图片
                ibSelectImg.setImageBitmap(BitmapFactory.decodeFile(picturePath));
            }
        }else if (requestCode == 88){
            if (data != null) {
                // Stores the edit dialog's image; a non-null value later makes confirm upload
                // before updating.
                picturePath2 = data.getStringExtra("image_Path");
                //设置图片
                ibSelectImg2.setImageBitmap(BitmapFactory.decodeFile(picturePath2));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters location updates when the fragment is destroyed; initUI may already have
        // stopped them once a fix arrived.
        super.onDestroy();
        // Runs on every destroy, even in edit mode, where location was never started.
        LocationUtil.unRegister();
    }

    /**
     * Keeps the first location fix and then stops the service, since the location is only needed
     * once, to fill the position field.
     */
    public class LocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Sets the radius of the received location object to 0 before storing it.
            location.setRadius(0);
            // Replaces the default object set at construction, so the create request can read this
            // fix's city.
            bdLocation = location;
            // A new Timer is started for each fix received; each one stops the service 500 ms
            // later.
            Timer timer=new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    //定时关闭定位
                    service.unregisterListener(listener); //注销掉监听
                    // Stops location lookup entirely after the listener is removed, so no further
                    // fixes arrive.
                    service.stop(); //停止定位服务
                }
            }, 500);

        }
    }
}
