/*
 * Lookup table over Constants.AccountRole by ordinal, where BOSS_ALL reads 1 and every other role
 * reads 0.
 */
package com.cyvonia.business.takeaway.container.settings;

import com.cyvonia.business.takeaway.constants.Constants;

/**
 * 设置老板全部模式
 */
public final class SettingsBossAllSwitchMap {
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole = new int[Constants.AccountRole.values().length];

    static {
        $SwitchMap$com$cyvonia$business$takeaway$constants$Constants$AccountRole[Constants.AccountRole.BOSS_ALL.ordinal()] = 1;
    }
}
