package com.elvomex.jpos;

import com.elvomex.jpos.JNativePort.JNativeCommonPort;
import java.io.PrintWriter;
import java.util.Date;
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
 * Implements every POSPrinterService level from 1.2 to 1.10, so the JavaPOS loader can bind it to
 * a control of any of these versions.
 */
public class POSPrinterService
		implements POSPrinterService12, POSPrinterService13, POSPrinterService14, POSPrinterService15,
		POSPrinterService16, POSPrinterService17, POSPrinterService18, POSPrinterService19,
		POSPrinterService110, POSPrinterConst, JposConst, JposServiceInstance, BaseService {

	/**
	 * Holds commands queued while a transaction is open; cutPaper adds its two command bytes here
	 * as a String.
	 */
	protected Vector vTransactionVector;
	protected JNativeCommonPort jNativeCommonPort;
	protected StatusControl statusControl;
	protected EventControl eventControl;
	protected int nTransactionStatus;
	protected boolean asyncMode;
	PrintWriter print_writer;
	protected Date toDay;
	private JposSettings jposSettings;
	private DeviceClass deviceClass = null;

	/**
	 * Together with deviceEnabled, this gates the setters: each one checks the claim first, then
	 * enable.
	 */
	private boolean claimed; // Claim-Status

	private boolean deviceEnabled; // Device Enable-Status


	/**
	 * The claim, enable and receipt-station checks run in this order, so an unclaimed device
	 * reports NOTCLAIMED even if it is also disabled. The value is stored only after all three
	 * pass.
	 */
	public synchronized void setRecLetterQuality(boolean recLetterQuality)
			throws JposException {
		// tracing is switched off
		if(0 == 1) {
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

		if(0 == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : End setRecLetterQuality()");
			} else {
				print_writer.println(toDay + " POSPrinter : End setRecLetterQuality()");
			}
		}

		deviceClass.recLetterQuality = recLetterQuality;
	}

	public synchronized int getRecLineChars() throws JposException {
		if(0 == 1) {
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
	 * Only claim and enable are checked here; the value is then passed unchanged to deviceClass.
	 */
	public synchronized void setRecLineChars(int recLineChars)
			throws JposException {
		if(0 == 1) {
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

		if(0 == 1) {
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
		if(0 == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called getRecLineCharsList()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called getRecLineCharsList()");
			}
		}

		return deviceClass.getRecLineCharsList();
	}

	public synchronized int getRecLineHeight() throws JposException {
		if(0 == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called getRecLineHeight()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called getRecLineHeight()");
			}
		}

		// Line height is kept in printer dots and converted to the current map mode, using the
		// receipt dot height, on every read.
		return dotsToMapMode(deviceClass.getRecLineHeight(),
				deviceClass.recDotHeight);
	}

	/**
	 * Rejects the call unless the device is claimed, enabled and has a receipt station.
	 */
	public synchronized void setRecLineHeight(int recLineHeight)
			throws JposException {
		if(0 == 1) {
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

		if(0 == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : End setRecLineHeight()");
			} else {
				print_writer.println(toDay + " POSPrinter : End setRecLineHeight()");
			}
		}
	}

	public synchronized int getRecLineSpacing() throws JposException {
		if(0 == 1) {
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

	public synchronized void setRecLineSpacing(int recLineSpacing)
			throws JposException {
		if(0 == 1) {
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

		if(0 == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : End setRecLineSpacing()");
			} else {
				print_writer.println(toDay + " POSPrinter : End setRecLineSpacing()");
			}
		}

		// The argument arrives in map-mode units and is stored in dots; getRecLineSpacing converts
		// it back with the same dot height.
		deviceClass.setRecLineSpacing(mapModeToDots(recLineSpacing,
				deviceClass.recDotHeight));
	}

	public synchronized int getRecLinesToPaperCut() throws JposException {
		if(0 == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called getRecLinesToPaperCut()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called getRecLinesToPaperCut()");
			}
		}

		// Without a paper cutter the distance to the tear bar is reported instead, so callers
		// always get the number of lines to where the paper can be separated.
		if (this.getCapRecPapercut()) {
			return deviceClass.getRecLinesToPaperCut();
		} else {
			return deviceClass.getRecLinesToTearBar();
		}
	}

	public synchronized int getRecLineWidth() throws JposException {
		if(0 == 1) {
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
		if(0 == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called getRecNearEnd()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called getRecNearEnd()");
			}
		}

		return statusControl.getRecNearEnd();
	}

	public int getRecSidewaysMaxChars() throws JposException {
		if(0 == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called getRecSidewaysMaxChars()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called getRecSidewaysMaxChars()");
			}
		}
		// Sideways printing is reported as having no capacity. The result is always 0, with no
		// claim or enable check.
		return 0;
	}

	public int getRecSidewaysMaxLines() throws JposException {
		if(0 == 1) {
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
		if(0 == 1) {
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
	 * Rotate-special cannot be changed: every call fails with JPOS_E_ILLEGAL, so getRotateSpecial
	 * keeps returning whatever deviceClass already holds.
	 */
	public void setRotateSpecial(int rotateSpecial) throws JposException {
		if(0 == 1) {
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
	 * Returns without acting, whatever the timeout. endInsertion, beginRemoval and endRemoval
	 * likewise do nothing.
	 */
	public synchronized void beginInsertion(int timeout) throws JposException {
		if(0 == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called beginInsertion()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called beginInsertion()");
			}
		}
	}

	public synchronized void beginRemoval(int timeout) throws JposException {
		if(0 == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called beginRemoval()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called beginRemoval()");
			}
		}
	}

	/**
	 * Only PTR_CP_FULLCUT selects the first command; every other percentage gets the second, so
	 * different partial-cut amounts all produce the same bytes.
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

		String printData = null;
		int printerbusy = 0;
		int busy = 0;
		long sleeptime = 10;

		if(0 == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called cutPaper()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called cutPaper()");
			}
		}

		// Outside a transaction the command goes to the port at once. Inside one it is only
		// queued, with no busy check, and nothing is sent to the port here.
		if (nTransactionStatus != PTR_TP_TRANSACTION) {
			if (asyncMode) {
				try {
					busy = jposSettings.PrinterStatus;
					// Only the low four status bits count; if any of them is set the printer is
					// treated as busy and the cut is refused without writing anything.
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

							// The output ID is incremented before the event is queued, so the
							// output-complete event carries the ID of this cut.
							jposSettings.incrementOutputID();
							eventControl
									.setOutputCompleteEventQueue(jposSettings
											.getOutputID());
						}
					}
				} catch (Exception e) {
					// Every failure in this block, including the busy and write errors thrown just
					// above, reaches the caller as JPOS_E_NOSERVICE with the original exception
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
				} catch (Exception e) {
					throw new JposException(JPOS_E_NOSERVICE,
							"Can not instantiate device class.", e);
				}
			}
		} else {
			// inside a transaction the command is queued
			printData = new String(bCommand);
			vTransactionVector.add(printData);
		}

	}

	public synchronized void endInsertion() throws JposException {
		if(0 == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called endInsertion()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called endInsertion()");
			}
		}
	}

	public synchronized void endRemoval() throws JposException {
		if(0 == 1) {
			toDay = new Date();
			if(jposSettings.releaseDevice == 1){
				print_writer.println(toDay + " Cash Drawer : Called endRemoval()");
			} else {
				print_writer.println(toDay + " POSPrinter : Called endRemoval()");
			}
		}
	}

}
