package com.elvomex.jpos;

import com.elvomex.jpos.JNativePort.JNativeCommonPort;
import com.elvomex.jpos.JNativePort.JNativeSharedPortException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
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
 * JavaPOS POSPrinter service for versions 1.2 through 1.10. Output goes through jNativeCommonPort.
 * The public operations are synchronized, so each instance runs one call at a time.
 */
public class POSPrinterService implements
        POSPrinterService12,POSPrinterService13,POSPrinterService14,POSPrinterService15,
        POSPrinterService16,POSPrinterService17,POSPrinterService18,POSPrinterService19,POSPrinterService110,
        POSPrinterConst, JposConst, JposServiceInstance,
        BaseService {
    protected boolean m_bCapStatisticsReporting;
    protected boolean m_bCapUpdateStatistics;
    /**
     * While a transaction is open, this holds the pending output as byte[] chunks. Only
     * transactionPrint and printTransactionData read and clear it.
     */
    protected Vector vTransactionVector;
    protected JNativeCommonPort jNativeCommonPort;
    protected EventControl eventControl;
    protected BMP bitImage;
    protected SEWOOImage JaiImage;
    /**
     * Holds a PTR_TP_* value: PTR_TP_TRANSACTION while buffering, PTR_TP_NORMAL otherwise.
     */
    protected int nTransactionStatus;
    protected int nTransactionCounter;
    protected int nLF;
    protected int nTransactionStation;
    protected boolean asyncMode;
    protected ResourceBundle strResources;
    protected ResourceBundle ptrResources;
    PrintWriter print_writer;
    protected Date toDay;
    private JposSettings jposSettings;
    private DeviceClass deviceClass = null;
    private boolean claimed;
    private boolean deviceEnabled;
    private String topLogo;
    private String bottomLogo;

    public synchronized void printTwoNormal(int station, String data1, String data2)
            throws JposException {
    }

    /**
     * Downloads a bitmap to the printer and keeps a copy in jposSettings, so transaction output
     * can send it again later. The device must be claimed and enabled, and the station must
     * support bitmaps, before anything else is checked.
     */
    public synchronized void setBitmap(int index, int station,
            String m_BitmapFilename1, int width, int alignment)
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
        // Station 1 is checked against the slip capabilities. Any station other than receipt or 1
        // is rejected as a bad parameter.
        case 1:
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
			// The claim, enable and station checks above still apply to dot printers before this
			// early return.
			return;
        }

        if ((m_BitmapFilename1 == "") || (m_BitmapFilename1 == null)) {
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

        // Widths of 256 and above set scaleFlag. Later this stores the bitmap's quality flag as
        // false, and true for narrower images.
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
                    // A positive width other than PTR_BM_ASIS is passed through convertByMapMode
                    // with factor 0.125. A conversion failure does not stop the download.
                    convertByMapMode(width, 0.125);
                } catch (POSPrinterException e2) {
                    e2.getErrorDescription();
                }
            }
        }
        try {
            totalData = JaiImage.bitmapHandling(m_BitmapFilename1, width,
                    direction, true, deviceClass.recLineWidth);
            // convert pixel dimensions to byte counts, rounding up
            for (int i = 0; i < 2; i++) {
                // For example, 100 pixels gives 100 / 8 = 12 remainder 4, so 13 bytes; 96 pixels
                // gives exactly 12.
                if ((direction[i]) % 8 != 0) {
                    direction[i] = ((direction[i]) / 8) + 1;
                } else {
                    direction[i] = (direction[i]) / 8;
                }
            }
        } catch (Exception e1) {
        }

        // GS * x y: define downloaded bit image
        byte[] header = { 0x1d, 0x2a, (byte) direction[0], (byte) direction[1] };

        byte[] output = new byte[totalData.length];
        // finalData is the 4-byte GS * header followed by one byte per element of totalData.
        byte[] finalData = new byte[totalData.length + 4];

        for (int i = 0; i < totalData.length; i++) {
            output[i] = (byte) totalData[i];
        }

        try {
            System.arraycopy(header, 0, finalData, 0, 4);
            System.arraycopy(output, 0, finalData, 4, output.length);

            // A zero return from writeData counts as a failed write. The JposException thrown here
            // is caught below and rethrown as "setBitmap Write Error".
            if (jNativeCommonPort.writeData(finalData, output.length + 4, 10L) == 0) {
                throw new JposException(JPOS_E_ILLEGAL, "Write Error");
            }

        } catch (Exception e) {
            throw new JposException(JPOS_E_ILLEGAL, "setBitmap Write Error", e);
        }

        // Slot 1 or 2 keeps a copy of the exact bytes just sent. Any other index still downloads
        // the image but records nothing.
        switch (index) {
        case 1:
            jposSettings.m_BitmapDataSize[0] = totalData.length + 4;
            jposSettings.m_BitmapData1 = new byte[finalData.length];
            System.arraycopy(header, 0, jposSettings.m_BitmapData1, 0, 4);
            System.arraycopy(output, 0, jposSettings.m_BitmapData1, 4,
                    output.length);
            jposSettings.m_BitmapStation[0] = station;
            jposSettings.m_BitmapAlignment[0] = alignment;
            jposSettings.m_BitmapFilename1 = m_BitmapFilename1;
            jposSettings.m_BitmapWidth[0] = width;
            // Writing GS * replaced the image held by the printer. The other slot is therefore
            // marked 0, meaning it must be downloaded again before use.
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
            jposSettings.m_BitmapFilename2 = m_BitmapFilename1;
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
     * Only stores the logo text. Despite its name, the topLogo parameter fills either slot,
     * depending on logoIndex.
     */
    public synchronized void setLogo(int logoIndex, String topLogo) throws JposException {

        if (!claimed) {
            throw new JposException(JPOS_E_NOTCLAIMED);
        }

        if (!deviceEnabled) {
            throw new JposException(JPOS_E_DISABLED);
        }

        switch (logoIndex) {
        case PTR_L_TOP:
            this.topLogo = topLogo;

            break;
        case PTR_L_BOTTOM:
            this.bottomLogo = topLogo;
            break;
        default:
            throw new JposException(JPOS_E_ILLEGAL);
        }
    }


    /**
     * PTR_TP_TRANSACTION starts buffering for printStation. PTR_TP_NORMAL ends the transaction and
     * sends everything buffered.
     */
    public synchronized void transactionPrint(int printStation, int control)
            throws JposException {
        int eventBuffer = 0;

        byte[] cmdByte1 = { 0x00 };

        boolean mbFailure = false;
        byte[] lcTemp;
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

        // Asking for the state already in effect is rejected. Starting twice fails, and so does
        // ending when no transaction is open.
        if (nTransactionStatus == control) {
            throw new JposException(
                    4,
                    "Transaction Status Is Already In Same Condition,In transactionPrint()");
        }

        if (control == PTR_TP_TRANSACTION) {
            // Starting a transaction sends nothing. It only resets the counters and records the
            // station.
            nTransactionStatus = control;
            nTransactionStation = printStation;
            nTransactionCounter = 0;
            nLF = 0;
        } else {
            nTransactionStatus = control;

            if (!vTransactionVector.isEmpty()) {

                if (jposSettings.getDeviceClassName().equals("Dot")) {

                    try {
                        // Dot printers get a 16-byte all-zero write before the buffered data. A
                        // zero return aborts the send and leaves the buffer intact.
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

                    // USB and socket ports get a one-byte 0x00 write. This fails only when the
                    // write returns 0 and the status still shows an error.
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

                if (false) {
                    toDay = new Date();
                    print_writer.println(toDay);
                    print_writer.println("----- Send Start -----");
                }

                String tmps1;
                String tmps2;

                for (int ix = 0; ix < vTransactionVector.size(); ix++) {
                    try {
                        lcTemp = (byte[]) vTransactionVector.get(ix);
                        tmps1 = new String(lcTemp);
                        if (false) {
                            print_writer.println("Out:" + tmps1);
                        }
                        // A chunk holding either bitmap marker is rewritten before sending. The
                        // splice position is always taken from SetBitmapStr1.
                        if (tmps1.indexOf(jposSettings.SetBitmapStr1) != -1
                                || tmps1.indexOf(jposSettings.SetBitmapStr2) != -1) {

                            // replace the bitmap placeholder with alignment and print-bitmap commands
                            if (jposSettings.m_BitmapFilename1 != null) {
                                // m_BitmapCtrl[0] == 0 means the printer no longer holds image 1.
                                // It is downloaded again first, and is marked loaded only if that
                                // write returns non-zero.
                                if ((jposSettings.m_BitmapCtrl[0] == 0)) {
                                    if (jNativeCommonPort.writeData(jposSettings.m_BitmapData1, jposSettings.m_BitmapDataSize[0],
                                            10L) != 0) {
                                        jposSettings.m_BitmapCtrl[0] = 1;
                                    }

                                }

                                // The 4-byte marker becomes 3 alignment bytes plus 6 print-command
                                // bytes, so the chunk grows by 5. For example, a 20-byte chunk
                                // with the marker at offset 6 becomes 25 bytes: 0–5 are copied,
                                // 6–8 hold the alignment, 9–14 the command, and 15–24 the 10 bytes
                                // from offset 10.
                                byte[] A = new byte[tmps1.length() + 5];
                                int point = tmps1.indexOf(jposSettings.SetBitmapStr1);
                                int point1 = point + 4;
                                byte[] B = tmps1.getBytes();
                                byte[] C = B;
                                int D = C.length;
                                System.arraycopy(B, 0, A, 0, point);

                                // Only slot 1's alignment and width are used here. With
                                // PTR_BM_ASIS no alignment bytes are copied, so those three
                                // positions stay 0x00.
                                switch (jposSettings.m_BitmapAlignment[0]) {
                                case PTR_BM_CENTER:
                                    System.arraycopy(jposSettings.CenterAlign, 0, A,
                                            point, 3);
                                    break;
                                case PTR_BM_RIGHT:
                                    System.arraycopy(jposSettings.RightAlign, 0, A,
                                            point, 3);
                                    break;
                                case PTR_BM_LEFT:
                                    System.arraycopy(jposSettings.LeftAlign, 0, A,
                                            point, 3);
                                    break;
                                case PTR_BM_ASIS:
                                    break;
                                }

                                // Values 0 to 3 select normal, double-width, double-height or
                                // quadruple size. Any other value selects the normal-size command.
                                switch (jposSettings.m_BitmapWidth[0]) {
                                case 0:
                                    System.arraycopy(jposSettings.SetBitmapData, 0,
                                            A, point + 3, 6);
                                    break;
                                case 1:
                                    System.arraycopy(
                                            jposSettings.SetBitmapDataWidthDouble,
                                            0, A, point + 3, 6);
                                    break;
                                case 2:
                                    System.arraycopy(
                                            jposSettings.SetBitmapDataHeightDouble,
                                            0, A, point + 3, 6);
                                    break;
                                case 3:
                                    System.arraycopy(
                                            jposSettings.SetBitmapDataQuad, 0, A,
                                            point + 3, 6);
                                    break;
                                default:
                                    System.arraycopy(jposSettings.SetBitmapData, 0,
                                            A, point + 3, 6);
                                    break;
                                }

                                System.arraycopy(B, point1, A, point + 9, D - point1);
                                tmps2 = new String(A);

                                if (jNativeCommonPort.writeData(A, A.length, 10L) == 0) {
                                    throw new JposException(JPOS_E_ILLEGAL);
                                }

                            } else {
                                // no bitmap defined: strip the placeholder
                                byte[] A1 = new byte[tmps1.length() - 4];
                                int point1 = tmps1.indexOf(jposSettings.SetBitmapStr1);
                                int point2 = point1 + 4;
                                byte[] B1 = tmps1.getBytes();
                                byte[] C1 = B1;
                                int D1 = C1.length;
                                System.arraycopy(B1, 0, A1, 0, point1);
                                System.arraycopy(B1, point2, A1, point1, D1 - point2);
                                tmps2 = new String(A1);

                                if (jNativeCommonPort.writeData(A1, A1.length, 10L) == 0) {
                                    throw new JposException(JPOS_E_ILLEGAL);
                                }

                            }

                        } else {
                            try {
                                // A JposException thrown inside this block is caught by the
                                // handler below and only logged, so the remaining chunks are still
                                // sent.
                                eventBuffer = jNativeCommonPort.writeData(lcTemp,
                                        lcTemp.length, 10L);
                                if (eventBuffer == 0) {
                                    if ((jposSettings.PrinterStatus & 0x0f) > 0) {
                                        mbFailure = true;
                                        throw new JposException(JPOS_E_ILLEGAL);
                                    }
                                    if (mbFailure)
                                        return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JNativeSharedPortException e) {
                    }
                }

                if (jposSettings.getDeviceClassName().equals("Thermal")) {
                    try {
                        // Thermal printers must report completion within 100 * 1000 before the
                        // buffer is cleared. Otherwise a JposException is thrown and the buffered
                        // chunks stay in place.
                        if (!jNativeCommonPort.WaitForCompletePrinting(100 * 1000L)) {
                            throw new JposException(JPOS_E_ILLEGAL);
                        } else {
                            vTransactionVector.removeAllElements();
                            nTransactionCounter = 0;

                            // nTransactionStatus was set to PTR_TP_NORMAL above, so in practice
                            // this depends only on asyncMode.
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
                    vTransactionVector.removeAllElements();
                    nTransactionCounter = 0;

                    if (asyncMode && nTransactionStatus != PTR_TP_TRANSACTION) {
                        // queue an OutputCompleteEvent for the new output ID
                        jposSettings.incrementOutputID();
                        eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
                    }
                }

                if (false) {
                    print_writer.println("----- Send End -----");
                }
            }

            // Reached even when nothing was buffered, so ending an empty transaction still clears
            // the station.
            nTransactionStatus = control;
            nTransactionStation = 0;
        }
    }

    /**
     * Sends the buffer using the same marker splicing as transactionPrint, but write results are
     * not checked.
     */
    public synchronized void printTransactionData() throws POSPrinterException {
        int eventBuffer = 0;
        byte[] lcTemp = null;
        String tmps1;
        String tmps2;
        if (!vTransactionVector.isEmpty()) {
            for (int ix = 0; ix < vTransactionVector.size(); ix++) {
                try {
                    lcTemp = (byte[]) vTransactionVector.elementAt(ix);
                    tmps1 = new String(lcTemp);

                    if (tmps1.indexOf(jposSettings.SetBitmapStr1) != -1
                            || tmps1.indexOf(jposSettings.SetBitmapStr2) != -1) {

                        // replace the bitmap placeholder with alignment and print-bitmap commands
                        if (jposSettings.m_BitmapFilename1 != null) {
                            if ((jposSettings.m_BitmapCtrl[0] == 0)) {
                                if (jNativeCommonPort.writeData(jposSettings.m_BitmapData1, jposSettings.m_BitmapDataSize[0],
                                        10L) != 0) {
                                    jposSettings.m_BitmapCtrl[0] = 1;
                                }

                            }
                            byte[] A = new byte[tmps1.length() + 5];
                            int point = tmps1.indexOf(jposSettings.SetBitmapStr1);
                            int point1 = point + 4;
                            byte[] B = tmps1.getBytes();
                            byte[] C = B;
                            int D = C.length;
                            System.arraycopy(B, 0, A, 0, point);

                            switch (jposSettings.m_BitmapAlignment[0]) {
                            case PTR_BM_CENTER:
                                System.arraycopy(jposSettings.CenterAlign, 0, A,
                                        point, 3);
                                break;
                            case PTR_BM_RIGHT:
                                System.arraycopy(jposSettings.RightAlign, 0, A,
                                        point, 3);
                                break;
                            case PTR_BM_LEFT:
                                System.arraycopy(jposSettings.LeftAlign, 0, A,
                                        point, 3);
                                break;
                            case PTR_BM_ASIS:
                                break;
                            }

                            switch (jposSettings.m_BitmapWidth[0]) {
                            case 0:
                                System.arraycopy(jposSettings.SetBitmapData, 0,
                                        A, point + 3, 6);
                                break;
                            case 1:
                                System.arraycopy(
                                        jposSettings.SetBitmapDataWidthDouble,
                                        0, A, point + 3, 6);
                                break;
                            case 2:
                                System.arraycopy(
                                        jposSettings.SetBitmapDataHeightDouble,
                                        0, A, point + 3, 6);
                                break;
                            case 3:
                                System.arraycopy(
                                        jposSettings.SetBitmapDataQuad, 0, A,
                                        point + 3, 6);
                                break;
                            default:
                                System.arraycopy(jposSettings.SetBitmapData, 0,
                                        A, point + 3, 6);
                                break;
                            }

                            System.arraycopy(B, point1, A, point + 9, D - point1);
                            tmps2 = new String(A);

                            jNativeCommonPort.writeData(A, A.length, 10L);

                        } else {
                            // no bitmap defined: strip the placeholder
                            byte[] A1 = new byte[tmps1.length() - 4];
                            int point1 = tmps1.indexOf(jposSettings.SetBitmapStr1);
                            int point2 = point1 + 4;
                            byte[] B1 = tmps1.getBytes();
                            byte[] C1 = B1;
                            int D1 = C1.length;
                            System.arraycopy(B1, 0, A1, 0, point1);
                            System.arraycopy(B1, point2, A1, point1, D1 - point2);
                            tmps2 = new String(A1);

                            jNativeCommonPort.writeData(A1, A1.length, 10L);

                        }

                    } else {
                        eventBuffer = jNativeCommonPort.writeData(lcTemp,
                                lcTemp.length, 10L);
                    }

                } catch (JNativeSharedPortException e) {
                }
            }
            try {

                // The buffer is cleared and an output-complete event queued only when printing
                // finishes in time. This happens whatever asyncMode is, and on timeout or port
                // error the chunks stay buffered.
                if (jNativeCommonPort.WaitForCompletePrinting(100 * 1000L)) {
                    vTransactionVector.removeAllElements();
                    nTransactionCounter = 0;

                    jposSettings.incrementOutputID();
                    eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
                }

            } catch (JNativeSharedPortException e) {
            }
        } else {
            // An empty buffer only prints a message to standard output; no event is queued.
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
     * Checks run in a fixed order: claimed, then enabled, then the first array element. A null
     * array itself raises NullPointerException, not JposException.
     */
    public synchronized void retrieveStatistics(String[] staticValue)
            throws JposException {
        if (!getClaimed()) {
            throw new JposException(JPOS_E_NOTCLAIMED, strResources
                    .getString("NotClaimed"));
        } else if (!getDeviceEnabled()) {
            throw new JposException(JPOS_E_DISABLED, strResources
                    .getString("NotEnabled"));
        } else if (staticValue[0] == null) {
            throw new JposException(JPOS_E_ILLEGAL);
        }

    }

    /**
     * The claimed and enabled checks come before the null check, so a null argument on a disabled
     * device reports JPOS_E_DISABLED.
     */
    public synchronized void updateStatistics(String staticValue)
            throws JposException {
        if (!getClaimed()) {
            throw new JposException(JPOS_E_NOTCLAIMED, strResources
                    .getString("NotClaimed"));
        } else if (!getDeviceEnabled()) {
            throw new JposException(JPOS_E_DISABLED, strResources
                    .getString("NotEnabled"));
        } else if (staticValue == null) {
            throw new JposException(JPOS_E_ILLEGAL);
        }

    }

    /**
     * Same check order as updateStatistics: claimed, enabled, then null argument.
     */
    public synchronized void resetStatistics(String staticsValue)
            throws JposException {
        if (!getClaimed()) {
            throw new JposException(JPOS_E_NOTCLAIMED, strResources
                    .getString("NotClaimed"));
        } else if (!getDeviceEnabled()) {
            throw new JposException(JPOS_E_DISABLED, strResources
                    .getString("NotEnabled"));
        } else if (staticsValue == null) {
            throw new JposException(JPOS_E_ILLEGAL);
        }

    }

    public boolean getCapMapCharacterSet() throws JposException {
        return true;
    }

}
