/*
 * Polls the shared native port for the cash drawer status on a background thread and makes the
 * result available to the service. startServiceThread sets the running flag and starts run. run
 * checks a port out of the reference counter and reads the drawer status on each pass. It stores
 * each reading in jposSettings and mystatus, and queues a status-update event on cashEventControl
 * only when the value changes. stopServiceThread clears the flag, wakes the poller and joins it;
 * run checks the port back in once its loop ends. The poller's sleep, the running flag,
 * openDrawer, the getters and waitForDrawerClose all share this object's monitor, so any notifyAll
 * on it wakes every waiter.
 */
package com.elvomex.jpos;

import com.elvomex.jpos.JNativePort.JNativeCommonPort;
import com.elvomex.jpos.JNativePort.JNativeCommonPortReferenceCounter;
import com.elvomex.jpos.JNativePort.JNativeSharedPortException;

import jpos.JposConst;
import jpos.JposException;

public class CashStatusControl implements Runnable {
    private JposSettings jposSettings;
    // Status Variable
    private boolean power;
    private boolean offline;
    private boolean coverOpen;
    private boolean jrnEmpty;
    private boolean jrnNearEnd;
    private boolean recEmpty;
    private boolean  recNearEnd;
    private boolean slpEmpty;
    private boolean slpNearEnd;
    private boolean drawerOpened;
    private boolean useETB;
    private int etbCounter;
    private boolean useBufferEmpty;
    private boolean bufferEmpty;
    private int mystatus;
    ////////////////////////////////////////////////////////////
    private volatile boolean lifeTime;
    private Thread cashstatusThread;
    private int powerNotify;
    protected int capPowerReporting;
    private int powerState;
    //////////////////////////////////////////////////
    private CashEventControl cashEventControl;
    private DeviceClass deviceClass;
    private JNativeCommonPortReferenceCounter jNativeCommonPortReferenceCounter;
    private JNativeCommonPort jNativeCommonPort;
    private String portName;
    private String portSettings;
    /**
     * Milliseconds the poller waits between reads, passed straight to Object.wait;
     * setStatusTimeDelay can only lower it.
     */
    private long statusTimeDelay;
    private long statusTimeout;
    private boolean doWaitForFitStation;
    private int os;
    private int portType;

    private final static int OS_WINDOWS_NT5 = 0;
    private final static int OS_WINDOWS_NT4 = 1;
    private final static int OS_WINDOWS_9X = 2;
    private final static int OS_LINUX = 3;
    private final static int OS_MACOS_X = 4;

    private final static int PORT_SERIAL = 0;
    private final static int PORT_PARALLEL = 1;
    private final static int PORT_USB = 2;
    private final static int PORT_ETHERNET = 3;
    ///////////////////////////////////////
    //   Constructor for CashStatusControl                //
    ///////////////////////////////////////
    public CashStatusControl(
                JposSettings jposSettings,
            CashEventControl cashEventControl,
            DeviceClass deviceClass,
            JNativeCommonPortReferenceCounter jNativeCommonPortReferenceCounter,
            String portName,
            String portSettings,
            long statusTimeDelay,
            long statusTimeout,
            boolean doWaitForFitStation
        ) {

            this.jposSettings = jposSettings;
            this.cashEventControl = cashEventControl;
            this.deviceClass = deviceClass;
            this.jNativeCommonPortReferenceCounter = jNativeCommonPortReferenceCounter;
            this.portName = portName;
            this.portSettings = portSettings;
            this.statusTimeDelay = statusTimeDelay;
            this.statusTimeout = statusTimeout;
            this.doWaitForFitStation = doWaitForFitStation;
            powerNotify = 0;

            // os.name is compared for exact equality, and a name that matches none of the branches
            // leaves os at its default of 0.
            String OSname = System.getProperty("os.name");                            
            
            if (OSname.equals("Mac OS X")) {
                os = OS_MACOS_X;
            } else if (OSname.equals("Windows XP") ||
                       OSname.equals("Windows 2000")) {
                os = OS_WINDOWS_NT5;
            } else if (OSname.equals("Windows NT")) {
                os = OS_WINDOWS_NT4;
            } else if (OSname.equals("Windows Me") ||
                       OSname.equals("Windows 98") ||
                       OSname.equals("Windows 95")) {
                os = OS_WINDOWS_9X;
            } else if (OSname.equals("Linux")) {
                os = OS_LINUX;
            }            
            
        lifeTime = false;
    }
    ///////////////////////////////////////
    //   Thread Lifetime Methods                       //
    ///////////////////////////////////////
    private synchronized boolean getLifeTime() {
        return lifeTime;
    }

    /**
     * notifyAll wakes the poller out of sleepForStatusInterval, so a stop takes effect without
     * waiting out statusTimeDelay.
     */
    private synchronized void setLifeTime(boolean flag) {
        lifeTime = flag;
        notifyAll();
    }

    ////////////////////////////////////////
    //   Thread Builders and Destroyers   //
    ////////////////////////////////////////
    protected synchronized void startServiceThread() {
        // The flag is set before the thread starts so that run's first loop check already sees
        // true; setting it after start could let run exit at once.
        setLifeTime(true);
        cashstatusThread = new Thread(this);
        cashstatusThread.start();
    }

    /**
     * Not synchronized: a join while holding this monitor would keep the poller out of getLifeTime
     * and sleepForStatusInterval, and both threads would wait forever. An interrupt during join is
     * ignored, and the method then returns before the poller has finished.
     */
    protected void stopServiceThread() {
        setLifeTime(false);
        try { cashstatusThread.join(); } catch (InterruptedException ie) { }
    }
    ////////////////////////////////////////////
    //   Status Update Thread Waiter          //
    ////////////////////////////////////////////
    private synchronized void sleepForStatusInterval(long wait) {
        try {
            // a stop that came while the poller was in a port call has already notified
            if (lifeTime) wait(wait);
        } catch (Exception e) {
        }
    }
    ///////////////////////////////////////
    //   Status Up Data Thread (run)   //
    ///////////////////////////////////////
    public void run() {
        // drawer status assumed before the first read
        int laststatus=1;
        boolean event;
        try{
            // The port is checked out once for the thread's whole life and is returned by the
            // checkIn after the loop.
            jNativeCommonPort = jNativeCommonPortReferenceCounter.checkOut();
        } catch (JNativeSharedPortException e) {
        }
        // Each pass is one read, then one sleep. A failed read, or a failed checkout, skips straight
        // to the sleep and is retried on the next pass.
        while (getLifeTime()) {
            try{
                if (jNativeCommonPort == null) jNativeCommonPort = jNativeCommonPortReferenceCounter.checkOut();
                int drawerStatus=jNativeCommonPort.getCashDrawerStatus(10);
                // An event is queued only when the reading differs from the previous one. Starting
                // from 1, reads of 1, 0, 0, 1 queue events for 0 and then 1, and nothing else.
                if(laststatus!=drawerStatus) {
                    event=true;
                    laststatus=drawerStatus;
                } else {
                    event=false;
                }
                // jposSettings is updated on every successful read, changed or not, while the
                // event queue sees only changes.
                jposSettings.setDrawerStatus(drawerStatus);
                if (event) {
                    cashEventControl.setStatusUpdateEventQueue(drawerStatus);
                }
                // This is the value getDrawerStatus returns; it stays 0 until the first successful
                // read.
                mystatus=drawerStatus;
            }catch (JNativeSharedPortException e) { 
            }         
            sleepForStatusInterval(statusTimeDelay);
        }
        // Runs once the loop sees lifeTime false, so the port is returned after stopServiceThread
        // clears the flag and before its join returns.
        jNativeCommonPortReferenceCounter.checkIn(jNativeCommonPort);
    }



    ///////////////////////////////////////////////////////
    //  Drawer Kick method
    ///////////////////////////////////////////////////////
    protected synchronized void openDrawer() throws JposException {
        boolean testflag=false;
        try {
            // Send Command to POS
           jNativeCommonPort.OpenDrawer(2,200,400); 
            if(testflag){
                throw new JposException(JposConst.JPOS_E_NOSERVICE,"(0)Cash Drawer Open Fail"); 
            }
             
        } catch (Exception e2) {
            throw new JposException(JposConst.JPOS_E_NOSERVICE,"(1)Cash Drawer Open Fail",e2); 
        } 
    }

    ////////////////////////////////////////
    //   Status Client Management        //
    ////////////////////////////////////////
    public synchronized void setStatusTimeDelay(long wait) {
        statusTimeDelay = Math.min(statusTimeDelay,wait);
        notifyAll();
    }

    public void waitForFitStation(int station, long maxWait) throws JposException {
        if (!doWaitForFitStation)
            return;
    }

    public void waitForStationPaperEmpty(int station, long maxWait) throws JposException {
        if (!doWaitForFitStation)
            return;
    }

    // for CoverOpen
    public synchronized boolean getCoverOpen() {
        return coverOpen;
    }
    // for JrnEmpty
    public synchronized boolean getJrnEmpty() {
        return jrnEmpty;
    } 
    // for JrnNearEnd
    public synchronized boolean getJrnNearEnd() {
        return jrnNearEnd;
    }  
    // for RecEmpty
    public synchronized boolean getRecEmpty() {
        return recEmpty;
    }
    // for RecNearEnd
    public synchronized boolean getRecNearEnd() {
        return recNearEnd;
    }  
    // for SlpEmpty
    public synchronized boolean getSlpEmpty() {
        return slpEmpty;
    }
    // for SlpNearEnd
    public synchronized boolean getSlpNearEnd() {
        return slpNearEnd;
    }
    // for DrawerOpened
    public synchronized boolean getDrawerOpened() {
        return drawerOpened;
    }  

    ///////////////////////////////////////
    //             Drawer Status         //
    ///////////////////////////////////////
    public synchronized int getDrawerStatus() {
        return mystatus;
    }      

    // for DrawerOpened
    public synchronized void setDrawerOpened(boolean flag) {
        this.drawerOpened = flag;
        notifyAll();
    }      

    ///////////////////////////////////////
    //          set for PowerNotify      //
    ///////////////////////////////////////
    public synchronized int getPowerNotify() {
        return powerNotify;
    }    

    public synchronized void setPowerNotify(int flag) {
        powerNotify = flag;
    }        
    
    /**
     * wait releases this monitor, so setDrawerOpened can run while the caller waits. The counter
     * is tested before each wait, and waits happen at counts 0 through 19. It therefore gives up
     * after 20 waits of up to 10000 ms each, about 200 seconds in all. Any notifyAll on this
     * object, such as from setLifeTime or setStatusTimeDelay, also ends a wait early, and the flag
     * is then checked again.
     */
    public synchronized void waitForDrawerClose(){
        int sleep = 10000;
        int cnt= 0;
        System.out.println("----------------waitForDrawerClose start");
        while (getDrawerOpened())
        { 
            try{
            System.out.println("Drawer is opened -----"+cnt+ getDrawerOpened());
            if(cnt++==20) break;
            wait(sleep);
            }catch (Exception e){}
        }
    }        
}
