/*
 * Presenter contract; BaseFragment calls detach on its presenter in onDestroy.
 */
package com.cyvonia.business.takeaway.base

interface BasePresenter {

    fun attach()

    fun detach()


}
