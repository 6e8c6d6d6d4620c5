/*
 * Lookup table over Constants.RefreshType by ordinal: FIRST_TIME reads 1, PULL_DOWN 2, PULL_UP 3,
 * any other type 0.
 */
package com.cyvonia.business.takeaway.container.finance.dayorder;

import com.cyvonia.business.takeaway.constants.Constants;

/**
 * 日营收刷新类型模式副本
 */
public final class DayOrderRefreshTypeCopySwitchMap {
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$RefreshType = new int[Constants.RefreshType.values().length];

    static {
        // Same numbers as DayOrderRefreshTypeSwitchMap, so either table gives the same result for
        // a given type.
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$RefreshType[Constants.RefreshType.FIRST_TIME.ordinal()] = 1;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$RefreshType[Constants.RefreshType.PULL_DOWN.ordinal()] = 2;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$RefreshType[Constants.RefreshType.PULL_UP.ordinal()] = 3;
    }
}
