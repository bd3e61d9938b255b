package com.elvomex.jpos.JNativePort;

import java.util.Vector;

/**
 * JNativePort Factory.
 * 
 * <p>
 * <h3>Description</h3>
 * This class is a JNativePort factory: it picks the port implementation from the
 * port name and keeps one reference counter per port name, so that callers
 * using the same port share it.
 */
public class JNativeSharedPort {
    
    //Singleton instance
    private static JNativeSharedPort jNativeSharedPort = new JNativeSharedPort();
    
    /**
     * One reference counter per port name. All access goes through this class's synchronized
     * methods.
     */
    protected Vector referenceCounters = new Vector();
	
    /**
     * Create SharedPort factory
     */
    private  JNativeSharedPort() { } 
    
    /**
     * The port type is chosen by a case-sensitive name prefix, so "com1" is rejected. A null name
     * throws NullPointerException. Each call builds and opens a new port object. It touches no
     * shared state and takes no lock: its caller, a reference counter's checkOut, holds the
     * counter's lock, while getJNativeCommonPortReferenceCounter takes this factory's lock before
     * a counter's.
     */
    protected JNativeCommonPort getJNativeCommonPort(String portName, String portSettings) throws JNativeSharedPortException {

        // On Linux the Linux port classes serve the same prefixes.
        if (System.getProperty("os.name").equals("Linux")) {
            if (portName.startsWith("COM")) return new JNativeCommonPort4LinuxSerial(portName, portSettings);
            if (portName.startsWith("LPT")) return new JNativeCommonPort4LinuxParallel(portName, portSettings);
            if (portName.startsWith("USB")) return new JNativeCommonPort4LinuxUSB(portName, portSettings);
            if (portName.startsWith("SOCKET:")) return new JNativeCommonPort4LinuxEthernet(portName, portSettings);
        }
        if (portName.startsWith("COM")) {
            return new JNativeCommonPort4WindowsSerial(portName, portSettings);
        }
        if (portName.startsWith("LPT")) {
            return new JNativeCommonPort4WindowsParallel(portName, portSettings);
        }
        if (portName.startsWith("USB")) {
            return new JNativeCommonPort4WindowsUSB(portName, portSettings);
        }
        if(portName.startsWith("SOCKET:")) {
        	return new JNativeCommonPort4WindowsEthernet(portName, portSettings);
        }
        // Any other prefix, including "SOCKET" without the colon, is rejected here.
        throw new JNativeSharedPortException("Port type specified is not supported", JNativeSharedPortException.PRINTER_TYPE_NOT_SUPPORTED);
    }
    
    /**
     * Get reference counter for the specified identifyable string
     * 
     * <p>
     * 
     * @param portName
     *            String uniquely identifying port name (e.g.,"COM1","LPT1","SOCKET:...")
     * @param portSettings
     *            String defining the settings as required by the printer;
     *            the settings for a port name should be identical.
     *  @returns JNativeCommonPortReferenceCounter 
     */
    public synchronized JNativeCommonPortReferenceCounter getJNativeCommonPortReferenceCounter (String portName, String portSettings)
    throws JNativeSharedPortException
    {
        JNativeCommonPortReferenceCounter referenceCounter = null;
        Object lock = null;
        
        //Look for an existing reference counter for this port name
        for (int cnt = 0; cnt < referenceCounters.size(); cnt++)
        {
            JNativeCommonPortReferenceCounter nextReferenceCounter = (JNativeCommonPortReferenceCounter) referenceCounters.elementAt(cnt);
            // Lookup is by exact port name only, and settings are compared afterwards. Two names
            // differing only in case get separate counters.
            if (portName.equals(nextReferenceCounter.getPortName()))
            {
                referenceCounter = nextReferenceCounter;
                break;
            }
        }
        //No counter yet for this port name
        if (referenceCounter == null)
        {
            //Create reference counter
            referenceCounter = new JNativeCommonPortReferenceCounter(portName,portSettings);
            // .... and keep it
            referenceCounters.addElement(referenceCounter);
        }
        else
            //we already have this identifier, so check if current and new
            //settings match up
            if (!portSettings.equals(referenceCounter.getPortSettings()))
            {
                //Settings did NOT match up with previous
                //port identifier settings
                throw new JNativeSharedPortException("Port already opened using different settings",JNativeSharedPortException.PORT_SETTINGS_MALFORMED);
            }
            else
                //Settings matched up, so increase usage count and
                //return reference counter instance
                referenceCounter.incUsageCount();
        // Each successful call adds one use: a new counter starts at 1, and an existing one is
        // incremented. A settings mismatch throws before counting, so it adds no use.
        return referenceCounter;
    }
    
    /**
     * Retrieves Unique instance of Shared Port object
     * 
     * @return JNativeSharedPort Singleton instance (factory).
     */
    public static synchronized JNativeSharedPort getInstance()
    {
        // The single instance is created when the class loads, so this never returns null.
        return jNativeSharedPort;
    }
}
