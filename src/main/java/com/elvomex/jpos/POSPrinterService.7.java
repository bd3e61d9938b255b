package com.elvomex.jpos;

import com.elvomex.jpos.JNativePort.JNativeCommonPort;
import java.util.ResourceBundle;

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
 *   <strong>Description:</strong>
 *   JavaPOS POS printer service.
 */

public class POSPrinterService
    implements POSPrinterService12,
    POSPrinterService13,
    POSPrinterService14,
    POSPrinterService15,
    POSPrinterService16,
    POSPrinterService17,
    POSPrinterService18,
    POSPrinterService19,
    POSPrinterService110,
    POSPrinterConst,
    JposConst,
    JposServiceInstance,
    BaseService {
    private DeviceClass deviceClass = null; //Device class for native access

    protected EventControl eventControl; //EventSource class for firing events
    private JposSettings jposSettings; //Serves as data model for device class

    protected ParseData parseData;
    protected byte[] parseOutput;
    protected int inputDatasize;
    protected JNativeCommonPort jNativeCommonPort;
    // Bitmap export
    protected BMP bitImage;
    protected SEWOOImage JaiImage;
    protected ResourceBundle ptrResources;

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

        // If the map mode cannot be read, the conversion falls back to dots instead of failing.
        try {
            cur = getMapMode();
        } catch (JposException e) {
        }

        switch (cur) {
        case PTR_MM_DOTS:
            converted = dots;
            break;

        case PTR_MM_TWIPS:
            // This divides by inch10, so a zero inch10 on a non-dot mode gives a cast of infinity
            // or NaN rather than an exception. For example, with metric mode, dots = 100 and
            // inch10 = 0.5, the result is (int) 2.0 = 2.
            converted = (int) (0.017638888888888888 * dots / inch10);
            break;

        case PTR_MM_ENGLISH:
            converted = (int) (0.0254 * dots / inch10);
            break;

        case PTR_MM_METRIC:
            converted = (int) (0.01 * dots / inch10);
            break;

        default:
            // A map mode outside the four known ones is reported as POSPrinterException(0).
            throw new POSPrinterException(0);
        }

        return converted;
    }

    private boolean checkBarCodeDataValidity(String data, int barCodeType)
        throws POSPrinterException {
        // Null or empty data is rejected for every symbology, so the cases below can assume at
        // least one character.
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

        // UPC-E is checked with the same 11 to 12 digit rule as UPC-A.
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

            // ITF data must have an even number of digits. For example, "1234" passes and "123"
            // fails.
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

                // An asterisk is allowed only as the first or last character. Anywhere else it
                // fails the check below.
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

        // PDF417 has no length limit here. It only requires every char to fit in 8 bits.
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

        // Any barcode type without a case is treated as invalid.
        return false;
    }

    private boolean isNumeric(String data) {
        // This encodes with the platform default charset. Any non-ASCII char yields bytes outside
        // '0' to '9', so only ASCII digits pass.
        byte[] b = data.getBytes();

        for (int i = 0; i < b.length; i++) {
            if (!((0x30 <= b[i]) && (b[i] <= 0x39))) {
                return false;
            }
        }

        return true;
    }

    public synchronized void printBitmap(int station, String fileName, int width,
            int alignment) throws JposException {
        int[] pixelValue = null;
        int nPad = 0;
        int nRemain = 0;
        int suppressBitmap = 0;
        int nWidth = 0;
        String esc = "\n";
        int tempWidth = 0;
        int[] temp_andarray = new int[2];
        int nHByte = 0;
        int nLByte = 0;
        bitImage = new BMP();
        JaiImage = new SEWOOImage();

        if ((fileName != null) && (fileName.length() != 0)) {
            int cmdByte = 0x00;

            // Only alignments -3, -2 and -1 are accepted. They map to the last byte of the ESC a
            // command, and any other value is rejected before the file is read.
            switch (alignment) {
            case -3:
                cmdByte = 0x32;

                break;

            case -2:
                cmdByte = 0x31;

                break;

            case -1:
                cmdByte = 0x30;

                break;

            default:
                throw new JposException(JPOS_E_ILLEGAL, ptrResources.getString(
                        "BadParameter"));
            }

            int bitmapWidth = width;

            // On the thermal path the height in dots is split into low and high bytes before the
            // rounding loop below turns both array entries into byte counts. Moving the split
            // after the loop would send a height eight times too small.
            if (jposSettings.getDeviceClassName().equals("Thermal")) {
                try {
                    pixelValue = JaiImage.bitmapBigHandling(fileName, width,
                            temp_andarray, true, deviceClass.recLineWidth); // BMP file handling
                    // For example, a height of 300 dots gives nL = 44 and nH = 1.
                    nLByte = (int) (temp_andarray[1] % 256);
                    nHByte = (int) (temp_andarray[1] / 256);

                    // This rounds up to whole bytes, so a width of 385 dots becomes 49 bytes.
                    for (int i = 0; i < 2; i++) {
                        if ((temp_andarray[i] % 8) != 0)
                            temp_andarray[i] = temp_andarray[i] / 8 + 1;
                        else
                            temp_andarray[i] = temp_andarray[i] / 8;
                    }
                } catch (Exception e) {
                }

                byte[] setAlign = { 0x1b, 0x61, (byte) cmdByte };
                byte[] rasterCommand = { 0x1d, 0x76, 0x30, 0x00,
                    (byte) temp_andarray[0], 0x00, (byte) nLByte, (byte) nHByte };
                // Each row holds temp_andarray[0] bytes, so pixelValue must hold at least
                // bytes-per-row times height entries.
                int nlength = temp_andarray[0] * ((nHByte * 256) + nLByte);
                byte[] pixels = new byte[nlength];

                for (int i = 0; i < nlength; i++) {
                    pixels[i] = (byte) pixelValue[i];
                }

                try {
                    // If any of the low four status bits is set, nothing is written. The
                    // JPOS_E_ILLEGAL thrown here is caught below and surfaces as error 104.
                    if ((jposSettings.PrinterStatus & 0x0F) > 0) {
                        nRemain = 1;
                        throw new JposException(JPOS_E_ILLEGAL);
                    } else if (suppressBitmap == 0) {
                        jNativeCommonPort.writeData(setAlign, setAlign.length,
                            10L);
                        jNativeCommonPort.writeData(rasterCommand,
                            rasterCommand.length,
                            10L);
                        jNativeCommonPort.writeData(pixels, pixels.length,
                            10L);
                    }
                } catch (Exception e) { // catch port busy (Exception e)
                    throw new JposException(104,
                        "Can not instantiate device class.", e);
                }
            } else {
                byte[] feedByte = new byte[1];
                // The newline is parsed once into a one-byte buffer, and that byte is sent after
                // every band to advance the paper.
                parseData.parseprocessData(esc, feedByte, feedByte.length);

                try {
                    pixelValue = bitImage.bitmapHandling(fileName,
                            temp_andarray, false); // BMP file handling

                    for (int i = 0; i < 2; i++) {
                        if ((temp_andarray[i] % 8) != 0)
                            temp_andarray[i] = temp_andarray[i] / 8 + 1;
                        else
                            temp_andarray[i] = temp_andarray[i] / 8;
                    }
                } catch (Exception e) {
                }

                byte[] pixels = new byte[pixelValue.length];

                for (int i = 0; i < pixelValue.length; i++) {
                    pixels[i] = (byte) pixelValue[i];
                }

                // After rounding, the array holds byte counts, so multiplying by 8 gives the dot
                // size rounded up to a multiple of 8. For example, 20 dots becomes 24.
                int nWidth2 = temp_andarray[0] * 8; // image width rounded up to whole bytes
                int nWidth3 = temp_andarray[1] * 8; // image height rounded up to whole bytes
                byte[] buffer = new byte[nWidth2]; // one band of image data
                int enter = 0;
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
                // byte. For example, 300 dots is sent as 44 and 1.
                if (nWidth2 > (0x00ff)) {
                    nRemain = 1; // nH calculation
                } else {
                    nRemain = 0; // nH calculation
                }

                byte[] setAlign = { 0x1b, 0x61, (byte) cmdByte };

                // These line-spacing bytes stay in effect for all bands and are replaced by
                // cmRasterImage2400 after the last band, so the two writes belong together.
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

                        // Each band copies the next nWidth2 bytes from pixels through k. pixels
                        // must therefore hold at least enter times nWidth2 bytes.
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
                } catch (Exception e) { // catch port busy (Exception e)
                    throw new JposException(104,
                        "Can not instantiate device class.", e);
                }
            }
        } else {
            throw new JposException(JPOS_E_ILLEGAL,
                    "Define The Name Of Bitmap File For printBitmap");
        }
    }

    public synchronized void printImmediate(int station, String data)
        throws JposException {
        int nRemain = 0;
        int suppressOutput = 0;

        byte[] Ttest = new byte[10];

        Ttest[0] = 0x61;

        Ttest[1] = 0x62;
        Ttest[2] = 0x63;

        // A null data string throws NullPointerException here, before any status check.
        inputDatasize = data.length();
        // The output buffer is sized to the input length, so parsed output never holds more bytes
        // than the input has chars.
        parseOutput = new byte[data.length()];
        parseData.parseprocessData(data, parseOutput, inputDatasize);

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

                // The output ID is bumped and the OutputComplete event is queued only after
                // writeData returns. A failed write queues no event.
                jposSettings.incrementOutputID();
                eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
            }
        } catch (Exception e) { // catch port busy (Exception e)
            throw new JposException(104, "Can not instantiate device class.", e);
        }
    }
}
