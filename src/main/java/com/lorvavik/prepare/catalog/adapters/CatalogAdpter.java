/*
 * Shows a three-level catalog tree in a RecyclerView by keeping the whole tree as one flat,
 * depth-first list of DocuBean and displaying only the beans whose shouldShow flag is set. A click
 * maps the visible row back to the full list, rewrites the expand, shouldShow and isSelected flags
 * through the deal/close helpers, and rebuilds the visible list. When the clicked row has no
 * children, the adapter builds a chain of SelectedCatalogBean from the top level down to that row
 * and passes it to the ItemClickLis. Parent and child lookups depend only on each bean's level and
 * its position in the flat list.
 */
package com.lorvavik.prepare.catalog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.prepare.R;
import com.lorvavik.prepare.beans.LastSelectedCatalogBean;
import com.lorvavik.prepare.beans.SelectedCatalogBean;
import com.lorvavik.prepare.catalog.beans.DocuBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 教案目录树的adapter
 * 使用recyclerview显示三个层级，如需更多层级参考获取list等方法的实现。
 */
public class CatalogAdpter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Visible rows only, rebuilt from realDatas on each refresh; adapter positions and view tags
     * index into this list, not into realDatas.
     */
    List<DocuBean> datas = new ArrayList<>();
    Context context;
    RecyclerView rv;
    /**
     * Called on a leaf click without a null check, so it has to be set before the user can tap a
     * leaf.
     */
    ItemClickLis itemClickLis;

    /**
     * The full tree, flattened so each parent comes before its descendants, with levels 0 to 2; it
     * is the caller's list itself, so every flag change made here lands on the caller's beans.
     */
    ArrayList<DocuBean> realDatas;

    public CatalogAdpter(Context context, RecyclerView rv) {
        this.context = context;
        this.rv = rv;
    }


    /**
     * 设置数据
     */
    public void setData(ArrayList<DocuBean> mDatas) {
        // A null or empty list is ignored, so the previous tree stays on screen.
        if (mDatas != null && mDatas.size() > 0) {
            realDatas = mDatas;
            datas = handleRealData(realDatas);
            notifyDataSetChanged();
        }
    }


    /**
     * 重新设置需要显示的datas更新
     */
    private void notifyData() {
        // Called after a click has rewritten flags in realDatas; the visible list is rebuilt and
        // the whole adapter refreshed.
        datas = handleRealData(realDatas);
        notifyDataSetChanged();
    }

    /**
     * 根据标志去除不显示的条目
     */
    private List<DocuBean> handleRealData(List<DocuBean> list) {
        // Returns a new list that keeps the original order, so parents still sit directly above
        // their visible children.
        ArrayList<DocuBean> tmp = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (DocuBean bean : list) {
                if (bean.shouldShow) {
                    tmp.add(bean);
                }
            }
        }
        return tmp;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is the bean level (see getItemViewType): 0 and 1 get their own layouts, and any
        // other value falls through to the third-level layout.
        if (viewType == 0) {
            View root = LayoutInflater.from(context).inflate(R.layout.item_catalog_first, parent, false);
            return new FirstItemHolder(root);
        }
        if (viewType == 1) {
            View root = LayoutInflater.from(context).inflate(R.layout.item_catalog_second, parent, false);
            return new SecondItemHolder(root);
        }
        View root = LayoutInflater.from(context).inflate(R.layout.item_catalog_third, parent, false);
        return new ThirdItemHolder(root);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DocuBean bean = datas.get(position);
        if (holder instanceof FirstItemHolder) {
            FirstItemHolder hol = (FirstItemHolder) holder;
            // One shared listener serves every row; the tag records the row position so onClick
            // can find the bean.
            hol.rlContainer.setOnClickListener(this);
            hol.rlContainer.setTag(position);
            hol.tvContent.setText(bean.name);


            if (datas.get(position).shouldShow) {
                if (datas.get(position).expand) {
                    hol.arrow.setImageResource(R.mipmap.icon_catalog_arrow_blue_down);
                    hol.openTag.setVisibility(View.VISIBLE);
                } else {
                    hol.arrow.setImageResource(R.mipmap.icon_catalog_arrow_gray_right);
                    hol.openTag.setVisibility(View.INVISIBLE);
                }
            }

            //设置默认颜色
            hol.tvContent.setTextColor(context.getResources().getColor(R.color.color_0A2233));


            // The arrow only appears for rows that can be expanded.
            if (datas.get(position).hasChilren) {
                hol.arrow.setVisibility(View.VISIBLE);
            } else {
                hol.arrow.setVisibility(View.GONE);
            }


            //设置选中（没有子项目的时候才会变色）
            if (datas.get(position).isSelected && !datas.get(position).hasChilren) {
                hol.tvContent.setTextColor(context.getResources().getColor(R.color.color_0082FF));
            }

        } else if (holder instanceof SecondItemHolder) {
            SecondItemHolder hol = (SecondItemHolder) holder;
            hol.rlContainer.setOnClickListener(this);
            hol.rlContainer.setTag(position);
            hol.tvContent.setText(bean.name);
            // Defaults are reset here for recycled holders; the position checks below may switch
            // them.
            hol.bgGrident.setVisibility(View.INVISIBLE);
            hol.divide.setVisibility(View.VISIBLE);

            if (datas.get(position).shouldShow) {
                if (datas.get(position).expand) {
                    hol.arrow.setImageResource(R.mipmap.icon_catalog_arrow_blue_down);
                    hol.openTag.setImageResource(R.drawable.blue_point);
                    hol.tvContent.setTextColor(context.getResources().getColor(R.color.color_0082FF));
                } else {
                    hol.arrow.setImageResource(R.mipmap.icon_catalog_arrow_gray_right);
                    hol.openTag.setImageResource(R.drawable.dark_gray_point);
                    hol.tvContent.setTextColor(context.getResources().getColor(R.color.textColorSecondDark));
                }
            }


            if (datas.get(position).hasChilren) {
                hol.arrow.setVisibility(View.VISIBLE);
            } else {
                hol.arrow.setVisibility(View.GONE);
            }


            // The gradient background appears only on a second-level row directly below a
            // top-level row, meaning the first visible child of the expanded parent.
            if (position >= 1) {
                if (datas.get(position - 1).level == 0) {
                    hol.bgGrident.setVisibility(View.VISIBLE);
                }
            }

            // The divider is hidden when the next visible row is third-level, meaning this row's
            // children are expanded right below it.
            if (position + 1 < datas.size()) {
                if (datas.get(position + 1).level == 2) {
                    hol.divide.setVisibility(View.INVISIBLE);
                }
            }
        } else if (holder instanceof ThirdItemHolder) {
            ThirdItemHolder hol = (ThirdItemHolder) holder;
            hol.rlContainer.setOnClickListener(this);
            hol.rlContainer.setTag(position);
            hol.tvContent.setText(bean.name);

            //设置默认颜色
            hol.openTag.setImageResource(R.drawable.dark_gray_point);
            hol.tvContent.setTextColor(context.getResources().getColor(R.color.textColorSecondDark));

            //设置选中
            if (datas.get(position).isSelected) {
                hol.tvContent.setTextColor(context.getResources().getColor(R.color.color_0082FF));
                hol.openTag.setImageResource(R.drawable.blue_point);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The level doubles as the view type, so onCreateViewHolder picks the layout by depth.
        return datas.get(position).level;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Holds the views of a top-level row: the arrow shows expand state, and openTag is visible
     * only while the row is expanded.
     */
    class FirstItemHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlContainer;
        ImageView arrow;
        ImageView openTag;
        TextView tvContent;


        public FirstItemHolder(View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.rl_container);
            arrow = itemView.findViewById(R.id.iv_arrow);
            openTag = itemView.findViewById(R.id.iv_first_open_tag);
            tvContent = itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Holds the views of a second-level row; besides the expand arrow and point it has a divider
     * and a background that onBindViewHolder toggles by the neighbouring rows.
     */
    class SecondItemHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlContainer;
        ImageView arrow;
        ImageView openTag;
        TextView tvContent;
        View divide;
        View bgGrident;//二级项目的背景

        public SecondItemHolder(View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.rl_container);
            arrow = itemView.findViewById(R.id.iv_arrow);
            tvContent = itemView.findViewById(R.id.tv_content);
            openTag = itemView.findViewById(R.id.iv_second_open_tag);
            divide = itemView.findViewById(R.id.divide);
            bgGrident = itemView.findViewById(R.id.bg_grident);
        }
    }

    /**
     * Holds the views of a third-level row, which has no arrow because getChildLevels never
     * returns children for level 2.
     */
    class ThirdItemHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlContainer;
        TextView tvContent;
        ImageView openTag;


        public ThirdItemHolder(View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.rl_container);
            tvContent = itemView.findViewById(R.id.tv_content);
            openTag = itemView.findViewById(R.id.iv_third_open_tag);
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_container) {
            // The tag is the visible position; indexOf finds the first equal bean in realDatas,
            // because the helper methods all work on full-list indexes.
            Integer index = (Integer) view.getTag();
            DocuBean clickedBean = datas.get(index);
            int selectedPos = realDatas.indexOf(clickedBean);
            // Filled and sent to the listener only when the clicked row turns out to be a leaf.
            LastSelectedCatalogBean lsc = new LastSelectedCatalogBean();
            if (clickedBean.level == 0) {
                // Flags are changed first and the visible list rebuilt; the child check below
                // reads realDatas and does not depend on the flags.
                dealFirstLevel(selectedPos);
                notifyData();

                List<DocuBean> children = getChildLevels(selectedPos, realDatas);

                // A top-level row without children is itself a selection, reported as a one-node
                // path.
                if (children.isEmpty()) {

                    SelectedCatalogBean selectBean = new SelectedCatalogBean();
                    selectBean.setChildren(null);
                    selectBean.setName(clickedBean.name);
                    selectBean.setId(clickedBean.id);

                    lsc.setChildren(selectBean);
                    this.itemClickLis.onItemClick(lsc);
                }
            }

            if (clickedBean.level == 1) {
                dealSecondLevel(selectedPos);
                notifyData();

                List<DocuBean> children = getChildLevels(selectedPos, realDatas);
                if (children.isEmpty()) {
                    // For a leaf second-level row the path is parent then row, so the nearest
                    // level-0 row above it is looked up.
                    int parentIndex = getParentLevel(selectedPos);

                    DocuBean parentDocu = realDatas.get(parentIndex);

                    SelectedCatalogBean selectBean = new SelectedCatalogBean();
                    selectBean.setName(clickedBean.name);
                    selectBean.setId(clickedBean.id);
                    selectBean.setChildren(null);


                    SelectedCatalogBean parentBean = new SelectedCatalogBean();
                    parentBean.setName(parentDocu.name);
                    parentBean.setId(parentDocu.id);
                    parentBean.setChildren(selectBean);


                    lsc.setChildren(parentBean);
                    this.itemClickLis.onItemClick(lsc);
                }
            }

            // getChildLevels returns nothing for a level-2 row, so every third-level click is
            // reported; expand and visibility flags are left as they are and no refresh is done.
            if (clickedBean.level == 2) {
                List<DocuBean> children = getChildLevels(selectedPos, realDatas);
                if (children.isEmpty()) {//第三层的项目

                    SelectedCatalogBean selectBean = new SelectedCatalogBean();
                    selectBean.setName(clickedBean.name);
                    selectBean.setId(clickedBean.id);
                    selectBean.setChildren(null);

                    int parentIndex = getParentLevel(selectedPos);
                    DocuBean parentDocu = realDatas.get(parentIndex);

                    SelectedCatalogBean parentBean = new SelectedCatalogBean();
                    parentBean.setName(parentDocu.name);
                    parentBean.setId(parentDocu.id);
                    parentBean.setChildren(selectBean);

                    // A second lookup from the parent's index reaches the grandparent; for
                    // A0,B1,C2 a click on C yields A→B→C→null.
                    parentIndex = getParentLevel(realDatas.indexOf(parentDocu));
                    parentDocu = realDatas.get(parentIndex);

                    SelectedCatalogBean parentBeans = new SelectedCatalogBean();
                    parentBeans.setName(parentDocu.name);
                    parentBeans.setId(parentDocu.id);
                    parentBeans.setChildren(parentBean);

                    lsc.setChildren(parentBeans);
                    this.itemClickLis.onItemClick(lsc);
                }
            }

            // Uses the position the row had before the refresh above, which may differ if rows
            // above it were hidden or shown.
            rv.scrollToPosition(index);
        }
    }

    ////////////////处理逻辑///////////////

    /**
     * 关闭二三级列表的显示标识，并取消二三级列表的选中标识
     **/
    void close2And3() {
        // Top-level rows stay visible, every level-1 and level-2 row is hidden, and every
        // selection flag is cleared, so each click starts from a collapsed tree.
        for (DocuBean bean : realDatas) {
            bean.shouldShow = bean.level == 1 || bean.level == 2 ? false : true;
            bean.isSelected = false;
        }
    }

    /**
     * 展开隐藏列表的标识
     */
    void expandListFlag(boolean tag) {
        // Sets the same expand value on every bean, which the deal methods use to clear the
        // previous expand state before marking the new one.
        for (DocuBean bean : realDatas) {
            bean.expand = tag;
        }
    }

    /**
     * 在目录list中找到当前目录的所有直接子目录
     *
     * @param p      当前父目录的index
     * @param maplst 目录list
     */
    public List<DocuBean> getChildLevels(int p, ArrayList<DocuBean> maplst) {

        // Collects only direct children: scanning ends at the next row of the parent's level or
        // higher; for A0,B1,C2,D2,E1,F0 the children of A are B and E, and of B are C and D.
        DocuBean fatherbean = maplst.get(p);
        ArrayList<DocuBean> temp = new ArrayList<>();
        // The last row can have no rows after it, so it has no children.
        if (p == maplst.size() - 1) {
            return temp;
        }

        for (int i = p + 1; i < maplst.size(); i++) {
            // A level-2 parent matches neither branch, so the loop runs to the end and an empty
            // list comes back.
            if (fatherbean.level == 0) {//第一级
                if (maplst.get(i).level == 1) {
                    temp.add(maplst.get(i));
                }
                if (maplst.get(i).level < 1) {
                    return temp;
                }
            } else if (fatherbean.level == 1) {//第二级
                if (maplst.get(i).level == 2) {
                    temp.add(maplst.get(i));
                }

                if (maplst.get(i).level < 2) {
                    return temp;
                }
            }
        }

        return temp;
    }

    /**
     * 传入子目录的index，返回其父目录的pos，没有parent则返回-1
     *
     * @param p 子目录在realDatas中的index
     */
    public int getParentLevel(int p) {
        // Scans backwards from p for the nearest row one level up; for A0,B1,C2,D2,E1 it returns 0
        // for E and 1 for D, and -1 for a top-level row or when no such row exists.
        DocuBean childBean = realDatas.get(p);
        if (childBean.level == 0) {
            return -1;
        }
        for (int i = p; i >= 0; i--) {
            //传入的是二级的pos
            if (childBean.level == 1) {
                if (realDatas.get(i).level == 0) {//如果是level1的元素，则要找level0的元素
                    return i;
                }
            } else if (realDatas.get(p).level == 2) {//level2只能是找level1的parentpos
                if (realDatas.get(i).level == 1) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * 根据传进来的目录list是否展开子目录
     */
    void showOrNotList(List<DocuBean> list, boolean tag) {
        // Null or empty lists are a no-op, so a leaf's child list can be passed in directly.
        if (list != null && list.size() != 0) {
            for (DocuBean bean : list) {
                bean.shouldShow = tag;
            }
        }
    }


    /**
     * Clicking an expanded top-level row collapses it; clicking a collapsed one collapses every
     * other row and shows only its direct level-1 children, so only one top-level row is open at a
     * time and grandchildren stay hidden until a second-level row is clicked.
     */
    private void dealFirstLevel(int selectedIndex) {
        close2And3();
        DocuBean clickedBean = realDatas.get(selectedIndex);
        if (clickedBean == null) return;

        //判断被点击的元素是否没有展开
        if (clickedBean.expand) {//已经展开，则隐藏他所有的子元素
            // The children are already hidden by close2And3; clearing every expand flag leaves the
            // whole tree collapsed.
            expandListFlag(false);
        } else {

            expandListFlag(false);
            //没有展开，展开他下边直接的子元素
            clickedBean.expand = true;
            // Only level-1 children are shown; level-2 rows stay hidden from close2And3.
            List<DocuBean> list3 = getChildLevels(selectedIndex, realDatas);
            showOrNotList(list3, true);
        }
    }

    /**
     * Keeps the parent expanded and its level-1 children visible, then toggles the clicked row: an
     * expanded row collapses, while a collapsed one becomes the only expanded second-level row,
     * with its level-2 children shown.
     */
    private void dealSecondLevel(int selectedIndex) {
        close2And3();
        int p1 = getParentLevel(selectedIndex);
        DocuBean clickedBean = realDatas.get(selectedIndex);

        //判断被点击的元素是否没有展开
        if (clickedBean.expand) {//已经展开，则隐藏他所有的子元素
            expandListFlag(false);

            //parent也要展开
            realDatas.get(p1).expand = true;
            if (p1 != -1) {
                showOrNotList(getChildLevels(p1, realDatas), true);
            }
            // Collapsing: this row's children stay hidden and its expand flag stays cleared from
            // expandListFlag.
            showOrNotList(getChildLevels(selectedIndex, realDatas), false);
        } else {
            expandListFlag(false);
            realDatas.get(p1).expand = true;
            //当前级的父级也要展开
            clickedBean.expand = true;//当前级展开
            if (p1 != -1) {
                showOrNotList(getChildLevels(p1, realDatas), true);
            }
            // Expanding: this row's level-2 children become visible below it.
            showOrNotList(getChildLevels(selectedIndex, realDatas), true);

        }
    }


    ////////////addlistener///////////////

    public ItemClickLis getItemClickLis() {
        return itemClickLis;
    }

    public void setItemClickLis(ItemClickLis itemClickLis) {
        this.itemClickLis = itemClickLis;
    }

    /**
     * Receives the path to the clicked leaf, starting at the top-level node, each node linked to
     * the next through children.
     */
    public interface ItemClickLis {
        void onItemClick(LastSelectedCatalogBean list);
    }
}
