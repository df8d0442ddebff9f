/*
 * Shows the user's saved addresses in a RecyclerView and lets each row be opened for editing or
 * deleted. Each bind reads the row's Address from the shared list. A tap starts the address
 * editor, and a long press opens a confirm dialog that posts a remove request. A successful delete
 * does not change the list directly; instead it triggers the SmartRefreshLayout passed in, whose
 * refresh is expected to reload the data.
 */
package com.fenrebex.timestory.adapter;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.AddressDataActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.Address;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.qcloud.tim.uikit.utils.JsonUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import per.goweii.anydialog.AnimHelper;
import per.goweii.anydialog.AnyDialog;
import per.goweii.anydialog.IAnim;
import per.goweii.anydialog.OnDialogClickListener;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder>{
    private Context context;
    private List<Address> list;
    /**
     * Sent as the "token" header on delete requests and passed to the editor activity.
     */
    private String token;
    /**
     * Refresh container owned by the host screen; autoRefresh() on it is the only way a delete
     * shows up in this list.
     */
    private SmartRefreshLayout layout;
    public AddressAdapter(Context context, List<Address> list, String token, SmartRefreshLayout layout) {
        this.context=context;
        this.list=list;
        this.token=token;
        this.layout=layout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_address,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, final int position) {
        // Opens the editor in edit mode (isAdd false) with the row's Address attached, so the
        // activity works on an existing entry rather than creating one.
        holder.rl.setOnClickListener((v)->{
            context.startActivity(new Intent(context, AddressDataActivity.class).putExtra("token",token).putExtra("isAdd",false).putExtra("address",list.get(position)));
        });
        // Builds a fresh delete-confirmation dialog on each long press, with top slide-in and
        // slide-out animations.
        holder.rl.setOnLongClickListener((v)->{
            AnyDialog.with(context)
                    .gravity(Gravity.CENTER)
                    .contentView(R.layout.dialog_delete)
                    .cancelableOnTouchOutside(true)
                    .cancelableOnClickKeyBack(true)
                    .contentAnim(new IAnim() {
                        @Override
                        public Animator inAnim(View contentView) {
                            return AnimHelper.createTopInAnim(contentView);
                        }

                        @Override
                        public Animator outAnim(View contentView) {
                            return AnimHelper.createTopOutAnim(contentView);
                        }
                    })
                    .onClick(R.id.btn_dialog_confirm, new OnDialogClickListener() {
                        @Override
                        public void onClick(final AnyDialog anyDialog, View v) {
                            // A new client per confirm click, so the token header below applies
                            // only to this one request.
                            AsyncHttpClient client = new AsyncHttpClient();
                            JSONObject object = new JSONObject();
                            try {
                                // Request body is a single-field JSON object holding the address
                                // id; if the put throws, the stack trace is printed and an empty
                                // object is still sent.
                                object.put("id", list.get(position).getId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            HttpEntity entity = JsonUtil.Json2Entity(object);
                            client.addHeader("token", token);
                            // The response is handled only in onSuccess with a JSON body; no
                            // failure override is given, so on a failed request the dialog stays
                            // open and no toast appears.
                            client.post(context, "https://api.backend.example/timestory/app/address/remove", entity, Constants.contentType, new JsonHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                            try {
                                                // Only code 200 triggers a reload; any other code
                                                // still closes the dialog and shows the server's msg
                                                // text, so the row stays on screen.
                                                int code = res.getInt("code");
                                                if (code == 200) {
                                                    layout.autoRefresh();
                                                }
                                                // Runs after the refresh request so the dialog
                                                // closes whatever the code; a JSONException from
                                                // getInt or getString skips this and leaves it open.
                                                anyDialog.dismiss();
                                                ToastUtil.toastShortMessage(res.getString("msg"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            );
                        }
                    })
                    .onClick(R.id.btn_dialog_cancel, new OnDialogClickListener() {
                        @Override
                        public void onClick(AnyDialog anyDialog, View v) {
                            anyDialog.dismiss();
                        }
                    })
                    .show();
            // Returning true consumes the long press, so the tap listener does not also fire.
            return true;
        });
        // Name and phone are joined with two spaces.
        holder.tv1.setText(list.get(position).getName()+"  "+list.get(position).getPhone());
        // The default badge is only ever made visible here; since getItemViewType gives every
        // position its own type, a holder is never reused for another position.
        if (list.get(position).getIsDefault()==1){
            holder.tv2.setVisibility(View.VISIBLE);
        }
        // Address parts are concatenated with no separators, in the order province, city, region,
        // street, detail.
        holder.tv3.setText(list.get(position).getProvince()+list.get(position).getCity()
                +list.get(position).getRegion()+list.get(position).getStreet()+list.get(position).getDetail());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    @Override
    public int getItemViewType(int i) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position it was built for.
        return i;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl;
        private TextView tv1;
        private TextView tv2;
        private TextView tv3;

        public ViewHolder(View v) {
            super(v);
            rl=v.findViewById(R.id.rl);
            tv1=v.findViewById(R.id.tv_1);
            tv2=v.findViewById(R.id.tv_2);
            tv3=v.findViewById(R.id.tv_3);
        }
    }
}
