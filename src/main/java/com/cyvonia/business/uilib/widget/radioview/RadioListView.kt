/*
 * Shows a list of single-choice rows, where setUpRadioList copies the given items into a list the
 * adapter shares, sets the divider and, on the first call only, creates the adapter and the click
 * handler. A tap checks the tapped row, clears every other one, calls the registered listener and
 * redraws; the adapter then colors the checked row and shows its check icon. The mode picks the
 * row layout in the adapter and, when it is not zeroIndex, adds empty header and footer rows once.
 * Drag moves are swallowed in dispatchTouchEvent unless supportMove is set.
 */
package com.cyvonia.business.uilib.widget.radioview

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import com.cyvonia.business.uilib.ResourceIds.Color
import com.cyvonia.business.uilib.ResourceIds.Dimen
import com.cyvonia.business.uilib.ResourceIds.Id
import com.cyvonia.business.uilib.ResourceIds.Layout
import com.cyvonia.business.uilib.constants.PairIndex
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.widget.CustomFontTextView

/**
 * @description: Radio形式列表
 *
 */

class RadioListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ListView(context, attrs, defStyleAttr) {
    /**
     * 分割线 高度
     */
    private val dividerHeight = ResourceUtils.getDimenPixelSize(Dimen.border_1)

    /**
     * 分割线 颜色
     */
    private val dividerDrawable = ColorDrawable(ResourceUtils.getColor(Color.grey_ea))
    /**
     * The same instance is handed to the adapter, so it is cleared and refilled in place and never
     * reassigned; assigning a new list here would leave the adapter showing the old rows.
     */
    private var items: MutableList<RadioItem> = mutableListOf()
    /**
     * Created on the first setUpRadioList call; the isInitialized check there keeps later calls
     * from building a second adapter and click handler.
     */
    private lateinit var itemAdapter: ItemAdapter

    /**
     * Radio列表 项 点击事件
     */
    private var onRadioListClickListener: (RadioItem) -> Unit = {}

    /**
     * The listener runs only when a tap changes the selection, and before the list is redrawn;
     * tapping the checked row, the header or the footer calls nothing.
     */
    fun setOnRadioListClickListener(listener: (RadioItem) -> Unit) {
        onRadioListClickListener = listener
    }
    /**
     * 滑动冲突 处理
     */
    var supportMove = false

    /**
     * 设置 Radio列表 数据
     * @param itemList 列表数据集合
     */
    fun setUpRadioList(itemList: List<RadioItem>, mode: Int = PairIndex.instance.zeroIndex) {
        // An empty input gets one checked placeholder row added to the passed list itself, so the
        // list shows that row instead of nothing.
        if (itemList.isEmpty()) {
            (itemList as MutableList<RadioItem>).add(RadioItem("没有数据", true))
        }
        // Divider drawable and height are applied again on every call, not only the first.
        divider = dividerDrawable
        setDividerHeight(dividerHeight)

        if (items.isNotEmpty()) {
            items.clear()
        }
        items.addAll(itemList)
        if (!this::itemAdapter.isInitialized) {
            itemAdapter = ItemAdapter(context, items).apply { this.mode = mode }
            adapter = itemAdapter
            // 添加点击事件
            onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // With a header, list position 0 is the header row and position 1 maps to
                    // items[0], so the index is shifted by one. The footer row after the items
                    // maps to no item either. The header count, not the mode of the first call,
                    // tells whether the list has them.
                    var truePosition = position
                    // 有Header时才需要处理
                    if (headerViewsCount > 0) {
                        // 减1因为Header
                        if (position == 0 || position > items.size) {
                            return
                        }
                        // Example: with 3 items, position 3 maps to items[2], while position 4,
                        // the footer row, has already returned above.
                        truePosition = position - 1
                    }

                    // Tapping the row that is already checked leaves the state as it is and skips
                    // both the listener and the redraw.
                    if (items[truePosition].isCheck) return

                    // Clearing every row before checking the tapped one keeps at most one row
                    // checked.
                    items.forEach { it.isCheck = false }
                    items[truePosition].isCheck = true
                    onRadioListClickListener(items[truePosition])
                    itemAdapter.notifyDataSetChanged()
                }
            }

        } else {
            // Later calls only change the mode and redraw with the refilled items; the click
            // handler from the first call stays in place.
            itemAdapter.mode = mode
            itemAdapter.notifyDataSetChanged()
        }

        // 有Header时才需要处理; a list set up again keeps the header and footer it already has
        if (mode != PairIndex.instance.zeroIndex && headerViewsCount == 0) {
            // 手动增加 Header & Footer 控制上下边框
            val headEmptyView = View(context)
            val footEmptyView = View(context)

            // View的长宽
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight
            )
            // Both empty views share one LayoutParams object, each a full-width strip one divider
            // high.
            headEmptyView.layoutParams = lp
            footEmptyView.layoutParams = lp

            addHeaderView(headEmptyView)
            addFooterView(footEmptyView)
        }
    }

    /**
     * 滑动冲突处理
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // With supportMove false, ACTION_MOVE is consumed here and never reaches the ListView, so
        // the list cannot scroll; down and up events still pass through, so taps keep selecting
        // rows. A null event falls through to the default handling.
        if (ev?.action == MotionEvent.ACTION_MOVE) {
            if (!supportMove) {
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * @description: Radio列表的数据
     */

    data class RadioItem(var title: String, var isCheck: Boolean = false)

    class ItemAdapter(
        private val context: Context, private val items: List<RadioItem>
    ) : BaseAdapter() {
        /**
         * Set by setUpRadioList before the adapter is attached and again on each later call; read
         * in getView to pick the row layout.
         */
        var mode = PairIndex.instance.zeroIndex

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            // Row ids are just the positions.
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val contentView: View?
            //declared holder
            val holder: ViewHolder
            // A new row is inflated only when no recycled view is offered; its holder is stored in
            // the tag so that a recycled view brings it back.
            if (null == convertView) {
                contentView = LayoutInflater.from(context)
                    .inflate(Layout.view_radio_item_middle, null) //convertView==null,call layoutinflate
                holder = ViewHolder()
                holder.contentView = contentView
                contentView.tag = holder //set tag to the current view
            } else {
                //recycle contentView
                contentView = convertView
                holder = contentView.tag as ViewHolder //get the holder
            }
            val item = items[position]
            //set data here
            when (mode) {
                // Mode zero hides the centered block and shows the left title. Modes one and two
                // hide the left title and the navigation icon and show the centered block, as a
                // recycled row may come from another mode. Any other mode leaves the inflated
                // layout as it is.
                PairIndex.instance.zeroIndex -> {
                    // 不需要居中
                    holder.contentView?.findViewById<LinearLayout>(Id.llVriCenter)?.visibility = View.GONE
                    holder.contentView?.findViewById<CustomFontTextView>(Id.tvVriTitle)?.visibility = View.VISIBLE
                    holder.contentView?.findViewById<CustomFontTextView>(Id.tvVriTitle)?.text = item.title
                }
                PairIndex.instance.oneIndex -> {
                    // 使用居中标题
                    holder.contentView?.findViewById<CustomFontTextView>(Id.tvVriTitle)?.visibility = View.GONE
                    holder.contentView?.findViewById<ImageView>(Id.ivVriCenterNavigation)?.visibility = View.GONE
                    holder.contentView?.findViewById<LinearLayout>(Id.llVriCenter)?.visibility = View.VISIBLE
                    holder.contentView?.findViewById<CustomFontTextView>(Id.tvVriCenterTitle)?.text = item.title
                }
                PairIndex.instance.twoIndex -> {
                    // 使用居中标题
                    holder.contentView?.findViewById<CustomFontTextView>(Id.tvVriTitle)?.visibility = View.GONE
                    holder.contentView?.findViewById<ImageView>(Id.ivVriCenterNavigation)?.visibility = View.GONE
                    holder.contentView?.findViewById<LinearLayout>(Id.llVriCenter)?.visibility = View.VISIBLE
                    holder.contentView?.findViewById<CustomFontTextView>(Id.tvVriCenterTitle)?.text = item.title
                }
                else -> {

                }
            }

            // Both title views are colored, as either may be the visible one depending on the
            // mode; the check icon is shown or hidden explicitly because a recycled row may carry
            // the other state.
            if (item.isCheck) {
                holder.contentView?.findViewById<CustomFontTextView>(Id.tvVriTitle)
                    ?.setTextColor(ResourceUtils.getColor(Color.brand_color_blue))
                holder.contentView?.findViewById<CustomFontTextView>(Id.tvVriCenterTitle)
                    ?.setTextColor(ResourceUtils.getColor(Color.brand_color_blue))
                holder.contentView?.findViewById<ImageView>(Id.ivVriChecked)
                    ?.visibility = View.VISIBLE
            } else {
                holder.contentView?.findViewById<CustomFontTextView>(Id.tvVriTitle)
                    ?.setTextColor(ResourceUtils.getColor(Color.grey_3))
                holder.contentView?.findViewById<CustomFontTextView>(Id.tvVriCenterTitle)
                    ?.setTextColor(ResourceUtils.getColor(Color.grey_3))
                holder.contentView?.findViewById<ImageView>(Id.ivVriChecked)
                    ?.visibility = View.GONE
            }
            return contentView
        }
    }

    /**
     * Holds only the row root, so getView still looks up each child view by id on every bind.
     */
    class ViewHolder {
        var contentView: View? = null
    }
}
