/*
 * Meets the JavaPOS loader's factory interface by passing each logical name and configuration
 * entry to a new ServiceInstanceFactory and returning what it creates.
 */
package com.elvomex.jpos;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public final class ThermalJposServiceInstanceFactory implements JposServiceInstanceFactory {

    public JposServiceInstance createInstance(String logicalName,JposEntry entry) throws JposException {
        return new ServiceInstanceFactory().createInstance(logicalName,entry);
    }
    
}
