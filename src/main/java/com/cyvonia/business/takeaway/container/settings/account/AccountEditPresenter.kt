/*
 * Satisfies the account settings contract with no-op lifecycle hooks; it keeps the view but never
 * uses it.
 */
package com.cyvonia.business.takeaway.container.settings.account

/**
 * @Desc   账号设置 presenter
 */
class AccountEditPresenter(private val view: AccountEditContract.View) : AccountEditContract.Presenter {

    override fun attach() {
    }


    override fun detach() {
    }
}
