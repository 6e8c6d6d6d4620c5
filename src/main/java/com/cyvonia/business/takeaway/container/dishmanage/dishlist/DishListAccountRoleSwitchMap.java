/*
 * Lookup table over Constants.AccountRole by ordinal: BOSS_ALL reads 1, MANAGER 2, BOSS_ONE 3, and
 * any other role 0.
 */
package com.cyvonia.business.takeaway.container.dishmanage.dishlist;

import com.cyvonia.business.takeaway.constants.Constants;

/**
 * 商品列表账户角色模式
 */
public final class DishListAccountRoleSwitchMap {
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole = new int[Constants.AccountRole.values().length];

    static {
        // Numbers follow these assignment lines, not ordinal order, so MANAGER gets 2 wherever it
        // sits in the enum.
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole[Constants.AccountRole.BOSS_ALL.ordinal()] = 1;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole[Constants.AccountRole.MANAGER.ordinal()] = 2;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole[Constants.AccountRole.BOSS_ONE.ordinal()] = 3;
    }
}
