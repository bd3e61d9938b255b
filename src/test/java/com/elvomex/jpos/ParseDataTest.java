/*
 * Tests ParseData by splitting each escape sequence the way printNormal splits it and comparing
 * the five command bytes. It covers set and reset with '!', numbered sizes and feeds, cuts,
 * refused sequences and plain text.
 */
package com.elvomex.jpos;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The escape-sequence rules, with the arguments printNormal splits a sequence into. */
class ParseDataTest {
    private final ParseData parseData = new ParseData();

    /** ESC | [!] [number] [lower [lower]] UPPER, as printNormal hands it over. */
    private byte[] command(String sequence) {
        // Digits build the number, the first and second lower-case letters fill lower1 and lower2,
        // '!' sets reset, and any other character becomes upper. For "30uF" that gives number 30,
        // value 1, lower1 'u' and upper 'F', which produces ESC J 30.
        byte upper = 0, lower1 = 0, lower2 = 0;
        int value = 0, number = 0;
        boolean reset = false;
        for (char c : sequence.toCharArray()) {
            if (c == '!') {
                reset = true;
            } else if (Character.isDigit(c)) {
                value = 1;
                number = number * 10 + (c - '0');
            } else if (Character.isLowerCase(c)) {
                if (lower1 == 0) {
                    lower1 = (byte) c;
                } else {
                    lower2 = (byte) c;
                }
            } else {
                upper = (byte) c;
            }
        }
        // The array is filled with 9 so the asserts also prove that unused bytes are cleared to 0.
        byte[] cmd = {9, 9, 9, 9, 9};
        parseData.CheckCommandAndGetPrinterCommand(upper, lower1, lower2, value, reset, cmd, 0, value, number);
        return cmd;
    }

    @Test
    void setAndResetWithBang() {
        assertArrayEquals(new byte[] {0x1b, 'E', 1, 0, 0}, command("bC"));
        assertArrayEquals(new byte[] {0x1b, 'E', 0, 0, 0}, command("!bC"));
        assertArrayEquals(new byte[] {0x1d, 'B', 1, 0, 0}, command("rvC"));
        assertArrayEquals(new byte[] {0x1b, '-', 1, 0, 0}, command("uC"));
        assertArrayEquals(new byte[] {0x1b, '-', 0, 0, 0}, command("!uC"));
        assertArrayEquals(new byte[] {0x1b, '!', 0, 0, 0}, command("N"));
    }

    @Test
    void numberedSequencesAndSizes() {
        assertArrayEquals(new byte[] {0x1b, '-', 2, 0, 0}, command("2uC"));
        // With no lower-case letter, the number 4 selects sizes[3], which is 0x11.
        assertArrayEquals(new byte[] {0x1d, '!', 0x11, 0, 0}, command("4C"));
        // The horizontal size goes in the high nibble, so (3 - 1) << 4 = 0x20; the vertical "3vC"
        // uses the low nibble and gives 2.
        assertArrayEquals(new byte[] {0x1d, '!', 0x20, 0, 0}, command("3hC"));
        assertArrayEquals(new byte[] {0x1d, '!', 0x02, 0, 0}, command("3vC"));
        assertArrayEquals(new byte[] {0x1b, 'd', 5, 0, 0}, command("5lF"));
        assertArrayEquals(new byte[] {0x1b, 'J', 30, 0, 0}, command("30uF"));
        assertArrayEquals(new byte[] {0x1b, 'e', 2, 0, 0}, command("2rF"));
        assertArrayEquals(new byte[] {0x1b, 'a', 1, 0, 0}, command("cA"));
    }

    @Test
    void paperCuts() {
        assertArrayEquals(new byte[] {0x1b, 'i', 0, 0, 0}, command("P"));
        assertArrayEquals(new byte[] {0x1b, 'i', 0, 0, 0}, command("100P"));
        // Any value other than 100 gives the partial cut 'm'.
        assertArrayEquals(new byte[] {0x1b, 'm', 0, 0, 0}, command("50P"));
        assertArrayEquals(new byte[] {0x1b, 'd', 4, 0x1b, 'i'}, command("fP"));
    }

    @Test
    void unknownOrOutOfRangeGivesZeros() {
        // 'i' has no branch under 'C', 9 is past the size range of 1 to 8, 'x' is not in "lcr",
        // and 'Z' has no case at all.
        assertArrayEquals(new byte[5], command("iC"));
        assertArrayEquals(new byte[5], command("9hC"));
        assertArrayEquals(new byte[5], command("xA"));
        assertArrayEquals(new byte[5], command("Z"));
    }

    @Test
    void plainTextBecomesBytes() {
        byte[] out = new byte[3];
        parseData.parseprocessData("ab\n", out, 3);
        assertArrayEquals(new byte[] {'a', 'b', 0x0a}, out);
    }
}
