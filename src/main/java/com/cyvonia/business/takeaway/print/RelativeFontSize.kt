/*
 * Offsets the current font level to pick an absolute size.
 */
package com.cyvonia.business.takeaway.print

enum class RelativeFontSize() {
    Relative0,
    Relative1,
    Relative2,
    Relative3,
    ;

    fun getAbsoluteFontSize(): AbsoluteFontSize {
        val maxOrdinal = AbsoluteFontSize.values().size - 1
        // For example, level ordinal 2 plus Relative3 gives 5, which is capped to SIZE3.
        return AbsoluteFontSize.values()[minOf(FontLevel.current().ordinal  + ordinal, maxOrdinal)]
    }
}
