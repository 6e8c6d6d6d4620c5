/*
 * Pairs the advanced settings view and presenter types; neither interface adds members beyond its
 * base.
 */
package com.cyvonia.business.takeaway.container.settings.ultraman

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

interface UltraManContract {

    interface UltraManView : BaseView<UltraManPresenter>

    interface UltraManPresenter : BasePresenter
}
