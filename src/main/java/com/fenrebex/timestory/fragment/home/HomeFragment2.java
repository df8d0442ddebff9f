/*
 * Lists the chat groups for the category of the tab currently shown, searches groups by keyword,
 * and lets the user create a group. When the fragment becomes visible and its view exists,
 * setUserVisibleHint records the tab index in page, shows the toolbar, starts a refresh the first
 * time, and takes over the shared search view. The refresh runs initData, which posts page as
 * groupId, builds ChatGroup items into a new HomeAdapter, then asks the IM SDK for each group's
 * member count. The publish dialog's confirm runs three requests in order: upload the picked
 * image, create the IM group, then register it with the backend and open its chat.
 */
package com.fenrebex.timestory.fragment.home;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.HomeAdapter;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.chat.ChatActivity;
import com.fenrebex.timestory.model.ChatGroup;
import com.fenrebex.timestory.utils.JsonUtil;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.wildma.pictureselector.PictureSelector;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import per.goweii.anydialog.AnimHelper;
import per.goweii.anydialog.AnyDialog;
import per.goweii.anydialog.IAnim;
import per.goweii.anydialog.IDataBinder;
import per.goweii.anydialog.OnDialogClickListener;

public class HomeFragment2 extends Fragment {

    /**
     * Assigned in onCreateView; setUserVisibleHint treats a non-null value as the sign that the
     * view and the other fields are ready.
     */
    public RecyclerView rv;
    /**
     * Rebuilt on every refresh, so each new HomeAdapter gets the groups of that refresh only.
     */
    private List<ChatGroup> list;
    private RefreshLayout refreshLayout;
    /**
     * Read from the host activity's intent and sent as the "token" header on every request this
     * fragment makes.
     */
    private String token ;
    private Button btnPublish;
    private MaterialSearchView searchView;
    /**
     * Text forms of the intent's doubles; when an extra is missing the default 0 becomes "0.0".
     */
    private String latitude,longitude;
    private Toolbar toolbar;
    /**
     * The host activity's search result list, separate from rv; it is shown only after a search
     * returns at least one group.
     */
    private RecyclerView recyclerView;
    /**
     * Rebuilt on each submitted search and handed to the search list's adapter.
     */
    private List<ChatGroup> searchList;
    private ViewPager viewPager;
    /**
     * For example the second tab gives 1, which initData posts as {"groupId":1}.
     */
    private int page; // this page's tab, taken when it is shown: the category it lists

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.fragment_home2, container, false);
        rv=view.findViewById(R.id.rv);
        token = getActivity().getIntent().getStringExtra("token");
        // getDoubleExtra falls back to 0, so a missing location is sent later as "0.0", not as an
        // empty string.
        latitude=String.valueOf(getActivity().getIntent().getDoubleExtra("latitude",0));
        longitude=String.valueOf(getActivity().getIntent().getDoubleExtra("longitude",0));
        // These four views come from the activity's layout, not this fragment's, so every tab
        // fragment in that activity works on the same instances.
        searchView = getActivity().findViewById(R.id.search_view);
        toolbar=getActivity().findViewById(R.id.toolbar);
        recyclerView=getActivity().findViewById(R.id.rv_search);
        viewPager=getActivity().findViewById(R.id.viewpager);
        refreshLayout=view.findViewById(R.id.refreshLayout);
        btnPublish=view.findViewById(R.id.btn_publish);
        // initUI uses rv, refreshLayout and btnPublish, so it must run after the findViewById
        // calls above.
        initUI();
        // A hint delivered earlier skipped its body because rv was still null; replaying it here
        // runs the first load now.
        setUserVisibleHint(getUserVisibleHint()); // shown before its view was made
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && rv != null){
            // Taken fresh on each show, so initData always asks for the category of the tab the
            // pager is on.
            page = viewPager.getCurrentItem();
            toolbar.setVisibility(View.VISIBLE);
            // The automatic load happens only while no adapter is set, so returning to a tab keeps
            // its earlier list until the user pulls to refresh.
            if (rv.getAdapter()==null){
                // autoRefresh shows the refresh header and fires the OnRefreshListener set in
                // initUI, which calls initData.
                refreshLayout.autoRefresh();
            }
            // The search view is shared by all tabs, so registering here each time makes the tab
            // now visible the one that receives submitted queries.
            searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    input(query);
                    // Returning true reports the submit as handled by this listener after the
                    // keyword search has been started.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves typing to the search view itself; no request is made
                    // until the query is submitted.
                    return false;
                }
            });
        }
    }

    /**
     * Loads the groups for page: posts {"groupId": page}, and on body code 200 fills list, sets a
     * new HomeAdapter and ends the refresh; any other code ends the refresh and shows the server's
     * msg. Member counts arrive later, one IM request per group, each updating its ChatGroup and
     * notifying the adapter.
     */
    private void initData() {
        // A new list, so objects from a previous refresh are no longer touched by this load.
        list=new ArrayList<>();
        JSONObject json = new JSONObject();
        try {
            json.put("groupId",page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON body is turned into an HTTP entity and posted with Constants.contentType as its
        // content type.
        HttpEntity entity = JsonUtil.Json2Entity(json);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("token", token);
        httpClient.post(getContext(), "https://api.server.example/timestory/app/group/getChatGroupList", entity, Constants.contentType, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The body's own code field decides success, separately from the HTTP status
                    // that brought the response here.
                    if (response.getInt("code") == 200) {
                        JSONArray groupJsonArr = response.getJSONArray("data");
                        // getString throws JSONException when an item lacks any of these keys,
                        // which jumps to the catch below and skips the adapter and finishRefresh.
                        for (int i = 0; i < groupJsonArr.length(); i++) {
                            JSONObject object = groupJsonArr.getJSONObject(i);

                            ChatGroup chatGroup = new ChatGroup();
                            chatGroup.setGroupId(object.getString("chatGroupId"));
                            chatGroup.setName(object.getString("name"));
                            chatGroup.setIntroduction(object.getString("introduction"));
                            chatGroup.setLatitude(object.getString("latitude"));
                            chatGroup.setLongitude(object.getString("longitude"));
                            // The image URL is the file server prefix joined directly to the
                            // photoPath the backend returns.
                            chatGroup.setImgPath("http://file.server.example/timestory" + object.getString("photoPath"));
                            list.add(chatGroup);
                        }
                        //里面包含item的数据
                        if (list != null) {
                            // One IM request is sent per group, so a page of ten groups starts ten
                            // independent lookups.
                            for (int i = 0; i < list.size(); i++) {
                                // Declared final so the callback below sets the member count on
                                // this same ChatGroup object.
                                final ChatGroup chatGroup = list.get(i); // a later refresh replaces list
                                // A new single-element list each pass, so every request carries
                                // only the current group's id.
                                groupIds = new ArrayList<>();
                                groupIds.add(String.valueOf(chatGroup.getGroupId()));
                                TIMGroupManager.getInstance().getGroupInfo(groupIds, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                                    @Override
                                    public void onError(int code, String desc) {
                                    }

                                    @Override
                                    public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                                        // The request held exactly one id, so its result is the
                                        // first and only entry.
                                        TIMGroupDetailInfoResult res = timGroupDetailInfoResults.get(0);
                                        // getMemberNum returns a long, narrowed to int for
                                        // ChatGroup.
                                        chatGroup.setNum((int) res.getMemberNum());
                                        // Redraws the whole list so the new count appears on that
                                        // group's row.
                                        rv.getAdapter().notifyDataSetChanged();
                                    }
                                });
                            }

                            // A new adapter replaces any earlier one on every refresh, and
                            // finishRefresh then stops the refresh header.
                            rv.setAdapter(new HomeAdapter(getContext(),token,list,false));
                            refreshLayout.finishRefresh();
                        }

                    } else {
                        refreshLayout.finishRefresh();
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A network or parse failure also ends the refresh so the header does not stay
                // spinning, then shows a fixed error toast.
                refreshLayout.finishRefresh();
                ToastUtil.toastShortMessage("网络错误!请重试");
            }
        });
    }
    /**
     * Reassigned to a fresh list for each group inside initData's loop.
     */
    private List<String> groupIds;

    /**
     * Wires the list's layout manager, makes every pull-to-refresh call initData, and makes the
     * publish button open the create-group dialog.
     */
    public void initUI() {
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
            }
        });
        btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each click; it can be closed by tapping outside, by the
                // back key or by its cancel button.
                AnyDialog.with(getContext())
                        .gravity(Gravity.CENTER)
                        .contentView(R.layout.dialog_home)
                        .cancelableOnTouchOutside(true)
                        .cancelableOnClickKeyBack(true)
                        .contentAnim(new IAnim() {
                            @Override
                            public Animator inAnim(View container) {
                                return AnimHelper.createTopInAnim(container);
                            }

                            @Override
                            public Animator outAnim(View container) {
                                return AnimHelper.createTopOutAnim(container);
                            }
                        })
                        .bindData(new IDataBinder() {
                            @Override
                            public void bind(AnyDialog anyDialog) {
                                // Stores the new dialog's views in fields so the click handlers
                                // and onActivityResult can reach them; each new dialog overwrites
                                // them.
                                ibSelectImg=anyDialog.findViewById(R.id.ib_selectImg);
                                btnConfirm=anyDialog.findViewById(R.id.btn_dialog_confirm);
                                btnCancel=anyDialog.findViewById(R.id.btn_dialog_cancel);
                                etName=anyDialog.findViewById(R.id.et_groupName);
                                etIntroduction=anyDialog.findViewById(R.id.et_groupIntroduction);
                            }
                        })

                        .onClick(R.id.btn_dialog_confirm, new OnDialogClickListener() {
                            @Override
                            public void onClick(AnyDialog dialog, View view) {

                                // All three are required: a non-empty name, a non-empty
                                // introduction, and a picture picked through the image button;
                                // otherwise a toast is shown and the dialog stays open.
                                if (!(TextUtils.isEmpty(etName.getText()) || TextUtils.isEmpty(etIntroduction.getText())
                                        || picturePath == null)){
                                    // picturePath is set only by onActivityResult after the
                                    // picture selector returns.
                                    File file = new File(picturePath);
                                    RequestParams params = new RequestParams();
                                    // RequestParams.put for a File declares FileNotFoundException,
                                    // which is why these puts sit inside a try.
                                    try {
                                        params.put("file", file);
                                        params.put("folder", "image");
                                        params.put("type", 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    AsyncHttpClient httpClient = new AsyncHttpClient();
                                    httpClient.addHeader("token", token);
                                    // Step one of three: upload the image; every later step runs
                                    // only from this request's success.
                                    httpClient.post("https://api.server.example/timestory/app/file/upload", params, new JsonHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                                            try {
                                                if (object.getInt("code") == 200) {
                                                    // The upload's id, taken from the first element of
                                                    // data, is later sent to the backend as photoId.
                                                    String id= object.getJSONArray("data").getJSONObject(0).getString("id");
                                                    final GroupInfo groupInfo = new GroupInfo();

                                                    groupInfo.setGroupName(etName.getText().toString().trim());//群名称
                                                    // The group is created as type "Public" in the IM
                                                    // SDK.
                                                    groupInfo.setGroupType("Public");
                                                    //设置群聊天框名称
                                                    groupInfo.setChatName(etName.getText().toString().trim());
                                                    List<GroupMemberInfo> memberList = new ArrayList<>();
                                                    GroupMemberInfo member = new GroupMemberInfo();
                                                    // The logged-in IM user is the only member listed
                                                    // when the group is created.
                                                    member.setAccount(TIMManager.getInstance().getLoginUser());
                                                    memberList.add(member);
                                                    groupInfo.setMemberDetails(memberList);//群成员
                                                    groupInfo.setJoinType(2);//群入群方式
                                                    // Step two: create the group in the IM SDK; on
                                                    // success data carries the new group's id, used for
                                                    // the backend record and the chat screen.
                                                    GroupChatManagerKit.createGroupChat(groupInfo,new IUIKitCallBack(){

                                                        @Override
                                                        public void onSuccess(Object data) { //创建成功之后的回调
                                                            String chatGroupId=data.toString();
                                                            JSONObject json = new JSONObject();
                                                            try {
                                                                json.put("chatGroupId",chatGroupId);
                                                                json.put("name",etName.getText().toString().trim());
                                                                // The category comes from the tab shown when confirm
                                                                // is pressed, read from the pager directly.
                                                                json.put("groupId",viewPager.getCurrentItem());
                                                                json.put("introduction",etIntroduction.getText().toString().trim());
                                                                json.put("latitude",latitude==null?"":latitude);
                                                                json.put("longitude",longitude==null?"":longitude);
                                                                json.put("photoId",id);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            // Step three: record the new group on the backend
                                                            // with its IM id, name, category, introduction,
                                                            // location and photo id.
                                                            HttpEntity entity = JsonUtil.Json2Entity(json);
                                                            AsyncHttpClient httpClient = new AsyncHttpClient();
                                                            httpClient.addHeader("token", token);
                                                            httpClient.post(getContext(), "https://api.server.example/timestory/app/group/addChatGroup", entity, Constants.contentType, new JsonHttpResponseHandler() {
                                                                @Override
                                                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                                    try {
                                                                        // On code 200 the chat for the new group opens and
                                                                        // the dialog closes; any other code shows msg and
                                                                        // leaves the dialog open.
                                                                        if (response.getInt("code") == 200) {
                                                                            ChatInfo chatInfo=new ChatInfo();
                                                                            chatInfo.setType(TIMConversationType.Group);
                                                                            chatInfo.setId(chatGroupId);
                                                                            chatInfo.setChatName(etName.getText().toString().trim());
                                                                            // The intent is started from the application
                                                                            // context, which needs FLAG_ACTIVITY_NEW_TASK
                                                                            // because that context is not an activity.
                                                                            Intent intent=new Intent(BaseApplication.instance(), ChatActivity.class);
                                                                            intent.putExtra("chatInfo",chatInfo);
                                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                            BaseApplication.instance().startActivity(intent);
                                                                            // The dialog is dismissed only after all three steps
                                                                            // have succeeded.
                                                                            dialog.dismiss();
                                                                        } else {
                                                                            ToastUtil.toastShortMessage(response.getString("msg"));
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                        @Override
                                                        public void onError(String module, int errCode, String errMsg) {
                                                            // A failed IM group creation shows the SDK's
                                                            // message; the dialog stays open for another try.
                                                            ToastUtil.toastShortMessage(errMsg);
                                                        }
                                                    });
                                                } else {
                                                    // A non-200 upload shows the server's msg and stops
                                                    // before any group is created.
                                                    ToastUtil.toastShortMessage(object.getString("msg"));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }else{
                                    ToastUtil.toastShortMessage("还有信息未填写");
                                }
                            }
                        }).onClick(R.id.btn_dialog_cancel, new OnDialogClickListener() {
                    @Override
                    public void onClick(AnyDialog anyDialog, View view) {
                        anyDialog.dismiss();
                    }
                }).onClick(R.id.ib_selectImg, new OnDialogClickListener() {
                    @Override
                    public void onClick(AnyDialog anyDialog, View view) {
                        // Request code 99 is the value onActivityResult checks to route the picked
                        // image back into this dialog.
                        PictureSelector
                                .create(HomeFragment2.this, 99)
                                .selectPicture(true,200,200,1,1);
                    }
                })
                        .show();
            }
        });

    }
    /**
     * Filled by the dialog's bind callback and read by its confirm handler.
     */
    EditText etName,etIntroduction;
    Button btnConfirm,btnCancel;

    /**
     * Searches groups by keyword without a category, so results may come from any tab, and shows
     * them in the activity's search list. A non-empty result makes that list visible with a new
     * adapter and a 500 ms slide-in from the left; an empty result only shows a toast and leaves
     * the search list as it was.
     */
    private void input(String keyword) {
        // A new list per search, so results never mix with an earlier search's groups.
        searchList=new ArrayList<>();
        JSONObject json = new JSONObject();
        try {
            json.put("keyword", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(json);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("token", token);
        httpClient.post(getContext(), "https://api.server.example/timestory/app/group/getChatGroupListByKeyword", entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                try {
                    if (object.getInt("code") == 200) {
                        JSONArray groupJsonArr = object.getJSONArray("data");
                        // An empty data array with code 200 is reported with a toast, not by
                        // clearing the search list.
                        if (groupJsonArr.length() > 0) {
                            for (int i = 0; i < groupJsonArr.length(); i++) {

                                JSONObject jsonObject = groupJsonArr.getJSONObject(i);
                                ChatGroup chatGroup = new ChatGroup();
                                chatGroup.setGroupId(jsonObject.getString("chatGroupId"));
                                chatGroup.setName(jsonObject.getString("name"));
                                chatGroup.setImgPath("http://file.server.example/timestory" + jsonObject.getString("photoPath"));
                                chatGroup.setIntroduction(jsonObject.getString("introduction"));
                                chatGroup.setLatitude(jsonObject.getString("latitude"));
                                chatGroup.setLongitude(jsonObject.getString("longitude"));
                                searchList.add(chatGroup);
                            }
                            // The list is made visible before its adapter is set and the slide-in
                            // animation plays on it.
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(new HomeAdapter(getContext(), token, searchList,false));
                            YoYo.with(Techniques.SlideInLeft)
                                    .duration(500)
                                    .playOn(recyclerView);
                        }  else {
                            ToastUtil.toastShortMessage("没有数据");
                        }
                    } else {
                        ToastUtil.toastShortMessage(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failed request only runs the default handler; no toast appears and the search
                // list does not change.
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }



    /**
     * Set by the dialog's bind callback; onActivityResult draws the picked picture into it.
     */
    ImageButton ibSelectImg;
    /**
     * Kept after the dialog closes, so a later dialog's confirm check passes with this path until
     * another picture is picked.
     */
    private String picturePath;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99) {
            if (data != null) {
                picturePath = data.getStringExtra("image_Path");
                ibSelectImg.setImageBitmap(BitmapFactory.decodeFile(picturePath));

            }
        }
    }
}
