/*
 * Runs a background poller that reads printer and cash-drawer status through a shared native port
 * and turns status changes into JavaPOS status-update events and error strings. startServiceThread
 * sets lifeTime and starts run on a new thread. run checks a port out of the reference counter,
 * loops while lifeTime holds, and checks the port back in. stopServiceThread clears the flag,
 * wakes the sleeping poller and joins it. This object's monitor guards the flag, the poll delay
 * and the drawer state, and its notifyAll calls let setters cut a sleep or drawer wait short.
 */
package com.elvomex.jpos;

import com.elvomex.jpos.JNativePort.JNativeCommonPort;
import com.elvomex.jpos.JNativePort.JNativeCommonPortReferenceCounter;
import com.elvomex.jpos.JNativePort.JNativeSharedPortException;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class StatusControl implements Runnable {
    
	private JposSettings jposSettings;
	
	private boolean power;
	private boolean offline;
	private boolean coverOpen;
	private boolean jrnEmpty;
	private boolean jrnNearEnd;
	private boolean recEmpty;
	private boolean recNearEnd;
	private boolean slpEmpty;
	private boolean slpNearEnd;
	private boolean drawerOpened;
	private boolean useETB;
	private int etbCounter;
	private boolean useBufferEmpty;
	private boolean bufferEmpty;
    
	/**
	 * This is the loop guard for run. It is written only through setLifeTime, so each change comes
	 * together with a wake-up under the monitor.
	 */
	private volatile boolean lifeTime;
    private Thread statusThread;
	/**
	 * Starts as JPOS_PN_DISABLED and is only stored and returned. run queues power events without
	 * consulting it.
	 */
	private int powerNotify; 
    protected int capPowerReporting;
    
	private int powerState;
	
	private CashEventControl eventControl;
	private DeviceClass deviceClass;

    private JNativeCommonPortReferenceCounter jNativeCommonPortReferenceCounter; 
    /**
     * Stays null until run checks a port out. openDrawer uses the same object, so it needs the
     * poller to have checked one out first.
     */
    private JNativeCommonPort jNativeCommonPort; 
    private String portName;
	private String portSettings;
    /**
     * Pause in milliseconds between polls, passed to Object.wait. A value of 0 waits until a
     * notify arrives.
     */
    private long statusTimeDelay;
	private long statusTimeout;
    private boolean doWaitForFitStation;
	
    private int os;
    private int portType;
    private static final int OS_WINDOWS_NT5 = 0;
    private static final int OS_WINDOWS_NT4 = 1;
    private static final int OS_WINDOWS_9X = 2;
    private static final int OS_LINUX = 3;
    private static final int OS_MACOS_X = 4;
    private static final int PORT_SERIAL = 0;
    private static final int PORT_PARALLEL = 1;
    private static final int PORT_USB = 2;
    private static final int PORT_ETHERNET = 3;
	    	
    public StatusControl(JposSettings jposSettings,CashEventControl eventControl,DeviceClass deviceClass,JNativeCommonPortReferenceCounter jNativeCommonPortReferenceCounter,String portName,String portSettings,long statusTimeDelay,long statusTimeout,boolean doWaitForFitStation) {
    	this.jposSettings = jposSettings;

    this.eventControl = eventControl;
	this.deviceClass = deviceClass;  

    this.jNativeCommonPortReferenceCounter = jNativeCommonPortReferenceCounter; 

	this.portName = portName;
    this.portSettings = portSettings;
    this.statusTimeDelay = statusTimeDelay;
    this.statusTimeout = statusTimeout;
    this.doWaitForFitStation = doWaitForFitStation;

	this.powerNotify = JposConst.JPOS_PN_DISABLED;

    // The checks are exact matches on os.name. Any other value leaves os at its default of 0,
    // which equals OS_WINDOWS_NT5.
    String osName = java.lang.System.getProperty("os.name");
    if (osName.equals("Mac OS X")) os = OS_MACOS_X;
    else
        if (osName.equals("Windows XP") || osName.equals("Windows 2000")) os = OS_WINDOWS_NT5;
        else 
            if (osName.equals("Windows NT")) os = OS_WINDOWS_NT4;
            else 
                if (osName.equals("Windows Me") || osName.equals("Windows 98") || osName.equals("Windows 95")) os = OS_WINDOWS_9X;
                else 
                    if (osName.equals("Linux")) os = OS_LINUX;


    lifeTime = false;

    }

    private synchronized boolean getLifeTime() {
		return lifeTime;
	}
	
	/**
	 * notifyAll wakes every waiter on this monitor, including waitForDrawerClose, where each such
	 * wake-up uses up one of its 100 waits.
	 */
	private synchronized void setLifeTime(boolean enabled) {
		lifeTime = enabled;
		notifyAll();
	}
	
	protected synchronized void startServiceThread() {
        // The flag is set before start, so the new thread's first loop check sees true.
        setLifeTime(true);
		statusThread = new Thread(this);
		statusThread.start();
	}

	/**
	 * Needs a prior startServiceThread, because that is where statusThread is set.
	 */
	protected void stopServiceThread() {
        setLifeTime(false);
		try {
            // Waits until run has left its loop and checked the port in. An interrupt ends the
            // wait early and is ignored.
            statusThread.join();
		} catch (InterruptedException ie_exc) {
		}
    
	}
	
	/**
	 * Returns early when setLifeTime or setStatusTimeDelay calls notifyAll. A time of 0 waits
	 * until notified. After a stop it does not wait at all, since that notify may have come while
	 * the poller was in a port call.
	 */
	private synchronized void sleepForStatusInterval(long time) {
		try {
			if (lifeTime) wait(time);
		} catch (Exception wait_exc) {
			wait_exc.printStackTrace();
        }
	}
    
	/**
	 * Checks out the shared port and reports power online once, then polls until lifeTime is
	 * cleared, and checks the port back in. A failed checkout is retried on each pass.
	 */
	public void run() {
		// Starting at 1 means a first reading of 1 counts as unchanged, so no COVER_OPEN event is
		// queued. A first reading of 0 counts as a change and queues COVER_OK and REC_PAPEROK.
		int LastPrinterStatus = 1;
		boolean statusChanged ;  
		// set after a power-off so the next online status re-reports power online
		boolean powerWasOff=false;
        int printerStatus;
        int cashDrawerStatus;
		
		try{
	        // A failed checkout is swallowed and leaves the port null until the loop retries it.
	        jNativeCommonPort = jNativeCommonPortReferenceCounter.checkOut();
		}catch(JNativeSharedPortException e){
		}
		
        // Queued even when the checkout above failed.
        eventControl.setStatusUpdateEventQueue(JposConst.JPOS_SUE_POWER_ONLINE);

		while (getLifeTime()) {

			try {
			    if (jNativeCommonPort == null) jNativeCommonPort = jNativeCommonPortReferenceCounter.checkOut();
				// Any exception from here to the end of the try ends this pass, and the sleep
				// below still runs.
				printerStatus = jNativeCommonPort.getPrinterStatus(10);
				
				if (LastPrinterStatus != printerStatus ) {
					statusChanged = true;
					LastPrinterStatus = printerStatus;
				}
				else
	                statusChanged = false;
	
				// Stored on every pass, including codes the switch ignores. Those codes also leave
				// the previous error string in place.
				jposSettings.setPrinterStatus(printerStatus);
				switch(printerStatus){
				case 0:
				    jposSettings.setErrorString(null);
					// powerWasOff is set by case 8. The first reading of 0, 1, 2 or 16 after a
					// power-off reports power online again. A reading of 4 keeps it pending.
					if(powerWasOff)
					{
						eventControl.setStatusUpdateEventQueue(JposConst.JPOS_SUE_POWER_ONLINE);
						powerWasOff=false;
					}
				    
					if(statusChanged){
						eventControl.setStatusUpdateEventQueue(POSPrinterConst.PTR_SUE_COVER_OK);
						eventControl.setStatusUpdateEventQueue(POSPrinterConst.PTR_SUE_REC_PAPEROK);
						coverOpen = false;
						recEmpty = false;					
						jposSettings.PrinterStatus = 0;
					}
					break;
                

				case 1:
				    jposSettings.setErrorString("Cover Open");
					if(powerWasOff)
					{
						eventControl.setStatusUpdateEventQueue(JposConst.JPOS_SUE_POWER_ONLINE);
						powerWasOff=false;
					}
					

					if(statusChanged){
						eventControl.setStatusUpdateEventQueue(POSPrinterConst.PTR_SUE_COVER_OPEN);
						 jposSettings.m_BitmapCtrl[0]=0;
						 jposSettings.m_BitmapCtrl[1]=0;

						coverOpen = true;
						jposSettings.PrinterStatus = 1;
					}
					break;

				case 2:
				    jposSettings.setErrorString("Paper Empty");
					if(powerWasOff)
					{
						eventControl.setStatusUpdateEventQueue(JposConst.JPOS_SUE_POWER_ONLINE);
						powerWasOff=false;
					}

					if(statusChanged){
						eventControl.setStatusUpdateEventQueue(POSPrinterConst.PTR_SUE_REC_EMPTY);
						 jposSettings.m_BitmapCtrl[0]=0;
						 jposSettings.m_BitmapCtrl[1]=0;
						recEmpty = true;
						jposSettings.PrinterStatus = 2;
					}
					break;

                // Offline queues no event and does not touch powerWasOff. Only the error string
                // and status fields change.
                case 4:
					jposSettings.setErrorString("Offline");
					if(statusChanged){
						jposSettings.m_BitmapCtrl[0]=0;
						jposSettings.m_BitmapCtrl[1]=0;
						jposSettings.PrinterStatus = 4;
					}
					break;


				case 8:
					jposSettings.setErrorString("Power OFF");
					if(statusChanged){
						eventControl.setStatusUpdateEventQueue(JposConst.JPOS_SUE_POWER_OFF);
						 jposSettings.m_BitmapCtrl[0]=0;
						 jposSettings.m_BitmapCtrl[1]=0;
						jposSettings.PrinterStatus = 8;
					}

					// This flag is set on every power-off reading, but the event is queued only on
					// the transition. For readings 0, 8, 8, 0: the first pass queues COVER_OK and
					// REC_PAPEROK, the second queues POWER_OFF, and the fourth queues
					// POWER_ONLINE, COVER_OK and REC_PAPEROK.
					powerWasOff=true;
					break;

				case 16:
				    jposSettings.setErrorString("Paper Near Empty");	
					if(powerWasOff)
					{
						eventControl.setStatusUpdateEventQueue(JposConst.JPOS_SUE_POWER_ONLINE);
						powerWasOff=false;
					}

					if(statusChanged){
						eventControl.setStatusUpdateEventQueue(POSPrinterConst.PTR_SUE_REC_NEAREMPTY);
						 jposSettings.PrinterStatus = 16;
					}
					break;

				default:
					break;
				}

				// The drawer is polled only when SequenceIndex is 3.
				if (jposSettings.SequenceIndex == 3){
					cashDrawerStatus = jNativeCommonPort.getCashDrawerStatus(10);

					jposSettings.setDrawerStatus(cashDrawerStatus);

					// A pending open request runs only when the drawer status reads 0, and the
					// flag is cleared whatever OpenDrawer returns. Any other status keeps the
					// request for the next pass.
					if (jposSettings.OpenDrawer == true)
						if (cashDrawerStatus == 0)
						{
							jNativeCommonPort.OpenDrawer(2 ,200,400);
							jposSettings.OpenDrawer = false ;
						}

    
                }

							
		}catch(JNativeSharedPortException e){

		}
		
        // This sits outside the try, so failed passes also wait the full delay before retrying.
        sleepForStatusInterval(statusTimeDelay);

	}
		// The current reference is passed back even if every checkout failed and it is still null.
		jNativeCommonPortReferenceCounter.checkIn(jNativeCommonPort);
	}
    
    
    /**
     * Holding the monitor during the native call blocks the setters, the getters and the poller's
     * lifeTime check until the call returns. The poller's own port calls run outside the monitor
     * and can overlap with it. Any exception, including a NullPointerException when no port is
     * checked out yet, becomes JPOS_E_NOSERVICE with the "(1)" message and the original as cause.
     */
    protected synchronized void openDrawer() throws JposException {
        int errorCode;
		errorCode = 0;
        try {
	        jNativeCommonPort.OpenDrawer(2 ,200,400);
            if (errorCode!=0) {
                throw new JposException(JposConst.JPOS_E_NOSERVICE,"(0)Cash Drawer Open Fail");
                    }

        } catch (Exception jnspe_exc) {
            throw new JposException(JposConst.JPOS_E_NOSERVICE,"(1)Cash Drawer Open Fail", jnspe_exc);			
	    }
    }
    
			  	    
	public synchronized void setStatusTimeDelay(long statusTimeDelay) {
		// The delay can only shrink. With a current value of 1000, a call with 500 sets it to 500,
		// and a later call with 2000 leaves it at 500. notifyAll ends the current sleep, so the
		// next pass uses the new value.
		this.statusTimeDelay = Math.min(this.statusTimeDelay,statusTimeDelay);
		notifyAll();
	}

	
    public void waitForFitStation(int station,long timeout) throws JposException {

        if (!doWaitForFitStation) return;

    }

    public void waitForStationPaperEmpty(int station,long timeout) throws JposException {

        if (!doWaitForFitStation) return;


	}

	
	public synchronized boolean getCoverOpen() {
		return coverOpen;
	}
	
	public synchronized boolean getJrnEmpty() {
		return jrnEmpty;
	}
	
	public synchronized boolean getJrnNearEnd() {
		return jrnNearEnd;
	}
	
	public synchronized boolean getRecEmpty() {
		return recEmpty;
	}
	
	public synchronized boolean getRecNearEnd() {
		return recNearEnd;
	}
	
	public synchronized boolean getSlpEmpty() {
		return slpEmpty;
	}
	
	public synchronized boolean getSlpNearEnd() {
		return slpNearEnd;
	}

    public synchronized boolean getDrawerOpened() {
		return drawerOpened;
    }

    /**
     * notifyAll wakes waitForDrawerClose so it can recheck the flag at once.
     */
    public synchronized void setDrawerOpened(boolean drawerOpened) {
		this.drawerOpened = drawerOpened;
		notifyAll();
	}
	
	public synchronized int getPowerNotify() {
		return powerNotify;
	}
	
	public synchronized void setPowerNotify(int powerNotify) {
		this.powerNotify = powerNotify;
	}
	
	/**
	 * Loops while the drawer is open. alm++ != 100 passes for alm values 0 through 99, so there
	 * are at most 100 waits of 10 seconds each, and any notifyAll ends a wait early. wait releases
	 * the monitor, which lets setDrawerOpened get in. Interrupts are swallowed and simply count as
	 * one wait.
	 */
	public synchronized void waitForDrawerClose() {
	   int alm = 0;
       while (getDrawerOpened() && (alm++ != 100)) {
           try {
               wait(10000);
            } 
            catch (Exception e_exc) 
            {}
	    }
    }

}
