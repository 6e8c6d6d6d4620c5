/*
 * Two lookup tables over Constants.RefreshType, both indexed by ordinal and filled with the same
 * numbers: FIRST_TIME 1, PULL_DOWN 2, PULL_UP 3. Any other type reads 0 from either table.
 */
package com.cyvonia.business.takeaway.container.orderfeed;

import com.cyvonia.business.takeaway.constants.Constants;

/**
 * 接单中双刷新类型模式
 */
public final class OrderFeedRefreshTypeDualSwitchMap {
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$RefreshType = new int[Constants.RefreshType.values().length];
    /**
     * Blank final, so it must be assigned once in the static block.
     */
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$RefreshType$;

    static {
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$RefreshType[Constants.RefreshType.FIRST_TIME.ordinal()] = 1;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$RefreshType[Constants.RefreshType.PULL_DOWN.ordinal()] = 2;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$RefreshType[Constants.RefreshType.PULL_UP.ordinal()] = 3;
        // It is created before it is filled, because writing into the still-null field would fail
        // class initialization. Its length comes from values() again, so it matches the first
        // table's size.
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$RefreshType$ = new int[Constants.RefreshType.values().length];
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$RefreshType$[Constants.RefreshType.FIRST_TIME.ordinal()] = 1;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$RefreshType$[Constants.RefreshType.PULL_DOWN.ordinal()] = 2;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$RefreshType$[Constants.RefreshType.PULL_UP.ordinal()] = 3;
    }
}
