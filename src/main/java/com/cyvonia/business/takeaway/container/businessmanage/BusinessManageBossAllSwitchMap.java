/*
 * Lookup table over Constants.AccountRole by ordinal, where BOSS_ALL reads 1 and every other role
 * reads the int default 0.
 */
package com.cyvonia.business.takeaway.container.businessmanage;

import com.cyvonia.business.takeaway.constants.Constants;

/**
 * 经营管理老板全部模式
 */
public final class BusinessManageBossAllSwitchMap {
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole = new int[Constants.AccountRole.values().length];

    static {
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole[Constants.AccountRole.BOSS_ALL.ordinal()] = 1;
    }
}
