/*
 * Checks receipt layout in PrintManager and PrintItems, where widths are counted in GBK bytes: two
 * for a Chinese character, one for ASCII. padText pads or aligns text to a byte width, and
 * splitByBytes breaks text into lines that fit. ColumnRow and SeparatorLine write command bytes,
 * then the laid-out GBK text, then a line feed, to a stream.
 */
package com.cyvonia.business.takeaway.print

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayOutputStream

class ReceiptLayoutTest {

    /**
     * Expected texts are encoded in the same charset the printer output uses, so byte counts line
     * up.
     */
    private val gbk = charset("gbk")

    @Test
    fun padsAndSplitsByGbkBytesAtTheLineWidth() {
        // A Chinese character takes two bytes: "中" fills 2 of 5, three spaces follow.
        assertEquals("中   ", PrintManager.padText("中", 5))
        // The third argument sets the alignment; with 1 the padding goes in front, right-aligning
        // "ab" in 4 bytes.
        assertEquals("  ab", PrintManager.padText("ab", 4, 1))
        // Centred: the smaller half goes in front.
        assertEquals("**ab***", PrintManager.padText("ab", 7, 2, "*"))
        // Text over the width is returned whole.
        assertEquals("abcdef", PrintManager.padText("abcdef", 4))
        // 20 bytes a line: "a" and nine characters make 19, the tenth would make 21.
        assertEquals(listOf("a一二三四五六七八九", "十b"), PrintManager.splitByBytes("a一二三四五六七八九十b", 20))
        // Ten characters fill exactly 20 bytes, so the break falls right after them and "ab"
        // starts the next line.
        assertEquals(listOf("一二三四五六七八九十", "ab"), PrintManager.splitByBytes("一二三四五六七八九十ab", 20))
    }

    @Test
    fun dishRowSharesTheLineByWeightsAfterItsSizeCommands() {
        val out = ByteArrayOutputStream()
        // The name is left-aligned: its five characters take 10 bytes, followed by 10 spaces. The
        // count and the price are right-aligned in their 4 and 8 bytes.
        PrintItems.ColumnRow(arrayOf("黄咖喱鸡肉", "x1", "70.00"), intArrayOf(5, 1, 2), RelativeFontSize.Relative1).writeTo(out)
        // 32 bytes a line at SIZE1: 20 for the name, 4 for the count, 8 for the price.
        val expected = byteArrayOf(0x1D, 0x21, 0x01, 0x1B, 0x45, 0x00, 0x1B, 0x61, 0x00) +
                ("黄咖喱鸡肉" + " ".repeat(10) + "  x1" + "   70.00").toByteArray(gbk) + byteArrayOf(0x0A)
        assertArrayEquals(expected, out.toByteArray())

        // reset empties the stream so the second check sees only the separator's bytes.
        out.reset()
        // "#12" takes 3 of the 16 bytes, leaving 13 fill characters split as 6 in front and 7
        // after, the smaller half first.
        PrintItems.SeparatorLine("#12", "*", RelativeFontSize.Relative3).writeTo(out)
        // SIZE3: double size and bold, 16 bytes a line.
        assertArrayEquals(byteArrayOf(0x1D, 0x21, 0x11, 0x1B, 0x45, 0x01, 0x1B, 0x61, 0x00) +
                "******#12*******".toByteArray(gbk) + byteArrayOf(0x0A), out.toByteArray())
    }
}
