package com.elvomex.jpos;

import com.elvomex.jpos.JNativePort.JNativeCommonPort;
import com.elvomex.jpos.JNativePort.JNativeCommonPortReferenceCounter;
import com.elvomex.jpos.JNativePort.JNativeSharedPort;
import com.elvomex.jpos.JNativePort.JNativeSharedPortException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.Date;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService110;
import jpos.services.POSPrinterService12;
import jpos.services.POSPrinterService13;
import jpos.services.POSPrinterService14;
import jpos.services.POSPrinterService15;
import jpos.services.POSPrinterService16;
import jpos.services.POSPrinterService17;
import jpos.services.POSPrinterService18;
import jpos.services.POSPrinterService19;

/**
 * Serves either the POS printer role or the cash drawer role, chosen by jposSettings.releaseDevice
 * (0 is the printer, 1 is the cash drawer). Both roles share one native port through a reference
 * counter, and PortUsageCount records how many opens currently use that port.
 */
public class POSPrinterService implements POSPrinterService12, POSPrinterService13, POSPrinterService14,
        POSPrinterService15, POSPrinterService16, POSPrinterService17, POSPrinterService18, POSPrinterService19,
        POSPrinterService110, POSPrinterConst, JposConst, JposServiceInstance, BaseService
{ 

	protected JNativeCommonPort jNativeCommonPort;
	protected JNativeCommonPortReferenceCounter jNativeCommonPortReferenceCounter;
	
	protected StatusControl statusControl;
	protected EventControl eventControl;
	protected CashStatusControl cashStatusControl;
	protected CashEventControl cashEventControl;
	
	protected int nTransactionStatus;
	protected boolean asyncMode;
	PrintWriter print_writer;
	protected Date toDay;
	private JposSettings jposSettings;
	private DeviceClass deviceClass = null;
	private long errorResponseTimeout;
	private EventCallbacks eventCallbacks;
	private long statusTimeDelay;
	private long statusTimeout;
	private String portName;
	private String portSettings;
	protected boolean cashDrawerServiceProvider;
	private boolean doWaitForFitStation;
	private String logicalDeviceName;
	private boolean claimed;
	private boolean deviceEnabled;
	   
	/**
	 * Only command 0 is accepted. It writes obj straight to the port: a byte[] goes out as is and
	 * a String is encoded first, while any other type writes nothing. open() must run first,
	 * because the String path reads deviceClass.
	 */
	public synchronized void directIO(int i, int ai[], Object obj)
			throws JposException {
		boolean bypass = false;
		if (bypass)
		{
			 toDay=new java.util.Date();
			 if(jposSettings.releaseDevice==1) 
			 print_writer.println(toDay+" CashDrawer : Called directIO()");
			 else
				 print_writer.println(toDay+" POSPrinter : Called directIO()");
		}
		switch (i) {
		case 0:
			// writes the data directly to the port
			try {
				// Any bit in the low four bits of PrinterStatus blocks the raw write. For example,
				// 0x30 & 0x0f is 0 and the write goes ahead, but 0x31 & 0x0f is 1 and the call is
				// rejected.
				if ((jposSettings.PrinterStatus & 0x0f) > 0)
					throw new JposException(JPOS_E_ILLEGAL);
				else {
					if (bypass)
						return;
				}
				if (obj instanceof byte[]) {
					jNativeCommonPort.writeData((byte[]) obj, ((byte[]) obj).length, 10);
				}
				if (obj instanceof String) {
					String s = (String) obj;
					byte strbyte[] = new byte[s.length()];
					byte buffer[] = strbyte;
					// Character set 998 is encoded as Cp1252. Every other set uses the device
					// class code page, and the length sent is the encoded byte count, not
					// s.length().
					try {
						if (deviceClass.getCharacterSet() == 998) {
							buffer = s.getBytes("Cp1252");
						} else {
							buffer = s.getBytes(deviceClass.getCP());
						}
						jNativeCommonPort.writeData(buffer, buffer.length, 10);
					} catch (Exception e) {
						throw new JposException(
								JPOS_E_NOSERVICE,
								"Can not instantiate device class.", e);
					}
				}
			} catch (JNativeSharedPortException e) {
				throw new JposException(JPOS_E_ILLEGAL,
						"Can not open the communications port.", e);
			}
			break;

		default:
			throw new JposException(JPOS_E_ILLEGAL, "Command(" + i
					+ ") is not supported");
		}
	}

	/**
	 * The steps run in order: get the port, load the device class, then build the controls for the
	 * active role. Both roles increment PortUsageCount, and close() relies on that count to decide
	 * when the port is really closed.
	 */
	public synchronized void open(String logicalDeviceName, EventCallbacks eventCallbacks)
			throws JposException {
		this.logicalDeviceName = logicalDeviceName;
		this.eventCallbacks = eventCallbacks;
		boolean bypass = false;
		if (bypass)
		{
			 toDay=new java.util.Date();
			 if(jposSettings.releaseDevice==1) 
			 print_writer.println(toDay+" CashDrawer : start open()");
			 else
				 print_writer.println(toDay+" POSPrinter : start open()");
		}
		try {

			jNativeCommonPortReferenceCounter = JNativeSharedPort
					.getInstance().getJNativeCommonPortReferenceCounter(
							jposSettings.getPortName(),
							jposSettings.getPortSettings());
			// The port is checked out and checked straight back in. The service keeps the
			// reference in jNativeCommonPort, and exclusive use is taken later by claim().
			jNativeCommonPort = jNativeCommonPortReferenceCounter.checkOut();
			jNativeCommonPortReferenceCounter.checkIn(jNativeCommonPort);

		} catch (JNativeSharedPortException e) {
			if (bypass)
			{
				 toDay=new java.util.Date();
				 if(jposSettings.releaseDevice==1) 
				 print_writer.println(toDay+" CashDrawer : Error open()");
				 else
					 print_writer.println(toDay+" POSPrinter : Error open()");
			}
			throw new JposException(JPOS_E_NOSERVICE,
					"Can not open the communications port.", e);
		}
		// The device class is found by name and must have a (boolean, boolean) constructor. For
		// example, the name "Thermal" loads com.elvomex.jpos.DeviceThermal.
		String fullClassName = "com.elvomex.jpos.Device"
				+ jposSettings.getDeviceClassName();
		try {
			Class c = Class.forName(fullClassName);
			Constructor constructor = c.getConstructor(new Class[] {
					boolean.class, boolean.class });
			deviceClass = (DeviceClass) constructor
					.newInstance(new Object[] { new Boolean(true),
							new Boolean(true) });
		} catch (Exception e) {
			if (bypass)
			{
				 toDay=new java.util.Date();
				 if(jposSettings.releaseDevice==1) 
				 print_writer.println(toDay+" CashDrawer : Error open(1)");
				 else
					 print_writer.println(toDay+" POSPrinter : Error open(1)");
			}
			throw new JposException(JPOS_E_NOSERVICE,
					"Can not instantiate device class.", e);
		}

		// In the printer role, the status control is built with the event control, so eventControl
		// must exist first.
		if (jposSettings.releaseDevice == 0) {
			eventControl = new EventControl(this, eventCallbacks,
					errorResponseTimeout, cashDrawerServiceProvider);
			statusControl = new StatusControl(jposSettings, eventControl,
					deviceClass, jNativeCommonPortReferenceCounter,
					portName, portSettings, statusTimeDelay, statusTimeout,
					doWaitForFitStation);
			if (bypass)
			{
				 toDay=new java.util.Date();
				 if(jposSettings.releaseDevice==1) 
				 print_writer.println(toDay+" CashDrawer : Start EventControl()");
				 else
					 print_writer.println(toDay+" POSPrinter : Start EventControl()");
			}
			jposSettings.setPRTOpened(true);
			// SequenceIndex is 1 after a printer open and 2 after a cash drawer open. close()
			// resets it to 0 when the port is finally closed.
			jposSettings.SequenceIndex = 1;
			++jposSettings.PortUsageCount;
			nTransactionStatus = 0;
		}

		if (jposSettings.releaseDevice == 1) {
			cashEventControl = new CashEventControl(this, eventCallbacks,
					errorResponseTimeout, cashDrawerServiceProvider);
			cashStatusControl = new CashStatusControl(jposSettings,
					cashEventControl, deviceClass,
					jNativeCommonPortReferenceCounter, portName,
					portSettings, statusTimeDelay, statusTimeout,
					doWaitForFitStation);
			jposSettings.setCDSOpened(true);
			jposSettings.SequenceIndex = 2;
			++jposSettings.PortUsageCount;
		}
		// The port info is recorded for both roles.
		jposSettings.setPortInfo(jNativeCommonPort);
		if (bypass)
		{
			 toDay=new java.util.Date();
			 if(jposSettings.releaseDevice==1) 
			 print_writer.println(toDay+" CashDrawer : End open()");
			 else
				 print_writer.println(toDay+" POSPrinter : End open()");
		}
	}

	/**
	 * A nonzero result from the port claim is not raised as an exception here. Instead close()
	 * runs and the service stays unclaimed. The claimed flag is set only in the printer role.
	 */
	public synchronized void claim(int i) throws JposException {
		int bypass = 0;
		if (bypass == 1) {
			toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " CashDrawer : start claim()");
			else
				print_writer.println(toDay + " POSPrinter : start claim()");
		}
		long l;
		try {
			// This is an exact, case-sensitive match. Only "Thermal" passes true to the port
			// claim.
			if(jposSettings.getDeviceClassName().equals("Thermal")){
			l = jNativeCommonPort.claim(i, true);
			}else{ 
			l = jNativeCommonPort.claim(i, false);				
			}
			if (l != 0) {
				claimed = false;
				close();
				if (bypass == 1) {
					toDay = new java.util.Date();
					if (jposSettings.releaseDevice == 1)
						print_writer.println(toDay
								+ " CashDrawer : claim() failed");
					else
						print_writer.println(toDay
								+ " POSPrinter : claim() failed");
				}
			} else if (jposSettings.releaseDevice == 0)
				claimed = true;
		} catch (JNativeSharedPortException jnativesharedportexception) {
			toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " CashDrawer : Error claim()");
			else
				print_writer.println(toDay + " POSPrinter : Error claim");
			throw new JposException(
					JPOS_E_NOSERVICE,
					"Can not open the communications port(125).",
					jnativesharedportexception);
		}
		if (bypass == 1) {
			toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " CashDrawer : End claim()");
			else
				print_writer.println(toDay + " POSPrinter : End claim()");
		}
	}
	
	/**
	 * The controls are created in open(), so open() must come first. Enabling starts the event
	 * thread before the status thread. Disabling clears the enabled flags before stopping the
	 * threads.
	 */
	public synchronized void setDeviceEnabled(boolean flag)
			throws JposException {
		boolean bypass = false;
		if (bypass)
		{
			 toDay=new java.util.Date();
			 if(jposSettings.releaseDevice==1) 
			 print_writer.println(toDay+" CashDrawer : Start setDeviceEnabled="+flag);
			 else
				 print_writer.println(toDay+" POSPrinter : Start setDeviceEnabled="+flag);
		}
		if (flag) {
			if (jposSettings.releaseDevice == 0) {
				deviceEnabled = true;
				eventControl.startServiceThread();
				statusControl.startServiceThread();
				jposSettings.setPRTEnabled(true);
			}
			if (jposSettings.releaseDevice == 1) {
				cashEventControl.startServiceThread();
				cashStatusControl.startServiceThread();
				jposSettings.setCDSEnabled(true);
			}
		} else if (jposSettings.releaseDevice == 1) {
			jposSettings.setCDSEnabled(false);
			cashEventControl.stopServiceThread();
			cashStatusControl.stopServiceThread();
			jposSettings.setCDSEnabled(false);
		} else {
			jposSettings.setPRTEnabled(false);
			deviceEnabled = false;
			eventControl.stopServiceThread();
			statusControl.stopServiceThread();
			jposSettings.setPRTEnabled(false);
		}
		if (bypass)
		{
			 toDay=new java.util.Date();
			 if(jposSettings.releaseDevice==1) 
			 print_writer.println(toDay+" CashDrawer : End setDeviceEnabled="+flag);
			 else
				 print_writer.println(toDay+" POSPrinter : End setDeviceEnabled="+flag);
		}
	}
	
	public synchronized void release() throws JposException {
		boolean bypass =false;
		if (bypass)
		{
			 toDay=new java.util.Date();
			 if(jposSettings.releaseDevice==1) 
			 print_writer.println(toDay+" CashDrawer : release()");
			 else
				 print_writer.println(toDay+" POSPrinter : release()");
		}
		// In the cash drawer role only the claimed flag is cleared, and the native port is left
		// claimed. The printer role releases the port itself.
		if (jposSettings.releaseDevice == 1)
			jposSettings.setCDSClaimed(false);
		else {
			jposSettings.setPRTClaimed(false);
			claimed = false;
			try {
				jNativeCommonPort.release();
			} catch (JNativeSharedPortException e) {
				throw new JposException(JPOS_E_NOSERVICE,
						"Can not open the communications port.", e);
			}
		}
		// Wakes any thread waiting on this service's monitor.
		notifyAll();

	}

	public synchronized void close() throws JposException {
		boolean bypass =false;
		if (bypass)
		{
			 toDay=new java.util.Date();
			 if(jposSettings.releaseDevice==1) 
			 print_writer.println(toDay+" Cash Drawer : close()");
			 else
				 print_writer.println(toDay+" POSPrinter : close()");
		}
		// The open flag is cleared by the category string, which must be exactly "POSPrinter" or
		// "CashDrawer".
		if(jposSettings.getDeviceCatagory().equals("POSPrinter"))
		    jposSettings.setPRTOpened(false);
		if(jposSettings.getDeviceCatagory().equals("CashDrawer"))
			jposSettings.setCDSOpened(false);
		// The port is closed only by its last user. For example, with the printer and the drawer
		// both open the count is 2: the first close() drops it to 1, and the second close() closes
		// the port and leaves it at 0. A count of 0 changes nothing.
		if (jposSettings.PortUsageCount == 1) {
			jposSettings.setPRTEnabled(false);
			jposSettings.setCDSEnabled(false);
			jposSettings.setPRTClaimed(false);
			jposSettings.setCDSClaimed(false);
			jposSettings.setPRTOpened(false);
			jposSettings.setCDSOpened(false);
			try {
				// The reference is deleted from the counter before the port is closed, and both
				// fields are nulled so no later call reuses the closed port.
				jNativeCommonPortReferenceCounter.deleteReference(jNativeCommonPort);
				jNativeCommonPort.close();
				jNativeCommonPortReferenceCounter = null;
				jNativeCommonPort = null;
				--jposSettings.PortUsageCount;
				jposSettings.SequenceIndex =0;
			} catch (JNativeSharedPortException e) {
				throw new JposException(JPOS_E_NOSERVICE,
						"Can not open the communications port.", e);
			}

		} else if (jposSettings.PortUsageCount > 1)
			--jposSettings.PortUsageCount;

	}

	protected synchronized void resetState() {
		boolean bypass = false;
		if (bypass)
		{
			 toDay=new java.util.Date();
			 if(jposSettings.releaseDevice==1) 
			 print_writer.println(toDay+" Cash Drawer : resetState()");
			 else
				 print_writer.println(toDay+" POSPrinter : resetState()");
		}
	}

	 public synchronized boolean getAsyncMode() throws JposException
	    {
		 boolean bypass =false;
			if (bypass)
			{
				 toDay=new java.util.Date();
				 if(jposSettings.releaseDevice==1) 
				 print_writer.println(toDay+" Cash Drawer : getAsyncMode()="+asyncMode);
				 else
					 print_writer.println(toDay+" POSPrinter : getAsyncMode()="+asyncMode);
			}
	    	return asyncMode;
	    }
	    
		 public synchronized void setAsyncMode(boolean asyncMode) throws JposException
		    {
			 boolean bypass =false;
				if (bypass)
				{
					 toDay=new java.util.Date();
					 if(jposSettings.releaseDevice==1) 
					 print_writer.println(toDay+" Cash Drawer : Start setAsyncMode()="+asyncMode);
					 else
						 print_writer.println(toDay+" POSPrinter : Start setAsyncMode()="+asyncMode);
				}
		    	// Changing the async mode also resets the output ID.
		    	jposSettings.ResetOutputID();
		    	this.asyncMode = asyncMode;
		    	if (bypass)
				{
					 toDay=new java.util.Date();
					 if(jposSettings.releaseDevice==1) 
					 print_writer.println(toDay+" Cash Drawer : End setAsyncMode()="+asyncMode);
					 else
						 print_writer.println(toDay+" POSPrinter : End setAsyncMode()="+asyncMode);
				}
		    }
		 /**
		  * The capability getters read from deviceClass, so they are valid only after a successful
		  * open().
		  */
		 public int getCapCharacterSet() throws JposException
		    { boolean bypass =false;
				if (bypass)
				{
					 toDay=new java.util.Date();
					 if(jposSettings.releaseDevice==1) 
					 print_writer.println(toDay+" Cash Drawer : Called getCapCharacterSet()="+deviceClass.getCapCharacterSet());
					 else
						 print_writer.println(toDay+" POSPrinter : Called getCapCharacterSet()="+deviceClass.getCapCharacterSet());
				}
				return deviceClass.getCapCharacterSet();
		    }
		 public boolean getCapConcurrentJrnRec() throws JposException
		 { 
			   boolean bypass =false;
				if (bypass)
				{
					 toDay=new java.util.Date();
					 if(jposSettings.releaseDevice==1) 
					 print_writer.println(toDay+" Cash Drawer : Called getCapConcurrentJrnRec()");
					 else
						 print_writer.println(toDay+" POSPrinter : Called getCapConcurrentJrnRec()");
				}
		        return deviceClass.capConcurrentJrnRec;
		    }
		 public boolean getCapConcurrentJrnSlp() throws JposException
		 { 
			   boolean bypass =false;
				if (bypass)
				{
					 toDay=new java.util.Date();
					 if(jposSettings.releaseDevice==1) 
					 print_writer.println(toDay+" Cash Drawer : Called getCapConcurrentJrnSlp()");
					 else
						 print_writer.println(toDay+" POSPrinter : Called getCapConcurrentJrnSlp()");
				}
		        return deviceClass.capConcurrentJrnSlp;
		    }
		 public boolean getCapConcurrentRecSlp() throws JposException
		 { 
			   boolean bypass =false;
				if (bypass)
				{
					 toDay=new java.util.Date();
					 if(jposSettings.releaseDevice==1) 
					 print_writer.println(toDay+" Cash Drawer : Called getCapConcurrentRecSlp()");
					 else
						 print_writer.println(toDay+" POSPrinter : Called getCapConcurrentRecSlp()");
				}
		        return deviceClass.capConcurrentRecSlp;
		    }

		 }
