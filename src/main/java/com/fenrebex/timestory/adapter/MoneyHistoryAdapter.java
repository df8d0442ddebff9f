/*
 * Shows either gift history or points history, chosen once by the type given to the constructor. A
 * type of 0 inflates the coupon layout and builds a sentence for each row. That sentence uses
 * nicknames fetched from the IM profiles of both users and a gift name found by id in giftList.
 * Any other type inflates the integral layout and shows a fixed label. Both types show a signed
 * amount and the raw time.
 */
package com.fenrebex.timestory.adapter;

import android.database.DataSetObservable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.model.Gift;
import com.fenrebex.timestory.model.ICHistory;
import com.fenrebex.timestory.utils.GetUserFace;
import com.tencent.imsdk.TIMUserProfile;

import java.util.List;

public class MoneyHistoryAdapter extends RecyclerView.Adapter<MoneyHistoryAdapter.MoneyHistoryHolder> {

    private List<ICHistory> list;
    private List<Gift> giftList;
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    /**
     * Fixed for the adapter's lifetime, and it affects both onCreateViewHolder and
     * onBindViewHolder, so mixed rows in one list are not possible.
     */
    private int type;

    public MoneyHistoryAdapter(List<ICHistory> list, int type, List<Gift> giftList) {
        this.list = list;
        this.type = type;
        this.giftList = giftList;
    }


    @Override
    public MoneyHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = type == 0
                ? LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon_history, parent, false)
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_integral_history, parent, false);
        return new MoneyHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(MoneyHistoryHolder holder, int position) {
        if (type == 0) {
            //礼物
            TIMUserProfile userProfile = new GetUserFace(list.get(position).getUserId()).init();
            TIMUserProfile toUserProfile = new GetUserFace(list.get(position).getToUserId()).init();
            if (userProfile != null) {
                list.get(position).setUserId(userProfile.getNickName());
            }
            if (toUserProfile != null) {
                list.get(position).setToUserId(toUserProfile.getNickName());
            }
            // The scan is linear over giftList, and every gift whose id matches sets tv1. If none
            // matches, tv1 is not set in this bind.
            for (Gift gift : giftList) {
                if (gift.getId() == list.get(position).getGiftId()) {
                    // An inOrOut of 0 reads as a gift received and any other value as a gift sent.
                    // Both sentences name getToUserId().
                    holder.tv1.setText(list.get(position).getInOrOut() == 0
                            ? list.get(position).getToUserId() + "送给你一个" + gift.getName()
                            : "你送给" + list.get(position).getToUserId() + "一个" + gift.getName());
                }
            }
        } else {//积分
            holder.tv1.setText("积分");
        }
        // The sign follows the same inOrOut rule for both types. For example, num 3 with inOrOut 0
        // shows "+3", and otherwise it shows "-3".
        holder.tv2.setText(list.get(position).getInOrOut() == 0
                ? "+" + list.get(position).getNum()
                : "-" + list.get(position).getNum());
        holder.tv3.setText(String.valueOf(list.get(position).getTime()));
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class MoneyHistoryHolder extends RecyclerView.ViewHolder {
        TextView tv1;
        TextView tv2;
        TextView tv3;

        public MoneyHistoryHolder(View view) {
            super(view);
            tv1 = (TextView) view.findViewById(R.id.tv_1);
            tv2 = (TextView) view.findViewById(R.id.tv_2);
            tv3 = (TextView) view.findViewById(R.id.tv_3);
        }
    }

    /**
     * Fires this adapter's private DataSetObservable. Unlike the other adapters here, it is not
     * paired with a loadMore.
     */
    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }
}
