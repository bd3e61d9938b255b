package com.elvomex.jpos;

/**
 * Turns JavaPOS print data into printer bytes: text, and the escape sequences
 * ESC | [!] [number] [lower [lower]] UPPER that printNormal has split into their parts.
 */
public class ParseData {

    /**
     * Puts the first len characters of src into out, one byte each, and returns len.
     */
    public int parseprocessData(String src, byte[] out, int len) {
        for (int i = 0; i < len; i++) {
            out[i] = (byte) src.charAt(i);
        }
        return len;
    }

    /**
     * Fills the five bytes of pPrinterCmd with the ESC/POS command of one escape sequence: cType1
     * is its upper-case letter, scType1 and scType2 its lower-case letters, negated its '!' and
     * nParam its number (given when nIsValue is 1). Unused bytes are 0, and an unknown sequence
     * gives five zero bytes. Returns the number of command bytes.
     */
    public int CheckCommandAndGetPrinterCommand(byte cType1, byte scType1, byte scType2, int nIsValue,
            boolean negated, byte[] pPrinterCmd, int piW, int nIsValue_1, int nParam) {
        byte[] cmd = null;
        boolean hasValue = nIsValue == 1;
        switch (cType1) {
        case 'N': // normal
            cmd = new byte[] {0x1b, '!', 0};
            break;
        case 'C': // character attributes and sizes
            if (scType1 == 'b') {
                cmd = new byte[] {0x1b, 'E', (byte) (negated ? 0 : 1)};
            } else if (scType1 == 'u') {
                int n = negated ? 0 : hasValue ? nParam : 1;
                if (n <= 2) {
                    cmd = new byte[] {0x1b, '-', (byte) n};
                }
            } else if (scType1 == 'r' && scType2 == 'v') {
                cmd = new byte[] {0x1d, 'B', (byte) (negated ? 0 : 1)};
            } else if ((scType1 == 'h' || scType1 == 'v') && hasValue && nParam >= 1 && nParam <= 8) {
                cmd = new byte[] {0x1d, '!', (byte) (scType1 == 'h' ? (nParam - 1) << 4 : nParam - 1)};
            } else if (scType1 == 0 && hasValue && nParam >= 1 && nParam <= 4) {
                byte[] sizes = {0x00, 0x10, 0x01, 0x11};
                cmd = new byte[] {0x1d, '!', sizes[nParam - 1]};
            }
            break;
        case 'A': // alignment
            int align = "lcr".indexOf(scType1);
            if (scType1 != 0 && align >= 0) {
                cmd = new byte[] {0x1b, 'a', (byte) align};
            }
            break;
        case 'F': // line, unit and reverse feed
            int feed = "lur".indexOf(scType1);
            if (scType1 != 0 && feed >= 0 && hasValue) {
                cmd = new byte[] {0x1b, (byte) "dJe".charAt(feed), (byte) nParam};
            }
            break;
        case 'P': // paper cut, full at 100 percent, with a feed to the cutter first when 'f'
            byte cut = (byte) (!hasValue || nParam == 100 ? 'i' : 'm');
            cmd = scType1 == 'f' ? new byte[] {0x1b, 'd', 4, 0x1b, cut} : new byte[] {0x1b, cut};
            break;
        }
        java.util.Arrays.fill(pPrinterCmd, 0, 5, (byte) 0);
        if (cmd == null) {
            return 0;
        }
        System.arraycopy(cmd, 0, pPrinterCmd, 0, cmd.length);
        return cmd.length;
    }
}
