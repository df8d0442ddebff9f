/*
 * Shows topic cards with an image, a theme, a visit count and a join count. Tapping a card does
 * two things. It posts the topic id to the addVisit endpoint with the access token and does not
 * wait for the reply. It then opens TopicActivity with the Topic object and the token. Pages are
 * added through loadMore, which appends to the list passed in.
 */
package com.fenrebex.timestory.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.TopicActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.Topic;
import com.fenrebex.timestory.utils.JsonUtil;
import com.coorchice.library.SuperTextView;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.HttpEntity;

import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Msg2Adapter extends RecyclerView.Adapter<Msg2Adapter.Msg2Holder> {
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    private Context mContext;
    private List<Topic> list;
    /**
     * The token is sent both as the "token" header on the visit request and as the "token" extra
     * to TopicActivity.
     */
    private String accessToken;

    public Msg2Adapter(Context mContext, String accessToken, List<Topic> list) {
        this.list = list;
        this.mContext = mContext;
        this.accessToken = accessToken;
    }

    @Override
    public Msg2Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg2, parent, false);
        return new Msg2Holder(view);
    }

    @Override
    public void onBindViewHolder(final Msg2Holder holder, final int position) {

        // The image loads asynchronously through Phoenix. By the time it arrives, the holder may
        // have been recycled for another row.
        Phoenix.with(mContext).setUrl(list.get(position).getImgPath()).setResult(new IResult<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                // The bitmap is applied only if the holder still sits at the position it was bound
                // for. Otherwise an old row's image would land on a newer row.
                if (holder.getAdapterPosition() == position) {
                    holder.imageView.setDrawable(bitmap);
                }
            }
        }).load();
        holder.tvTitle.setText(list.get(position).getTheme());
        // The counts come from the Topic as loaded. The addVisit post on click does not update
        // them in this list.
        holder.tvVisitNum.setText(list.get(position).getVisitNum() + "人来访");
        holder.tvJoinNum.setText(list.get(position).getJoinNum() + "人参与");
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject object = new JSONObject();
                try {
                    // If the put fails, the exception is only printed and an empty body is still
                    // posted.
                    object.put("topicId", list.get(position).getTopicId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpEntity entity = JsonUtil.Json2Entity(object);
                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("token", accessToken);
                // The bare JsonHttpResponseHandler discards the response. TopicActivity starts
                // right away, whether or not the visit was recorded.
                client.post(mContext, "https://api.backend.example/timestory/app/topic/addVisit", entity, Constants.contentType, new JsonHttpResponseHandler());
                Bundle bundle = new Bundle();
                // putSerializable requires Topic to be Serializable. TopicActivity reads it back
                // under "topicInfo".
                bundle.putSerializable("topicInfo", list.get(position));
                mContext.startActivity(new Intent(mContext, TopicActivity.class).putExtras(bundle).putExtra("token", accessToken));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Msg2Holder extends RecyclerView.ViewHolder {

        /**
         * The image is shown on a SuperTextView through setDrawable, not on an ImageView.
         */
        private SuperTextView imageView;
        private TextView tvTitle;
        private TextView tvVisitNum;
        private TextView tvJoinNum;
        private LinearLayout ll;

        public Msg2Holder(View view) {
            super(view);
            ll = (LinearLayout) view.findViewById(R.id.ll);
            imageView = (SuperTextView) view.findViewById(R.id.iv_img);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvVisitNum = (TextView) view.findViewById(R.id.tv_visitNum);
            tvJoinNum = (TextView) view.findViewById(R.id.tv_joinNum);
        }
    }

    /**
     * Appends the page to the end of the shared list and redraws all rows with
     * notifyDataSetChanged, then fires the private observable.
     */
    public Msg2Adapter loadMore(Collection<Topic> collection) {
        list.addAll(collection);
        notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }
}
