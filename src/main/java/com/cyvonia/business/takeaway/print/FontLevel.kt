/*
 * Lists the receipt font levels; current always returns the lowest one, Level0.
 */
package com.cyvonia.business.takeaway.print

/**
 * The receipt's base font level; RelativeFontSize adds its own ordinal to this one's. Nothing in the
 * app chooses another level, so the current one is the normal size.
 */
enum class FontLevel {
    Level0,
    Level1,
    Level2,
    Level3,
    ;

    companion object {
        fun current(): FontLevel = Level0
    }
}
