package com.elvomex.jpos;

import com.elvomex.jpos.JNativePort.JNativeCommonPort;
import java.io.PrintWriter;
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
 * JavaPOS POSPrinter service implementing the service interfaces from 1.2 through 1.10.
 * printBarCode builds the bar code as ESC/POS command bytes and either writes them to
 * jNativeCommonPort or queues them on vTransactionVector.
 */
public class POSPrinterService implements POSPrinterService12, POSPrinterService13, POSPrinterService14,
        POSPrinterService15, POSPrinterService16, POSPrinterService17, POSPrinterService18, POSPrinterService19,
        POSPrinterService110, POSPrinterConst, JposConst, JposServiceInstance, BaseService {


    /**
     * While this is 11, printBarCode appends its byte arrays to vTransactionVector and writes
     * nothing to the port.
     */
    protected int nTransactionStatus;
    protected Vector vTransactionVector;
    protected boolean asyncMode;
    protected JNativeCommonPort jNativeCommonPort;
    /**
     * Set by printBarCode to the character count of the last data string, and passed to writeData
     * as the length.
     */
    protected int inputDatasize;
    /**
     * Replaced with a new buffer on every printBarCode call, so nothing carries over between
     * calls.
     */
    protected ByteBuffer byteBuffer;
    /**
     * Receives the parameter trace only when jposSettings.Debug is 1.
     */
    PrintWriter print_writer;

    private JposSettings jposSettings;
    private DeviceClass deviceClass = null;

    protected ResourceBundle ptrResources;

    protected EventControl eventControl;

    /**
     * Synchronized so that a bar code's command bytes are not interleaved with other output from
     * this service. Checks the station, symbology and width, converts map-mode units to printer
     * dots, and then sends either a GS k (one-dimensional) or a GS ( k (two-dimensional) sequence.
     * Every rejection is a JposException: JPOS_E_ILLEGAL for bad input or printer state, and
     * JPOS_E_NOSERVICE when encoding or the port throws.
     */
    public synchronized void printBarCode(int station, String data, int symbology, int height, int width, int alignment, int textPosition) throws JposException {
        int moduleWidth = 0;
        int symbology2 = 0;
        long wei = 0;
        long hei = 0;
        int bestModule = 2;
        int multiply = 0;
        boolean CodeSet = false;
        int breakLoop = 0;

        // These strings are used only in the debug trace below.
        String symbology_ = String.valueOf(symbology);
        String height_ = String.valueOf(height);
        String width_ = String.valueOf(width);
        String alignment_ = String.valueOf(alignment);
        String textPosition_ = String.valueOf(textPosition);

        if (jposSettings.Debug == 1) {
            print_writer.println("POSPrinter : printBarCode=" + data);
            print_writer.println("POSPrinter : symbology_=" + symbology_);

            print_writer.println("POSPrinter : height_=" + height_);
            print_writer.println("POSPrinter : width_=" + width_);

            print_writer.println("POSPrinter : alignment_=" + alignment_);
            print_writer.println("POSPrinter : textPosition_=" + textPosition_);

        }

        // Only the receipt and slip stations are accepted. Each must report both presence and bar
        // code support, or the call fails before any bytes are built.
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

        // This compares the raw width in map-mode units, before conversion to dots, and it uses
        // the receipt line width whichever station was chosen.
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
            // With the Code128 setting at 1, parsed Code 128 is sent exactly like plain Code 128.
            // Otherwise it goes through the code set C path (0x4A), which packs digit pairs.
            case PTR_BCS_Code128_Parsed:
                if (this.jposSettings.Code128 == 1) {
                    symbology2 = 0x49;
                    CodeSet = false;
                    break;
                }
                symbology2 = 0x4A;
                CodeSet = true;
                break;
            // Symbologies 131 and 132 fail with the NotSupported message instead of BadParameter.
            case 131:
                throw new JposException(JPOS_E_ILLEGAL, ptrResources.getString("NotSupported"));
            case 132:
                throw new JposException(JPOS_E_ILLEGAL, ptrResources.getString("NotSupported"));
            case PTR_BCS_PDF417:
                symbology2 = 0x50;
                break;
            case PTR_BCS_MAXICODE:
                symbology2 = 0x51;
                break;
            // Symbology 203 is given code 0x52, which sends it down the QR Code path below.
            case 203:
                symbology2 = 0x52;
                break;
            default:
                throw new JposException(JPOS_E_ILLEGAL, ptrResources.getString("BadParameter"));
        }

        // Dots are 0.141 mm wide here. For example, 1440 twips or 1000 English units (one inch)
        // give 25.4 / 0.141 = 180.1, which rounds to 180 dots, and 100 metric units (1 mm) give 7
        // dots. Any other map mode leaves wei at 0.
        if (getMapMode() == 1) //DOT Dimensions
        {
            wei = width;
        } else if (getMapMode() == 2)//twips (1/1440 inch)
        {
            wei = (long) (((double) width / 1440.0 * 25.4 / 0.141) + 0.5);
        } else if (getMapMode() == 3)//English Dimensions (0.001 inch)
        {
            wei = (long) (((double) width * 0.0254 / 0.141) + 0.5);
        } else if (getMapMode() == 4)//Metric Dimensions (0.01 mm)
        {
            wei = (long) (((double) width * 0.01 / 0.141) + 0.5);
        }

        // Codes 80 to 82 (PDF417, MaxiCode, QR) skip this block and take the two-dimensional path
        // at the end.
        if (symbology2 <= 79 || symbology2 >= 83) {
            // one-dimensional bar codes: choose the module width that best fills the requested width
            if (symbology2 == 0x41) //UPC-A
            {
                // Only the length is checked here (11 or 12, with or without the check digit). The
                // characters are passed through unchanged.
                if (data.length() > 12 || data.length() < 11) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }

                // Each threshold is 95 dots apart. Module n is kept while wei is below (n+1) x 95,
                // so wei = 300 gives module 3. Anything under 285, including 0, gives module 2.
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
                // UPC-E data must begin with "0" and hold 11 or 12 characters.
                if (!data.startsWith("0")) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }
                if (data.length() > 12 || data.length() < 11) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }

                // These thresholds are inclusive (<=), unlike the strict < used for UPC-A and JAN.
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
                if (data.length() > 13 || data.length() < 12) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }

                // Uses the same 95-dot steps as UPC-A.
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
                // Accepts 7 or 8 characters, with or without the check digit.
                if (data.length() > 8 || data.length() < 7) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }

                // The steps are 67 dots apart (201 = 3 x 67, up to 402 = 6 x 67).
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
                // At most 15 characters. Empty data is not rejected.
                if (data.length() > 15) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }

                // The two extra symbols are the start and stop characters.
                int symbolCount = data.length() + 2;
                long rest = 9999;
                // Each pass tests one module size i against the dots its symbol needs. A size
                // replaces the current choice only when it fits inside wei and leaves a strictly
                // smaller remainder, so the widest module that fits wins. Example: "12345" gives 7
                // symbols needing 211, 326, 448, 597 and 717 dots for modules 2 to 6. With wei =
                // 500, module 4 wins with 52 dots to spare.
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

                // If no module fits, or if every fit would leave a remainder of at least the
                // initial 9999 dots, module 2 is used.
                if (multiply != 0) {
                    moduleWidth = bestModule;
                } else {
                    moduleWidth = 2;
                }
            } else if (symbology2 == 0x46)//Interleaved 2 of 5
            {
                // Interleaved 2 of 5 encodes digits in pairs, so the length must be even and at
                // most 28. An empty string passes this check.
                if (data.length() > 28 || data.length() % 2 != 0) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }

                // Unlike Code 39 and Code 93, no start or stop symbols are added to the count
                // here.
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
                // At most 22 characters. The fit below uses the raw length with no extra symbols
                // added.
                if (data.length() > 22) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }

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

                // Adds two symbols for the start and stop characters, as Code 39 does.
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
                // coder128 counts the code set markers found in data.
                int coder128 = 0;

                // If the configured Code128A marker is absent, the literal "{A" is put in front.
                // Because data itself is reassigned, the added prefix also counts toward the GS k
                // length byte below.
                if (data.indexOf(this.jposSettings.Code128A, 0) == -1) {
                    data = "{A" + data;
                    coder128++;
                }

                int stencil = 0;
                // After each match the search moves two characters past it, which assumes
                // two-character markers. A return of -1 ends the scan.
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

                // The fit uses the whole string length, so the code set markers count as symbols.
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

                // If the configured Code128C marker is absent, "{C" is prepended so the printer
                // starts in code set C.
                if (data.indexOf(this.jposSettings.Code128C, 0) == -1) {
                    data = "{C" + data;
                    coder128++;
                }

                // two digits per symbol, minus the code set prefix
                int symbolCount = data.length() / 2 - 1;

                // The data must be digits in pairs after a two-character prefix. For example,
                // "{C123456" has length 8, which gives 8 / 2 - 1 = 3 symbols.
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

            // One dot is added after conversion. In dot mode, height 100 becomes 101. Any
            // unhandled map mode leaves hei at 0.
            if (getMapMode() == 1) //DOT Dimensions
            {
                hei = height + 1;
            } else if (getMapMode() == 2)//twips (1/1440 inch)
            {
                hei = (long) (((double) height / 1440.0 * 25.4 / 0.141) + 0.5) + 1;
            } else if (getMapMode() == 3)//English Dimensions (0.001 inch)
            {
                hei = (long) (((double) height * 0.0254 / 0.141) + 0.5) + 1;
            } else if (getMapMode() == 4)//Metric Dimensions (0.01 mm)
            {
                hei = (long) (((double) height * 0.01 / 0.141) + 0.5) + 1;
            }

            // GS h takes a single byte, so the height is capped at 255 dots.
            if (hei > 255) {
                hei = 255;
            }

            int heightDots = (int) hei;

            int alignByte;
            // The printer expects the ASCII digits '0', '1' and '2' for left, center and right.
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

            int hri;
            // The text position is sent as '0' (none), '1' (above) or '2' (below).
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

            // The header is exactly 16 bytes: four 3-byte commands plus the 4-byte GS k start.
            byteBuffer = new ByteBuffer(16);

            // The commands go in this order: GS w sets the module width, GS h the height, GS H the
            // text position, and ESC a the alignment. All of them must come before GS k.
            byte[] estream_temp2 = {29, 119, (byte) moduleWidth};
            byteBuffer.addData(estream_temp2);

            byte[] estream_temp3 = {29, 104, (byte) heightDots};
            byteBuffer.addData(estream_temp3);

            byte[] estream_temp = {29, 72, (byte) hri};
            byteBuffer.addData(estream_temp);

            byte[] estream_temp4 = {27, 97, (byte) alignByte};
            byteBuffer.addData(estream_temp4);

            // For code set C the count is taken after digits are paired. "{C123456" gives 8 / 2 +
            // 1 = 5 bytes: '{', 'C', 12, 34, 56. The other symbologies send data.length(), cast to
            // one byte.
            if (symbology2 == 0x4A && CodeSet) {
                byte[] estream_temp5 = {29, 107, 73, (byte) (data.length() / 2 + 1)};
                byteBuffer.addData(estream_temp5);
            } else {
                byte[] estream_temp5 = {29, 107, (byte) symbology2, (byte) data.length()};
                byteBuffer.addData(estream_temp5);
            }

            byte[] estream_all = byteBuffer.getData();

            // The header is turned into a String so that it is encoded together with the data. Any
            // zero byte becomes the character '0' (0x30).
            String out_data = "";
            for (int i = 0; i < estream_all.length; i++) {
                if ((char) estream_all[i] == '\0') {
                    out_data += '0';
                } else {
                    out_data += (char) estream_all[i];
                }
            }

            if (symbology2 == 0x4A && CodeSet) {
                byte[] esss;
                try {
                    // Character set 998 is always encoded as Cp1252. Any other value uses the code
                    // page that deviceClass reports.
                    if (deviceClass.getCharacterSet() == 998) {
                        esss = data.getBytes("Cp1252");
                    } else {
                        esss = data.getBytes(deviceClass.getCP());
                    }
                } catch (Exception e) {
                    throw new JposException(JPOS_E_NOSERVICE, "Can not instantiate device class.", e);
                }
                // code set C: every pair of digits is sent as one character
                for (int i = 0; i < esss.length; i += 2) {
                    // The "{C" prefix pair is passed through as two characters. For example,
                    // "{C1234" becomes '{', 'C', 12, 34.
                    if (esss[i] == '{') {
                        String prefix = out_data + (char) esss[i];
                        out_data = prefix + (char) esss[i + 1];
                    } else {
                        // Two ASCII digits become one value. For example, '4' and '7' give (52 -
                        // 48) x 10 + (55 - 48) = 47.
                        int ttt = (esss[i] - 48) * 10 + (esss[i + 1] - 48);
                        out_data = out_data + (char) ttt;
                    }
                }
            } else {
                out_data = out_data + data;
            }

            inputDatasize = out_data.length();

            // In transaction mode the whole command is queued as a single byte array and the
            // method returns. No output ID is assigned, and no output-complete event is queued.
            if (nTransactionStatus == 11) {
                try {
                    byte[] b1;
                    if (deviceClass.getCharacterSet() == 998) {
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

            // The async and synchronous paths send the same bytes. Both assign a new output ID and
            // queue the output-complete event only after a successful write.
            if (asyncMode) {
                try {
                    // If any of the low four status bits is set, the call is refused before
                    // anything is written.
                    if ((this.jposSettings.PrinterStatus & 0xf) > 0) {
                        throw new JposException(JPOS_E_ILLEGAL);
                    }
                    if (breakLoop == 0) {
                        byte[] b1;
                        if (deviceClass.getCharacterSet() == 998) {
                            b1 = out_data.getBytes("Cp1252");
                        } else {
                            b1 = out_data.getBytes(deviceClass.getCP());
                        }
                        // A zero return from writeData counts as a failed write, and the output ID
                        // is not advanced.
                        if (jNativeCommonPort.writeData(b1, inputDatasize, 10L) == 0) {
                            throw new JposException(JPOS_E_ILLEGAL);
                        }
                        this.jposSettings.incrementOutputID();
                        eventControl.setOutputCompleteEventQueue(this.jposSettings.getOutputID());
                        return;
                    }
                    return;
                } catch (JposException e) {
                    // JposException is rethrown as is, so only other exceptions are wrapped as
                    // JPOS_E_NOSERVICE.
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
                    if (deviceClass.getCharacterSet() == 998) {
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

        // The alignment is validated again here because the two-dimensional path does not reach
        // the one-dimensional switch. textPosition is not used on this path.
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
                // Unlike the one-dimensional path, height and width are sent as raw bytes without
                // map-mode conversion, so values above 255 keep only their low 8 bits.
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
                // The setting with fn 68 is always sent with the value 2, whatever the arguments
                // are.
                settingCommand3[7] = 2;
                storeCommand[0] = 29;
                storeCommand[1] = 40;
                storeCommand[2] = 107;
                // The length is split little-endian. 303 characters of storage give pL 303 % 256 =
                // 47 and pH 1.
                storeCommand[3] = (byte) (int) (storeLength % 256L);
                storeCommand[4] = (byte) (int) (storeLength / 256L);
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
                // Outside transaction mode, the alignment, settings and store header are written
                // first. The data and the print command follow further down. Only the store header
                // write is checked for a zero return.
                if (nTransactionStatus != 11) {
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
                    // In transaction mode the same commands are queued in the order they would be
                    // written, and the data and print command follow below.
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
                // The data goes out unconverted, straight after the store header whose length it
                // must match.
                String out_data = data;
                inputDatasize = out_data.length();
                if (nTransactionStatus == 11) {
                    try {
                        byte[] b2;
                        if (deviceClass.getCharacterSet() == 998) {
                            b2 = out_data.getBytes("Cp1252");
                        } else {
                            b2 = out_data.getBytes(deviceClass.getCP());
                        }
                        vTransactionVector.add(b2);
                        vTransactionVector.add(printCommand);
                        // Leaving the switch ends the method once the data and print command are
                        // queued.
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
                            if (deviceClass.getCharacterSet() == 998) {
                                b2 = out_data.getBytes("Cp1252");
                            } else {
                                b2 = out_data.getBytes(deviceClass.getCP());
                            }
                            // The data must come before the print command (fn 81), which prints
                            // what was stored.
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
                        if (deviceClass.getCharacterSet() == 998) {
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
                // The height is sent as an ASCII digit, so 0 to 3 become '0' to '3'.
                settingCommand1[7] = (byte) (height + 48);
                settingCommand2[0] = 29;
                settingCommand2[1] = 40;
                settingCommand2[2] = 107;
                settingCommand2[3] = 3;
                settingCommand2[4] = 0;
                settingCommand2[5] = 49;
                settingCommand2[6] = 67;
                settingCommand2[7] = (byte) width;
                storeCommand[0] = 29;
                storeCommand[1] = 40;
                storeCommand[2] = 107;
                // The same little-endian split is used as for PDF417. For example, 20 characters
                // give pL 23 and pH 0.
                storeCommand[3] = (byte) (int) (storeLength % 256L);
                storeCommand[4] = (byte) (int) (storeLength / 256L);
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
                // Unlike PDF417, QR sends only two setting commands before the store header.
                if (nTransactionStatus != 11) {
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
                String out_data = data;
                inputDatasize = out_data.length();
                if (nTransactionStatus == 11) {
                    try {
                        byte[] b2;
                        if (deviceClass.getCharacterSet() == 998) {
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
                            if (deviceClass.getCharacterSet() == 998) {
                                b2 = out_data.getBytes("Cp1252");
                            } else {
                                b2 = out_data.getBytes(deviceClass.getCP());
                            }
                            // The data is sent between the store header and the print command, in
                            // the same way as PDF417.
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
                        if (deviceClass.getCharacterSet() == 998) {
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


}
