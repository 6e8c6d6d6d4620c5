/*
 * Lookup table over Constants.RefreshType by ordinal: FIRST_TIME reads 1, PULL_DOWN 2, PULL_UP 3,
 * and other types 0.
 */
package com.cyvonia.business.takeaway.container.orderfeed;

import com.cyvonia.business.takeaway.constants.Constants;

/**
 * 接单中刷新类型模式
 */
public final class OrderFeedRefreshTypeSwitchMap {
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$RefreshType = new int[Constants.RefreshType.values().length];

    static {
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$RefreshType[Constants.RefreshType.FIRST_TIME.ordinal()] = 1;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$RefreshType[Constants.RefreshType.PULL_DOWN.ordinal()] = 2;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$RefreshType[Constants.RefreshType.PULL_UP.ordinal()] = 3;
    }
}
