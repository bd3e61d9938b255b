package com.elvomex.jpos;

import jpos.JposException;

/**
 * A JposException raised by the printer service's own checks; the number is its error code.
 */
public class POSPrinterException extends JposException {

    public POSPrinterException(int errorCode) {
        super(errorCode);
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
