/*
 * Drives status polling and event delivery through the port folder. A number is written into its
 * "status" file, and the test waits for the matching StatusUpdateEvent and property change. In
 * these tests 1 gives cover open, 16 near empty, 2 empty, 8 power off and 0 all clear. The shared
 * recorder is cleared before each step, so hasStatus sees only events that came after it. The
 * output ID, frozen events, clearOutput, and a status thread started before its folder exists are
 * also covered.
 */
package com.elvomex.jpos;

import static com.elvomex.jpos.StandIn.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import com.elvomex.jpos.JNativePort.JNativeSharedPort;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.OutputCompleteEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 12 and 13: the printer's status thread, and the events the service delivers. */
class StatusAndEventsTest implements POSPrinterConst {
    /**
     * JUnit creates a new instance for each test by default, so each test gets a fresh recorder.
     */
    private final Events events = new Events();
    private POSPrinterService printer;

    @AfterEach
    void closePrinter() throws Exception {
        if (printer != null) {
            printer.close();
        }
    }

    @Test
    void coverOpenAndClosed() throws Exception {
        Path port = plugIn("COM30");
        printer = printer("Thermal", "COM30", events);
        // The wait for the first cover-OK event makes sure the events that follow come from the
        // status written next.
        assertTrue(within(() -> events.hasStatus(PTR_SUE_COVER_OK)));
        events.all.clear();
        write(port, "status", 1);
        assertTrue(within(() -> events.hasStatus(PTR_SUE_COVER_OPEN)));
        assertTrue(within(() -> printer.getCoverOpen()));
        assertEquals("Cover Open", printer.getErrorString());
        assertEquals(JposConst.JPOS_S_ERROR, printer.getState());
        // Once in the error state, printing and cutting are refused, and the refused text never
        // reaches the port.
        assertThrows(JposException.class, () -> printer.printNormal(PTR_S_RECEIPT, "Refused\n"));
        assertEquals(JposConst.JPOS_E_ILLEGAL, assertThrows(JposException.class, () -> printer.cutPaper(100)).getErrorCode());
        assertEquals(-1, indexOf(out(port), bytes("Refused")));

        events.all.clear();
        write(port, "status", 0);
        assertTrue(within(() -> events.hasStatus(PTR_SUE_COVER_OK)));
        assertTrue(within(() -> !printer.getCoverOpen()));
        assertEquals(JposConst.JPOS_S_IDLE, printer.getState());
        assertEquals(JposConst.JPOS_PS_ONLINE, printer.getPowerState());
    }

    @Test
    void paperStatesAndPowerOff() throws Exception {
        Path port = plugIn("COM31");
        printer = printer("Thermal", "COM31", events);
        events.all.clear();
        write(port, "status", 16);
        assertTrue(within(() -> events.hasStatus(PTR_SUE_REC_NEAREMPTY)));
        // Near empty raises an event but leaves the state idle.
        assertEquals(JposConst.JPOS_S_IDLE, printer.getState());
        events.all.clear();
        write(port, "status", 2);
        assertTrue(within(() -> events.hasStatus(PTR_SUE_REC_EMPTY)));
        assertTrue(within(() -> printer.getRecEmpty()));
        events.all.clear();
        write(port, "status", 8);
        assertTrue(within(() -> events.hasStatus(JposConst.JPOS_SUE_POWER_OFF)));
        assertEquals(JposConst.JPOS_PS_OFF, printer.getPowerState());
        events.all.clear();
        write(port, "status", 0);
        assertTrue(within(() -> events.hasStatus(PTR_SUE_REC_PAPEROK)));
        assertTrue(within(() -> !printer.getRecEmpty()));
    }

    @Test
    void statusThreadWaitsForAPrinterPluggedInLater() throws Exception {
        // Built by hand rather than through printer, so that polling can begin before the port
        // folder exists.
        CashEventControl eventControl = new CashEventControl(this, events, 0, false);
        StatusControl status = new StatusControl(new JposSettings(), eventControl, null,
                JNativeSharedPort.getInstance().getJNativeCommonPortReferenceCounter("COM35", "s"), "COM35", "s",
                20, 20, false);
        eventControl.startServiceThread();
        status.startServiceThread();
        // The pause lets polling run against the missing folder before plugIn creates it.
        Thread.sleep(100);
        plugIn("COM35");
        try {
            assertTrue(within(() -> events.hasStatus(PTR_SUE_COVER_OK)));
        } finally {
            // Stopped in finally, so the threads do not outlive a failed assertion.
            status.stopServiceThread();
            eventControl.stopServiceThread();
        }
    }

    @Test
    void outputCompleteCarriesTheOutputId() throws Exception {
        plugIn("COM32");
        printer = printer("Thermal", "COM32", events);
        printer.setAsyncMode(true);
        printer.printNormal(PTR_S_RECEIPT, "Async\n");
        // Read right after the asynchronous print, the ID must be positive and must match the
        // OutputCompleteEvent that arrives later.
        int id = printer.getOutputID();
        assertTrue(id > 0);
        assertTrue(within(() -> events.all.stream()
                .anyMatch(e -> e instanceof OutputCompleteEvent o && o.getOutputID() == id)));
    }

    @Test
    void freezeEventsHoldsThemBack() throws Exception {
        Path port = plugIn("COM33");
        printer = printer("Thermal", "COM33", events);
        assertTrue(within(() -> events.hasStatus(PTR_SUE_COVER_OK)));
        printer.setFreezeEvents(true);
        assertTrue(printer.getFreezeEvents());
        events.all.clear();
        write(port, "status", 1);
        // 300 ms is longer than the changes in the other tests need to appear, so a cover-open
        // event would be there by now if events were not frozen.
        Thread.sleep(300);
        assertFalse(events.hasStatus(PTR_SUE_COVER_OPEN));
        printer.setFreezeEvents(false);
        // Unfreezing must deliver the event that was held back.
        assertTrue(within(() -> events.hasStatus(PTR_SUE_COVER_OPEN)));
    }

    @Test
    void clearOutputEmptiesATransaction() throws Exception {
        Path port = plugIn("COM34");
        printer = printer("Thermal", "COM34", events);
        printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_TRANSACTION);
        printer.printNormal(PTR_S_RECEIPT, "Dropped\n");
        printer.clearOutput();
        printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_NORMAL);
        // The cleared transaction must leave the port's output empty, not even an empty "out"
        // file.
        assertEquals(0, out(port).length);
    }
}
