/*
 * Pairs the update presenter with a view that is told about download failure and percentage
 * progress.
 */
package com.cyvonia.business.takeaway.container.bottomnavigation.update

import com.cyvonia.business.takeaway.base.BasePresenter

interface UpdateContract {
    interface UpdatePresenter : BasePresenter

    interface UpdateView {

        fun onDownloadFailed()

        fun onDownloadProgress(progress: Double)
    }
}
