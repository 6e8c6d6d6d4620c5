/*
 * Two identical lookup tables over Constants.Settings.EditType, indexed by ordinal. They number
 * the five editable settings in assignment order: BUSINESS_PHONE 1, DELIVERY_DISTANCE 2,
 * DELIVERY_PRICE 3, DELIVERY_BASE_PRICE 4, PRINT_COUNT 5. Any other constant reads 0.
 */
package com.cyvonia.business.takeaway.container.settings.update;

import com.cyvonia.business.takeaway.constants.Constants;

/**
 * 更新设置编辑类型模式
 */
public final class UpdateSettingsEditTypeSwitchMap {
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType = new int[Constants.Settings.EditType.values().length];
    /**
     * Blank final, assigned once inside the static block.
     */
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType$;

    static {
        // The numbers come from these lines, not from the ordinals. If PRINT_COUNT were declared
        // first in the enum, it would still read 5.
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType[Constants.Settings.EditType.BUSINESS_PHONE.ordinal()] = 1;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType[Constants.Settings.EditType.DELIVERY_DISTANCE.ordinal()] = 2;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType[Constants.Settings.EditType.DELIVERY_PRICE.ordinal()] = 3;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType[Constants.Settings.EditType.DELIVERY_BASE_PRICE.ordinal()] = 4;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType[Constants.Settings.EditType.PRINT_COUNT.ordinal()] = 5;
        // It is created before the writes below, since they index into it. Using a null field here
        // would fail class initialization.
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType$ = new int[Constants.Settings.EditType.values().length];
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType$[Constants.Settings.EditType.BUSINESS_PHONE.ordinal()] = 1;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType$[Constants.Settings.EditType.DELIVERY_DISTANCE.ordinal()] = 2;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType$[Constants.Settings.EditType.DELIVERY_PRICE.ordinal()] = 3;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType$[Constants.Settings.EditType.DELIVERY_BASE_PRICE.ordinal()] = 4;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType$[Constants.Settings.EditType.PRINT_COUNT.ordinal()] = 5;
    }
}
