/*
 * Configures the base device model for a receipt-only printer with a 33-character default line, no
 * receipt barcode support and a fixed set of accepted line widths. The constructor sets the
 * capabilities and metrics. The overrides check character sets against the supported codes, snap a
 * requested line width to one of the listed values and store any receipt line spacing.
 */
package com.elvomex.jpos;

import jpos.JposException;

public class DeviceDot extends DeviceClass {

    public DeviceDot(boolean doServiceObjectCoercion, boolean ignoreClaimCalls) {
        super(doServiceObjectCoercion, ignoreClaimCalls);
        recDotHeight = 0.141;
        recDotWidth = 0.141;
        capSerialPort = true;
        capParallelPort = true;
        capUSBPort = true;
        capEthernetPort = true;
        capASBStatus = true;
        capNSBStatus = true;
        capEnqStatus = true;
        capEotStatus = true;
        capEscStatus = true;
        capHdwrResetDevice = true;
        hdwrResetDelay = 2000;
        capDrawerStatus = true;
        capCharacterSet = PTR_CCS_ASCII;
        capCoverSensor = true;
        capRecPresent = true;
        capRecBarCode = false;
        capRecBitmap = true;
        capRecRaster = true;
        capLogoStore = true;
        capRecBold = true;
        capRecDhigh = true;
        capRecDwide = true;
        capRecDwideDhigh = true;
        capRecEmptySensor = true;
        capRecNearEndSensor = true;
        capRecRotate180 = true;
        capRecUnderline = true;
        capRecPapercut = true;

        this.characterSet = 437;
        this.characterSetCP = "Cp" + this.characterSet;
        this.characterSetList = "437,737,772,774,851,852,855,857,858,860,861,862,863,864,865,866,869,874,928,932,998,999,1001,1250,1251,1252,2001,3001,3002,3011,3012,3021,3041,3840,3841,3843,3844,3845,3846,3847,3848";
        recLineChars = 33;
        recLineCharsList = "33,35,40,42";
        recLineHeight = 24;
        recLineSpacing = 30;
        recLineWidth = 396;

        // With the spacing of 30, the base getters turn these into 4 lines to the cutter and 6 to
        // the tear bar.
        recDotsToPaperCut = 120;
        recDotsToTearBar = 168;

        recBarCodeRotationList="0";
        capMatchFirmware = true;
        capMemorySwitchSetting = true;

    }



/**
 * Accepts exactly the codes in characterSetList and updates characterSetCP along with
 * characterSet. Any other value throws JPOS_E_ILLEGAL and leaves both fields unchanged. A new code
 * must be added to the list and to the switch together.
 */
protected void setCharacterSet(int v)  throws JposException{
    switch (v) {
    case 437 :
    case 737 :
    case 772 :
    case 774 :
    case 851 :
    case 852 :
    case 855 :
    case 857 :
    case 858 :
    case 860 :
    case 861 :
    case 862 :
    case 863 :
    case 864 :
    case 865 :
    case 866 :
    case 869 :
    case 874 :
    case 928 :
    case 932 :
    case 998 :
    case 999 :
    case 1001 :
    case 1250 :
    case 1251 :
    case 1252 :
    case 2001 :
    case 3001 :
    case 3002 :
    case 3011 :
    case 3012 :
    case 3021 :
    case 3041 :
    case 3840 :
    case 3841 :
    case 3843 :
    case 3844 :
    case 3845 :
    case 3846 :
    case 3847 :
    case 3848 :
        this.characterSet = v; this.characterSetCP = "Cp"+this.characterSet;
        break;
    default:
        throw new JposException(JPOS_E_ILLEGAL);
    }
}


/**
 * Picks one of the listed widths: 34 or less gives 33, 35 to 39 gives 35, 40 gives 40, and 41 or
 * more gives 42, so 36 becomes 35. recLineWidth is not changed.
 */
protected void setRecLineChars(int v) throws JposException {
    // round up to the next supported width
    if (v <= 34) {
        recLineChars = 33;
    } else if (v <= 39) {
        recLineChars = 35;
    } else if (v <= 40) {
        recLineChars = 40;
    } else if (v >= 41) {
        recLineChars = 42;
    } else {
        recLineChars = 48;
        throw new JposException(JPOS_E_ILLEGAL);
    }
}

    /**
     * Stored without checks; a value of 0 makes the base receipt line-count getters return 0.
     */
    protected void setRecLineSpacing(int v) throws JposException {
        recLineSpacing=v;
    }

}
