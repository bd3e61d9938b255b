/*
 * Carries one configured device's settings, as setters fill them from its entry, together with the
 * live state that the printer and cash drawer services and their status threads read and write:
 * the open, claimed and enabled flags of each device, the last printer and drawer status, two
 * bitmap slots, and fixed byte sequences for escape handling, ESC/POS alignment and printing a
 * downloaded image. Most fields are package-private and used directly. Only the output ID
 * accessors are synchronized, so increments from several threads are not lost. The Long setters
 * unbox, so a null argument throws NullPointerException.
 */
package com.elvomex.jpos;

import com.elvomex.jpos.JNativePort.JNativeCommonPort;

/**
 * The settings of one configured device, as ServiceInstanceFactory reads them from the entry, and
 * the state that the printer and cash drawer services and their status threads share.
 */
public class JposSettings {
    int releaseDevice;
    /**
     * Written through setPrinterStatus but read only as a field, since it has no getter.
     */
    int PrinterStatus;
    int DrawerStatus;
    int SequenceIndex;
    int PortUsageCount;
    int traceFlag = 0;
    int Debug = 0;
    int Code128 = 0;
    boolean OpenDrawer;
    boolean scaleFlag;
    boolean prtopened, prtclaimed, prtenabled;
    boolean cdropened, cdrclaimed, cdrenabled;

    // the two bitmap slots of setBitmap
    int[] m_BitmapDataSize, m_BitmapStation, m_BitmapWidth, m_BitmapAlignment, m_BitmapCtrl;
    boolean[] m_BitmapQuality;
    /**
     * Image bytes and file names are kept in separate fields for slot 1 and slot 2.
     */
    byte[] m_BitmapData1, m_BitmapData2;
    String m_BitmapFilename1, m_BitmapFilename2;

    // JavaPOS escape sequences that the service handles itself
    byte[] m_DownImage1 = {0x1b, '|', '1', 'B'};
    byte[] m_DownImage2 = {0x1b, '|', '2', 'B'};
    byte[] m_ESCCMD = {0x1b};
    byte[] m_NormalTimes = {0x1b, '|', '1', 'C'};
    byte[] m_DoubleWidth = {0x1b, '|', '2', 'C'};
    byte[] m_DoubleHeight = {0x1b, '|', '3', 'C'};
    byte[] m_QuadTimes = {0x1b, '|', '4', 'C'};
    /**
     * Code 128 code-set markers as they appear inside bar code data: '{' followed by the set
     * letter.
     */
    byte[] m_Code128A = {'{', 'A'};
    byte[] m_Code128B = {'{', 'B'};
    byte[] m_Code128C = {'{', 'C'};
    /**
     * These have no initializer, so each is null until it is assigned.
     */
    String SetBitmapStr1, SetBitmapStr2, EscCommandStr, NormalTimesStr, DoubleWidthStr, DoubleHeightStr,
            QuadTimesStr, Code128A, Code128B, Code128C;

    // ESC/POS: alignment, and printing the downloaded bit image (GS / m) in one of four sizes
    byte[] LeftAlign = {0x1b, 'a', 0x30};
    byte[] CenterAlign = {0x1b, 'a', 0x31};
    byte[] RightAlign = {0x1b, 'a', 0x32};
    /**
     * GS / m prints the downloaded image, with m from 0 to 3 for normal, double width, double
     * height and quadruple size; the trailing ESC a '0' puts the alignment back to left.
     */
    byte[] SetBitmapData = {0x1d, '/', 0, 0x1b, 'a', 0x30};
    byte[] SetBitmapDataWidthDouble = {0x1d, '/', 1, 0x1b, 'a', 0x30};
    byte[] SetBitmapDataHeightDouble = {0x1d, '/', 2, 0x1b, 'a', 0x30};
    byte[] SetBitmapDataQuad = {0x1d, '/', 3, 0x1b, 'a', 0x30};

    private String deviceCatagory, deviceClassName, logicalDeviceName, productName, productDescription;
    private String portName, portSettings, errorString;
    private long statusTimeDelay, pinNo, pulseOnTime, pulseOffTime;
    private int outputID;
    private JNativeCommonPort portInfo;

    public String getDeviceCatagory() { return deviceCatagory; }
    public void setDeviceCatagory(String deviceCatagory) { this.deviceCatagory = deviceCatagory; }
    public String getDeviceClassName() { return deviceClassName; }
    public void setDeviceClassName(String deviceClassName) { this.deviceClassName = deviceClassName; }
    public String getLogicalDeviceName() { return logicalDeviceName; }
    public void setLogicalDeviceName(String logicalDeviceName) { this.logicalDeviceName = logicalDeviceName; }
    /**
     * The physical device name and description are backed by the product name and description
     * fields, so setProductName and setProductDescription supply them.
     */
    public String getPhysicalDeviceName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getPhysicalDeviceDescription() { return productDescription; }
    public void setProductDescription(String productDescription) { this.productDescription = productDescription; }
    public String getPortName() { return portName; }
    public void setPortName(String portName) { this.portName = portName; }
    public String getPortSettings() { return portSettings; }
    public void setPortSettings(String portSettings) { this.portSettings = portSettings; }

    public long getStatusTimeDelay() { return statusTimeDelay; }
    public void setStatusTimeDelay(Long statusTimeDelay) { this.statusTimeDelay = statusTimeDelay; }
    public long getPinNo() { return pinNo; }
    public void setPinNo(Long pinNo) { this.pinNo = pinNo; }
    public long getPulseOnTime() { return pulseOnTime; }
    public void setPulseOnTime(Long pulseOnTime) { this.pulseOnTime = pulseOnTime; }
    public long getPulseOffTime() { return pulseOffTime; }
    public void setPulseOffTime(Long pulseOffTime) { this.pulseOffTime = pulseOffTime; }

    public void setPrinterStatus(int printerStatus) { PrinterStatus = printerStatus; }
    public int getDrawerStatus() { return DrawerStatus; }
    public void setDrawerStatus(int drawerStatus) { DrawerStatus = drawerStatus; }
    public String getErrorString() { return errorString; }
    public void setErrorString(String errorString) { this.errorString = errorString; }

    public synchronized int getOutputID() { return outputID; }
    public synchronized void incrementOutputID() { outputID++; }
    /**
     * Sets the counter back to zero, so getOutputID returns 0 until the next increment.
     */
    public synchronized void ResetOutputID() { outputID = 0; }

    /**
     * The PRT setters track the printer and the CDS setters track the cash drawer; each one only
     * stores its flag.
     */
    public void setPRTOpened(boolean opened) { prtopened = opened; }
    public void setPRTClaimed(boolean claimed) { prtclaimed = claimed; }
    public void setPRTEnabled(boolean enabled) { prtenabled = enabled; }
    public void setCDSOpened(boolean opened) { cdropened = opened; }
    public void setCDSClaimed(boolean claimed) { cdrclaimed = claimed; }
    public void setCDSEnabled(boolean enabled) { cdrenabled = enabled; }

    public JNativeCommonPort getPortInfo() { return portInfo; }
    public void setPortInfo(JNativeCommonPort portInfo) { this.portInfo = portInfo; }
}
