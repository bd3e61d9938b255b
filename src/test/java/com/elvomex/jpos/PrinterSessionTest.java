/*
 * Tests a whole printer session through the service: text and a cut reach the port after a reset
 * header, and open fails when the port is absent.
 */
package com.elvomex.jpos;

import static com.elvomex.jpos.StandIn.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import org.junit.jupiter.api.Test;

class PrinterSessionTest {

    @Test
    void sessionPrintsTwoLinesAndCuts() throws Exception {
        Path port = plugIn("COM2");
        POSPrinterService printer = printer("Thermal", "COM2", new Events());
        printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "First line\nSecond line\n");
        printer.cutPaper(100);
        printer.setDeviceEnabled(false);
        printer.release();
        printer.close();

        byte[] out = out(port);
        // The reset header, the text and the cut are found by position, and if their order is
        // wrong the failure message prints the whole output.
        int header = indexOf(out, bytes(0x1b, "E0", 0x1b, "-0", 0x1b, "!"));
        int text = indexOf(out, bytes("First line\nSecond line\n"));
        int cut = indexOf(out, bytes(0x1b, "i"));
        assertTrue(header >= 0 && header < text && text < cut, () -> new String(out));
    }

    @Test
    void openWithoutPrinterIsRefused() throws Exception {
        // COM_unplugged is never plugged in, so open fails with JPOS_E_NOSERVICE.
        POSPrinterService printer = (POSPrinterService) create("POSPrinter", "Thermal", "COM_unplugged");
        JposException e = assertThrows(JposException.class, () -> printer.open("p", new Events()));
        assertEquals(JposConst.JPOS_E_NOSERVICE, e.getErrorCode());
    }
}
