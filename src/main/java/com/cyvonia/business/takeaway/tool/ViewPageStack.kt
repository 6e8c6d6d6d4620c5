/*
 * Keeps an ordered stack of page titles and reports the current path to EventTracker. push and
 * remove trim the stack so that a title sits on the path once. track sends the path only when it
 * differs from the last one sent, and setStack rebuilds the stack and sends it in one call.
 */
package com.cyvonia.business.takeaway.tool

import com.cyvonia.business.uilib.util.LogUtils

object ViewPageStack {
    private var pageStack: MutableList<String> = mutableListOf()
    private var lastTrackedStack: String? = null

    // Push a title to the view page stack
    @Synchronized
    fun push(title: String): Boolean {
        LogUtils.debug("ViewPageStack", "add $title")
        // Returns false only when title is already on top. Otherwise, pushing B onto [A, B, C]
        // truncates it to [A, B], and pushing D gives [A, B, C, D].
        if (pageStack.isEmpty() || pageStack[pageStack.size - 1] != title) {
            // 如果title已在路径上，截取
            val index = pageStack.indexOfFirst { it == title }
            if (index != -1) {
                pageStack = pageStack.subList(0, index + 1)
            } else {
                pageStack.add(title)
            }
            return true
        }
        return false
    }

    // Remove a title and every page above it from the view page stack
    @Synchronized
    fun remove(title: String): Boolean {
        LogUtils.debug("ViewPageStack", "remove $title")
        val index = pageStack.indexOfFirst { it == title }
        if (index != -1) {
            // Keeps only the entries below title, so removing B from [A, B, C] leaves [A].
            pageStack = pageStack.subList(0, index)
            return true
        }
        return false
    }

    fun track() {
        LogUtils.debug("ViewPageStack", "track")
        // 如果path为空，不发送埋点
        // 如果path等于上次发送path，不发送埋点
        if (pageStack.isNotEmpty() && pageStack.toString() != lastTrackedStack) {
            doTrack()
        }
    }

    @Synchronized
    fun clear() {
        LogUtils.debug("ViewPageStack", "clear")
        pageStack.clear()
    }

    // 发送埋点
    @Synchronized
    private fun doTrack() {
        LogUtils.debug("ViewPageStack", "doTrack", pageStack)
        // The string form is stored so that track can compare later paths against it.
        lastTrackedStack = pageStack.toString()
        EventTracker.track(pageStack)
    }

    /**
     * Each title goes through push, so repeated titles collapse: setStack("A", "B", "A") leaves
     * [A] before tracking.
     */
    fun setStack(vararg args: String) {
        clear()
        args.forEach { push(it) }
        track()
    }
}
