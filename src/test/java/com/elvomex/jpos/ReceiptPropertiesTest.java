/*
 * Checks receipt properties under the "Thermal" and "Dot" device profiles, each on its own port
 * folder opened through StandIn.printer. Each test sets properties and reads them back, and where
 * output matters it reads the port's "out" file. The try/finally closes the printer even when an
 * assertion fails, so its service threads end.
 */
package com.elvomex.jpos;

import static com.elvomex.jpos.StandIn.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import org.junit.jupiter.api.Test;

/** Job 11: the receipt properties and their rules in each device profile. */
class ReceiptPropertiesTest implements POSPrinterConst {

    @Test
    void thermalProfile() throws Exception {
        Path port = plugIn("COM4");
        POSPrinterService printer = printer("Thermal", "COM4", new Events());
        try {
            assertTrue(printer.getCapRecBarCode());
            // Commas are added around the list so that 1252 matches only as a whole entry, not
            // inside a longer number such as 12520.
            assertTrue(("," + printer.getCharacterSetList() + ",").contains(",1252,"));
            printer.setCharacterSet(1252);
            // The refused value must leave the character set at 1252, as the next assertion
            // checks.
            JposException e = assertThrows(JposException.class, () -> printer.setCharacterSet(12345));
            assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
            assertEquals(1252, printer.getCharacterSet());
            printer.directIO(0, null, "\u00e9"); // still encoded with Cp1252
            // The exact comparison also shows that nothing reached the port before this directIO
            // call.
            assertArrayEquals(bytes(0xe9), out(port));

            printer.setRecLineChars(56);
            assertEquals(56, printer.getRecLineChars());
            // 672 dots over 56 characters gives 12 dots for each character.
            assertEquals(672, printer.getRecLineWidth());
            assertEquals(4, printer.getRecLinesToPaperCut()); // 120 dots at 30 a line
        } finally {
            printer.close();
        }
    }

    @Test
    void dotProfile() throws Exception {
        Path port = plugIn("COM5");
        POSPrinterService printer = printer("Dot", "COM5", new Events());
        try {
            assertFalse(printer.getCapRecBarCode());
            printer.setRecLineChars(36);
            // The Dot profile does not keep the requested count: 36 becomes 35, and 50 becomes 42.
            assertEquals(35, printer.getRecLineChars());
            printer.setRecLineChars(50);
            assertEquals(42, printer.getRecLineChars());
            assertEquals(396, printer.getRecLineWidth());
            printer.setRecLineSpacing(24);
            // The count depends on the line spacing that was just set.
            assertEquals(5, printer.getRecLinesToPaperCut());
            // One line is printed before the map mode changes and one after, so the spacing byte
            // sent in each unit can be compared.
            printer.printNormal(PTR_S_RECEIPT, "A\n");
            printer.setMapMode(PTR_MM_METRIC);
            assertEquals(PTR_MM_METRIC, printer.getMapMode());
            printer.printNormal(PTR_S_RECEIPT, "B\n");
            byte[] out = out(port); // the 18-byte header, ending in the spacing byte, then the text
            // out.length - 3 skips the final "B\n", which leaves the byte sent just before B.
            assertEquals(out[17], out[out.length - 3]); // the same spacing in the new unit
        } finally {
            printer.close();
        }
    }
}
