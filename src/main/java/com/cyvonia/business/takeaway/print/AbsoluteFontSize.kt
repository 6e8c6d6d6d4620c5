/*
 * Pairs each font size step with how many characters fit on a line and the commands that select
 * it.
 */
package com.cyvonia.business.takeaway.print

//绝对字体大小，第二个参数是打印的指令
enum class AbsoluteFontSize(val charsPerLine:Int, val commands:Array<ByteArray>){
    SIZE0(32 , arrayOf(PrintCommands.getNormalSizeCommand(), PrintCommands.getBoldOffCommand())),
    SIZE1(32 , arrayOf(PrintCommands.getDoubleWidthCommand(), PrintCommands.getBoldOffCommand())),
    SIZE2(16 , arrayOf(PrintCommands.getDoubleSizeCommand(), PrintCommands.getBoldOffCommand())),
    /**
     * Same size as SIZE2; only bold differs.
     */
    SIZE3(16 , arrayOf(PrintCommands.getDoubleSizeCommand(), PrintCommands.getBoldOnCommand())),
}
