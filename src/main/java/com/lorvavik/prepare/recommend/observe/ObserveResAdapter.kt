/*
 * Shows recommended resources in a RecyclerView, one row per bean, with an icon for the adapter's
 * resource type drawn before the name. Click handlers are attached once per holder in
 * onCreateViewHolder. At click time they read the bean that onBindViewHolder last stored in that
 * holder. Callers install the row and favorite callbacks through the setters; until then clicks do
 * nothing.
 */
package com.lorvavik.prepare.recommend.observe

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.phone.commons.widgets.span.image.TextImageSpan
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.RecommendDataBean

import kotlinx.android.synthetic.main.item_observe_res.view.*

// 观察资源列表适配器
class ObserveResAdapter(private val dataList: ArrayList<RecommendDataBean>,
                        private val recommendType:Int,
                        private val context: Context) :
    androidx.recyclerview.widget.RecyclerView.Adapter<ObserveResAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        /**
         * Set on every bind; both click handlers read it with !!, so they rely on onBindViewHolder
         * having run for this holder.
         */
        var data:RecommendDataBean? = null
        var res_name_tv= itemView.res_name_tv
        var res_from_tv= itemView.res_from_tv
        var favorite_tv= itemView.favorite_tv
    }

    // 整个item回调
    private var itemClickListener: (RecommendDataBean) -> Unit = {}
    // 点击收藏按钮回调
    private var itemFavoriteListener: (RecommendDataBean) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_observe_res, parent, false)
        val myViewHolder = MyViewHolder(view)
        // Attached once per holder rather than per bind, so a recycled holder reports whichever
        // bean it is currently bound to.
        view.onBlockClick { itemClickListener(myViewHolder.data!!) }
        myViewHolder.favorite_tv.onBlockClick { itemFavoriteListener(myViewHolder.data!!) }
        return myViewHolder
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.data = dataList[position]

        // 构建不同类型的图片样式
        val iconRes = when (recommendType){
            RecommendType.COURSE_WARE -> R.drawable.icon_courseware
            RecommendType.EXERCISES -> R.drawable.icon_exercises
            RecommendType.COURSE_PACKAGE -> R.drawable.icon_course_package
            RecommendType.MICRO_VIDEO -> R.drawable.icon_micro_video
            else -> R.drawable.icon_course_package
        }
        // recommendType is fixed for the whole adapter, so every row gets the same icon; for
        // example 2 gives the exercises icon, and any value outside 1 to 4 falls back to the
        // course package icon.
        val placeholder = TextImageSpan.Builder(context)
            .alignment(2)
            .drawable(iconRes)
            .build()

        val prefixText = "   "
        val ss = SpannableString(prefixText)
        // The image span covers only the first of the three spaces; the other two leave a gap
        // between the icon and the name.
        ss.setSpan(placeholder, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        holder.res_name_tv.text = ss
        // Appending after setting the spannable keeps the icon span on the prefix and places the
        // name after it.
        holder.res_name_tv.append(holder.data!!.name)
        holder.res_from_tv.text = holder.data!!.recommendName

        // The favorite button's look is reapplied from isFavorite on every bind, so a recycled row
        // does not keep the previous bean's state.
        val favoriteBtnState = FavoriteBtnState()
        favoriteBtnState.favoriteBtnState(holder.data!!.isFavorite, holder.favorite_tv)
    }

    fun setItemClickListener(l: (RecommendDataBean) -> Unit) {
        itemClickListener = l
    }

    fun setItemFavoriteListener(l: (RecommendDataBean) -> Unit) {
        itemFavoriteListener = l
    }

}
