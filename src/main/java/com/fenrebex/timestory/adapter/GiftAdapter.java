/*
 * Shows purchasable gifts in a RecyclerView and, when one is tapped, asks the server to give it to
 * the chat partner identified by userId. Binding loads each gift icon asynchronously and fills in
 * name and price. A tap posts the gift request with the token header. On a 200 code it sends a
 * gift message through the shared ChatLayout, plays an animation on the shared ivGift view and
 * calls getNum to refresh the balance in tvNum. On any other code the server message is toasted,
 * and the recharge screen also opens for the insufficient-balance message.
 */
package com.fenrebex.timestory.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.MineMoneyActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.Gift;
import com.fenrebex.timestory.utils.GetUserFace;
import com.fenrebex.timestory.utils.JsonUtil;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftHolder> {

    private Activity mContext;
    private List<Gift> list;
    private String accessToken, userId;
    private ChatLayout chatLayout;
    /**
     * Overlay image owned by the hosting screen; every successful gift reuses it for the
     * animation, so gifts given in quick succession share this one view.
     */
    private ImageView ivGift;
    /**
     * View outside the list that getNum rewrites with the refreshed points balance.
     */
    private TextView tvNum;

    public GiftAdapter(Activity mContext, String accessToken, List<Gift> list, String userId, ChatLayout chatLayout, ImageView ivGift, TextView tvNum) {
        this.list = list;
        this.mContext = mContext;
        this.accessToken = accessToken;
        this.chatLayout = chatLayout;
        this.userId = userId;
        this.ivGift = ivGift;
        this.tvNum = tvNum;
    }

    @NonNull
    @Override
    public GiftAdapter.GiftHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift, parent, false);
        return new GiftHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GiftAdapter.GiftHolder holder, final int position) {
        Phoenix.with(mContext).setUrl(list.get(position).getPath()).setResult(new IResult<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                // A recycled holder may be rebound to another gift before the image arrives;
                // comparing its current adapter position with the bound one drops a bitmap meant
                // for an earlier item.
                if (holder.getAdapterPosition() == position) {
                    holder.imageView.setImageBitmap(result);
                }
            }
        }).load();
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request body is {giftId, objectUserId}; a JSONException here is only logged,
                // and the post still goes out with whatever keys were set.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("giftId", list.get(position).getId());
                    jsonObject.put("objectUserId", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpEntity entity = JsonUtil.Json2Entity(jsonObject);
                AsyncHttpClient client = new AsyncHttpClient();
                // The access token travels in a "token" header rather than in the body; getNum
                // authenticates the same way.
                client.addHeader("token", accessToken);
                client.post(mContext, "https://api.server.example/timestory/app/chatroom/giveGift", entity, Constants.contentType, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                // The sender name comes from the logged-in IM user and the
                                // recipient name from userId, both resolved through GetUserFace;
                                // sender, recipient and gift name are joined into one line and
                                // sent as a gift message.
                                String nickName = new GetUserFace(TIMManager.getInstance().getLoginUser()).init().getNickName();
                                chatLayout.sendMessage(MessageInfoUtil.buildGiftMessage(
                                        nickName + "送给" + new GetUserFace(userId).init().getNickName() + "一个" + list.get(position).getName() + "[礼物]"
                                ), false);
                                ivGift.setVisibility(View.VISIBLE);
                                // The overlay takes the drawable already shown in the tapped row,
                                // so no second download is needed; it shows whatever drawable the
                                // row holds at that moment.
                                ivGift.setImageDrawable(holder.imageView.getDrawable());
                                YoYo.with(Techniques.FadeInRight)
                                        .duration(1000)
                                        .playOn(ivGift);
                                // new Handler() binds to the calling thread's looper; the fade-out
                                // is queued to start 1000 ms later, just as the 1000 ms fade-in
                                // ends.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        YoYo.with(Techniques.FadeOutLeft)
                                                .duration(1000)
                                                .playOn(ivGift);
                                        ivGift.setVisibility(View.GONE);
                                    }
                                }, 1000);
                                // The balance is refetched only after a successful gift, so tvNum
                                // keeps its old value when the server rejects the request.
                                getNum();
                            } else {
                                // An exact match on the server message decides whether to open the
                                // recharge screen, which receives the token; the message is
                                // toasted in both cases.
                                if (response.getString("msg").equals("余额不足，请充值")) {
                                    mContext.startActivity(new Intent(mContext, MineMoneyActivity.class)
                                            .putExtra("token", accessToken));
                                }
                                ToastUtil.toastShortMessage(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        holder.tvName.setText(list.get(position).getName());
        holder.tvPrice.setText(list.get(position).getPrice() + "点券");
    }

    /**
     * Posts with no body and writes data.integral into tvNum as the points label; a non-200 code
     * is toasted and a missing field is only logged.
     */
    private void getNum() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", accessToken);
        client.post(mContext, "https://api.server.example/timestory/app/account/getUserAccount", null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        tvNum.setText("积分: " + jsonObject.getInt("integral"));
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
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row views once per inflated item so that binding does not repeat findViewById.
     */
    class GiftHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView tvName, tvPrice;
        LinearLayout ll;

        public GiftHolder(@NonNull View itemView) {
            super(itemView);
            ll = itemView.findViewById(R.id.ll);
            imageView = itemView.findViewById(R.id.iv_img);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
        }
    }
}
