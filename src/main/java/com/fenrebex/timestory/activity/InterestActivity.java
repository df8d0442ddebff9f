/*
 * Lets the user pick interests. Two chained POST requests first load the user's saved hobbies and
 * then the grouped catalogue. Only after both succeed does initUI attach adapters to three lists
 * (selected row, catalogue grid, group navigation) and wire the save button. The token from the
 * launching intent is sent as a header on every request. The catalogue is flattened so each group
 * adds a label entry followed by its hobbies, and each navigation entry records where its label
 * sits in that flattened list. Saving posts the ids in selectList together with the IM login user
 * id.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.InterestAdapter;
import com.fenrebex.timestory.adapter.InterestNavigationAdapter;
import com.fenrebex.timestory.adapter.InterestSelectAdapter;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.Interest;
import com.fenrebex.timestory.model.InterestNavigation;
import com.fenrebex.timestory.utils.JsonUtil;
import com.fenrebex.timestory.utils.NewStaggeredGridLayoutManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestActivity extends BaseActivity {

    /**
     * S, A and N are the selected row, the catalogue grid and the group navigation list, matching
     * the adapters set in initUI.
     */
    private RecyclerView recyclerViewS,recyclerViewA,recyclerViewN;

    /**
     * selectList is created in initUI and shared by reference with InterestSelectAdapter. The save
     * handler reads this same object at click time, so it sends whatever the list holds then.
     */
    private List<Interest> selectList;
    private List<Interest> allList;
    private List<InterestNavigation> navigationList;
    /**
     * initList holds the user's saved hobbies from getUserHobby and is handed to the catalogue
     * adapter. allList and navigationList are filled by initList(). All three stay null until
     * their request succeeds.
     */
    private List<Interest> initList;
    private Button btnSave;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerViewS = findViewById(R.id.rv_select);
        recyclerViewA = findViewById(R.id.rv_all);
        recyclerViewN = findViewById(R.id.rv_navigation);
        btnSave = findViewById(R.id.btn_save);

        // This is null if the intent carries no "token" extra, and it is still passed as the token
        // header on all three requests.
        token = getIntent().getStringExtra("token");

        recyclerViewN.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewS.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // A three-column vertical staggered grid for the catalogue, where group labels and hobbies
        // share one item sequence.
        recyclerViewA.setLayoutManager(new NewStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // Starts the chain getInterest, then initList(), then initUI(). The adapters and the save
        // listener stay unset until both requests return code 200.
        getInterest();
    }
    /**
     * Must run only after allList, navigationList and initList are filled, because the adapters
     * are built from them. initList() calls it at the end of its success path.
     */
    public void initUI() {
        // Tapping the view with id rl scrolls the catalogue back to index 0, which is the first
        // group label.
        findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewA.smoothScrollToPosition(0);
            }
        });
        selectList = new ArrayList<>();
        // The select adapter gets the catalogue view and is then passed into the catalogue adapter
        // along with initList, so the two lists are linked through these constructor arguments.
        InterestSelectAdapter selectAdapter = new InterestSelectAdapter(selectList, recyclerViewA);
        recyclerViewS.setAdapter(selectAdapter);
        recyclerViewA.setAdapter(new InterestAdapter(allList,selectAdapter,initList));
        recyclerViewN.setAdapter(new InterestNavigationAdapter(navigationList, recyclerViewA));

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                // With nothing selected the loop is skipped and an empty hobbyIdList is sent. Ids
                // go out in selectList order, and any duplicate entries are sent as they are.
                if (selectList.size() > 0){
                    for (int i = 0; i < selectList.size(); i++) {
                        Interest interest = selectList.get(i);
                        int hobbyId = interest.getHobbyId();
                        jsonArray.put(hobbyId);
                    }
                }
                try {
                    jsonObject.put("hobbyIdList",jsonArray);
                    // Integer.parseInt requires the IM login user id to be a decimal integer
                    // string. Otherwise it throws NumberFormatException, which this JSONException
                    // catch does not cover.
                    jsonObject.put("userId", Integer.parseInt(TIMManager.getInstance().getLoginUser()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpEntity entity = JsonUtil.Json2Entity(jsonObject);
                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("token", token);
                client.post(InterestActivity.this,"https://api.backend.example/timestory/app/hobby/updateUserHobby",entity,Constants.contentType,new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // The server msg is shown whatever the response code, since this
                            // handler makes no code check.
                            ToastUtil.toastShortMessage(response.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void getInterest() {
        // Created before the request; the success callback appends one non-label Interest per
        // item, built from hobbyId and hobbyName.
        initList = new ArrayList<>();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(InterestActivity.this,"https://api.backend.example/timestory/app/hobby/getUserHobby",null,Constants.contentType,new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // Any other code shows the server msg and stops the chain, so the catalogue is
                    // never requested and no adapters are attached. A missing field throws
                    // JSONException, which is only printed.
                    if (code == 200) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Interest interest = new Interest();
                            interest.setLabel(false);
                            interest.setHobbyId(jsonObject.getInt("hobbyId"));
                            interest.setName(jsonObject.getString("hobbyName"));
                            initList.add(interest);
                        }
                        initList();
                    }else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    private void initList() {
        // Both lists are recreated here and filled in the callback; initUI reads them afterwards.
        allList = new ArrayList<>();
        navigationList = new ArrayList<>();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(InterestActivity.this,"https://api.backend.example/timestory/app/hobby/List",null,Constants.contentType,new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 200) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        // index in allList, used so navigation entries can jump to their group header
                        int position = 0;
                        // Flattening example: group A with 2 hobbies and group B with 3 give
                        // allList [A, a1, a2, B, b1, b2, b3]. Position is 0 for A, 1 after its
                        // label and 3 after its two hobbies, so B's navigation entry gets 3.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Interest groupLabel = new Interest();
                            // Label entries set the boolean flag to true and store the group name
                            // as label text. Hobby entries leave the flag false and carry an id
                            // and a name instead.
                            groupLabel.setLabel(true);
                            groupLabel.setLabel(jsonObject.getString("name"));
                            InterestNavigation navigation = new InterestNavigation();
                            navigation.setName(groupLabel.getLabel());
                            navigation.setPosition(position);
                            navigationList.add(navigation);
                            position++;
                            allList.add(groupLabel);
                            JSONArray array = jsonObject.getJSONArray("hobbyList");
                            for (int j = 0; j < array.length(); j++) {
                                // Incremented once per hobby, so position always equals
                                // allList.size() just before the next group label is added.
                                position++;
                                JSONObject obj = array.getJSONObject(j);
                                Interest interest = new Interest();
                                interest.setHobbyId(obj.getInt("id"));
                                interest.setLabel(false);
                                interest.setName(obj.getString("name"));
                                allList.add(interest);
                            }
                        }
                        // The only call site of initUI, reached once allList and navigationList
                        // are complete.
                        initUI();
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
