package com.cyvonia.business.takeaway.container.settings.ultraman

/**
 * Presenter for the advanced settings screen; it keeps its view, and its attach and detach do
 * nothing.
 */
class UltraManPresenterImpl(mView: UltraManContract.UltraManView) : UltraManContract.UltraManPresenter {

    private val view: UltraManContract.UltraManView = mView

    override fun attach() {

    }

    override fun detach() {

    }

}
