/*
 * Regression tests for the service's output paths. Each one drives a Thermal or Dot service on its
 * own port folder and then searches the bytes written to that folder's "out" file. The shared
 * printer field is closed after each test. The last test counts the service threads to show that
 * close ends them.
 */
package com.elvomex.jpos;

import static com.elvomex.jpos.StandIn.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Arrays;

import jpos.POSPrinterConst;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The slips mended on the jobs' paths, each through the service and the stand-in. */
class SlipsTest implements POSPrinterConst {
    /**
     * Each test sets this field. A test that closes the printer itself sets it back to null, so
     * closePrinter does not close it a second time.
     */
    private POSPrinterService printer;

    @AfterEach
    void closePrinter() throws Exception {
        if (printer != null) {
            printer.close();
        }
    }

    @Test
    void transactionWithCutPrintsItsBytes() throws Exception {
        Path port = plugIn("COM10");
        printer = printer("Thermal", "COM10", new Events());
        printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_TRANSACTION);
        printer.printNormal(PTR_S_RECEIPT, "Queued line\n");
        printer.cutPaper(100);
        // The output is read only after the transaction ends, so the queued text and the cut must
        // both have been written by then.
        printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_NORMAL);
        byte[] out = out(port);
        int text = indexOf(out, bytes("Queued line\n"));
        // The cut command ESC i must follow the queued text at a positive offset from the start of
        // that text.
        assertTrue(text >= 0 && indexOf(Arrays.copyOfRange(out, text, out.length), bytes(0x1b, "i")) > 0);
    }

    @Test
    void escBar2BPrintsBitmapTwo() throws Exception {
        Path port = plugIn("COM11");
        printer = printer("Thermal", "COM11", new Events());
        // pngFile always writes image.png, so the second call overwrites the first; slot 1 is 16
        // dots wide and slot 2 is 24.
        printer.setBitmap(1, PTR_S_RECEIPT, pngFile(port, 16, 8, 8).toString(), PTR_BM_ASIS, PTR_BM_LEFT);
        printer.setBitmap(2, PTR_S_RECEIPT, pngFile(port, 24, 8, 8).toString(), PTR_BM_ASIS, PTR_BM_CENTER);
        // the printer holds one image: each slot in turn is downloaded (GS * x 1, x = width / 8) before GS /
        for (int slot : new int[] {1, 2, 1}) {
            // The output length is recorded first so that only the bytes of this call are
            // searched.
            int before = out(port).length;
            printer.printNormal(PTR_S_RECEIPT, "\u001b|" + slot + "B\n");
            byte[] out = out(port);
            byte[] sent = Arrays.copyOfRange(out, before, out.length);
            // x = width / 8, so slot 1 at 16 wide gives 2 and slot 2 at 24 wide gives 3, which is
            // slot + 1.
            int download = indexOf(sent, bytes(0x1d, '*', slot + 1, 1));
            assertTrue(download >= 0 && download < indexOf(sent, bytes(0x1d, '/', 0)), "ESC|" + slot + "B");
        }
        // Bitmap 2 was set with PTR_BM_CENTER, so its print must be wrapped in ESC a 1 and ESC a
        // 0.
        assertTrue(indexOf(out(port), bytes(0x1b, 'a', '1', 0x1d, '/', 0, 0x1b, 'a', '0', '\n')) > 0);
    }

    @Test
    void barCodeHeightAbove127ReachesThePrinter() throws Exception {
        Path port = plugIn("COM12");
        printer = printer("Thermal", "COM12", new Events());
        // The height is 199, so one added dot makes 200; that is above 127, so it must reach the
        // port as the single unsigned byte 0xC8.
        printer.printBarCode(PTR_S_RECEIPT, "4901234567894", PTR_BCS_EAN13, 199, 200, PTR_BC_CENTER,
                PTR_BC_TEXT_BELOW);
        assertTrue(indexOf(out(port), bytes(0x1d, 'h', 200)) >= 0); // one dot is added to the height
    }

    @Test
    void asyncPrintNormalKeepsALoneEsc() throws Exception {
        Path port = plugIn("COM13");
        printer = printer("Thermal", "COM13", new Events());
        printer.setAsyncMode(true);
        printer.printNormal(PTR_S_RECEIPT, "AB\u001bXYZ\n");
        // The ESC is not followed by '|', so it is not an escape sequence and must pass through as
        // data together with "XYZ\n".
        assertTrue(indexOf(out(port), bytes(0x1b, "XYZ\n")) > 0);
    }

    @Test
    void dotMemoryBitmapSendsColumnBands() throws Exception {
        Path port = plugIn("COM14");
        printer = printer("Dot", "COM14", new Events());
        // The image is 20 by 10 and black in columns 0 to 9.
        printer.printMemoryBitmap(PTR_S_RECEIPT, png(20, 10, 10), PTR_BMT_BMP, PTR_BM_ASIS, PTR_BM_LEFT);
        byte[] band0 = new byte[24];
        byte[] band1 = new byte[24];
        // Each column byte covers eight rows. Rows 0 to 7 are all black in the first ten columns,
        // which gives 0xff. Rows 8 and 9 are the top two bits of the second band, which gives
        // 0xc0.
        Arrays.fill(band0, 0, 10, (byte) 0xff);
        Arrays.fill(band1, 0, 10, (byte) 0xc0);
        // The band command declares 24 columns (24 low, 0 high), so the 20-column image is padded
        // with zero bytes up to 24.
        byte[] bandCommand = bytes(0x1b, '*', 1, 24, 0);
        // After the two bands, ESC 3 24 sets the line spacing again.
        byte[] expected = bytes(bandCommand, band0, '\n', bandCommand, band1, '\n', 0x1b, '3', 24);
        byte[] out = out(port);
        assertArrayEquals(expected, Arrays.copyOfRange(out, out.length - expected.length, out.length));
    }

    @Test
    void logosPrintWhereTheDataAsksForThem() throws Exception {
        Path port = plugIn("COM15");
        printer = printer("Thermal", "COM15", new Events());
        printer.setLogo(PTR_L_TOP, "TOP LOGO\n");
        printer.setLogo(PTR_L_BOTTOM, "BOTTOM LOGO\n");
        // ESC|tL and ESC|bL mark where in the data the top and bottom logos are printed.
        printer.printNormal(PTR_S_RECEIPT, "\u001b|tLItem\n\u001b|bL");
        assertTrue(indexOf(out(port), bytes("TOP LOGO\nItem\nBOTTOM LOGO\n")) >= 0);
    }

    @Test
    void closeWhileEnabledEndsBothThreads() throws Exception {
        plugIn("COM16");
        // Threads are counted before the open, so threads left by other tests are not counted
        // against this one.
        long before = serviceThreads();
        printer = printer("Thermal", "COM16", new Events());
        // Enabling the printer must start exactly two service threads; the count is polled because
        // they start asynchronously.
        assertTrue(within(() -> serviceThreads() == before + 2));
        printer.close();
        printer = null;
        assertEquals(before, serviceThreads());
    }

    /**
     * Counts live threads that have a run frame from a class ending in StatusControl or
     * CashEventControl on their stack.
     */
    private static long serviceThreads() {
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> e.getKey().isAlive() && Arrays.stream(e.getValue()).anyMatch(f ->
                        f.getMethodName().equals("run") && (f.getClassName().endsWith(".StatusControl")
                                || f.getClassName().endsWith(".CashEventControl"))))
                .count();
    }
}
