/*
 * Three lookup tables over Constants.Settings.EditType by ordinal, each marking a different
 * subset. The first marks only PRINT_COUNT as 1. The second marks only BUSINESS_PHONE as 1. The
 * third marks BUSINESS_PHONE as 1 and PRINT_COUNT as 2. The same constant therefore reads
 * differently per table: PRINT_COUNT gives 1, then 0, then 2.
 */
package com.cyvonia.business.takeaway.container.settings.update;

import com.cyvonia.business.takeaway.constants.Constants;

/**
 * 更新设置打印份数与电话编辑类型模式
 */
public final class UpdateSettingsPrintCountSwitchMap {
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType = new int[Constants.Settings.EditType.values().length];
    /**
     * Blank finals: this field and the next are each assigned once in the static block.
     */
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType$;
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType$$;

    static {
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType[Constants.Settings.EditType.PRINT_COUNT.ordinal()] = 1;
        // Each later table is created right before its own writes; a write into a still-null field
        // would fail class initialization.
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType$ = new int[Constants.Settings.EditType.values().length];
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType$[Constants.Settings.EditType.BUSINESS_PHONE.ordinal()] = 1;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType$$ = new int[Constants.Settings.EditType.values().length];
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType$$[Constants.Settings.EditType.BUSINESS_PHONE.ordinal()] = 1;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$Settings$EditType$$[Constants.Settings.EditType.PRINT_COUNT.ordinal()] = 2;
    }
}
