/*
 * Maps each settings edit type to its screen title, its input hint and its save call. getTitle
 * also records the hint, so the view must call it before getHint. saveEdit routes phone and print
 * count to one update call and the three delivery fields to another, each call given only its own
 * field. All requests share one disposable container, which detach disposes.
 */
package com.cyvonia.business.takeaway.container.settings.update

import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.network.StoreSettingsApi
import io.reactivex.disposables.CompositeDisposable

internal class UpdatePresenter(private val view: UpdateContract.View) : UpdateContract.Presenter {
    /**
     * Empty until getTitle sets it.
     */
    private var hint = ""

    override fun saveEdit(
        editType: Constants.Settings.EditType,
        editStr: String,
        onUpdateSuccess: () -> Unit
    ) {
        when (editType) {
            Constants.Settings.EditType.BUSINESS_PHONE -> {
                StoreSettingsApi.updatePrintTimesAndPhone(
                    view = view,
                    compositeDisposable = disposables,
                    phone = editStr,
                    onUpdateSuccess = onUpdateSuccess
                )
            }
            // Each delivery branch fills a single named argument, leaving the others at their
            // defaults in StoreSettingsApi.
            Constants.Settings.EditType.DELIVERY_DISTANCE -> {
                StoreSettingsApi.updateDeliveryConfig(
                    view = view,
                    compositeDisposable = disposables,
                    deliveryDistance = editStr,
                    onUpdateSuccess = onUpdateSuccess
                )
            }
            Constants.Settings.EditType.DELIVERY_PRICE -> {
                StoreSettingsApi.updateDeliveryConfig(
                    view = view,
                    compositeDisposable = disposables,
                    deliveryPrice = editStr,
                    onUpdateSuccess = onUpdateSuccess
                )
            }
            Constants.Settings.EditType.DELIVERY_BASE_PRICE -> {
                StoreSettingsApi.updateDeliveryConfig(
                    view = view,
                    compositeDisposable = disposables,
                    basePrice = editStr,
                    onUpdateSuccess = onUpdateSuccess
                )
            }
            // editStr is parsed with toInt, which throws for text such as "2.5" or an empty
            // string.
            Constants.Settings.EditType.PRINT_COUNT -> {
                StoreSettingsApi.updatePrintTimesAndPhone(
                    view = view,
                    compositeDisposable = disposables,
                    printTimes = editStr.toInt(),
                    onUpdateSuccess = onUpdateSuccess
                )
            }

        }
    }

    // Also stores the hint matching the edit type, read later through getHint().
    override fun getTitle(editType: Constants.Settings.EditType) =
        when (editType) {
            Constants.Settings.EditType.BUSINESS_PHONE -> {
                hint = "请输入联系电话"
                "联系电话设置"
            }
            Constants.Settings.EditType.DELIVERY_DISTANCE -> {
                hint = "请输入配送距离, 单位(千米)"
                "配送距离"
            }
            Constants.Settings.EditType.DELIVERY_PRICE -> {
                hint = "请输入配送费, 单位(元)"
                "配送费"
            }
            Constants.Settings.EditType.DELIVERY_BASE_PRICE -> {
                hint = "请输入起送价, 单位(元)"
                "起送价"
            }
            Constants.Settings.EditType.PRINT_COUNT -> {
                hint = "请输入打印张数, 单位(张)"
                "打印张数设置"
            }
        }

    /**
     * Returns "" if getTitle has not yet been called on this instance.
     */
    override fun getHint() = hint


    /**
     * Passed to every StoreSettingsApi call in saveEdit, so detach disposes all of them together.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    override fun attach() {
    }

    override fun detach() {
        // Once disposed, a CompositeDisposable also disposes at once anything added to it later.
        disposables.dispose()
    }
}
