/*
 * Shows a list of UserInfo profiles as rows with an avatar, a sex and age badge, distance, a
 * relative last-active time, nickname and signature. A button on each row opens UserInfoActivity
 * with the user's id and the access token. Distance is measured from the latitude and longitude
 * extras of the hosting Activity's intent. When isNearby is false, the distance and time views are
 * hidden. Because each position gets its own view type, RecyclerView does not reuse a holder
 * between positions, so state set on only some binds stays with its own row.
 */
package com.fenrebex.timestory.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.UserInfoActivity;
import com.fenrebex.timestory.model.UserInfo;
import com.fenrebex.timestory.utils.GetJuLiUtils;
import com.fenrebex.timestory.utils.GetTimeFormatText;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class Nearby1Adapter extends RecyclerView.Adapter<Nearby1Adapter.Nearby1Holder> {


    //参数
    private Context mContext;
    private List<UserInfo> list;
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    private  String accessToken;
    /**
     * When false, the distance and time views are made invisible on every bind, and no code path
     * in this adapter shows them again.
     */
    private boolean isNearby;

    public Nearby1Adapter(Context mContext, String  accessToken, List<UserInfo> list,boolean isNearby) {
        this.list = list;
        this.mContext = mContext;
        this.accessToken = accessToken;
        this.isNearby = isNearby;
    }


    /**
     * Returning the position makes every row a distinct view type, so each row gets its own holder
     * instead of a recycled one.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public Nearby1Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_nearby1, viewGroup, false);
        return new Nearby1Holder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull Nearby1Holder holder, int position) {
        if(!isNearby){
            holder.tvDistance.setVisibility(View.INVISIBLE);
            holder.tvTime.setVisibility(View.INVISIBLE);
        }

        // Assumes the adapter was built with an Activity context and reads its launching intent on
        // every bind. Missing extras default to 0.0.
        double latitude = ((Activity)mContext).getIntent().getDoubleExtra("latitude",0.0);
        double longitude = ((Activity)mContext).getIntent().getDoubleExtra("longitude",0.0);
        //UserInfo中有数据的话就设置数据
        if (list.get(position).getLatitude() != null && list.get(position).getLongitude() != null && !list.get(position).getLatitude().equals("null") && !list.get(position).getLongitude().equals("null")) {
            holder.tvDistance.setText(GetJuLiUtils.getDistance(Double.parseDouble(list.get(position).getLongitude()), Double.parseDouble(list.get(position).getLatitude()), longitude, latitude) + "km");
        }

        // The avatar is set in an asynchronous callback, so the bitmap appears after loading
        // finishes.
        Phoenix.with(mContext)
                .setUrl(list.get(position).getImgPath())
                .setResult(new IResult<Bitmap>() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        holder.imageView.setImageBitmap(bitmap);
                    }
                })
                .load();
        // Sex 0 tints the badge's background drawable blue with DARKEN and shows the male symbol.
        // Any other value shows the female symbol with no tint set.
        if(list.get(position).getSex() == 0){
            holder.tvSex.getBackground().setColorFilter(Color.parseColor("#6A92FD"), PorterDuff.Mode.DARKEN);
            holder.tvSex.setText("♂" + list.get(position).getAge() + "岁");
        }else {
            holder.tvSex.setText("♀" + list.get(position).getAge() + "岁");
        }
        // If the time text does not match this pattern, the exception is printed and tvTime keeps
        // whatever text it already had.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (list.get(position).getTime() != null) {
            try {
                Date date = simpleDateFormat.parse(list.get(position).getTime());
                holder.tvTime.setText(GetTimeFormatText.getTimeFormatText(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        holder.tvNickName.setText(list.get(position).getNickName());
        holder.tvDetail.setText(list.get(position).getPersonalSignature());

        holder.btnNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, UserInfoActivity.class).putExtra("userId",list.get(position).getUserId()).putExtra("token",accessToken));
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public Nearby1Adapter loadMore(Collection<UserInfo> collection) {

        list.addAll(collection);
        // Appends to the caller's list in place, rebinds every row, and returns this for chaining.
        notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }


    class Nearby1Holder extends RecyclerView.ViewHolder {

        RelativeLayout rlAd, rlNearby, rlItem;
        CircleImageView imageView;
        ImageView ivAd;
        Button btnNearby;
        TextView tvNickName, tvDetail, tvAd, tvDistance, tvTime, tvSex;

        public Nearby1Holder(@NonNull View v) {
            super(v);
            rlAd = v.findViewById(R.id.rl_ad);
            ivAd = v.findViewById(R.id.iv_ad);
            imageView = v.findViewById(R.id.iv_img);
            rlNearby = v.findViewById(R.id.rl_nearby);
            rlItem = v.findViewById(R.id.rl_item);
            btnNearby = v.findViewById(R.id.btn_nearBy1);
            tvNickName = v.findViewById(R.id.tv_nickName);
            tvDetail = v.findViewById(R.id.tv_detail);
            tvAd = v.findViewById(R.id.tv_ad);
            tvDistance = v.findViewById(R.id.tv_distance);
            tvTime = v.findViewById(R.id.tv_time);
            tvSex = v.findViewById(R.id.tv_sex);


        }
    }
}
