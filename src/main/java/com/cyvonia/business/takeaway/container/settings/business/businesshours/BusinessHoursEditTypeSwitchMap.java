/*
 * Two identical lookup tables over BusinessHoursFragment.EditHoursType, which sits in this same
 * package and so needs no import. Each is indexed by ordinal, with BusinessHours reading 1,
 * Promotions 2 and any other type 0. Both are sized from values().length at class load, so every
 * constant's ordinal is in range.
 */
package com.cyvonia.business.takeaway.container.settings.business.businesshours;

/**
 * 营业时间编辑类型模式
 */
public final class BusinessHoursEditTypeSwitchMap {
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$container$settings$business$businesshours$BusinessHoursFragment$EditHoursType = new int[BusinessHoursFragment.EditHoursType.values().length];
    /**
     * Blank final, so the static block has to assign it exactly once.
     */
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$container$settings$business$businesshours$BusinessHoursFragment$EditHoursType$;

    static {
        $SwitchMap$com$cyvonia$business$takeaway$container$settings$business$businesshours$BusinessHoursFragment$EditHoursType[BusinessHoursFragment.EditHoursType.BusinessHours.ordinal()] = 1;
        $SwitchMap$com$cyvonia$business$takeaway$container$settings$business$businesshours$BusinessHoursFragment$EditHoursType[BusinessHoursFragment.EditHoursType.Promotions.ordinal()] = 2;
        // The array is created before its entries are written. Writing into the null field first
        // would throw during class initialization.
        $SwitchMap$com$cyvonia$business$takeaway$container$settings$business$businesshours$BusinessHoursFragment$EditHoursType$ = new int[BusinessHoursFragment.EditHoursType.values().length];
        $SwitchMap$com$cyvonia$business$takeaway$container$settings$business$businesshours$BusinessHoursFragment$EditHoursType$[BusinessHoursFragment.EditHoursType.BusinessHours.ordinal()] = 1;
        $SwitchMap$com$cyvonia$business$takeaway$container$settings$business$businesshours$BusinessHoursFragment$EditHoursType$[BusinessHoursFragment.EditHoursType.Promotions.ordinal()] = 2;
    }
}
