/*
 * Holds app-wide in-memory state as nested singletons: the version label, device-kind flags, debug
 * switches, the two app typefaces, the logged-in session and the selected menu. Session's setters
 * store login, business group, group config, store list and current store. Some of them also tag
 * EventTracker, write an update timestamp through PreferenceDelegate and, on request, post an
 * old/new change event on RxBus. Most Session getters throw RuntimeException for a value not yet
 * set, so the matching setter must run before any read. MenuHolder keeps one shared dishGroups
 * list that is rebuilt each time the current menu is assigned.
 */
package com.cyvonia.business.takeaway.model

import android.graphics.Typeface
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.model.event.BusinessGroupConfigChangedEvent
import com.cyvonia.business.takeaway.model.event.BusinessInfoChangedEvent
import com.cyvonia.business.takeaway.model.info.AccountLoginInfo
import com.cyvonia.business.takeaway.model.info.BusinessGroupConfigInfo
import com.cyvonia.business.takeaway.model.info.BusinessGroupInfo
import com.cyvonia.business.takeaway.model.info.BusinessGroupListInfo
import com.cyvonia.business.takeaway.model.info.BusinessInfo
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.takeaway.model.info.MenuInfo
import com.cyvonia.business.takeaway.network.NetworkConfig
import com.cyvonia.business.takeaway.tool.EventTracker
import com.cyvonia.business.takeaway.tool.PreferenceDelegate
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.uilib.TypefaceHolder
import com.cyvonia.business.uilib.constants.AppConstants
import com.cyvonia.business.uilib.util.StringHelper

object Store {

    /**
     * Fixed at 1; the getter returns the constant on every read.
     */
    val versionCode: Int get() = 1

    /**
     * Rebuilt on each read, so later changes to debugEnabled or the network setting show up.
     * Example: with debug on and a non-production network it reads "版本号: 1 dev.测试环境".
     */
    val versionText: String
        get() {
            return StringBuilder().apply {
                append("版本号: $versionCode")
                append(if (DebugSettings.debugEnabled) " dev." else "")
                append(if (NetworkConfig.isProductionWeb) "" else "测试环境")
            }.toString()
        }

    /**
     * The property above already compiles to a JVM getVersionText(), so this function needs
     * another JVM name to avoid a signature clash.
     */
    @JvmName("readVersionText")
    fun getVersionText() = versionText

    object PhoneDetector {

        /**
         * Each flag is fixed once, when PhoneDetector is first accessed, by comparing the matching
         * device-kind constant with "phone".
         */
        val isLkl: Boolean = AppConstants.DeviceKind.lkl == "phone"
        val isSunmi: Boolean = AppConstants.DeviceKind.sunmi == "phone"
        val isPhone: Boolean = AppConstants.DeviceKind.phone == "phone"

        /**
         * True when either isPhone or isSunmi is true.
         */
        val isPhoneOrSunmi: Boolean = isPhone || isSunmi

        private val phonePrefix: String = "phone".toUpperCase() + "-"

        // phone is the one kind that prints through a Bluetooth printer
        val usesBluetoothPrinter: Boolean get() = isPhone

    }

    object DebugSettings {

        /**
         * Starts enabled, and adds " dev." to versionText while it stays true.
         */
        var debugEnabled = true

        var trackingEnabled = false

    }

    object Font {

        /**
         * Both typefaces stay null until setTypeface is called for their style, so getTypeface can
         * return null.
         */
        private var regularTypeface: Typeface? = null
        private var boldTypeface: Typeface? = null

        fun getTypeface(style: Style): Typeface? {
            return when (style) {
                Style.Bold -> boldTypeface
                Style.NotBold -> regularTypeface
            }
        }

        /**
         * Besides storing the typeface here, this also copies it into TypefaceHolder: Bold goes to
         * secondaryTypeface and NotBold to primaryTypeface.
         */
        fun setTypeface(typeFace: Typeface, style: Style) {
            when (style) {
                Style.Bold -> {
                    boldTypeface = typeFace
                    TypefaceHolder.secondaryTypeface = boldTypeface
                }
                Style.NotBold -> {
                    regularTypeface = typeFace
                    TypefaceHolder.primaryTypeface = regularTypeface
                }
            }
        }

        enum class Style {
            Bold, NotBold
        }
    }

    object ServerTimeHolder {

        var serverTime: Long = 0
            private set

    }

    object Session {

        /**
         * The getter ignores the stored value and recomputes the role on each read. A boss with no
         * current store is BOSS_ALL, a boss with one selected is BOSS_ONE, and everyone else is
         * MANAGER. Reading it throws if login info was never set.
         */
        var accountRole: Constants.AccountRole = Constants.AccountRole.MANAGER
            get() = if (getAccountLoginInfo().isBoss) {
                if (currentBusinessField == null) {
                    Constants.AccountRole.BOSS_ALL
                } else {
                    Constants.AccountRole.BOSS_ONE
                }
            } else {
                Constants.AccountRole.MANAGER
            }
            private set

        /**
         * Renamed on the JVM because the property's own getter already compiles to
         * getAccountRole().
         */
        @JvmName("readAccountRole")
        fun getAccountRole() = accountRole

        /**
         * False both when the list was never set and when it holds zero or several stores.
         */
        fun hasSingleBusiness() : Boolean {
            return businessListField?.size == 1
        }

        private var accountLoginInfoField: AccountLoginInfo? = null

        private var businessGroupListInfoField: BusinessGroupListInfo? = null

        private var businessGroupConfigInfoField: BusinessGroupConfigInfo? = null

        private var businessListField: List<BusinessInfo>? = null
        private var currentBusinessField: BusinessInfo? = null

        /**
         * Accepts null, which clears the login info. After that, getAccountLoginInfo and
         * accountRole throw until it is set again.
         */
        fun setAccountLoginInfo(accountLoginInfo: AccountLoginInfo?) {
            this.accountLoginInfoField = accountLoginInfo
        }

        /**
         * After storing the list, this tags EventTracker with the active group's uid and name, and
         * uses that same uid as the user tag.
         */
        fun setBusinessGroupListInfo(businessGroupListInfo: BusinessGroupListInfo) {
            this.businessGroupListInfoField = businessGroupListInfo

            EventTracker.tagBusinessGroup(
                businessGroupUid = businessGroupListInfo.activeUid,
                businessGroupName = businessGroupListInfo.getActiveBusinessGroupName()
            )

            EventTracker.tagUser(businessGroupListInfo.activeUid)
        }

        /**
         * The old config is captured before it is overwritten. When notifyChange is true, the
         * event is sent even if the old and new configs are equal.
         */
        fun setBusinessGroupConfigInfo(businessGroupConfigInfo: BusinessGroupConfigInfo?, notifyChange: Boolean = false) {
            val oldInfo = businessGroupConfigInfoField

            if (businessGroupConfigInfoField != businessGroupConfigInfo) {
                businessGroupConfigInfoField = businessGroupConfigInfo
            }
            if (notifyChange) RxBus.send(BusinessGroupConfigChangedEvent(oldInfo, businessGroupConfigInfo))

            businessGroupConfigInfo?.run {
                // Assigning this local delegated variable goes through PreferenceDelegate under
                // key "latest_time_bg_info" (default -1). This only runs for a non-null config.
                var timestamp: Long by PreferenceDelegate("latest_time_bg_info", -1L)
                timestamp = StringHelper.parseTimestamp(this.updatedAt).toLong()
            }
        }

        fun setBusinessList(businessList: List<BusinessInfo>) {
            this.businessListField = businessList
        }

        /**
         * Works like setBusinessGroupConfigInfo, but for the current store. The EventTracker tags
         * are always sent, with null uid and name when the store is cleared.
         */
        fun setCurrentBusiness(business: BusinessInfo?, notifyChange: Boolean = false) {
            val oldInfo = currentBusinessField

            if (currentBusinessField != business) {
                currentBusinessField = business
            }
            if (notifyChange) RxBus.send(BusinessInfoChangedEvent(oldInfo, business))

            business?.run {
                // Goes through PreferenceDelegate under key "latest_time_business_info" (default
                // -1). This is skipped when the store is null.
                var timestamp: Long by PreferenceDelegate("latest_time_business_info", -1L)
                timestamp = StringHelper.parseTimestamp(this.updatedAt).toLong()
            }

            EventTracker.tagBusiness(
                businessUid = business?.uid,
                businessName = business?.name
            )

            EventTracker.tagBusinessUser(business?.uid)
        }

        var accountLoginInfo: AccountLoginInfo
            @JvmName("accountLoginInfo") get() = getAccountLoginInfo()
            @JvmName("accountLoginInfo") set(value) = setAccountLoginInfo(value)

        val businessGroupListInfo: BusinessGroupListInfo
            @JvmName("businessGroupListInfo") get() = getBusinessGroupListInfo()

        val activeBusinessGroupInfo: BusinessGroupInfo
            @JvmName("activeBusinessGroupInfo") get() = getActiveBusinessGroupInfo()

        val businessGroupConfigInfo: BusinessGroupConfigInfo
            @JvmName("businessGroupConfigInfo") get() = getBusinessGroupConfigInfo()

        val currentBusiness: BusinessInfo
            @JvmName("currentBusiness") get() = getCurrentBusiness()

        val currentBusinessName: String
            @JvmName("currentBusinessName") get() = getCurrentBusinessName()

        /**
         * 获取登录用户信息
         */
        fun getAccountLoginInfo(): AccountLoginInfo {
            // Throws until setAccountLoginInfo has stored a non-null value.
            return accountLoginInfoField ?: throw RuntimeException("sAccountLoginInfo 未初始化！")
        }

        /**
         * 获取商家组信息
         */
        fun getBusinessGroupListInfo(): BusinessGroupListInfo {
            return businessGroupListInfoField ?: throw RuntimeException("sBusinessGroupListInfo 未初始化！")
        }

        fun getActiveBusinessGroupInfo(): BusinessGroupInfo {
            // Throws with the list-info message when setBusinessGroupListInfo has not run yet.
            return businessGroupListInfoField?.getActiveBusinessGroupInfo()
                    ?: throw RuntimeException("sBusinessGroupListInfo 未初始化！")
        }

        /**
         * 获取商家组配置信息
         */
        fun getBusinessGroupConfigInfo(): BusinessGroupConfigInfo {
            return businessGroupConfigInfoField ?: throw RuntimeException("sBusinessGroupConfigInfo 未初始化！")
        }

        /**
         * 获取门店列表
         */
        fun getBusinessList(): List<BusinessInfo> {
            return businessListField ?: throw RuntimeException("sBusinessList 未初始化！")
        }

        /**
         * 获取当前门店
         */
        fun getCurrentBusiness(): BusinessInfo {
            // Use currentBusinessOrNull where having no store selected is a normal case.
            return currentBusinessField ?: throw RuntimeException("sCurrentBusiness 未初始化！")
        }

        /**
         * 获取当前门店
         */
        val currentBusinessOrNull: BusinessInfo? get() {
            return currentBusinessField
        }

        /**
         * 获取当前门店Uid
         */
        val currentBusinessUid: String get() {
            // Throws when no current store is set, in the same way as getCurrentBusiness.
            return currentBusinessField?.uid ?: throw RuntimeException("sCurrentBusiness 未初始化！")
        }

        /**
         * 获取当前门店Name
         */
        fun getCurrentBusinessName(): String {
            return currentBusinessField?.name ?: throw RuntimeException("sCurrentBusiness 未初始化！")
        }
    }

    object MenuHolder {

        /**
         * 当前选中的菜单
         */
        private var currentMenuField: MenuInfo? = null
            set(value) {
                // Every assignment, including null, clears dishGroups and refills it from the new
                // menu's groups. A null menu, or one without groups, leaves the list empty.
                field = value
                dishGroups.clear()
                field?.dishGroups?.forEach { dishGroups.add(it) }
            }

        var currentMenu: MenuInfo?
            @JvmName("currentMenu") get() = getCurrentMenu()
            @JvmName("currentMenu") set(value) = setCurrentMenu(value)

        fun getCurrentMenu(): MenuInfo? {
            return currentMenuField
        }

        /**
         * Throws when no menu is selected.
         */
        val currentMenuUid: String get() {
            return currentMenuField?.uid ?: throw RuntimeException("sMenuUid 未初始化！")
        }

        /**
         * This single ArrayList is the one instance for the whole app. It is cleared and refilled
         * rather than replaced, so callers that hold a reference see each menu change.
         */
        val dishGroups = ArrayList<DishGroupInfo>()

        /**
         * Returns the same list instance as dishGroups.
         */
        val dishGroupInfos get() = dishGroups

        /**
         * The dishGroups property already compiles to getDishGroups() on the JVM, so this function
         * is renamed to avoid the clash.
         */
        @JvmName("readDishGroups")
        fun getDishGroups() = dishGroups

        fun setCurrentMenu(menu: MenuInfo?) {
            currentMenuField = menu
        }
    }
}
