/*
 * Tests ThermalJposServiceInstanceFactory.createInstance: the entry's category picks the service
 * class, the entry's product properties reach the service, and bad entries are refused with
 * JPOS_E_NOSERVICE.
 */
package com.elvomex.jpos;

import static com.elvomex.jpos.StandIn.entry;
import static org.junit.jupiter.api.Assertions.*;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.simple.SimpleEntry;
import org.junit.jupiter.api.Test;

/** Job 1: the loader's factory builds the service of the entry's device category. */
class LoadingTest {
    private final ThermalJposServiceInstanceFactory factory = new ThermalJposServiceInstanceFactory();

    @Test
    void buildsTheServiceOfTheCategory() throws Exception {
        Object printer = factory.createInstance("printer", entry("POSPrinter", "Thermal", "COM3"));
        Object drawer = factory.createInstance("drawer", entry("CashDrawer", "Thermal", "COM3"));
        assertInstanceOf(POSPrinterService.class, printer);
        assertInstanceOf(CashDrawerService.class, drawer);
        // These names come from the entry's product properties, which JposSettings exposes as the
        // physical device name and description.
        assertEquals("Receipt printer", ((POSPrinterService) printer).getPhysicalDeviceName());
        assertEquals("ESC/POS receipt printer", ((CashDrawerService) drawer).getPhysicalDeviceDescription());
    }

    @Test
    void refusesAnEntryWithoutServiceClassOrWithANonLongNumber() {
        SimpleEntry noService = entry("POSPrinter", "Thermal", "COM3");
        noService.removeProperty("serviceClass");
        SimpleEntry intDelay = entry("POSPrinter", "Thermal", "COM3");
        // A statusTimeDelay given as an int instead of a long must fail in the same way as a
        // missing serviceClass.
        intDelay.modifyPropertyValue("statusTimeDelay", 20);
        for (SimpleEntry bad : new SimpleEntry[] {noService, intDelay}) {
            JposException e = assertThrows(JposException.class, () -> factory.createInstance("bad", bad));
            assertEquals(JposConst.JPOS_E_NOSERVICE, e.getErrorCode());
        }
    }
}
