/*
 * Sends store and business-group setting changes to the takeaway backend through TakeawayApi and
 * keeps Store.Session in step with some of the replies. Most store-level updates go through
 * submitStoreSettings, which builds a sparse JSON body from whichever arguments are non-null,
 * calls updateBusiness and, on success, replaces the session's current business. The update calls
 * share one chain: subscribeOnMain shows a loading indicator, retryOnError wraps the request, the
 * disposable joins the caller's CompositeDisposable, and success or error hooks run the callbacks.
 * Several methods read Store.Session before sending (delivery and voice configs, active uid, trade
 * usages), so the session must already be loaded, for example by pullManagerBusinessInfo.
 */
package com.cyvonia.business.takeaway.network

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.BusinessHoursBean
import com.cyvonia.business.takeaway.tool.PushHelper
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import com.cyvonia.business.uilib.util.MoneyFormatter
import com.cyvonia.business.uilib.util.ZHApiException
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

object StoreSettingsApi {

    /**
     * When a push id is present, success or failure of registerPushClient decides which callback
     * runs. With a null or empty id no request is made and onLogoutSuccess runs at once. This
     * subscription is not added to any CompositeDisposable.
     */
    fun logout(onLogoutSuccess: () -> Unit, onLogoutError: () -> Unit) {
        val pushId = PushHelper.instance.pushId ?: ""
        if (pushId.isNotEmpty()) {
            TakeawayApi.registerPushClient(pushId
            )
                .subscribeOnMain {}
                .retryOnError (isAutoGetToken = false)
                .doOnSubscribe {
                }
                .doOnSuccess {
                    onLogoutSuccess()
                }
                .doOnError {
                    onLogoutError()
                }
                .subscribe()
        } else {
            onLogoutSuccess()
        }
    }

    /**
     * The next three methods each pass a single field to submitStoreSettings, so only that key
     * reaches the request body.
     */
    fun updateBusinessHours(view: BaseView<*>,
                            compositeDisposable: CompositeDisposable,
                            businessHours: BusinessHoursBean, onUpdateSuccess: () -> Unit = {}, onUpdateError: () -> Unit = {}) {
        submitStoreSettings(view, compositeDisposable, businessHours = businessHours, onUpdateSuccess = onUpdateSuccess, onUpdateError = onUpdateError)
    }
    fun updateTakeawayEnabled(view: BaseView<*>,
                              compositeDisposable: CompositeDisposable,
                              enableTakeaway: Boolean, onUpdateSuccess: () -> Unit = {}, onUpdateError: () -> Unit = {}) {
        submitStoreSettings(view, compositeDisposable, enableTakeaway = enableTakeaway, onUpdateSuccess = onUpdateSuccess, onUpdateError = onUpdateError)
    }
    fun updateAutoAccept(view: BaseView<*>,
                         compositeDisposable: CompositeDisposable,
                         enableAutoAccept: Boolean, onUpdateSuccess: () -> Unit = {}, onUpdateError: () -> Unit = {}) {
        submitStoreSettings(view, compositeDisposable, enableAutoAccept = enableAutoAccept, onUpdateSuccess = onUpdateSuccess, onUpdateError = onUpdateError)

    }

    /**
     * Any argument left null is refilled from the cached session delivery config, so each call
     * sends base_price, delivery_distance and delivery_price. For example, passing only
     * deliveryPrice = "5" sends "5" plus the cached base price and distance formatted through
     * MoneyFormatter.formatWithPattern. dadaShopNum always comes from the cache and is left out
     * only when the cached value is null.
     */
    fun updateDeliveryConfig(view: BaseView<*>,
                             compositeDisposable: CompositeDisposable,
                             deliveryDistance: String? = null,
                             deliveryPrice: String? = null,
                             basePrice: String? = null,
                             deliveryPartners: List<String>? = null,
                             onUpdateSuccess: () -> Unit = {}, onUpdateError: () -> Unit = {}) {
        val deliveryConfig = Store.Session.currentBusiness.deliveryConfigs

        submitStoreSettings(view, compositeDisposable,
                basePrice = basePrice ?: MoneyFormatter.formatWithPattern(deliveryConfig.basePrice),
                deliveryDistance = deliveryDistance ?: MoneyFormatter.formatWithPattern(deliveryConfig.deliveryDistance),
                deliveryPrice = deliveryPrice ?: MoneyFormatter.formatWithPattern(deliveryConfig.deliveryPrice),
                dadaShopNum = deliveryConfig.dadaShopNum,
                deliveryPartners = deliveryPartners ?: deliveryConfig.deliveryPartners,
                onUpdateSuccess = onUpdateSuccess, onUpdateError = onUpdateError)
    }

    /**
     * Missing values are filled from the cached voiceConfigs without reformatting, so ring_configs
     * holds all five keys unless a cached value is itself null.
     */
    fun updateRingConfig(view: BaseView<*>,
                         compositeDisposable: CompositeDisposable,
                         overdueOrder: String? = null,
                         newOrder: String? = null,
                         deliverException: String? = null,
                         printerDisconnect: String? = null,
                         networkDisconnect: String? = null,
                         onUpdateSuccess: () -> Unit = {}, onUpdateError: () -> Unit = {}) {
        val ringConfig = Store.Session.currentBusiness.voiceConfigs

        submitStoreSettings(view, compositeDisposable,
                deliverException = deliverException ?: ringConfig.deliverException,
                newOrder = newOrder ?: ringConfig.newOrder,
                overdueOrder = overdueOrder ?: ringConfig.overdueOrder,
                printerDisconnect = printerDisconnect ?: ringConfig.printerDisconnect,
                networkDisconnect = networkDisconnect ?: ringConfig.networkDisconnect,
                onUpdateSuccess = onUpdateSuccess, onUpdateError = onUpdateError)
    }
    /**
     * Unlike the delivery and ring updates there is no fallback here; a null printTimes or phone
     * is simply omitted from the body.
     */
    fun updatePrintTimesAndPhone(view: BaseView<*>,
                                 compositeDisposable: CompositeDisposable,
                                 printTimes:Int? = null,
                                 phone:String? = null,
                                 onUpdateSuccess: () -> Unit = {}, onUpdateError: () -> Unit = {}) {
        submitStoreSettings(view, compositeDisposable, printTimes = printTimes,phone = phone, onUpdateSuccess = onUpdateSuccess, onUpdateError = onUpdateError)
    }

    /**
     * The body holds only keys whose arguments are non-null, so one call can change a single
     * setting without sending the others. The lock is on the StoreSettingsApi object and covers
     * building the body and subscribing.
     */
    @Synchronized
    private fun submitStoreSettings(view: BaseView<*>,
                                    compositeDisposable: CompositeDisposable,
                                    bgEnableTakeaway: Boolean? = null,
                                    businessHours: BusinessHoursBean? = null,
                                    basePrice: String? = null,
                                    deliveryDistance: String? = null,
                                    deliveryPrice: String? = null,
                                    dadaShopNum: String? = null,
                                    deliveryPartners: List<String>? = null,
                                    enableAutonomy: Boolean? = null,
                                    enableAutoAccept: Boolean? = null,
                                    enableTakeaway: Boolean? = null,
                                    phone: String? = null,
                                    printTimes: Int? = null,
                                    deliverException: String? = null,
                                    newOrder: String? = null,
                                    overdueOrder: String? = null,
                                    printerDisconnect: String? = null,
                                    networkDisconnect: String? = null,
                                    onUpdateSuccess: () -> Unit = {}, onUpdateError: () -> Unit = {}) {
        val param = JsonObject()
        bgEnableTakeaway?.run { param.addProperty("bg_enable_takeaway", this) }
        // Serialising through Gson and parsing back turns the bean into a JsonObject tree that can
        // be nested inside param.
        businessHours?.run { param.add("business_hours", JsonParser().parse(Gson().toJson(this)).asJsonObject) }

        val deliveryConfigs = JsonObject()
        basePrice?.run { deliveryConfigs.addProperty("base_price", this) }
        deliveryDistance?.run { deliveryConfigs.addProperty("delivery_distance", this) }
        deliveryPrice?.run { deliveryConfigs.addProperty("delivery_price", this) }
        dadaShopNum?.run { deliveryConfigs.addProperty("dada_shop_num", this) }
        deliveryPartners?.run { deliveryConfigs.add("delivery_partners", JsonParser().parse(Gson().toJson(this)).asJsonArray) }
        // The nested object is attached only if at least one delivery field was set, so updates to
        // other settings carry no delivery_configs key.
        if (deliveryConfigs.size() > 0) {
            param.add("delivery_configs", deliveryConfigs)
        }

        enableAutonomy?.run { param.addProperty("enable_autonomy", this) }
        enableAutoAccept?.run { param.addProperty("enable_auto_accept", this) }
        // This block runs after the enableAutoAccept line and JsonObject.addProperty replaces an
        // existing member. With enableAutoAccept = true and enableTakeaway = false, the body
        // therefore ends with enable_auto_accept = false.
        enableTakeaway?.run {
            if (!this) {
                // 关店状态强制关闭自动接单
                param.addProperty("enable_auto_accept", this)
            }
            param.addProperty("enable_takeaway", this)
        }
        phone?.run { param.addProperty("phone", this) }
        printTimes?.run { param.addProperty("print_times", this) }

        val ringConfigs = JsonObject()
        deliverException?.run { ringConfigs.addProperty("deliver_exception", this) }
        newOrder?.run { ringConfigs.addProperty("new_order", this) }
        overdueOrder?.run { ringConfigs.addProperty("overdue_order", this) }
        printerDisconnect?.run { ringConfigs.addProperty("printer_disconnect", this) }
        networkDisconnect?.run {ringConfigs.addProperty("network_disconnect", this) }
        // As with delivery_configs, an empty ring object is left out of the body.
        if (ringConfigs.size() > 0) {
            param.add("ring_configs", ringConfigs)
        }

        // The target business is the session's currentBusinessUid, and the account's phoneId comes
        // from the login info.
        TakeawayApi.updateBusiness(Store.Session.accountLoginInfo.phoneId,
                Store.Session.currentBusinessUid,
                param
        )
                .subscribeOnMain {
                    view.setLoadingIndicator(true, "修改门店设置")
                }
                .retryOnError ()
                .doOnSubscribe {
                    compositeDisposable.add(it)
                }
                .doOnSuccess {
                    view.setLoadingIndicator(false)
                    // The returned business replaces the cached one, so later fallbacks in
                    // updateDeliveryConfig and updateRingConfig read the server's values.
                    Store.Session.setCurrentBusiness(it, true)
                    onUpdateSuccess()
                }
                .doOnError {
                    // The error callback runs before the error is shown, so the caller can roll
                    // back UI state such as a toggle.
                    onUpdateError()
                    view.showThrowableError(it, errorMsg = "信息修改失败")
                }
                .subscribe()
    }

    /**
     * Writes one enable_takeaway flag to the business-group config for the given managerUid and
     * uid. There is no success callback; on success the reply replaces the cached business-group
     * config.
     */
    @Synchronized
    fun updateManagerTakeawayStatus(
            view: BaseView<*>,
            managerUid: String,
            uid: String,
            compositeDisposable: CompositeDisposable,
            enabled: Boolean, onUpdateError: () -> Unit) {
        val param = JsonObject()
        param.addProperty("enable_takeaway", enabled)
        TakeawayApi.saveBusinessGroupConfig(managerUid, uid, param)
                .subscribeOnMain {
                    view.setLoadingIndicator(true, "修改商户设置")
                }
                .retryOnError()
                .doOnSubscribe {
                    compositeDisposable.add(it)
                }
                .doOnSuccess {
                    view.setLoadingIndicator(false)
                    Store.Session.setBusinessGroupConfigInfo(it, true)
                }
                .doOnError {
                    onUpdateError()
                    view.showThrowableError(it, errorMsg = "信息修改失败")
                }
                .subscribe()
    }

    /**
     * Builds a chain that nothing subscribes to here; the caller must subscribe. Steps: pull the
     * business groups, pull the config of the active group, pull that group's business list, then
     * pull full details only when there is a single business. The result is typed Single<*>
     * because the last step emits either one business or the list.
     */
    fun pullManagerBusinessInfo(phoneId: String): Single<*> {
        return TakeawayApi.pullBusinessGroups(phoneId)
                .map { businessGroupListInfo ->
                    Store.Session.setBusinessGroupListInfo(businessGroupListInfo)
                    // A missing group list or activeUid ends the chain with a ZHApiException,
                    // which skips all later requests.
                    if (businessGroupListInfo.businessGroups == null || businessGroupListInfo.activeUid == null) {
                        throw ZHApiException(message = "获取商户列表失败，请联系客服")
                    }
                    businessGroupListInfo.activeUid
                }
                .flatMap { activeUid ->
                    TakeawayApi.pullBusinessGroupConfig(phoneId, activeUid)
                }
                .map { businessGroupConfigInfo ->
                    Store.Session.setBusinessGroupConfigInfo(businessGroupConfigInfo)
                    // The config's uid, not activeUid, is the key for fetching the business list.
                    businessGroupConfigInfo.uid
                }
                .flatMap { businessGroupUid ->
                    TakeawayApi.pullBusinessList(phoneId, businessGroupUid)
                }
                .flatMap {
                    Store.Session.setBusinessList(it)
                    // Uses it[0] on the condition that hasSingleBusiness reflects the list stored
                    // on the line above.
                    if (Store.Session.hasSingleBusiness()) {
                        TakeawayApi.pullBusiness(phoneId, it[0].uid)
                    } else {
                        Single.just(it)
                    }
                }
    }

    /**
     * Returns silently, with no request and no callback, when there is no activeUid.
     */
    fun updatePrepayTradeUsages(
            view: BaseView<*>,
            compositeDisposable: CompositeDisposable,
            enabled: Boolean,
            onUpdateError: () -> Unit) {
        val activeUid = Store.Session.businessGroupListInfo.activeUid ?: return
        // A copy of the cached set is edited, so the session value stays unchanged. Set semantics
        // make both branches idempotent: enabling when "takeaway" is already present sends the
        // same set, and disabling when it is absent sends it unchanged.
        val tradeUsages =
                Store.Session.businessGroupConfigInfo.prepayTradeUsages.toMutableSet()
        if (enabled) {
            tradeUsages.add("takeaway")
        } else {
            tradeUsages.remove("takeaway")
        }
        val param = JsonObject()
        // The full set is sent, not a delta; with a cached set of {"takeaway", "x"} and enabled =
        // false, the array becomes ["x"].
        param.add("prepay_trade_usages", JsonParser().parse(Gson().toJson(tradeUsages)).asJsonArray)
        TakeawayApi.updateBusinessGroupConfig(Store.Session.accountLoginInfo.phoneId, activeUid, param)
                .subscribeOnMain {
                    view.setLoadingIndicator(true, "更改储值配置")
                }
                .retryOnError()
                .doOnSubscribe {
                    compositeDisposable.add(it)
                }
                .doOnSuccess {
                    view.setLoadingIndicator(false)
                }
                .doOnError {
                    onUpdateError()
                    view.showThrowableError(it, errorMsg = "更改失败")
                }
                .subscribe()
    }

    /**
     * Each nullable flag controls one array: null leaves that key out of the body. If both are
     * null the request is still sent with an empty object. The endpoint is
     * updateBusinessGroupSettings, unlike the prepay update's updateBusinessGroupConfig.
     */
    fun updatePointsTradeUsages(view: BaseView<*>,
                             compositeDisposable: CompositeDisposable,
                             enablePointsExchange: Boolean?,
                             enablePointsAdd: Boolean?,
                             onUpdateError: () -> Unit) {
        val activeUid = Store.Session.businessGroupListInfo.activeUid ?: return

        val param = JsonObject()
        if (enablePointsExchange != null) {
            // As in updatePrepayTradeUsages, a copy of the cached set is toggled and sent in full.
            val tradeUsages =
                Store.Session.businessGroupConfigInfo.pointsExchangeTradeUsages.toMutableSet()
            if (enablePointsExchange) {
                tradeUsages.add("takeaway")
            } else {
                tradeUsages.remove("takeaway")
            }
            param.add("points_exchange_trade_usages", JsonParser().parse(Gson().toJson(tradeUsages)).asJsonArray)
        }
        if (enablePointsAdd != null) {
            val tradeUsages =
                Store.Session.businessGroupConfigInfo.pointsAddTradeUsages.toMutableSet()
            if (enablePointsAdd) {
                tradeUsages.add("takeaway")
            } else {
                tradeUsages.remove("takeaway")
            }
            param.add("points_add_trade_usages", JsonParser().parse(Gson().toJson(tradeUsages)).asJsonArray)
        }
        TakeawayApi.updateBusinessGroupSettings(Store.Session.accountLoginInfo.phoneId, activeUid, param)
                .subscribeOnMain {
                    view.setLoadingIndicator(true, "更改积分配置")
                }
                .retryOnError()
                .doOnSubscribe {
                    compositeDisposable.add(it)
                }
                .doOnSuccess {
                    view.setLoadingIndicator(false)
                }
                .doOnError {
                    onUpdateError()
                    view.showThrowableError(it, errorMsg = "更改失败")
                }
                .subscribe()
    }

    /**
     * No loading indicator is shown. On success the reply's time field is converted to Long and
     * handed to onSuccess.
     */
    fun requestPin(
        view: BaseView<*>,
        phoneId: String,
        compositeDisposable: CompositeDisposable,
        onSuccess: (time: Long) -> Unit
    ) {
        TakeawayApi.requestPin(phoneId)
                .subscribeOnMain()
                .retryOnError("sendPin")
                .doOnSubscribe {
                    compositeDisposable.add(it)
                }
                .doOnSuccess {
                    onSuccess(it.time.toLong())
                }
                .doOnError {
                    view.showThrowableError(it, errorMsg = "验证码发送失败")
                }
                .subscribe()
    }

    /**
     * Blank phone, pin or password returns without a request or any message to the user.
     */
    fun changePassword(
            view: BaseView<*>,
            phone: String,
            pin: String,
            pwd: String,
            compositeDisposable: CompositeDisposable,
            onSuccess: () -> Unit = {}) {
        if (phone.isBlank() || pin.isBlank() || pwd.isBlank()) {
            return
        }
        // Length is checked inclusively from 6 to 16: a 5-character password is rejected with a
        // toast, and a 16-character one is sent.
        if (pwd.length < 6 || pwd.length > 16) {
            view.showToast("密码长度错误")
            return
        }
        TakeawayApi.setPassword(phone, pin, pwd)
                .subscribeOnMain {
                    view.setLoadingIndicator(true, "正在修改密码")
                }
                .retryOnError (isAutoGetToken = false)
                .doOnSubscribe {
                    compositeDisposable.add(it)
                }
                .doOnSuccess {
                    view.setLoadingIndicator(false)
                    view.showToast("密码已修改")
                    onSuccess()
                }
                .doOnError {
                    view.showThrowableError(it, errorMsg = "修改失败")
                }
                .subscribe()
    }
}
