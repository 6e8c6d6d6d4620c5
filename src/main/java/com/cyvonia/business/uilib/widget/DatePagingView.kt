/*
 * Shows one calendar day as yyyy.MM.dd text between previous-day and next-day controls, starting
 * at today. Each click moves currentPageDate by one day and rewrites the date text. It then
 * rechecks the next-day control against that new text before reporting the date through
 * onPageChange. Child views are fetched through findCachedView, which keeps them in viewCache
 * after the first lookup.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.cyvonia.business.uilib.ResourceIds
import com.cyvonia.business.uilib.util.formatDate
import java.util.Calendar
import java.util.Date

open class DatePagingView : LinearLayout {

    /**
     * Receives the new page date, plus true for a forward step and false for a backward one; the
     * default does nothing.
     */
    var onPageChange: (Date, Boolean) -> Unit = { _, _ -> }
    /**
     * Set to today in initView; changing it from outside does not refresh the shown text until a
     * click handler runs.
     */
    lateinit var currentPageDate: Calendar
    private val viewCache = HashMap<Int, View>()

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super (context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(ResourceIds.Layout.view_date_paging, this, true)
        findCachedView(ResourceIds.Id.tvVdpLastDay).setOnClickListener {
            currentPageDate.add(Calendar.DAY_OF_MONTH, -1)
            updateDateText()
            updateNextDayState()
            onPageChange(currentPageDate.time, false)
        }
        findCachedView(ResourceIds.Id.tvVdpNextDay).setOnClickListener {
            currentPageDate.add(Calendar.DAY_OF_MONTH, 1)
            updateDateText()
            updateNextDayState()
            onPageChange(currentPageDate.time, true)
        }
        currentPageDate = Calendar.getInstance().apply {
            time = Date()
        }
        updateDateText()
        updateNextDayState()
    }

    fun updateNextDayState() {
        val currentDate = (findCachedView(ResourceIds.Id.tvVdpDate) as CustomFontTextView).text
        // The check compares formatted text, so any time on today's date matches. While today is
        // shown, the next-day control is dimmed to half opacity and disabled, which stops clicks
        // from paging forward from today.
        if (formatDate(Date(), "yyyy.MM.dd") == currentDate) {
            findCachedView(ResourceIds.Id.tvVdpNextDay).apply {
                alpha = 0.5f
                isEnabled = false
            }
        } else {
            findCachedView(ResourceIds.Id.tvVdpNextDay).apply {
                alpha = 1f
                isEnabled = true
            }
        }
    }

    fun getCurrentPageDateString(): String = findCachedView(ResourceIds.Id.tvVdpDate).run {
        (this as CustomFontTextView).text.toString()
    }

    private fun updateDateText() {
        (findCachedView(ResourceIds.Id.tvVdpDate) as CustomFontTextView).text = formatDate(currentPageDate.time, "yyyy.MM.dd")
    }

    // Looks up a child view once and caches it by id
    fun findCachedView(id: Int): View {
        var cachedView = viewCache.get(id)
        if (cachedView == null) {
            cachedView = findViewById<View>(id)
            viewCache.put(id, cachedView)
        }
        // An id missing from the inflated layout yields null from findViewById, which is cached
        // and then makes this line throw.
        return cachedView!!
    }
}
