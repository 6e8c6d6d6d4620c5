/*
 * Groups app-wide literal values into nested singleton objects: device kind strings, small index
 * numbers, calculator action names and formatting settings. The values are plain vals read at run
 * time, while the private const in FormatConfig is visible only inside that object. Several
 * objects expose an instance getter that returns the object itself, so callers can reach members
 * either directly or through instance.
 */
package com.cyvonia.business.uilib.constants

/** Callers import these nested objects by their short names. */
typealias DeviceKind = AppConstants.DeviceKind
typealias PairIndex = AppConstants.PairIndex

object AppConstants {

    // 设备类型
    object DeviceKind {
        val pos = "pos"
        val sunmi = "sunmi"
        val lkl = "lkl"
        val phone = "phone"
    }

    // 常用索引
    object DefaultIndex { val value = 0; val instance get() = this }
    object OneConstant { val value = 1 }
    object ZeroConstant { val value = 0 }

    object PairIndex {
        val instance get() = this
        val zeroIndex = 0
        val oneIndex = 1
        val twoIndex = 2
    }

    object TripleIndex {
        val instance get() = this
        val baseIndex = 0
        val firstIndex = 1
        val secondIndex = 2
    }

    object QuadIndex {
        val instance get() = this
        val startIndex = 0
        val secondIndex = 2
        val thirdIndex = 3
        val fourthIndex = 4
    }

    /** The radio list modes (RadioListView.setUpRadioList) count like PairIndex. */
    val RadioIndex = PairIndex

    // 计算相关
    object CalcOperator {
        val addAction = "add"
        val minusAction = "minus"
    }

    // 格式化配置
    object FormatConfig {
        val instance get() = this
        private const val EMPTY = ""
        val precision = 2
        val delimiter = ","
        val separator = " "
        val lineCount = 4
        val stepCount = 3
        val spanCount = 5

        /** The formatter types AutoFormatEditText.setFormatter takes for each kind of number. */
        object FormatPatterns {
            /**
             * These return FormatConfig values, so changing stepCount, lineCount or precision also
             * changes the formatter type each pattern yields (currently 3, 4 and 2).
             */
            fun integerPattern() = FormatConfig.stepCount
            fun decimalPattern() = FormatConfig.lineCount
            fun moneyPattern() = FormatConfig.precision
        }
    }
}
