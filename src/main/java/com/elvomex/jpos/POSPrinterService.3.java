package com.elvomex.jpos;
import java.io.PrintWriter;
import java.util.Date;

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
 * A JavaPOS POSPrinter service that implements every service interface version from 1.2 through
 * 1.10, so it can be cast to whichever of those a control expects. Capability and character-set
 * queries are answered from the DeviceClass instance held below. Only setCharacterSet checks the
 * claim and enable state.
 */
public class POSPrinterService implements POSPrinterService12, POSPrinterService13, POSPrinterService14,
        POSPrinterService15, POSPrinterService16, POSPrinterService17, POSPrinterService18, POSPrinterService19,
        POSPrinterService110, POSPrinterConst, JposConst, JposServiceInstance, BaseService {
    PrintWriter print_writer;
    protected Date toDay;
    private JposSettings jposSettings;
    /**
     * This starts null, and every capability getter except getCapTransaction dereferences it, as
     * do the three character-set methods. It must therefore be assigned before any of them is
     * called. Otherwise they fail with a NullPointerException rather than a JposException.
     */
    private DeviceClass deviceClass = null;
    /**
     * Both flags start false, so setCharacterSet rejects every call until they have been set true.
     */
    private boolean claimed;
    private boolean deviceEnabled;

    public boolean getCapCoverSensor() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapCoverSensor()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapCoverSensor()");
            }
        }
        // None of the capability getters checks whether the device is claimed or enabled. Each
        // returns the matching deviceClass field unchanged, so they answer in any state once
        // deviceClass is assigned.
        return deviceClass.capCoverSensor;
    }

    /**
     * The getCapJrn* methods report the journal station and the getCapRec* methods report the
     * receipt station. Each reads its own field, so one station's answer never depends on the
     * other's.
     */
    public boolean getCapJrn2Color() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrn2Color()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrn2Color()");
            }
        }
        return deviceClass.capJrn2Color;
    }

    public boolean getCapJrnBold() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnBold()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnBold()");
            }
        }
        return deviceClass.capJrnBold;
    }

    public boolean getCapJrnDhigh() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnDhigh()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnDhigh()");
            }
        }
        return deviceClass.capJrnDhigh;
    }

    public boolean getCapJrnDwide() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnDwide()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnDwide()");
            }
        }
        return deviceClass.capJrnDwide;
    }

    public boolean getCapJrnDwideDhigh() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnDwideDhigh()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnDwideDhigh()");
            }
        }
        return deviceClass.capJrnDwideDhigh;
    }

    public boolean getCapJrnEmptySensor() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnEmptySensor()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnEmptySensor()");
            }
        }
        return deviceClass.capJrnEmptySensor;
    }

    public boolean getCapJrnItalic() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnItalic()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnItalic()");
            }
        }
        return deviceClass.capJrnItalic;
    }

    public boolean getCapJrnNearEndSensor() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnNearEndSensor()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnNearEndSensor()");
            }
        }
        return deviceClass.capJrnNearEndSensor;
    }

    public boolean getCapJrnPresent() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnPresent()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnPresent()");
            }
        }
        return deviceClass.capJrnPresent;
    }

    public boolean getCapJrnUnderline() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapJrnUnderline()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapJrnUnderline()");
            }
        }
        return deviceClass.capJrnUnderline;
    }

    public boolean getCapRec2Color() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRec2Color()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRec2Color()");
            }
        }
        return deviceClass.capRec2Color;
    }

    public boolean getCapRecBarCode() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecBarCode()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecBarCode()");
            }
        }
        return deviceClass.capRecBarCode;
    }

    public boolean getCapRecBitmap() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecBitmap()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecBitmap()");
            }
        }
        return deviceClass.capRecBitmap;
    }

    public boolean getCapRecBold() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecBold()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecBold()");
            }
        }
        return deviceClass.capRecBold;
    }

    public boolean getCapRecDhigh() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecDhigh()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecDhigh()");
            }
        }
        return deviceClass.capRecDhigh;
    }

    public boolean getCapRecDwide() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecDwide()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecDwide()");
            }
        }
        return deviceClass.capRecDwide;
    }

    public boolean getCapRecDwideDhigh() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecDwideDhigh()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecDwideDhigh()");
            }
        }
        return deviceClass.capRecDwideDhigh;
    }

    public boolean getCapRecEmptySensor() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecEmptySensor()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecEmptySensor()");
            }
        }
        return deviceClass.capRecEmptySensor;
    }

    public boolean getCapRecItalic() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecItalic()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecItalic()");
            }
        }
        return deviceClass.capRecItalic;
    }

    public boolean getCapRecLeft90() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecLeft90()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecLeft90()");
            }
        }
        return deviceClass.capRecLeft90;
    }

    public boolean getCapRecNearEndSensor() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecNearEndSensor()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecNearEndSensor()");
            }
        }
        return deviceClass.capRecNearEndSensor;
    }

    public boolean getCapRecPapercut() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecPapercut()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecPapercut()");
            }
        }
        return deviceClass.capRecPapercut;
    }

    public boolean getCapRecPresent() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecPresent()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecPresent()");
            }
        }
        return deviceClass.capRecPresent;
    }

    public boolean getCapRecRight90() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecRight90()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecRight90()");
            }
        }
        return deviceClass.capRecRight90;
    }

    public boolean getCapRecRotate180() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecRotate180()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecRotate180()");
            }
        }
        return deviceClass.capRecRotate180;
    }

    public boolean getCapRecStamp() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecStamp()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecStamp()");
            }
        }
        return deviceClass.capRecStamp;
    }

    public boolean getCapRecUnderline() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapRecUnderline()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapRecUnderline()");
            }
        }
        return deviceClass.capRecUnderline;
    }

    /**
     * This getter is the only capability query that does not read deviceClass.
     */
    public boolean getCapTransaction() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCapTransaction()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCapTransaction()");
            }
        }
        // Transaction support is reported as true for every device, whatever deviceClass holds. It
        // is also the only capability getter that cannot throw when deviceClass is still null.
        return true;
    }

    /**
     * This is synchronized like setCharacterSet, so a read through this service object cannot
     * interleave with a write of the character set on the same object.
     */
    public synchronized int getCharacterSet() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCharacterSet()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCharacterSet()");
            }
        }
        return deviceClass.getCharacterSet();
    }

    public synchronized void setCharacterSet(int characterSet) throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Start setCharacterSet()=" + characterSet);
            } else {
                print_writer.println(toDay + " POSPrinter : Start setCharacterSet()=" + characterSet);
            }
        }
        // The claim is checked before enablement, so a device that is neither claimed nor enabled
        // reports JPOS_E_NOTCLAIMED rather than JPOS_E_DISABLED.
        if (!claimed) {
            throw new JposException(JPOS_E_NOTCLAIMED);
        }
        // A claimed but still disabled device is rejected here, and deviceClass is left untouched.
        if (!deviceEnabled) {
            throw new JposException(JPOS_E_DISABLED);
        }
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : End setCharacterSet()=" + characterSet);
            } else {
                print_writer.println(toDay + " POSPrinter : End setCharacterSet()=" + characterSet);
            }
        }
        // This line is reached only when the device is both claimed and enabled. The value is
        // forwarded as given, with no range check or comparison against getCharacterSetList in
        // this method.
        deviceClass.setCharacterSet(characterSet);
    }

    /**
     * Unlike getCharacterSet and setCharacterSet, this method is not synchronized, so it can run
     * at the same time as either of them on the same object.
     */
    public String getCharacterSetList() throws JposException {
        if (false) {
            toDay = new Date();
            if (jposSettings.releaseDevice == 1) {
                print_writer.println(toDay + " Cash Drawer : Called getCharacterSetList()");
            } else {
                print_writer.println(toDay + " POSPrinter : Called getCharacterSetList()");
            }
        }
        return deviceClass.getCharacterSetList();
    }
}
