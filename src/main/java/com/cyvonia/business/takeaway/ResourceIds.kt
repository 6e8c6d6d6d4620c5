/*
 * Gives the app's layout view ids Kotlin names in two objects, Id and ViewIds, that screens import
 * in place of R. Every entry is a const val equal to the R.id field of the same name, so it holds
 * no number of its own and the compiler inlines the value wherever it is used. The two objects
 * overlap: some names appear in both and resolve to the same R field, so either path gives the
 * same id. Adding a view to a screen means adding a line here with the exact name aapt generated.
 */
package com.cyvonia.business.takeaway

/**
 * The view ids of the app's layouts under the names the screens read them by, each one the id aapt
 * generated in [R].
 */
object ResourceIds {
    /**
     * Each name must match an android:id in one of the app's layouts, because R.id only holds
     * fields that aapt generated from layout and id resources. Renaming a view in the XML without
     * renaming its line here stops this file from compiling, rather than failing at runtime.
     */
    object Id {
        const val ctvFsbhHoursTitle = R.id.ctvFsbhHoursTitle
        const val ctvIbwCheckbox = R.id.ctvIbwCheckbox
        const val ctvIbwTitle = R.id.ctvIbwTitle
        const val inFsbhHoliday = R.id.inFsbhHoliday
        /**
         * The seven weekday entries are seven distinct R fields, one per day. They appear in
         * alphabetical order, not week order, like everything else in this object.
         */
        const val inVsbhwFriday = R.id.inVsbhwFriday
        const val inVsbhwMonday = R.id.inVsbhwMonday
        const val inVsbhwSaturday = R.id.inVsbhwSaturday
        const val inVsbhwSunday = R.id.inVsbhwSunday
        const val inVsbhwThursday = R.id.inVsbhwThursday
        const val inVsbhwTuesday = R.id.inVsbhwTuesday
        const val inVsbhwWednesday = R.id.inVsbhwWednesday
        const val llFsbhContent = R.id.llFsbhContent
        const val llFsbhCreate = R.id.llFsbhCreate
        const val llFsbhHolidy = R.id.llFsbhHolidy
        const val llFsbhHours = R.id.llFsbhHours
        const val swIsOpen = R.id.swIsOpen
        const val tvIbhEdit = R.id.tvIbhEdit
        const val tvIsArrowRight = R.id.tvIsArrowRight
        const val tvIsSummary = R.id.tvIsSummary
        const val tvIsTitle = R.id.tvIsTitle
    }

    /**
     * Entries are sorted by character code, so the capitalised FragmentTv comes first and the
     * lowercase tvfgm names come after tvVmdtValue. Keeping that order when adding an id makes a
     * repeated name easy to spot.
     */
    object ViewIds {
        const val FragmentTv = R.id.FragmentTv
        const val btnFasUninstall = R.id.btnFasUninstall
        const val btnFgiChangeImage = R.id.btnFgiChangeImage
        /**
         * This is the same R field as Id.ctvIbwCheckbox, and the same holds for ctvIbwTitle,
         * swIsOpen and the three tvIs entries. Both copies change together whenever aapt assigns
         * new numbers.
         */
        const val ctvIbwCheckbox = R.id.ctvIbwCheckbox
        const val ctvIbwTitle = R.id.ctvIbwTitle
        const val etFegdDescription = R.id.etFegdDescription
        const val etFegnGroupName = R.id.etFegnGroupName
        const val etFsebBusiness = R.id.etFsebBusiness
        const val flFepAdd = R.id.flFepAdd
        const val flFesAdd = R.id.flFesAdd
        const val flFgiContainer = R.id.flFgiContainer
        const val flFgmAdd = R.id.flFgmAdd
        const val flVgdlContainer = R.id.flVgdlContainer
        const val hbBack = R.id.hbBack
        const val inFsaAccount = R.id.inFsaAccount
        const val inFsaPassword = R.id.inFsaPassword
        const val inFsdBasePrice = R.id.inFsdBasePrice
        const val inFsdDeliveryDistance = R.id.inFsdDeliveryDistance
        const val inFsdDeliveryPartners = R.id.inFsdDeliveryPartners
        const val inFsdDeliveryPrice = R.id.inFsdDeliveryPrice
        const val inFsdpOther = R.id.inFsdpOther
        const val inFsdpSelf = R.id.inFsdpSelf
        const val inFsdpSummary = R.id.inFsdpSummary
        const val inFspConn = R.id.inFspConn
        const val inFspPrintCount = R.id.inFspPrintCount
        const val ivFgiImage = R.id.ivFgiImage
        const val ivVgiphArrow = R.id.ivVgiphArrow
        const val llFasBusinessEnv = R.id.llFasBusinessEnv
        const val llFgiCategory = R.id.llFgiCategory
        const val llFgiDescription = R.id.llFgiDescription
        const val llFgiProperty = R.id.llFgiProperty
        const val llFgiSku = R.id.llFgiSku
        const val llFgmOperationGroup = R.id.llFgmOperationGroup
        const val llFmdOtherDeduct = R.id.llFmdOtherDeduct
        const val llFmdPointPrepayDeduct = R.id.llFmdPointPrepayDeduct
        const val llFmdRealPay = R.id.llFmdRealPay
        const val llFmdSucOrderCount = R.id.llFmdSucOrderCount
        const val llFmdTotalOrderCount = R.id.llFmdTotalOrderCount
        const val llFmdTurnover = R.id.llFmdTurnover
        const val navigation = R.id.navigation
        const val rcbFspSure = R.id.rcbFspSure
        const val rdvFmdDateList = R.id.rdvFmdDateList
        const val rdvFodsRadio = R.id.rdvFodsRadio
        const val rlFasRunningEnvironment = R.id.rlFasRunningEnvironment
        const val rvFepList = R.id.rvFepList
        const val rvFesList = R.id.rvFesList
        const val rvFgiPropertyList = R.id.rvFgiPropertyList
        const val rvFgiSkuList = R.id.rvFgiSkuList
        const val rvFgmList = R.id.rvFgmList
        const val rvFodsContainer = R.id.rvFodsContainer
        const val rvFodsList = R.id.rvFodsList
        const val srlFgiContainer = R.id.srlFgiContainer
        const val srlFgmContainer = R.id.srlFgmContainer
        const val srlFmdContainer = R.id.srlFmdContainer
        const val swIsOpen = R.id.swIsOpen
        const val switchFasBack = R.id.switchFasBack
        const val switchFasDebug = R.id.switchFasDebug
        const val tlFocOrderTab = R.id.tlFocOrderTab
        const val tvFasRunningEnvironment = R.id.tvFasRunningEnvironment
        const val tvFegdCountStatus = R.id.tvFegdCountStatus
        const val tvFgiSkuScenariosTakeaway = R.id.tvFgiSkuScenariosTakeaway
        const val tvFgiTitle = R.id.tvFgiTitle
        const val tvFspPhone = R.id.tvFspPhone
        const val tvFspPinEdit = R.id.tvFspPinEdit
        const val tvFspPwdNewEdit = R.id.tvFspPwdNewEdit
        const val tvFspSendSummary = R.id.tvFspSendSummary
        const val tvIsArrowRight = R.id.tvIsArrowRight
        const val tvIsSummary = R.id.tvIsSummary
        const val tvIsTitle = R.id.tvIsTitle
        const val tvVgiphDetail = R.id.tvVgiphDetail
        const val tvVgiphTitle = R.id.tvVgiphTitle
        const val tvVmdtTitle = R.id.tvVmdtTitle
        const val tvVmdtValue = R.id.tvVmdtValue
        /**
         * The lowercase f in these three names sorts them after every uppercase V name above.
         */
        const val tvfgmDishAdd = R.id.tvfgmDishAdd
        const val tvfgmDishGroup = R.id.tvfgmDishGroup
        const val tvfgmDishSort = R.id.tvfgmDishSort
        const val viewFgmDoubleList = R.id.viewFgmDoubleList
        const val vpFocOrderPager = R.id.vpFocOrderPager
        const val wvAwvWebView = R.id.wvAwvWebView
    }
}
