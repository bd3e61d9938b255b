/*
 * Tests the cash drawer service on a port made available by plugIn. It covers a full session that
 * kicks the drawer, sees the open and closed status events and waits for the close. It also covers
 * a status thread started before its port exists, and open and claim failures that must surface as
 * JposException codes.
 */
package com.elvomex.jpos;

import static com.elvomex.jpos.StandIn.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import com.elvomex.jpos.JNativePort.JNativeSharedPort;

import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import org.junit.jupiter.api.Test;

/** Jobs 15 to 17: the cash drawer on the printer's port. */
class CashDrawerTest {

    @Test
    void drawerSessionKickAndClose() throws Exception {
        Path port = plugIn("COM40");
        Events events = new Events();
        CashDrawerService drawer = (CashDrawerService) create("CashDrawer", "Thermal", "COM40");
        drawer.open("CashDrawer-COM40", events);
        drawer.claim(1000);
        drawer.setDeviceEnabled(true);
        try {
            assertTrue(drawer.getClaimed() && drawer.getDeviceEnabled());
            // Status events come from the status thread, so the test waits for them with within
            // instead of checking once.
            assertTrue(within(() -> events.hasStatus(CashDrawerConst.CASH_SUE_DRAWERCLOSED)));
            drawer.openDrawer();
            // In ESC p m t1 t2, the pulse bytes 50 and 100 are times in 2 ms units.
            assertArrayEquals(bytes(0x1b, 'p', '0', 50, 100), out(port)); // pin 2, 100 ms on, 200 ms off
            assertTrue(within(() -> events.hasStatus(CashDrawerConst.CASH_SUE_DRAWEROPEN)));
            assertTrue(drawer.getDrawerOpened());

            // Writing drawer state 0 after 200 ms is what lets waitForDrawerClose, called next,
            // return instead of blocking.
            Thread closer = new Thread(() -> {
                try {
                    Thread.sleep(200);
                    write(port, "drawer", 0);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            closer.start();
            drawer.waitForDrawerClose(0, 0, 0, 0);
            assertFalse(drawer.getDrawerOpened());
            assertTrue(events.hasStatus(CashDrawerConst.CASH_SUE_DRAWERCLOSED));
        } finally {
            drawer.close();
        }
        // Calling close alone must leave the service neither claimed nor enabled, with no release
        // or disable beforehand.
        assertFalse(drawer.getClaimed() || drawer.getDeviceEnabled());
    }

    @Test
    void statusThreadWaitsForADrawerPluggedInLater() throws Exception {
        Events events = new Events();
        CashEventControl eventControl = new CashEventControl(this, events, 0, true);
        CashStatusControl status = new CashStatusControl(new JposSettings(), eventControl, null,
                JNativeSharedPort.getInstance().getJNativeCommonPortReferenceCounter("COM42", "s"), "COM42", "s",
                20, 20, false);
        eventControl.startServiceThread();
        // The status thread starts while COM42 does not exist, and the port appears 100 ms later,
        // so a CLOSED event proves that the thread kept trying instead of stopping.
        status.startServiceThread();
        Thread.sleep(100);
        plugIn("COM42");
        try {
            assertTrue(within(() -> events.hasStatus(CashDrawerConst.CASH_SUE_DRAWERCLOSED)));
        } finally {
            status.stopServiceThread();
            eventControl.stopServiceThread();
        }
    }

    @Test
    void openAndClaimFailuresReachTheCaller() throws Exception {
        CashDrawerService unplugged = (CashDrawerService) create("CashDrawer", "Thermal", "COM_unplugged");
        assertEquals(JposConst.JPOS_E_NOSERVICE,
                assertThrows(JposException.class, () -> unplugged.open("d", new Events())).getErrorCode());
        write(plugIn("COM41"), "claim", 1); // another application holds the printer
        CashDrawerService drawer = (CashDrawerService) create("CashDrawer", "Thermal", "COM41");
        drawer.open("CashDrawer-COM41", new Events());
        // Another holder of the port makes claim time out with JPOS_E_TIMEOUT, and the drawer
        // stays unclaimed.
        assertEquals(JposConst.JPOS_E_TIMEOUT, assertThrows(JposException.class, () -> drawer.claim(1000)).getErrorCode());
        assertFalse(drawer.getClaimed());
        drawer.close();
    }
}
