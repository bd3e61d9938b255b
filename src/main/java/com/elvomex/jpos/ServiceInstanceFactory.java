/*
 * Builds JavaPOS service objects from configuration entries: createInstance copies an entry's
 * properties into a shared settings object, picks a printer or cash drawer service by device
 * category, and stores the result under its logical name in a static table. A missing serviceClass
 * property, an unknown category or any failure while reading properties or building a service ends
 * as a JposException with JPOS_E_NOSERVICE.
 */
package com.elvomex.jpos;

import java.util.Hashtable;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public final class ServiceInstanceFactory implements JposServiceInstanceFactory {

    public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
        JposServiceInstance instance = null;
        // A stored instance is fetched here, but the serviceClass branch sets the local back to
        // null, so each successful call builds a new service and replaces the table entry for that
        // name.
        instance = (JposServiceInstance) existingInstances.get(logicalName);
        /**
         * the entry must declare a service class
         */
        if (entry.hasPropertyWithName("serviceClass")) {
            instance = null;
            try {
                /**
                 * create the service for the configured device category
                 */
                if(jposSettings == null) {
                    // Created once in a static field, so every call refills this same settings
                    // object and passes it on.
                    jposSettings = new JposSettings();
                }
                /**
                 * Intialize JPOS Settings parameters
                 */
                jposSettings.setDeviceCatagory((String) entry.getPropertyValue("deviceCategory"));
                jposSettings.setDeviceClassName((String) entry.getPropertyValue("deviceClassName"));
                jposSettings.setLogicalDeviceName((String) entry.getPropertyValue("logicalName"));
                jposSettings.setProductDescription((String) entry.getPropertyValue("productDescription"));
                jposSettings.setProductName((String) entry.getPropertyValue("productName"));

                jposSettings.setPortName((String) entry.getPropertyValue("portName"));
                jposSettings.setPortSettings((String) entry.getPropertyValue("portSettings"));

                // The casts need String and Long values; a value of another type throws
                // ClassCastException, which the catch turns into the generic NOSERVICE exception.
                jposSettings.setStatusTimeDelay((Long) entry.getPropertyValue("statusTimeDelay"));
                /**
                 * Check which type of device called as per type create
                 * instance.
                 */
                if (jposSettings.getDeviceCatagory().equals("POSPrinter")) {
                    instance = new POSPrinterService(jposSettings);
                }
                else if (jposSettings.getDeviceCatagory().equals("CashDrawer")) {

                    // Set only for cash drawers; a printer gets whatever an earlier cash drawer
                    // call left in the shared settings.
                    jposSettings.setPinNo((Long) entry.getPropertyValue("PinNo"));

                    jposSettings.setPulseOnTime((Long) entry.getPropertyValue("PulseOnTime"));
                    jposSettings.setPulseOffTime((Long) entry.getPropertyValue("PulseOffTime"));
                    instance = new CashDrawerService(jposSettings);
                }
                else {
                    // Thrown inside the try, so callers see it wrapped under the "Could not
                    // create" message.
                    throw new JposException(jpos.JposConst.JPOS_E_NOSERVICE, "Unknown deviceCategory");
                }
            } catch (Exception ex) {
                throw new JposException(jpos.JposConst.JPOS_E_NOSERVICE,
                        "Could not create the service instance!", ex);
            }
            // store the instance for later usage
            existingInstances.put(logicalName, instance);
        } else {
            throw new JposException(jpos.JposConst.JPOS_E_NOSERVICE,
                    "The JposEntry does not contain the 'serviceClass' property");
        }

        return instance;
    }
    public static final int DEVICE_TYPE_POSPRINTER = 1;
    public static final int DEVICE_TYPE_CASHDRAWER = 2;
    private static JposSettings jposSettings;

    public ServiceInstanceFactory() {
    }
    private static Hashtable existingInstances = new Hashtable();
}
