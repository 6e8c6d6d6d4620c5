/*
 * Pairs the settings edit screen with its presenter. The presenter gives the title and hint for an
 * edit type and saves the edited text, invoking a callback once the update succeeds.
 */
package com.cyvonia.business.takeaway.container.settings.update

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.takeaway.constants.Constants

interface UpdateContract {
    interface Presenter : BasePresenter {
        fun getTitle(editType: Constants.Settings.EditType): String
        fun saveEdit(
            editType: Constants.Settings.EditType,
            editStr: String,
            onUpdateSuccess: () -> Unit
        )

        fun getHint(): String
    }

    interface View : BaseView<Presenter>
}
