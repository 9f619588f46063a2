/*
 * Callback invoked with the clicked menu item's view and its position.
 */
package com.lorvavik.okaytitlebar.listener;

import android.view.View;

public interface OnMenuItemClickListener {
    void onItemClick(View v, int position);
}
