/*
 * Binds each round in a list of MeiLiList.DataBean to a card showing joined status, round number
 * taken from the item id, a cover image loaded by Glide with rounded corners, and a live countdown
 * to the item's second-round end time. Each holder owns one CountDownTimer, which is cancelled and
 * recreated on every bind, so a recycled row never keeps ticking for its old item. Tapping a card
 * opens VoteActivity with the item serialized under "meili" and the access token under "token".
 * loadMore appends to the list reference given to the constructor, then notifies both RecyclerView
 * and the adapter's own DataSetObservable.
 */
package com.fenrebex.timestory.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.VoteActivity;
import com.fenrebex.timestory.model.MeiLiList;
import com.fenrebex.timestory.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;

public class Msg3Adapter extends RecyclerView.Adapter<Msg3Adapter.Msg3Holder> {


    private Context mContext;
    /**
     * Each bound holder is added at most once, because the contains check skips holders that are
     * being rebound after recycling.
     */
    public List<Msg3Holder> myViewHolderList = new ArrayList<Msg3Holder>();
    public List<Integer> timeList = new ArrayList<>();
    private List<MeiLiList.DataBean> list;
    private Timer timer;
    /**
     * This observable is separate from RecyclerView's own observers and is fired only through
     * notifyListDataSetChanged.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    private String accessToken;

    public Msg3Adapter(Context mContext, String  accessToken, List<MeiLiList.DataBean> list) {
        this.list = list;
        this.mContext = mContext;
        this.accessToken = accessToken;
    }


    @NonNull
    @Override
    public Msg3Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_msg3, viewGroup, false);
        return new Msg3Holder(view);
    }


    /**
     * These fields are shared by all rows, so after a bind they hold only the values from the most
     * recent bind. Each unit is subtracted on its own, with no borrowing between units: a current
     * time of 05-10 12:30:15 and an end of 05-12 10:20:40 give days 2, hours -2, minutes -10 and
     * seconds 25.
     */
    private int days;
    private int hours;
    private int minutes;
    private int seconds;


    @Override
    public void onBindViewHolder(@NonNull Msg3Holder holder, int position) {

        holder.setPosition(position);

        holder.tvJoin.setText(list.get(position).isJoin() ? "已参与" : "未参与");
        holder.tvRound.setText("第" + list.get(position).getId() + "期");
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(20));
        Glide.with(mContext).load("http://file.example/timestory" + list.get(position).getCoverFilePath()).apply(options).into(holder.sp_tv);

        if (!myViewHolderList.contains(holder)) {
            myViewHolderList.add(holder);
        }

        // 获取开始和结束时间
        String startTime = TimeUtils.CurrentTime();
        String endTime = list.get(position).getSecondRoundEndTime();
        // Both strings lose their first five characters before splitting, and a string shorter
        // than five characters throws StringIndexOutOfBoundsException.
        String nowTime = startTime.substring(5);
        String endT = endTime.substring(5);
        Log.i("Activity-time", "onBindViewHolder: nowTime===" + nowTime + "====endTime====" + endT);
        // 日期 时间

        String[] now = TimeUtils.getSplit(nowTime);
        String[] end = TimeUtils.getSplit(endT);

        String nowDate = now[0];
        String endDate = end[0];
        String nowTime1 = now[1];
        String endTime1 = end[1];

        // 日期拆分
        String[] nowDay = TimeUtils.getDay(nowDate);
        String[] endDay = TimeUtils.getDay(endDate);
        String[] nowTimes = TimeUtils.getHour(nowTime1);
        String[] endTimes = TimeUtils.getHour(endTime1);

        // 月
        String m1 = nowDay[0];
        int m2 = Integer.parseInt(endDay[0]);
        int mm = m2 - Integer.parseInt(m1);
        // Only the month numbers are compared here, so the year plays no part in choosing the zero
        // branch.
        if (mm < 0) {
            days = 0;
            hours = 0;
            minutes = 0;
            seconds = 0;
        } else {

            // 天
            String d1 = nowDay[1];
            int d2 = Integer.parseInt(endDay[1]);
            days = d2 - Integer.parseInt(d1);


            // 小时
            String h1 = nowTimes[0];
            int h2 = Integer.parseInt(endTimes[0]);
            hours = h2 - Integer.parseInt(h1);


            // 分钟
            String mi1 = nowTimes[1];
            int mi2 = Integer.parseInt(endTimes[1]);
            minutes = mi2 - Integer.parseInt(mi1);


            // 秒
            String s1 = nowTimes[2];
            int s2 = Integer.parseInt(endTimes[2]);
            seconds = s2 - Integer.parseInt(s1);
        }

        // The whole dates are compared, so an end in a later month or year counts in full.
        int totalTime = (int) (TimeUtils.timeDifference(startTime, endTime) / 1000);


        // A total of zero or less makes CountDownTimer call onFinish right away, so the row shows
        // the ended text. The countdown of the item this holder showed before is stopped first.
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }
        holder.countDownTimer = new CountDownTimer((long) totalTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining time is split by successive remainders: 90,061,000 ms gives 1 day,
                // then 3,661,000 ms left gives 1 hour, then 61,000 ms gives 1 minute and 1 second.
                long day = millisUntilFinished / (24 * 60 * 60 * 1000);
                long hour = (millisUntilFinished - day * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
                long minute = (millisUntilFinished - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000) / (60 * 1000);
                long second = (millisUntilFinished - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;

                holder.tvStartTime.setText("活动时间:" + day + "天" + hour + "时" + minute + "分" + second + "秒");

            }

            @Override
            public void onFinish() {
                holder.tvStartTime.setText("活动结束");
            }
        }.start();


        // The listener is replaced on every bind, so a recycled card opens the item it currently
        // shows.
        holder.rlMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The position used is the one captured at bind time.
                bundle.putSerializable("meili",list.get(position));
                mContext.startActivity(new Intent(mContext,VoteActivity.class).putExtras(bundle).putExtra("token",accessToken));
            }
        });
    }

    // Decrements the given time by one second, returning [days, hours, minutes, seconds]
    private List<Integer> CountDown(int days, int hours, int minutes, int seconds) {
        seconds--;
        if (seconds < 0) {
            seconds = 59;
            minutes--;
            if (minutes < 0) {
                minutes = 59;
                hours--;
                if (hours < 0 ) {
                    hours = 23;
                    days--;
                    if(days < 0) {
                        days = 0;
                        hours = 0;
                        minutes = 0;
                        seconds = 0;
                    }
                }
            }

        }
        List<Integer> countList = new ArrayList<>();
        countList.add(days);
        countList.add(hours);
        countList.add(minutes);
        countList.add(seconds);
        return countList;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public Msg3Adapter loadMore(Collection<MeiLiList.DataBean> collection) {

        // The caller's list is changed in place. The full rebind cancels and restarts every
        // visible row's countdown from the current clock, and returning this allows chained calls.
        list.addAll(collection);
        notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }



    /**
     * The holder keeps its own countdown so that the next bind can cancel it before starting a new
     * one.
     */
    class Msg3Holder extends RecyclerView.ViewHolder {


        TextView tvJoin, tvStartTime, tvEndTime, tvRunning, tvRound;
        private final ImageView sp_tv;

        RelativeLayout rlMsg;
        int position;
        CountDownTimer countDownTimer;

        public void setPosition(int position) {
            this.position = position;
        }

        public Msg3Holder(@NonNull View v) {
            super(v);

            tvJoin = v.findViewById(R.id.tv_join);
            tvStartTime = v.findViewById(R.id.tv_startTime);
            tvEndTime = v.findViewById(R.id.tv_endTime);

            tvRunning = v.findViewById(R.id.tv_running);
            tvRound = v.findViewById(R.id.tv_round);

            rlMsg = v.findViewById(R.id.rl_msg3);
            sp_tv = v.findViewById(R.id.sp_tv);


        }
    }
}
