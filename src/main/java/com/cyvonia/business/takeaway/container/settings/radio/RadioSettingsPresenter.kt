/*
 * Backs a single-choice settings list: getChoiceLabel builds the radio items and title for an
 * action type, and onItemSelected applies the picked item. Types 0 and 1 switch the active
 * business or business group through a chain that registers the device with the push ID, binds or
 * pulls the new target, and writes the result into Store.Session. Types 10 to 14 send a ring sound
 * change through StoreSettingsApi. selectedChoice holds the last confirmed title, and the view is
 * reset to it on failure.
 */
package com.cyvonia.business.takeaway.container.settings.radio

import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.takeaway.container.settings.ringmessage.RingMessageActivity
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.BusinessGroupConfigInfo
import com.cyvonia.business.takeaway.model.info.BusinessInfo
import com.cyvonia.business.takeaway.network.RxApi
import com.cyvonia.business.takeaway.network.StoreSettingsApi
import com.cyvonia.business.takeaway.tool.PushHelper
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import com.cyvonia.business.uilib.constants.Messages
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.widget.radioview.RadioListView
import io.reactivex.disposables.CompositeDisposable

/**
 * 单选菜单
 */
class RadioSettingsPresenter(mView: RadioContract.RadioView) : RadioContract.RadioPresenter {
    val view = mView

    /**
     * Every request adds its disposable here so detach can cancel it; once disposed, RxJava
     * disposes anything added later at once, so requests started after detach do not run.
     */
    private val disposables = CompositeDisposable()

    /**
     * Title of the last confirmed choice, set by getChoiceLabel and by a successful
     * switchBusiness; while still null, a rollback passes an empty string.
     */
    private var selectedChoice: String? = null

    private var radioItems: MutableList<RadioListView.RadioItem> = mutableListOf()

    /**
     * Replaced by buildRadioItems for each known action type; an unknown type keeps the previous
     * title.
     */
    private var title: String = ResourceUtils.getString(R.string.app_name)

    override fun attach() {}

    override fun detach() {
        disposables.dispose()
    }

    override fun getItems(): MutableList<RadioListView.RadioItem> {
        return radioItems
    }

    //切换商户或商户组
    override fun onItemSelected(actionItemType: Int, radioItem: RadioListView.RadioItem, onUpdateSuccess: () -> Unit) {
        when (actionItemType) {
            //切换商户
            0 -> {

                // The "all businesses" entry switches to the active business group as a whole:
                // with no BusinessInfo passed, switchBusiness takes the group path.
                if (radioItem.title == ResourceUtils.getString(R.string.settings_business_all))
                    switchBusiness(Store.Session.getActiveBusinessGroupInfo().uid, null,
                            null, radioItem.title, onUpdateSuccess) {
                        view.onChoiceChanged(selectedChoice.orEmpty())
                    } else
                    Store.Session.getBusinessList().first {
                        it.name == radioItem.title
                    }.also {
                        switchBusiness(null, it.uid, it,
                                radioItem.title, onUpdateSuccess) {
                            view.onChoiceChanged(selectedChoice.orEmpty())
                        }
                    }
            }

            //切换商户组
            1 -> {
                // Looks the group up by display name; a null group list or no match gives an empty
                // uid.
                val groupUid = Store.Session.getBusinessGroupListInfo().businessGroups
                        ?.firstOrNull { it.name == radioItem.title }?.uid.orEmpty()
                if (groupUid.isBlank()) {
                    view.showToast("切换失败")
                    view.onChoiceChanged(selectedChoice.orEmpty())
                } else {
                    // Without a push ID the device cannot be registered, so the app restarts
                    // instead of switching.
                    if (PushHelper.instance.pushId.isNullOrBlank()) {
                        view.showToast("推送ID为空，将重启应用")
                        TakeawayApplicationLike.instance.reStartApplication(Messages.instance.pushIdEmpty)
                    } else {
                        val phoneId = Store.Session.getAccountLoginInfo().phoneId
                        val pushId = PushHelper.instance.pushId!!

                        // Registers the device for the group, then binds the group, then reloads
                        // the manager's business info; each mapper ignores the previous result and
                        // runs only after it succeeds.
                        RxApi.registerBusinessDevice(
                                phoneId,
                                groupUid, null,
                                pushId, "Android"
                        )
                                .flatMap(BindGroupMapper(phoneId, groupUid))
                                .flatMap(ReloadMapper(phoneId))
                                .subscribeOnMain {
                                    view.setLoadingIndicator(true, "切换商户")
                                }
                                .doOnSubscribe {
                                    disposables.add(it)
                                }
                                .doOnSuccess {
                                    view.setLoadingIndicator(false)
                                    onUpdateSuccess()
                                    // With a single business the reloaded result is stored as the
                                    // current BusinessInfo; otherwise the business is cleared and
                                    // the group config is cleared and then set back with the true
                                    // flag.
                                    if (Store.Session.hasSingleBusiness())
                                        Store.Session.setCurrentBusiness(it as BusinessInfo, true)
                                    else {
                                        // Captured before the null writes below so the same config
                                        // can be restored after them.
                                        val groupConfig = Store.Session.getBusinessGroupConfigInfo()
                                        Store.Session.setCurrentBusiness(null)
                                        Store.Session.setBusinessGroupConfigInfo(null)
                                        Store.Session.setBusinessGroupConfigInfo(groupConfig, true)
                                    }
                                }
                                .doOnError {
                                    view.showThrowableError(it, message = "切换失败")
                                    view.onChoiceChanged(selectedChoice.orEmpty())
                                }.subscribe()
                    }
                }
            }
            // Each ring type passes only its own named field to updateRingConfig, with the key
            // looked up from the item's label.
            10,
            11,
            12,
            13,
            14 -> {

                when (actionItemType) {

                    //更改新订单提醒铃声
                    10 -> StoreSettingsApi.updateRingConfig(view, compositeDisposable = disposables,
                            newOrder = findRingKeyByName(radioItem.title),
                            onUpdateSuccess = onUpdateSuccess)

                    //更改订单过期提醒铃声
                    11 -> StoreSettingsApi.updateRingConfig(view, disposables,
                            overdueOrder = findRingKeyByName(radioItem.title),
                            onUpdateSuccess = onUpdateSuccess)

                    //更改配送异常提醒铃声
                    12 -> StoreSettingsApi.updateRingConfig(view, disposables,
                            deliverException = findRingKeyByName(radioItem.title),
                            onUpdateSuccess = onUpdateSuccess)

                    //更改打印机断开提醒铃声
                    13 -> StoreSettingsApi.updateRingConfig(view, disposables,
                            printerDisconnect = findRingKeyByName(radioItem.title),
                            onUpdateSuccess = onUpdateSuccess)

                    //更改网络连接断开提醒铃声
                    14 -> StoreSettingsApi.updateRingConfig(view, disposables,
                            networkDisconnect = findRingKeyByName(radioItem.title),
                            onUpdateSuccess = onUpdateSuccess)

                }
            }

        }
    }

    /**
     * Reverse lookup in voiceLabels: returns the key of the first entry whose label equals name,
     * or an empty string when none matches.
     */
    private fun findRingKeyByName(name: String): String {
        RingMessageActivity.voiceLabels.forEach { (key, value) ->
            if (value == name)
                return key
        }
        return ""
    }


    /**
     * selectedBusinessInfo decides the path: non-null binds the single business businessUid, null
     * pulls the config of the active business group. onFailure runs after the view has been reset
     * to selectedChoice.
     */
    private fun switchBusiness(businessGroupUid: String?, businessUid: String?,
                               selectedBusinessInfo: BusinessInfo?,
                               selectedTitle: String,
                               onUpdateSuccess: () -> Unit,
                               onFailure: () -> Unit) {
        if (PushHelper.instance.pushId.isNullOrBlank()) {
            view.showToast("推送ID为空，将重启应用")
            TakeawayApplicationLike.instance.reStartApplication(Messages.instance.pushIdEmpty)
        } else {
            val isBusiness = selectedBusinessInfo != null
            val phoneId = Store.Session.getAccountLoginInfo().phoneId
            val pushId = PushHelper.instance.pushId!!

            RxApi.registerBusinessDevice(
                    phoneId,
                    businessGroupUid, businessUid,
                    pushId, "Android"
            )
                    .flatMap(BindStoreMapper(isBusiness, businessUid))
                    .subscribeOnMain {
                        view.setLoadingIndicator(true, "切换门店")
                    }
                    .doOnSubscribe {
                        disposables.add(it)
                    }
                    .doOnSuccess {
                        // The business path stores the pulled BusinessInfo and then notifies; the
                        // group path clears the current business and config, calls
                        // onUpdateSuccess, and only then stores the new config with the true flag.
                        if (isBusiness) {
                            Store.Session.setCurrentBusiness(it as BusinessInfo, true)
                            onUpdateSuccess()
                        } else {
                            Store.Session.setCurrentBusiness(null)
                            Store.Session.setBusinessGroupConfigInfo(null)
                            onUpdateSuccess()
                            Store.Session.setBusinessGroupConfigInfo(it as BusinessGroupConfigInfo, true)
                        }
                        // Updated only on success, so a failed switch rolls the view back to the
                        // previous confirmed title.
                        selectedChoice = selectedTitle
                    }
                    .doOnError {
                        view.showThrowableError(it, message = "切换失败")
                        view.onChoiceChanged(selectedChoice.orEmpty())
                        onFailure()
                    }.subscribe()

        }
    }

    /**
     * Records currentChoice as the rollback value and rebuilds the list; the returned title is the
     * one buildRadioItems has just set, so the rebuild must come first.
     */
    override fun getChoiceLabel(actionItemType: Int, currentChoice: String): String {
        selectedChoice = currentChoice
        // Empties the old list object, so a list obtained earlier from getItems ends up empty
        // rather than holding the new items.
        radioItems.clear()
        radioItems = buildRadioItems(actionItemType, currentChoice)
        return title
    }

    private fun buildRadioItems(actionItemType: Int, currentChoice: String): MutableList<RadioListView.RadioItem> {
        var items: MutableList<RadioListView.RadioItem> = mutableListOf()
        when (actionItemType) {
            //切换商户
            0 -> {
                title = ResourceUtils.getString(R.string.settings_switch_business)
                items = Store.Session.getBusinessList().map { businessInfo ->
                    RadioListView.RadioItem(businessInfo.name, false)
                }.toMutableList()
                // Example: a boss with three businesses gets four items with the "all" entry
                // first; with one business, or for a non-boss, no "all" entry is added.
                if (Store.Session.getAccountLoginInfo().isBoss()&&Store.Session.getBusinessList().size>1)
                    items.add(0, RadioListView.RadioItem(ResourceUtils.getString(R.string.settings_business_all), false))
            }
            //切换商户组
            1 -> {
                title = ResourceUtils.getString(R.string.settings_switch_business_groups)
                // A null group list yields an empty item list.
                items = Store.Session.getBusinessGroupListInfo().businessGroups
                        ?.map { businessGroup ->
                            RadioListView.RadioItem(businessGroup.name, false)
                        }?.toMutableList().orEmpty().toMutableList()
            }

            //即将到达铃声
            10,
            //新订单提醒铃声
            11,
            //反馈提醒铃声
            12,
            //团购提醒铃声
            13,
            //拼团提醒铃声
            14 -> {
                title = ResourceUtils.getString(R.string.settings_ring)
                // Items follow the iteration order of voiceLabels, one per label.
                items = RingMessageActivity.voiceLabels.map { (_, value) ->
                    RadioListView.RadioItem(value, false)
                }.toMutableList()
            }
        }

        // Checks every item whose title equals currentChoice; if none matches, nothing is checked.
        items.forEach {
            if (it.title == currentChoice)
                it.isCheck = true
        }
        return items
    }


}
