/*
 * Keeps fixed printer control byte sequences for alignment, bold and character size in one shared
 * object, and hands them out through getters along with a characters-per-line value.
 */
package com.cyvonia.business.takeaway.print

// 定义一个单例对象 PrintCommands，用于管理打印机命令
object PrintCommands {

    // 定义初始化命令，将打印机恢复到默认状态
    private val initCommand = byteArrayOf(0x1B, 0x40)
    // 定义左对齐命令
    private val alignLeftCommand = byteArrayOf(0x1B, 0x61, 0x00)
    // 定义居中对齐命令
    private val alignCenterCommand = byteArrayOf(0x1B, 0x61, 0x01)
    // 定义右对齐命令
    private val alignRightCommand = byteArrayOf(0x1B, 0x61, 0x02)
    // 开启加粗命令
    private val boldOnCommand = byteArrayOf(0x1B, 0x45, 0x01)
    // 取消加粗命令
    private val boldOffCommand = byteArrayOf(0x1B, 0x45, 0x00)
    // 双倍宽度和高度命令
    private val doubleSizeCommand = byteArrayOf(0x1D, 0x21, 0x11)
    // 字符放大命令（GS ! 0x10）
    private val doubleHeightCommand = byteArrayOf(0x1D, 0x21, 0x10)
    // 字符放大命令（GS ! 0x01）
    private val doubleWidthCommand = byteArrayOf(0x1D, 0x21, 0x01)
    // 正常大小命令
    private val normalSizeCommand = byteArrayOf(0x1D, 0x21, 0x00)
    // 设置行间距命令
    private val lineSpacingCommand = byteArrayOf(0x1B, 0x32)
    // 每行字符数，初始值为 32
    private var charsPerLine = 32

    // 提供获取各种命令的访问器
    fun getAlignLeftCommand() = alignLeftCommand
    /**
     * Each getter returns the same shared array instance, so a caller that changes its bytes
     * changes that command for every later user.
     */
    fun getAlignCenterCommand() = alignCenterCommand
    fun getAlignRightCommand() = alignRightCommand
    fun getBoldOnCommand() = boldOnCommand
    fun getBoldOffCommand() = boldOffCommand
    /**
     * AbsoluteFontSize SIZE2 and SIZE3 both use this sequence.
     */
    fun getDoubleSizeCommand() = doubleSizeCommand
    fun getDoubleWidthCommand() = doubleWidthCommand
    fun getNormalSizeCommand() = normalSizeCommand
    /**
     * Nothing in this object reassigns charsPerLine, so this always returns 32.
     */
    fun getCharsPerLine() = charsPerLine
}
