/*
 * Abstract base that keeps the port name and settings string for subclasses, which supply the
 * actual port operations through native methods.
 */
package com.elvomex.jpos.JNativePort;

public abstract class JNativeCommonPort implements JNativeCommonPortServiceProvider {
	
	protected String portName;            
	protected String portSettings;

	public JNativeCommonPort(String portName,String portSettings) throws JNativeSharedPortException {
		this.portName = portName;
		this.portSettings = portSettings;
	}

    protected static String installNativeLibrary(String dllName) {
        return "OK";
    }
    
}
