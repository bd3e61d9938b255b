/*
 * Holds a POS printer's capabilities and its receipt, journal and slip geometry, with neutral
 * defaults for subclasses to fill in. A subclass constructor assigns the capability flags and line
 * metrics and may override the setters. In this base the line-chars and line-spacing setters
 * always throw JPOS_E_ILLEGAL, while setCharacterSet accepts any value. The list getters return
 * fresh String copies. The receipt line-count getters derive cut, tear-bar and rotated line counts
 * from dot distances and the line spacing.
 */
package com.elvomex.jpos;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Implementing the two constant interfaces lets the PTR_ and JPOS_E_ constants be used without
 * qualification, both here and in subclasses.
 */
public class DeviceClass implements POSPrinterConst,JposConst {

    //------------------------- Hardware Characteristic --------------------------
    protected double jrnDotHeight = 1.0;
    protected double recDotHeight = 1.0;
    protected double slpDotHeight = 1.0;
    protected double jrnDotWidth = 1.0;
    protected double recDotWidth = 1.0;
    protected double slpDotWidth = 1.0;
    protected boolean capSerialPort;
    protected boolean capParallelPort;
    protected boolean capUSBPort;
    protected boolean capEthernetPort;
    protected boolean capASBStatus;
    protected boolean capNSBStatus;
    protected boolean capEnqStatus;
    protected boolean capEotStatus;
    protected boolean capEscStatus;
    protected boolean capHdwrResetDevice;
    protected long hdwrResetDelay;
    protected boolean capMatchFirmware;
    protected boolean capMemorySwitchSetting;
    protected boolean capDrawerStatus;

    //----------------------------------------------------------------------------
    //-------------------------------- POSPrinter Properties ---------------------
    // int type
    protected int capCharacterSet;

    // boolean type
    protected boolean capCoverSensor;

    protected boolean capJrnPresent;
    protected boolean capRecPresent;
    protected boolean capSlpPresent;

    protected boolean capSlpFullslip;
    protected boolean capJrn2Color;
    protected boolean capRec2Color;
    protected boolean capSlp2Color;

    protected boolean capRecBarCode;

    protected boolean capSlpBarCode;
    protected boolean capRecBitmap;
    protected boolean capSlpBitmap;
    protected boolean capRecRaster;
    protected boolean capSlpRaster;

    protected boolean capLogoStore;

    protected boolean capJrnBold;
    protected boolean capRecBold;
    protected boolean capSlpBold;
    protected boolean capJrnDhigh;
    protected boolean capRecDhigh;
    protected boolean capSlpDhigh;
    protected boolean capJrnDwide;
    protected boolean capRecDwide;
    protected boolean capSlpDwide;
    protected boolean capJrnDwideDhigh;
    protected boolean capRecDwideDhigh;
    protected boolean capSlpDwideDhigh;

    protected boolean capJrnEmptySensor;
    protected boolean capRecEmptySensor;
    protected boolean capSlpEmptySensor;

    protected boolean capRecLeft90;
    protected boolean capSlpLeft90;

    protected boolean capJrnNearEndSensor;
    protected boolean capRecNearEndSensor;
    protected boolean capSlpNearEndSensor;

    protected boolean capRecRight90;
    protected boolean capSlpRight90;

    protected boolean capRecRotate180;
    protected boolean capSlpRotate180;

    protected boolean capJrnUnderline;
    protected boolean capRecUnderline;
    protected boolean capSlpUnderline;

    protected boolean capJrnItalic;
    protected boolean capRecItalic;
    protected boolean capSlpItalic;
    protected boolean capRecPapercut;
    protected boolean capRecStamp;

    /**
     * characterSetCP below is initialized from this value, giving Cp437. Every setter, here or in
     * a subclass, must keep the two fields in step.
     */
    protected int characterSet = 437;
    protected String characterSetCP = "Cp" + characterSet;
    /**
     * Comma-separated list returned by getCharacterSetList. The base setCharacterSet does not
     * check values against it.
     */
    protected String characterSetList = "437,737,772,774,851,852,855,857,858,860,861,862,863,864,865,866,869,874,928,932,998,999,1001,1250,1251,1252,2001,3001,3002,3011,3012,3021,3041,3840,3841,3843,3844,3845,3846,3847,3848";
    protected boolean coverOpen;

    protected int jrnLineChars;
    protected int recLineChars;
    protected int slpLineChars;
    protected boolean jrnLetterQuality;
    protected boolean recLetterQuality;
    protected boolean slpLetterQuality;
    protected String jrnLineCharsList = "";
    protected String recLineCharsList = "";
    protected String slpLineCharsList = "";

    protected int jrnLineHeight;
    protected int recLineHeight;
    protected int slpLineHeight;

    protected int jrnLineSpacing;
    protected int recLineSpacing;
    protected int slpLineSpacing;

    protected int jrnLineWidth;
    protected int recLineWidth;
    protected int slpLineWidth;

    protected int recLineWidthRotate90;
    protected int slpLineWidthRotate90;

    protected int recLineCharsRotate90;
    protected int slpLineCharsRotate90;

    protected int recDotsToPaperCut;
    protected int recDotsToTearBar;
    protected int slpMaxDots;

    protected String recBarCodeRotationList = "";
    protected String slpBarCodeRotationList = "";

    protected boolean capConcurrentJrnRec;
    protected boolean capConcurrentJrnSlp;
    protected boolean capConcurrentRecSlp;

    protected String fontTypefaceList = "";

    protected int mapMode = PTR_MM_DOTS;

    protected int  rotateSpecial = 1;

    protected int slpLinesNearEndToEnd;

    protected boolean drawerOpened;

    /**
     * Both arguments are ignored, so the fields keep their declared defaults until a subclass
     * constructor assigns them.
     */
    public DeviceClass(boolean doServiceObjectCoercion, boolean ignoreClaimCalls) {
    }

    /**
     * Only mapMode is restored; every other field keeps whatever value it already had.
     */
    protected void resetState() {
        // some properties have to be reset whenever device is opened
        mapMode = PTR_MM_DOTS;
    }

    protected int getCapCharacterSet() throws JposException {
        return capCharacterSet;
    }

    protected int getCharacterSet() throws JposException {
        return characterSet;
    }

    /**
     * Stores the number without any check and rebuilds characterSetCP, so 850 gives Cp850. The
     * subclasses replace this with a version that checks the value.
     */
    protected void setCharacterSet(int characterSet) throws JposException {
        this.characterSet = characterSet;
        this.characterSetCP = "Cp" + this.characterSet;
    }

    /**
     * Returns the Cp-prefixed name kept in step with characterSet, which is Cp437 by default.
     */
    protected String getCP() throws JposException {
        return this.characterSetCP;
    }

    /**
     * Returns a new String equal to the list, so callers never share the field's object.
     */
    protected String getCharacterSetList() throws JposException {
        return new String(characterSetList);
    }

    protected synchronized int getJrnLineChars() throws JposException {
        return jrnLineChars;
    }

    /**
     * The line-chars and line-spacing setters throw JPOS_E_ILLEGAL in this base. A device that
     * accepts changes must override them, as both subclasses do for the receipt setters.
     */
    protected void setJrnLineChars(int v) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    protected synchronized int getRecLineChars() throws JposException {
        return recLineChars;
    }

    protected void setRecLineChars(int v) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    protected synchronized int getRecLineWidth() throws JposException {
        return recLineWidth;
    }

    protected synchronized int getSlpLineChars() throws JposException {
        return slpLineChars;
    }

    protected void setSlpLineChars(int v) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    //------------------------------------------------------------------------------

    protected String getJrnLineCharsList() throws JposException {
        return new String(jrnLineCharsList);
    }

    protected String getRecLineCharsList() throws JposException {
        return new String(recLineCharsList);
    }

    protected String getSlpLineCharsList() throws JposException {
        return new String(slpLineCharsList);
    }

    //------------------------------------------------------------------------------

    protected int getJrnLineHeight() throws JposException {
        return jrnLineHeight;
    }

    protected int getRecLineHeight() throws JposException {
        return recLineHeight;
    }

    protected int getSlpLineHeight() throws JposException {
        return slpLineHeight;
    }

    //------------------------------------------------------------------------------

    protected synchronized int getJrnLineSpacing() throws JposException {
        return jrnLineSpacing;
    }

    protected void setJrnLineSpacing(int v) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    protected synchronized int getRecLineSpacing() throws JposException {
        return recLineSpacing;
    }

    protected void setRecLineSpacing(int v) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    protected synchronized int getSlpLineSpacing() throws JposException {
        return slpLineSpacing;
    }

    protected void setSlpLineSpacing(int v) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    //------------------------------------------------------------------------------
    protected String getRecBarCodeRotationList() throws JposException {
        return new String(recBarCodeRotationList);
    }
    protected String getSlpBarCodeRotationList() throws JposException {
        return new String(slpBarCodeRotationList);
    }

    /**
     * Rounds up, because a cut point that falls part-way into a line needs the whole line. With
     * recDotsToPaperCut 120 and recLineSpacing 30 the remainder is 0, giving 4. A spacing of 0
     * returns 0 rather than dividing by zero.
     */
    protected synchronized int getRecLinesToPaperCut() {
        int lines = 0;
        if (recLineSpacing == 0) {
            return 0;
        }
        if (recDotsToPaperCut % recLineSpacing != 0) {
            lines = (recDotsToPaperCut / recLineSpacing) + 1;
        } else {
            lines = recDotsToPaperCut / recLineSpacing;
        }
        return lines;
    }

    /**
     * Rounds up the same way as the paper-cut count: 168 dots at 30 per line leaves a remainder of
     * 18, so 5 + 1 gives 6.
     */
    protected synchronized int getRecLinesToTearBar() {
        int lines = 0;
        if (recLineSpacing == 0) {
            return 0;
        }
        if (recDotsToTearBar % recLineSpacing != 0) {
            lines = (recDotsToTearBar / recLineSpacing) + 1;
        } else {
            lines = recDotsToTearBar / recLineSpacing;
        }
        return lines;
    }

    /**
     * Truncates instead of rounding up, so only whole lines count: a rotated width of 400 at
     * spacing 30 gives 13. A spacing of 0 returns 0.
     */
    protected synchronized int getRecLinesRotate90() {
        if (recLineSpacing == 0) {
            return 0;
        }
        return recLineWidthRotate90 / recLineSpacing;
    }

    /**
     * Slip counterpart that truncates slpLineWidthRotate90 by slpLineSpacing; with both at their
     * default of 0, the guard returns 0.
     */
    protected synchronized int getSlpLinesRotate90() {
        if (slpLineSpacing == 0) {
            return 0;
        }
        return slpLineWidthRotate90 / slpLineSpacing;
    }
}
