/*
 * Lookup table from Store.Font.Style to a number by ordinal: Bold reads 1, NotBold reads 2, any
 * other style 0.
 */
package com.cyvonia.business.takeaway.container.login;

import com.cyvonia.business.takeaway.model.Store;

/**
 * 登录字体样式模式
 */
public final class LoginFontStyleSwitchMap {
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$model$Store$Font$Style = new int[Store.Font.Style.values().length];

    static {
        $SwitchMap$com$cyvonia$business$takeaway$model$Store$Font$Style[Store.Font.Style.Bold.ordinal()] = 1;
        $SwitchMap$com$cyvonia$business$takeaway$model$Store$Font$Style[Store.Font.Style.NotBold.ordinal()] = 2;
    }
}
