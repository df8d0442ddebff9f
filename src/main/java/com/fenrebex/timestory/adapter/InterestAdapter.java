/*
 * Shows interest categories as label rows followed by checkable chips, caps the selection at five
 * and mirrors every change into the companion InterestSelectAdapter. Checking a chip tints it,
 * calls adapter.addMore and increments selectNum; unchecking reverses all three. Names in initList
 * are checked on bind and removed from that list so each is applied once. deleteMore lets the
 * other side uncheck a chip by name, which runs the same listener.
 */
package com.fenrebex.timestory.adapter;

import android.database.DataSetObservable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.model.Interest;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.Iterator;
import java.util.List;

public class InterestAdapter extends RecyclerView.Adapter<InterestAdapter.InterestHolder> {

    private List<Interest> list, initList;
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    private ViewGroup viewGroup;
    /**
     * Number of chips currently checked; only the change listener adjusts it, so programmatic
     * setChecked calls keep it in step as well.
     */
    private int selectNum = 0;
    private InterestSelectAdapter adapter;

    public InterestAdapter(List<Interest> list, InterestSelectAdapter adapter, List<Interest> initList) {
        this.list = list;
        this.adapter = adapter;
        this.initList = initList;
    }

    @NonNull
    @Override
    public InterestAdapter.InterestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Keeps the RecyclerView itself so that deleteMore can walk its attached children;
        // deleteMore therefore needs at least one holder to have been created.
        viewGroup = parent;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interest, parent, false);
        return new InterestHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull InterestAdapter.InterestHolder holder, final int position) {
        holder.cb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (list.get(position).isLabel()) {
            // Label rows hide the checkbox by giving it zero height and span every column of a
            // staggered grid, so each label starts a new line of chips.
            holder.cb.setHeight(0);
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
            holder.tvLabel.setText(list.get(position).getLabel());
        } else {
            holder.tvLabel.setHeight(0);
            holder.cb.setText(list.get(position).getName());
            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        // Trace: five checks take the count from 0 to 5; on a sixth check
                        // selectNum is 5, which is over 4, so the check is refused and the limit
                        // is five.
                        if (selectNum > 4) {
                            ToastUtil.toastShortMessage("不能再选择了!");
                            // Uncheck without running the deselect path, the item was never counted
                            compoundButton.setOnCheckedChangeListener(null);
                            holder.cb.setChecked(false);
                            compoundButton.setOnCheckedChangeListener(this);
                        } else {
                            holder.cb.getBackground().setTint(Color.parseColor("#6A92FD"));
                            holder.cb.setTextColor(Color.WHITE);
                            adapter.addMore(list.get(position));
                            selectNum++;
                        }
                    } else {
                        holder.cb.getBackground().setTint(Color.parseColor("#00000000"));
                        holder.cb.setTextColor(Color.BLACK);
                        adapter.deleteMore(list.get(position));
                        selectNum--;
                    }
                }
            });
            // setChecked here goes through the listener set just above, so pre-selected names are
            // counted and pushed to the companion adapter; removing the match from initList stops
            // a rebind from adding it again.
            if (initList.size() > 0 && list.get(position).getName() != null) {
                Iterator<Interest> iterator = initList.iterator();
                while (iterator.hasNext()) {
                    Interest interest = iterator.next();
                    if (interest.getName().equals(list.get(position).getName())) {
                        holder.cb.setChecked(true);
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type means RecyclerView never reuses a holder across
        // positions, so each checkbox's state and listener stay tied to one item.
        return position;
    }

    class InterestHolder extends RecyclerView.ViewHolder {
        TextView tvLabel;
        CheckBox cb;

        public InterestHolder(@NonNull View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tv_label);
            cb = itemView.findViewById(R.id.cb);
        }
    }

    /**
     * Searches only children currently attached to the RecyclerView and matches chips by their
     * text. Unchecking a match triggers the listener, which decrements selectNum and calls the
     * companion's deleteMore.
     */
    public InterestAdapter deleteMore(Interest interest) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            CheckBox checkBox = viewGroup.getChildAt(i).findViewById(R.id.cb);
            if (checkBox.getText().equals(interest.getName())) {
                checkBox.setChecked(false);
            }
        }
        return this;
    }

    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

}
