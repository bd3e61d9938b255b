/*
 * Checks that a Thermal service reports journal, slip, cartridge, page mode, firmware and
 * statistics features as absent, and that it refuses their setters and methods with JPOS_E_ILLEGAL
 * and fixed messages.
 */
package com.elvomex.jpos;

import static com.elvomex.jpos.StandIn.*;
import static org.junit.jupiter.api.Assertions.*;

import jpos.JposConst;
import jpos.JposException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Job 19: no journal, slip, cartridge, page mode, firmware or statistics support. */
class UnsupportedPropertiesTest {

    /**
     * Checks both the error code and the exact message text.
     */
    private static void refused(String message, Executable call) {
        JposException e = assertThrows(JposException.class, call);
        assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
        assertEquals(message, e.getMessage());
    }

    @Test
    void reportedAsTheCodeSays() throws Exception {
        plugIn("COM50");
        POSPrinterService printer = printer("Thermal", "COM50", new Events());
        try {
            // The ORed values are checked by one assertion, so a failure does not show which
            // property was true.
            assertFalse(printer.getCapJrnPresent() || printer.getCapSlpPresent() || printer.getJrnEmpty());
            assertEquals(0, printer.getCapJrnCartridgeSensor());
            assertEquals("", printer.getSlpLineCharsList());
            assertFalse(printer.getCapRecPageMode() || printer.getCapUpdateFirmware());
            // The page mode area is reported as "0,0,0,0" rather than as an empty string.
            assertEquals("0,0,0,0", printer.getPageModeArea());
            assertFalse(printer.getCapStatisticsReporting() || printer.getCapUpdateStatistics());
            refused("The station is not present.", () -> printer.setSlpCurrentCartridge(1));
            refused("The station is not present.", printer::getSlpLineChars);
            refused("A parameter is not valid.", () -> printer.changePrintSide(1));
            refused("Mark feed is not supported.", () -> printer.markFeed(1));
            // Only the error code is checked here, not the message.
            assertEquals(JposConst.JPOS_E_ILLEGAL, assertThrows(JposException.class,
                    () -> printer.retrieveStatistics(new String[1])).getErrorCode());
        } finally {
            // Closed in finally so that the service threads end even when an assertion fails.
            printer.close();
        }
    }
}
