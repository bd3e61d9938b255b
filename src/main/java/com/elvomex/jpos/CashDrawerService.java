/*
 * Implements a JavaPOS cash drawer service that has no device link of its own. open creates a
 * POSPrinterService on the same JposSettings and logical name. Open, claim, enable, release,
 * close, freeze and power calls are then forwarded to that printer service. Drawer state and the
 * drawer pulse come from JposSettings instead. The lifecycle and freeze calls raise the settings'
 * releaseDevice field to 1 around the printer call and lower it to 0 afterwards. open must run
 * before any method that touches posPrinterService, because that field stays null until open
 * assigns it.
 */
package com.elvomex.jpos;

import com.elvomex.jpos.JNativePort.JNativeCommonPort;

import java.util.Date;

import jpos.JposConst;
import jpos.JposException;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
import jpos.services.CashDrawerService110;
import jpos.services.CashDrawerService12;
import jpos.services.CashDrawerService13;
import jpos.services.CashDrawerService14;
import jpos.services.CashDrawerService15;
import jpos.services.CashDrawerService16;
import jpos.services.CashDrawerService17;
import jpos.services.CashDrawerService18;
import jpos.services.CashDrawerService19;
import jpos.services.EventCallbacks;

/**
 * Implements every cash drawer service interface from 1.2 through 1.10, so the loader can hand the
 * object to a control of any of those versions. Implementing JposConst lets constants such as
 * JPOS_S_IDLE and JPOS_PS_UNKNOWN be used without qualification.
 */
public class CashDrawerService implements JposServiceInstance, BaseService, CashDrawerService12, CashDrawerService13, CashDrawerService14, CashDrawerService15, CashDrawerService16, CashDrawerService17, CashDrawerService18, CashDrawerService19 , CashDrawerService110, JposConst 
{
  /**
   * Created anew by each call to open, and the target of every forwarded call after that.
   */
  private POSPrinterService posPrinterService;
  /**
   * Shared with the printer service created in open. It carries the releaseDevice field, drawer
   * status, port information and pulse settings.
   */
  private JposSettings jposSettings;
  
  /**
   * Set only by a successful claim. Cleared by open, release and close.
   */
  private boolean claimed;
  private boolean deviceEnabled;
  
  private String deviceServiceDescription = "JPOS CashDrawer Service - " + "CashDrawerService110";
  /**
   * UnifiedPOS encodes versions as major*1000000 + minor*1000 + build, so 1010000 reads as 1.10.0.
   * This matches the highest interface, CashDrawerService110.
   */
  private int deviceServiceVersion = 1010000;
  private String physicalDeviceDescription;
  private String physicalDeviceName;
  private String logicalName;
  private boolean cashDrawer1;
  

//DEBUG
// Debug logging is switched off; the log file is never opened.
private static final boolean DebugFlag = false;
private String fileName = "c:\\vendordrawerlog.txt";
private java.io.File DebugFile;
java.io.BufferedWriter buff_writer;
java.io.PrintWriter print_writer;
private Date today;

  /**
   * Both flags start false. The physical name and description are read from the settings once,
   * here. Later changes to the settings are not seen by the getters.
   */
  public CashDrawerService(JposSettings jposSettings)
  {
    claimed = false;
    deviceEnabled = false;
    
    this.jposSettings = jposSettings;
    
    physicalDeviceName = this.jposSettings.getPhysicalDeviceName();
    physicalDeviceDescription = this.jposSettings.getPhysicalDeviceDescription();
  }

  public void deleteInstance()
    throws JposException
  {

  }

  public String getCheckHealthText()
    throws JposException
  {
    return "";
  }

  /**
   * Returns only the local flag. It does not ask the printer service whether it still holds the
   * device.
   */
  public synchronized boolean getClaimed()
    throws JposException
  {

    try {

        //DEBUG
        if (DebugFlag) {
        	print_writer.println("CashDrawer : getClaimed() start");
        	print_writer.println("CashDrawer : claimed=" + claimed);
        }
    } catch (java.lang.Exception e) {
        //DEBUG
        if (DebugFlag) print_writer.println("CashDrawer : getClaimed() : IO Exception!");
        e.printStackTrace();
    }
	
    return claimed;
  }

  /**
   * Reflects the last value the printer service accepted, because setDeviceEnabled stores it only
   * after that call returns.
   */
  public synchronized boolean getDeviceEnabled()
    throws JposException
  {
    try {
        //DEBUG
        if (DebugFlag) {
            print_writer.println("CashDrawer : getDeviceEnabled()" + deviceEnabled);
        }
    } catch (java.lang.Exception e) {
        //DEBUG
        if (DebugFlag) print_writer.println("CashDrawer : getDeviceEnabled() : IO Exception!");
        e.printStackTrace();
    }
    
    return deviceEnabled;
  }

  /**
   * The new value is stored only after the printer call returns. A JposException from it reaches
   * the caller, and deviceEnabled keeps its old value.
   */
  public synchronized void setDeviceEnabled(boolean deviceEnabled)
    throws JposException
  {
    // Exceptions other than JposException are printed and swallowed. In that case the caller sees
    // no error and deviceEnabled is left unchanged.
    try {
      //DEBUG
        if (DebugFlag) print_writer.println("CashDrawer : setDeviceEnabled() start");
	  
      // releaseDevice is raised to 1 only around each call into posPrinterService and set back to
      // 0 afterwards; the other delegating methods use the same bracket. Open, claim and enable set
      // it back to 0 when the call throws a JposException too.
      this.jposSettings.releaseDevice = 1;
      posPrinterService.setDeviceEnabled(deviceEnabled);
      this.jposSettings.releaseDevice = 0;
      
      this.deviceEnabled = deviceEnabled;
      
      //DEBUG
      if (DebugFlag) {
    	  print_writer.println("CashDrawer : ****** Enabled = " + this.deviceEnabled);
    	  print_writer.println("CashDrawer : setDeviceEnabled() end");
      }
    } catch (JposException e) {
      this.jposSettings.releaseDevice = 0;
      throw e;
    } catch (java.lang.Exception e) {
        //DEBUG
        if (DebugFlag) print_writer.println("CashDrawer : setDeviceEnabled() : IO Exception!");
        e.printStackTrace();
    }
  }


  /**
   * A JposException from creating or opening the printer service is rethrown after releaseDevice
   * is reset. Any other exception is only printed. Either way, logicalName has already been
   * stored.
   */
  public synchronized void open(String logicalName, EventCallbacks callbacks)
    throws JposException
  {
      //DEBUG
      if (DebugFlag) DebugFile = new java.io.File(fileName); 

      try {
      //DEBUG

          if (DebugFlag) {
        	  today = new Date();
              buff_writer = new java.io.BufferedWriter(new java.io.FileWriter(DebugFile, true));
              print_writer = new java.io.PrintWriter(buff_writer, true);
        	  print_writer.println(today + "CashDrawer : open(" + logicalName + ") start");
          }

      this.logicalName = logicalName;	  

	      this.jposSettings.releaseDevice = 1;
          // A fresh printer service replaces any earlier one. It receives the caller's callbacks,
          // so its events go to this service's control.
          posPrinterService = new POSPrinterService(this.jposSettings, true);
	      posPrinterService.open(logicalName, callbacks);
	      this.jposSettings.releaseDevice = 0;
      
	      //DEBUG
	      if (DebugFlag) {
		      if (this.jposSettings.prtopened) print_writer.println("POSPrinter : open(true)");
		      else print_writer.println("POSPrinter : open(false)");
		      
		      if (this.jposSettings.prtclaimed) print_writer.println("POSPrinter : claim(true)");
		      else print_writer.println("POSPrinter : claim(false)");
		      
		      if (this.jposSettings.prtenabled) print_writer.println("POSPrinter : enabled(true)");
		      else print_writer.println("POSPrinter : enabled(false)");
		      
		      print_writer.println("CashDrawer : open() end");
	      }

      // Reached only when the printer open succeeded; on failure the JposException reaches the
      // caller and both flags keep their previous values.
      claimed = false;
      deviceEnabled = false;

        } catch (JposException e) {
            this.jposSettings.releaseDevice = 0;
            throw e;
        } catch (java.lang.Exception e) {
            //DEBUG
        	if (DebugFlag) print_writer.println("CashDrawer : open() : IO Exception!");
            e.printStackTrace();
        }
  }

  /**
   * Disables first if enabled, then releases the printer, then clears claimed. Every exception,
   * JposException included, is caught by the generic handler and printed. A failing printer
   * release therefore leaves claimed true and does not reach the caller.
   */
  public synchronized void release()
    throws JposException
  {
    
    try {
      if(deviceEnabled)
      {
        // A JposException thrown here lands in the catch below. In that case the printer release
        // is skipped.
        setDeviceEnabled(false);
        deviceEnabled = false;
      }
      
      //DEBUG
      if (DebugFlag) {
	      today = new Date();
	      print_writer.println(today + "CashDrawer : release() start");
      }
      
      this.jposSettings.releaseDevice = 1;
      posPrinterService.release();
      this.jposSettings.releaseDevice = 0;
      
      if(deviceEnabled) {
          deviceEnabled = false;        	  
      }
      
      claimed = false;
      
      //DEBUG
      if (DebugFlag) print_writer.println("CashDrawer : release() end");
    }
    catch (java.lang.Exception e) {
        //DEBUG
        if (DebugFlag) print_writer.println("CashDrawer : release() : IO Exception!");
        e.printStackTrace();
    }
  }

  /**
   * If posPrinterService.claim throws, neither the settings' CDS-claimed flag nor claimed is set,
   * and the caller receives the JposException.
   */
  public void claim(int timeout)
    throws JposException
  {

    try {
      //DEBUG
      if (DebugFlag) {
    	    today = new Date();
    	    print_writer.println(today + "CashDrawer : Starting using POSPrinter.claim()");
      }

      this.jposSettings.releaseDevice = 1;
      // timeout is passed through unchanged, so its meaning is whatever the printer service gives
      // it.
      posPrinterService.claim(timeout);
      this.jposSettings.releaseDevice = 0;
	    
      //DEBUG
      if (DebugFlag) print_writer.println("CashDrawer : Ending using POSPrinter.claim()");

      // Marks the claim in the shared settings before the local flag, and only after the printer
      // claim has succeeded.
      this.jposSettings.setCDSClaimed(true);
      claimed = true;    	  

      //DEBUG
      if (DebugFlag) print_writer.println("CashDrawer : claim() end");
    } catch (JposException e) {
      this.jposSettings.releaseDevice = 0;
      throw e;
    } catch (java.lang.Exception e) {
        //DEBUG
        if (DebugFlag) print_writer.println("CashDrawer : claim() : IO Exception!");
        e.printStackTrace();
    }

  }

  /**
   * Steps run in the order disable, release, close. setDeviceEnabled(false) runs outside the try,
   * so a JposException from it reaches the caller and skips release and close. Exceptions from the
   * printer close are caught and printed.
   */
  public synchronized void close()
    throws JposException
  {
  
    if(deviceEnabled)
    {
      setDeviceEnabled(false);
      deviceEnabled = false;
    }
    if(claimed)
    {
      // release clears claimed itself; the assignment after it keeps the flag false as well.
      release();
      claimed = false;
    }
    try {
      //DEBUG
      if (DebugFlag) {
          today = new Date();
          print_writer.println(today + "CashDrawer : close() start");
      }
      
      this.jposSettings.releaseDevice = 1;
      posPrinterService.close();
      this.jposSettings.releaseDevice = 0;

      //DEBUG
      if (DebugFlag) print_writer.println("CashDrawer : close() end");
    } catch (java.lang.Exception e) {
        //DEBUG
        if (DebugFlag) print_writer.println("CashDrawer : close() : IO Exception!");
        e.printStackTrace();
    }
  }

  public String getDeviceServiceDescription()
    throws JposException
  {
    return deviceServiceDescription;
  }

  public int getDeviceServiceVersion()
    throws JposException
  {
    return deviceServiceVersion;
  }

  /**
   * The value comes wholly from the printer service. No local copy is kept, and a JposException
   * from the printer reaches the caller.
   */
  public synchronized boolean getFreezeEvents()
    throws JposException
  {
      this.jposSettings.releaseDevice = 1;
      boolean freezeEvents = posPrinterService.getFreezeEvents();
      this.jposSettings.releaseDevice = 0;
      return freezeEvents;
  }

  /**
   * Freezing is applied to the printer service, which was given this service's callbacks in open.
   */
  public synchronized void setFreezeEvents(boolean freezeEvents)
    throws JposException
  {
      this.jposSettings.releaseDevice = 1;
      posPrinterService.setFreezeEvents(freezeEvents);
      this.jposSettings.releaseDevice = 0;
      
      return ;
  }

  public String getPhysicalDeviceDescription()
    throws JposException
  {
    return physicalDeviceDescription;
  }


  public String getPhysicalDeviceName()
    throws JposException
  {
    return physicalDeviceName;
  }

  /**
   * Always reports idle, whether or not the service is open, claimed or enabled.
   */
  public synchronized int getState()
    throws JposException
  {

    return JPOS_S_IDLE;
  }

  public synchronized void checkHealth(int level)
    throws JposException
  {

  }

  public void directIO(int command, int[] data, Object object)
    throws JposException
  {
  }

  /**
   * Only a drawer status of exactly 1 counts as open; 0 or any other value yields false. If
   * reading the status throws, the exception is printed and false is returned.
   */
  public synchronized boolean getDrawerOpened()
    throws JposException
  {
      boolean opened = false;
      
      try {
          //DEBUG
          if (DebugFlag) print_writer.println("CashDrawer : getDrawerOpened() start");
		  
      if (this.jposSettings.getDrawerStatus() == 1) opened = true;
      else opened = false;
      
      //DEBUG
      if (DebugFlag) print_writer.println("CashDrawer : getDrawerOpened() end");
      } catch (java.lang.Exception e) {
          //DEBUG
          if (DebugFlag) print_writer.println("CashDrawer : getDrawerOpened() : IO Exception!");
          e.printStackTrace();
      }
      
		return opened;

	}

	public synchronized void openDrawer() throws JposException {

        try {
            //DEBUG
            if (DebugFlag) print_writer.println("CashDrawer : openDrawer() start");

        // Fetches the port on every call and keeps it in jNativeCommonPort. The port is not cached
        // from an earlier call.
        jNativeCommonPort = this.jposSettings.getPortInfo();
        
        // Fire the drawer pulse only while the drawer is closed
        if (this.jposSettings.getDrawerStatus() == 0) {
        
		  // The pin number and both pulse times come from the settings. For example, with status 1
		  // (open) the pulse is skipped and the method returns without error.
		  jNativeCommonPort.OpenDrawer(this.jposSettings.getPinNo(), this.jposSettings.getPulseOnTime(), this.jposSettings.getPulseOffTime());
        }
            
          //DEBUG
        if (DebugFlag) print_writer.println("CashDrawer : openDrawer() end");
        } catch (java.lang.Exception e) {
            //DEBUG
            if (DebugFlag) print_writer.println("CashDrawer : openDrawer() : IO Exception!");
            e.printStackTrace();
        }
	}

    /**
     * No timeout is applied. The loop ends only when the status stops being 1, or when an
     * interrupt during sleep throws and is caught below. Because the method is synchronized, other
     * synchronized methods of this service wait while it polls.
     */
    public synchronized void waitForDrawerClose(int beepTimeOut, int beepFreq, int beepDuration, int beepDelay) throws JposException
    {
        //DEBUG
    	try {
	      if (DebugFlag) print_writer.println("CashDrawer : waitForDrawerClose() start");
		  
	      // Poll the drawer status until it reports closed; the beep parameters are ignored
	      while(this.jposSettings.getDrawerStatus() == 1) {        
				  // Polls every 100 ms. A drawer that is held open for 2 seconds costs about 20
				  // status reads.
				  Thread.sleep(100);
	      }
	      
	      if (DebugFlag) print_writer.println("CashDrawer : waitForDrawerClose() end");
        } catch (java.lang.Exception e) {
            //DEBUG
          if (DebugFlag) print_writer.println("CashDrawer : waitForDrawerClose() : IO Exception!");
            e.printStackTrace();
        }
    }

   	public int getCapPowerReporting() throws JposException
	  {
	    // Delegates without a try block, so a JposException from the printer reaches the caller.
	    // This differs from getPowerNotify and getPowerState, which fall back to defaults instead.
	    return posPrinterService.getCapPowerReporting();

	  }

	  public boolean getCapStatisticsReporting() throws JposException
	  {
	    // This Driver DOES NOT support statistics reporting.
        return false;
	  }	  

	  public boolean getCapUpdateStatistics() throws JposException
	  {
	    // This Driver DOES NOT support statistics reporting.
        return false;
	  }

	  public synchronized void retrieveStatistics( String[] statisticsBuffer) throws JposException
	  {
	    //Not Implemented
	    return;
	  }
	  
	  public synchronized void updateStatistics(String statisticsBuffer) throws JposException
	  {
	    //Not Implemented
        return;
	  }

	  public synchronized void resetStatistics(String statisticsBuffer) throws JposException
	  {
	    //Not Implemented
        return;
	  }

	  public boolean getCapStatusMultiDrawerDetect() throws JposException
	  {
        // Reports that the drawer status cannot tell several drawers apart, matching the single
        // status value read from the settings.
        return false;
	  }

	  public boolean getCapStatus() throws JposException
	  {
        // Advertises that drawer status can be read, which getDrawerOpened and waitForDrawerClose
        // rely on.
        return true;
	  }

	  public synchronized int getPowerNotify() throws JposException
	  {
		  // This default is returned whenever the printer call throws, JposException included,
		  // because the catch takes every Exception.
		  int powerNotify = JPOS_PN_DISABLED;
		  
		  try {
		      //DEBUG
		        if (DebugFlag) print_writer.println("CashDrawer : getPowerNotify() start");
	      
	          powerNotify = posPrinterService.getPowerNotify();
	          
		      //DEBUG
		    	  if (DebugFlag) print_writer.println("CashDrawer : getPowerNotify() end");
		  } catch (java.lang.Exception e) {
		      //DEBUG
		    	  if (DebugFlag) print_writer.println("CashDrawer : getPowerNotify() : IO Exception!");
		      e.printStackTrace();
		  }

		  return powerNotify;
	  }

	  public synchronized void setPowerNotify(int powerNotify) throws JposException
	  {
		  try {
		      //DEBUG
		        if (DebugFlag) print_writer.println("CashDrawer : setPowerNotify() start");

		      // Any failure here is printed and swallowed, so the caller cannot tell whether the
		      // new notify mode took effect.
		      posPrinterService.setPowerNotify(powerNotify);
	          
		      //DEBUG
		    	  if (DebugFlag) print_writer.println("CashDrawer : setPowerNotify() end");
		  } catch (java.lang.Exception e) {
		      //DEBUG
		    	  if (DebugFlag) print_writer.println("CashDrawer : setPowerNotify() : IO Exception!");
		      e.printStackTrace();
		  }

	  }

	  /**
	   * Returns JPOS_PS_UNKNOWN when the printer call fails.
	   */
	  public synchronized int getPowerState() throws JposException
	  {
		  int powerState = JPOS_PS_UNKNOWN;
		  
		  try {
		      //DEBUG
		        if (DebugFlag) print_writer.println("CashDrawer : getPowerState() start");

		      powerState = posPrinterService.getPowerState();
		      
			  return powerState;
		      
      
		  } catch (java.lang.Exception e) {
		      //DEBUG
		    	  if (DebugFlag) print_writer.println("CashDrawer : getPowerState() : IO Exception!");
		      e.printStackTrace();
		  }
		  
		  // Reached only after the printer call has thrown, because a successful call returns
		  // inside the try.
		  return powerState;
	  }


	  public synchronized boolean getCapCompareFirmwareVersion() throws JposException
	  {
		  // Stays false when the printer call throws; otherwise the printer's answer is returned
		  // from inside the try.
		  boolean capable = false;
		  
		  try {
		      //DEBUG
		        if (DebugFlag) print_writer.println("CashDrawer : getCapCompareFirmwareVersion() start");

		      capable = posPrinterService.getCapCompareFirmwareVersion();
		      
			  return capable;
		      
      
		  } catch (java.lang.Exception e) {
		      //DEBUG
		    	  if (DebugFlag) print_writer.println("CashDrawer : getCapCompareFirmwareVersion() : IO Exception!");
		      e.printStackTrace();
		  }
		  
		  return capable;
	  }

	  public synchronized boolean getCapUpdateFirmware() throws JposException
	  {
		  // Same fallback as the compare capability: false on any exception from the printer
		  // service.
		  boolean capable = false;		  				  
		  
		  try {
		      //DEBUG
		        if (DebugFlag) print_writer.println("CashDrawer : getCapUpdateFirmware() start");

		      capable = posPrinterService.getCapUpdateFirmware();
		      
			  return capable;
		      
      
		  } catch (java.lang.Exception e) {
		      //DEBUG
		    	  if (DebugFlag) print_writer.println("CashDrawer : getCapUpdateFirmware() : IO Exception!");
		      e.printStackTrace();
		  }

		  return capable;
	  }    

	  /**
	   * Does nothing beyond optional debug output and does not forward to the printer service.
	   */
	  public synchronized void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException
	  {
		  try {
		      //DEBUG
		        if (DebugFlag) print_writer.println("CashDrawer : compareFirmwareVersion() start");
		  } catch (java.lang.Exception e) {
		      //DEBUG
		    	  if (DebugFlag) print_writer.println("CashDrawer : compareFirmwareVersion() : IO Exception!");
		      e.printStackTrace();
		  }

	  }

	  public synchronized void updateFirmware(String firmwareFileName) throws JposException
	  {
		  try {
		      //DEBUG
		        if (DebugFlag) print_writer.println("CashDrawer : updateFirmware() start");
		  } catch (java.lang.Exception e) {
		      //DEBUG
		    	  if (DebugFlag) print_writer.println("CashDrawer : updateFirmware() : IO Exception!");
		      e.printStackTrace();
		  }

	  }   
	  
  /**
   * Assigned by openDrawer on each call from the settings' port info. It is null until the first
   * drawer open is attempted.
   */
  private JNativeCommonPort jNativeCommonPort;
  private EventCallbacks cdreventCallbacks;
  private String cdrlogicalName;
	
}
