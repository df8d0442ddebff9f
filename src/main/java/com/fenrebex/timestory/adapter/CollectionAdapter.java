/*
 * Lists a user's saved items and lets each one be opened or deleted. The item's type picks the
 * display. Type 1 is an image loaded from the content URL that opens PhotoViewActivity. Type 2 is
 * a voice clip toggled through the shared VoicePlayer. Any other type is text parsed by FaceParse
 * that opens TextViewActivity. A long press on any row shows a confirm dialog; confirming posts
 * the item id with the token header, and a body code of 200 removes the row locally and rebinds
 * the list. loadMore appends items and notifies both the RecyclerView and a separate
 * DataSetObservable.
 */
package com.fenrebex.timestory.adapter;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.TextViewActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.danmu.model.FaceParse;
import com.fenrebex.timestory.model.Collect;
import com.fenrebex.timestory.utils.JsonUtil;
import com.fenrebex.timestory.utils.VoicePlayer;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.component.photoview.PhotoViewActivity;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import per.goweii.anydialog.AnimHelper;
import per.goweii.anydialog.AnyDialog;
import per.goweii.anydialog.IAnim;
import per.goweii.anydialog.IDataBinder;
import per.goweii.anydialog.OnDialogClickListener;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionHolder> {

    private Context mContext;
    private String accessToken;
    /**
     * Saved items in display order; the caller's list is kept by reference, so deletes and
     * loadMore change the caller's list too.
     */
    private List<Collect> list;
    /**
     * Kept apart from the RecyclerView's own observers and fired only by notifyListDataSetChanged.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public CollectionAdapter(Context context, String accessToken, List<Collect> list) {
        this.list = list;
        this.mContext = context;
        this.accessToken = accessToken;
    }


    class CollectionHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl;
        private CircleImageView imageView;
        private TextView tvContent;

        public CollectionHolder(@NonNull View itemView) {
            super(itemView);
            rl = itemView.findViewById(R.id.rl_collection);
            imageView = itemView.findViewById(R.id.iv_img);
            tvContent = itemView.findViewById(R.id.tv_content);
        }
    }

    @NonNull
    @Override
    public CollectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false);
        return new CollectionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionHolder holder, int position) {

        // For type 1 the content field holds the image URL, which feeds both the thumbnail load
        // and the full-screen viewer.
        if (list.get(position).getType() == 1) {
            holder.tvContent.setText("图片");


            Phoenix.with(mContext)
                    .setUrl(list.get(position).getContent())
                    .setResult(new IResult<Bitmap>() {
                        @Override
                        public void onResult(Bitmap result) {
                            // The load finishes asynchronously; if the holder was rebound to
                            // another position meanwhile, the bitmap is dropped so it cannot land
                            // on the wrong row.
                            if (holder.getAdapterPosition() == position) {
                                holder.imageView.setImageBitmap(result);
                            }
                        }
                    })
                    .load();

            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Starts from the application context rather than mContext, and Android
                    // requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                    // non-Activity context.
                    Intent intent = new Intent(TUIKit.getAppContext(), PhotoViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The viewer receives the stored content string as "image_data", with
                    // "self_message" set to false.
                    intent.putExtra("image_data", list.get(position).getContent());
                    intent.putExtra("self_message", false);
                    TUIKit.getAppContext().startActivity(intent);


                }
            });

        } else if (list.get(position).getType() == 2) {
            // For type 2 the content field is passed to VoicePlayer as the audio source.
            holder.imageView.setImageResource(R.drawable.type_audio);
            holder.tvContent.setText("语音");

            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One player is shared by all rows, so any tap while something plays only
                    // stops it. For example, tapping A starts A; tapping B while A plays stops A;
                    // tapping B again starts B.
                    if (!VoicePlayer.getInstance().isPlaying()) {
                        VoicePlayer.getInstance().startPlay(list.get(position).getContent(), null);
                    } else {
                        VoicePlayer.getInstance().stopPlay();
                    }
                }
            });

        } else {

            // Every type other than 1 and 2, including 0 or unknown values, is shown as text.
            holder.imageView.setImageResource(R.drawable.type_text);
            // FaceParse turns the raw content into the displayed text; the full raw content goes
            // to TextViewActivity on tap.
            holder.tvContent.setText(FaceParse.parse(mContext, list.get(position).getContent()));

            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, TextViewActivity.class).putExtra("content", list.get(position).getContent()));
                }
            });

        }

        // Registered for every type, so each kind of saved item can be deleted by a long press.
        holder.rl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AnyDialog.with(mContext)
                        .gravity(Gravity.CENTER)
                        .contentView(R.layout.dialog_delete)
                        .cancelableOnTouchOutside(true)
                        .cancelableOnClickKeyBack(true)
                        .contentAnim(new IAnim() {
                            @Override
                            public Animator inAnim(View target) {
                                return AnimHelper.createTopInAnim(target);
                            }

                            @Override
                            public Animator outAnim(View target) {
                                return AnimHelper.createTopOutAnim(target);
                            }
                        })
                        .bindData(new IDataBinder() {
                            @Override
                            public void bind(AnyDialog anyDialog) {
                                Button confirm = anyDialog.findViewById(R.id.btn_dialog_confirm);
                                Button cancel = anyDialog.findViewById(R.id.btn_dialog_cancel);

                            }
                        })
                        .onClick(R.id.btn_dialog_confirm, new OnDialogClickListener() {
                            @Override
                            public void onClick(AnyDialog anyDialog, View view) {
                                // The body is {"collectionId": id}; if put throws, the trace is
                                // printed and an empty object is still sent.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("collectionId", list.get(position).getId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                HttpEntity entity = JsonUtil.Json2Entity(jsonObject);
                                AsyncHttpClient client = new AsyncHttpClient();
                                // The server reads the access token from this header rather than
                                // from the body.
                                client.addHeader("token", accessToken);
                                // Runs asynchronously; the callbacks below fire after the dialog
                                // has already been dismissed.
                                client.post(mContext, "https://api.backend.example/timestory/app/collection/delete", entity, Constants.contentType, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        try {
                                            // Success is judged by the code field in the JSON
                                            // body, not by the HTTP status; any other code shows
                                            // the body's msg text.
                                            if (response.getInt("code") == 200) {

                                                Toast.makeText(mContext, "删除成功!", Toast.LENGTH_SHORT).show();
                                                // Removes the entry at the position captured when
                                                // this row was bound, then rebinds all rows.
                                                list.remove(position);
                                                notifyDataSetChanged();

                                            } else {
                                                ToastUtil.toastShortMessage(response.getString("msg"));
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                        // Only defers to the base handler, so no message is shown
                                        // to the user on a failed request.
                                        super.onFailure(statusCode, headers, throwable, errorResponse);
                                    }
                                });


                                // Dismissed as soon as the request is queued, without waiting for
                                // the response.
                                anyDialog.dismiss();
                            }
                        })
                        .onClick(R.id.btn_dialog_cancel, new OnDialogClickListener() {
                            @Override
                            public void onClick(AnyDialog anyDialog, View view) {
                                anyDialog.dismiss();
                            }
                        })
                        .show();
                // Returning true consumes the long press, so the row's click action does not also
                // fire.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends in order and rebinds every row, then fires the separate observable; returns this so
     * calls can be chained.
     */
    public CollectionAdapter loadMore(Collection<Collect> datas) {
        list.addAll(datas);
        notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

}
