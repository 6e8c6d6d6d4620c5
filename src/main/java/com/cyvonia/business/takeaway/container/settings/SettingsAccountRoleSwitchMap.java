/*
 * Two identical lookup tables over Constants.AccountRole by ordinal: BOSS_ALL 1, BOSS_ONE 2,
 * MANAGER 3, and other roles 0. The numbers differ from DishListAccountRoleSwitchMap, where
 * MANAGER is 2 and BOSS_ONE 3, so one class's numbers cannot be read through another's table.
 */
package com.cyvonia.business.takeaway.container.settings;

import com.cyvonia.business.takeaway.constants.Constants;

/**
 * 设置账户角色模式
 */
public final class SettingsAccountRoleSwitchMap {
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole = new int[Constants.AccountRole.values().length];
    /**
     * Blank final, assigned exactly once in the static block below.
     */
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole$;

    static {
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole[Constants.AccountRole.BOSS_ALL.ordinal()] = 1;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole[Constants.AccountRole.BOSS_ONE.ordinal()] = 2;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole[Constants.AccountRole.MANAGER.ordinal()] = 3;
        // It must be created before the three writes that follow; writing into a null field would
        // fail class initialization.
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole$ = new int[Constants.AccountRole.values().length];
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole$[Constants.AccountRole.BOSS_ALL.ordinal()] = 1;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole$[Constants.AccountRole.BOSS_ONE.ordinal()] = 2;
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole$[Constants.AccountRole.MANAGER.ordinal()] = 3;
    }
}
