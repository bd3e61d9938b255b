/*
 * Implements a JavaPOS POS printer service that also serves as a cash drawer service when built
 * with cashDrawerServiceProvider true; the constructor records the role in
 * jposSettings.releaseDevice (0 printer, 1 drawer), and most methods branch on it. open() takes a
 * reference to the shared port, loads a DeviceClass by name and creates the role's event and
 * status controls; claim and setDeviceEnabled then open the setters, which test claimed before
 * deviceEnabled. Most print methods turn requests into printer command bytes and either write them
 * to jNativeCommonPort at once or, while nTransactionStatus is PTR_TP_TRANSACTION, append them to
 * vTransactionVector so that transactionPrint can send them later. A successful direct write
 * raises the output ID in jposSettings and queues an OutputCompleteEvent through eventControl.
 * Many methods also write a trace line to print_writer when traceFlag is 1.
 */
package com.elvomex.jpos;

import com.elvomex.jpos.JNativePort.JNativeCommonPort;
import com.elvomex.jpos.JNativePort.JNativeCommonPortReferenceCounter;
import com.elvomex.jpos.JNativePort.JNativeSharedPort;
import com.elvomex.jpos.JNativePort.JNativeSharedPortException;
import java.awt.Image;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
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

public class POSPrinterService implements POSPrinterService12, POSPrinterService13, POSPrinterService14,
        POSPrinterService15, POSPrinterService16, POSPrinterService17, POSPrinterService18, POSPrinterService19,
        POSPrinterService110, POSPrinterConst, JposConst, JposServiceInstance, BaseService {
    /**
     * Returned unchanged by getCapStatisticsReporting. Nothing in this class assigns it, so it
     * reads false unless a subclass sets it.
     */
    protected boolean m_bCapStatisticsReporting;
    /**
     * Returned unchanged by getCapUpdateStatistics. Like the field above, nothing here assigns it,
     * so it starts and stays false unless a subclass sets it.
     */
    protected boolean m_bCapUpdateStatistics;
    /**
     * Backs getMapCharacterSet and setMapCharacterSet, which store and return it with no claim or
     * enable check. The print methods choose their encoding from deviceClass.getCharacterSet, not
     * from this flag.
     */
    protected boolean bMapCharacterSet;
    /**
     * Scratch buffer for command headers. printBarCode replaces it with a new ByteBuffer(16) for
     * each one-dimensional code. The five commands it then holds take exactly those 16 bytes: four
     * of 3 bytes and one of 4.
     */
    protected ByteBuffer byteBuffer;
    /**
     * Character count of the text last prepared for output. printBarCode passes it as the write
     * length of the encoded bytes, and printImmediate and printNormal set it from data.length().
     */
    protected int inputDatasize;
    /**
     * Created once in the constructor and used by every print call. parseprocessData turns the
     * one-character string "\n" into the feed byte of the band-by-band bitmap paths and processes
     * printImmediate text. CheckCommandAndGetPrinterCommand turns a parsed printNormal escape
     * sequence into 5 command bytes.
     */
    protected ParseData parseData;
    protected ByteBuffer commonBuffer;
    /**
     * Holds commands queued while a transaction is open; cutPaper adds its two command bytes here.
     * Byte arrays queued in print order while nTransactionStatus is PTR_TP_TRANSACTION.
     * While a transaction is open, this holds the pending output as byte[] chunks. Only
     * transactionPrint and printTransactionData read and clear it.
     * Holds byte arrays in send order while nTransactionStatus is 11.
     */
    protected Vector vTransactionVector;
    protected byte[] asbMessage;
    protected byte logoLocation;
    protected byte[] asbCheckResults;
    protected byte[] directIODataRecd;
    /**
     * Allocated anew by printImmediate, which fills it through parseprocessData and writes it.
     * printNormal also reallocates it at data.length() bytes on every call.
     */
    protected byte[] parseOutput;
    protected byte[] lastByte;
    protected String[] checkHealthStringArray = new String[23];
    /**
     * The port reference taken in open() from the reference counter. Every write, claim and
     * release goes through it. close() nulls it when this service was the port's last user, so any
     * later write on this instance needs another open() first.
     */
    protected JNativeCommonPort jNativeCommonPort;
    /**
     * Reference counter for the shared port. open() hands it to StatusControl or
     * CashStatusControl, and close() drops this service's reference through it before the port is
     * closed.
     */
    protected JNativeCommonPortReferenceCounter jNativeCommonPortReferenceCounter;
    protected JNativeCommonPort RealjNativeCommonPort;
    protected JNativeCommonPortReferenceCounter RealjNativeCommonPortReferenceCounter;
    /**
     * Printer-role status poller. open() creates it only when releaseDevice is 0, and
     * setDeviceEnabled starts and stops its thread. getCoverOpen, getRecEmpty, getRecNearEnd and
     * openCashDrawer read it, so they need a printer-role open() first.
     */
    protected StatusControl statusControl;
    /**
     * Printer-role event queue, a CashEventControl in this role too. Every direct output path that
     * succeeds passes the new output ID to its setOutputCompleteEventQueue.
     */
    protected CashEventControl eventControl;
    /**
     * Drawer-role counterparts of statusControl and eventControl. open() creates them only when
     * releaseDevice is 1, and setDeviceEnabled drives their threads in that role.
     */
    protected CashStatusControl cashStatusControl;
    protected CashEventControl cashEventControl;
    /**
     * Image loaders. printBitmap, setBitmap and printMemoryBitmap each replace both with new
     * instances at the start of every call, so each call works with fresh loaders.
     */
    protected BMP bitImage;
    protected SEWOOImage JaiImage;
    protected long timeout;
    /**
     * While this is 11, printBarCode appends its byte arrays to vTransactionVector and writes
     * nothing to the port.
     * Holds a PTR_TP_* value: PTR_TP_TRANSACTION while buffering, PTR_TP_NORMAL otherwise.
     * A value of 11 makes printMemoryBitmap queue its output in vTransactionVector.
     */
    protected int nTransactionStatus;
    /**
     * Running byte count for the open transaction. TransactionHandling adds to it. clearOutput,
     * the start of a transaction and a completed send set it back to 0.
     */
    protected int nTransactionCounter;
    /**
     * Counts the TransactionHandling objects built since the last transaction start, which resets
     * it to 0.
     */
    protected int nLF;
    /**
     * Station passed to transactionPrint when the transaction began. Ending the transaction sets
     * it back to 0.
     */
    protected int nTransactionStation;
    /**
     * Selects the asynchronous branch in the print methods. In cutPaper, printBarCode and
     * printNormal both branches make the same writes during the call and both queue an
     * OutputCompleteEvent. transactionPrint queues that event only when this flag is true.
     */
    protected boolean asyncMode;
    /**
     * strResources supplies the NotClaimed and NotEnabled messages. ptrResources supplies
     * BadParameter, NoStation, NotSupported and NoMarkFeed.
     */
    protected ResourceBundle strResources;
    protected ResourceBundle ptrResources;
    /**
     * Trace file that the constructor opens in append mode when traceFlag is 1. The path is fixed
     * here and is not read from the settings.
     */
    protected String fileName = "c:\\TEMP\\jposprintlog.txt";
    /**
     * Writer chain under print_writer. It is kept in these fields so the trace file stays open for
     * the life of the service.
     */
    protected File DebugFile;
    BufferedWriter buff_writer;
    /**
     * Written to only when traceFlag is 1, so it must be open whenever tracing is on.
     * Receives the parameter trace only when jposSettings.Debug is 1.
     */
    PrintWriter print_writer;
    /**
     * Timestamp for trace lines. Each traced method overwrites it just before printing, so it
     * holds the time of the latest trace line only.
     */
    protected Date toDay;
    /**
     * Configuration and runtime state read and updated throughout. PrinterStatus gates every
     * write, the output ID feeds OutputCompleteEvents, and the bitmap slot arrays hold what
     * setBitmap loaded. PortUsageCount and SequenceIndex record which roles have the port open.
     */
    private JposSettings jposSettings;
    /**
     * This starts null, and every capability getter except getCapTransaction dereferences it, as
     * do the three character-set methods. It must therefore be assigned before any of them is
     * called. Otherwise they fail with a NullPointerException rather than a JposException.
     * Holds the printer's line metrics and capabilities. It must be set before any getter or setter
     * that reads it is called, or that call throws NullPointerException.
     */
    private DeviceClass deviceClass = null;
    /**
     * Passed to both CashEventControl constructors in open(). Nothing in this class assigns this
     * private field, so it is 0 there.
     */
    private long errorResponseTimeout;
    /**
     * Kept from open() and handed to the event control that open() creates.
     */
    private EventCallbacks eventCallbacks;
    /**
     * Status polling values copied from the settings at construction and passed to the status
     * controls in open().
     */
    private long statusTimeDelay;
    private long statusTimeout;
    /**
     * Copied from the settings at construction for the status controls. open() asks jposSettings
     * again for the port name and settings when it fetches the port.
     */
    private String portName;
    private String portSettings;
    /**
     * True when this instance plays the cash drawer role. The constructor turns it into
     * releaseDevice, which the other methods test instead.
     */
    protected boolean cashDrawerServiceProvider;
    /**
     * Passed to both status controls in open(). This private field is never assigned in the class,
     * so it is false.
     */
    private boolean doWaitForFitStation;
    /**
     * Joined with the device and object names to build deviceServiceDescription in the
     * constructor.
     */
    private static final String COMPANY_NAME = "Acme Devices Inc.";
    private static final String DEVICE_NAME_PRINTER = "JavaPOS POSPrinter";
    private static final String DEVICE_NAME_CASHDRAWER = "JavaPOS CashDrawer";
    private static final String SOBJECT_NAME = "Service Object";
    /**
     * getDeviceServiceVersion returns the literal 1010000 rather than reading this constant, so
     * the two are kept equal by hand.
     */
    private static final int SOBJECT_VERSION = 1010000;
    /**
     * Set from the settings at construction and replaced by the name passed to open().
     */
    private String logicalDeviceName;
    /**
     * Returned by getCheckHealthText and changed only through setCheckHealthText. checkHealth does
     * not touch it, so it stays null until that setter runs.
     */
    private String checkHealthText;
    /**
     * Both flags start false, so setCharacterSet rejects every call until they have been set true.
     * The journal setters check claimed before deviceEnabled, so an unclaimed device reports
     * JPOS_E_NOTCLAIMED even if it is also disabled.
     * Together with deviceEnabled, this gates the setters: each one checks the claim first, then
     * enable.
     */
    private boolean claimed;
    /**
     * Only the printer branch of setDeviceEnabled writes it, so it stays false in the cash drawer
     * role. That role keeps its enabled state in jposSettings through setCDSEnabled.
     */
    private boolean deviceEnabled;
    /**
     * Fixed at construction by role: the company, then the printer or cash drawer device name,
     * then the object name, separated by spaces.
     */
    private String deviceServiceDescription;
    private String physicalDeviceDescription;
    private String physicalDeviceName;
    /**
     * Logo texts stored by setLogo. printNormal puts them in place of ESC|tL and ESC|bL, and a
     * null logo is replaced by nothing.
     */
    private String topLogo;
    private String bottomLogo;

    /**
     * Pairs a ByteBuffer with its byte count. The constructor records the chunk against the outer
     * transaction counters.
     */
    public class TransactionHandling {
        ByteBuffer tempBuffer = null;
        int nSize;

        /**
         * Each construction adds nSize to the outer nTransactionCounter and one to nLF. The buffer
         * itself is not appended to vTransactionVector here; the caller owns that step.
         */
        public TransactionHandling(int nSize, ByteBuffer tempBuffer) {
            this.nSize = nSize;
            this.tempBuffer = tempBuffer;
            POSPrinterService.this.nTransactionCounter += nSize;
            POSPrinterService.this.nLF++;
        }

        public ByteBuffer getBuffer() {
            return tempBuffer;
        }
    }

    /**
     * Builds the printer-role service, the same as passing false for cashDrawerServiceProvider.
     */
    protected POSPrinterService(JposSettings settings) {
        this(settings, false);
    }

    /**
     * Copies identity and port values out of the settings, then prepares the settings for one
     * role. The printer role resets the two bitmap slots, decodes the marker strings and clears
     * the printer flags. The drawer role clears only the drawer flags. releaseDevice ends as 0 for
     * the printer and 1 for the drawer.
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
        // The parser and the transaction buffer exist before open(), so clearOutput works on a
        // service that is not yet open.
        parseData = new ParseData();
        vTransactionVector = new Vector<>();
        // ResourceBundle.getBundle throws MissingResourceException when a bundle cannot be found,
        // so a missing bundle fails construction rather than a later message lookup.
        strResources = ResourceBundle.getBundle("com.elvomex.jpos.BaseResources", Locale.getDefault());
        ptrResources = ResourceBundle.getBundle("com.elvomex.jpos.POSPrinterResources", Locale.getDefault());
        if (!cashDrawerServiceProvider) {
            // Each array holds one entry per bitmap slot. Index 0 belongs to setBitmap index 1 and
            // the SetBitmapStr1 marker; index 1 belongs to setBitmap index 2 and SetBitmapStr2.
            this.jposSettings.m_BitmapDataSize = new int[2];
            this.jposSettings.m_BitmapFilename1 = null;
            this.jposSettings.m_BitmapFilename2 = null;
            this.jposSettings.m_BitmapStation = new int[2];
            this.jposSettings.m_BitmapWidth = new int[2];
            this.jposSettings.m_BitmapAlignment = new int[2];
            this.jposSettings.m_BitmapQuality = new boolean[2];
            this.jposSettings.m_BitmapCtrl = new int[2];
            // These strings are decoded with the platform default charset from byte arrays in the
            // settings. printNormal, transactionPrint and printBarCode search text for them, so
            // callers must write the markers exactly as they decode here.
            this.jposSettings.SetBitmapStr1 = new String(this.jposSettings.m_DownImage1);
            this.jposSettings.SetBitmapStr2 = new String(this.jposSettings.m_DownImage2);
            this.jposSettings.EscCommandStr = new String(this.jposSettings.m_ESCCMD);
            this.jposSettings.NormalTimesStr = new String(this.jposSettings.m_NormalTimes);
            this.jposSettings.DoubleWidthStr = new String(this.jposSettings.m_DoubleWidth);
            this.jposSettings.DoubleHeightStr = new String(this.jposSettings.m_DoubleHeight);
            this.jposSettings.QuadTimesStr = new String(this.jposSettings.m_QuadTimes);
            // The Code 128 code set markers that printBarCode looks for before it adds its own
            // "{A" or "{C" prefix.
            this.jposSettings.Code128A = new String(this.jposSettings.m_Code128A);
            this.jposSettings.Code128B = new String(this.jposSettings.m_Code128B);
            this.jposSettings.Code128C = new String(this.jposSettings.m_Code128C);
            // The printer flags start false here. open(), claim and setDeviceEnabled change them
            // later through the jposSettings setters.
            this.jposSettings.prtopened = false;
            this.jposSettings.prtclaimed = false;
            this.jposSettings.prtenabled = false;
            asyncMode = false;
            // releaseDevice 0 marks the printer role for every trace line and every role branch.
            this.jposSettings.releaseDevice = 0;
            deviceServiceDescription = COMPANY_NAME + " " + DEVICE_NAME_PRINTER + " " + SOBJECT_NAME;
        } else {
            this.jposSettings.cdropened = false;
            this.jposSettings.cdrclaimed = false;
            this.jposSettings.cdrenabled = false;
            // releaseDevice 1 marks the cash drawer role. getFreezeEvents, open, setDeviceEnabled
            // and release take their drawer branches from it.
            this.jposSettings.releaseDevice = 1;
            deviceServiceDescription = COMPANY_NAME + " " + DEVICE_NAME_CASHDRAWER + " " + SOBJECT_NAME;
        }
        // Debug trace file; tracing is switched off.
        if (jposSettings.traceFlag == 1) {
            try {
                DebugFile = new File(fileName);
                // FileWriter in append mode keeps earlier traces, and a PrintWriter built with
                // autoflush true flushes on every println.
                buff_writer = new BufferedWriter(new FileWriter(DebugFile, true));
                print_writer = new PrintWriter(buff_writer, true);
            } catch (IOException e) {
                // An I/O failure is only printed, and construction continues.
                e.printStackTrace();
            }
        }
    }

    public void deleteInstance() throws JposException {}

    /**
     * Protected setter. In this class it is the only code that changes checkHealthText.
     */
    protected void setCheckHealthText(String checkHealthText) {
        // Trace lines name the role from releaseDevice: 1 writes "CashDrawer", any other value
        // "POSPrinter". Later methods use the same pattern.
        if (jposSettings.traceFlag == 1) {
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

    /**
     * Returns the text last stored by setCheckHealthText, or null before any.
     */
    public synchronized String getCheckHealthText() throws JposException {
        if (jposSettings.traceFlag == 1) {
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
        // The trace appends the flag with no separator, so a claimed device logs "... Called
        // getClaimedtrue".
        if (jposSettings.traceFlag == 1) {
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

    public int getDeviceServiceVersion() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay)
                        .append(" CashDrawer : Called getDeviceServiceVersion").toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay)
                        .append(" POSPrinter : Called getDeviceServiceVersion").toString());
            }
        }
        return 1010000;
    }

    public synchronized boolean getDeviceEnabled() throws JposException {
        if (jposSettings.traceFlag == 1) {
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
        if (jposSettings.traceFlag == 1) {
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

    /**
     * Delegates to the event control of the current role. Both controls are created in open(), so
     * this needs an open() first.
     */
    public synchronized boolean getFreezeEvents() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : Called getFreezeEvents")
                        .toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : Called getFreezeEvents")
                        .toString());
            }
        }
        if (this.jposSettings.releaseDevice == 0) {
            return eventControl.getFreezeEvents();
        }
        return cashEventControl.getFreezeEvents();
    }

    /**
     * The freeze flag lives in the event control, not in this class. A new open() builds new
     * controls, and the earlier setting does not carry over.
     */
    public synchronized void setFreezeEvents(boolean freezeEvents) throws JposException {
        if (jposSettings.traceFlag == 1) {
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
     * Reads the counter in jposSettings that successful outputs raise through incrementOutputID
     * and that setAsyncMode resets. Unlike its neighbours it writes no trace line.
     */
    public synchronized int getOutputID() throws JposException {
        return jposSettings.getOutputID();
    }

    public String getPhysicalDeviceDescription() throws JposException {
        if (jposSettings.traceFlag == 1) {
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
        if (jposSettings.traceFlag == 1) {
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
     * The value written is never stored. This getter always returns JPOS_PN_ENABLED.
     */
    public synchronized int getPowerNotify() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : Called getPowerNotify")
                        .toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : Called getPowerNotify")
                        .toString());
            }
        }
        return JPOS_PN_ENABLED;
    }

    /**
     * Allowed only while the device is disabled. When enabled it writes a second trace line and
     * throws JPOS_E_ILLEGAL.
     */
    public synchronized void setPowerNotify(int powerNotify) throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : Called setPowerNotify")
                        .toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : Called setPowerNotify")
                        .toString());
            }
        }
        if (deviceEnabled) {
            if (jposSettings.traceFlag == 1) {
                toDay = new Date();
                if (this.jposSettings.releaseDevice == 1) {
                    print_writer.println(new StringBuffer().append(toDay)
                            .append(" CashDrawer : Called setPowerNotify JposException!!!").toString());
                } else {
                    print_writer.println(new StringBuffer().append(toDay)
                            .append(" POSPrinter : Called setPowerNotify JposException!!!").toString());
                }
            }
            throw new JposException(JPOS_E_ILLEGAL);
        }
    }

    /**
     * JPOS_PR_STANDARD is always reported, in both printer and cash drawer mode.
     */
    public int getCapPowerReporting() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay)
                        .append(" CashDrawer : Called getCapPowerReporting").toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay)
                        .append(" POSPrinter : Called getCapPowerReporting").toString());
            }
        }
        return JPOS_PR_STANDARD;
    }

    public synchronized int getPowerState() throws JposException {
        if (jposSettings.traceFlag == 1) {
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
        // The return value depends on claimed, not deviceEnabled. An unclaimed device reports
        // JPOS_PS_UNKNOWN whatever PrinterStatus holds.
        if (!claimed) {
            return JPOS_PS_UNKNOWN;
        }
        // Only the status value 8 maps to off; every other value reads as online.
        if (this.jposSettings.PrinterStatus == 8) {
            return JPOS_PS_OFF;
        }
        return JPOS_PS_ONLINE;
    }

    public synchronized int getState() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : Called getState=").append(2)
                        .toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : Called getState=").append(2)
                        .toString());
            }
        }
        // Only PrinterStatus 0 and 16 count as idle. This method never reports closed or busy.
        if (this.jposSettings.PrinterStatus != 0 && this.jposSettings.PrinterStatus != 16) {
            return JPOS_S_ERROR;
        }
        return JPOS_S_IDLE;
    }

    /**
     * Writes only the trace line. level is not checked and checkHealthText is not updated.
     */
    public synchronized void checkHealth(int level) throws JposException {
        if (jposSettings.traceFlag == 1) {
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

    /**
     * Empties the transaction buffer and zeroes nTransactionCounter but leaves nTransactionStatus
     * as it is. An open transaction keeps buffering into the now-empty vector. Nothing is sent to
     * the printer.
     */
    public synchronized void clearOutput() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (this.jposSettings.releaseDevice == 1) {
                print_writer.println(new StringBuffer().append(toDay).append(" CashDrawer : Start clearOutput()=")
                        .toString());
            } else {
                print_writer.println(new StringBuffer().append(toDay).append(" POSPrinter : Start clearOutput()=")
                        .toString());
            }
        }
        vTransactionVector.removeAllElements();
        nTransactionCounter = 0;
        if (jposSettings.traceFlag == 1) {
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
	   
	/**
	 * Only command 0 is accepted. It writes object straight to the port: a byte[] goes out as is and
	 * a String is encoded first, while any other type writes nothing. open() must run first,
	 * because the String path reads deviceClass.
	 */
	public synchronized void directIO(int command, int data[], Object object)
			throws JposException {
		boolean bypass = false;
		if (jposSettings.traceFlag == 1)
		{
			 toDay=new java.util.Date();
			 if(jposSettings.releaseDevice==1) 
			 print_writer.println(toDay+" CashDrawer : Called directIO()");
			 else
				 print_writer.println(toDay+" POSPrinter : Called directIO()");
		}
		// Command 0 is the only pass-through. Any other number fails with JPOS_E_ILLEGAL and a
		// message that names the command.
		switch (command) {
		case 0:
			// writes the data directly to the port
			try {
				// Only the low four PrinterStatus bits count. A status of 0x10 passes, 0x11 is
				// refused with JPOS_E_ILLEGAL, and nothing is written.
				if ((jposSettings.PrinterStatus & 0x0f) > 0)
					throw new JposException(JPOS_E_ILLEGAL);
				else {
					if (bypass)
						return;
				}
				if (object instanceof byte[]) {
					// A port failure here goes to the outer handler and becomes JPOS_E_ILLEGAL
					// with the port message.
					jNativeCommonPort.writeData((byte[]) object, ((byte[]) object).length, 10);
				}
				if (object instanceof String) {
					String s = (String) object;
					byte strbyte[] = new byte[s.length()];
					byte buffer[] = strbyte;
					try {
						// The ASCII character set is encoded as Cp1252. Any other set uses the
						// code page name returned by deviceClass.getCP.
						if (deviceClass.getCharacterSet() == PTR_CS_ASCII) {
							buffer = s.getBytes("Cp1252");
						} else {
							buffer = s.getBytes(deviceClass.getCP());
						}
						jNativeCommonPort.writeData(buffer, buffer.length, 10);
					} catch (Exception e) {
						// This handler also catches port failures from the write just above, so
						// String data reports them as JPOS_E_NOSERVICE while byte[] data reports
						// JPOS_E_ILLEGAL.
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
			throw new JposException(JPOS_E_ILLEGAL, "Command(" + command
					+ ") is not supported");
		}
	}

	/**
	 * Runs three steps in order: get the shared port, load the device class, then build the
	 * controls for the role. A failure in either of the first two throws JPOS_E_NOSERVICE before
	 * any control exists or any count changes.
	 */
	public synchronized void open(String logicalDeviceName, EventCallbacks eventCallbacks)
			throws JposException {
		// Stored first, so these keep the new values even when the rest of open() fails.
		this.logicalDeviceName = logicalDeviceName;
		this.eventCallbacks = eventCallbacks;
		if (jposSettings.traceFlag == 1)
		{
			 toDay=new java.util.Date();
			 if(jposSettings.releaseDevice==1) 
			 print_writer.println(toDay+" CashDrawer : start open()");
			 else
				 print_writer.println(toDay+" POSPrinter : start open()");
		}
		try {

			// Asks JNativeSharedPort for the counter belonging to the configured port name and
			// settings.
			jNativeCommonPortReferenceCounter = JNativeSharedPort
					.getInstance().getJNativeCommonPortReferenceCounter(
							jposSettings.getPortName(),
							jposSettings.getPortSettings());
			// The port is checked out only to obtain the reference and is checked back in at once.
			// jNativeCommonPort keeps the reference for every later write, claim and release.
			jNativeCommonPort = jNativeCommonPortReferenceCounter.checkOut();
			jNativeCommonPortReferenceCounter.checkIn(jNativeCommonPort);

		} catch (JNativeSharedPortException e) {
			if (jposSettings.traceFlag == 1)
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
			// Any failure in the class lookup, the constructor search or the construction becomes
			// JPOS_E_NOSERVICE, including an exception thrown by the constructor itself.
			Class c = Class.forName(fullClassName);
			Constructor constructor = c.getConstructor(new Class[] {
					boolean.class, boolean.class });
			// Every device class is built with both constructor arguments true.
			deviceClass = (DeviceClass) constructor.newInstance(true, true);
		} catch (Exception e) {
			if (jposSettings.traceFlag == 1)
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

		// Printer role. The event control is built first because the status control takes it as an
		// argument.
		if (jposSettings.releaseDevice == 0) {
			eventControl = new CashEventControl(this, eventCallbacks,
					errorResponseTimeout, cashDrawerServiceProvider);
			// statusControl receives the settings, the event control, the device class, the port
			// counter, the copied port values and the timing values.
			statusControl = new StatusControl(jposSettings, eventControl,
					deviceClass, jNativeCommonPortReferenceCounter,
					portName, portSettings, statusTimeDelay, statusTimeout,
					doWaitForFitStation);
			if (jposSettings.traceFlag == 1)
			{
				 toDay=new java.util.Date();
				 if(jposSettings.releaseDevice==1) 
				 print_writer.println(toDay+" CashDrawer : Start EventControl()");
				 else
					 print_writer.println(toDay+" POSPrinter : Start EventControl()");
			}
			// Opening raises PortUsageCount, which close() lowers again. SequenceIndex 1 makes
			// openCashDrawer and drawerwaitForDrawerClose work through statusControl.
			jposSettings.setPRTOpened(true);
			jposSettings.SequenceIndex = 1;
			++jposSettings.PortUsageCount;
			// 0 is neither PTR_TP_TRANSACTION nor PTR_TP_NORMAL. Print calls therefore write
			// directly, and a first transactionPrint with either constant passes the same-state
			// check.
			nTransactionStatus = 0;
		}

		// Drawer role. SequenceIndex 2 makes openCashDrawer work through cashStatusControl, which
		// kicks the drawer only when its status reads 0.
		if (jposSettings.releaseDevice == 1) {
			cashEventControl = new CashEventControl(this, eventCallbacks,
					errorResponseTimeout, cashDrawerServiceProvider);
			cashStatusControl = new CashStatusControl(jposSettings,
					cashEventControl, deviceClass,
					jNativeCommonPortReferenceCounter, portName,
					portSettings, statusTimeDelay, statusTimeout,
					doWaitForFitStation);
			// setCDSOpened marks the drawer role open in the settings. close() clears it according
			// to the settings' device category.
			jposSettings.setCDSOpened(true);
			jposSettings.SequenceIndex = 2;
			++jposSettings.PortUsageCount;
		}
		// The settings also receive the port reference.
		jposSettings.setPortInfo(jNativeCommonPort);
		if (jposSettings.traceFlag == 1)
		{
			 toDay=new java.util.Date();
			 if(jposSettings.releaseDevice==1) 
			 print_writer.println(toDay+" CashDrawer : End open()");
			 else
				 print_writer.println(toDay+" POSPrinter : End open()");
		}
	}

	/**
	 * A nonzero result from the port claim means another application holds the device: close()
	 * runs, the service stays unclaimed and JPOS_E_TIMEOUT is thrown. The claimed flag is set only
	 * in the printer role.
	 */
	public synchronized void claim(int timeout) throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " CashDrawer : start claim()");
			else
				print_writer.println(toDay + " POSPrinter : start claim()");
		}
		long claimResult;
		try {
			// A Thermal device class passes true as the second claim argument; every other class
			// passes false.
			if(jposSettings.getDeviceClassName().equals("Thermal")){
			claimResult = jNativeCommonPort.claim(timeout, true);
			}else{ 
			claimResult = jNativeCommonPort.claim(timeout, false);				
			}
			if (claimResult != 0) {
				claimed = false;
				close();
				if (jposSettings.traceFlag == 1) {
					toDay = new java.util.Date();
					if (jposSettings.releaseDevice == 1)
						print_writer.println(toDay
								+ " CashDrawer : claim() failed");
					else
						print_writer.println(toDay
								+ " POSPrinter : claim() failed");
				}
				throw new JposException(JPOS_E_TIMEOUT, "The device is held by another application.");
			} else if (jposSettings.releaseDevice == 0)
				claimed = true;
		} catch (JNativeSharedPortException jnativesharedportexception) {
			if (jposSettings.traceFlag == 1) {
				toDay = new java.util.Date();
				if (jposSettings.releaseDevice == 1)
					print_writer.println(toDay + " CashDrawer : Error claim()");
				else
					print_writer.println(toDay + " POSPrinter : Error claim");
			}
			// A port error during claim becomes JPOS_E_NOSERVICE, and claimed keeps its previous
			// value.
			throw new JposException(
					JPOS_E_NOSERVICE,
					"Can not open the communications port(125).",
					jnativesharedportexception);
		}
		if (jposSettings.traceFlag == 1) {
			toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " CashDrawer : End claim()");
			else
				print_writer.println(toDay + " POSPrinter : End claim()");
		}
	}
	
	/**
	 * No claimed check happens here, so a printer can be enabled before it is claimed; the setters
	 * still test claimed first. Enabling starts the role's event and status threads, and disabling
	 * stops them, event thread first in both cases.
	 */
	public synchronized void setDeviceEnabled(boolean enabled)
			throws JposException {
		if (jposSettings.traceFlag == 1)
		{
			 toDay=new java.util.Date();
			 if(jposSettings.releaseDevice==1) 
			 print_writer.println(toDay+" CashDrawer : Start setDeviceEnabled="+enabled);
			 else
				 print_writer.println(toDay+" POSPrinter : Start setDeviceEnabled="+enabled);
		}
		if (enabled) {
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
		if (jposSettings.traceFlag == 1)
		{
			 toDay=new java.util.Date();
			 if(jposSettings.releaseDevice==1) 
			 print_writer.println(toDay+" CashDrawer : End setDeviceEnabled="+enabled);
			 else
				 print_writer.println(toDay+" POSPrinter : End setDeviceEnabled="+enabled);
		}
	}
	
	/**
	 * Does not check claimed. In the printer role it clears both claim flags and always calls the
	 * port release. In the drawer role it clears only the settings flag. notifyAll then wakes any
	 * thread waiting on this service's monitor.
	 */
	public synchronized void release() throws JposException {
		if (jposSettings.traceFlag == 1)
		{
			 toDay=new java.util.Date();
			 if(jposSettings.releaseDevice==1) 
			 print_writer.println(toDay+" CashDrawer : release()");
			 else
				 print_writer.println(toDay+" POSPrinter : release()");
		}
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
		notifyAll();

	}

	public synchronized void close() throws JposException {
		if (jposSettings.traceFlag == 1)
		{
			 toDay=new java.util.Date();
			 if(jposSettings.releaseDevice==1) 
			 print_writer.println(toDay+" Cash Drawer : close()");
			 else
				 print_writer.println(toDay+" POSPrinter : close()");
		}
		// An enabled or claimed printer is disabled and released first, as CashDrawerService.close()
		// does, so that its event and status threads end.
		if (deviceEnabled)
			setDeviceEnabled(false);
		if (claimed)
			release();
		// The opened flags are cleared by the settings' device category string, not by
		// releaseDevice.
		if(jposSettings.getDeviceCatagory().equals("POSPrinter"))
		    jposSettings.setPRTOpened(false);
		if(jposSettings.getDeviceCatagory().equals("CashDrawer"))
			jposSettings.setCDSOpened(false);
		// PortUsageCount counts the open roles on the port. With printer and drawer both open it
		// is 2: the first close lowers it to 1 and leaves the port alone, and the second close
		// takes this branch and closes the port. At 0 nothing happens.
		if (jposSettings.PortUsageCount == 1) {
			jposSettings.setPRTEnabled(false);
			jposSettings.setCDSEnabled(false);
			jposSettings.setPRTClaimed(false);
			jposSettings.setCDSClaimed(false);
			jposSettings.setPRTOpened(false);
			jposSettings.setCDSOpened(false);
			try {
				// The reference is dropped before the port is closed, and both fields are nulled,
				// so every later write on this instance needs another open() first.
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

	/**
	 * Writes the trace line only; no field is reset.
	 */
	protected synchronized void resetState() {
		if (jposSettings.traceFlag == 1)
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
			if (jposSettings.traceFlag == 1)
			{
				 toDay=new java.util.Date();
				 if(jposSettings.releaseDevice==1) 
				 print_writer.println(toDay+" Cash Drawer : getAsyncMode()="+asyncMode);
				 else
					 print_writer.println(toDay+" POSPrinter : getAsyncMode()="+asyncMode);
			}
	    	return asyncMode;
	    }
	    
		 /**
		  * ResetOutputID runs on every call, even when the mode does not change, and no claim or
		  * enable check guards this setter.
		  */
		 public synchronized void setAsyncMode(boolean asyncMode) throws JposException
		    {
				if (jposSettings.traceFlag == 1)
				{
					 toDay=new java.util.Date();
					 if(jposSettings.releaseDevice==1) 
					 print_writer.println(toDay+" Cash Drawer : Start setAsyncMode()="+asyncMode);
					 else
						 print_writer.println(toDay+" POSPrinter : Start setAsyncMode()="+asyncMode);
				}
		    	jposSettings.ResetOutputID();
		    	this.asyncMode = asyncMode;
		    	if (jposSettings.traceFlag == 1)
				{
					 toDay=new java.util.Date();
					 if(jposSettings.releaseDevice==1) 
					 print_writer.println(toDay+" Cash Drawer : End setAsyncMode()="+asyncMode);
					 else
						 print_writer.println(toDay+" POSPrinter : End setAsyncMode()="+asyncMode);
				}
		    }
		 public int getCapCharacterSet() throws JposException
		    {
				if (jposSettings.traceFlag == 1)
				{
					 toDay=new java.util.Date();
					 if(jposSettings.releaseDevice==1) 
					 print_writer.println(toDay+" Cash Drawer : Called getCapCharacterSet()="+deviceClass.getCapCharacterSet());
					 else
						 print_writer.println(toDay+" POSPrinter : Called getCapCharacterSet()="+deviceClass.getCapCharacterSet());
				}
				return deviceClass.getCapCharacterSet();
		    }
		 /**
		  * The capability getters from here on return DeviceClass fields unchanged. The loaded
		  * device class alone decides what they report, and this service adds only the trace line.
		  */
		 public boolean getCapConcurrentJrnRec() throws JposException
		 { 
				if (jposSettings.traceFlag == 1)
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
				if (jposSettings.traceFlag == 1)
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
				if (jposSettings.traceFlag == 1)
				{
					 toDay=new java.util.Date();
					 if(jposSettings.releaseDevice==1) 
					 print_writer.println(toDay+" Cash Drawer : Called getCapConcurrentRecSlp()");
					 else
						 print_writer.println(toDay+" POSPrinter : Called getCapConcurrentRecSlp()");
				}
		        return deviceClass.capConcurrentRecSlp;
		    }

    public boolean getCapCoverSensor() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapCoverSensor()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapCoverSensor()");
            }
        }
        return deviceClass.capCoverSensor;
    }

    public boolean getCapJrn2Color() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrn2Color()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrn2Color()");
            }
        }
        return deviceClass.capJrn2Color;
    }

    public boolean getCapJrnBold() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnBold()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnBold()");
            }
        }
        return deviceClass.capJrnBold;
    }

    public boolean getCapJrnDhigh() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnDhigh()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnDhigh()");
            }
        }
        return deviceClass.capJrnDhigh;
    }

    public boolean getCapJrnDwide() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnDwide()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnDwide()");
            }
        }
        return deviceClass.capJrnDwide;
    }

    public boolean getCapJrnDwideDhigh() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnDwideDhigh()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnDwideDhigh()");
            }
        }
        return deviceClass.capJrnDwideDhigh;
    }

    public boolean getCapJrnEmptySensor() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnEmptySensor()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnEmptySensor()");
            }
        }
        return deviceClass.capJrnEmptySensor;
    }

    public boolean getCapJrnItalic() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnItalic()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnItalic()");
            }
        }
        return deviceClass.capJrnItalic;
    }

    public boolean getCapJrnNearEndSensor() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnNearEndSensor()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnNearEndSensor()");
            }
        }
        return deviceClass.capJrnNearEndSensor;
    }

    /**
     * setJrnLetterQuality, setJrnLineChars, setJrnLineHeight and setJrnLineSpacing throw
     * JPOS_E_ILLEGAL when this field is false. They read the field directly rather than through
     * this traced getter.
     */
    public boolean getCapJrnPresent() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnPresent()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnPresent()");
            }
        }
        return deviceClass.capJrnPresent;
    }

    public boolean getCapJrnUnderline() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnUnderline()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnUnderline()");
            }
        }
        return deviceClass.capJrnUnderline;
    }

    public boolean getCapRec2Color() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRec2Color()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRec2Color()");
            }
        }
        return deviceClass.capRec2Color;
    }

    /**
     * printBarCode calls this after getCapRecPresent and throws JPOS_E_ILLEGAL when it is false.
     */
    public boolean getCapRecBarCode() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecBarCode()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecBarCode()");
            }
        }
        return deviceClass.capRecBarCode;
    }

    /**
     * setBitmap and printMemoryBitmap reject the receipt station with JPOS_E_ILLEGAL when this is
     * false. printBitmap does not consult it.
     */
    public boolean getCapRecBitmap() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecBitmap()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecBitmap()");
            }
        }
        return deviceClass.capRecBitmap;
    }

    public boolean getCapRecBold() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecBold()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecBold()");
            }
        }
        return deviceClass.capRecBold;
    }

    public boolean getCapRecDhigh() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecDhigh()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecDhigh()");
            }
        }
        return deviceClass.capRecDhigh;
    }

    public boolean getCapRecDwide() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecDwide()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecDwide()");
            }
        }
        return deviceClass.capRecDwide;
    }

    public boolean getCapRecDwideDhigh() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecDwideDhigh()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecDwideDhigh()");
            }
        }
        return deviceClass.capRecDwideDhigh;
    }

    public boolean getCapRecEmptySensor() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecEmptySensor()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecEmptySensor()");
            }
        }
        return deviceClass.capRecEmptySensor;
    }

    public boolean getCapRecItalic() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecItalic()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecItalic()");
            }
        }
        return deviceClass.capRecItalic;
    }

    public boolean getCapRecLeft90() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecLeft90()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecLeft90()");
            }
        }
        return deviceClass.capRecLeft90;
    }

    public boolean getCapRecNearEndSensor() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecNearEndSensor()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecNearEndSensor()");
            }
        }
        return deviceClass.capRecNearEndSensor;
    }

    /**
     * getRecLinesToPaperCut calls this and returns the cut distance when it is true and the tear
     * bar distance otherwise.
     */
    public boolean getCapRecPapercut() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecPapercut()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecPapercut()");
            }
        }
        return deviceClass.capRecPapercut;
    }

    /**
     * printBarCode, setBitmap and printMemoryBitmap call this traced getter for the receipt
     * station. The receipt setters read capRecPresent directly.
     */
    public boolean getCapRecPresent() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecPresent()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecPresent()");
            }
        }
        return deviceClass.capRecPresent;
    }

    public boolean getCapRecRight90() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecRight90()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecRight90()");
            }
        }
        return deviceClass.capRecRight90;
    }

    public boolean getCapRecRotate180() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecRotate180()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecRotate180()");
            }
        }
        return deviceClass.capRecRotate180;
    }

    public boolean getCapRecStamp() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecStamp()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecStamp()");
            }
        }
        return deviceClass.capRecStamp;
    }

    public boolean getCapRecUnderline() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecUnderline()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecUnderline()");
            }
        }
        return deviceClass.capRecUnderline;
    }

    /**
     * Returns true whatever device class is loaded. transactionPrint buffers the same way for
     * every class.
     */
    public boolean getCapTransaction() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapTransaction()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapTransaction()");
            }
        }
        return true;
    }

    /**
     * The value every print path compares with PTR_CS_ASCII when it chooses between Cp1252 and
     * deviceClass.getCP().
     */
    public synchronized int getCharacterSet() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCharacterSet()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCharacterSet()");
            }
        }
        return deviceClass.getCharacterSet();
    }

    /**
     * The service itself validates nothing; deviceClass.setCharacterSet decides what it accepts. A
     * new set changes the encoding of later print calls only, because chunks already in
     * vTransactionVector are stored as bytes.
     */
    public synchronized void setCharacterSet(int characterSet) throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Start setCharacterSet()=" + characterSet);
            } else {
                print_writer.println(toDay + " POSPrinter : Start setCharacterSet()=" + characterSet);
            }
        }
        if (!claimed) {
            throw new JposException(JPOS_E_NOTCLAIMED);
        }
        if (!deviceEnabled) {
            throw new JposException(JPOS_E_DISABLED);
        }
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : End setCharacterSet()=" + characterSet);
            } else {
                print_writer.println(toDay + " POSPrinter : End setCharacterSet()=" + characterSet);
            }
        }
        deviceClass.setCharacterSet(characterSet);
    }

    public String getCharacterSetList() throws JposException {
        if (jposSettings.traceFlag == 1) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCharacterSetList()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCharacterSetList()");
            }
        }
        return deviceClass.getCharacterSetList();
    }
	

   
   /**
    * Read from the printer-role status control, which exists only after a printer-role open().
    */
   public synchronized boolean getCoverOpen() throws JposException { 
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getCoverOpen()=");
			else
			    print_writer.println(toDay + " POSPrinter : Called getCoverOpen()=");
	    }		
	    return statusControl.getCoverOpen();
	   }

   /**
    * Fixed at PTR_EL_NONE. getErrorStation below likewise returns 0 in every state.
    */
   public synchronized int getErrorLevel() throws JposException {
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getErrorLevel()=");
			else
			    print_writer.println(toDay + " POSPrinter : Called getErrorLevel()=");
	    }		
       return PTR_EL_NONE;
	   }

   public synchronized int getErrorStation() throws JposException {
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getErrorStation()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getErrorStation()");
	    }		
       return 0;   
	   }

   /**
    * Delegates to the settings, so this reports whatever error text jposSettings holds.
    */
   public synchronized String getErrorString() throws JposException {
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getErrorString()");
			else			
			    print_writer.println(toDay + " POSPrinter : Called getErrorString()");
	    }		
	   return jposSettings.getErrorString();
	   }

   /**
    * Returns false whatever value setFlagWhenIdle was given.
    */
   public synchronized boolean getFlagWhenIdle() throws JposException { 
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getFlagWhenIdle()=false");
			else
			    print_writer.println(toDay + " POSPrinter : Called getFlagWhenIdle()=false");
	    }		

       return false;
	   }

   public synchronized void setFlagWhenIdle(boolean flagWhenIdle) throws JposException { 
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called setFlagWhenIdle()"+flagWhenIdle);
			else
			    print_writer.println(toDay + " POSPrinter : Called setFlagWhenIdle()"+flagWhenIdle);
	    }		
       }

   public String getFontTypefaceList() throws JposException {   
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getFontTypefaceList()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getFontTypefaceList()");
	    }		
    return deviceClass.fontTypefaceList;
   }

   /**
    * Returns false without asking the status control, unlike getRecEmpty.
    */
   public synchronized boolean getJrnEmpty() throws JposException {  
   	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getJrnEmpty()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getJrnEmpty()");
	    }		
       return false;
   }

   public synchronized boolean getJrnLetterQuality() throws JposException {   
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getJrnLetterQuality()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getJrnLetterQuality()");
	    }		
  	  return deviceClass.jrnLetterQuality;
   }

   /**
    * The checks run claim, then enable, then journal presence, and the first failure decides the
    * error code. The flag reaches deviceClass only after all three pass.
    */
   public synchronized void setJrnLetterQuality(boolean letterQuality) throws JposException {
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Start setJrnLetterQuality()");
			else
			    print_writer.println(toDay + " POSPrinter : Start setJrnLetterQuality()");
		}	
		if (!claimed)
					throw new JposException(JPOS_E_NOTCLAIMED);
		if (!deviceEnabled)
					throw new JposException(JPOS_E_DISABLED);
		if (!deviceClass.capJrnPresent)
					throw new JposException(JPOS_E_ILLEGAL);
		
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : End setJrnLetterQuality()");
			else
			    print_writer.println(toDay + " POSPrinter : End setJrnLetterQuality()");
		}	
       deviceClass.jrnLetterQuality = letterQuality;
   }

   public synchronized int getJrnLineChars() throws JposException {
   	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getJrnLineChars()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getJrnLineChars()");
	    }		
       return deviceClass.jrnLineChars;
   }

   /**
    * The count goes to deviceClass.setJrnLineChars as characters, with no map-mode conversion, and
    * that method decides which values it takes.
    */
   public synchronized void setJrnLineChars(int lineChars) throws JposException {
	   	if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Start setJrnLineChars()");
			else
			    print_writer.println(toDay + " POSPrinter : Start setJrnLineChars()");
		}	
		if (!claimed)
					throw new JposException(JPOS_E_NOTCLAIMED);
		if (!deviceEnabled)
					throw new JposException(JPOS_E_DISABLED);
		if (!deviceClass.capJrnPresent)
					throw new JposException(JPOS_E_ILLEGAL);
			
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : End setJrnLineChars()");
			else
			    print_writer.println(toDay + " POSPrinter : End setJrnLineChars()");
		}	
       deviceClass.setJrnLineChars(lineChars);
   }

   public String getJrnLineCharsList() throws JposException {
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getJrnLineCharsList()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getJrnLineCharsList()");
	    }		
       return deviceClass.getJrnLineCharsList();
   }

   /**
    * Line height is kept in dots and converted to the current map mode on every read, with
    * jrnDotHeight as the size of one dot in millimetres.
    */
   public synchronized int getJrnLineHeight() throws JposException {
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getJrnLineHeight()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getJrnLineHeight()");
	    }		
       return dotsToMapMode(deviceClass.getJrnLineHeight(),deviceClass.jrnDotHeight);
   }

   public synchronized void setJrnLineHeight(int lineHeight) throws JposException {
       if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Start setJrnLineHeight()");
			else
			    print_writer.println(toDay + " POSPrinter : Start setJrnLineHeight()");
		}	
		if (!claimed)
					throw new JposException(JPOS_E_NOTCLAIMED);
		if (!deviceEnabled)
					throw new JposException(JPOS_E_DISABLED);
		if (!deviceClass.capJrnPresent)
					throw new JposException(JPOS_E_ILLEGAL);
			
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : End setJrnLineHeight()");
			else
			    print_writer.println(toDay + " POSPrinter : End setJrnLineHeight()");
		}	   	
   }

   public synchronized int getJrnLineSpacing() throws JposException {
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getJrnLineSpacing()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getJrnLineSpacing()");
	    }		
       return dotsToMapMode(deviceClass.getJrnLineSpacing(),deviceClass.jrnDotHeight);
   }

   /**
    * The value is converted to dots before deviceClass stores it, so a read can come back lower
    * because each direction truncates. With a dot height of 0.125 mm, 240 twips store 33 dots,
    * which read back as 233 twips.
    */
   public synchronized void setJrnLineSpacing( int lineSpacing) throws JposException { 
       if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Start jrnLineSpacing_()");
			else
			    print_writer.println(toDay + " POSPrinter : Start jrnLineSpacing_()");
		}	
		if (!claimed)
					throw new JposException(JPOS_E_NOTCLAIMED);
		if (!deviceEnabled)
					throw new JposException(JPOS_E_DISABLED);
		if (!deviceClass.capJrnPresent)
					throw new JposException(JPOS_E_ILLEGAL);
			
		if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : End jrnLineSpacing_()");
			else
			    print_writer.println(toDay + " POSPrinter : End jrnLineSpacing_()");
		}			
		deviceClass.setJrnLineSpacing(mapModeToDots(lineSpacing, deviceClass.jrnDotHeight));
   }

   /**
    * Width is converted with jrnDotWidth, the horizontal dot size. With a dot width of 0.141 mm,
    * 512 dots report 4092 in twips.
    */
   public synchronized int getJrnLineWidth() throws JposException {
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getJrnLineWidth()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getJrnLineWidth()");
	    }		
       return dotsToMapMode(deviceClass.jrnLineWidth,deviceClass.jrnDotWidth);
   }

   	public synchronized boolean getJrnNearEnd() throws JposException {
   		if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getJrnNearEnd()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getJrnNearEnd()");
	    }
		return false;
   }

   /**
    * dotsToMapMode, mapModeToDots, convertByMapMode, setMapMode, printBarCode and printNormal all
    * base their unit conversions on this deviceClass field.
    */
   public synchronized int getMapMode() throws JposException {
   	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getMapMode()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getMapMode()");
	    }		
       return deviceClass.mapMode;
   }

   /**
    * Accepts only the four map modes and needs neither claim nor enable. recLineSpacing is
    * converted from the old mode to the new one by way of dots. recLineWidth and recLineHeight are
    * set to fixed values for the new mode.
    */
   public synchronized void setMapMode(int mapMode) throws JposException { 
     if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Start setMapMode()="+mapMode);
			else
			    print_writer.println(toDay + " POSPrinter : Start setMapMode()="+mapMode);
		}	

    // dots, twips (1/1440 inch), English (0.001 inch), metric (0.01 mm)
    if (mapMode != PTR_MM_DOTS && mapMode != PTR_MM_TWIPS &&
            	mapMode != PTR_MM_ENGLISH && mapMode != PTR_MM_METRIC)
                throw new JposException(JPOS_E_ILLEGAL);
            // size starts at 1.0 dot, and that value carries over when the old mode is none of the
            // four.
            double size = 1.0; // line spacing in dots (0.141 mm per dot)
            // Example in twips: a spacing of 240 gives 240/1440*25.4/0.141 = 30.02 dots, and the
            // conversion below turns that back into 240.
            // The stored spacing is in the unit of the map mode in effect until now.
            if (deviceClass.mapMode == PTR_MM_DOTS)
                size = deviceClass.recLineSpacing;
            else if (deviceClass.mapMode == PTR_MM_TWIPS)
                size = deviceClass.recLineSpacing/1440.0*25.4/0.141;
            else if (deviceClass.mapMode == PTR_MM_ENGLISH)
                size = deviceClass.recLineSpacing*0.0254/0.141;
            else if (deviceClass.mapMode == PTR_MM_METRIC)
                size = deviceClass.recLineSpacing*0.01/0.141;

            // The mode is switched before the receipt fields are rewritten, so size, computed
            // above in the old mode, is the only carrier of the old spacing.
            deviceClass.mapMode = mapMode;
            // Example: from PTR_MM_ENGLISH with spacing 100, size is 100 * 0.0254 / 0.141 = 18.01
            // dots. Switching to PTR_MM_METRIC stores (int)(18.01 / 0.01 * 0.141 + 0.5) = 254.
            // Switching to PTR_MM_DOTS truncates instead of rounding, so 18.01 becomes 18.
            if (mapMode == PTR_MM_DOTS) {
                // Width and height are fixed per mode rather than converted. Every switch to dots
                // sets 512 and 24, whatever the values were before.
                deviceClass.recLineWidth = 512;
                deviceClass.recLineHeight = 24;
                deviceClass.recLineSpacing = (int)size;
            }
            else if (mapMode == PTR_MM_TWIPS) {
                deviceClass.recLineWidth = 4096;
                deviceClass.recLineHeight = 192;
                deviceClass.recLineSpacing = (int)(size*1440.0/25.4*0.141 +0.5);
            }
            else if (mapMode == PTR_MM_ENGLISH) {
                deviceClass.recLineWidth = 2844;
                deviceClass.recLineHeight = 133;
                deviceClass.recLineSpacing = (int)(size/0.0254*0.141 +0.5);
            }
            else if (mapMode == PTR_MM_METRIC) {
                deviceClass.recLineWidth = 7224;
                deviceClass.recLineHeight = 338;
                deviceClass.recLineSpacing = (int)(size/0.01*0.141 +0.5);
            }
   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : End setMapMode()");
			else
			    print_writer.println(toDay + " POSPrinter : End setMapMode()");
		}	
   }

   public String getRecBarCodeRotationList() throws JposException {
   	if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getRecBarCodeRotationList()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getRecBarCodeRotationList()");
	    }				
       return deviceClass.getRecBarCodeRotationList();

   }

   /**
    * Read from the printer-role status control, so it needs a printer-role open() first.
    */
   public synchronized boolean getRecEmpty() throws JposException {
   	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getRecEmpty()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getRecEmpty()");
	    }		
       return statusControl.getRecEmpty();
   }

   public synchronized boolean getRecLetterQuality() throws JposException {
   	if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getRecLetterQuality()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getRecLetterQuality()");
	    }				
       return deviceClass.recLetterQuality;
   }
 // Device Enable-Status


	public synchronized void setRecLetterQuality(boolean recLetterQuality)
			throws JposException {
		// tracing is switched off
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Start setRecLetterQuality()");
			} else {
				print_writer.println(toDay + " POSPrinter : Start setRecLetterQuality()");
			}
		}
		/* Device not claimed. */
		if (!claimed)
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED);

		/* Check enable state. */
		if (!deviceEnabled)
			throw new JposException(JposConst.JPOS_E_DISABLED);

		/* Check capability. */
		if (!deviceClass.capRecPresent)
			throw new JposException(JposConst.JPOS_E_ILLEGAL);

		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : End setRecLetterQuality()");
			} else {
				print_writer.println(toDay + " POSPrinter : End setRecLetterQuality()");
			}
		}

		// The value is stored only after claim, enable and receipt presence have been checked, in
		// that order.
		deviceClass.recLetterQuality = recLetterQuality;
	}

	/**
	 * printNormal calls this to pick its 15-byte preset (42, 40, 33 or 56 characters) and to
	 * recognise the size shortcut, which works only at 56.
	 */
	public synchronized int getRecLineChars() throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called getRecLineChars()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called getRecLineChars()");
			}
		}

		return deviceClass.getRecLineChars();
	}

	/**
	 * Unlike the receipt setters around it, this one does not test capRecPresent. After the claim
	 * and enable checks the count goes unconverted to deviceClass.setRecLineChars, and the new
	 * value changes the header that printNormal builds.
	 */
	public synchronized void setRecLineChars(int recLineChars)
			throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Start setRecLineChars()");
			} else {
				print_writer.println(toDay + " POSPrinter : Start setRecLineChars()");
			}
		}

		/* Device not claimed. */
		if (!claimed)
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED);

		/* Check enable state. */
		if (!deviceEnabled)
			throw new JposException(JposConst.JPOS_E_DISABLED);

		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : End setRecLineChars()");
			} else {
				print_writer.println(toDay + " POSPrinter : End setRecLineChars()");
			}
		}

		deviceClass.setRecLineChars(recLineChars);
	}

	public String getRecLineCharsList() throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called getRecLineCharsList()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called getRecLineCharsList()");
			}
		}

		return deviceClass.getRecLineCharsList();
	}

	/**
	 * Dots are converted to the current map mode with recDotHeight on each read.
	 */
	public synchronized int getRecLineHeight() throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called getRecLineHeight()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called getRecLineHeight()");
			}
		}

		return dotsToMapMode(deviceClass.getRecLineHeight(),
				deviceClass.recDotHeight);
	}

	public synchronized void setRecLineHeight(int recLineHeight)
			throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Start setRecLineHeight()");
			} else {
				print_writer.println(toDay + " POSPrinter : Start setRecLineHeight()");
			}
		}

		/* Device not claimed. */
		if (!claimed)
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED);

		/* Check enable state. */
		if (!deviceEnabled)
			throw new JposException(JposConst.JPOS_E_DISABLED);

		/* Check capability. */
		if (!deviceClass.capRecPresent)
			throw new JposException(JposConst.JPOS_E_ILLEGAL);

		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : End setRecLineHeight()");
			} else {
				print_writer.println(toDay + " POSPrinter : End setRecLineHeight()");
			}
		}
	}

	public synchronized int getRecLineSpacing() throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called getRecLineSpacing()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called getRecLineSpacing()");
			}
		}

		return dotsToMapMode(deviceClass.getRecLineSpacing(),
				deviceClass.recDotHeight);
	}

	/**
	 * Converted to dots with recDotHeight before deviceClass stores it. In PTR_MM_DOTS the value
	 * passes through unchanged.
	 */
	public synchronized void setRecLineSpacing(int recLineSpacing)
			throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Start setRecLineSpacing()");
			} else {
				print_writer.println(toDay + " POSPrinter : Start setRecLineSpacing()");
			}
		}

		/* Device not claimed. */
		if (!claimed)
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED);

		/* Check enable state. */
		if (!deviceEnabled)
			throw new JposException(JposConst.JPOS_E_DISABLED);

		/* Check capability. */
		if (!deviceClass.capRecPresent)
			throw new JposException(JposConst.JPOS_E_ILLEGAL);

		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : End setRecLineSpacing()");
			} else {
				print_writer.println(toDay + " POSPrinter : End setRecLineSpacing()");
			}
		}

		deviceClass.setRecLineSpacing(mapModeToDots(recLineSpacing,
				deviceClass.recDotHeight));
	}

	/**
	 * getCapRecPapercut writes its own trace line as well. With a cutter the cut distance is
	 * returned, otherwise the tear bar distance.
	 */
	public synchronized int getRecLinesToPaperCut() throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called getRecLinesToPaperCut()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called getRecLinesToPaperCut()");
			}
		}

		if (this.getCapRecPapercut()) {
			return deviceClass.getRecLinesToPaperCut();
		} else {
			return deviceClass.getRecLinesToTearBar();
		}
	}

	/**
	 * Returned without conversion, because setMapMode writes it in the units of the mode it
	 * selects.
	 */
	public synchronized int getRecLineWidth() throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called getRecLineWidth()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called getRecLineWidth()");
			}
		}

		return deviceClass.recLineWidth;
	}

	public synchronized boolean getRecNearEnd() throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called getRecNearEnd()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called getRecNearEnd()");
			}
		}

		return statusControl.getRecNearEnd();
	}

	/**
	 * Both sideways limits are fixed at 0.
	 */
	public int getRecSidewaysMaxChars() throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called getRecSidewaysMaxChars()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called getRecSidewaysMaxChars()");
			}
		}
		return 0;
	}

	public int getRecSidewaysMaxLines() throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called getRecSidewaysMaxLines()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called getRecSidewaysMaxLines()");
			}
		}
		return 0;
	}

	public int getRotateSpecial() throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called getRotateSpecial()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called getRotateSpecial()");
			}
		}
		return deviceClass.rotateSpecial;
	}

	/**
	 * Throws JPOS_E_ILLEGAL after the trace line for every value. getRotateSpecial still reports
	 * the deviceClass value.
	 */
	public void setRotateSpecial(int rotateSpecial) throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called setRotateSpecial()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called setRotateSpecial()");
			}
		}
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	/**
	 * The insertion and removal methods write a trace line only; timeout is not read.
	 */
	public synchronized void beginInsertion(int timeout) throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called beginInsertion()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called beginInsertion()");
			}
		}
	}

	public synchronized void beginRemoval(int timeout) throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called beginRemoval()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called beginRemoval()");
			}
		}
	}

	/**
	 * Builds a two-byte command, then writes it at once or queues it in the open transaction. Only
	 * PTR_CP_FULLCUT selects ESC i; every other percentage, 0 to 99 or out of range, selects ESC m
	 * without validation.
	 */
	public synchronized void cutPaper(int percentage) throws JposException {
		byte[] bCommand = new byte[2];
		if (percentage == PTR_CP_FULLCUT) {
			bCommand[0] = (byte) (0x1B); // ESC
			bCommand[1] = (byte) (0x69); // i
		} else {
			bCommand[0] = (byte) (0x1B); // ESC
			bCommand[1] = (byte) (0x6D); // m
		}

		int printerbusy = 0;
		int busy = 0;
		long sleeptime = 10;

		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called cutPaper()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called cutPaper()");
			}
		}

		// Outside a transaction the command is written at once. A queued command raises no output
		// ID until transactionPrint sends it.
		if (nTransactionStatus != PTR_TP_TRANSACTION) {
			if (asyncMode) {
				try {
					// The same low-nibble gate as directIO: any of the four low status bits
					// refuses the cut before anything is written.
					busy = jposSettings.PrinterStatus;
					busy = busy & 0x000f;
					if (busy > 0) {
						printerbusy = 1;
						throw new JposException(JPOS_E_ILLEGAL);
					} else if (printerbusy == 0) {
						// Printer is not busy, so write data to the port
						if (jNativeCommonPort.writeData(bCommand,
								bCommand.length, sleeptime) == 0) {
							throw new JposException(JPOS_E_ILLEGAL);
						} else {

							// Raised in async and sync mode alike, and the OutputCompleteEvent
							// carries the new ID.
							jposSettings.incrementOutputID();
							eventControl
									.setOutputCompleteEventQueue(jposSettings
											.getOutputID());
						}
					}
				} catch (JposException e) {
					throw e;
				} catch (Exception e) {
					// The busy and write errors thrown just above reach the caller as they are;
					// any other failure becomes JPOS_E_NOSERVICE with the original exception
					// attached as its cause.
					throw new JposException(JPOS_E_NOSERVICE,
							"Can not instantiate device class.", e);
				}
			} else {
				try {
					// Check printer status
					busy = jposSettings.PrinterStatus;
					busy = busy & 0x000f;
					if (busy > 0) {
						// Printer is busy
						printerbusy = 1;
						throw new JposException(JPOS_E_ILLEGAL);
					} else if (printerbusy == 0) {
						// Printer is not busy, so write data to the port
						if (jNativeCommonPort.writeData(bCommand,
								bCommand.length, sleeptime) == 0) {
							throw new JposException(JPOS_E_ILLEGAL);
						} else {

							jposSettings.incrementOutputID();
							eventControl
									.setOutputCompleteEventQueue(jposSettings
											.getOutputID());
						}
					}
				} catch (JposException e) {
					throw e;
				} catch (Exception e) {
					throw new JposException(JPOS_E_NOSERVICE,
							"Can not instantiate device class.", e);
				}
			}
		} else {
			// inside a transaction the command is queued
			vTransactionVector.add(bCommand);
		}

	}

	public synchronized void endInsertion() throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called endInsertion()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called endInsertion()");
			}
		}
	}

	public synchronized void endRemoval() throws JposException {
		if (jposSettings.traceFlag == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called endRemoval()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called endRemoval()");
			}
		}
	}

    /**
     * Validates station and symbology, converts the width to dots and takes one of two paths.
     * Codes 80 to 82 build GS ( k sequences for two-dimensional codes. Every other code builds a
     * 16-byte header for module width, height, text position and alignment, then sends header and
     * data as one encoded string. In a transaction everything is queued; otherwise it is written
     * and an OutputCompleteEvent is queued.
     */
    public synchronized void printBarCode(int station, String data, int symbology, int height, int width, int alignment, int textPosition) throws JposException {
        int moduleWidth = 0;
        int symbology2 = 0;
        long wei = 0;
        long hei = 0;
        int bestModule = 2;
        int multiply = 0;
        // True only for Code 128 Parsed in code set C mode. It makes the sender pack digit pairs
        // and use a different GS k header.
        boolean CodeSet = false;
        int breakLoop = 0;

        // String forms of the arguments, used only by the Debug trace below.
        String symbology_ = String.valueOf(symbology);
        String height_ = String.valueOf(height);
        String width_ = String.valueOf(width);
        String alignment_ = String.valueOf(alignment);
        String textPosition_ = String.valueOf(textPosition);

        // This trace follows jposSettings.Debug, not traceFlag.
        if (jposSettings.Debug == 1) {
            print_writer.println("POSPrinter : printBarCode=" + data);
            print_writer.println("POSPrinter : symbology_=" + symbology_);

            print_writer.println("POSPrinter : height_=" + height_);
            print_writer.println("POSPrinter : width_=" + width_);

            print_writer.println("POSPrinter : alignment_=" + alignment_);
            print_writer.println("POSPrinter : textPosition_=" + textPosition_);

        }

        // getCapSlpPresent and getCapSlpBarCode return false, so PTR_S_SLIP fails here, as does
        // any station other than the receipt.
        switch (station) {
            case PTR_S_RECEIPT:
                if (!getCapRecPresent()) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }
                if (!getCapRecBarCode()) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }
                break;
            case PTR_S_SLIP:
                if (!getCapSlpPresent()) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }
                if (!getCapSlpBarCode()) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }
                break;
            default:
                throw new JposException(JPOS_E_ILLEGAL);
        }

        // width and recLineWidth are both in the current map-mode units. After
        // setMapMode(PTR_MM_DOTS) recLineWidth is 512, so a width of 600 fails here.
        // Two-dimensional codes pass their width argument through the same test, although it is
        // sent later as a raw byte.
        if (width > deviceClass.recLineWidth) {
            throw new JposException(JPOS_E_ILLEGAL);
        }

        // symbology2 is the printer's bar code system code (GS k m); 0x4A marks Code 128 in code set C
        switch (symbology) {
            case PTR_BCS_UPCA:
                symbology2 = 0x41;
                break;
            case PTR_BCS_UPCE:
                symbology2 = 0x42;
                break;
            case PTR_BCS_JAN8:
                symbology2 = 0x44;
                break;
            case PTR_BCS_JAN13:
                symbology2 = 0x43;
                break;
            case PTR_BCS_TF:
            case PTR_BCS_UPCA_S:
            case PTR_BCS_UPCE_S:
            case PTR_BCS_UPCD1:
            case PTR_BCS_UPCD2:
            case PTR_BCS_UPCD3:
            case PTR_BCS_UPCD4:
            case PTR_BCS_UPCD5:
            case PTR_BCS_EAN8_S:
            case PTR_BCS_EAN13_S:
            case PTR_BCS_EAN128:
            case PTR_BCS_OCRA:
            case PTR_BCS_OCRB:
            case PTR_BCS_OTHER:
                break;
            case PTR_BCS_ITF:
                symbology2 = 0x46;
                break;
            case PTR_BCS_Codabar:
                symbology2 = 0x47;
                break;
            case PTR_BCS_Code39:
                symbology2 = 0x45;
                break;
            case PTR_BCS_Code93:
                symbology2 = 0x48;
                break;
            case PTR_BCS_Code128:
                symbology2 = 0x49;
                CodeSet = false;
                break;
            case PTR_BCS_Code128_Parsed:
                // When the Code128 setting is 1, Parsed data is handled exactly like plain Code
                // 128. Otherwise it switches to code set C with digit-pair packing.
                if (this.jposSettings.Code128 == 1) {
                    symbology2 = 0x49;
                    CodeSet = false;
                    break;
                }
                symbology2 = 0x4A;
                CodeSet = true;
                break;
            // The RSS symbologies fail with the NotSupported message instead of BadParameter.
            case PTR_BCS_RSS14:
                throw new JposException(JPOS_E_ILLEGAL, ptrResources.getString("NotSupported"));
            case PTR_BCS_RSS_EXPANDED:
                throw new JposException(JPOS_E_ILLEGAL, ptrResources.getString("NotSupported"));
            case PTR_BCS_PDF417:
                symbology2 = 0x50;
                break;
            case PTR_BCS_MAXICODE:
                symbology2 = 0x51;
                break;
            // Code 203 maps to 0x52, which the two-dimensional switch below builds as a QR Code.
            case 203:
                symbology2 = 0x52;
                break;
            default:
                throw new JposException(JPOS_E_ILLEGAL, ptrResources.getString("BadParameter"));
        }

        // Only the width is converted here, and wei is in dots. The three formulas agree: 2880
        // twips, 2000 thousandths of an inch and 5080 hundredths of a millimetre each give
        // (int)(360.28 + 0.5) = 360 dots.
        if (getMapMode() == PTR_MM_DOTS) //DOT Dimensions
        {
            wei = width;
        } else if (getMapMode() == PTR_MM_TWIPS)//twips (1/1440 inch)
        {
            wei = (long) (((double) width / 1440.0 * 25.4 / 0.141) + 0.5);
        } else if (getMapMode() == PTR_MM_ENGLISH)//English Dimensions (0.001 inch)
        {
            wei = (long) (((double) width * 0.0254 / 0.141) + 0.5);
        } else if (getMapMode() == PTR_MM_METRIC)//Metric Dimensions (0.01 mm)
        {
            wei = (long) (((double) width * 0.01 / 0.141) + 0.5);
        }

        // Codes 0x50 to 0x52 (80 to 82) take the two-dimensional path further down; every other
        // code builds the one-dimensional header here.
        if (symbology2 <= 79 || symbology2 >= 83) {
            // one-dimensional bar codes: choose the module width that best fills the requested width
            if (symbology2 == 0x41) //UPC-A
            {
                // UPC-A takes 11 or 12 characters. The module width rises with wei in steps, so a
                // wei of 300 gives module 3 and 500 gives module 5.
                if (data.length() > 12 || data.length() < 11) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }

                int module;
                if (wei < 285) {
                    module = 2;
                } else if (wei < 380) {
                    module = 3;
                } else if (wei < 475) {
                    module = 4;
                } else {
                    module = 5;
                }
                moduleWidth = module;
            } else if (symbology2 == 0x42) //UPC-E
            {
                // UPC-E data must start with "0" and hold 11 or 12 characters. Its thresholds are
                // inclusive: a wei of 154 still gives module 3, and 155 gives 4.
                if (!data.startsWith("0")) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }
                if (data.length() > 12 || data.length() < 11) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }

                int module;
                if (wei <= 66) {
                    module = 2;
                } else if (wei <= 154) {
                    module = 3;
                } else if (wei <= 205) {
                    module = 4;
                } else if (wei <= 256) {
                    module = 5;
                } else {
                    module = 6;
                }
                moduleWidth = module;
            } else if (symbology2 == 0x43) //JAN-13 (EAN-13)
            {
                // EAN-13 takes 12 or 13 characters and uses the same module steps as UPC-A.
                if (data.length() > 13 || data.length() < 12) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }

                int module;
                if (wei < 285) {
                    module = 2;
                } else if (wei < 380) {
                    module = 3;
                } else if (wei < 475) {
                    module = 4;
                } else {
                    module = 5;
                }
                moduleWidth = module;
            } else if (symbology2 == 0x44) //JAN-8 (EAN-8)
            {
                // EAN-8 takes 7 or 8 characters. A wei of 250 gives module 3, and 402 or more
                // gives module 6.
                if (data.length() > 8 || data.length() < 7) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }

                int module;
                if (wei < 201) {
                    module = 2;
                } else if (wei < 268) {
                    module = 3;
                } else if (wei < 335) {
                    module = 4;
                } else if (wei < 402) {
                    module = 5;
                } else {
                    module = 6;
                }
                moduleWidth = module;
            } else if (symbology2 == 0x45)//Code-39
            {
                // At most 15 characters. Each module width from 2 to 6 has a per-symbol dot cost,
                // and the loop keeps the fitting candidate with the least left over, which is the
                // widest that fits because wider modules use more dots. Example: "ABC" gives
                // symbolCount 5; at wei 360 modules 2, 3 and 4 need 151, 233 and 320 dots and
                // module 5 needs 427, so module 4 wins with 40 spare.
                if (data.length() > 15) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }

                int symbolCount = data.length() + 2;
                long rest = 9999;
                for (int i = 2; i <= 6; i++) {
                    if ((i == 6) && ((int) (102.4 * symbolCount + 0.5) <= wei) && (rest > (int) (wei - 102.4 * symbolCount + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (102.4 * symbolCount + 0.5);
                        multiply = 1;
                    }

                    if ((i == 5) && ((int) (85.333 * symbolCount + 0.5) <= wei) && (rest > (int) (wei - 85.333 * symbolCount + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (85.333 * symbolCount + 0.5);
                        multiply = 1;
                    }

                    if ((i == 4) && (64 * symbolCount <= wei) && (rest > wei - 64 * symbolCount)) {
                        bestModule = i;
                        rest = wei - 64 * symbolCount;
                        multiply = 1;
                    }

                    if ((i == 3) && ((int) (46.545 * symbolCount + 0.5) <= wei) && (rest > (int) (wei - 46.545 * symbolCount + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (46.545 * symbolCount + 0.5);
                        multiply = 1;
                    }

                    if ((i == 2) && ((int) (30.118 * symbolCount + 0.5) <= wei) && (rest > (int) (wei - 30.118 * symbolCount + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (30.118 * symbolCount + 0.5);
                        multiply = 1;
                    }
                }

                // When no module fits, as with long data in a narrow width, multiply stays 0 and
                // module 2 is used anyway.
                if (multiply != 0) {
                    moduleWidth = bestModule;
                } else {
                    moduleWidth = 2;
                }
            } else if (symbology2 == 0x46)//Interleaved 2 of 5
            {
                // Interleaved 2 of 5 needs an even length of at most 28 and sizes by the length
                // itself. Example: six digits at wei 360 need 110, 171, 219, 307 and 384 dots for
                // modules 2 to 6, so module 5 is chosen.
                if (data.length() > 28 || data.length() % 2 != 0) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }

                int length = data.length();
                long rest = 9999;
                for (int i = 2; i <= 6; i++) {
                    if ((i == 6) && (64 * length <= wei) && (rest > wei - 64 * length)) {
                        bestModule = i;
                        rest = wei - 64 * length;
                        multiply = 1;
                    }
                    if ((i == 5) && ((int) (51.2 * length + 0.5) <= wei) && (rest > (int) (wei - 51.2 * length + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (51.2 * length + 0.5);
                        multiply = 1;
                    }
                    if ((i == 4) && ((int) (36.571 * length + 0.5) <= wei) && (rest > (int) (wei - 36.571 * length + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (36.571 * length + 0.5);
                        multiply = 1;
                    }
                    if ((i == 3) && ((int) (28.444 * length + 0.5) <= wei) && (rest > (int) (wei - 28.444 * length + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (28.444 * length + 0.5);
                        multiply = 1;
                    }
                    if ((i == 2) && ((int) (18.286 * length + 0.5) <= wei) && (rest > (int) (wei - 18.286 * length + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (18.286 * length + 0.5);
                        multiply = 1;
                    }
                }

                if (multiply != 0) {
                    moduleWidth = bestModule;
                } else {
                    moduleWidth = 2;
                }
            } else if (symbology2 == 0x47) //CODABAR
            {
                if (data.length() > 22) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }

                // Codabar sizes by the plain length. Example: five characters at wei 360 need 116,
                // 183, 233, 284 and 366 dots for modules 2 to 6, so module 5 wins with 76 spare.
                int length = data.length();
                long rest = 9999;
                for (int i = 2; i <= 6; i++) {
                    if ((i == 6) && ((int) (73.143 * length + 0.5) <= wei) && (rest > (int) (wei - 73.143 * length + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (73.143 * length + 0.5);
                        multiply = 1;
                    }
                    if ((i == 5) && ((int) (56.889 * length + 0.5) <= wei) && (rest > (int) (wei - 56.889 * length + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (56.889 * length + 0.5);
                        multiply = 1;
                    }
                    if ((i == 4) && ((int) (46.545 * length + 0.5) <= wei) && (rest > (int) (wei - 46.545 * length + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (46.545 * length + 0.5);
                        multiply = 1;
                    }
                    if ((i == 3) && ((int) (36.571 * length + 0.5) <= wei) && (rest > (int) (wei - 36.571 * length + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (36.571 * length + 0.5);
                        multiply = 1;
                    }
                    if ((i == 2) && ((int) (23.273 * length + 0.5) <= wei) && (rest > (int) (wei - 23.273 * length + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (23.273 * length + 0.5);
                        multiply = 1;
                    }
                }

                if (multiply != 0) {
                    moduleWidth = bestModule;
                } else {
                    moduleWidth = 2;
                }
            } else if (symbology2 == 0x48) //CODE-93
            {
                if (data.length() > 22) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }

                // Code 93 sizes by length + 2. Example: "ABC" at wei 360 needs 107, 171, 233 and
                // 320 dots for modules 2 to 5 and 427 for module 6, so module 5 is chosen.
                int symbolCount = data.length() + 2;
                long rest = 9999;
                for (int i = 2; i <= 6; i++) {
                    if ((i == 6) && ((int) (85.333 * symbolCount + 0.5) <= wei) && (rest > (int) (wei - 85.333 * symbolCount + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (85.333 * symbolCount + 0.5);
                        multiply = 1;
                    }
                    if ((i == 5) && (64 * symbolCount <= wei) && (rest > wei - 64 * symbolCount)) {
                        bestModule = i;
                        rest = wei - 64 * symbolCount;
                        multiply = 1;
                    }
                    if ((i == 4) && ((int) (46.545 * symbolCount + 0.5) <= wei) && (rest > (int) (wei - 46.545 * symbolCount + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (46.545 * symbolCount + 0.5);
                        multiply = 1;
                    }
                    if ((i == 3) && ((int) (34.133 * symbolCount + 0.5) <= wei) && (rest > (int) (wei - 34.133 * symbolCount + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (34.133 * symbolCount + 0.5);
                        multiply = 1;
                    }
                    if ((i == 2) && ((int) (21.333 * symbolCount + 0.5) <= wei) && (rest > (int) (wei - 21.333 * symbolCount + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (21.333 * symbolCount + 0.5);
                        multiply = 1;
                    }
                }

                if (multiply != 0) {
                    moduleWidth = bestModule;
                } else {
                    moduleWidth = 2;
                }
            } else if (symbology2 == 0x49) //Code-128
            {
                int coder128 = 0;

                // Data without the configured code set A marker gets the literal "{A" in front, so
                // the sizing and the GS k length byte both count those two characters: "ABC"
                // becomes "{AABC" with length 5.
                if (data.indexOf(this.jposSettings.Code128A, 0) == -1) {
                    data = "{A" + data;
                    coder128++;
                }

                int stencil = 0;
                while (stencil < data.length()) {
                    stencil = data.indexOf(this.jposSettings.Code128A, stencil);
                    if (stencil == -1) {
                        break;
                    }
                    stencil += 2;
                    coder128++;
                }

                int stencilB = 0;
                while (stencilB < data.length()) {
                    stencilB = data.indexOf(this.jposSettings.Code128B, stencilB);
                    if (stencilB == -1) {
                        break;
                    }
                    stencilB += 2;
                    coder128++;
                }

                // Example: length 5 at wei 360 fits modules 2, 3 and 4 at 128, 213 and 320 dots,
                // while module 5 needs 427, so module 4 is used.
                int length = data.length();
                long rest = 9999;
                for (int i = 2; i <= 6; i++) {

                    if ((i == 6) && (128 * length <= wei) && (rest > wei - 128 * length)) {
                        bestModule = i;
                        rest = wei - 128 * length;
                        multiply = 1;
                    }
                    if ((i == 5) && ((int) (85.333 * length + 0.5) <= wei) && (rest > (int) (wei - 85.333 * length + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (85.333 * length + 0.5);
                        multiply = 1;
                    }
                    if ((i == 4) && (64 * length <= wei) && (rest > wei - 64 * length)) {
                        bestModule = i;
                        rest = wei - 64 * length;
                        multiply = 1;
                    }
                    if ((i == 3) && ((int) (42.667 * length + 0.5) <= wei) && (rest > (int) (wei - 42.667 * length + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (42.667 * length + 0.5);
                        multiply = 1;
                    }
                    if ((i == 2) && ((int) (25.6 * length + 0.5) <= wei) && (rest > (int) (wei - 25.6 * length + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (25.6 * length + 0.5);
                        multiply = 1;
                    }
                }

                if (multiply != 0) {
                    moduleWidth = bestModule;
                } else {
                    moduleWidth = 2;
                }
            } else if (symbology2 == 0x4A) //Code-128 code set C
            {
                int coder128 = 0;

                // Without the configured code set C marker, "{C" is put in front. Example:
                // "123456" becomes "{C123456", length 8, so symbolCount below is 3.
                if (data.indexOf(this.jposSettings.Code128C, 0) == -1) {
                    data = "{C" + data;
                    coder128++;
                }

                // two digits per symbol, minus the code set prefix
                int symbolCount = data.length() / 2 - 1;

                // Example: symbolCount 3 at wei 360 fits modules 2 to 5 at 77, 128, 192 and 256
                // dots, while module 6 needs 384, so module 5 is chosen.
                long rest = 9999;
                for (int i = 2; i <= 6; i++) {

                    if ((i == 6) && (128 * symbolCount <= wei) && (rest > wei - 128 * symbolCount)) {
                        bestModule = i;
                        rest = wei - 128 * symbolCount;
                        multiply = 1;
                    }
                    if ((i == 5) && ((int) (85.333 * symbolCount + 0.5) <= wei) && (rest > (int) (wei - 85.333 * symbolCount + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (85.333 * symbolCount + 0.5);
                        multiply = 1;
                    }
                    if ((i == 4) && (64 * symbolCount <= wei) && (rest > wei - 64 * symbolCount)) {
                        bestModule = i;
                        rest = wei - 64 * symbolCount;
                        multiply = 1;
                    }
                    if ((i == 3) && ((int) (42.667 * symbolCount + 0.5) <= wei) && (rest > (int) (wei - 42.667 * symbolCount + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (42.667 * symbolCount + 0.5);
                        multiply = 1;
                    }
                    if ((i == 2) && ((int) (25.6 * symbolCount + 0.5) <= wei) && (rest > (int) (wei - 25.6 * symbolCount + 0.5))) {
                        bestModule = i;
                        rest = wei - (int) (25.6 * symbolCount + 0.5);
                        multiply = 1;
                    }
                }

                if (multiply != 0) {
                    moduleWidth = bestModule;
                } else {
                    moduleWidth = 2;
                }
            }

            // Height is converted to dots, one dot is added, and the result is capped at 255 so
            // that it fits one byte. Example: 80 dots sends 81, and 1440 twips gives 180 + 1 =
            // 181.
            if (getMapMode() == PTR_MM_DOTS) //DOT Dimensions
            {
                hei = height + 1;
            } else if (getMapMode() == PTR_MM_TWIPS)//twips (1/1440 inch)
            {
                hei = (long) (((double) height / 1440.0 * 25.4 / 0.141) + 0.5) + 1;
            } else if (getMapMode() == PTR_MM_ENGLISH)//English Dimensions (0.001 inch)
            {
                hei = (long) (((double) height * 0.0254 / 0.141) + 0.5) + 1;
            } else if (getMapMode() == PTR_MM_METRIC)//Metric Dimensions (0.01 mm)
            {
                hei = (long) (((double) height * 0.01 / 0.141) + 0.5) + 1;
            }

            if (hei > 255) {
                hei = 255;
            }

            int heightDots = (int) hei;

            // PTR_BC_LEFT, PTR_BC_CENTER and PTR_BC_RIGHT become 48, 49 and 50, the characters
            // '0', '1' and '2' of the ESC a argument.
            int alignByte;
            switch (alignment) {
                case PTR_BC_RIGHT:
                    alignByte = 50;
                    break;
                case PTR_BC_CENTER:
                    alignByte = 49;
                    break;
                case PTR_BC_LEFT:
                    alignByte = 48;
                    break;
                default:
                    throw new JposException(JPOS_E_ILLEGAL, ptrResources.getString("BadParameter"));
            }

            // PTR_BC_TEXT_NONE, ABOVE and BELOW likewise become 48, 49 and 50. Any other value
            // fails before any bytes are built.
            int hri;
            switch (textPosition) {
                case PTR_BC_TEXT_BELOW:
                    hri = 50;
                    break;
                case PTR_BC_TEXT_ABOVE:
                    hri = 49;
                    break;
                case PTR_BC_TEXT_NONE:
                    hri = 48;
                    break;
                default:
                    throw new JposException(JPOS_E_ILLEGAL, ptrResources.getString("BadParameter"));
            }

            // The five commands below fill these 16 bytes exactly: four of three bytes with one
            // argument each, then the four-byte GS k with system and length.
            byteBuffer = new ByteBuffer(16);

            byte[] moduleWidthCommand = {29, 119, (byte) moduleWidth};
            byteBuffer.addData(moduleWidthCommand);

            byte[] heightCommand = {29, 104, (byte) heightDots};
            byteBuffer.addData(heightCommand);

            byte[] textPositionCommand = {29, 72, (byte) hri};
            byteBuffer.addData(textPositionCommand);

            byte[] alignmentCommand = {27, 97, (byte) alignByte};
            byteBuffer.addData(alignmentCommand);

            // For code set C the header carries system byte 73 and length data.length() / 2 + 1.
            // For "{C123456" that is 5: the two prefix characters plus three packed pairs.
            if (symbology2 == 0x4A && CodeSet) {
                byte[] barCodeCommand = {29, 107, 73, (byte) (data.length() / 2 + 1)};
                byteBuffer.addData(barCodeCommand);
            } else {
                byte[] barCodeCommand = {29, 107, (byte) symbology2, (byte) data.length()};
                byteBuffer.addData(barCodeCommand);
            }

            byte[] header = byteBuffer.getData();

            // The header is turned into a String so that it is encoded together with the data. Any
            // zero byte becomes the character '0' (0x30). Each byte is decoded through the code
            // page that encodes it below, so values of 0x80 and up (a height of 128 to 255 dots)
            // reach the printer unchanged.
            String out_data = "";
            String headerCP;
            try {
                // The code page is chosen the same way as elsewhere: Cp1252 for the ASCII set,
                // deviceClass.getCP() otherwise.
                headerCP = deviceClass.getCharacterSet() == PTR_CS_ASCII ? "Cp1252" : deviceClass.getCP();
                for (int i = 0; i < header.length; i++) {
                    if ((char) header[i] == '\0') {
                        out_data += '0';
                    } else {
                        out_data += new String(header, i, 1, headerCP);
                    }
                }
            } catch (Exception e) {
                throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
            }

            if (symbology2 == 0x4A && CodeSet) {
                byte[] dataBytes;
                try {
                    if (deviceClass.getCharacterSet() == PTR_CS_ASCII) {
                        dataBytes = data.getBytes("Cp1252");
                    } else {
                        dataBytes = data.getBytes(deviceClass.getCP());
                    }
                } catch (Exception e) {
                    throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
                }
                // code set C: every pair of digits is sent as one character, so an odd count is
                // refused
                if (dataBytes.length % 2 != 0) {
                    throw new JposException(JPOS_E_ILLEGAL, ptrResources.getString("BadParameter"));
                }
                // Pairs are read two bytes at a time. A pair starting with "{" is copied as its
                // two characters, and any other pair of digits becomes one character worth 0 to
                // 99. Example: "{C123456" becomes '{', 'C', 12, 34 and 56.
                for (int i = 0; i < dataBytes.length; i += 2) {
                    if (dataBytes[i] == '{') {
                        String prefix = out_data + (char) dataBytes[i];
                        out_data = prefix + (char) dataBytes[i + 1];
                    } else {
                        int pair = (dataBytes[i] - 48) * 10 + (dataBytes[i + 1] - 48);
                        out_data = out_data + (char) pair;
                    }
                }
            } else {
                // Other symbologies append the data unchanged, and the whole string is encoded
                // once below.
                out_data = out_data + data;
            }

            inputDatasize = out_data.length();

            // In a transaction the encoded string is queued as one chunk, and the method returns
            // without raising the output ID; transactionPrint sends it later.
            if (nTransactionStatus == PTR_TP_TRANSACTION) {
                try {
                    byte[] b1;
                    if (deviceClass.getCharacterSet() == PTR_CS_ASCII) {
                        b1 = out_data.getBytes("Cp1252");
                    } else {
                        b1 = out_data.getBytes(deviceClass.getCP());
                    }
                    vTransactionVector.add(b1);
                    return;
                } catch (Exception e) {
                    throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
                }
            }

            // Async and sync send the same bytes during this call. Both check the low four status
            // bits first, write the string, and raise the output ID only after a nonzero write.
            if (asyncMode) {
                try {
                    if ((this.jposSettings.PrinterStatus & 0xf) > 0) {
                        throw new JposException(JPOS_E_ILLEGAL);
                    }
                    if (breakLoop == 0) {
                        byte[] b1;
                        if (deviceClass.getCharacterSet() == PTR_CS_ASCII) {
                            b1 = out_data.getBytes("Cp1252");
                        } else {
                            b1 = out_data.getBytes(deviceClass.getCP());
                        }
                        if (jNativeCommonPort.writeData(b1, inputDatasize, 10L) == 0) {
                            throw new JposException(JPOS_E_ILLEGAL);
                        }
                        this.jposSettings.incrementOutputID();
                        eventControl.setOutputCompleteEventQueue(this.jposSettings.getOutputID());
                        return;
                    }
                    return;
                } catch (JposException e) {
                    throw e;
                } catch (Exception e) {
                    throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
                }
            }

            try {
                if ((this.jposSettings.PrinterStatus & 0xf) > 0) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }
                if (breakLoop == 0) {
                    byte[] b1;
                    if (deviceClass.getCharacterSet() == PTR_CS_ASCII) {
                        b1 = out_data.getBytes("Cp1252");
                    } else {
                        b1 = out_data.getBytes(deviceClass.getCP());
                    }
                    if (jNativeCommonPort.writeData(b1, inputDatasize, 10L) == 0) {
                        throw new JposException(JPOS_E_ILLEGAL);
                    }
                    this.jposSettings.incrementOutputID();
                    eventControl.setOutputCompleteEventQueue(this.jposSettings.getOutputID());
                    return;
                }
                return;
            } catch (JposException e) {
                throw e;
            } catch (Exception e) {
                throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
            }
        }

        // two-dimensional bar codes (GS ( k commands)
        byte[] alignCommand = new byte[3];
        byte[] settingCommand1 = new byte[8];
        byte[] settingCommand2 = new byte[8];
        byte[] storeCommand = new byte[8];
        byte[] printCommand = new byte[8];
        byte[] settingCommand3 = new byte[8];

        // Alignment is validated again for the two-dimensional path. Height and width are not
        // converted from map-mode units here and go into the commands as raw bytes.
        int alignByte;
        switch (alignment) {
            case PTR_BC_RIGHT:
                alignByte = 50;
                break;
            case PTR_BC_CENTER:
                alignByte = 49;
                break;
            case PTR_BC_LEFT:
                alignByte = 48;
                break;
            default:
                throw new JposException(JPOS_E_ILLEGAL, ptrResources.getString("BadParameter"));
        }

        switch (symbology2) {
            case 0x50: //PDF417
            {
                // stored data length plus the three parameter bytes
                long storeLength = data.length() + 3;
                alignCommand[0] = 27;
                alignCommand[1] = 97;
                alignCommand[2] = (byte) alignByte;
                settingCommand1[0] = 29;
                settingCommand1[1] = 40;
                settingCommand1[2] = 107;
                settingCommand1[3] = 3;
                settingCommand1[4] = 0;
                settingCommand1[5] = 48;
                settingCommand1[6] = 65;
                // height and width are cast straight to bytes, so values above 255 keep only their
                // low eight bits. settingCommand3 always carries 2 as its argument.
                settingCommand1[7] = (byte) height;
                settingCommand2[0] = 29;
                settingCommand2[1] = 40;
                settingCommand2[2] = 107;
                settingCommand2[3] = 3;
                settingCommand2[4] = 0;
                settingCommand2[5] = 48;
                settingCommand2[6] = 67;
                settingCommand2[7] = (byte) width;
                settingCommand3[0] = 29;
                settingCommand3[1] = 40;
                settingCommand3[2] = 107;
                settingCommand3[3] = 3;
                settingCommand3[4] = 0;
                settingCommand3[5] = 48;
                settingCommand3[6] = 68;
                settingCommand3[7] = 2;
                storeCommand[0] = 29;
                storeCommand[1] = 40;
                storeCommand[2] = 107;
                // The store length goes out low byte first, then high byte. 300 characters give
                // 303, sent as 47 and 1.
                storeCommand[3] = (byte) (storeLength % 256L);
                storeCommand[4] = (byte) (storeLength / 256L);
                storeCommand[5] = 48;
                storeCommand[6] = 80;
                storeCommand[7] = 48;
                printCommand[0] = 29;
                printCommand[1] = 40;
                printCommand[2] = 107;
                printCommand[3] = 3;
                printCommand[4] = 0;
                printCommand[5] = 48;
                printCommand[6] = 81;
                printCommand[7] = 48;
                // Outside a transaction the alignment, the three setting commands and the store
                // header are written first. The data bytes and the print command follow in the
                // steps below.
                if (nTransactionStatus != PTR_TP_TRANSACTION) {
                    if (asyncMode) {
                        try {
                            if ((this.jposSettings.PrinterStatus & 0xf) > 0) {
                                throw new JposException(JPOS_E_ILLEGAL);
                            }
                            if (breakLoop != 0) {
                                return;
                            }
                            // Only the last of these five writes has its result checked.
                            jNativeCommonPort.writeData(alignCommand, 3, 10L);
                            jNativeCommonPort.writeData(settingCommand1, 8, 10L);
                            jNativeCommonPort.writeData(settingCommand2, 8, 10L);
                            jNativeCommonPort.writeData(settingCommand3, 8, 10L);
                            if (jNativeCommonPort.writeData(storeCommand, 8, 10L) == 0) {
                                throw new JposException(JPOS_E_ILLEGAL);
                            }
                        } catch (JposException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
                        }
                    } else {
                        try {
                            if ((this.jposSettings.PrinterStatus & 0xf) > 0) {
                                throw new JposException(JPOS_E_ILLEGAL);
                            }
                            if (breakLoop != 0) {
                                return;
                            }
                            jNativeCommonPort.writeData(alignCommand, 3, 10L);
                            jNativeCommonPort.writeData(settingCommand1, 8, 10L);
                            jNativeCommonPort.writeData(settingCommand2, 8, 10L);
                            jNativeCommonPort.writeData(settingCommand3, 8, 10L);
                            if (jNativeCommonPort.writeData(storeCommand, 8, 10L) == 0) {
                                throw new JposException(JPOS_E_ILLEGAL);
                            }
                        } catch (JposException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
                        }
                    }
                } else {
                    // In a transaction the same five commands are queued, and the data bytes and
                    // the print command are added after them below.
                    try {
                        vTransactionVector.add(alignCommand);
                        vTransactionVector.add(settingCommand1);
                        vTransactionVector.add(settingCommand2);
                        vTransactionVector.add(settingCommand3);
                        vTransactionVector.add(storeCommand);
                    } catch (Exception e) {
                        throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
                    }
                }
                // The data is encoded like text, through Cp1252 for the ASCII set or through the
                // device code page otherwise.
                String out_data = data;
                inputDatasize = out_data.length();
                if (nTransactionStatus == PTR_TP_TRANSACTION) {
                    try {
                        byte[] b2;
                        if (deviceClass.getCharacterSet() == PTR_CS_ASCII) {
                            b2 = out_data.getBytes("Cp1252");
                        } else {
                            b2 = out_data.getBytes(deviceClass.getCP());
                        }
                        vTransactionVector.add(b2);
                        vTransactionVector.add(printCommand);
                        // break leaves the symbology switch, which ends the method; queued data
                        // raises no output ID.
                        break;
                    } catch (Exception e) {
                        throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
                    }
                }
                if (asyncMode) {
                    try {
                        if ((this.jposSettings.PrinterStatus & 0xf) > 0) {
                            throw new JposException(JPOS_E_ILLEGAL);
                        }
                        if (breakLoop == 0) {
                            byte[] b2;
                            if (deviceClass.getCharacterSet() == PTR_CS_ASCII) {
                                b2 = out_data.getBytes("Cp1252");
                            } else {
                                b2 = out_data.getBytes(deviceClass.getCP());
                            }
                            // The data write's result is not checked. The print command's result
                            // is, and the output ID is raised after it.
                            jNativeCommonPort.writeData(b2, inputDatasize, 10L);
                            if (jNativeCommonPort.writeData(printCommand, 8, 10L) == 0) {
                                throw new JposException(JPOS_E_ILLEGAL);
                            }
                            this.jposSettings.incrementOutputID();
                            eventControl.setOutputCompleteEventQueue(this.jposSettings.getOutputID());
                            break;
                        }
                        return;
                    } catch (JposException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
                    }
                }
                try {
                    if ((this.jposSettings.PrinterStatus & 0xf) > 0) {
                        throw new JposException(JPOS_E_ILLEGAL);
                    }
                    if (breakLoop == 0) {
                        byte[] b2;
                        if (deviceClass.getCharacterSet() == PTR_CS_ASCII) {
                            b2 = out_data.getBytes("Cp1252");
                        } else {
                            b2 = out_data.getBytes(deviceClass.getCP());
                        }
                        jNativeCommonPort.writeData(b2, inputDatasize, 10L);
                        if (jNativeCommonPort.writeData(printCommand, 8, 10L) == 0) {
                            throw new JposException(JPOS_E_ILLEGAL);
                        }
                        this.jposSettings.incrementOutputID();
                        eventControl.setOutputCompleteEventQueue(this.jposSettings.getOutputID());
                        break;
                    }
                    return;
                } catch (JposException e) {
                    throw e;
                } catch (Exception e) {
                    throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
                }
            }
            case 0x52: //QR Code
            {
                // stored data length plus the three parameter bytes
                long storeLength = data.length() + 3;
                byteBuffer = new ByteBuffer(27);
                alignCommand[0] = 27;
                alignCommand[1] = 97;
                alignCommand[2] = (byte) alignByte;
                settingCommand1[0] = 29;
                settingCommand1[1] = 40;
                settingCommand1[2] = 107;
                settingCommand1[3] = 3;
                settingCommand1[4] = 0;
                settingCommand1[5] = 49;
                settingCommand1[6] = 69;
                // The QR height is sent offset by 48, so a height of 3 goes out as the character
                // '3' (51).
                settingCommand1[7] = (byte) (height + 48);
                settingCommand2[0] = 29;
                settingCommand2[1] = 40;
                settingCommand2[2] = 107;
                settingCommand2[3] = 3;
                settingCommand2[4] = 0;
                settingCommand2[5] = 49;
                settingCommand2[6] = 67;
                settingCommand2[7] = (byte) width;
                // QR sends two setting commands before the store header, where PDF417 sends three.
                storeCommand[0] = 29;
                storeCommand[1] = 40;
                storeCommand[2] = 107;
                storeCommand[3] = (byte) (storeLength % 256L);
                storeCommand[4] = (byte) (storeLength / 256L);
                storeCommand[5] = 49;
                storeCommand[6] = 80;
                storeCommand[7] = 48;
                printCommand[0] = 29;
                printCommand[1] = 40;
                printCommand[2] = 107;
                printCommand[3] = 3;
                printCommand[4] = 0;
                printCommand[5] = 49;
                printCommand[6] = 81;
                printCommand[7] = 48;
                if (nTransactionStatus != PTR_TP_TRANSACTION) {
                    if (asyncMode) {
                        try {
                            if ((this.jposSettings.PrinterStatus & 0xf) > 0) {
                                throw new JposException(JPOS_E_ILLEGAL);
                            }
                            if (breakLoop != 0) {
                                return;
                            }
                            jNativeCommonPort.writeData(alignCommand, 3, 10L);
                            jNativeCommonPort.writeData(settingCommand1, 8, 10L);
                            jNativeCommonPort.writeData(settingCommand2, 8, 10L);
                            if (jNativeCommonPort.writeData(storeCommand, 8, 10L) == 0) {
                                throw new JposException(JPOS_E_ILLEGAL);
                            }
                        } catch (JposException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
                        }
                    } else {
                        try {
                            if ((this.jposSettings.PrinterStatus & 0xf) > 0) {
                                throw new JposException(JPOS_E_ILLEGAL);
                            }
                            if (breakLoop != 0) {
                                return;
                            }
                            jNativeCommonPort.writeData(alignCommand, 3, 10L);
                            jNativeCommonPort.writeData(settingCommand1, 8, 10L);
                            jNativeCommonPort.writeData(settingCommand2, 8, 10L);
                            if (jNativeCommonPort.writeData(storeCommand, 8, 10L) == 0) {
                                throw new JposException(JPOS_E_ILLEGAL);
                            }
                        } catch (JposException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
                        }
                    }
                } else {
                    try {
                        vTransactionVector.add(alignCommand);
                        vTransactionVector.add(settingCommand1);
                        vTransactionVector.add(settingCommand2);
                        vTransactionVector.add(storeCommand);
                    } catch (Exception e) {
                        throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
                    }
                }
                // The rest mirrors the PDF417 case: queued in a transaction, otherwise data then
                // print command, with the output ID raised after the print command is written.
                String out_data = data;
                inputDatasize = out_data.length();
                if (nTransactionStatus == PTR_TP_TRANSACTION) {
                    try {
                        byte[] b2;
                        if (deviceClass.getCharacterSet() == PTR_CS_ASCII) {
                            b2 = out_data.getBytes("Cp1252");
                        } else {
                            b2 = out_data.getBytes(deviceClass.getCP());
                        }
                        vTransactionVector.add(b2);
                        vTransactionVector.add(printCommand);
                        break;
                    } catch (Exception e) {
                        throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
                    }
                }
                if (asyncMode) {
                    try {
                        if ((this.jposSettings.PrinterStatus & 0xf) > 0) {
                            throw new JposException(JPOS_E_ILLEGAL);
                        }
                        if (breakLoop == 0) {
                            byte[] b2;
                            if (deviceClass.getCharacterSet() == PTR_CS_ASCII) {
                                b2 = out_data.getBytes("Cp1252");
                            } else {
                                b2 = out_data.getBytes(deviceClass.getCP());
                            }
                            jNativeCommonPort.writeData(b2, inputDatasize, 10L);
                            if (jNativeCommonPort.writeData(printCommand, 8, 10L) == 0) {
                                throw new JposException(JPOS_E_ILLEGAL);
                            }
                            this.jposSettings.incrementOutputID();
                            eventControl.setOutputCompleteEventQueue(this.jposSettings.getOutputID());
                            break;
                        }
                        return;
                    } catch (JposException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
                    }
                }
                try {
                    if ((this.jposSettings.PrinterStatus & 0xf) > 0) {
                        throw new JposException(JPOS_E_ILLEGAL);
                    }
                    if (breakLoop == 0) {
                        byte[] b2;
                        if (deviceClass.getCharacterSet() == PTR_CS_ASCII) {
                            b2 = out_data.getBytes("Cp1252");
                        } else {
                            b2 = out_data.getBytes(deviceClass.getCP());
                        }
                        jNativeCommonPort.writeData(b2, inputDatasize, 10L);
                        if (jNativeCommonPort.writeData(printCommand, 8, 10L) == 0) {
                            throw new JposException(JPOS_E_ILLEGAL);
                        }
                        this.jposSettings.incrementOutputID();
                        eventControl.setOutputCompleteEventQueue(this.jposSettings.getOutputID());
                        break;
                    }
                    return;
                } catch (JposException e) {
                    throw e;
                } catch (Exception e) {
                    throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
                }
            }
            default:
                break;
        }

    }

    private int doWidthCalc(int charType, int charWidth, int asianFont) {
        return 1;
    }

    /**
     * Converts a value given in the current map mode, falling back to dot mode
     * when the map mode cannot be read.
     */
    private int convertByMapMode(int dots, double inch10)
        throws POSPrinterException {
        int converted = 0;
        int cur = PTR_MM_DOTS;

        try {
            cur = getMapMode();
        } catch (JposException e) {
        }

        // TWIPS multiplies by 0.0176389, the millimetres in one twip (25.4 / 1440). ENGLISH and
        // METRIC multiply by 0.0254 and 0.01, the millimetres in one unit. Example with inch10
        // 0.125: 100 in TWIPS gives (int)(1.764 / 0.125) = 14.
        switch (cur) {
        case PTR_MM_DOTS:
            converted = dots;
            break;

        case PTR_MM_TWIPS:
            converted = (int) (0.017638888888888888 * dots / inch10);
            break;

        case PTR_MM_ENGLISH:
            converted = (int) (0.0254 * dots / inch10);
            break;

        case PTR_MM_METRIC:
            converted = (int) (0.01 * dots / inch10);
            break;

        default:
            // A map mode outside the four known ones throws POSPrinterException with code 0.
            throw new POSPrinterException(0);
        }

        return converted;
    }

    /**
     * Checks bar code data by type without sending anything. Null or empty data, and any type not
     * listed, give false. The length limits are inclusive, and the numeric types also require
     * every byte to be a digit.
     */
    private boolean checkBarCodeDataValidity(String data, int barCodeType)
        throws POSPrinterException {
        if ((data == null) || (data.length() == 0)) {
            return false;
        }

        int len = data.length();

        switch (barCodeType) {
        case PTR_BCS_UPCA: //condition : from 11 (min_len) to 12 (max_len) bytes, numeric only
            if ((len < 11) || (len > 12)) {
                return false;
            }

            return isNumeric(data);

        case PTR_BCS_UPCE: //condition : from 11 (min_len) to 12 (max_len) bytes, numeric only
            if ((len < 11) || (len > 12)) {
                return false;
            }

            return isNumeric(data);

        case PTR_BCS_EAN8: //EAN 8 = JAN 8, condition : from 7 (min_len) to 8 (max_len) bytes, numeric only

            if ((len < 7) || (len > 8)) {
                return false;
            }

            return isNumeric(data);

        case PTR_BCS_EAN13: //EAN 13 = JAN 13, condition: from 12 (min_len) to 13 (max_len) bytes, numeric only

            if ((len < 12) || (len > 13)) {
                return false;
            }

            return isNumeric(data);

        case PTR_BCS_ITF: //condition : from 1 (minlen) to 255 (maxlen) characters, even count, all numerics
            if ((len < 1) || (len > 255)) {
                return false;
            }

            if ((len % 2) != 0) {
                return false;
            }

            return isNumeric(data);

        case PTR_BCS_Codabar: //condition : from 1 (minlen) to 255 (maxlen) characters
                              // Codabar characters are numeric: 0-9, A, B, C, D, $, +, -, . , / , :
            if ((len < 1) || (len > 255)) {
                return false;
            }

            char ch;

            for (int i = 0; i < len; i++) {
                ch = data.charAt(i);

                // Character.isDigit also accepts digits from other scripts, unlike the byte test
                // in isNumeric. Only the uppercase letters A to D are allowed, so "a123a" fails.
                if (!(Character.isDigit(ch) || (ch == 'A') || (ch == 'B') ||
                        (ch == 'C') || (ch == 'D') || (ch == '$') ||
                        (ch == '+') || (ch == '-') || (ch == '.') ||
                        (ch == '/') || (ch == ':'))) {
                    return false;
                }
            }

            return true;

        case PTR_BCS_Code39: //Condition : from 1 (minlen) to 255 (maxlen) characters
                             //(numerics; A - Z; space; $; %; +; -; full stop; /; '*' at start or end)

            if ((len < 1) || (len > 255)) {
                return false;
            }

            char c;

            for (int i = 0; i < len; i++) {
                c = data.charAt(i);

                // '*' is allowed only as the first or last character, so "*AB*" passes and "A*B"
                // fails.
                if ((i == 0) || (i == (len - 1))) {
                    if (c == '*')
                        continue;
                }

                if (!((Character.isDigit(c)) || ((c >= 'A') && (c <= 'Z')) ||
                        (c == ' ') || (c == '$') || (c == '%') || (c == '+') ||
                        (c == '-') || (c == '.') || (c == '/'))) {
                    return false;
                }
            }

            return true;

        case PTR_BCS_Code93: //Condition : from 1 (minlen) to 255 (maxlen) characters, 7 - bit ASCII
            if ((len < 1) || (len > 255)) {
                return false;
            }

            char cc1;

            for (int i = 0; i < len; i++) {
                cc1 = data.charAt(i);

                // Code 93 and Code 128 accept any char from 0 to 0x7F. PDF417 below accepts up to
                // 0xFF and has no length limit.
                if (!((cc1 >= 0x0) && (cc1 <= 0x7F))) {
                    return false;
                }
            }

            return true;

        case PTR_BCS_Code128: //Condition : from 2 (minlen) to 255 (maxlen) characters, 7 - bit ASCII
            if ((len < 2) || (len > 255)) {
                return false;
            }

            char cc2;

            for (int i = 0; i < len; i++) {
                cc2 = data.charAt(i);

                if (!((cc2 >= 0x0) && (cc2 <= 0x7F))) {
                    return false;
                }
            }

            return true;

        case PTR_BCS_PDF417: //Condition : 8 - bit ASCII
            char cc3;

            for (int i = 0; i < len; i++) {
                cc3 = data.charAt(i);

                if (!((cc3 >= 0x0) && (cc3 <= 0xFF))) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Tests the bytes that getBytes() produces in the platform default charset, and each must be
     * '0' to '9'. "0123" passes and "12a" fails.
     */
    private boolean isNumeric(String data) {
        byte[] b = data.getBytes();

        for (int i = 0; i < b.length; i++) {
            if (!((0x30 <= b[i]) && (b[i] <= 0x39))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads a BMP file and prints it at once with the chosen alignment. Thermal classes send one
     * GS v 0 raster block; others send 8-dot bands with ESC *. It does not consult
     * nTransactionStatus, makes no claim or station check, and queues no OutputCompleteEvent.
     */
    public synchronized void printBitmap(int station, String fileName, int width,
            int alignment) throws JposException {
        int[] pixelValue = null;
        int nPad = 0;
        int nRemain = 0;
        int suppressBitmap = 0;
        int nWidth = 0;
        String lineFeed = "\n";
        int tempWidth = 0;
        int[] imgsize = new int[2];
        int nHByte = 0;
        int nLByte = 0;
        bitImage = new BMP();
        JaiImage = new SEWOOImage();

        // A null or empty file name skips everything and reaches the JPOS_E_ILLEGAL at the end of
        // the method.
        if ((fileName != null) && (fileName.length() != 0)) {
            int cmdByte = 0x00;

            // Only right, center and left are accepted. They map to the last byte of the ESC a
            // command, and any other value is rejected before the file is read.
            switch (alignment) {
            case PTR_BM_RIGHT:
                cmdByte = 0x32;

                break;

            case PTR_BM_CENTER:
                cmdByte = 0x31;

                break;

            case PTR_BM_LEFT:
                cmdByte = 0x30;

                break;

            default:
                throw new JposException(JPOS_E_ILLEGAL, ptrResources.getString(
                        "BadParameter"));
            }

            int bitmapWidth = width;

            if (jposSettings.getDeviceClassName().equals("Thermal")) {
                try {
                    // imgsize comes back as width and height. The height is split into low and
                    // high bytes before both values are rounded up to whole bytes. Example: 300 by
                    // 100 gives nL 100, nH 0, and imgsize 38 and 13.
                    pixelValue = JaiImage.bitmapBigHandling(fileName, width,
                            imgsize, true, deviceClass.recLineWidth); // BMP file handling
                    nLByte = imgsize[1] % 256;
                    nHByte = imgsize[1] / 256;

                    for (int i = 0; i < 2; i++) {
                        if ((imgsize[i] % 8) != 0)
                            imgsize[i] = imgsize[i] / 8 + 1;
                        else
                            imgsize[i] = imgsize[i] / 8;
                    }
                } catch (Exception e) {
                    throw new JposException(JPOS_E_NOEXIST, "Can not read the bitmap file.", e);
                }

                byte[] setAlign = { 0x1b, 0x61, (byte) cmdByte };
                // xH is fixed at 0, so the byte width in imgsize[0] has to fit in one byte. The
                // height in dots goes out as nLByte and nHByte.
                byte[] rasterCommand = { 0x1d, 0x76, 0x30, 0x00,
                    (byte) imgsize[0], 0x00, (byte) nLByte, (byte) nHByte };
                // Each row holds imgsize[0] bytes, so pixelValue must hold at least
                // bytes-per-row times height entries.
                int nlength = imgsize[0] * ((nHByte * 256) + nLByte);
                byte[] pixels = new byte[nlength];

                for (int i = 0; i < nlength; i++) {
                    pixels[i] = (byte) pixelValue[i];
                }

                try {
                    // If any of the low four status bits is set, nothing is written. The
                    // JPOS_E_ILLEGAL thrown here reaches the caller as it is.
                    if ((jposSettings.PrinterStatus & 0x0F) > 0) {
                        nRemain = 1;
                        throw new JposException(JPOS_E_ILLEGAL);
                    } else if (suppressBitmap == 0) {
                        // None of the three write results is checked.
                        jNativeCommonPort.writeData(setAlign, setAlign.length,
                            10L);
                        jNativeCommonPort.writeData(rasterCommand,
                            rasterCommand.length,
                            10L);
                        jNativeCommonPort.writeData(pixels, pixels.length,
                            10L);
                    }
                } catch (JposException e) {
                    throw e;
                } catch (Exception e) { // catch port busy (Exception e)
                    throw new JposException(JPOS_E_NOSERVICE,
                        "Can not instantiate device class.", e);
                }
            } else {
                // The feed byte comes from parsing "\n" and is sent after each band.
                byte[] feedByte = new byte[1];
                parseData.parseprocessData(lineFeed, feedByte, feedByte.length);

                try {
                    // This reader receives no width, so the image is printed at the size the file
                    // holds, unlike the Thermal branch.
                    pixelValue = bitImage.bitmapHandling(fileName,
                            imgsize, false); // BMP file handling

                    for (int i = 0; i < 2; i++) {
                        if ((imgsize[i] % 8) != 0)
                            imgsize[i] = imgsize[i] / 8 + 1;
                        else
                            imgsize[i] = imgsize[i] / 8;
                    }
                } catch (Exception e) {
                    throw new JposException(JPOS_E_NOEXIST, "Can not read the bitmap file.", e);
                }

                byte[] pixels = new byte[pixelValue.length];

                for (int i = 0; i < pixelValue.length; i++) {
                    pixels[i] = (byte) pixelValue[i];
                }

                int nWidth2 = imgsize[0] * 8; // image width rounded up to whole bytes
                int nWidth3 = imgsize[1] * 8; // image height rounded up to whole bytes
                byte[] buffer = new byte[nWidth2]; // one band of image data
                int enter = 0;
                // nWidth3 is a multiple of 8, so enter equals the rounded byte count imgsize[1]; a
                // height of 100 dots gives 13 bands.
                int nRemain1 = nWidth3;

                // number of 8-dot bands to print
                if (nRemain1 < 8) {
                    enter = 1;
                } else {
                    enter = nRemain1 / 8;

                    if ((nRemain1 % 8) != 0) {
                        enter++;
                    }
                }

                // The band width goes out as a low byte (the byte cast of nWidth2) plus this high
                // byte. For example, 300 dots is sent as 44 and 1, and 600 as 88 and 2.
                if (nWidth2 > (0x00ff)) {
                    nRemain = nWidth2 / 256; // nH calculation
                } else {
                    nRemain = 0; // nH calculation
                }

                // ESC 3 with 16 is sent before the bands and ESC 3 with 24 after them. Each band
                // is preceded by ESC * 1 with the width bytes computed above.
                byte[] setAlign = { 0x1b, 0x61, (byte) cmdByte };

                byte[] setSpeed = { 0x1b, 0x33, 0x10 };
                byte[] cmRasterImage = {0x1b, 0x2a, 0x01, (byte) nWidth2, (byte) nRemain};
                byte[] cmRasterImage2400 = {0x1b, 0x33, 0x18};

                try {
                    if ((jposSettings.PrinterStatus & 0x0F) > 0) {
                        nRemain = 1;
                        throw new JposException(JPOS_E_ILLEGAL);
                    } else if (suppressBitmap == 0) {
                        jNativeCommonPort.writeData(setAlign, setAlign.length,
                            10L);
                        jNativeCommonPort.writeData(setSpeed, setSpeed.length,
                            10L);

                        int k = 0;

                        // Each pass copies the next nWidth2 bytes of pixels into buffer, writes
                        // it, then writes the feed byte, so pixels must hold enter * nWidth2
                        // bytes. For an image 300 dots wide and 100 tall that is 13 * 304 = 3952.
                        for (int j = 0; j < (enter); j++) {
                            jNativeCommonPort.writeData(cmRasterImage,
                                cmRasterImage.length,
                                10L);

                            for (int i = 0; i < nWidth2; i++)
                                buffer[i] = pixels[k++];

                            jNativeCommonPort.writeData(buffer, buffer.length,
                                10L);
                            jNativeCommonPort.writeData(feedByte,
                                1,
                                10L);
                        }

                        jNativeCommonPort.writeData(cmRasterImage2400,
                            cmRasterImage2400.length,
                            10L);
                    }
                } catch (JposException e) {
                    throw e;
                } catch (Exception e) { // catch port busy (Exception e)
                    throw new JposException(JPOS_E_NOSERVICE,
                        "Can not instantiate device class.", e);
                }
            }
        } else {
            throw new JposException(JPOS_E_ILLEGAL,
                    "Define The Name Of Bitmap File For printBitmap");
        }
    }

    /**
     * Sends data at once after parseprocessData, with no station, claim, enable or transaction
     * check, and raises the output ID after the write.
     */
    public synchronized void printImmediate(int station, String data)
        throws JposException {
        int nRemain = 0;
        int suppressOutput = 0;

        inputDatasize = data.length();
        // parseOutput is sized to the character count of data, and the whole array is written
        // whatever parseprocessData put in it.
        parseOutput = new byte[data.length()];
        parseData.parseprocessData(data, parseOutput, inputDatasize);

        // Prints each byte's decimal value to standard output, with no separator, on every call.
        for (int i = 0; i < parseOutput.length; i++)
            System.out.print(parseOutput[i]);

        try {
            if ((jposSettings.PrinterStatus & 0x0F) > 0) {
                nRemain = 1;
                throw new JposException(JPOS_E_ILLEGAL);
            } else if (suppressOutput == 0) {
                jNativeCommonPort.writeData(parseOutput,
                    parseOutput.length,
                    10L);

                jposSettings.incrementOutputID();
                eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
            }
        } catch (JposException e) {
            throw e;
        } catch (Exception e) { // catch port busy (Exception e)
            throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
        }
    }

  	/**
  	 * Prints receipt text and turns the service's escape sequences into printer commands. It
  	 * replaces the logo markers, builds an 18-byte header from line width and spacing, then takes
  	 * one of three routes: bitmap marker, other escape sequences, or plain text sent whole. Each
  	 * route queues chunks while a transaction is open; otherwise it writes them and raises the
  	 * output ID once per call.
  	 */
  	public synchronized void printNormal(int station, String data)
    	throws JposException
  	{
  		byte[] preset42 ={  0x1b,'E','0',0x1b,'-','0',0x1b,'!','F',0x1d,'B','0',0x1b,'a','0'};	
  		byte[] preset56 ={  0x1b,'E','0',0x1b,'-','0',0x1b,'!','G',0x1d,'B','0',0x1b,'a','0'};	
  		byte[] preset33 ={  0x1b,'E','0',0x1b,'-','0',0x1b,'!','F',0x1b,'r','0',0x1b,'a','0'};	
  		byte[] preset40 ={  0x1b,'E','0',0x1b,'-','0',0x1b,'!','G',0x1b,'r','0',0x1b,'a','0'};	
  		// Each of these three size commands becomes a String in the platform default charset and
  		// is encoded again before sending. All their bytes are below 0x80, so they pass through
  		// Cp1252 unchanged.
  		byte[] doubleWidthPreset = {0x1b,'!','G',0x1d,'!',0x10};
  		byte[] doubleHeightPreset = {0x1b,'!','G',0x1d,'!',0x01};
  		byte[] quadPreset = {0x1b,'!','G',0x1d,'!',0x11};
  		int nSkip = 0;
  		byte[] header = new byte[18];
  		double dspace = 1.0;
  	if (jposSettings.Debug == 1)
    	print_writer.println(new StringBuffer("POSPrinter : printNormal=").append(data).toString());
  	// ESC|tL and ESC|bL print the top and bottom logos that setLogo stored.
  	data = data.replace(jposSettings.EscCommandStr + "|tL", topLogo == null ? "" : topLogo)
  			.replace(jposSettings.EscCommandStr + "|bL", bottomLogo == null ? "" : bottomLogo);

  	// The header holds 18 bytes: a 15-byte preset chosen by receipt line width, then a 3-byte
  	// spacing command at offset 15. A width other than 42, 40, 33 or 56 leaves the first 15 bytes
  	// zero, and they are still sent.
  	switch(getRecLineChars())
  	{
  		case 42: System.arraycopy(preset42,0,header,0,preset42.length);break;
  		case 40: System.arraycopy(preset40,0,header,0,preset40.length);break;
  		case 33: System.arraycopy(preset33,0,header,0,preset33.length);break;
  		case 56: System.arraycopy(preset56,0,header,0,preset56.length);break;
  	}
  	// recLineSpacing, kept in the current map-mode unit, is turned into dots here; an unknown mode
  	// gives 1.
  	if(getMapMode() == PTR_MM_DOTS )
  		dspace = deviceClass.recLineSpacing * ( 1.0 );
  	else {
  		if(getMapMode() == PTR_MM_TWIPS)
  			dspace = deviceClass.recLineSpacing * ( 1.0 ) / 1440.000 * 25.4 / 0.141;
  		else {
  			if(getMapMode() == PTR_MM_ENGLISH ) {
  				dspace = deviceClass.recLineSpacing * ( 0.0254 ) / 0.141;
  			} else{
  				if(getMapMode() == PTR_MM_METRIC ) {
  					dspace = deviceClass.recLineSpacing * ( 0.01 ) / 0.141;  					
  				} else {
  					dspace = 1.000;
  				}
  			}
  		}
  	}
  	// Thermal classes ignore the conversion above and send twice the raw recLineSpacing. Other
  	// classes send the dots divided by 3.333, rounded, plus 16. Example: 30 dots gives (long)(9.0
  	// + 0.5) + 16 = 25 on other classes, and 60 on Thermal.
  	if(jposSettings.getDeviceClassName().equals("Thermal")) {
  		dspace = deviceClass.recLineSpacing * 2;
  	} else {
  		dspace = (long)((double)dspace/3.333+0.500) + 0x10;
  	}
  	// The value must fit the single argument byte of ESC 3. A Thermal spacing of 200 gives 400,
  	// which is cut to 255, and 0 is raised to 1.
  	if (dspace > 0xff) {
  		dspace = 0xff;
  	}
  	if (dspace == 0) {
  		dspace = 1;
  	}
  	byte[] spacingCommand = new byte[] { 0x1b,0x33,(byte)dspace };
  	System.arraycopy(spacingCommand,0,header,15,3);

 	inputDatasize = data.length();
  	parseOutput = new byte[data.length()];
  	byte[] parseInput = new byte[data.length()];

  	// The whole text is encoded once here. The plain-text and bitmap routes send this encoded
  	// form; the escape route encodes each piece separately.
  	try
  	{
    	if (jposSettings.Debug == 1)
    		print_writer.println(new StringBuffer("POSPrinter : printNormal(1)=").append(deviceClass.getCP()).toString());
  		if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  			parseInput = data.getBytes("Cp1252");
  		} else {
  			parseInput = data.getBytes(deviceClass.getCP());
  		}
	    if (jposSettings.Debug == 1)
    		print_writer.println(new StringBuffer("POSPrinter : printNormal(2)=").append(data).toString());
  	}
  	catch(Exception localException2)
  	{
	    if (jposSettings.Debug == 1)
    		print_writer.println(new StringBuffer("POSPrinter : printNormal(???)=").append(data).toString());
		throw new JposException(JposConst.JPOS_E_NOSERVICE, "Can not instantiate device class.", localException2);
  	}
	// Text holding either bitmap marker takes the bitmap route below. There no other escape
	// sequence is parsed, and the rest of the text, escapes included, is sent as encoded.
	if(data.indexOf(jposSettings.SetBitmapStr1)==-1&&data.indexOf(jposSettings.SetBitmapStr2)==-1)
  	{
  		// Escape route. The text before the first escape, between sequences and after the last one
  		// is split at each line feed. Each line keeps its LF and is followed by the header again,
  		// and a last piece without an LF goes out alone. Example: "AB\nCD" before an escape gives
  		// "AB\n", the header, then "CD".
  		if(data.indexOf(jposSettings.EscCommandStr)!=-1) {
  			int nOffset	= 0;
  			int nCommandCode = 0;
  			boolean negated = false;
  			boolean bLoop = true;
  			int nStart = 0;

  			// In a transaction every piece goes into vTransactionVector in the order it would have
  			// been written, and the output ID is left alone.
  			if(nTransactionStatus == POSPrinterConst.PTR_TP_TRANSACTION)
  			{
  				// The header leads the queued chunks, so the preset and the spacing reach the
  				// printer before any text.
  				vTransactionVector.add(header);

  				int escPos = data.indexOf(jposSettings.EscCommandStr);
  				// An escape at position 0 has no text before it, so this step is skipped.
  				if(escPos!=0)
  				{
  					try
  					{
  						int i = 0;
  						int j =	0;
  						// nStart stays 0, so this is the text from the start of data up to the
  						// first escape.
  						String sub = data.substring(nStart, escPos);
  						int k = sub.length();
  						for(; i<k; i++) {
  							switch((byte)(sub.charAt(i) & 0xff)) {
  							case 0x0a:
  								String spec = sub.substring(j, i+1);
				  				byte[] Desparam = new byte[spec.length()];
  								if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  									Desparam = spec.getBytes("Cp1252");
  								} else {
  									Desparam = spec.getBytes(deviceClass.getCP());
  								}
  								// Each line keeps its LF and is followed by the header, so every
  								// new line starts with the preset and the spacing again.
  								vTransactionVector.add(Desparam);
  								vTransactionVector.add(header);
  								j=i+1;
  								break;
  							}
  						}
  						// Text after the last LF goes out with no header after it.
  						if(j!=k) {
  							String spec = sub.substring(j, i);
			  				byte[] Desparam = new byte[spec.length()];
  							if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  								Desparam = spec.getBytes("Cp1252");
  							} else {
  								Desparam = spec.getBytes(deviceClass.getCP());
  							}
  							vTransactionVector.add(Desparam);
  						}
  					} catch (Exception e) {
						throw new JposException(JposConst.JPOS_E_NOSERVICE,
									"Can not instantiate device class.", e);
					}
  				}
  				// Each pass handles the escape at escPos and the text up to the next escape, or
  				// to the end of data on the last pass. Searching from escPos + 1 keeps the same
  				// escape from being found again.
  				int nSource = escPos + 1;
  				byte[] pPrinterCmd = new byte[5];
  				while(bLoop) 
  				{
  					int nEndPos = data.indexOf(jposSettings.EscCommandStr,nSource);
  					if(nEndPos==-1)
  					{
  						bLoop = false;
  						// The last pass runs to the end of data and then ends the loop.
  						nEndPos = data.length();
  					}
  					// Parse state is reset for each sequence: 0 before any lowercase letter, 1
  					// after the first, 2 after a later one, and 3 once an uppercase letter ends
  					// the sequence.
  					int parseState = 0;
  					negated = false;
  					byte cType1 = 0x00;
  					byte scType1 = 0x00;
  					byte scType2 = 0x00;
  					int nParam_1 = 0;
  					int nIsValue_1 = 0;
  					int piW = 0;
  					// Parsing starts two characters past the escape, skipping the escape and the
  					// '|', which takes EscCommandStr to be one character long. An escape as the
  					// last character of data makes charAt(escPos + 1) throw
  					// StringIndexOutOfBoundsException.
  					int nCurPos = escPos + 2;
  					// A character other than '|' after the escape means there is no sequence. The
  					// text from the escape to the next escape, the escape itself included, is sent
  					// as ordinary text.
  					if((byte)data.charAt(escPos+1) != '|'){
  						try
  						{
  							int i = 0;
  							int j =	0;
  							String sub = data.substring(escPos, nEndPos);
  							int k = sub.length();
  							for(; i<k; i++) {
  								switch((byte)(sub.charAt(i) & 0xff)) {
  								case 0x0a:
  									String spec = sub.substring(j, i+1);
  									byte[] Desparam = new byte[spec.length()];
  									if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  										Desparam = spec.getBytes("Cp1252");
  									} else {
  										Desparam = spec.getBytes(deviceClass.getCP());
  									}
  									vTransactionVector.add(Desparam);
  									vTransactionVector.add(header);
  									j=i+1;
  									break;
  								}
  							}
  							if(j!=k) {
  								String spec = sub.substring(j, i);
  								byte[] Desparam = new byte[spec.length()];
  								if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  									Desparam = spec.getBytes("Cp1252");
  								} else {
  									Desparam = spec.getBytes(deviceClass.getCP());
  								}
  								vTransactionVector.add(Desparam);
  							}
  						} catch (Exception e) {
  							throw new JposException(JposConst.JPOS_E_NOSERVICE,
  										"Can not instantiate device class.", e);
  						}
  					}
  					else {
  						// The "nC" size shortcut is recognised only at 56 characters per line.
  						if(getRecLineChars() == 56) {
  							boolean IsSize = true;
  							// Parameter grammar: '!' sets negated, and digits build nParam_1
  							// in decimal. The first lowercase letter goes to scType1 and any later
  							// one overwrites scType2. The first uppercase letter ends the
  							// sequence, and other characters only advance nOffset. A sequence
  							// without an uppercase letter makes charAt run past the end, and the
  							// StringIndexOutOfBoundsException leaves the method unwrapped.
  							// Example: '|', '2', 'b', 'C' gives nParam_1 2, scType1 'b' and cType1
  							// 'C'.
  							while(parseState != 3) {
  								byte byCommand_1 = (byte)data.charAt(nCurPos);
  								nCurPos++;
  								if(byCommand_1 == '!') {
  									// negated is cleared at the start of each sequence, so
  									// '!' applies to its own sequence only.
  									negated = true;
  								}
  								else if(byCommand_1 >= '0' && byCommand_1 <= '9') {
  									nIsValue_1 = 1;
  									nParam_1 = nParam_1 * 10 + (byCommand_1 - 0x30);
  									// "nC" selects a character size directly
  									if((byte)data.charAt(nCurPos) == 'C') {
  										// This check runs after every digit, so only the full
  										// number before 'C' counts. "2C", "3C" and "4C" send the
  										// double-width, double-height and quadruple presets. "12C"
  										// reaches 12, matches no case and sends nothing. Every "nC"
  										// but "1C" clears IsSize, so CheckCommandAndGetPrinterCommand
  										// is not called for it; "1C" goes there and gets normal
  										// size, GS ! 0.
  										switch(nParam_1) {
  										case 2:
  											try
  											{
  												String DesUnicode = new String(doubleWidthPreset);
  												byte[] Desparam = new byte[DesUnicode.length()];
  												if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  													Desparam = DesUnicode.getBytes("Cp1252");
  												} else {
  													Desparam = DesUnicode.getBytes(deviceClass.getCP());
  												}
  												vTransactionVector.add(Desparam);
  											}
  											catch(Exception localException1)
  											{
  												throw new JposException(JposConst.JPOS_E_NOSERVICE,
  															"Can not instantiate device class.", localException1);
  											}
  											break;
  										case 3:
  											try
  											{
  												String DesUnicode = new String(doubleHeightPreset);
  												byte[] Desparam = new byte[DesUnicode.length()];
  												if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  													Desparam = DesUnicode.getBytes("Cp1252");
  												} else {
  													Desparam = DesUnicode.getBytes(deviceClass.getCP());
  												}
  												vTransactionVector.add(Desparam);
  											}
  											catch(Exception localException1)
  											{
  												throw new JposException(JposConst.JPOS_E_NOSERVICE,
  															"Can not instantiate device class.", localException1);
  											}
  											break;
  										case 4:
  											try
  											{
  												String DesUnicode = new String(quadPreset);
  												byte[] Desparam = new byte[DesUnicode.length()];
  												if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  													Desparam = DesUnicode.getBytes("Cp1252");
  												} else {
  													Desparam = DesUnicode.getBytes(deviceClass.getCP());
  												}
  												vTransactionVector.add(Desparam);
  											}
  											catch(Exception localException1)
  											{
  												throw new JposException(JposConst.JPOS_E_NOSERVICE,
  															"Can not instantiate device class.", localException1);
  											}
  											break;
  										}
  										IsSize = nParam_1 == 1;
  									}
  								}
  								else if(byCommand_1 >= 'a' && byCommand_1 <= 'z') {
  									if(parseState == 0) {
  										scType1 = byCommand_1;
  										parseState = 1;
  									}
  									else {
  										scType2 = byCommand_1;
  										parseState = 2;
  									}
  								}
  								else if(byCommand_1 >= 'A' && byCommand_1 <= 'Z') {
  									cType1 = byCommand_1;
  									nOffset = nCurPos;
  									parseState = 3;
  								}
  								else nOffset++;
  							}
  							// Only sequences that left IsSize set are translated. pPrinterCmd is
  							// one 5-byte buffer reused for every sequence in this call, and all 5
  							// bytes are queued.
  							if(IsSize == true) {
  								parseData.CheckCommandAndGetPrinterCommand(cType1, scType1, scType2, nIsValue_1, negated, pPrinterCmd, piW, nIsValue_1, nParam_1);
  								if(nCommandCode == 12) {
  									nOffset += nParam_1;
  								}
  								// command bytes go out as they are, not through a code page; a copy,
  								// since pPrinterCmd is reused for the next sequence
  								vTransactionVector.add(pPrinterCmd.clone());
  							}
  						}
  						else {
  							// At other widths every sequence follows the same grammar without the
  							// size shortcut, and each one is translated. Example: "|bC" gives
  							// scType1 'b' and cType1 'C', and the five bytes that
  							// CheckCommandAndGetPrinterCommand places in pPrinterCmd are queued.
  							while(parseState != 3) {
  								byte byCommand_1 = (byte)data.charAt(nCurPos);
  								nCurPos++;
  								if(byCommand_1 == '!') {
  									negated = true;
  								}
  								else if(byCommand_1 >= '0' && byCommand_1 <= '9') {
  									nIsValue_1 = 1;
  									nParam_1 = nParam_1 * 10 + (byCommand_1 - 0x30);
  								}
  								else if(byCommand_1 >= 'a' && byCommand_1 <= 'z') {
  									if(parseState == 0) {
  										scType1 = byCommand_1;
  										parseState = 1;
  									}
  									else {
  										scType2 = byCommand_1;
  										parseState = 2;
  									}
  								}
  								else if(byCommand_1 >= 'A' && byCommand_1 <= 'Z') {
  									cType1 = byCommand_1;
  									nOffset = nCurPos;
  									parseState = 3;
  								}
  								else nOffset++;
  							}
  							parseData.CheckCommandAndGetPrinterCommand(cType1, scType1, scType2, nIsValue_1, negated, pPrinterCmd, piW, nIsValue_1, nParam_1);
  							if(nCommandCode == 12) {
  								nOffset += nParam_1;
  							}
  							// command bytes go out as they are, not through a code page; a copy,
  							// since pPrinterCmd is reused for the next sequence
  							vTransactionVector.add(pPrinterCmd.clone());
  						}
  						// The text between the end of the sequence and the next escape, or the end
  						// of data, is split at line feeds like the text before the first escape.
  						if(nCurPos != nEndPos) {
  							try
  							{
  								int i = 0;
  								int j =	0;
  								String sub = data.substring(nCurPos, nEndPos);
  								int k = sub.length();
  								for(; i<k; i++) {
  									switch((byte)(sub.charAt(i) & 0xff)) {
  									case 0x0a:
  										String spec = sub.substring(j, i+1);
  										byte[] Desparam = new byte[spec.length()];
  										if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  											Desparam = spec.getBytes("Cp1252");
  										} else {
  											Desparam = spec.getBytes(deviceClass.getCP());
  										}
  										vTransactionVector.add(Desparam);
  										vTransactionVector.add(header);
  										j=i+1;
  										break;
  									}
  								}
  								if(j!=k) {
  									String spec = sub.substring(j, i);
  									byte[] Desparam = new byte[spec.length()];
  									if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  										Desparam = spec.getBytes("Cp1252");
  									} else {
  										Desparam = spec.getBytes(deviceClass.getCP());
  									}
  									vTransactionVector.add(Desparam);
  								}
  							} catch (Exception e) {
  								throw new JposException(JposConst.JPOS_E_NOSERVICE,
  											"Can not instantiate device class.", e);
  							}
  						}
  					}
  					// The next pass starts at the escape that ended this one.
  					escPos = nEndPos;
  					nSource = escPos + 1;
  				}
  				return;
  			}

  			// Outside a transaction the header is taken once and reused after every LF that is
  			// written.
  			// The async and sync paths make the same writes during this call. Both finish by
  			// raising the output ID and queuing an OutputCompleteEvent for it.
  			if(asyncMode == true )
  			{
  				if((jposSettings.PrinterStatus & 0x0f) > 0)
  					throw new JposException(JposConst.JPOS_E_ILLEGAL);
  				if(nSkip != 0)
  					return;
  				try {
  					// The header is written before any text, and again after every LF.
  					jNativeCommonPort.writeData(header,header.length,10L);
  				} catch (Exception e) {
  					throw new JposException(JposConst.JPOS_E_NOSERVICE,
  								"Can not instantiate device class.", e);
  				}
  				// The same split as in the transaction path, except that each line and each
  				// repeated header is written at once.
  				int escPos = data.indexOf(jposSettings.EscCommandStr);
  				if(escPos!=0)
  				{
  					try
  					{
  						int i = 0;
  						int j =	0;
  						String sub = data.substring(nStart, escPos);
  						int k = sub.length();
  						for(; i<k; i++) {
  							switch((byte)(sub.charAt(i) & 0xff)) {
  							case 0x0a:
  								String spec = sub.substring(j, i+1);
  								byte[] Desparam = new byte[spec.length()];
  								if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  									Desparam = spec.getBytes("Cp1252");
  								} else {
  									Desparam = spec.getBytes(deviceClass.getCP());
  								}
  								jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  								jNativeCommonPort.writeData(header,header.length,10L);
  								j=i+1;
  								break;
  							}
  						}
  						if(j!=k) {
  							String spec = sub.substring(j, i);
  							byte[] Desparam = new byte[spec.length()];
  							if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  								Desparam = spec.getBytes("Cp1252");
  							} else {
  								Desparam = spec.getBytes(deviceClass.getCP());
  							}
  							jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  						}
  					} catch (Exception e) {
  						throw new JposException(JposConst.JPOS_E_NOSERVICE,
  									"Can not instantiate device class.", e);
  					}
  				}
  				int nSource = escPos + 1;
  				byte[] pPrinterCmd = new byte[5];
  				while(bLoop)
  				{
  					int nEndPos = data.indexOf(jposSettings.EscCommandStr,nSource);
  					if(nEndPos==-1)
  					{
  						bLoop = false;
  						nEndPos = data.length();
  					}
  					int parseState = 0;
  					negated = false;
  					byte cType1 = 0x00;
  					byte scType1 = 0x00;
  					byte scType2 = 0x00;
  					int nParam_1 = 0;
  					int nIsValue_1 = 0;
  					int piW = 0;
  					int nCurPos = escPos + 2;
  					if((byte)data.charAt(escPos+1) != '|'){
  						try
  						{
  							int i = 0;
  							int j =	0;
  							// As in the other paths, the text starts at the escape itself, so the
  							// escape and the character after it are written.
  							String sub = data.substring(escPos, nEndPos);
  							int k = sub.length();
  							for(; i<k; i++) {
  								switch((byte)(sub.charAt(i) & 0xff)) {
  								case 0x0a:
  									String spec = sub.substring(j, i+1);
  									byte[] Desparam = new byte[spec.length()];
  									if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  										Desparam = spec.getBytes("Cp1252");
  									} else {
  										Desparam = spec.getBytes(deviceClass.getCP());
  									}
  									jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  									jNativeCommonPort.writeData(header,header.length,10L);
  									j=i+1;
  									break;
  								}
  							}
  							if(j!=k) {
  								String spec = sub.substring(j, i);
  								byte[] Desparam = new byte[spec.length()];
  								if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  									Desparam = spec.getBytes("Cp1252");
  								} else {
  									Desparam = spec.getBytes(deviceClass.getCP());
  								}
  								jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  							}
  						} catch (Exception e) {
  							throw new JposException(JposConst.JPOS_E_NOSERVICE,
  										"Can not instantiate device class.", e);
  						}
  					}
  					else {
  						// The same size shortcut as in the transaction path; here the chosen size
  						// preset is written at once.
  						if(getRecLineChars() == 56) {
  							boolean IsSize = true;
  							while(parseState != 3) {
  								byte byCommand_1 = (byte)data.charAt(nCurPos);
  								nCurPos++;
  								if(byCommand_1 == '!') {
  									negated = true;
  								}
  								else if(byCommand_1 >= '0' && byCommand_1 <= '9') {
  									nIsValue_1 = 1;
  									nParam_1 = nParam_1 * 10 + (byCommand_1 - 0x30);
  									// "nC" selects a character size directly
  									if((byte)data.charAt(nCurPos) == 'C') {
  										switch(nParam_1) {
  										case 2:
  											try
  											{
  												String DesUnicode = new String(doubleWidthPreset);
  												byte[] Desparam = new byte[DesUnicode.length()];
  												if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  													Desparam = DesUnicode.getBytes("Cp1252");
  												} else {
  													Desparam = DesUnicode.getBytes(deviceClass.getCP());
  												}
  												jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  											}
  											catch(Exception localException1)
  											{
  												throw new JposException(JposConst.JPOS_E_NOSERVICE,
  															"Can not instantiate device class.", localException1);
  											}
  											break;
  										case 3:
  											try
  											{
  												String DesUnicode = new String(doubleHeightPreset);
  												byte[] Desparam = new byte[DesUnicode.length()];
  												if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  													Desparam = DesUnicode.getBytes("Cp1252");
  												} else {
  													Desparam = DesUnicode.getBytes(deviceClass.getCP());
  												}
  												jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  											}
  											catch(Exception localException1)
  											{
  												throw new JposException(JposConst.JPOS_E_NOSERVICE,
  															"Can not instantiate device class.", localException1);
  											}
  											break;
  										case 4:
  											try
  											{
  												String DesUnicode = new String(quadPreset);
  												byte[] Desparam = new byte[DesUnicode.length()];
  												if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  													Desparam = DesUnicode.getBytes("Cp1252");
  												} else {
  													Desparam = DesUnicode.getBytes(deviceClass.getCP());
  												}
  												jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  											}
  											catch(Exception localException1)
  											{
  												throw new JposException(JposConst.JPOS_E_NOSERVICE,
  															"Can not instantiate device class.", localException1);
  											}
  											break;
  										}
  										IsSize = nParam_1 == 1;
  									}
  								}
  								else if(byCommand_1 >= 'a' && byCommand_1 <= 'z') {
  									if(parseState == 0) {
  										scType1 = byCommand_1;
  										parseState = 1;
  									}
  									else {
  										scType2 = byCommand_1;
  										parseState = 2;
  									}
  								}
  								else if(byCommand_1 >= 'A' && byCommand_1 <= 'Z') {
  									cType1 = byCommand_1;
  									nOffset = nCurPos;
  									parseState = 3;
  								}
  								else nOffset++;
  							}
  							if(IsSize == true) {
  								// No copy of pPrinterCmd is needed here or in the sync path,
  								// because it is written before the next sequence refills it.
  								parseData.CheckCommandAndGetPrinterCommand(cType1, scType1, scType2, nIsValue_1, negated, pPrinterCmd, piW, nIsValue_1, nParam_1);
  								if(nCommandCode == 12) {
  									nOffset += nParam_1;
  								}
  								try
  								{
  									// command bytes go out as they are, not through a code page
  									jNativeCommonPort.writeData(pPrinterCmd,pPrinterCmd.length,10L);
  								}
  								catch(Exception localException1)
  								{
  									throw new JposException(JposConst.JPOS_E_NOSERVICE,
  												"Can not instantiate device class.", localException1);
  								}
  							}
  						}
  						else {
  							while(parseState != 3) {
  								byte byCommand_1 = (byte)data.charAt(nCurPos);
  								nCurPos++;
  								if(byCommand_1 == '!') {
  									negated = true;
  								}
  								else if(byCommand_1 >= '0' && byCommand_1 <= '9') {
  									nIsValue_1 = 1;
  									nParam_1 = nParam_1 * 10 + (byCommand_1 - 0x30);
  								}
  								else if(byCommand_1 >= 'a' && byCommand_1 <= 'z') {
  									if(parseState == 0) {
  										scType1 = byCommand_1;
  										parseState = 1;
  									}
  									else {
  										scType2 = byCommand_1;
  										parseState = 2;
  									}
  								}
  								else if(byCommand_1 >= 'A' && byCommand_1 <= 'Z') {
  									cType1 = byCommand_1;
  									nOffset = nCurPos;
  									parseState = 3;
  								}
  								else nOffset++;
  							}
  							parseData.CheckCommandAndGetPrinterCommand(cType1, scType1, scType2, nIsValue_1, negated, pPrinterCmd, piW, nIsValue_1, nParam_1);
  							if(nCommandCode == 12) {
  								nOffset += nParam_1;
  							}
  							try
  							{
  								// command bytes go out as they are, not through a code page
  								jNativeCommonPort.writeData(pPrinterCmd,pPrinterCmd.length,10L);
  							}
  							catch (Exception e) {
  								throw new JposException(JposConst.JPOS_E_NOSERVICE,
  											"Can not instantiate device class.", e);
  							}
  						}
  						// Text after the sequence is written with the same line-feed splitting as
  						// the leading text.
  						if(nCurPos != nEndPos) {
  							try
  							{
  								int i = 0;
  								int j =	0;
  								String sub = data.substring(nCurPos, nEndPos);
  								int k = sub.length();
  								for(; i<k; i++) {
  									switch((byte)(sub.charAt(i) & 0xff)) {
  									case 0x0a:
  										String spec = sub.substring(j, i+1);
  										byte[] Desparam = new byte[spec.length()];
  										if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  											Desparam = spec.getBytes("Cp1252");
  										} else {
  											Desparam = spec.getBytes(deviceClass.getCP());
  										}
  										jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  										jNativeCommonPort.writeData(header,header.length,10L);
  										j=i+1;
  										break;
  									}
  								}
  								if(j!=k) {
  									String spec = sub.substring(j, i);
  									byte[] Desparam = new byte[spec.length()];
  									if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  										Desparam = spec.getBytes("Cp1252");
  									} else {
  										Desparam = spec.getBytes(deviceClass.getCP());
  									}
  									jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  								}
  							} catch (Exception e) {
  								throw new JposException(JposConst.JPOS_E_NOSERVICE,
  											"Can not instantiate device class.", e);
  							}
  						}
  					}
  					escPos = nEndPos;
  					nSource = escPos + 1;
  				}
  				// The output ID is raised once for the whole call, however many pieces were
  				// written.
  				try {
  					jposSettings.incrementOutputID();
  					eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
  					return;
  				} catch (Exception e) {
  					throw new JposException(JposConst.JPOS_E_NOSERVICE,
  								"Can not instantiate device class.", e);
  				}
  			}
  			// The synchronous copy of the async route above: the same checks, writes and order.
  			if((jposSettings.PrinterStatus & 0x0f) > 0)
  				throw new JposException(JposConst.JPOS_E_ILLEGAL);
  			if(nSkip != 0)
  				return;
  			try {
  				jNativeCommonPort.writeData(header,header.length,10L);
  			} catch (Exception e) {
  				throw new JposException(JposConst.JPOS_E_NOSERVICE,
  							"Can not instantiate device class.", e);
  			}
  			int escPos = data.indexOf(jposSettings.EscCommandStr);
  			if(escPos!=0)
  			{
  				try
  				{
  					int i = 0;
  					int j =	0;
  					String sub = data.substring(nStart, escPos);
  					int k = sub.length();
  					for(; i<k; i++) {
  						switch((byte)(sub.charAt(i) & 0xff)) {
  						case 0x0a:
  							String spec = sub.substring(j, i+1);
  							byte[] Desparam = new byte[spec.length()];
  							if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  								Desparam = spec.getBytes("Cp1252");
  							} else {
  								Desparam = spec.getBytes(deviceClass.getCP());
  							}
  							jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  							jNativeCommonPort.writeData(header,header.length,10L);
  							j=i+1;
  							break;
  						}
  					}
  					if(j!=k) {
  						String spec = sub.substring(j, i);
  						byte[] Desparam = new byte[spec.length()];
  						if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  							Desparam = spec.getBytes("Cp1252");
  						} else {
  							Desparam = spec.getBytes(deviceClass.getCP());
  						}
  						jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  					}
  				} catch (Exception e) {
  					throw new JposException(JposConst.JPOS_E_NOSERVICE,
  								"Can not instantiate device class.", e);
  				}
  			}
  			int nSource = escPos + 1;
  			byte[] pPrinterCmd = new byte[5];
  			while(bLoop)
  			{
  				int nEndPos = data.indexOf(jposSettings.EscCommandStr,nSource);
  				if(nEndPos==-1)
  				{
  					bLoop = false;
  					nEndPos = data.length();
  				}
  				int parseState = 0;
  				negated = false;
  				byte cType1 = 0x00;
  				byte scType1 = 0x00;
  				byte scType2 = 0x00;
  				int nParam_1 = 0;
  				int nIsValue_1 = 0;
  				int piW = 0;
  				int nCurPos = escPos + 2;
  				if((byte)data.charAt(escPos+1) != '|'){
  					try
  					{
  						int i = 0;
  						int j =	0;
  						String sub = data.substring(escPos, nEndPos);
  						int k = sub.length();
  						for(; i<k; i++) {
  							switch((byte)(sub.charAt(i) & 0xff)) {
  							case 0x0a:
  								String spec = sub.substring(j, i+1);
  								byte[] Desparam = new byte[spec.length()];
  								if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  									Desparam = spec.getBytes("Cp1252");
  								} else {
  									Desparam = spec.getBytes(deviceClass.getCP());
  								}
  								jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  								jNativeCommonPort.writeData(header,header.length,10L);
  								j=i+1;
  								break;
  							}
  						}
  						if(j!=k) {
  							String spec = sub.substring(j, i);
  							byte[] Desparam = new byte[spec.length()];
  							if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  								Desparam = spec.getBytes("Cp1252");
  							} else {
  								Desparam = spec.getBytes(deviceClass.getCP());
  							}
  							jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  						}
  					} catch (Exception e) {
  						throw new JposException(JposConst.JPOS_E_NOSERVICE,
  									"Can not instantiate device class.", e);
  					}
  				}
  				else {
  					if(getRecLineChars() == 56) {
  						boolean IsSize = true;
  						while(parseState != 3) {
  							byte byCommand_1 = (byte)data.charAt(nCurPos);
  							nCurPos++;
  							if(byCommand_1 == '!') {
  								negated = true;
  							}
  							else if(byCommand_1 >= '0' && byCommand_1 <= '9') {
  								nIsValue_1 = 1;
  								nParam_1 = nParam_1 * 10 + (byCommand_1 - 0x30);
  								// "nC" selects a character size directly
  								if((byte)data.charAt(nCurPos) == 'C') {
  									switch(nParam_1) {
  									case 2:
  										try
  										{
  											String DesUnicode = new String(doubleWidthPreset);
  											byte[] Desparam = new byte[DesUnicode.length()];
  											if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  												Desparam = DesUnicode.getBytes("Cp1252");
  											} else {
  												Desparam = DesUnicode.getBytes(deviceClass.getCP());
  											}
  											jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  										}
  										catch(Exception localException1)
  										{
  											throw new JposException(JposConst.JPOS_E_NOSERVICE,
  														"Can not instantiate device class.", localException1);
  										}
  										break;
  									case 3:
  										try
  										{
  											String DesUnicode = new String(doubleHeightPreset);
  											byte[] Desparam = new byte[DesUnicode.length()];
  											if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  												Desparam = DesUnicode.getBytes("Cp1252");
  											} else {
  												Desparam = DesUnicode.getBytes(deviceClass.getCP());
  											}
  											jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  										}
  										catch(Exception localException1)
  										{
  											throw new JposException(JposConst.JPOS_E_NOSERVICE,
  														"Can not instantiate device class.", localException1);
  										}
  										break;
  									case 4:
  										try
  										{
  											String DesUnicode = new String(quadPreset);
  											byte[] Desparam = new byte[DesUnicode.length()];
  											if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  												Desparam = DesUnicode.getBytes("Cp1252");
  											} else {
  												Desparam = DesUnicode.getBytes(deviceClass.getCP());
  											}
  											jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  										}
  										catch(Exception localException1)
  										{
  											throw new JposException(JposConst.JPOS_E_NOSERVICE,
  														"Can not instantiate device class.", localException1);
  										}
  										break;
  									}
  									IsSize = nParam_1 == 1;
  								}
  							}
  							else if(byCommand_1 >= 'a' && byCommand_1 <= 'z') {
  								if(parseState == 0) {
  									scType1 = byCommand_1;
  									parseState = 1;
  								}
  								else {
  									scType2 = byCommand_1;
  									parseState = 2;
  								}
  							}
  							else if(byCommand_1 >= 'A' && byCommand_1 <= 'Z') {
  								cType1 = byCommand_1;
  								nOffset = nCurPos;
  								parseState = 3;
  							}
  							else nOffset++;
  						}
  						if(IsSize == true) {
  							parseData.CheckCommandAndGetPrinterCommand(cType1, scType1, scType2, nIsValue_1, negated, pPrinterCmd, piW, nIsValue_1, nParam_1);
  							if(nCommandCode == 12) {
  								nOffset += nParam_1;
  							}
  							try
  							{
  								// command bytes go out as they are, not through a code page
  								jNativeCommonPort.writeData(pPrinterCmd,pPrinterCmd.length,10L);
  							}
  							catch(Exception localException1)
  							{
  								throw new JposException(JposConst.JPOS_E_NOSERVICE,
  											"Can not instantiate device class.", localException1);
  							}
  						}
  					}
  					else {
  						while(parseState != 3) {
  							byte byCommand_1 = (byte)data.charAt(nCurPos);
  							nCurPos++;
  							if(byCommand_1 == '!') {
  								negated = true;
  							}
  							else if(byCommand_1 >= '0' && byCommand_1 <= '9') {
  								nIsValue_1 = 1;
  								nParam_1 = nParam_1 * 10 + (byCommand_1 - 0x30);
  							}
  							else if(byCommand_1 >= 'a' && byCommand_1 <= 'z') {
  								if(parseState == 0) {
  									scType1 = byCommand_1;
  									parseState = 1;
  								}
  								else {
  									scType2 = byCommand_1;
  									parseState = 2;
  								}
  							}
  							else if(byCommand_1 >= 'A' && byCommand_1 <= 'Z') {
  								cType1 = byCommand_1;
  								nOffset = nCurPos;
  								parseState = 3;
  							}
  							else nOffset++;
  						}
  						parseData.CheckCommandAndGetPrinterCommand(cType1, scType1, scType2, nIsValue_1, negated, pPrinterCmd, piW, nIsValue_1, nParam_1);
  						if(nCommandCode == 12) {
  							nOffset += nParam_1;
  						}
  						try
  						{
  							// command bytes go out as they are, not through a code page
  							jNativeCommonPort.writeData(pPrinterCmd,pPrinterCmd.length,10L);
  						}
  						catch (Exception e) {
  							throw new JposException(JposConst.JPOS_E_NOSERVICE,
  										"Can not instantiate device class.", e);
  						}
  					}
  					if(nCurPos != nEndPos) {
  						try
  						{
  							int i = 0;
  							int j =	0;
  							String sub = data.substring(nCurPos, nEndPos);
  							int k = sub.length();
  							for(; i<k; i++) {
  								switch((byte)(sub.charAt(i) & 0xff)) {
  								case 0x0a:
  									String spec = sub.substring(j, i+1);
  									byte[] Desparam = new byte[spec.length()];
  									if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  										Desparam = spec.getBytes("Cp1252");
  									} else {
  										Desparam = spec.getBytes(deviceClass.getCP());
  									}
  									jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  									jNativeCommonPort.writeData(header,header.length,10L);
  									j=i+1;
  									break;
  								}
  							}
  							if(j!=k) {
  								String spec = sub.substring(j, i);
  								byte[] Desparam = new byte[spec.length()];
  								if(deviceClass.getCharacterSet() == PTR_CS_ASCII) {
  									Desparam = spec.getBytes("Cp1252");
  								} else {
  									Desparam = spec.getBytes(deviceClass.getCP());
  								}
  								jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  							}
  						} catch (Exception e) {
  							throw new JposException(JposConst.JPOS_E_NOSERVICE,
  										"Can not instantiate device class.", e);
  						}
  					}
  				}
  				escPos = nEndPos;
  				nSource = escPos + 1;
  			}
  			try {
  				jposSettings.incrementOutputID();
  				eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
  				return;
  			} catch (Exception e) {
  				throw new JposException(JposConst.JPOS_E_NOSERVICE,
  							"Can not instantiate device class.", e);
  			}
  		}
  		// Plain text goes out as two pieces, the header and the whole encoded text. Line feeds
  		// inside the text are not followed by the header again, unlike the escape route.
  		if(nTransactionStatus == POSPrinterConst.PTR_TP_TRANSACTION)
  		{
  			// command bytes go out as they are, not through a code page
  			vTransactionVector.add(header);
  			// parseInput was encoded earlier with the 998/Cp1252 rule.
  			vTransactionVector.add(parseInput);
  		}
  		else if(asyncMode == true )
  		{
  			if((jposSettings.PrinterStatus & 0x0f) > 0)
  				throw new JposException(JposConst.JPOS_E_ILLEGAL);
  			if(nSkip != 0)
  				return;
  			try {
  				jNativeCommonPort.writeData(header,header.length,10L);
  				jNativeCommonPort.writeData(parseInput,parseInput.length,10L);
  				jposSettings.incrementOutputID();
  				eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
  			} catch (Exception e) {
  				throw new JposException(JposConst.JPOS_E_NOSERVICE,
  							"Can not instantiate device class.", e);
  			}
  		}
  		else
  		{
  			if((jposSettings.PrinterStatus & 0x0f) > 0)
  				throw new JposException(JposConst.JPOS_E_ILLEGAL);
  			if(nSkip != 0)
  				return;
  			try {
  				jNativeCommonPort.writeData(header,header.length,10L);
  				jNativeCommonPort.writeData(parseInput,parseInput.length,10L);
  				jposSettings.incrementOutputID();
  				eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
  			} catch (Exception e) {
  				throw new JposException(JposConst.JPOS_E_NOSERVICE,
  							"Can not instantiate device class.", e);
  			}
  		}
  	}
  	else
  	{
  		// A bitmap marker is present, taken to be 4 characters long. ESC|1B prints the bitmap of
  		// slot 0 (setBitmap 1), otherwise ESC|2B prints slot 1 (setBitmap 2).
  		int nSlot = data.indexOf(jposSettings.SetBitmapStr1) != -1 ? 0 : 1;
  		// The file name and the downloaded image come from the slot that setBitmap filled for this
  		// marker.
  		String bmpMarker = nSlot == 0 ? jposSettings.SetBitmapStr1 : jposSettings.SetBitmapStr2;
  		String bmpFilename = nSlot == 0 ? jposSettings.m_BitmapFilename1 : jposSettings.m_BitmapFilename2;
  		byte[] bmpData = nSlot == 0 ? jposSettings.m_BitmapData1 : jposSettings.m_BitmapData2;
  		if(nTransactionStatus != POSPrinterConst.PTR_TP_TRANSACTION)
  		{
  			if(asyncMode == true)
  			{
  				try {
  					// JposExceptions thrown inside this try reach the caller as they are; other
  					// failures become JPOS_E_NOSERVICE with the original as its cause.
  					if((jposSettings.PrinterStatus & 0x0f) > 0)
  						throw new JposException(JposConst.JPOS_E_ILLEGAL);
  					if(nSkip == 0)
  					{
  						// Unlike the escape route, this route checks the header's write result.
  						if(jNativeCommonPort.writeData(header,header.length,10L) == 0)
  							throw new JposException(JposConst.JPOS_E_ILLEGAL);
  						if(bmpFilename != null)
  						{
  							// download the bitmap unless the printer holds it, then print it with the selected alignment and scale
  							if(jposSettings.m_BitmapCtrl[nSlot] == 0
  									&& jNativeCommonPort.writeData(bmpData,jposSettings.m_BitmapDataSize[nSlot],10L) != 0) {
  								// The flag is set only after a successful download, so a failed
  								// download is tried again on the next call. The printer holds one
  								// image, so the download marks the other slot not held.
  								jposSettings.m_BitmapCtrl[nSlot] = 1;
  								jposSettings.m_BitmapCtrl[1 - nSlot] = 0;
  							}
  							// The 4-character marker is replaced by 9 bytes, 3 for alignment and 6
  							// for the bitmap command, so the result is 5 bytes longer. "AB" +
  							// marker + "CD" (8 bytes) becomes 13: A, B, the 9 command bytes, C, D.
  							byte[] nBmpStrCmd = new byte[parseInput.length+5];
  							// nPos is a character position in data used as a byte position in
  							// parseInput, so the splice lines up when every character before the
  							// marker encodes to one byte.
  							int nPos = data.indexOf(bmpMarker);
  							int nPos2 = nPos + 4;
  							// The text in the device code page, as parseInput was encoded above.
  							byte[] textBytes = parseInput;
  							int nLen = textBytes.length;
  							System.arraycopy(textBytes,0,nBmpStrCmd,0,nPos);
  							// An alignment other than right, centre or left copies nothing, and
  							// three 0x00 bytes stay in place.
  							switch(jposSettings.m_BitmapAlignment[nSlot]) {
  							case POSPrinterConst.PTR_BM_RIGHT	:System.arraycopy(jposSettings.RightAlign, 0, nBmpStrCmd, nPos, 3);break;
  							case POSPrinterConst.PTR_BM_CENTER	:System.arraycopy(jposSettings.CenterAlign, 0, nBmpStrCmd, nPos, 3);break;
  							case POSPrinterConst.PTR_BM_LEFT	:System.arraycopy(jposSettings.LeftAlign, 0, nBmpStrCmd, nPos, 3);break;
  							}
  							// m_BitmapWidth holds the width given to setBitmap. Only 1, 2 and 3
  							// select a scaled command; every other width, an ordinary dot count
  							// included, selects SetBitmapData.
  							switch(jposSettings.m_BitmapWidth[nSlot]) {
  								case 0	:System.arraycopy(jposSettings.SetBitmapData, 0, nBmpStrCmd, nPos+3, 6);break;
  								case 1	:System.arraycopy(jposSettings.SetBitmapDataWidthDouble, 0, nBmpStrCmd, nPos+3, 6);break;
  								case 2	:System.arraycopy(jposSettings.SetBitmapDataHeightDouble, 0, nBmpStrCmd, nPos+3, 6);break;
  								case 3	:System.arraycopy(jposSettings.SetBitmapDataQuad, 0, nBmpStrCmd, nPos+3, 6);break;
  								default	:System.arraycopy(jposSettings.SetBitmapData, 0, nBmpStrCmd, nPos+3, 6);break;
  							}
  							System.arraycopy(textBytes,nPos2,nBmpStrCmd,nPos+9,(nLen-nPos2));
  							new String(nBmpStrCmd);
  							if(jNativeCommonPort.writeData(nBmpStrCmd,nBmpStrCmd.length,10L) == 0)
  								throw new JposException(JposConst.JPOS_E_ILLEGAL);
  						}
  						else
  						{
  							// no bitmap loaded: drop the bitmap marker from the text
  							byte[] nBmpStrCmd = new byte[parseInput.length-4];
  							// Without a file name for the slot, the marker's 4 bytes are cut out,
  							// so "AB" + marker + "CD" sends "ABCD".
  							int nPos = data.indexOf(bmpMarker);
  							int nPos2 = nPos + 4;
  							byte[] textBytes = parseInput;
  							int nLen = textBytes.length;
  							System.arraycopy(textBytes,0,nBmpStrCmd,0,nPos);
  							System.arraycopy(textBytes,nPos2,nBmpStrCmd,nPos,(nLen-nPos2));
  							new String(nBmpStrCmd);
  							if(jNativeCommonPort.writeData(nBmpStrCmd,nBmpStrCmd.length,10L) == 0)
  								throw new JposException(JposConst.JPOS_E_ILLEGAL);
  						}
  						// One OutputCompleteEvent per call, queued after the spliced text is
  						// written.
  						jposSettings.incrementOutputID();
  						eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
  						return;
  					}
  					return;
  				} catch (JposException e) {
  					throw e;
  				} catch (Exception e) {
  					throw new JposException(JposConst.JPOS_E_NOSERVICE,
  								"Can not instantiate device class.", e);
  				}
  			}
  			// The synchronous copy of the async bitmap branch above.
  			try {
  				if((jposSettings.PrinterStatus & 0x0f) > 0)
  					throw new JposException(JposConst.JPOS_E_ILLEGAL);
  				if(nSkip == 0)
  				{
  					if(jNativeCommonPort.writeData(header,header.length,10L) == 0)
  						throw new JposException(JposConst.JPOS_E_ILLEGAL);
  					if(bmpFilename != null)
  					{
  						// download the bitmap unless the printer holds it, then print it with the selected alignment and scale
  						if(jposSettings.m_BitmapCtrl[nSlot] == 0
  								&& jNativeCommonPort.writeData(bmpData,jposSettings.m_BitmapDataSize[nSlot],10L) != 0) {
  							jposSettings.m_BitmapCtrl[nSlot] = 1;
  							jposSettings.m_BitmapCtrl[1 - nSlot] = 0;
  						}
  						byte[] nBmpStrCmd = new byte[parseInput.length+5];
  						int nPos = data.indexOf(bmpMarker);
  						int nPos2 = nPos + 4;
  						byte[] textBytes = parseInput;
  						int nLen = textBytes.length;
  						System.arraycopy(textBytes,0,nBmpStrCmd,0,nPos);
  						switch(jposSettings.m_BitmapAlignment[nSlot]) {
  						case POSPrinterConst.PTR_BM_RIGHT	:System.arraycopy(jposSettings.RightAlign, 0, nBmpStrCmd, nPos, 3);break;
  						case POSPrinterConst.PTR_BM_CENTER	:System.arraycopy(jposSettings.CenterAlign, 0, nBmpStrCmd, nPos, 3);break;
  						case POSPrinterConst.PTR_BM_LEFT	:System.arraycopy(jposSettings.LeftAlign, 0, nBmpStrCmd, nPos, 3);break;
  						}
  						switch(jposSettings.m_BitmapWidth[nSlot]) {
  							case 0	:System.arraycopy(jposSettings.SetBitmapData, 0, nBmpStrCmd, nPos+3, 6);break;
  							case 1	:System.arraycopy(jposSettings.SetBitmapDataWidthDouble, 0, nBmpStrCmd, nPos+3, 6);break;
  							case 2	:System.arraycopy(jposSettings.SetBitmapDataHeightDouble, 0, nBmpStrCmd, nPos+3, 6);break;
  							case 3	:System.arraycopy(jposSettings.SetBitmapDataQuad, 0, nBmpStrCmd, nPos+3, 6);break;
  							default	:System.arraycopy(jposSettings.SetBitmapData, 0, nBmpStrCmd, nPos+3, 6);break;
  						}
  						System.arraycopy(textBytes,nPos2,nBmpStrCmd,nPos+9,(nLen-nPos2));
  						new String(nBmpStrCmd);
  						if(jNativeCommonPort.writeData(nBmpStrCmd,nBmpStrCmd.length,10L) == 0)
  							throw new JposException(JposConst.JPOS_E_ILLEGAL);
  					}
  					else
  					{
  						// no bitmap loaded: drop the bitmap marker from the text
  						byte[] nBmpStrCmd = new byte[parseInput.length-4];
  						int nPos = data.indexOf(bmpMarker);
  						int nPos2 = nPos + 4;
  						byte[] textBytes = parseInput;
  						int nLen = textBytes.length;
  						System.arraycopy(textBytes,0,nBmpStrCmd,0,nPos);
  						System.arraycopy(textBytes,nPos2,nBmpStrCmd,nPos,(nLen-nPos2));
  						new String(nBmpStrCmd);
  						if(jNativeCommonPort.writeData(nBmpStrCmd,nBmpStrCmd.length,10L) == 0)
  							throw new JposException(JposConst.JPOS_E_ILLEGAL);
  					}
  					jposSettings.incrementOutputID();
  					eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
  					return;
  				}
  				return;
  			} catch (JposException e) {
  				throw e;
  			} catch (Exception e) {
  				throw new JposException(JposConst.JPOS_E_NOSERVICE,
  							"Can not instantiate device class.", e);
  			}
  		}
  		// In a transaction the text is queued unchanged, marker included, behind the header. No
  		// bitmap data, alignment or scale bytes are queued.
  		// command bytes go out as they are, not through a code page
  		vTransactionVector.add(header);
  		vTransactionVector.add(parseInput);
  	}
  	}

    public synchronized void printTwoNormal(int station, String data1, String data2)
            throws JposException {
    }

    /**
     * Loads a BMP file, sends it to the printer with GS * and keeps a copy in one of two slots.
     * printNormal and transactionPrint can then download it again when the slot is marked not
     * held. The checks run claim, enable, station, Dot class, file name and alignment, in that
     * order.
     */
    public synchronized void setBitmap(int index, int station,
            String fileName, int width, int alignment)
            throws JposException {

        int[] totalData = null;
        int[] direction = new int[2];
        int dimension = 0;
        bitImage = new BMP();
        JaiImage = new SEWOOImage();

        if (!claimed) {
            throw new JposException(JPOS_E_NOTCLAIMED, strResources
                    .getString("NotClaimed"));
        }

        if (!deviceEnabled) {
            throw new JposException(JPOS_E_DISABLED, strResources
                    .getString("NotEnabled"));
        }

        switch (station) {
        case PTR_S_RECEIPT:
            if (!getCapRecPresent()) {
                throw new JposException(JPOS_E_ILLEGAL, ptrResources
                        .getString("NoStation"));
            }
			if(!getCapRecBitmap())
			{
				throw new JposException(JPOS_E_ILLEGAL, "Receipt Station Not Support print Bitmap Function");
			}

            break;
        // The slip station is checked against the slip capabilities. Any station other than receipt
        // or slip is rejected as a bad parameter.
        case PTR_S_SLIP:
            if (!getCapSlpPresent()) {
                throw new JposException(JPOS_E_ILLEGAL, ptrResources
                        .getString("NoStation"));
            }
			if(!getCapSlpBitmap())
			{
				throw new JposException(JPOS_E_ILLEGAL, "Slip Station Not Support print Bitmap Function");
			}

            break;
        default:
            throw new JposException(JPOS_E_ILLEGAL, ptrResources
                    .getString("BadParameter"));
        }
        // dot printers do not store bitmaps
        if (jposSettings.getDeviceClassName().equals("Dot")) {
			// This return comes after the claim and station checks, so a bad station still fails
			// for these classes; nothing is sent or stored.
			return;
        }

        if ((fileName == null) || (fileName.length() == 0)) {
            throw new JposException(JPOS_E_ILLEGAL,
                    "Define The Name Of Bitmap File For setBitmap");
        } else {
            switch (alignment) {
            case PTR_BM_CENTER:
                break;
            case PTR_BM_LEFT:
                break;
            case PTR_BM_RIGHT:
                break;
            default:
                throw new JposException(JPOS_E_ILLEGAL, ptrResources
                        .getString("BadParameter"));
            }
        }

        // scaleFlag only decides the stored slot quality below. Widths from 256 up mark the slot
        // false, narrower widths true, so 200 gives true and 300 gives false.
        if (width < 256) {
            jposSettings.scaleFlag = false;
        } else {
            jposSettings.scaleFlag = true;
        }

        if (width == PTR_BM_ASIS) {
            dimension = width;
        } else {
            if (width > 0 && width != PTR_BM_ASIS) {
                try {
                    convertByMapMode(width, 0.125);
                } catch (POSPrinterException e2) {
                    e2.getErrorDescription();
                }
            }
        }
        try {
            // direction comes back as width and height and is rounded up to whole bytes, so 300 by
            // 100 becomes 38 and 13.
            totalData = JaiImage.bitmapHandling(fileName, width,
                    direction, true, deviceClass.recLineWidth);
            // convert pixel dimensions to byte counts, rounding up
            for (int i = 0; i < 2; i++) {
                if ((direction[i]) % 8 != 0) {
                    direction[i] = ((direction[i]) / 8) + 1;
                } else {
                    direction[i] = (direction[i]) / 8;
                }
            }
        } catch (Exception e1) {
            throw new JposException(JPOS_E_NOEXIST, "Can not read the bitmap file.", e1);
        }

        // GS * x y: define downloaded bit image
        byte[] header = { 0x1d, 0x2a, (byte) direction[0], (byte) direction[1] };

        // finalData is the 4-byte header followed by one byte per pixel value. The slot below
        // stores the same bytes.
        byte[] output = new byte[totalData.length];
        byte[] finalData = new byte[totalData.length + 4];

        for (int i = 0; i < totalData.length; i++) {
            output[i] = (byte) totalData[i];
        }

        try {
            System.arraycopy(header, 0, finalData, 0, 4);
            System.arraycopy(output, 0, finalData, 4, output.length);

            // The catch below also takes the JposException thrown for a zero write, so every
            // failure in this block reaches the caller as JPOS_E_ILLEGAL "setBitmap Write Error"
            // with the cause attached.
            if (jNativeCommonPort.writeData(finalData, output.length + 4, 10L) == 0) {
                throw new JposException(JPOS_E_ILLEGAL, "Write Error");
            }

        } catch (Exception e) {
            throw new JposException(JPOS_E_ILLEGAL, "setBitmap Write Error", e);
        }

        // Index 1 fills slot 0 and index 2 fills slot 1. The slot just written is marked held and
        // the other not held, because this download replaced the image in the printer. Any other
        // index sends the image but stores nothing.
        switch (index) {
        case 1:
            // The stored size includes the header; the download paths pass it as the write length.
            jposSettings.m_BitmapDataSize[0] = totalData.length + 4;
            jposSettings.m_BitmapData1 = new byte[finalData.length];
            System.arraycopy(header, 0, jposSettings.m_BitmapData1, 0, 4);
            System.arraycopy(output, 0, jposSettings.m_BitmapData1, 4,
                    output.length);
            jposSettings.m_BitmapStation[0] = station;
            jposSettings.m_BitmapAlignment[0] = alignment;
            jposSettings.m_BitmapFilename1 = fileName;
            jposSettings.m_BitmapWidth[0] = width;
            jposSettings.m_BitmapCtrl[0] = 1;
            jposSettings.m_BitmapCtrl[1] = 0;

            if (jposSettings.scaleFlag) {
                jposSettings.m_BitmapQuality[0] = false;
            } else {
                jposSettings.m_BitmapQuality[0] = true;
            }
            break;

        case 2:
            jposSettings.m_BitmapDataSize[1] = totalData.length + 4;
            jposSettings.m_BitmapData2 = new byte[finalData.length];
            System.arraycopy(header, 0, jposSettings.m_BitmapData2, 0, 4);
            System.arraycopy(output, 0, jposSettings.m_BitmapData2, 4,
                    output.length);
            jposSettings.m_BitmapStation[1] = station;
            jposSettings.m_BitmapAlignment[1] = alignment;
            jposSettings.m_BitmapFilename2 = fileName;
            jposSettings.m_BitmapWidth[1] = width;
            jposSettings.m_BitmapCtrl[1] = 1;
            jposSettings.m_BitmapCtrl[0] = 0;

            if (jposSettings.scaleFlag) {
                jposSettings.m_BitmapQuality[1] = false;
            } else {
                jposSettings.m_BitmapQuality[1] = true;
            }
            break;

        default:
            break;
        }
    }

    public synchronized void rotatePrint(int Station, int RotateSpecial)
            throws JposException {
    }

    /**
     * Stores the logo text that printNormal prints for ESC|tL (top) and ESC|bL (bottom); logoIndex
     * chooses the slot that data fills.
     */
    public synchronized void setLogo(int logoIndex, String data) throws JposException {

        if (!claimed) {
            throw new JposException(JPOS_E_NOTCLAIMED);
        }

        if (!deviceEnabled) {
            throw new JposException(JPOS_E_DISABLED);
        }

        // Both logos accept any string, null included, and printNormal treats null as empty text.
        switch (logoIndex) {
        case PTR_L_TOP:
            this.topLogo = data;

            break;
        case PTR_L_BOTTOM:
            this.bottomLogo = data;
            break;
        default:
            throw new JposException(JPOS_E_ILLEGAL);
        }
    }


    /**
     * Starts or ends a buffered transaction. PTR_TP_TRANSACTION only arms buffering. PTR_TP_NORMAL
     * sends every queued chunk in order, splicing bitmap markers, then clears the buffer once the
     * printer reports completion on Thermal classes, or at once on others. An error while sending
     * leaves the chunks buffered, with nTransactionStatus already PTR_TP_NORMAL.
     */
    public synchronized void transactionPrint(int printStation, int control)
            throws JposException {
        int written = 0;

        // A single zero byte, written as a probe on USB and SOCKET ports before the chunks.
        byte[] cmdByte1 = { 0x00 };

        boolean mbFailure = false;
        byte[] lcTemp;
        // Sixteen zero bytes, written ahead of the chunks for the Dot device class.
        byte[] byte_output = new byte[16];

        if (!claimed) {
            throw new JposException(JPOS_E_NOTCLAIMED);
        }

        if (!deviceEnabled) {
            throw new JposException(JPOS_E_DISABLED);
        }

        if (control != PTR_TP_TRANSACTION && control != PTR_TP_NORMAL) {
            throw new JposException(JPOS_E_ILLEGAL);
        }

        // Starting twice or ending twice fails. After open() the state is 0, so either control
        // passes the first time.
        if (nTransactionStatus == control) {
            throw new JposException(
                    JPOS_E_ILLEGAL,
                    "Transaction Status Is Already In Same Condition,In transactionPrint()");
        }

        if (control == PTR_TP_TRANSACTION) {
            // Starting a transaction sends nothing. It only resets the counters and the buffer, which
            // still holds the data of an end that failed, and records the station.
            nTransactionStatus = control;
            nTransactionStation = printStation;
            vTransactionVector.removeAllElements();
            nTransactionCounter = 0;
            nLF = 0;
        } else {
            // The state changes before anything is sent, so print calls made after a failed send
            // write directly instead of queuing.
            nTransactionStatus = control;

            if (!vTransactionVector.isEmpty()) {

                // For Dot, a zero write of the 16-byte preamble stops the send with JPOS_E_ILLEGAL
                // and leaves the buffer intact.
                if (jposSettings.getDeviceClassName().equals("Dot")) {

                    try {
                        if (jNativeCommonPort.writeData(byte_output,
                                byte_output.length, 10L) == 0) {
                            mbFailure = true;
                            throw new JposException(JPOS_E_ILLEGAL);
                        }
                        if (mbFailure)
                            return;
                    } catch (JNativeSharedPortException e) {
                        throw new JposException(JPOS_E_ILLEGAL);
                    }

                } else {

                    // printer status check: low nibble holds hardware error bits
                    if ((jposSettings.PrinterStatus & 0x0f) > 0) {
                        mbFailure = true;
                        throw new JposException(JPOS_E_ILLEGAL);
                    }
                    if (mbFailure)
                        return;

                    if (jposSettings.getPortName().equals("USB")
                            || jposSettings.getPortName().startsWith("SOCKET")) {
                        try {
                            if ((jNativeCommonPort.writeData(cmdByte1, 1, 10L) == 0) && ((jposSettings.PrinterStatus & 0x0f) > 0)) {
                                throw new JposException(JPOS_E_ILLEGAL);
                            }
                        } catch (JNativeSharedPortException e) {
                            // port errors are ignored for this probe write
                        }
                    }
                }

                if (jposSettings.traceFlag == 1) {
                    toDay = new Date();
                    print_writer.println(toDay);
                    print_writer.println("----- Send Start -----");
                }

                String tmps1;

                // Chunks go out in the order they were queued, one write each, except bitmap
                // chunks, which may need a download write first.
                for (int ix = 0; ix < vTransactionVector.size(); ix++) {
                    try {
                        lcTemp = (byte[]) vTransactionVector.get(ix);
                        // one char per byte, so positions and lengths stay those of the bytes
                        tmps1 = new String(lcTemp, StandardCharsets.ISO_8859_1);
                        if (jposSettings.traceFlag == 1) {
                            print_writer.println("Out:" + tmps1);
                        }
                        // A chunk holding either bitmap marker is rewritten before sending.
                        if (tmps1.indexOf(jposSettings.SetBitmapStr1) != -1
                                || tmps1.indexOf(jposSettings.SetBitmapStr2) != -1) {
                            // The marker found selects the slot: ESC|1B slot 0 (setBitmap 1), ESC|2B slot 1.
                            int nSlot = tmps1.indexOf(jposSettings.SetBitmapStr1) != -1 ? 0 : 1;
                            String bmpMarker = nSlot == 0 ? jposSettings.SetBitmapStr1 : jposSettings.SetBitmapStr2;
                            String bmpFilename = nSlot == 0 ? jposSettings.m_BitmapFilename1 : jposSettings.m_BitmapFilename2;
                            byte[] bmpData = nSlot == 0 ? jposSettings.m_BitmapData1 : jposSettings.m_BitmapData2;

                            // replace the bitmap placeholder with alignment and print-bitmap commands
                            if (bmpFilename != null) {
                                // m_BitmapCtrl[nSlot] == 0 means the printer no longer holds the image.
                                // It is downloaded again first, and is marked loaded only if that
                                // write returns non-zero; the download replaces the other slot's image.
                                if ((jposSettings.m_BitmapCtrl[nSlot] == 0)) {
                                    if (jNativeCommonPort.writeData(bmpData, jposSettings.m_BitmapDataSize[nSlot],
                                            10L) != 0) {
                                        jposSettings.m_BitmapCtrl[nSlot] = 1;
                                        jposSettings.m_BitmapCtrl[1 - nSlot] = 0;
                                    }

                                }

                                // The same splice as printNormal: 4 marker bytes out and 9 command
                                // bytes in, so the result is 5 bytes longer.
                                byte[] spliced = new byte[tmps1.length() + 5];
                                int markerPos = tmps1.indexOf(bmpMarker);
                                int afterMarker = markerPos + 4;
                                byte[] original = tmps1.getBytes(StandardCharsets.ISO_8859_1);
                                System.arraycopy(original, 0, spliced, 0, markerPos);

                                // The slot's alignment and width are used. With PTR_BM_ASIS no
                                // alignment bytes are copied, so those three positions stay 0x00.
                                switch (jposSettings.m_BitmapAlignment[nSlot]) {
                                case PTR_BM_CENTER:
                                    System.arraycopy(jposSettings.CenterAlign, 0, spliced,
                                            markerPos, 3);
                                    break;
                                case PTR_BM_RIGHT:
                                    System.arraycopy(jposSettings.RightAlign, 0, spliced,
                                            markerPos, 3);
                                    break;
                                case PTR_BM_LEFT:
                                    System.arraycopy(jposSettings.LeftAlign, 0, spliced,
                                            markerPos, 3);
                                    break;
                                case PTR_BM_ASIS:
                                    break;
                                }

                                switch (jposSettings.m_BitmapWidth[nSlot]) {
                                case 0:
                                    System.arraycopy(jposSettings.SetBitmapData, 0,
                                            spliced, markerPos + 3, 6);
                                    break;
                                case 1:
                                    System.arraycopy(
                                            jposSettings.SetBitmapDataWidthDouble,
                                            0, spliced, markerPos + 3, 6);
                                    break;
                                case 2:
                                    System.arraycopy(
                                            jposSettings.SetBitmapDataHeightDouble,
                                            0, spliced, markerPos + 3, 6);
                                    break;
                                case 3:
                                    System.arraycopy(
                                            jposSettings.SetBitmapDataQuad, 0, spliced,
                                            markerPos + 3, 6);
                                    break;
                                default:
                                    System.arraycopy(jposSettings.SetBitmapData, 0,
                                            spliced, markerPos + 3, 6);
                                    break;
                                }

                                // The text after the marker follows the 9 command bytes.
                                System.arraycopy(original, afterMarker, spliced, markerPos + 9, original.length - afterMarker);

                                if (jNativeCommonPort.writeData(spliced, spliced.length, 10L) == 0) {
                                    throw new JposException(JPOS_E_ILLEGAL);
                                }

                            } else {
                                // no bitmap defined: strip the placeholder
                                byte[] stripped = new byte[tmps1.length() - 4];
                                int markerPos = tmps1.indexOf(bmpMarker);
                                int afterMarker = markerPos + 4;
                                byte[] original = tmps1.getBytes(StandardCharsets.ISO_8859_1);
                                System.arraycopy(original, 0, stripped, 0, markerPos);
                                System.arraycopy(original, afterMarker, stripped, markerPos, original.length - afterMarker);

                                if (jNativeCommonPort.writeData(stripped, stripped.length, 10L) == 0) {
                                    throw new JposException(JPOS_E_ILLEGAL);
                                }

                            }

                        } else {
                            try {
                                // A JposException thrown inside this block, or a port error, ends
                                // the send and reaches the caller; the chunks stay buffered.
                                written = jNativeCommonPort.writeData(lcTemp,
                                        lcTemp.length, 10L);
                                // A zero write with no error bit set is passed over, and the loop
                                // continues with the next chunk.
                                if (written == 0) {
                                    if ((jposSettings.PrinterStatus & 0x0f) > 0) {
                                        mbFailure = true;
                                        throw new JposException(JPOS_E_ILLEGAL);
                                    }
                                    if (mbFailure)
                                        return;
                                }
                            } catch (JNativeSharedPortException e) {
                                throw new JposException(JPOS_E_ILLEGAL, "Can not open the communications port.", e);
                            }
                        }
                    } catch (JNativeSharedPortException e) {
                        throw new JposException(JPOS_E_ILLEGAL, "Can not open the communications port.", e);
                    }
                }

                // For Thermal classes the buffer is cleared only when WaitForCompletePrinting(100
                // * 1000) returns true. false, or a port error, throws JPOS_E_ILLEGAL and keeps
                // the chunks.
                if (jposSettings.getDeviceClassName().equals("Thermal")) {
                    try {
                        if (!jNativeCommonPort.WaitForCompletePrinting(100 * 1000L)) {
                            throw new JposException(JPOS_E_ILLEGAL);
                        } else {
                            vTransactionVector.removeAllElements();
                            nTransactionCounter = 0;

                            // nTransactionStatus was set to PTR_TP_NORMAL above, so only asyncMode
                            // decides this: ending a transaction in sync mode queues no
                            // OutputCompleteEvent.
                            if (asyncMode && nTransactionStatus != PTR_TP_TRANSACTION) {
                                // queue an OutputCompleteEvent for the new output ID
                                jposSettings.incrementOutputID();
                                eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
                            }
                        }
                    } catch (JNativeSharedPortException e) {
                        throw new JposException(JPOS_E_ILLEGAL);
                    }

                } else {
                    // Other classes clear the buffer as soon as the last chunk has been written,
                    // without waiting.
                    vTransactionVector.removeAllElements();
                    nTransactionCounter = 0;

                    if (asyncMode && nTransactionStatus != PTR_TP_TRANSACTION) {
                        // queue an OutputCompleteEvent for the new output ID
                        jposSettings.incrementOutputID();
                        eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
                    }
                }

                if (jposSettings.traceFlag == 1) {
                    print_writer.println("----- Send End -----");
                }
            }

            // Set again after sending, and the station recorded at the start goes back to 0.
            nTransactionStatus = control;
            nTransactionStation = 0;
        }
    }

    /**
     * Sends the buffer using the same marker splicing as transactionPrint, but write results are
     * not checked. A port error or a completion timeout is thrown as JPOS_E_ILLEGAL.
     */
    public synchronized void printTransactionData() throws POSPrinterException {
        int written = 0;
        byte[] lcTemp = null;
        String tmps1;
        // An empty buffer only prints a message to standard output; nothing is sent and no event
        // is queued.
        if (!vTransactionVector.isEmpty()) {
            for (int ix = 0; ix < vTransactionVector.size(); ix++) {
                try {
                    lcTemp = (byte[]) vTransactionVector.elementAt(ix);
                    // one char per byte, so positions and lengths stay those of the bytes
                    tmps1 = new String(lcTemp, StandardCharsets.ISO_8859_1);

                    if (tmps1.indexOf(jposSettings.SetBitmapStr1) != -1
                            || tmps1.indexOf(jposSettings.SetBitmapStr2) != -1) {
                        // The marker found selects the slot: ESC|1B slot 0 (setBitmap 1), ESC|2B slot 1.
                        int nSlot = tmps1.indexOf(jposSettings.SetBitmapStr1) != -1 ? 0 : 1;
                        String bmpMarker = nSlot == 0 ? jposSettings.SetBitmapStr1 : jposSettings.SetBitmapStr2;
                        String bmpFilename = nSlot == 0 ? jposSettings.m_BitmapFilename1 : jposSettings.m_BitmapFilename2;
                        byte[] bmpData = nSlot == 0 ? jposSettings.m_BitmapData1 : jposSettings.m_BitmapData2;

                        // replace the bitmap placeholder with alignment and print-bitmap commands
                        if (bmpFilename != null) {
                            if ((jposSettings.m_BitmapCtrl[nSlot] == 0)) {
                                if (jNativeCommonPort.writeData(bmpData, jposSettings.m_BitmapDataSize[nSlot],
                                        10L) != 0) {
                                    jposSettings.m_BitmapCtrl[nSlot] = 1;
                                    jposSettings.m_BitmapCtrl[1 - nSlot] = 0;
                                }

                            }
                            byte[] spliced = new byte[tmps1.length() + 5];
                            int markerPos = tmps1.indexOf(bmpMarker);
                            int afterMarker = markerPos + 4;
                            byte[] original = tmps1.getBytes(StandardCharsets.ISO_8859_1);
                            System.arraycopy(original, 0, spliced, 0, markerPos);

                            switch (jposSettings.m_BitmapAlignment[nSlot]) {
                            case PTR_BM_CENTER:
                                System.arraycopy(jposSettings.CenterAlign, 0, spliced,
                                        markerPos, 3);
                                break;
                            case PTR_BM_RIGHT:
                                System.arraycopy(jposSettings.RightAlign, 0, spliced,
                                        markerPos, 3);
                                break;
                            case PTR_BM_LEFT:
                                System.arraycopy(jposSettings.LeftAlign, 0, spliced,
                                        markerPos, 3);
                                break;
                            case PTR_BM_ASIS:
                                break;
                            }

                            switch (jposSettings.m_BitmapWidth[nSlot]) {
                            case 0:
                                System.arraycopy(jposSettings.SetBitmapData, 0,
                                        spliced, markerPos + 3, 6);
                                break;
                            case 1:
                                System.arraycopy(
                                        jposSettings.SetBitmapDataWidthDouble,
                                        0, spliced, markerPos + 3, 6);
                                break;
                            case 2:
                                System.arraycopy(
                                        jposSettings.SetBitmapDataHeightDouble,
                                        0, spliced, markerPos + 3, 6);
                                break;
                            case 3:
                                System.arraycopy(
                                        jposSettings.SetBitmapDataQuad, 0, spliced,
                                        markerPos + 3, 6);
                                break;
                            default:
                                System.arraycopy(jposSettings.SetBitmapData, 0,
                                        spliced, markerPos + 3, 6);
                                break;
                            }

                            System.arraycopy(original, afterMarker, spliced, markerPos + 9, original.length - afterMarker);

                            jNativeCommonPort.writeData(spliced, spliced.length, 10L);

                        } else {
                            // no bitmap defined: strip the placeholder
                            byte[] stripped = new byte[tmps1.length() - 4];
                            int markerPos = tmps1.indexOf(bmpMarker);
                            int afterMarker = markerPos + 4;
                            byte[] original = tmps1.getBytes(StandardCharsets.ISO_8859_1);
                            System.arraycopy(original, 0, stripped, 0, markerPos);
                            System.arraycopy(original, afterMarker, stripped, markerPos, original.length - afterMarker);

                            jNativeCommonPort.writeData(stripped, stripped.length, 10L);

                        }

                    } else {
                        written = jNativeCommonPort.writeData(lcTemp,
                                lcTemp.length, 10L);
                    }

                } catch (JNativeSharedPortException e) {
                    throw new POSPrinterException(JPOS_E_ILLEGAL);
                }
            }
            try {

                // The buffer is cleared and an output-complete event queued only when printing
                // finishes in time. This happens whatever asyncMode is, and on timeout or port
                // error the chunks stay buffered and JPOS_E_ILLEGAL is thrown.
                if (jNativeCommonPort.WaitForCompletePrinting(100 * 1000L)) {
                    vTransactionVector.removeAllElements();
                    nTransactionCounter = 0;

                    jposSettings.incrementOutputID();
                    eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
                } else {
                    throw new POSPrinterException(JPOS_E_ILLEGAL);
                }

            } catch (JNativeSharedPortException e) {
                throw new POSPrinterException(JPOS_E_ILLEGAL);
            }
        } else {
            System.out.println("Vector size is Empty");
        }

    }

    public synchronized void validateData(int station, String data)
            throws JposException {
    }

    public boolean getCapStatisticsReporting() throws JposException {
        return m_bCapStatisticsReporting;
    }

    public boolean getCapUpdateStatistics() throws JposException {
        return m_bCapUpdateStatistics;
    }

    /**
     * The three statistics methods check claim, then enable, then the argument, using the traced
     * getters. retrieveStatistics tests statisticsBuffer[0], so it needs an array with at least
     * one element.
     */
    public synchronized void retrieveStatistics(String[] statisticsBuffer)
            throws JposException {
        if (!getClaimed()) {
            throw new JposException(JPOS_E_NOTCLAIMED, strResources
                    .getString("NotClaimed"));
        } else if (!getDeviceEnabled()) {
            throw new JposException(JPOS_E_DISABLED, strResources
                    .getString("NotEnabled"));
        } else if (statisticsBuffer[0] == null) {
            throw new JposException(JPOS_E_ILLEGAL);
        }

    }

    public synchronized void updateStatistics(String statisticsBuffer)
            throws JposException {
        if (!getClaimed()) {
            throw new JposException(JPOS_E_NOTCLAIMED, strResources
                    .getString("NotClaimed"));
        } else if (!getDeviceEnabled()) {
            throw new JposException(JPOS_E_DISABLED, strResources
                    .getString("NotEnabled"));
        } else if (statisticsBuffer == null) {
            throw new JposException(JPOS_E_ILLEGAL);
        }

    }

    public synchronized void resetStatistics(String statisticsBuffer)
            throws JposException {
        if (!getClaimed()) {
            throw new JposException(JPOS_E_NOTCLAIMED, strResources
                    .getString("NotClaimed"));
        } else if (!getDeviceEnabled()) {
            throw new JposException(JPOS_E_DISABLED, strResources
                    .getString("NotEnabled"));
        } else if (statisticsBuffer == null) {
            throw new JposException(JPOS_E_ILLEGAL);
        }

    }

    /**
     * Returns true; the flag itself lives in bMapCharacterSet.
     */
    public boolean getCapMapCharacterSet() throws JposException {
        return true;
    }

	public boolean getMapCharacterSet() throws JposException {
		return this.bMapCharacterSet;
	}

	public void setMapCharacterSet(boolean flag) throws JposException {
		this.bMapCharacterSet = flag;
	}

	public int getCapRecCartridgeSensor() throws JposException {
		return 0;
	}

	public int getCapRecColor() throws JposException {
		return 0;
	}

	public int getRecCartridgeState() throws JposException {
		return 0;
	}

	public int getRecCurrentCartridge() throws JposException {
		return 0;
	}

	/**
	 * Only cartridge 1 is accepted; any other value fails with the BadParameter message.
	 */
	public void setRecCurrentCartridge(int i) throws JposException {
		switch (i) {
		case 1:
			break;

		default:
			throw new JposException(JPOS_E_ILLEGAL,
					ptrResources.getString("BadParameter"));
		}
	}

	/**
	 * Returns a single space.
	 */
	public String getRecBitmapRotationList() throws JposException {
		return " ";
	}

	/**
	 * Every slip capability getter returns false, so printBarCode, setBitmap and printMemoryBitmap
	 * reject PTR_S_SLIP.
	 */
	public boolean getCapSlpPresent() throws JposException {
		return false;
	}

	public boolean getCapSlpLeft90() throws JposException {
		return false;
	}

	public boolean getCapSlpRight90() throws JposException {
		return false;
	}

	public boolean getCapSlpRotate180() throws JposException {
		return false;
	}

	public boolean getCapSlpBarCode() throws JposException {
		return false;
	}

	public boolean getCapSlpBitmap() throws JposException {
		return false;
	}

	public boolean getCapSlp2Color() throws JposException {
		return false;
	}

	public boolean getCapSlpBold() throws JposException {
		return false;
	}

	public boolean getCapSlpDhigh() throws JposException {
		return false;
	}

	public boolean getCapSlpDwide() throws JposException {
		return false;
	}

	public boolean getCapSlpDwideDhigh() throws JposException {
		return false;
	}

	public boolean getCapSlpEmptySensor() throws JposException {
		return false;
	}

	public boolean getCapSlpFullslip() throws JposException {
		return false;
	}

	public boolean getCapSlpItalic() throws JposException {
		return false;
	}

	public boolean getCapSlpNearEndSensor() throws JposException {
		return false;
	}

	public boolean getCapSlpUnderline() throws JposException {
		return false;
	}

	public String getSlpBarCodeRotationList() throws JposException {
		return "";
	}

	public boolean getSlpEmpty() throws JposException {
		return false;
	}

	public boolean getSlpLetterQuality() throws JposException {
		return false;
	}

	/**
	 * Throws NoStation, while the other slip getters return 0, false or an empty string.
	 */
	public int getSlpLineChars() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				ptrResources.getString("NoStation"));
	}

	public String getSlpLineCharsList() throws JposException {
		return "";
	}

	public int getSlpLineHeight() throws JposException {
		return 0;
	}

	public int getSlpLineSpacing() throws JposException {
		return 0;
	}

	public int getSlpLineWidth() throws JposException {
		return 0;
	}

	public int getSlpLinesNearEndToEnd() throws JposException {
		return 0;
	}

	public int getSlpMaxLines() throws JposException {
		return 0;
	}

	public boolean getSlpNearEnd() throws JposException {
		return false;
	}

	public int getSlpSidewaysMaxChars() throws JposException {
		return 0;
	}

	public int getSlpSidewaysMaxLines() throws JposException {
		return 0;
	}

	/**
	 * The slip setters, setSlpCurrentCartridge, setJrnCurrentCartridge and setCartridgeNotify all
	 * fail with NoStation.
	 */
	public void setSlpLetterQuality(boolean flag) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				ptrResources.getString("NoStation"));
	}

	public void setSlpLineChars(int i) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				ptrResources.getString("NoStation"));
	}

	public void setSlpLineHeight(int i) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				ptrResources.getString("NoStation"));
	}

	public void setSlpLineSpacing(int i) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				ptrResources.getString("NoStation"));
	}

	public boolean getCapSlpBothSidesPrint() throws JposException {
		return false;
	}

	public int getCapSlpCartridgeSensor() throws JposException {
		return 0;
	}

	public int getCapSlpColor() throws JposException {
		return 0;
	}

	public int getSlpCartridgeState() throws JposException {
		return 0;
	}

	public int getSlpCurrentCartridge() throws JposException {
		return 0;
	}

	public void setSlpCurrentCartridge(int i) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				ptrResources.getString("NoStation"));
	}

	public int getSlpPrintSide() throws JposException {
		return 0;
	}

	public String getSlpBitmapRotationList() throws JposException {
		return "";
	}

	public int getCapJrnCartridgeSensor() throws JposException {
		return 0;
	}

	public int getCapJrnColor() throws JposException {
		return 0;
	}

	public int getCartridgeNotify() throws JposException {
		return 0;
	}

	public void setCartridgeNotify(int i) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				ptrResources.getString("NoStation"));
	}

	public int getJrnCartridgeState() throws JposException {
		return 0;
	}

	public int getJrnCurrentCartridge() throws JposException {
		return 0;
	}

	public void setJrnCurrentCartridge(int i) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				ptrResources.getString("NoStation"));
	}

	/**
	 * Throws BadParameter for every value.
	 */
	public void changePrintSide(int i) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				ptrResources.getString("BadParameter"));
	}

	public int getCapRecMarkFeed() throws JposException {
		return 0;
	}

	/**
	 * Throws with the NoMarkFeed message for every value; getCapRecMarkFeed reports 0 alongside
	 * it.
	 */
	public synchronized void markFeed(int unusedValue) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				ptrResources.getString("NoMarkFeed"));
	}

	// Converts a value in the current map mode into printer dots
	private int mapModeToDots(int value, double lineSpacingOrGraphicSize) {
		int coordinate = 0;

		// lineSpacingOrGraphicSize is the size of one dot in millimetres. Each case turns the
		// value into millimetres and divides by it, and PTR_MM_DOTS or any unknown mode passes the
		// value through. Example with 0.141: 2000 in PTR_MM_ENGLISH is 50.8 mm, and (int)(50.8 /
		// 0.141) = 360 dots. The cast truncates rather than rounds.
		switch (deviceClass.mapMode) {
		case PTR_MM_TWIPS:
			coordinate = (int) (value * 0.017638888888888888 / lineSpacingOrGraphicSize);
			break;
		case PTR_MM_ENGLISH:
			coordinate = (int) (value * 0.0254 / lineSpacingOrGraphicSize);
			break;
		case PTR_MM_METRIC:
			coordinate = (int) (value / 100.0 / lineSpacingOrGraphicSize);
			break;
		default:
			coordinate = value;
			break;
		}

		return coordinate;
	}

	// Converts printer dots into a value in the current map mode
	private int dotsToMapMode(int value, double lineSpacingOrGraphicSize) {
		int coordinate = 0;

		// 56.69 is twips per millimetre (1440 / 25.4), 39.37 is thousandths of an inch per
		// millimetre, and 100 is hundredths of a millimetre per millimetre. Example: 360 dots of
		// 0.141 mm are 50.76 mm, or 2877 twips, which convert back to 359 dots because both
		// directions truncate.
		switch (deviceClass.mapMode) {
		case PTR_MM_TWIPS:
			coordinate = (int) (value * lineSpacingOrGraphicSize * 56.69291338582678);
			break;
		case PTR_MM_ENGLISH:
			coordinate = (int) (value * lineSpacingOrGraphicSize * 39.37007874015748);
			break;
		case PTR_MM_METRIC:
			coordinate = (int) (value * lineSpacingOrGraphicSize * 100);
			break;
		default:
			coordinate = value;
			break;
		}

		return coordinate;
	}

	/**
	 * Dispatches on deviceClass.characterSet: 874 goes to characterSet874Preprocess, and every
	 * other set returns bp itself. deviceIndex is not read.
	 */
	protected byte[] characterSetPreprocess(int deviceIndex, byte[] bp) {
		switch (deviceClass.characterSet) {
		case 874:
			return characterSet874Preprocess(bp);
		default:
			return bp;
		}
	}

	protected byte[] characterSet874Preprocess(byte[] bp) {
		byte sendbuf[] = new byte[2];

		return sendbuf;
	}

	/**
	 * Reports the device class's drawer status capability.
	 */
	protected boolean getCapStatus() throws JposException {
		return deviceClass.capDrawerStatus;
	}

	/**
	 * Only a DrawerStatus of 1 in the settings counts as open.
	 */
	protected synchronized boolean getCashDrawerOpened() throws JposException {
		if(jposSettings.DrawerStatus == 1)
			return true;
		else return false;
	}

	/**
	 * No claim or enable check guards the drawer kick; SequenceIndex alone decides the route.
	 */
	protected synchronized void openCashDrawer() throws JposException {
		// SequenceIndex chooses which object sends this kick (its openDrawer) and records the drawer
		// state; in case 3 the printer's status thread sends it. Cases 2 and 3 kick only when the
		// current status reads 0, while cases 1 and 4 kick unconditionally.
		switch (jposSettings.SequenceIndex) {
		case 1:
			statusControl.openDrawer();
			statusControl.setDrawerOpened(true);
			break;
		case 2:
			if (cashStatusControl.getDrawerStatus() == 0) {
				cashStatusControl.openDrawer();
				cashStatusControl.setDrawerOpened(true);
			}
			break;
		case 3:
			if (jposSettings.getDrawerStatus() == 0)
				jposSettings.OpenDrawer = true;
			break;
		case 4:
			cashStatusControl.openDrawer();
			cashStatusControl.setDrawerOpened(true);
			break;

		default:
			break;
		}

	}

	/**
	 * Despite its name it does not wait. It marks the drawer closed in whichever object
	 * SequenceIndex selects and returns. The claimed and deviceEnabled flags it tests are set only
	 * by printer-role paths.
	 */
	protected synchronized void drawerwaitForDrawerClose() throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
		switch (jposSettings.SequenceIndex) {
		case 1:
			statusControl.setDrawerOpened(false);
			break;
		case 2:
			cashStatusControl.setDrawerOpened(false);
			break;
		case 3:
			jposSettings.OpenDrawer = false;
			break;
		case 4:
			cashStatusControl.setDrawerOpened(false);
			break;

		default:
			break;
		}
	}

	private synchronized Image getImageFromFile(String imageFileName)
			throws JposException {

		Image image = null;

		return image;
	}

	/**
	 * The firmware and page-mode members from here on demand claim and enable first. The getters
	 * then return fixed values, such as false, "0,0,0,0" or station 1, and the setters change
	 * nothing.
	 */
	public synchronized boolean getCapCompareFirmwareVersion()
			throws JposException {
		// Unsupported method
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
		return false;
	}

	public synchronized boolean getCapConcurrentPageMode()
			throws JposException {
		// PageMode is not supported
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
		return false;
	}

	public synchronized boolean getCapRecPageMode() throws JposException {
		// PageMode is not supported
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
		return false;
	}

	public synchronized boolean getCapSlpPageMode() throws JposException {
		// PageMode is not supported
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
		return false;
	}

	public synchronized boolean getCapUpdateFirmware() throws JposException {
		// Updating firmware is not supported
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
		return false;
	}

	public synchronized String getPageModeArea() throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
		return "0,0,0,0";
	}

	public synchronized int getPageModeDescriptor() throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
		return 0x0;
	}

	public synchronized int getPageModeHorizontalPosition()
			throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
		return 0;
	}

	public synchronized void setPageModeHorizontalPosition(int horizontalPosition)
			throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public synchronized String getPageModePrintArea() throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
		return "0,0,0,0";
	}

	public synchronized void setPageModePrintArea(String printArea)
			throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public synchronized int getPageModePrintDirection() throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
		return 0;
	}

	public synchronized void setPageModePrintDirection(int direction)
			throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public synchronized int getPageModeStation() throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
		return 1;
	}

	public synchronized void setPageModeStation(int stationNumber)
			throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public synchronized int getPageModeVerticalPosition() throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
		return 0;
	}

	public synchronized void setPageModeVerticalPosition(int verticalPosition)
			throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public synchronized void clearPrintArea() throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public synchronized void compareFirmwareVersion(String firmwareFileName,
			int[] result) throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public synchronized void pageModePrint(int control) throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public synchronized void updateFirmware(String firmwareFileName)
			throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	 * Prints a bitmap supplied as bytes. Thermal classes send one GS v 0 raster block; others
	 * regroup the rows into columns of 8 dots and send ESC * strips. In a transaction every piece
	 * is queued in write order. Neither path raises the output ID.
	 */
	public synchronized void printMemoryBitmap(int station, byte[] bmpData,
			int type, int width, int alignment) throws JposException {
		int[] pixelValue = null;
		byte[] printBuf = null;
		byte[] printBuf2 = null;
		byte[] command = null;

		boolean bSimulation = false;

		String lineFeed = "\n";

		int[] imgsize = new int[2];

		int nHByte = 0;
		int nLByte = 0;

		if (!claimed)
			throw new JposException(JPOS_E_NOTCLAIMED,
					strResources.getString("NotClaimed"));

		if (!deviceEnabled)
			throw new JposException(JPOS_E_DISABLED,
					strResources.getString("NotEnabled"));

		// Since getCapSlpPresent always returns false, the slip station always ends in NoStation.
		switch (station) {
		case PTR_S_SLIP:
			if (!getCapSlpPresent())
				throw new JposException(JPOS_E_ILLEGAL,
						ptrResources.getString("NoStation"));
			if (!getCapSlpBitmap())
				throw new JposException(JPOS_E_ILLEGAL,
						"Slip Station Not Support print Bitmap Function");
			break;

		case PTR_S_RECEIPT:
			if (!getCapRecPresent())
				throw new JposException(JPOS_E_ILLEGAL,
						ptrResources.getString("NoStation"));
			if (!getCapRecBitmap())
				throw new JposException(JPOS_E_ILLEGAL,
						"Receipt Station Not Support print Bitmap Function");
			break;

		default:
			throw new JposException(JPOS_E_ILLEGAL,
					ptrResources.getString("BadParameter"));

		}

		bitImage = new BMP();
		JaiImage = new SEWOOImage();
		// The JavaPOS alignment is replaced by its ESC a argument: left 48, centre 49, right 50.
		switch (alignment) {
		case PTR_BM_LEFT:
			alignment = 0x30;
			break;

		case PTR_BM_RIGHT:
			alignment = 0x32;
			break;

		case PTR_BM_CENTER:
			alignment = 0x31;
			break;

		default:
			throw new JposException(JPOS_E_ILLEGAL,
					ptrResources.getString("BadParameter"));
		}

		if (jposSettings.getDeviceClassName().equals("Thermal")) {
			try {
				// The same size handling as printBitmap: 300 by 100 dots gives nL 100 and nH 0,
				// then 38 bytes per row and 13 for the height.
				pixelValue = JaiImage.bitmapBigHandling(bmpData, width, imgsize, true, deviceClass.recLineWidth);

				nLByte = imgsize[1] % 256;
				nHByte = imgsize[1] / 256;

				for (int i = 0; i < 2; i++)
					if (imgsize[i] % 8 != 0)
						imgsize[i] = imgsize[i] / 8 + 1;
					else
						imgsize[i] = imgsize[i] / 8;
			} catch (Exception e) {
				// Unreadable data is reported as JPOS_E_EXTENDED with JPOS_EPTR_BADFORMAT, where
				// printBitmap reports an unreadable file as JPOS_E_NOEXIST.
				throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_BADFORMAT, "The bitmap data can not be read.", e);
			}

			command = new byte[3];  //  ESC a n (alignment)
			command[0] = 0x1B;
			command[1] = 0x61;
			command[2] = (byte) alignment;

			printBuf2 = new byte[8];  //  GS v 0 m xL xH yL yH (raster image)
			printBuf2[0] = 0x1D;
			printBuf2[1] = 0x76;
			printBuf2[2] = 0x30;
			printBuf2[3] = (byte) 0x00;
			printBuf2[4] = (byte) imgsize[0];
			printBuf2[5] = (byte) 0x00;
			printBuf2[6] = (byte) nLByte;
			printBuf2[7] = (byte) nHByte;

			// One byte per pixel value, bytes per row times the height in dots: 38 * 100 = 3800
			// bytes.
			printBuf = new byte[imgsize[0] * (nHByte * 256 + nLByte)];

			for (int i = 0; i < imgsize[0] * (nHByte * 256 + nLByte); i++)
				printBuf[i] = (byte) pixelValue[i];

			try {
				// Any of the low four status bits stops the job before anything is written or
				// queued, with JPOS_E_ILLEGAL.
				if ((jposSettings.PrinterStatus & 0x0F) > 0) {
					throw new JposException(JPOS_E_ILLEGAL);
				}

				if (!bSimulation) { // Real output
					// The queued arrays are built in this call and not reused afterwards, so no
					// copies are needed.
					if (nTransactionStatus == PTR_TP_TRANSACTION) {
						vTransactionVector.add(command);
						vTransactionVector.add(printBuf2);
						vTransactionVector.add(printBuf);
					} else {
						jNativeCommonPort.writeData(command, command.length, 10L);
						jNativeCommonPort.writeData(printBuf2, printBuf2.length, 10L);
						jNativeCommonPort.writeData(printBuf, printBuf.length, 10L);
					}
				}

			} catch (JposException e) {
				throw e;
			} catch (Exception e) {
				throw new JposException(JPOS_E_NOSERVICE,
						"Can not instantiate device class.", e);
			}
			return;
		}

		// This one-byte line feed, parsed from lineFeed, is sent after every strip to advance the
		// paper.
		printBuf2 = new byte[1];
		parseData.parseprocessData(lineFeed, printBuf2, 1);

		try {
			pixelValue = JaiImage.bitmapBigHandling(bmpData, width, imgsize, false, deviceClass.recLineWidth);

			nLByte = imgsize[1] % 256;
			nHByte = imgsize[1] / 256;

			for (int i = 0; i < 2; i++)
				if (imgsize[i] % 8 != 0)
					imgsize[i] = imgsize[i] / 8 + 1;
				else
					imgsize[i] = imgsize[i] / 8;
		} catch (Exception e) {
			throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_BADFORMAT, "The bitmap data can not be read.", e);
		}

		printBuf = new byte[imgsize[0] * (nHByte * 256 + nLByte)];

		for (int i = 0; i < imgsize[0] * (nHByte * 256 + nLByte); i++)
			printBuf[i] = (byte) pixelValue[i];

		// bitmapBigHandling packs rows (8 horizontal dots a byte), while ESC * takes one byte per
		// column of 8 vertical dots, the top dot in bit 0x80: regroup the rows into such bands,
		// the last band padded with white.
		byte[] bands = new byte[imgsize[1] * imgsize[0] * 8];
		// Example: the dot at x 10, y 3 sits in row byte 3 * imgsize[0] + 1 under mask 0x20 and
		// lands in band 0, column 10, under mask 0x10. Band rows past the image height stay 0.
		for (int y = 0; y < nHByte * 256 + nLByte; y++)
			for (int x = 0; x < imgsize[0] * 8; x++)
				if ((printBuf[y * imgsize[0] + x / 8] & (0x80 >> (x % 8))) != 0)
					bands[y / 8 * imgsize[0] * 8 + x] |= (byte) (0x80 >> (y % 8));
		printBuf = bands;

		int nImgTotalWidth	= imgsize[0] * 8;
		int nImgTotalHeight	= imgsize[1] * 8;

		// number of 8-dot strips to send
		int  nLeft = nImgTotalHeight;
		int  nUnit = 8;
		int  nLoop;

		if (nLeft < nUnit) {
			nLoop = 1;
		} else {
			// nImgTotalHeight is always a multiple of 8 here, so nLoop equals the rounded byte
			// count of imgsize[1] and is at least 1. A count of 38 bytes gives 38 strips.
			nLoop = (int) (nLeft / nUnit);

			if (nLeft % nUnit != 0) {
				nLoop += 1;
			}
		}

		int nWidth = nImgTotalWidth;

		int mul = 1;
		boolean bWide = false;
		// ESC * carries the column count as nL plus 256 times nH, so nH is the columns / 256 above
		// 255 columns and the byte cast keeps the low part. For example, 400 columns go out as nL
		// 144, nH 1.
		if(nWidth > 255) {
			bWide = true;
		}
		// mul is the nH byte: 0 for up to 255 columns, otherwise the column count divided by 256.
		mul = bWide ? nWidth / 256 : 0;

		int nCurPos = 0;

		// Columns per strip; each strip sends one byte per column.
		int nNumByteEachLine = imgsize[0]*8;

		byte buf[];
		buf = new byte[nNumByteEachLine];

		command = new byte[3];
		command[0] = 0x1B;
		command[1] = 0x61;
		command[2] = (byte) alignment;

		byte[] command2;
		// The spacing commands sent before and after the strips, the same as in printBitmap.
		command2 = new byte[3];
		command2[0] = 0x1B;
		command2[1] = 0x33;
		command2[2] = (byte) 16; /* n */

		byte[] command3;
		command3 = new byte[3];
		command3[0] = 0x1B;
		command3[1] = 0x33; /* command */
		command3[2] = (byte) 24; /* n */

		byte[] command4;
		command4 = new byte[5];
		command4[0] = 0x1B;
		command4[1] = 0x2a; /* command */
		command4[2] = 0x01; /* n */
		// command4[3] keeps only the low eight bits of the column count and pairs with mul as nL
		// and nH.
		command4[3] = (byte) nNumByteEachLine;
		command4[4] = (byte) mul;

		try {
			if ((jposSettings.PrinterStatus & 0x0F) > 0) {
				throw new JposException(JPOS_E_ILLEGAL);
			}

			if (!bSimulation) { // Real output
				// In a transaction each strip gets a new buf, because the vector keeps references.
				// The direct path below reuses one buf, since each strip is written before it is
				// overwritten. command4 and printBuf2 never change, so the same arrays can be
				// queued on every pass.
				if (nTransactionStatus == PTR_TP_TRANSACTION) {
					vTransactionVector.add(command);
					vTransactionVector.add(command2);

					for (int i = 0; i < nLoop; i++) {
						vTransactionVector.add(command4);

						buf = new byte[nNumByteEachLine];
						System.arraycopy(printBuf, nCurPos, buf, 0, nNumByteEachLine);

						vTransactionVector.add(buf);
						vTransactionVector.add(printBuf2);

						// current row position(byte)
						nCurPos += nNumByteEachLine;
					}
					vTransactionVector.add(command3);

				} else {
					jNativeCommonPort.writeData(command, command.length, 10L);
					jNativeCommonPort.writeData(command2, command2.length, 10L);

					for (int i = 0; i < nLoop; i++) {
						jNativeCommonPort.writeData(command4, 5, 10L);

						System.arraycopy(printBuf, nCurPos, buf, 0, nNumByteEachLine);

						jNativeCommonPort.writeData(buf, nNumByteEachLine, 10L);
						jNativeCommonPort.writeData(printBuf2, 1, 10L);
						// current row position(byte)
						nCurPos += nNumByteEachLine;
					}
					jNativeCommonPort.writeData(command3, command3.length, 10L);
				}
			}
		} catch (JposException e) {
			throw e;
		} catch (Exception e) {
			throw new JposException(JPOS_E_NOSERVICE,
					"Can not instantiate device class.", e);
		}
	}
}
