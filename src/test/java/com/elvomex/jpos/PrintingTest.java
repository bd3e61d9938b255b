/*
 * Tests the bytes that each printer output method writes to the port. Each test first calls open,
 * which plugs in a port and creates the printer service, and closePrinter closes it afterwards.
 * The assertions either compare the whole output or look for a run of bytes inside it.
 */
package com.elvomex.jpos;

import static com.elvomex.jpos.StandIn.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.ResourceBundle;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 3 to 10 and 14: what each output method sends to the printer. */
class PrintingTest implements POSPrinterConst {
    private Path port;
    private POSPrinterService printer;

    /**
     * Stores the port and the printer in the fields that assertSent and closePrinter use, so a
     * test that skips this call leaves printer null when closePrinter runs.
     */
    private POSPrinterService open(String deviceClass, String portName) throws Exception {
        port = plugIn(portName);
        printer = printer(deviceClass, portName, new Events());
        return printer;
    }

    @AfterEach
    void closePrinter() throws Exception {
        printer.close();
    }

    /**
     * Passes if the parts occur as one unbroken run anywhere in the output; on failure the output
     * is shown.
     */
    private void assertSent(Object... parts) throws Exception {
        byte[] out = out(port);
        assertTrue(indexOf(out, bytes(parts)) >= 0, () -> Arrays.toString(out));
    }

    @Test
    void printNormalTurnsEscapeSequencesIntoEscPos() throws Exception {
        open("Thermal", "COM20").printNormal(PTR_S_RECEIPT,
                "\u001b|bCBold\u001b|N\u001b|cAMid\u001b|2uCLine\u001b|3lF\n\u001b|!bCOff\u001b|bCOn");
        byte[] out = out(port);
        assertEquals(0, indexOf(out, bytes(0x1b, "E0", 0x1b, "-0", 0x1b, "!F", 0x1d, "B0", 0x1b, "a0", 0x1b, '3')));
        // Each sequence becomes ParseData's five bytes with zero padding, so "bC" gives 1b 45 01
        // 00 00 and "3lF" gives ESC d 3 00 00.
        assertSent(0x1b, 'E', 1, 0, 0, "Bold", 0x1b, '!', 0, 0, 0, 0x1b, 'a', 1, 0, 0, "Mid",
                0x1b, '-', 2, 0, 0, "Line", 0x1b, 'd', 3, 0, 0, "\n");
        assertSent(0x1b, 'E', 0, 0, 0, "Off", 0x1b, 'E', 1, 0, 0, "On"); // '!' holds for its own sequence
        printer.setRecLineChars(56); // "2C" to "4C" send their own presets there
        printer.printNormal(PTR_S_RECEIPT, "\u001b|2CBig\u001b|1CSmall\n");
        // "2C" sends ESC ! 'G' and then GS ! 0x10, while "1C" still goes through ParseData, where
        // sizes[0] gives GS ! 0 with two zero pads.
        assertSent(0x1b, '!', 'G', 0x1d, '!', 0x10, "Big", 0x1d, '!', 0, 0, 0, "Small");
    }

    @Test
    void theHeaderAfterALineFeedKeepsItsSpacing() throws Exception {
        open("Thermal", "COM36").setRecLineSpacing(64); // sent as 128 in the header's ESC 3
        printer.printNormal(PTR_S_RECEIPT, "A\nB\u001b|N");
        byte[] out = out(port);
        // The first 18 bytes are the header, and its last byte carries the spacing 64 × 2 = 128;
        // the same 18 bytes must appear again between "A\n" and "B".
        byte[] header = Arrays.copyOf(out, 18);
        assertEquals(0x80, header[17] & 0xff);
        assertTrue(indexOf(out, bytes("A\n", header, "B")) > 0, () -> Arrays.toString(out));
    }

    @Test
    void printImmediateSendsAtOnce() throws Exception {
        open("Thermal", "COM21").printImmediate(PTR_S_RECEIPT, "Now\n");
        // The output is exactly the text, so printImmediate sends no header.
        assertArrayEquals(bytes("Now\n"), out(port));
    }

    @Test
    void barCodes() throws Exception {
        open("Thermal", "COM22").printBarCode(PTR_S_RECEIPT, "123456", PTR_BCS_Code39, 80, 0, PTR_BC_LEFT,
                PTR_BC_TEXT_NONE);
        // GS k with type 0x45 takes a length byte, which is 6 for "123456"; GS H '0' prints no
        // text and ESC a '0' aligns left.
        assertSent(0x1d, 'w', 2, 0x1d, 'h', 81, 0x1d, 'H', '0', 0x1b, 'a', '0', 0x1d, 'k', 0x45, 6, "123456");
        printer.printBarCode(PTR_S_RECEIPT, "PDF", PTR_BCS_PDF417, 4, 3, PTR_BC_CENTER, PTR_BC_TEXT_NONE);
        // In GS ( k, cn '0' is PDF417 and '1' is QR; pL is 3 plus the data length, so it is 6 for
        // "PDF" and 5 for "QR".
        assertSent(0x1d, "(k", 6, 0, '0', 'P', '0', "PDF", 0x1d, "(k", 3, 0, '0', 'Q', '0');
        printer.printBarCode(PTR_S_RECEIPT, "QR", 203, 4, 3, PTR_BC_CENTER, PTR_BC_TEXT_NONE);
        assertSent(0x1d, "(k", 5, 0, '1', 'P', '0', "QR", 0x1d, "(k", 3, 0, '1', 'Q', '0');
        JposException e = assertThrows(JposException.class, () -> printer.printBarCode(PTR_S_RECEIPT, "1",
                999, 80, 0, PTR_BC_LEFT, PTR_BC_TEXT_NONE));
        assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
        e = assertThrows(JposException.class, () -> printer.printBarCode(PTR_S_RECEIPT, "{C12345",
                PTR_BCS_Code128_Parsed, 80, 0, PTR_BC_LEFT, PTR_BC_TEXT_NONE)); // digits go in pairs
        assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
    }

    @Test
    void thermalBitmapIsARasterImage() throws Exception {
        open("Thermal", "COM23").printBitmap(PTR_S_RECEIPT, pngFile(port, 16, 2, 8).toString(), PTR_BM_ASIS,
                PTR_BM_RIGHT);
        // GS v 0 is sent with 2 bytes per row and 2 rows, after ESC a '2'; each row is 0xff and
        // then 0 because the left 8 columns are black.
        assertArrayEquals(bytes(0x1b, 'a', '2', 0x1d, 'v', '0', 0, 2, 0, 2, 0, 0xff, 0, 0xff, 0), out(port));
        // Alignment 0 is refused with JPOS_E_ILLEGAL, and a missing file with JPOS_E_NOEXIST.
        JposException e = assertThrows(JposException.class, () -> printer.printBitmap(PTR_S_RECEIPT,
                port.resolve("image.png").toString(), PTR_BM_ASIS, 0));
        assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
        e = assertThrows(JposException.class, () -> printer.printBitmap(PTR_S_RECEIPT,
                port.resolve("missing.png").toString(), PTR_BM_ASIS, PTR_BM_LEFT));
        assertEquals(JposConst.JPOS_E_NOEXIST, e.getErrorCode());
    }

    @Test
    void dotBitmapIsEscStarBands() throws Exception {
        open("Dot", "COM24").printBitmap(PTR_S_RECEIPT, pngFile(port, 8, 9, 4).toString(), PTR_BM_ASIS,
                PTR_BM_LEFT);
        // ESC 3 16 comes before the bands and ESC 3 24 after them, and each band is ESC * 1, width
        // 8 0, eight column bytes and a line feed. Nine rows make two bands: black columns 0 to 3
        // give 0xff, then 0x80 for row 8 on its own.
        assertArrayEquals(bytes(0x1b, 'a', '0', 0x1b, '3', 16,
                0x1b, '*', 1, 8, 0, 0xff, 0xff, 0xff, 0xff, 0, 0, 0, 0, '\n',
                0x1b, '*', 1, 8, 0, 0x80, 0x80, 0x80, 0x80, 0, 0, 0, 0, '\n', 0x1b, '3', 24), out(port));
        printer.printBitmap(PTR_S_RECEIPT, pngFile(port, 600, 1, 0).toString(), PTR_BM_ASIS, PTR_BM_LEFT);
        // Width 600 is split into nL = 600 % 256 = 88 and nH = 2.
        assertSent(0x1b, '*', 1, 600 % 256, 600 / 256);
        JposException e = assertThrows(JposException.class, () -> printer.printBitmap(PTR_S_RECEIPT,
                port.resolve("missing.png").toString(), PTR_BM_ASIS, PTR_BM_LEFT));
        assertEquals(JposConst.JPOS_E_NOEXIST, e.getErrorCode());
    }

    @Test
    void setBitmapThenEscBar1BPrintsIt() throws Exception {
        open("Thermal", "COM25").setBitmap(1, PTR_S_RECEIPT, pngFile(port, 16, 8, 8).toString(), PTR_BM_ASIS,
                PTR_BM_LEFT);
        // GS * x y defines the downloaded image in units of 8 dots, so 16 dots wide gives 2 and 8
        // dots high gives 1.
        assertSent(0x1d, '*', 2, 1);
        printer.printNormal(PTR_S_RECEIPT, "\u00e9\u001b|1B\n");
        // ESC|1B becomes ESC a '0' followed by JposSettings.SetBitmapData, which is GS / 0 and
        // then ESC a '0'.
        assertSent(0x82, 0x1b, 'a', '0', 0x1d, '/', 0, 0x1b, 'a', '0', '\n'); // the text in code page 437
        JposException e = assertThrows(JposException.class, () -> printer.setBitmap(1, PTR_S_RECEIPT,
                port.resolve("missing.png").toString(), PTR_BM_ASIS, PTR_BM_LEFT));
        assertEquals(JposConst.JPOS_E_NOEXIST, e.getErrorCode());
        e = assertThrows(JposException.class, () -> printer.setBitmap(1, PTR_S_SLIP,
                port.resolve("image.png").toString(), PTR_BM_ASIS, PTR_BM_LEFT));
        assertEquals(ResourceBundle.getBundle("com.elvomex.jpos.POSPrinterResources").getString("NoStation"),
                e.getMessage());
    }

    @Test
    void thermalMemoryBitmap() throws Exception {
        open("Thermal", "COM26").printMemoryBitmap(PTR_S_RECEIPT, png(8, 1, 2), PTR_BMT_BMP, PTR_BM_ASIS,
                PTR_BM_CENTER);
        // The 8 by 1 image with its left 2 columns black becomes one byte, 0xc0, in a raster that
        // is one byte wide and one row high.
        assertArrayEquals(bytes(0x1b, 'a', '1', 0x1d, 'v', '0', 0, 1, 0, 1, 0, 0xc0), out(port));
    }

    @Test
    void partialCut() throws Exception {
        open("Thermal", "COM27").cutPaper(50);
        // 50 percent gives the partial cut ESC m, and no header is sent.
        assertArrayEquals(bytes(0x1b, 'm'), out(port));
    }

    @Test
    void transactionSendsNothingUntilItsEnd() throws Exception {
        open("Thermal", "COM28").transactionPrint(PTR_S_RECEIPT, PTR_TP_TRANSACTION);
        printer.printNormal(PTR_S_RECEIPT, "One\n");
        printer.printBarCode(PTR_S_RECEIPT, "123456", PTR_BCS_Code39, 80, 0, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
        printer.printNormal(PTR_S_RECEIPT, "Two\n");
        // Nothing reaches the port while the transaction is open; ending it sends all three items
        // in the order they were called.
        assertEquals(0, out(port).length);
        printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_NORMAL);
        byte[] out = out(port);
        int one = indexOf(out, bytes("One\n"));
        int barCode = indexOf(out, bytes(0x1d, 'k', 0x45, 6, "123456"));
        int two = indexOf(out, bytes("Two\n"));
        assertTrue(one >= 0 && one < barCode && barCode < two, () -> Arrays.toString(out));
        printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_TRANSACTION);
        printer.printNormal(PTR_S_RECEIPT, "\u00e9\u001b|1B\n"); // no bitmap set: the marker is dropped
        printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_NORMAL);
        assertSent(0x82, '\n');
    }

    @Test
    void aFailedTransactionEndIsReportedAndNotPrintedLater() throws Exception {
        open("Thermal", "COM37").transactionPrint(PTR_S_RECEIPT, PTR_TP_TRANSACTION);
        printer.printNormal(PTR_S_RECEIPT, "Old\n");
        Files.createDirectory(port.resolve("out")); // the printer takes no bytes
        assertThrows(JposException.class, () -> printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_NORMAL));
        Files.delete(port.resolve("out"));
        printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_TRANSACTION);
        printer.printNormal(PTR_S_RECEIPT, "New\n");
        printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_NORMAL);
        // After the failed end, the buffered "Old" is discarded, so the next transaction prints
        // only its own data.
        assertEquals(-1, indexOf(out(port), bytes("Old")));
        assertSent("New\n");
    }

    @Test
    void directIoCommandZeroOnly() throws Exception {
        open("Thermal", "COM29").directIO(0, null, new byte[] {0x1b, '@'});
        printer.directIO(0, null, "Raw");
        // Command 0 writes both a byte array and a String unchanged, with no header; any other
        // command is refused with JPOS_E_ILLEGAL.
        assertArrayEquals(bytes(0x1b, '@', "Raw"), out(port));
        JposException e = assertThrows(JposException.class, () -> printer.directIO(1, null, "x"));
        assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
    }
}
