package com.elvomex.jpos;

import com.elvomex.jpos.JNativePort.JNativeCommonPort;
import com.elvomex.jpos.JNativePort.JNativeCommonPortReferenceCounter;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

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
 * One class serves as either the POSPrinter or the CashDrawer service, chosen at construction. The
 * choice is stored in jposSettings.releaseDevice: 0 means printer and 1 means cash drawer. Methods
 * that route events read that field.
 */
public class POSPrinterService implements POSPrinterService12, POSPrinterService13, POSPrinterService14,
        POSPrinterService15, POSPrinterService16, POSPrinterService17, POSPrinterService18, POSPrinterService19,
        POSPrinterService110, POSPrinterConst, JposConst, JposServiceInstance, BaseService {
    protected boolean m_bCapStatisticsReporting;
    protected boolean m_bCapUpdateStatistics;
    protected boolean bMapCharacterSet;
    protected ByteBuffer byteBuffer;
    protected int inputDatasize;
    protected ParseData parseData;
    protected ByteBuffer commonBuffer;
    protected Vector vTransactionVector;
    protected byte[] asbMessage;
    protected byte logoLocation;
    protected byte[] asbCheckResults;
    protected byte[] directIODataRecd;
    protected byte[] parseOutput;
    protected byte[] lastByte;
    protected String[] checkHealthStringArray = new String[23];
    protected JNativeCommonPort jNativeCommonPort;
    protected JNativeCommonPortReferenceCounter jNativeCommonPortReferenceCounter;
    protected JNativeCommonPort RealjNativeCommonPort;
    protected JNativeCommonPortReferenceCounter RealjNativeCommonPortReferenceCounter;
    protected StatusControl statusControl;
    protected EventControl eventControl;
    protected CashStatusControl cashStatusControl;
    protected CashEventControl cashEventControl;
    protected BMP bitImage;
    protected SEWOOImage JaiImage;
    protected long timeout;
    protected int nTransactionStatus;
    protected int nTransactionCounter;
    protected int nLF;
    protected int nTransactionStation;
    protected boolean asyncMode;
    protected ResourceBundle strResources;
    protected ResourceBundle ptrResources;
    protected String fileName = "c:\\TEMP\\jposprintlog.txt";
    protected File DebugFile;
    BufferedWriter buff_writer;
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
    private static final String COMPANY_NAME = "Acme Devices Inc.";
    private static final String DEVICE_NAME_PRINTER = "JavaPOS POSPrinter";
    private static final String DEVICE_NAME_CASHDRAWER = "JavaPOS CashDrawer";
    private static final String SOBJECT_NAME = "Service Object";
    private static final int SOBJECT_VERSION = 1010000;
    private String logicalDeviceName;
    private String checkHealthText;
    private boolean claimed;
    private boolean deviceEnabled;
    private String deviceServiceDescription;
    private String physicalDeviceDescription;
    private String physicalDeviceName;
    private String topLogo;
    private String bottomLogo;

    /**
     * Wraps one queued chunk of output. Constructing it changes the outer service: it adds nSize
     * to nTransactionCounter and increments nLF. So create one only for data that is really
     * queued, or the counters drift.
     */
    public class TransactionHandling {
        ByteBuffer tempBuffer = null;
        int nSize;

        public TransactionHandling(int nSize, ByteBuffer tempBuffer) {
            this.nSize = nSize;
            this.tempBuffer = tempBuffer;
            POSPrinterService.this.nTransactionCounter += nSize;
            POSPrinterService.this.nLF++;
        }

        /**
         * Returns the stored buffer itself, not a copy, so changes made by the caller are seen by
         * whoever holds this transaction.
         */
        public ByteBuffer getBuffer() {
            return tempBuffer;
        }
    }

    protected POSPrinterService(JposSettings settings) {
        this(settings, false);
    }

    /**
     * cashDrawerServiceProvider selects the mode. The JposSettings object passed in is written to,
     * not just read. Constructing a printer service resets the prt* flags and bitmap state, and
     * leaves the cdr* flags alone. Constructing a cash drawer service does the reverse.
     */
    protected POSPrinterService(JposSettings jposSettings, boolean cashDrawerServiceProvider) {
        this.jposSettings = jposSettings;
        logicalDeviceName = this.jposSettings.getLogicalDeviceName();
        physicalDeviceDescription = this.jposSettings.getPhysicalDeviceDescription();
        physicalDeviceName = this.jposSettings.getPhysicalDeviceName();
        portName = this.jposSettings.getPortName();
        portSettings = this.jposSettings.getPortSettings();
        statusTimeDelay = this.jposSettings.getStatusTimeDelay();
        statusTimeout = this.jposSettings.getStatusTimeDelay();
        this.cashDrawerServiceProvider = cashDrawerServiceProvider;
        parseData = new ParseData();
        vTransactionVector = new Vector<>();
        // Both bundles are looked up for the default locale. A missing bundle makes getBundle
        // throw MissingResourceException, so construction fails.
        strResources = ResourceBundle.getBundle("com.elvomex.jpos.BaseResources", Locale.getDefault());
        ptrResources = ResourceBundle.getBundle("com.elvomex.jpos.POSPrinterResources", Locale.getDefault());
        if (!cashDrawerServiceProvider) {
            // Each bitmap array gets two slots, index 0 and index 1, paired with m_BitmapFilename1
            // and m_BitmapFilename2. Any bitmap data an earlier printer instance left on the
            // shared settings is discarded.
            this.jposSettings.m_BitmapDataSize = new int[2];
            this.jposSettings.m_BitmapFilename1 = null;
            this.jposSettings.m_BitmapFilename2 = null;
            this.jposSettings.m_BitmapStation = new int[2];
            this.jposSettings.m_BitmapWidth = new int[2];
            this.jposSettings.m_BitmapAlignment = new int[2];
            this.jposSettings.m_BitmapQuality = new boolean[2];
            this.jposSettings.m_BitmapCtrl = new int[2];
            // new String(byte[]) decodes with the platform default charset. If the raw command
            // bytes go above 0x7F, the resulting strings can differ between machines.
            this.jposSettings.SetBitmapStr1 = new String(this.jposSettings.m_DownImage1);
            this.jposSettings.SetBitmapStr2 = new String(this.jposSettings.m_DownImage2);
            this.jposSettings.EscCommandStr = new String(this.jposSettings.m_ESCCMD);
            this.jposSettings.NormalTimesStr = new String(this.jposSettings.m_NormalTimes);
            this.jposSettings.DoubleWidthStr = new String(this.jposSettings.m_DoubleWidth);
            this.jposSettings.DoubleHeightStr = new String(this.jposSettings.m_DoubleHeight);
            this.jposSettings.QuadTimesStr = new String(this.jposSettings.m_QuadTimes);
            this.jposSettings.Code128A = new String(this.jposSettings.m_Code128A);
            this.jposSettings.Code128B = new String(this.jposSettings.m_Code128B);
            this.jposSettings.Code128C = new String(this.jposSettings.m_Code128C);
            this.jposSettings.prtopened = false;
            this.jposSettings.prtclaimed = false;
            this.jposSettings.prtenabled = false;
            asyncMode = false;
            // Printer mode: freeze-event calls go to eventControl.
            this.jposSettings.releaseDevice = 0;
        } else {
            this.jposSettings.cdropened = false;
            this.jposSettings.cdrclaimed = false;
            this.jposSettings.cdrenabled = false;
            // Cash drawer mode: freeze-event calls go to cashEventControl.
            this.jposSettings.releaseDevice = 1;
        }
        JposSettings settings = this.jposSettings;
        // Debug trace file; tracing is switched off.
        if (0 == 1) {
            try {
                DebugFile = new File(fileName);
                buff_writer = new BufferedWriter(new FileWriter(DebugFile, true));
                print_writer = new PrintWriter(buff_writer, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteInstance() throws JposException {}

    protected void setCheckHealthText(String checkHealthText) {
        JposSettings jposSettings = this.jposSettings;
        // Every trace block writes through print_writer, and only the constructor's trace block
        // creates it. Tracing has to be switched on there too, or these println calls throw
        // NullPointerException.
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : Called setCheckHealthText")
                        .toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : Called setCheckHealthText")
                        .toString());
            }
        }
        this.checkHealthText = checkHealthText;
    }

    public synchronized String getCheckHealthText() throws JposException {
        JposSettings jposSettings = this.jposSettings;
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : Called getCheckHealthText")
                        .toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : Called getCheckHealthText")
                        .toString());
            }
        }
        return checkHealthText;
    }

    public synchronized boolean getClaimed() throws JposException {
        JposSettings jposSettings = this.jposSettings;
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : Called getClaimed")
                        .append(claimed).toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : Called getClaimed")
                        .append(claimed).toString());
            }
        }
        return claimed;
    }

    /**
     * JavaPOS encodes versions as major * 1000000 + minor * 1000 + build. So 1010000 reads as
     * 1.10.0, which matches SOBJECT_VERSION and the highest interface implemented,
     * POSPrinterService110.
     */
    public int getDeviceServiceVersion() throws JposException {
        JposSettings jposSettings = this.jposSettings;
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay)
                        .append(" CashDrawer : Called getDeviceServiceVersion").toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay)
                        .append(" POSPrinter : Called getDeviceServiceVersion").toString());
            }
        }
        // Fixed value. It does not depend on mode, on the settings, or on the connected device.
        return 1010000;
    }

    public synchronized boolean getDeviceEnabled() throws JposException {
        JposSettings jposSettings = this.jposSettings;
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : Called getDeviceEnabled")
                        .append(deviceEnabled).toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : Called getDeviceEnabled")
                        .append(deviceEnabled).toString());
            }
        }
        return deviceEnabled;
    }

    public String getDeviceServiceDescription() throws JposException {
        JposSettings jposSettings = this.jposSettings;
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay)
                        .append(" CashDrawer : Called getDeviceServiceDescription").append(deviceServiceDescription)
                        .toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay)
                        .append(" POSPrinter : Called getDeviceServiceDescription").append(deviceServiceDescription)
                        .toString());
            }
        }
        return deviceServiceDescription;
    }

    public synchronized boolean getFreezeEvents() throws JposException {
        JposSettings jposSettings = this.jposSettings;
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : Called getFreezeEvents")
                        .toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : Called getFreezeEvents")
                        .toString());
            }
        }
        // Any releaseDevice value other than 0 is treated as cash drawer mode.
        if (this.jposSettings.releaseDevice == 0) {
            return eventControl.getFreezeEvents();
        }
        return cashEventControl.getFreezeEvents();
    }

    public synchronized void setFreezeEvents(boolean freezeEvents) throws JposException {
        JposSettings jposSettings = this.jposSettings;
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : Called setFreezeEvents=")
                        .append(freezeEvents).toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : Called setFreezeEvents=")
                        .append(freezeEvents).toString());
            }
        }
        if (this.jposSettings.releaseDevice == 0) {
            eventControl.setFreezeEvents(freezeEvents);
        } else {
            cashEventControl.setFreezeEvents(freezeEvents);
        }
    }

    /**
     * Delegates to the settings object and has no trace block, unlike the other getters.
     */
    public synchronized int getOutputID() throws JposException {
        return jposSettings.getOutputID();
    }

    public String getPhysicalDeviceDescription() throws JposException {
        JposSettings jposSettings = this.jposSettings;
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay)
                        .append(" CashDrawer : Called getPhysicalDeviceDescription").append(physicalDeviceDescription)
                        .toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay)
                        .append(" POSPrinter : Called getPhysicalDeviceDescription").append(physicalDeviceDescription)
                        .toString());
            }
        }
        return physicalDeviceDescription;
    }

    public String getPhysicalDeviceName() throws JposException {
        JposSettings jposSettings = this.jposSettings;
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay)
                        .append(" CashDrawer : Called getPhysicalDeviceName").append(physicalDeviceName).toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay)
                        .append(" POSPrinter : Called getPhysicalDeviceName").append(physicalDeviceName).toString());
            }
        }
        return physicalDeviceName;
    }

    /**
     * The value written is never stored. This getter always returns 1, which is JPOS_PN_ENABLED.
     */
    public synchronized int getPowerNotify() throws JposException {
        JposSettings jposSettings = this.jposSettings;
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : Called getPowerNotify")
                        .toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : Called getPowerNotify")
                        .toString());
            }
        }
        return 1;
    }

    public synchronized void setPowerNotify(int powerNotify) throws JposException {
        JposSettings jposSettings = this.jposSettings;
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : Called setPowerNotify")
                        .toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : Called setPowerNotify")
                        .toString());
            }
        }
        // Changing PowerNotify is refused while the device is enabled. When it is disabled the
        // call returns without effect.
        if (deviceEnabled) {
            JposSettings settings = this.jposSettings;
            if (0 == 1) {
                toDay = new Date();
                if (this.jposSettings.releaseDevice == 1) {
                    print_writer.println(new StringBuffer().append(toDay)
                            .append(" CashDrawer : Called setPowerNotify JposException!!!").toString());
                } else {
                    print_writer.println(new StringBuffer().append(toDay)
                            .append(" POSPrinter : Called setPowerNotify JposException!!!").toString());
                }
            }
            // 106 is JPOS_E_ILLEGAL.
            throw new JposException(106);
        }
    }

    /**
     * 1 is JPOS_PR_STANDARD. This capability is always reported, in both printer and cash drawer
     * mode.
     */
    public int getCapPowerReporting() throws JposException {
        JposSettings jposSettings = this.jposSettings;
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay)
                        .append(" CashDrawer : Called getCapPowerReporting").toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay)
                        .append(" POSPrinter : Called getCapPowerReporting").toString());
            }
        }
        return 1;
    }

    public synchronized int getPowerState() throws JposException {
        JposSettings jposSettings = this.jposSettings;
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : Called getPowerState")
                        .toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : Called getPowerState")
                        .toString());
                if (!deviceEnabled) {
                    print_writer.println(new StringBuffer().append(toDay)
                            .append(" POSPrinter : PowerState=JPOS_PS_UNKNOWN").toString());
                } else {
                    print_writer.println(new StringBuffer().append(toDay)
                            .append(" POSPrinter : PowerState=JPOS_PS_ONLINE").toString());
                }
            }
        }
        // The return value depends on claimed, not deviceEnabled. An unclaimed device reports 2000
        // (JPOS_PS_UNKNOWN) whatever PrinterStatus holds.
        if (!claimed) {
            return 2000;
        }
        // 2002 is JPOS_PS_OFF and 2001 is JPOS_PS_ONLINE. Only the status value 8 maps to off;
        // every other value reads as online.
        if (this.jposSettings.PrinterStatus == 8) {
            return 2002;
        }
        return 2001;
    }

    public synchronized int getState() throws JposException {
        JposSettings jposSettings = this.jposSettings;
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : Called getState=").append(2)
                        .toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : Called getState=").append(2)
                        .toString());
            }
        }
        // 2 is JPOS_S_IDLE and 4 is JPOS_S_ERROR. Only PrinterStatus 0 and 16 count as idle. This
        // method never reports closed or busy.
        if (this.jposSettings.PrinterStatus != 0 && this.jposSettings.PrinterStatus != 16) {
            return 4;
        }
        return 2;
    }

    /**
     * The level is only written to the trace. checkHealthText keeps whatever setCheckHealthText
     * last stored.
     */
    public synchronized void checkHealth(int level) throws JposException {
        JposSettings jposSettings = this.jposSettings;
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : Called checkHealth()=")
                        .append(level).toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : Called checkHealth()=")
                        .append(level).toString());
            }
        }
    }

    public synchronized void clearOutput() throws JposException {
        JposSettings jposSettings = this.jposSettings;
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : Start clearOutput()=")
                        .toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : Start clearOutput()=")
                        .toString());
            }
        }
        // Drops every queued transaction and resets nTransactionCounter to 0. nLF is not reset, so
        // it keeps counting transactions created before the clear.
        vTransactionVector.removeAllElements();
        nTransactionCounter = 0;
        JposSettings settings = this.jposSettings;
        if (0 == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : End clearOutput()=")
                        .toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : End clearOutput()=")
                        .toString());
            }
        }
    }
}
