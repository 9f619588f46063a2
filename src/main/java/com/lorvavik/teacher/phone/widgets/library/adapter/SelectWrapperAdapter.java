/*
 * Decorates a wrapped RecyclerView adapter, through HeaderWrapperAdapter, with click-driven
 * selection in one of four modes: plain click, single, multiple or range. Item clicks update the
 * selection state kept here (one position, a list of positions, or two range ends), report it to
 * an optional listener, and request rebinds of the affected rows. onBindViewHolder then reads the
 * same state to tell the wrapped adapter, if it implements Selectable, whether each content row is
 * selected, translated to its own index. Stored positions count header rows, so adding or removing
 * a header shifts them.
 */
package com.lorvavik.teacher.phone.widgets.library.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectWrapperAdapter extends HeaderWrapperAdapter {

    private static final String TAG = "SelectWrapperAdapter";

    public static final int CLICK = 0;

    /**
     * 单选
     */
    public static final int SINGLE_SELECT = 1;

    /**
     * 多选
     */
    public static final int MULTI_SELECT = 2;

    /**
     * 范围选择
     */
    public static final int RECTANGLE_SELECT = 3;

    /**
     * 无效的position
     */
    public static final int INVALID_POSITION = -1;

    private OnSingleSelectListener singleSelectListener = null;
    private OnMultiSelectListener multiSelectListener = null;
    private OnRectangleSelectListener rectangleSelectListener = null;


    /**
     * Selected row as a wrapper position (headers counted), or INVALID_POSITION when nothing is
     * chosen in single mode.
     */
    private int selectPosition = INVALID_POSITION;
    /**
     * Upper bound on the multi-select size; only additions made by clicking check it.
     */
    private int selectMaxCount = Integer.MAX_VALUE;
    /**
     * Range endpoints in click order; either may be the larger, so readers take the min and max.
     */
    private int start = INVALID_POSITION;
    private int end = INVALID_POSITION;
    private int mode = CLICK;

    /**
     * Selected wrapper positions in multi mode, in the order they were added.
     */
    private List<Integer> multiSelectItems = new ArrayList<>();


    public SelectWrapperAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    /**
     * 切换选择模式
     *
     * @param mode
     *         选择模式，{@link SelectWrapperAdapter#CLICK},{@link SelectWrapperAdapter#SINGLE_SELECT},{@link SelectWrapperAdapter#MULTI_SELECT},
     *         {@link SelectWrapperAdapter#RECTANGLE_SELECT}
     */
    public void setSelectMode(int mode) {
        // Before switching, the old mode's selection is dropped and its rows are rebound so no
        // stale highlight remains; a range with start 7 and end 3 refreshes rows 3 through 7, five
        // rows.
        switch (this.mode) {
            case SINGLE_SELECT: {
                int temp = this.selectPosition;
                this.selectPosition = INVALID_POSITION;
                if (INVALID_POSITION != temp) {
                    notifyItemChanged(temp);
                }
                break;
            }
            case MULTI_SELECT: {
                for (Integer item : multiSelectItems) {
                    notifyItemChanged(item);
                }
                multiSelectItems.clear();
                break;
            }
            case RECTANGLE_SELECT: {
                if (INVALID_POSITION != this.start && INVALID_POSITION != this.end) {
                    int start = Math.min(this.start, this.end);
                    notifyItemRangeChanged(start, Math.max(this.start, this.end) - start + 1);
                } else if (INVALID_POSITION != this.start) {
                    notifyItemChanged(this.start);
                }
                this.start = 0;
                this.end = 0;
                break;
            }
        }

        // Whatever the previous mode was, single and range state start empty in the new one.
        this.start = INVALID_POSITION;
        this.end = INVALID_POSITION;
        this.selectPosition = INVALID_POSITION;
        this.mode = mode;
    }


    @Override
    public void addHeaderView(View header) {
        super.addHeaderView(header);
        updateSelectPosition(1);
    }

    @Override
    public void removeHeaderView(View header) {
        super.removeHeaderView(header);
        updateSelectPosition(-1);
    }

    /**
     * Headers come before the items, so one more header moves every stored row down by one and one
     * fewer moves it up; invalid single and range values stay invalid.
     */
    private void updateSelectPosition(int diff) {
        switch (mode) {
            case SINGLE_SELECT:
                if (selectPosition != INVALID_POSITION) {
                    selectPosition += diff;
                }
                break;

            case MULTI_SELECT:
                for (int i = 0; i < multiSelectItems.size(); i++) {
                    Integer item = multiSelectItems.get(i);
                    multiSelectItems.set(i, item + diff);
                }
                break;

            case RECTANGLE_SELECT:
                if (start != -1) {
                    start += diff;
                }
                if (end != -1) {
                    end += diff;
                }
                break;
        }
    }

    /**
     * 设置选择个数限制
     *
     * @param selectMaxCount
     *         选择个数
     */
    public void setSelectMaxCount(int selectMaxCount) {
        this.selectMaxCount = selectMaxCount;
    }

    /**
     * 设置多选的默认选择，配合{@link SelectWrapperAdapter#selectMaxCount}使用
     *
     * @param selectItems
     *         多选的Positions
     */
    public void setMultiSelectItems(List<Integer> selectItems) {
        // Old selections are rebound first, then the new ones, so rows both leaving and entering
        // the selection redraw. onBindViewHolder compares these values with wrapper positions, so
        // they are stored as given; selectMaxCount is not applied here.
        for (Integer item : multiSelectItems) {
            notifyItemChanged(item);
        }
        multiSelectItems.clear();
        if (selectItems != null) {
            multiSelectItems.addAll(selectItems);
        }
        for (Integer item : multiSelectItems) {
            notifyItemChanged(item);
        }
    }

    /**
     * 设置单选的Position
     *
     * @param position
     *         Position
     */
    public void setSingleSelectPosition(int position) {
        // position is an index in the wrapped adapter. Non-negative values gain the header count
        // (with one header, 3 becomes 4); negative ones such as INVALID_POSITION are stored
        // unchanged and clear the choice. Only rows inside the current item count are refreshed.
        int lastPosition = selectPosition;
        int headerCount = getHeaderViewCount();
        selectPosition = position >= 0 ? position + headerCount : position;

        if (lastPosition >= 0 && lastPosition < getItemCount()) {
            notifyItemChanged(lastPosition);
        }
        if (selectPosition >= 0 && selectPosition < getItemCount()) {
            notifyItemChanged(selectPosition);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each rebind recomputes the selected flag from the current mode's state, so notifying a
        // row is enough to show a change.
        super.onBindViewHolder(holder, position);
        int headerCount = getHeaderViewCount();
        int footerCount = getFooterViewCount();
        switch (mode) {
            case SINGLE_SELECT:
                setSelectPosition(holder, position, headerCount, footerCount, selectPosition == position);
                break;
            case MULTI_SELECT:
                setSelectPosition(holder, position, headerCount, footerCount, multiSelectItems.contains(position));
                break;
            case RECTANGLE_SELECT:
                // The endpoints may be in either order; min and max give an inclusive span.
                int start = Math.min(this.start, this.end);
                int end = Math.max(this.start, this.end);
                setSelectPosition(holder, position, headerCount, footerCount, start <= position && position <= end);
                break;
            default:
                setSelectPosition(holder, position, headerCount, footerCount, false);
                break;
        }
    }

    /**
     * 调用被装饰者的setSelect接口
     *
     * @param holder
     *         viewHolde
     * @param position
     *         position
     * @param headerCount
     *         HeaderView数量
     * @param footerCount
     *         FooterView数量
     * @param selected
     *         是否选中
     */
    protected void setSelectPosition(RecyclerView.ViewHolder holder, int position, int headerCount, int footerCount, boolean selected) {
        // Only content rows are forwarded, as inner indexes: with 2 headers, 1 footer and an item
        // count of 13, end is 12, so positions 2 to 11 reach the wrapped adapter as 0 to 9.
        int end = getItemCount() - footerCount;
        if (adapter != null && adapter instanceof Selectable && headerCount <= position && position < end) {
            ((Selectable) adapter).onSelectItem(holder, position - headerCount, selected);
        }
    }

    @Override
    protected boolean onItemClick(View v, int viewType, int position) {
        switch (mode) {
            case SINGLE_SELECT: {
                // The listener gets the new and the previous position before any rebind; the
                // previous row is refreshed only if something was selected.
                int lastSelect = selectPosition;
                selectPosition = position;
                if (singleSelectListener != null) {
                    singleSelectListener.onSingleSelect(v, position, lastSelect);
                }
                if (selectPosition >= 0) {
                    if (INVALID_POSITION != lastSelect) {
                        notifyItemChanged(lastSelect);
                    }
                }
                notifyItemChanged(position);
                break;
            }
            case MULTI_SELECT: {
                // Clicking a selected row removes it; an unselected row is added only while fewer
                // than selectMaxCount rows are chosen. The listener is called on every click, even
                // when an add is refused.
                int size = multiSelectItems.size();
                if (multiSelectItems.contains(position)) {
                    size--;
                    // The cast to Integer makes remove delete by value rather than by list index.
                    multiSelectItems.remove((Integer) position);
                    notifyItemChanged(position);
                } else if (multiSelectItems.size() < selectMaxCount) {
                    multiSelectItems.add(position);
                    notifyItemChanged(position);
                }

                if (multiSelectListener != null) {
                    multiSelectListener.onMultiSelect(v, multiSelectItems, size, selectMaxCount);
                }
                break;
            }
            case RECTANGLE_SELECT: {
                // Ranges cycle over three clicks. The first sets start, the second sets end and
                // fires the listener, and the third clears both and refreshes the old span without
                // starting a new one. For example, clicks on 5 then 2 select rows 2 through 5.
                if (INVALID_POSITION != start && INVALID_POSITION != end) {

                    int tempStart = start;
                    int temp = end;

                    end = INVALID_POSITION;
                    start = INVALID_POSITION;

                    notifyItemRangeChanged(Math.min(tempStart, temp), Math.abs(tempStart - temp) + 1);

                    if (CLICK != mode)
                        return false;

                    return true;
                }

                if (INVALID_POSITION == start) {
                    start = position;
                    notifyItemChanged(position);
                } else if (INVALID_POSITION == end) {
                    end = position;
                    if (rectangleSelectListener != null) {
                        rectangleSelectListener.onRectangleSelect(start, position);
                    }
                    notifyItemRangeChanged(Math.min(start, end), Math.abs(start - end) + 1);
                }
                break;
            }
            default:
                break;
        }

        // Returns true only in plain click mode; every select mode returns false.
        if (CLICK != mode)
            return false;

        return true;
    }

    /**
     * 获取单选的Position
     */
    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * 设置范围选择的Position
     */
    public void setRectangleSelectPosition(int start, int end) {
        // Both ends are stored as given, as wrapper positions, and the span between them is
        // refreshed; (7, 3) rebinds rows 3 through 7.
        this.start = start;
        this.end = end;
        notifyItemRangeChanged(Math.min(start, end), Math.abs(end - start) + 1);
    }

    /**
     * 获取Adapter中的Position
     */
    public int getAdapterPosition(int position) {
        // Turns a wrapped-adapter index into a wrapper position; with two headers, index 0 becomes
        // 2.
        return position + getHeaderViewCount();
    }

    public void setOnSingleSelectListener(OnSingleSelectListener singleSelectListener) {
        this.singleSelectListener = singleSelectListener;
    }

    public void setOnMultiSelectListener(OnMultiSelectListener multiSelectListener) {
        this.multiSelectListener = multiSelectListener;
    }

    public void setOnRectangleSelectListener(OnRectangleSelectListener rectangleSelectListener) {
        this.rectangleSelectListener = rectangleSelectListener;
    }


    /**
     * 单选
     */
    public interface OnSingleSelectListener {
        /**
         * selectPosition and lastSelect are wrapper positions; lastSelect is INVALID_POSITION on
         * the first pick.
         */
        void onSingleSelect(View v, int selectPosition, int lastSelect);
    }

    /**
     * 多选
     */
    public interface OnMultiSelectListener {
        void onMultiSelect(View v, List<Integer> multiSelectItems, int selectCount, int selectMaxCount);
    }

    /**
     * 范围选择
     */
    public interface OnRectangleSelectListener {
        /**
         * start and end are wrapper positions in click order, not sorted.
         */
        void onRectangleSelect(int start, int end);
    }
}
