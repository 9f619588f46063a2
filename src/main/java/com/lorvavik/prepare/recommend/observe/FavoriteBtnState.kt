/*
 * Styles a favorite button's background, left icon and label to match whether the item is
 * favorited.
 */
package com.lorvavik.prepare.recommend.observe

import android.widget.TextView

import com.lorvavik.prepare.R

class FavoriteBtnState {

    fun favoriteBtnState(isFavorite: Boolean?, favorite_tv: TextView?) {
        // Null and false both get the unselected style, and a null view makes every call a no-op.
        if (isFavorite == true) {
            favorite_tv?.setBackgroundResource(R.drawable.art_res_favorite_select_border)
            favorite_tv?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_select, 0, 0, 0)
            favorite_tv?.setText(R.string.had_favorite)
        } else {
            favorite_tv?.setBackgroundResource(R.drawable.art_res_favorite_border)
            favorite_tv?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite, 0, 0, 0)
            favorite_tv?.setText(R.string.favorite)
        }
    }
}
