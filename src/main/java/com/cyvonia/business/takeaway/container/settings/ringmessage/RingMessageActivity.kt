/*
 * Hosts a RingMessageFragment in the contentFrame container of the activity_base layout, reusing a
 * fragment already in that container or creating a new one. The companion object holds the
 * code-to-label map the fragment uses for its summaries, and it also starts this screen.
 */
package com.cyvonia.business.takeaway.container.settings.ringmessage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.uilib.util.FragmentNavigator

/**
 * 铃声消息 — 容器页，承载 RingMessageFragment
 */
class RingMessageActivity : BaseActivity() {

    private lateinit var ringMessageFragment: RingMessageFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        initFragment()
    }

    private fun initFragment() {
        // After the activity is recreated, the fragment manager may already hold a fragment in
        // contentFrame, so a new instance is created only when the lookup returns null.
        val frag = supportFragmentManager.findFragmentById(R.id.contentFrame)
        ringMessageFragment =
            frag as RingMessageFragment?
                ?: RingMessageFragment.newInstance()
        FragmentNavigator.addFragment(
            supportFragmentManager, ringMessageFragment,
            R.id.contentFrame, false
        )
    }

    companion object {
        /**
         * Maps a stored voice config code to its display label; a code missing from the map gives
         * null, which the fragment shows as an empty summary.
         */
        val voiceLabels = mapOf("one" to "提醒1次", "three" to "提醒3次", "loop" to "循环提醒")
        /**
         * A null context makes this a no-op.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, RingMessageActivity::class.java))
        }
    }
}
