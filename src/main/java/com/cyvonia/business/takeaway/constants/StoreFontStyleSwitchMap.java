/*
 * Lookup table from Store.Font.Style to a small number, indexed by ordinal: Bold reads 1, NotBold
 * reads 2, any other style reads 0.
 */
package com.cyvonia.business.takeaway.constants;

import com.cyvonia.business.takeaway.model.Store;

/**
 * App字体样式模式
 */
public final class StoreFontStyleSwitchMap {
    /**
     * Sized from values().length, so every ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$cyvonia$business$takeaway$model$Store$Font$Style = new int[Store.Font.Style.values().length];

    static {
        $SwitchMap$com$cyvonia$business$takeaway$model$Store$Font$Style[Store.Font.Style.Bold.ordinal()] = 1;
        $SwitchMap$com$cyvonia$business$takeaway$model$Store$Font$Style[Store.Font.Style.NotBold.ordinal()] = 2;
    }
}
