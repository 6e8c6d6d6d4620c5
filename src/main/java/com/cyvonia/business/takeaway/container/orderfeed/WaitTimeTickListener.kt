/*
 * Counts down the rest of a 15-minute wait for a rider to accept the order, updates the display on
 * each chronometer tick, and switches the row to timed-out text once no time is left.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import android.os.SystemClock
import android.widget.Chronometer
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder
import com.cyvonia.business.uilib.util.DateUtils

internal class WaitTimeTickListener(val waitedMillis: Long, val holder: MyBaseViewHolder) : Chronometer.OnChronometerTickListener {
    override fun onChronometerTick(c: Chronometer) {

        //骑手接单的等待上限
        val defaultWaitedTime = 15 * 60 * 1000L

        val now = SystemClock.elapsedRealtime()
        // Adds the time since the chronometer base to the wait measured before it started. For
        // example, 600,000 ms plus 60,000 ms elapsed leaves 240,000 ms.
        val allWaitedTime = waitedMillis + now - c.base


        val leftTime = defaultWaitedTime - allWaitedTime

        if (leftTime <= 0) {
            c.text = ""
            holder.setText(R.id.tvIoffdOrderWaitTime, "已超时")
        } else {
            c.text = DateUtils.formatTimestamp(leftTime, "mm:ss")
            holder.setText(R.id.tvIoffdOrderWaitTime, "等待骑手接单")
        }
    }

}
