package com.elvomex.jpos.JNativePort;

/**
 * Port identifier reference counter.
 * 
 *       Reference counter for a specific port identifier.
 */
public class JNativeCommonPortReferenceCounter {

    //Usage of this port referenced by identifier
    private int   PortUsageCount = 0;
    private String portName = null;
    private String portSettings = null;
    private JNativeCommonPort jNativeCommonPort = null;
    private boolean checkedOut = false;
    
    // CONSTRUCTORS
    /**
     * Create reference-counted bookkeeping for a port name and its settings.
     */
    public JNativeCommonPortReferenceCounter (String portName, String portSettings)
    {
        // This is a new port identifier so usage number
        // is set to one.
        PortUsageCount = 1;
        //Store port name
        this.portName = portName;
        //Store port settings
        this.portSettings = portSettings;
    }
    
    //The usage count and the shared port are guarded by this instance's lock,
    //since several clients may use the same port.

    protected synchronized void incUsageCount() {
        PortUsageCount++;
    }
    protected synchronized void decUsageCount() {
        // When the last use is dropped, the shared port is closed and forgotten, so a later
        // checkOut opens a fresh one. Close errors are ignored so the reference is always cleared.
        PortUsageCount--;
		if(PortUsageCount == 0 && jNativeCommonPort != null) {
			try {
				jNativeCommonPort.close();
			} catch(Exception e) {
			}
			jNativeCommonPort = null;
		}
    }
    protected synchronized int getUsageCount() {
        return PortUsageCount;
    }
    public String getPortName( ) {
   	    return portName;
    }
    public String getPortSettings( ) {
        return portSettings;
    }

    /**
     * The port is opened lazily through the factory on first checkout. The port is marked checked
     * out only when one exists.
     */
    public synchronized JNativeCommonPort checkOut() throws JNativeSharedPortException {
		if(jNativeCommonPort == null) {
			jNativeCommonPort = JNativeSharedPort.getInstance().getJNativeCommonPort(portName, portSettings);
		}
		if(jNativeCommonPort != null) {
			checkedOut = true;
		}
		return jNativeCommonPort;
    }
    
    /**
     * Ignored unless this exact port is the current one and is checked out. notify wakes one
     * thread waiting on this counter.
     */
    public synchronized void checkIn(JNativeCommonPort port) {
		if(!checkedOut) return;
		if(jNativeCommonPort != port) return;
		checkedOut = false;
		notify();
    }

    /**
     * Only the current port is closed and cleared, leaving the next checkOut to open a new one.
     */
    public synchronized void deleteReference(JNativeCommonPort port) {
		if(jNativeCommonPort != port) return;
		if(jNativeCommonPort != null) {
			try {
				jNativeCommonPort.close();
			} catch(Exception e) {
			}
		}
		jNativeCommonPort = null;
		checkedOut = false;
		notify();
    }

}
