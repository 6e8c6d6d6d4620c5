/*
 * Pairs the account settings screen's view and presenter types, adding nothing beyond the base
 * contracts.
 */
package com.cyvonia.business.takeaway.container.settings.account

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

/**
 * @Desc   账号设置contract
 */

interface AccountEditContract {

    interface Presenter : BasePresenter

    interface View : BaseView<AccountEditContract.Presenter>

}
