/*
 * Shows a voting screen where the user spends a points balance on an entry identified by the
 * "meili" extra. onCreate starts four independent POST requests, all carrying the intent's token
 * header: the balance, the round-one entries, the final ranking list and the vote tally. Only a
 * successful balance reply calls initUI, which wires the minus, plus and vote buttons and starts
 * two countdowns, so none of the buttons respond before that reply arrives. The round-one reply
 * then chains the vote-qualification request, which restyles the rows of the first list. Replies
 * can return in any order, and most handlers only show the server's msg on a non-200 code.
 */
package com.fenrebex.timestory.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.MeiLi1Adapter;
import com.fenrebex.timestory.adapter.Meili2Adapter;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.MeiLiList;
import com.fenrebex.timestory.model.MeiLiTimeRank;
import com.fenrebex.timestory.model.Round1;
import com.fenrebex.timestory.utils.JsonUtil;
import com.fenrebex.timestory.utils.NoScrollListView;
import com.fenrebex.timestory.utils.TimeUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *美丽值投票界面
 */
public class VoteActivity extends BaseActivity {
    private Button btnReduce,btnPlus,btnVote;
    private EditText et;
    NoScrollListView listView1,listView2;
    /**
     * num holds the remaining points balance and textNum the last value parsed from the input
     * field; the three button listeners share both, and a successful vote lowers num.
     */
    private int num,textNum;
    private String token;
/**
 * Read from the intent in onCreate and used by every request for its luckDrawId, so it must be
 * non-null before the requests are built.
 */
private MeiLiList.DataBean meiLiList;
    private List<Round1> round1List;

    private List<MeiLiTimeRank> round2List;
    private TextView tvRule,tvRound1,tvRound2,tvRound2Rank;//游戏规则和时间
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote);

        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoteActivity.this.finish();
            }
        });
        btnReduce=findViewById(R.id.btn_reduce);
        btnPlus=findViewById(R.id.btn_plus);
        btnVote=findViewById(R.id.btn_vote);
        et=findViewById(R.id.et_meili);
        listView1=findViewById(R.id.lv1);
        listView2=findViewById(R.id.lv2);
        tvRule=findViewById(R.id.tv_gameRule);
        tvRound1=findViewById(R.id.tv_round1);
        tvRound2=findViewById(R.id.tv_round2);
        tvRound2Rank=findViewById(R.id.tv_ruond2Rank);

        // Both extras are read before any request starts, because every request sends the token
        // header and most bodies need meiLiList's id.
        token=getIntent().getStringExtra("token");
        meiLiList= (MeiLiList.DataBean) getIntent().getSerializableExtra("meili");
        // These four calls only enqueue asynchronous requests, so nothing after them can rely on
        // their results having arrived.
        getMeiLiNum();
        getRound1Msg();
        getRound2Msg();//最终top3

        getRound2Rank();//投票排名

    }

    /**
     * Called only from the balance reply, after the field already holds num, so it runs once per
     * successful balance load.
     */
    public void initUI( ){

        tvRule.setText(meiLiList.getGameRule());

        /**活动时间处理*/
        String time = TimeUtils.CurrentTime();
        // Both timers count from the same current-time string, so the two labels stay in step
        // relative to each other.
        startCountDown(time,meiLiList.getFirstRoundEndTime(),tvRound1);//美丽之星
        startCountDown(time,meiLiList.getSecondRoundEndTime(),tvRound2);//最终top3

        // Parses back the text set just before initUI was called, so num keeps the balance the
        // server returned.
        num=Integer.valueOf(et.getText().toString());//点数剩余的数量

        //至少投1票
        btnReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field counts as 0; a value of 0 or 1 stays unchanged, so the minus
                // button never goes below 1, e.g. 2 becomes 1 but 1 stays 1.
                textNum=et.getText().length()==0?0:Integer.parseInt(et.getText().toString());
                if (textNum-1>0){
                    textNum--;
                    et.setText(String.valueOf(textNum));
                }
            }
        });

        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textNum=et.getText().length()==0?0:Integer.parseInt(et.getText().toString());
                    // Increments while the next value stays under num and otherwise snaps to num,
                    // e.g. with num 5, 3 becomes 4 and 4 becomes 5. A value above num is pulled
                    // down to num, while a negative value is left unchanged.
                    if (textNum>=0&&textNum+1<num){
                        textNum++;
                    et.setText(String.valueOf(textNum));
                }else if (textNum>=0&&textNum+1>=num){
                        textNum=num;
                        et.setText(String.valueOf(textNum));
                }
            }
        });

        btnVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            textNum=et.getText().length()==0?0:Integer.parseInt(et.getText().toString());

                // Only a value from 1 up to the current balance sends a request; anything else,
                // including an empty field, is ignored silently.
                if (textNum>0 && textNum<=num){
                    JSONObject object=new JSONObject();
                    try {
                        // The body pairs the chosen point count with the id of the entry that came
                        // with the intent.
                        object.put("charm",textNum);
                        object.put("luckDrawId",meiLiList.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HttpEntity entity=JsonUtil.Json2Entity(object);
                    AsyncHttpClient client=new AsyncHttpClient();
                    client.addHeader("token", token);
                    client.post(VoteActivity.this, "https://api.votes.example/timestory/app/luckDraw/voteCharm", entity, Constants.contentType, new JsonHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                int  code=response.getInt("code");
                                if (code==200){//成功
                                    // Only num changes here; the field keeps its text. With num 10
                                    // and a vote of 4, num becomes 6 while the field still shows
                                    // 4, so the next plus press yields 5.
                                    num=num-textNum;//投票后剩余总数

                                    ToastUtil.toastShortMessage("投票成功");
                                }else {
                                    ToastUtil.toastShortMessage(response.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // Shows the HTTP status and the parsed error body, which may print as
                            // null when the server sent no JSON.
                            ToastUtil.toastShortMessage("code:"+statusCode+"error:"+errorResponse);

                        }
                    });
                }
            }
        });

    }

    /**获取美丽值*/
    private void getMeiLiNum() {
        AsyncHttpClient client=new AsyncHttpClient();
        client.addHeader("token", token);
        // The request has no body; the token header alone tells the server whose balance to
        // return.
        client.post(this, "https://api.votes.example/timestory/app/user/getCharm", null, Constants.contentType, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int  code=response.getInt("code");
                    if (code==200){//成功
                        // The balance goes into num and the field, so the first vote can spend the
                        // whole balance unless the user lowers it.
                        num=response.getInt("data");
                        et.setText(String.valueOf(num));

                    initUI( );
                    }else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**第一轮: */
    private void getRound1Msg() {
        // The list is recreated on every call, so entries from an earlier reply are not carried
        // over.
        round1List=new ArrayList<>();
        JSONObject object=new JSONObject();
        try {
            object.put("luckDrawId",meiLiList.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity=JsonUtil.Json2Entity(object);
        AsyncHttpClient client=new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(this, "https://api.votes.example/timestory/app/luckDraw/getPrizeList", entity, Constants.contentType, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int  code=response.getInt("code");
                    if (code==200){//成功
                        JSONArray array=response.getJSONArray("data");
                        Log.i("data===========", "onSuccess: ==================" +response.toString());

                        for (int i=0;i<array.length();i++){
                            JSONObject o=array.getJSONObject(i);
                            Round1 round1=new Round1();
                            round1.setId(o.getString("id"));                         //String 投票箱ID
                            // The relative photoPath from the server is appended to a fixed
                            // file-server base to form the full image address.
                            round1.setPhotoPath("http://file.votes.example/timestory"+o.getString("photoPath"));//String投票箱图片路径
                            round1.setName(o.getString("name"));                     //String名称
                            round1.setIntroduction(o.getString("introduction"));     //String描述
                            round1.setUrl(o.getString("url"));                       //String链接

                            round1List.add(round1);
                        }

                        // The adapter gets the token and the entry id as well as the rows.
                        listView1.setAdapter(new MeiLi1Adapter(VoteActivity.this,token,round1List,meiLiList.getId()));

                        /**获取投票资格*/
                        getVoteQualification();

                    }else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**Top3*/
    private void getRound2Msg() {
        round2List=new ArrayList<>();
        JSONObject object=new JSONObject();
        try {
            object.put("luckDrawId",meiLiList.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity=JsonUtil.Json2Entity(object);
        AsyncHttpClient client=new AsyncHttpClient();
        client.addHeader("token", token);
        // Has no onFailure override, so a transport error leaves the second list empty without a
        // message.
        client.post(this, "https://api.votes.example/timestory/app/luckDraw/getUserRank", entity, Constants.contentType, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int  code=response.getInt("code");
                    if (code==200){//成功
                        JSONArray array=response.getJSONArray("data");
                        for (int i=0;i<array.length();i++){
                            JSONObject o=array.getJSONObject(i);
                            MeiLiTimeRank rank=new MeiLiTimeRank();
                            // The server's name field fills nickName, and voteTime is kept as the
                            // raw string the server sends.
                            rank.setNickName(o.getString("name"));
                            rank.setImgPath("http://file.votes.example/timestory"+o.getString("photoPath"));
                            rank.setTime(o.getString("voteTime"));

                            round2List.add(rank);
                        }
                        // Each reply replaces the adapter with one built from the list made fresh
                        // at the start of this call.
                        listView2.setAdapter(new Meili2Adapter(VoteActivity.this,round2List));

                    }else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**获取投票资格*/
    private void getVoteQualification() {
        JSONObject object=new JSONObject();
        /**获取投票标识*/
        try {
            object.put("luckDrawId",meiLiList.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity=JsonUtil.Json2Entity(object);
        AsyncHttpClient client=new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(this, "https://api.votes.example/timestory/app/luckDraw/getQualifications", entity, Constants.contentType, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int  code=response.getInt("code");
                    if (code==200){//成功
                        int status=response. getInt("data"); //状态值 2：已投票   0：无资格    1：可投票
                        // Status 1 leaves the rows as the adapter drew them; only 0 and 2 change
                        // them.
                        if (status==0||status==2){
                            for (int i=0;i<round1List.size();i++){
                                // The loop runs over the data count, using each child view of the
                                // list in order and its btn_vote button.
                                Button btn=listView1.getChildAt(i).findViewById(R.id.btn_vote);

                                btn.setText(status==0?"无资格":"已投票");
                                // Making the button unclickable and relabelling it leaves the row
                                // on screen but stops further taps on it.
                                btn.setClickable(false);

                                if (status==0){
                               // For status 0 the row's ll_vote background is tinted with a
                               // half-transparent black, since the alpha byte 0x55 sits well below
                               // 0xFF.
                               View view= listView1.getChildAt(i).findViewById(R.id.ll_vote);
                               view.getBackground().setTint(Color.parseColor("#55000000"));
                                }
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



    /**投票排行榜*/
    private void getRound2Rank() {
        JSONObject object=new JSONObject();
        try {
            object.put("luckDrawId",meiLiList.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity=JsonUtil.Json2Entity(object);
        AsyncHttpClient client=new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(this, "https://api.votes.example/timestory/app/luckDraw/getPrizeRank", entity, Constants.contentType, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int  code=response.getInt("code");
                    if (code==200){//成功
                        String str="";
                        JSONArray array=response.getJSONArray("data");
                        for (int i=0;i<array.length();i++){
                            JSONObject o=array.getJSONObject(i);
                            // Builds one line of name:votes pairs, each followed by a space, e.g.
                            // A with 3 and B with 5 gives "A:3 B:5 ".
                            str+=o.getString("name") +":"+o.getInt("voteNumber")+" ";
                        }
                        tvRound2Rank.setText(str);//姓名：票数

                    }else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs a one-second countdown on the given label from the time gap between startTime and
     * endTime, then shows the end text.
     */
    public  void startCountDown( String startTime, String endTime ,  final TextView textView){

        // The difference is taken from the full strings before they are trimmed, and
        // CountDownTimer treats it as milliseconds.
        long total = TimeUtils.timeDifference(startTime, endTime);
        // Drops the first five characters of each string, leaving the part that getSplit splits
        // into a date and a time of day.
        startTime=startTime.substring(5);
        endTime=endTime.substring(5);

        Log.i("Activity-time", "onBindViewHolder: nowTime==="+startTime+"====endTime===="+endTime);

        //美丽之星--- 活动时间
        String[] oneTime=TimeUtils.getSplit(startTime);
        String[] twoTime=TimeUtils.getSplit(endTime);

        String time01=oneTime[0];
        String time02=twoTime[0];//日期

        String dayTime01=oneTime[1];//时间
        String dayTime02=twoTime[1];//时间

        // Each date part gives a month and a day, and each time part gives hours, minutes and
        // seconds, all parsed as strings.
        String[] day01=TimeUtils.getDay(time01);//[月, 日]
        String[] day02=TimeUtils.getDay(time02);

        String[] hour01=TimeUtils.getHour(dayTime01);//[时, 分, 秒]
        String[] hour02=TimeUtils.getHour(dayTime02);

        //2个时间点的差
        int day=0;
        int hou=0;
        int min=0;
        int sec=0;
        // If the end month number is below the current one, all four differences stay 0; otherwise
        // each field is simply subtracted, so a difference can be negative.
        if (Integer.parseInt(day02[0])-Integer.parseInt(day01[0])<0){
            // 结束月份早于当前月份：不倒计时
        }else {
            day=Integer.parseInt(day02[1])-Integer.parseInt(day01[1]);
            hou=Integer.parseInt(hour02[0])-Integer.parseInt(hour01[0]);
            min=Integer.parseInt(hour02[1])-Integer.parseInt(hour01[1]);
            sec=Integer.parseInt(hour02[2])-Integer.parseInt(hour01[2]);
        }

        // A timer is built and started on every call, and it keeps running after the activity is
        // finished.
        new CountDownTimer(total,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining milliseconds into days, hours, minutes and seconds, e.g.
                // 90,061,000 ms gives day 1, hour 25 minus 24 = 1, minute 1501 minus 1440 minus 60
                // = 1, second 90061 minus 86400 minus 3600 minus 60 = 1.
                long day=millisUntilFinished/(24*60*60*1000);
                long hour=(millisUntilFinished)/(60*60*1000)-day*24;
                long min=((millisUntilFinished)/(60*1000))-(day*24*60)-hour*60;
                long s= (millisUntilFinished/1000)-(day*24*60*60)-(hour*60*60)-(min*60);
                textView.setText(  "活动时间:" + day + "天" + hour + "时" + min + "分" + s + "秒");
            }

            @Override
            public void onFinish() {
                // Replaces the countdown text once the time is up; a zero or negative total
                // reaches this without a visible tick.
                textView.setText("活动结束");

            }
        }.start();

    }
}
