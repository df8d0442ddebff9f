/*
 * Shows a grid of image URLs and opens a full-screen preview when one is tapped. Binding loads
 * each bitmap asynchronously. The click handler measures the tapped view's size and window
 * position, subtracts the status bar height from getStatusHeight, and passes the result with the
 * tapped index to ImagePreviewActivity.
 */
package com.fenrebex.timestory.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrebex.timestory.R;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.preview.ImagePreviewActivity;

import java.util.Collection;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

    private List<String> list;
    private Context mContext;
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public ImageAdapter(Context mContext, List<String> list) {
        this.list = list;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ImageAdapter.ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
        return new ImageHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageAdapter.ImageHolder holder, final int position) {
        Phoenix.with(mContext).setUrl(list.get(position)).setResult(new IResult<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                // A bitmap that arrives after the holder was rebound to another position is
                // dropped, so recycled cells keep the correct image.
                if (holder.getAdapterPosition() == position) {
                    holder.imageView.setImageBitmap(result);
                }
            }
        }).load();
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageInfo info = new ImageInfo();
                // The tapped view's size and window position go into the ImageInfo stored under
                // IMAGE_INFO, and the bound position goes under CURRENT_ITEM.
                info.imageViewWidth = holder.imageView.getWidth();
                info.imageViewHeight = holder.imageView.getHeight();
                int[] location = new int[2];
                holder.imageView.getLocationInWindow(location);
                info.imageViewX = location[0];
                // Window coordinates include the status bar, so its height is subtracted. For
                // example, a view at window y 400 with a 72 px status bar gives imageViewY 328. If
                // getStatusHeight fails it returns -1, and the value becomes 401.
                info.imageViewY = location[1] - getStatusHeight(mContext);
                Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("IMAGE_INFO", info);
                bundle.putInt("CURRENT_ITEM", position);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Reads the status bar height by reflection: the status_bar_height field of the platform's
     * internal dimen class gives a resource id, which is then converted to pixels. Any exception
     * is logged and -1 is returned.
     */
    private int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
        }
    }

    /**
     * Adds to the caller's list in place, redraws everything, fires the private observable and
     * returns this.
     */
    public ImageAdapter loadMore(Collection<String> moreList) {
        this.list.addAll(moreList);
        notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

}
