/*
 * Configures the base device model for a receipt printer with barcode support, a 42-character
 * default line and code page 949 added to the accepted character sets. Its receipt line-chars
 * setter takes any value and derives the line width from it. Its line-spacing setter stores any
 * value.
 */
package com.elvomex.jpos;

import jpos.JposException;

public class DeviceThermal extends DeviceClass {

    public DeviceThermal(boolean doServiceObjectCoercion, boolean ignoreClaimCalls) {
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
        capRecBarCode = true;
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
        // The same list as the base with 949 added; setCharacterSet below must stay in step with
        // it.
        this.characterSetList = "437,737,772,774,851,852,855,857,858,860,861,862,863,864,865,866,869,874,928,932,949,998,999,1001,1250,1251,1252,2001,3001,3002,3011,3012,3021,3041,3840,3841,3843,3844,3845,3846,3847,3848";
        recLineChars = 42;
        recLineCharsList = "33,40,42,56";
        recLineHeight = 24;
        recLineSpacing = 30;
        recLineWidth = 512;

        recDotsToPaperCut = 120;
        recDotsToTearBar = 168;

        recBarCodeRotationList="0";
        capMatchFirmware = true;
        capMemorySwitchSetting = true;
}

/**
 * Accepts only the codes in characterSetList and updates characterSetCP alongside characterSet.
 * Anything else throws JPOS_E_ILLEGAL and changes nothing.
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
    case 949 :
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
 * Takes any value without checking it against recLineCharsList, so 33 gives a width of 396 and 56
 * gives 672. Zero or negative input is stored as given.
 */
protected void setRecLineChars(int v) throws JposException {
    // 12 dots per character
    recLineChars = v;
    recLineWidth = v * 12;
}

    /**
     * Stored without checks. With the default of 30, the base getters give 4 lines to the cutter
     * and 6 to the tear bar.
     */
    protected void setRecLineSpacing(int v) throws JposException {
        recLineSpacing=v;
    }

}
