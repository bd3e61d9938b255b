package com.elvomex.jpos;

import com.elvomex.jpos.JNativePort.JNativeCommonPort;

import java.awt.Image;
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
 * JavaPOS POSPrinter service for versions 1.2 through 1.10. Every slip capability reports false,
 * and page mode, firmware compare and firmware update are reported as unsupported; their methods
 * only check claim and enable.
 */
public class POSPrinterService implements POSPrinterService12, POSPrinterService13, POSPrinterService14,
POSPrinterService15, POSPrinterService16, POSPrinterService17, POSPrinterService18, POSPrinterService19,
POSPrinterService110, POSPrinterConst, JposConst, JposServiceInstance, BaseService {

	protected ParseData parseData;

	/**
	 * Holds byte arrays in send order while nTransactionStatus is 11.
	 */
	protected Vector vTransactionVector;
	protected JNativeCommonPort jNativeCommonPort;

	protected StatusControl statusControl;
	protected CashStatusControl cashStatusControl;

	protected BMP bitImage;
	protected SEWOOImage JaiImage;

	/**
	 * A value of 11 makes printMemoryBitmap queue its output in vTransactionVector.
	 */
	protected int nTransactionStatus;

	protected ResourceBundle strResources;
	protected ResourceBundle ptrResources;

	private JposSettings jposSettings;

	private boolean claimed;

	private DeviceClass deviceClass = null;

	private boolean deviceEnabled;

	public boolean getMapCharacterSet() throws JposException {
		return this.bMapCharacterSet;
	}

	public void setMapCharacterSet(boolean flag) throws JposException {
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

	public void setRecCurrentCartridge(int i) throws JposException {
		// Only cartridge 1 is accepted, and accepting it changes nothing.
		switch (i) {
		case 1:
			break;

		default:
			throw new JposException(JPOS_E_ILLEGAL,
					ptrResources.getString("BadParameter"));
		}
	}

	public String getRecBitmapRotationList() throws JposException {
		return " ";
	}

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
	 * Unlike most slip getters, which return empty defaults, this one throws NoStation.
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

	public void changePrintSide(int i) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				ptrResources.getString("BadParameter"));
	}

	public int getCapRecMarkFeed() throws JposException {
		return 0;
	}

	public synchronized void markFeed(int unusedValue) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,
				ptrResources.getString("NoMarkFeed"));
	}

	protected boolean bMapCharacterSet;

	// Converts a value in the current map mode into printer dots
	private int mapModeToDots(int value, double lineSpacingOrGraphicSize) {
		int coordinate = 0;

		switch (deviceClass.mapMode) {
		case PTR_MM_TWIPS:
			// value is in map-mode units and lineSpacingOrGraphicSize is millimetres per dot. A
			// twip is 1/1440 inch, about 0.01764 mm. The cast truncates the result toward zero.
			coordinate = (int) (value * 0.017638888888888888 / lineSpacingOrGraphicSize);
			break;
		case PTR_MM_ENGLISH:
			// English units are thousandths of an inch, 0.0254 mm each.
			coordinate = (int) (value * 0.0254 / lineSpacingOrGraphicSize);
			break;
		case PTR_MM_METRIC:
			// Metric units are hundredths of a millimetre, so with 0.125 mm per dot a value of
			// 1000 (10 mm) becomes 80 dots.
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

		switch (deviceClass.mapMode) {
		case PTR_MM_TWIPS:
			// This is the inverse of mapModeToDots: dots times millimetres per dot gives
			// millimetres, and one millimetre is 56.69 twips, 39.37 thousandths of an inch or 100
			// hundredths of a millimetre. Both directions truncate, so 100 twips at 0.125 mm per
			// dot become 14 dots and come back as 99.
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

	protected byte[] characterSetPreprocess(int deviceIndex, byte[] bp) {
		// Only code page 874 is rewritten; every other character set gets back the same array.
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

	protected boolean getCapStatus() throws JposException {
		return deviceClass.capDrawerStatus;
	}

	protected synchronized boolean getCashDrawerOpened() throws JposException {
		// Only a DrawerStatus of 1 counts as open; every other value reports closed.
		if(jposSettings.DrawerStatus == 1)
			return true;
		else return false;
	}

	protected synchronized void openCashDrawer() throws JposException {
		char[] command = new char[5];
		command[0] = 0x1B;
		command[1] = 'p'; // 0x70
		command[2] = '0'; // 0x30
		command[3] = 'd'; // 0x64
		command[4] = (char) 0xC8; //  0xC8

		// SequenceIndex chooses which object records the drawer state. Cases 2 and 3 set the flag
		// only when the current status reads 0, while cases 1 and 4 set it unconditionally.
		switch (jposSettings.SequenceIndex) {
		case 1:
			statusControl.setDrawerOpened(true);
			break;
		case 2:
			if (cashStatusControl.getDrawerStatus() == 0)
				cashStatusControl.setDrawerOpened(true);
			break;
		case 3:
			if (jposSettings.getDrawerStatus() == 0)
				jposSettings.OpenDrawer = true;
			break;
		case 4:
			cashStatusControl.setDrawerOpened(true);
			break;

		default:
			break;
		}

	}

	protected synchronized void drawerwaitForDrawerClose() throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED);
		}
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED);
		}
		// Clears the same flag that openCashDrawer sets for this SequenceIndex, after the claim
		// and enable checks pass.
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

	/**
	 * Page-mode and firmware members check claim before enable, so an unclaimed device reports
	 * JPOS_E_NOTCLAIMED even when it is also disabled. The setters keep nothing.
	 */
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
	 * Prints a bitmap held in memory on the given station. The image is converted through
	 * SEWOOImage against recLineWidth, and the alignment command always goes out first. bitImage
	 * and JaiImage are replaced on each call.
	 */
	public synchronized void printMemoryBitmap(int station, byte[] bmpData,
			int type, int width, int alignment) throws JposException {
		int[] Buffer2 = null;
		byte[] printBuf = null;
		byte[] printBuf2 = null;
		byte[] command = null;

		boolean bSimulation = false;

		String str3 = "\n"; // line feed

		int[] imgsize = new int[2];

		int paraNum1 = 0;
		int paraNum2 = 0;

		if (!claimed)
			throw new JposException(JPOS_E_NOTCLAIMED,
					strResources.getString("NotClaimed"));

		if (!deviceEnabled)
			throw new JposException(JPOS_E_DISABLED,
					strResources.getString("NotEnabled"));

		// Station 1 is the slip and 2 the receipt. Since getCapSlpPresent always returns false,
		// station 1 always ends in NoStation.
		switch (station) {
		case 1:
			if (!getCapSlpPresent())
				throw new JposException(JPOS_E_ILLEGAL,
						ptrResources.getString("NoStation"));
			if (!getCapSlpBitmap())
				throw new JposException(JPOS_E_ILLEGAL,
						"Slip Station Not Support print Bitmap Function");
			break;

		case 2: // Receipt station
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
		// The JavaPOS alignment constants map to the ESC a argument bytes 0x30, 0x31 and 0x32 for
		// left, centre and right. Any other value is rejected.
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

		// Thermal printers receive the whole image as one GS v 0 raster block. Other device
		// classes get it as 8-dot ESC * strips.
		if (jposSettings.getDeviceClassName().equals("Thermal")) {
			try {
				Buffer2 = JaiImage.bitmapBigHandling(bmpData, width, imgsize, true, deviceClass.recLineWidth);

				// The height is split into low and high bytes before the loop below turns both
				// sizes into byte counts, so yL/yH stay in dots while xL becomes bytes. For
				// example, a size of 380 by 300 gives xL 48 (47.5 rounded up), yL 44 and yH 1.
				paraNum2 = (int) (imgsize[1] % 256);
				paraNum1 = (int) (imgsize[1] / 256);

				for (int i = 0; i < 2; i++)
					if (imgsize[i] % 8 != 0)
						imgsize[i] = (int) (imgsize[i] / 8 + 1);
					else
						imgsize[i] = (int) (imgsize[i] / 8);
			} catch (Exception e) {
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
			printBuf2[6] = (byte) paraNum2;
			printBuf2[7] = (byte) paraNum1;

			// The raster payload is the width in bytes times the height in dots. With the 380 by
			// 300 example that is 48 * 300 = 14400 bytes, each keeping only the low eight bits of
			// its int.
			printBuf = new byte[imgsize[0] * (paraNum1 * 256 + paraNum2)];

			for (int i = 0; i < imgsize[0] * (paraNum1 * 256 + paraNum2); i++)
				printBuf[i] = (byte) Buffer2[i];

			try {
				// Any of the low four status bits stops the job before anything is written or
				// queued. The catch below rethrows it as JPOS_E_NOSERVICE.
				if ((jposSettings.PrinterStatus & 0x0F) > 0) {
					throw new JposException(JPOS_E_ILLEGAL);
				}

				if (!bSimulation) { // Real output
					// When nTransactionStatus is 11, the same byte arrays are added to
					// vTransactionVector in send order instead of being written to the port now.
					if (nTransactionStatus == 11) {
						vTransactionVector.add(command);
						vTransactionVector.add(printBuf2);
						vTransactionVector.add(printBuf);
					} else {
						jNativeCommonPort.writeData(command, command.length, 10L);
						jNativeCommonPort.writeData(printBuf2, printBuf2.length, 10L);
						jNativeCommonPort.writeData(printBuf, printBuf.length, 10L);
					}
				}

			} catch (Exception e) {
				throw new JposException(JPOS_E_NOSERVICE,
						"Can not instantiate device class.", e);
			}
			return;
		}

		// This one-byte line feed, parsed from str3, is sent after every strip to advance the
		// paper.
		printBuf2 = new byte[1];
		parseData.parseprocessData(str3, printBuf2, 1);

		try {
			Buffer2 = JaiImage.bitmapBigHandling(bmpData, width, imgsize, false, deviceClass.recLineWidth);

			paraNum2 = (int) (imgsize[1] % 256);
			paraNum1 = (int) (imgsize[1] / 256);

			for (int i = 0; i < 2; i++)
				if (imgsize[i] % 8 != 0)
					imgsize[i] = (int) (imgsize[i] / 8 + 1);
				else
					imgsize[i] = (int) (imgsize[i] / 8);
		} catch (Exception e) {
		}

		printBuf = new byte[imgsize[0] * (paraNum1 * 256 + paraNum2)];

		for (int i = 0; i < imgsize[0] * (paraNum1 * 256 + paraNum2); i++)
			printBuf[i] = (byte) Buffer2[i];

		int nImgTotalHeight	= imgsize[0] * 8;
		int nImgTotalWidth	= imgsize[1] * 8;

		// number of 8-dot strips to send
		int  nLeft = nImgTotalWidth;
		int  nUnit = 8;
		int  nLoop;

		if (nLeft < nUnit) {
			nLoop = 1;
		} else {
			// nImgTotalWidth is always a multiple of 8 here, so nLoop equals the rounded byte
			// count of imgsize[1] and is at least 1. A count of 38 bytes gives 38 strips.
			nLoop = (int) (nLeft / nUnit);

			if (nLeft % nUnit != 0) {
				nLoop += 1;
			}
		}

		int nWidth = nImgTotalHeight;

		int mul = 1;
		boolean bWide = false;
		// ESC * carries the column count as nL plus 256 times nH, so nH is 1 above 255 columns and
		// the byte cast keeps the low part. For example, 400 columns go out as nL 144, nH 1.
		if(nWidth > 255) {
			bWide = true;
		}
		mul = bWide ? 1 : 0;

		int nCurPos = 0;

		int nNumByteEachLine = imgsize[0]*8;

		byte buf[];
		buf = new byte[nNumByteEachLine];

		command = new byte[3];
		command[0] = 0x1B;
		command[1] = 0x61;
		command[2] = (byte) alignment;

		byte[] command2;
		command2 = new byte[3];
		command2[0] = 0x1B;
		command2[1] = 0x33;
		// ESC 3 16 sets the line spacing used between strips, and command3 sets 24 once the image
		// is done.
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
		command4[3] = (byte) nNumByteEachLine;
		command4[4] = (byte) mul;

		try {
			if ((jposSettings.PrinterStatus & 0x0F) > 0) {
				throw new JposException(JPOS_E_ILLEGAL);
			}

			if (!bSimulation) { // Real output
				if (nTransactionStatus == 11) {
					vTransactionVector.add(command);
					vTransactionVector.add(command2);

					for (int i = 0; i < nLoop; i++) {
						vTransactionVector.add(command4);

						// Each queued strip needs its own array, because the vector keeps
						// references and a shared buffer would leave every queued strip holding
						// the last one copied.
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
		} catch (Exception e) {
			throw new JposException(JPOS_E_NOSERVICE,
					"Can not instantiate device class.", e);
		}
	}
}
