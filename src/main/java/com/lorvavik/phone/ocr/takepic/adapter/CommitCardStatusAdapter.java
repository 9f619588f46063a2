/*
 * Binds each CardEntry to a row whose page strip is rebuilt on every bind. The strip holds one
 * Glide-loaded thumbnail per page, and the status says uploaded only when every page has a server
 * URL. Taps go to the PicClickListener set through setKListener; the listener is looked up at tap
 * time, so one set after binding still receives them. ModifyCardEntry carries the tapped card and
 * the page index to that listener.
 */
package com.lorvavik.phone.ocr.takepic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvavik.phone.ocr.R;
import com.lorvavik.phone.ocr.beans.AnswerCard;
import com.lorvavik.phone.ocr.beans.CardEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The taken answer cards, one row each: its number, whether all its pages are uploaded, a
 * thumbnail per page (opens the page) and a close mark (deletes the card).
 */
public class CommitCardStatusAdapter extends RecyclerView.Adapter<CommitCardStatusAdapter.Holder> {
    private final Context context;
    /**
     * Starts empty so that getItemCount works before setData.
     */
    private List<CardEntry> data = new ArrayList<>();
    private PicClickListener listener;

    public CommitCardStatusAdapter(Context context) {
        this.context = context;
    }

    /** Keeps the caller's list itself; a null list is ignored. */
    public void setData(List<CardEntry> data) {
        if (data != null) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    public void setKListener(PicClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_commit_card_status, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CardEntry entry = data.get(position);
        // A card without a page list shows no thumbnails and counts as still uploading.
        List<AnswerCard> pages = entry.getAnswerCardFileList() == null ? new ArrayList<>() : entry.getAnswerCardFileList();
        // Cards are numbered by adapter position plus one, so the numbers change when an earlier
        // card leaves the list.
        holder.tvName.setText("第" + (position + 1) + "份答题卡");
        // The flag starts false for an empty card, and it turns false at the first page whose
        // fileServerUrl is null or empty. For example, a card with one page uploaded and one not
        // shows the uploading status.
        boolean uploaded = !pages.isEmpty();
        for (AnswerCard page : pages) uploaded &= !TextUtils.isEmpty(page.getFileServerUrl());
        holder.tvStatus.setText(uploaded ? "已上传" : "上传中");
        // Recycled holders keep the thumbnails of their previous card, so the strip is cleared
        // before it is refilled.
        holder.llPages.removeAllViews();
        // Thumbnails are 60 dp squares, e.g. 180 px at density 3.
        int side = (int) (60 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < pages.size(); i++) {
            ImageView page = new ImageView(context);
            page.setLayoutParams(new LinearLayout.LayoutParams(side, side));
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(pages.get(i).getFileUrl()).into(page);
            // Takes a snapshot of the card and index i, because the lambda cannot capture the
            // changing loop variable.
            final ModifyCardEntry clicked = new ModifyCardEntry(entry, i);
            page.setOnClickListener(v -> {
                if (listener != null) listener.onPicClick(clicked);
            });
            holder.llPages.addView(page);
        }
        // Set on each bind, so a recycled row deletes the card it now shows.
        holder.ivClose.setOnClickListener(v -> {
            if (listener != null) listener.onCloseClick(entry);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvStatus;
        final LinearLayout llPages;
        final View ivClose;

        Holder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_card_name);
            tvStatus = view.findViewById(R.id.tv_card_status);
            llPages = view.findViewById(R.id.ll_card_pages);
            ivClose = view.findViewById(R.id.iv_card_close);
        }
    }

    /** A tapped page: its card and its index among the card's pages. */
    public static class ModifyCardEntry {
        private final CardEntry cardEntry;
        private final int pos;

        public ModifyCardEntry(CardEntry cardEntry, int pos) {
            this.cardEntry = cardEntry;
            this.pos = pos;
        }

        public CardEntry getCardEntry() {
            return cardEntry;
        }

        public int getPos() {
            return pos;
        }
    }

    public interface PicClickListener {
        void onPicClick(ModifyCardEntry kbean);

        void onCloseClick(CardEntry kbean);
    }
}
