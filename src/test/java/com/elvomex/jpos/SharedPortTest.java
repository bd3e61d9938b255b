/*
 * Tests the singleton port factory. One reference counter is kept per port name and shared by
 * every caller, and a port that is checked in is handed out again. A second request for the same
 * name with different settings is refused, as is a name with an unknown prefix.
 */
package com.elvomex.jpos;

import static org.junit.jupiter.api.Assertions.*;

import com.elvomex.jpos.JNativePort.JNativeCommonPort;
import com.elvomex.jpos.JNativePort.JNativeCommonPort4LinuxEthernet;
import com.elvomex.jpos.JNativePort.JNativeCommonPortReferenceCounter;
import com.elvomex.jpos.JNativePort.JNativeSharedPort;
import com.elvomex.jpos.JNativePort.JNativeSharedPortException;
import org.junit.jupiter.api.Test;

/** Job 18: the port factory. */
class SharedPortTest {
    /**
     * The factory is a single shared instance, so its state lasts across tests in the JVM; for
     * that reason each test uses its own port name.
     */
    private final JNativeSharedPort ports = JNativeSharedPort.getInstance();

    @Test
    void onePortPerNameSharedByItsUsers() throws Exception {
        StandIn.plugIn("SOCKET:127.0.0.1:9100");
        JNativeCommonPortReferenceCounter first = ports.getJNativeCommonPortReferenceCounter("SOCKET:127.0.0.1:9100", "s");
        JNativeCommonPortReferenceCounter second = ports.getJNativeCommonPortReferenceCounter("SOCKET:127.0.0.1:9100", "s");
        assertSame(first, second);
        JNativeCommonPort port = first.checkOut();
        assertInstanceOf(JNativeCommonPort4LinuxEthernet.class, port);
        first.checkIn(port);
        // The port checked in through the first counter comes back from the second, because both
        // are the same counter.
        assertSame(port, second.checkOut());
        second.deleteReference(port);
    }

    @Test
    void otherSettingsOrUnknownPrefixRefused() throws Exception {
        // The first request fixes the settings "a" for LPT7, so the request with "b" that follows
        // is refused.
        ports.getJNativeCommonPortReferenceCounter("LPT7", "a");
        JNativeSharedPortException settings = assertThrows(JNativeSharedPortException.class,
                () -> ports.getJNativeCommonPortReferenceCounter("LPT7", "b"));
        assertEquals(JNativeSharedPortException.PORT_SETTINGS_MALFORMED, settings.getExceptionType());
        JNativeSharedPortException prefix = assertThrows(JNativeSharedPortException.class,
                () -> ports.getJNativeCommonPortReferenceCounter("com9", "a").checkOut());
        assertEquals(JNativeSharedPortException.PRINTER_TYPE_NOT_SUPPORTED, prefix.getExceptionType());
    }
}
