/*
 * Binds each share row: the icon comes from the item's drawable resource id and the label from its
 * content text. Rows use the item_share layout, and taps are reported through the shared list
 * adapter.
 */
package com.lorvavik.phone.person_center.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.beans.ShareBean;

/**
 * Share targets of the share dialog: icon and label.
 */
public class ShareAdapter extends ListAdapter<ShareBean> {

    public ShareAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_share;
    }

    @Override
    protected void bind(ViewHolder holder, ShareBean data) {
        ((ImageView) holder.getView(R.id.iv_share_icon)).setImageResource(data.getDrawable());
        ((TextView) holder.getView(R.id.tv_share_name)).setText(data.getContent());
    }
}
