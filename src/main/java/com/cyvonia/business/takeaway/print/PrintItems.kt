/*
 * Builds receipts from StreamWritable pieces that write raw printer bytes to an OutputStream, such
 * as the socket stream PrintQueue passes in. Each piece sends its own size and alignment before
 * its text, so pieces can be listed in any order without one's settings carrying into the next.
 * Widths are counted in GBK bytes, the unit PrintManager pads and splits by, and every line width
 * comes from the absolute font size.
 */
package com.cyvonia.business.takeaway.print

import com.cyvonia.business.uilib.util.SpanUtils
import java.io.OutputStream

/**
 * The lines a receipt is made of. Each writes its size and alignment commands, then its text in
 * GBK laid out to the line width of its size (PrintManager's padding and splitting), then LF.
 */
object PrintItems {

    /**
     * Text is encoded as GBK, so a Chinese character takes two bytes and counts as two units of
     * width below.
     */
    private val gbk = charset("gbk")
    /**
     * The line feed byte that ends each printed line.
     */
    private const val LF = 0x0A

    /**
     * Writes the command bytes for the absolute size that this relative size maps to; every item
     * calls it first.
     */
    private fun OutputStream.size(fontSize: RelativeFontSize) =
            fontSize.getAbsoluteFontSize().commands.forEach { write(it) }

    // The yen sign goes out full width, as PrintManager measures it; GBK has no half-width one.
    private fun OutputStream.text(text: String) = write(SpanUtils.toFullWidthYen(text).toByteArray(gbk))

    private fun OutputStream.line(text: String) {
        text(text)
        write(LF)
    }

    /**
     * The line width in the GBK byte units that padText and splitByBytes work in.
     */
    private fun lineWidth(fontSize: RelativeFontSize) = fontSize.getAbsoluteFontSize().charsPerLine

    /** The text centred in a line filled with [fill], e.g. "****#12****". */
    class SeparatorLine(private val text: String, private val fill: String, private val fontSize: RelativeFontSize) : StreamWritable {
        override fun writeTo(outputStream: OutputStream) = with(outputStream) {
            size(fontSize)
            write(PrintCommands.getAlignLeftCommand())
            // The fill string pads both sides of the text out to the full width of this size.
            line(PrintManager.padText(text, lineWidth(fontSize), 2, fill))
        }
    }

    /** [lines] lines of [text]; with no arguments, the blank lines that feed the paper out. */
    class SpacerLine(private val lines: Int = 3, private val text: String = " ") : StreamWritable {
        override fun writeTo(outputStream: OutputStream) = with(outputStream) {
            size(RelativeFontSize.Relative0)
            write(PrintCommands.getAlignLeftCommand())
            // Each repetition is its own line, so the defaults print three lines of a single
            // space.
            repeat(lines) { line(text) }
        }
    }

    /** Text wrapped to the line width with the given alignment command. */
    open class AlignedText(private val text: String, private val fontSize: RelativeFontSize, private val align: ByteArray) : StreamWritable {
        override fun writeTo(outputStream: OutputStream) = with(outputStream) {
            size(fontSize)
            write(align)
            // Long text becomes several lines, each no wider than the line width and each ending
            // in LF. Size and alignment are sent only once, before all of them.
            PrintManager.splitByBytes(text, lineWidth(fontSize)).forEach { line(it) }
        }
    }

    class CenterText(text: String, fontSize: RelativeFontSize) : AlignedText(text, fontSize, PrintCommands.getAlignCenterCommand())

    class LeftText(text: String, fontSize: RelativeFontSize = RelativeFontSize.Relative0) : AlignedText(text, fontSize, PrintCommands.getAlignLeftCommand())

    /** A heading line: left aligned and bold whatever its size. */
    class HeaderText(private val text: String, private val fontSize: RelativeFontSize) : StreamWritable {
        override fun writeTo(outputStream: OutputStream) = with(outputStream) {
            size(fontSize)
            write(PrintCommands.getBoldOnCommand())
            write(PrintCommands.getAlignLeftCommand())
            PrintManager.splitByBytes(text, lineWidth(fontSize)).forEach { line(it) }
            // Bold is switched off after the last line, so the next item prints at normal weight.
            write(PrintCommands.getBoldOffCommand())
        }
    }

    /** A full line of dashes. */
    class DividerLine(private val fontSize: RelativeFontSize) : StreamWritable {
        override fun writeTo(outputStream: OutputStream) = with(outputStream) {
            size(fontSize)
            write(PrintCommands.getAlignLeftCommand())
            // Padding an empty text with dashes gives a line of exactly lineWidth dashes.
            line(PrintManager.padText("", lineWidth(fontSize), 0, "-"))
        }
    }

    /** The label on the left and the value on the right of one line. */
    class LabelValueRow(private val label: String, private val value: String, private val fontSize: RelativeFontSize = RelativeFontSize.Relative0) : StreamWritable {
        override fun writeTo(outputStream: OutputStream) = with(outputStream) {
            size(fontSize)
            write(PrintCommands.getAlignLeftCommand())
            val valueWidth = PrintManager.getGbkLength(value)
            // Example: with a width of 32 and the value 12.50, valueWidth is 5, so the label is
            // padded to 27 and the value to 5, for 32 in total. The value's measured width always
            // wins its space; the label gets whatever is left.
            line(PrintManager.padText(label, lineWidth(fontSize) - valueWidth) + PrintManager.padText(value, valueWidth, 1))
        }
    }

    /**
     * Columns sharing the line by [weights]: the first is left aligned and wraps onto more lines,
     * the others are right aligned on the first line.
     */
    class ColumnRow(private val columns: Array<String>, private val weights: IntArray, private val fontSize: RelativeFontSize) : StreamWritable {
        override fun writeTo(outputStream: OutputStream) = with(outputStream) {
            size(fontSize)
            write(PrintCommands.getAlignLeftCommand())
            val width = lineWidth(fontSize)
            // Example: with a width of 32 and weights 3, 1, 1 (sum 5), integer division gives 19,
            // 6 and 6, which adds up to 31.
            val widths = weights.map { width * it / weights.sum() }.toMutableList()
            // The leftover from integer division goes to the first column, so in the example it
            // becomes 20 and the row fills all 32.
            widths[0] += width - widths.sum()
            val firstLines = PrintManager.splitByBytes(columns[0], widths[0])
            // weights needs at least as many entries as columns, and columns must not be empty, or
            // the indexing here and above fails.
            val rest = columns.drop(1).mapIndexed { i, column -> PrintManager.padText(column, widths[i + 1], 1) }
            // Only the first piece of the first column shares a line with the other columns. Its
            // overflow lines follow on their own, left aligned.
            line(PrintManager.padText(firstLines[0], widths[0]) + rest.joinToString(""))
            firstLines.drop(1).forEach { line(it) }
        }
    }

    /** Pieces of one line, each in its own size. */
    class MultiSizeText(private val texts: Array<String>, private val textSizes: Array<RelativeFontSize>) : StreamWritable {
        override fun writeTo(outputStream: OutputStream) = with(outputStream) {
            // Alignment is set once for the whole line, and only the size changes between pieces.
            // textSizes needs one entry per text.
            write(PrintCommands.getAlignLeftCommand())
            texts.forEachIndexed { i, text ->
                size(textSizes[i])
                text(text)
            }
            // A single LF after all the pieces makes them print side by side on one line.
            write(LF)
        }
    }
}
