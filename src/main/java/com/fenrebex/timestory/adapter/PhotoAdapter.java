/*
 * Shows a list of image URLs as item_photo tiles in a RecyclerView, loading each bitmap
 * asynchronously with Phoenix. loadMore appends more URLs to the caller's list and refreshes both
 * the RecyclerView and a separate DataSetObservable.
 */
package com.fenrebex.timestory.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrebex.timestory.R;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;

import java.util.Collection;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
    private List<String> list;
    private Context mContext;
    private String accessToken;
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    /**
     * Keeps the caller's list reference, so loadMore adds to the same list the caller holds.
     */
    public PhotoAdapter(Context mContext, String accessToken, List<String> list) {
        this.list = list;
        this.mContext = mContext;
        this.accessToken = accessToken;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        Phoenix.with(mContext).setUrl(list.get(position))
                .setResult(new IResult<Bitmap>() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        // Drops late bitmaps for recycled holders. If a holder bound at position 2
                        // is rebound at 7 before the first load finishes, the bitmap for 2 arrives
                        // while getAdapterPosition() is 7, so it is ignored.
                        if (holder.getAdapterPosition() == position) {
                            holder.iv.setImageBitmap(bitmap);
                        }
                    }
                }).load();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends URLs, rebinds all rows, fires the separate observable, and returns this for
     * chaining.
     */
    public PhotoAdapter loadMore(Collection<String> strings) {
        list.addAll(strings);
        notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    public void notifyListDataSetChanged() {
        // Notifies only observers registered on this adapter's own DataSetObservable, not
        // RecyclerView.
        mDataSetObservable.notifyChanged();
    }

    class PhotoHolder extends RecyclerView.ViewHolder {
        private ImageView iv;

        public PhotoHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv_photo);
        }
    }

}
