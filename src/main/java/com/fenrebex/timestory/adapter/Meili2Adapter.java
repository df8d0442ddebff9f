/*
 * Backs a ranking list in which each row shows its place, an avatar loaded through Phoenix, a nick
 * name and a time from the MeiLiTimeRank at that position. getView reuses rows through a
 * ViewHolder stored as the view tag. The list is held by reference, not copied.
 */
package com.fenrebex.timestory.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.model.MeiLiTimeRank;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;

import java.util.List;

/**
 * The user ranking of a lucky draw in item_meili2 rows: place, avatar, name and vote time.
 */
public class Meili2Adapter extends BaseAdapter {
    /**
     * Used for Phoenix image loads, while inflation uses the parent's context.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<MeiLiTimeRank> list;

    public Meili2Adapter(Context mContext, List<MeiLiTimeRank> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // The inflater is created lazily from the parent's context the first time a row is
            // built and is then kept for later rows.
            if (mLayoutInflater == null) {
                mLayoutInflater = LayoutInflater.from(parent.getContext());
            }
            convertView = mLayoutInflater.inflate(R.layout.item_meili2, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvRank = (TextView) convertView.findViewById(R.id.tv_rank);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.tvNickName = (TextView) convertView.findViewById(R.id.tv_nickName);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The place comes from list order, not from the data: position 0 shows 1 and position 4
        // shows 5, so the list must already be sorted by rank.
        viewHolder.tvRank.setText(String.valueOf(position + 1));
        // The image is set in a callback rather than directly; the final viewHolder lets that
        // callback reach this row's ImageView.
        Phoenix.with(mContext).setUrl(list.get(position).getImgPath()).setResult(new IResult<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                viewHolder.imageView.setImageBitmap(bitmap);
            }
        }).load();
        viewHolder.tvNickName.setText(list.get(position).getNickName());
        viewHolder.tvTime.setText(list.get(position).getTime());
        return convertView;
    }

    /**
     * Caches the four child views of one row so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        private TextView tvRank;
        private ImageView imageView;
        private TextView tvNickName;
        private TextView tvTime;
    }
}
