/*
 * Fills list rows for one luck-draw round. Each row shows a 1-based rank, a photo loaded
 * asynchronously through Phoenix, a name and an introduction. Tapping the row area opens
 * WebActivity with the item's url. Tapping the photo opens PhotoViewActivity with the photo path.
 * The vote button posts the round id and the item's id to the votePrize endpoint with the access
 * token as a header. On a success code it relabels that button and greys out and disables the vote
 * buttons of every row then on screen.
 */
package com.fenrebex.timestory.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.PhotoViewActivity;
import com.fenrebex.timestory.activity.WebActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.Round1;
import com.fenrebex.timestory.utils.JsonUtil;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeiLi1Adapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Round1> list;
    private String accessToken;
    /**
     * This is the luck-draw id sent as luckDrawId with every vote from this adapter.
     */
    private int id;

    public MeiLi1Adapter(Context mContext,String accessToken, List<Round1> list,int id) {
        this.list = list;
        this.mContext = mContext;
        this.accessToken = accessToken;
        this.id = id;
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // The inflater is created from the parent's context the first time a row is inflated,
            // then reused.
            if (mLayoutInflater == null) {
                mLayoutInflater = LayoutInflater.from(parent.getContext());
            }
            convertView = mLayoutInflater.inflate(R.layout.item_meili1, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.web_r = (RelativeLayout) convertView.findViewById(R.id.web_r);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_meili1);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvIntroduction = (TextView) convertView.findViewById(R.id.tv_introduction);
            viewHolder.btnVote = (Button) convertView.findViewById(R.id.btn_vote);
            // The holder is stored as the view's tag so recycled rows skip the findViewById
            // lookups in the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Ranks are 1-based, so position 0 shows "1" and position 4 shows "5".
        viewHolder.tvTitle.setText(String.valueOf(position+1));
        // The bitmap arrives later in the callback and is set on the holder captured at bind time.
        Phoenix.with(mContext).setUrl(list.get(position).getPhotoPath()).setResult(new IResult<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                viewHolder.imageView.setImageBitmap(bitmap);
            }
        }).load();
        viewHolder.tvName.setText(list.get(position).getName());
        viewHolder.tvIntroduction.setText(list.get(position).getIntroduction());
        // Each listener is set again on every bind and captures the final position, so a recycled
        // view always opens the entry it currently shows.
        viewHolder.web_r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", list.get(position).getUrl());
                mContext.startActivity(intent);
            }
        });
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Intent intent = new Intent(mContext, PhotoViewActivity.class);
                intent.putExtra("photo", list.get(position).getPhotoPath());
                mContext.startActivity(intent);
            }
        });
        viewHolder.btnVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a put fails, the exception is only printed and the request is still sent with
                // whatever fields were already set.
                JSONObject object = new JSONObject();
                try {
                    object.put("luckDrawId", id);
                    object.put("prizeId", list.get(position).getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON is turned into a request entity by JsonUtil and sent with
                // Constants.contentType.
                HttpEntity entity = JsonUtil.Json2Entity(object);
                AsyncHttpClient client = new AsyncHttpClient();
                // The server receives the access token under the header name "token", not as a
                // body field.
                client.addHeader("token", accessToken);
                client.post(mContext, "https://api.backend.example/timestory/app/luckDraw/votePrize", entity, Constants.contentType, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // Only a "code" of 200 in the response body counts as success. Any
                            // other code shows the body's "msg" as a short toast instead.
                            if (response.getInt("code") == 200) {
                                viewHolder.btnVote.setText("已投票");
                                    // Disable voting on every visible row
                                    for(int i=0;i<parent.getChildCount();i++){
                                        ((Button)parent.getChildAt(i).findViewById(R.id.btn_vote)).setClickable(false);
                                        // The loop walks parent.getChildCount(), so it reaches
                                        // only the rows attached at that moment. Each row's
                                        // ll_vote background is tinted translucent black and its
                                        // button is made unclickable.
                                        parent.getChildAt(i).findViewById(R.id.ll_vote).getBackground().setTint(Color.parseColor("#55000000"));
                                    }

                            } else {
                                ToastUtil.toastShortMessage(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });

        return convertView;
    }



    /**
     * Caches one row's views. It is stored in the convertView tag and fetched back on reuse.
     */
    class ViewHolder {
        private TextView tvTitle;
        private ImageView imageView;
        private TextView tvName;
        private TextView tvIntroduction;
        private Button btnVote;
        private RelativeLayout web_r;


    }

}
