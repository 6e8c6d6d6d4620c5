/*
 * Two lookup tables over Constants.AccountRole, indexed by ordinal. Both mark only BOSS_ALL, with
 * 1, so every other role reads 0 from either.
 */
package com.cyvonia.business.takeaway.container.businessmanage;

import com.cyvonia.business.takeaway.constants.Constants;

/**
 * 经营管理账户角色模式
 */
public final class BusinessManageAccountRoleSwitchMap {
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole = new int[Constants.AccountRole.values().length];
    /**
     * Blank final, so the static block must assign it exactly once.
     */
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole$;

    static {
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole[Constants.AccountRole.BOSS_ALL.ordinal()] = 1;
        // The array has to be created here, before the next line writes into it. Otherwise class
        // initialization fails with a NullPointerException.
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole$ = new int[Constants.AccountRole.values().length];
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole$[Constants.AccountRole.BOSS_ALL.ordinal()] = 1;
    }
}
