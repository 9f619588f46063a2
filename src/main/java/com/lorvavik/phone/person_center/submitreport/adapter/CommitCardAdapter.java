/*
 * Backs a list of report cards with two row kinds chosen by each item's notifyFlag: 1 is a
 * dismissible notice banner and 0 is a card cell. Cells get horizontal margins by column (position
 * % 3), show a red dot when newVerify is set, and report clicks to KClickListener with the item
 * and its position. Closing the banner removes item 0 and records the dismissal through
 * ShowNotifyLookDialog. Cells without a name are labelled by a count that skips the banner.
 */
package com.lorvavik.phone.person_center.submitreport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.phone.commons.utils.DensityUtils;
import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.submitreport.bean.CommitCardInfo;
import com.lorvavik.phone.person_center.submitreport.view.ShowNotifyLookDialog;

import java.util.ArrayList;
import java.util.List;

public class CommitCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    List<CommitCardInfo.CardInfo> datas = new ArrayList<>();
    Context context;
    KClickListener listener;

    public List<CommitCardInfo.CardInfo> getDatas() {
        return datas;
    }

    public CommitCardAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored and the old one kept. The list is held by reference, so closing the
     * banner also removes that item from the caller's list.
     */
    public void setData(List<CommitCardInfo.CardInfo> datas) {
        if (datas != null) {
            this.datas = datas;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only notifyFlag values 1 and 0 get a layout; any other value returns null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.notify_upload_layout, parent, false);
            holder = new ItemNotifyHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_card_student, parent, false);
            holder = new ItemHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemHolder) {
            ItemHolder holder = (ItemHolder) viewHolder;
            // The position is stored so the shared onClick can look up the item.
            // notifyDataSetChanged after a banner removal rebinds every row, so the tags follow
            // the shifted positions.
            holder.rlContainer.setTag(position);
            holder.rlContainer.setOnClickListener(this);
            String name = datas.get(position).getName();
            if (name != null) {
                holder.tvContent.setText(name);
            } else {
                holder.tvContent.setText(getContentText(position));
            }
            if (datas.get(position).getNewVerify()) {
                holder.ivRed.setVisibility(View.VISIBLE);
            } else {
                holder.ivRed.setVisibility(View.GONE);
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.rlContainer.getLayoutParams();
            // Three columns with wider outer margins: position 0 gets 20/6 dp, 1 gets 14/14, 2
            // gets 6/20, and position 3 starts over at 20/6.
            if (position % 3 == 0) {
                params.leftMargin = DensityUtils.dp2px(context, 20);
                params.rightMargin = DensityUtils.dp2px(context, 6);
            } else if (position % 3 == 1) {
                params.leftMargin = DensityUtils.dp2px(context, 14);
                params.rightMargin = DensityUtils.dp2px(context, 14);
            } else if (position % 3 == 2) {
                params.leftMargin = DensityUtils.dp2px(context, 6);
                params.rightMargin = DensityUtils.dp2px(context, 20);
            }
            holder.rlContainer.setLayoutParams(params);
        } else if (viewHolder instanceof ItemNotifyHolder) {
            ItemNotifyHolder holder = (ItemNotifyHolder) viewHolder;
            holder.ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assumes the banner is item 0; removing it shifts every card down one
                    // position.
                    datas.remove(0);
                    CommitCardAdapter.this.notifyDataSetChanged();
                    // Records through the context that this notice was dismissed.
                    ShowNotifyLookDialog.Companion.setIKnowUnFinishAlready(context);
                }
            });
        }
    }

    private String getContentText(int position) {
        // When item 0 is the banner (flag 1), the card at position 1 reads "第1份"; with no banner,
        // the card at position 0 reads "第1份". Either way numbering starts at one.
        if (datas.get(0).getNotifyFlag() == 1) {
            return "第" + position + "份";
        } else {
            return "第" + (position + 1) + "份";
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // notifyFlag doubles as the view type, matching the 0 and 1 branches in
        // onCreateViewHolder.
        return datas.get(position).getNotifyFlag();
    }

    @Override
    public void onClick(View view) {
        if (R.id.rlContainer == view.getId()) {
            // The position comes from the tag set in onBindViewHolder.
            int postiion = (int) view.getTag();
            if (listener != null) listener.onKClick(datas.get(postiion), postiion);

        }

    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView tvContent;
        RelativeLayout rlContainer;
        ImageView ivRed;

        public ItemHolder(View view) {
            super(view);
            tvContent = view.findViewById(R.id.tvStu);
            ivRed = view.findViewById(R.id.tabRedPoint);
            rlContainer = view.findViewById(R.id.rlContainer);
        }
    }


    static class ItemNotifyHolder extends RecyclerView.ViewHolder {
        ImageView ivClose;

        public ItemNotifyHolder(View view) {
            super(view);
            ivClose = view.findViewById(R.id.iv_close_upload);
        }
    }

    public KClickListener getListener() {
        return listener;
    }

    public void setKListener(KClickListener listener) {
        this.listener = listener;
    }

    public interface KClickListener {
        void onKClick(CommitCardInfo.CardInfo data, int postion);
    }
}
