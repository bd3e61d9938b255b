/*
 * Tests the service through the standard JavaPOS controls, opened by the logical names in the
 * project's jpos.xml, by printing a line and opening the drawer on one plugged-in port.
 */
package com.elvomex.jpos;

import static com.elvomex.jpos.StandIn.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import jpos.CashDrawer;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import org.junit.jupiter.api.Test;

/** Through the host: the JavaPOS controls opened by logical name from the shipped jpos.xml. */
class HostTest {

    static {
        // These are set in a static initializer so both properties are in place before this class
        // creates its first control.
        System.setProperty("jpos.config.regPopulatorClass", "jpos.config.simple.xml.JavaxRegPopulator");
        System.setProperty("jpos.config.populatorFile", "src/main/resources/jpos.xml");
    }

    @Test
    void controlsFromJposXmlPrintAndOpenTheDrawer() throws Exception {
        Path port = plugIn("COM1");
        POSPrinter printer = new POSPrinter();
        CashDrawer drawer = new CashDrawer();
        printer.open("ReceiptPrinter");
        printer.claim(1000);
        printer.setDeviceEnabled(true);
        drawer.open("CashDrawer");
        drawer.claim(1000);
        drawer.setDeviceEnabled(true);
        try {
            printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Hello from the host\n");
            assertTrue(indexOf(out(port), bytes("Hello from the host\n")) >= 0);

            drawer.openDrawer();
            // The drawer's open state is updated after openDrawer returns, so the test waits for
            // it instead of reading it once.
            assertTrue(within(drawer::getDrawerOpened));
        } finally {
            drawer.setDeviceEnabled(false);
            drawer.release();
            drawer.close();
            printer.setDeviceEnabled(false);
            printer.release();
            printer.close();
        }
    }
}
