package com.elvomex.jpos;
import java.io.PrintWriter;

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
 * JavaPOS printer service that also answers as a cash drawer. Every call is traced when
 * jposSettings.traceFlag is 1, and the trace label is chosen by jposSettings.releaseDevice. Most
 * public methods are synchronized, so trace output and device state changes from different threads
 * do not interleave.
 */
public class POSPrinterService implements POSPrinterService12,POSPrinterService13,POSPrinterService14,POSPrinterService15,POSPrinterService16,POSPrinterService17,  
                                          POSPrinterService18,POSPrinterService19,POSPrinterService110, 
										  POSPrinterConst, JposConst,  JposServiceInstance, BaseService {
   
   /**
    * Holds the printer's line metrics and capabilities. It must be set before any getter or setter
    * that reads it is called, or that call throws NullPointerException.
    */
   private DeviceClass deviceClass = null;
   protected StatusControl statusControl; 
   /**
    * Written to only when traceFlag is 1, so it must be open whenever tracing is on.
    */
   PrintWriter print_writer;
   protected java.util.Date toDay ;
   private JposSettings jposSettings;
   /**
    * The journal setters check claimed before deviceEnabled, so an unclaimed device reports
    * JPOS_E_NOTCLAIMED even if it is also disabled.
    */
   private boolean claimed;
   private boolean deviceEnabled;	

   
   public synchronized boolean getCoverOpen() throws JposException { 
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getCoverOpen()=");
			else
			    print_writer.println(toDay + " POSPrinter : Called getCoverOpen()=");
	    }		
	    return statusControl.getCoverOpen();
	   }

   public synchronized int getErrorLevel() throws JposException {
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getErrorLevel()=");
			else
			    print_writer.println(toDay + " POSPrinter : Called getErrorLevel()=");
	    }		
       // A fixed value is returned, whatever error actually occurred.
       return 1;
	   }

   public synchronized int getErrorStation() throws JposException {
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getErrorStation()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getErrorStation()");
	    }		
       return 0;   
	   }

   public synchronized String getErrorString() throws JposException {
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getErrorString()");
			else			
			    print_writer.println(toDay + " POSPrinter : Called getErrorString()");
	    }		
	   return jposSettings.getErrorString();
	   }

   public synchronized boolean getFlagWhenIdle() throws JposException { 
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getFlagWhenIdle()=false");
			else
			    print_writer.println(toDay + " POSPrinter : Called getFlagWhenIdle()=false");
	    }		

       return false;
	   }

   /**
    * The argument is only traced and never stored, so getFlagWhenIdle always returns false.
    */
   public synchronized void setFlagWhenIdle(boolean flagWhenIdle) throws JposException { 
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called setFlagWhenIdle()"+flagWhenIdle);
			else
			    print_writer.println(toDay + " POSPrinter : Called setFlagWhenIdle()"+flagWhenIdle);
	    }		
       }

   /**
    * Not synchronized, unlike the other getters. It reads deviceClass without taking the service
    * lock.
    */
   public String getFontTypefaceList() throws JposException {   
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getFontTypefaceList()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getFontTypefaceList()");
	    }		
    return deviceClass.fontTypefaceList;
   }

   public synchronized boolean getJrnEmpty() throws JposException {  
   	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getJrnEmpty()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getJrnEmpty()");
	    }		
       // The journal is always reported as not empty, whatever the paper state.
       return false;
   }

   public synchronized boolean getJrnLetterQuality() throws JposException {   
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getJrnLetterQuality()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getJrnLetterQuality()");
	    }		
  	  return deviceClass.jrnLetterQuality;
   }

   public synchronized void setJrnLetterQuality(boolean letterQuality) throws JposException {
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Start setJrnLetterQuality()");
			else
			    print_writer.println(toDay + " POSPrinter : Start setJrnLetterQuality()");
		}	
		// Each check throws before anything is assigned, so a rejected call leaves the journal
		// settings unchanged. The Start trace line is still written, but the End line appears only
		// on success.
		if (!claimed)
					throw new JposException(JPOS_E_NOTCLAIMED);
		if (!deviceEnabled)
					throw new JposException(JPOS_E_DISABLED);
		if (!deviceClass.capJrnPresent)
					throw new JposException(JPOS_E_ILLEGAL);
		
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : End setJrnLetterQuality()");
			else
			    print_writer.println(toDay + " POSPrinter : End setJrnLetterQuality()");
		}	
       // The value is stored only after the End trace line, so the trace shows End even though the
       // assignment comes after it.
       deviceClass.jrnLetterQuality = letterQuality;
   }

   public synchronized int getJrnLineChars() throws JposException {
   	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getJrnLineChars()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getJrnLineChars()");
	    }		
       return deviceClass.jrnLineChars;
   }

   public synchronized void setJrnLineChars(int lineChars) throws JposException {
	   	if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Start setJrnLineChars()");
			else
			    print_writer.println(toDay + " POSPrinter : Start setJrnLineChars()");
		}	
		if (!claimed)
					throw new JposException(JPOS_E_NOTCLAIMED);
		if (!deviceEnabled)
					throw new JposException(JPOS_E_DISABLED);
		if (!deviceClass.capJrnPresent)
					throw new JposException(JPOS_E_ILLEGAL);
			
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : End setJrnLineChars()");
			else
			    print_writer.println(toDay + " POSPrinter : End setJrnLineChars()");
		}	
       // Unlike line spacing, the character count is passed through without any map-mode
       // conversion.
       deviceClass.setJrnLineChars(lineChars);
   }

   public String getJrnLineCharsList() throws JposException {
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getJrnLineCharsList()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getJrnLineCharsList()");
	    }		
       return deviceClass.getJrnLineCharsList();
   }

   public synchronized int getJrnLineHeight() throws JposException {
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getJrnLineHeight()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getJrnLineHeight()");
	    }		
       // The device keeps the height in dots, and it is returned in the current map mode using the
       // journal dot height.
       return dotsToMapMode(deviceClass.getJrnLineHeight(),deviceClass.jrnDotHeight);
   }

   public synchronized void setJrnLineHeight(int lineHeight) throws JposException {
       if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Start setJrnLineHeight()");
			else
			    print_writer.println(toDay + " POSPrinter : Start setJrnLineHeight()");
		}	
		if (!claimed)
					throw new JposException(JPOS_E_NOTCLAIMED);
		if (!deviceEnabled)
					throw new JposException(JPOS_E_DISABLED);
		if (!deviceClass.capJrnPresent)
					throw new JposException(JPOS_E_ILLEGAL);
			
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : End setJrnLineHeight()");
			else
			    print_writer.println(toDay + " POSPrinter : End setJrnLineHeight()");
		}	   	
   }

   public synchronized int getJrnLineSpacing() throws JposException {
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getJrnLineSpacing()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getJrnLineSpacing()");
	    }		
       return dotsToMapMode(deviceClass.getJrnLineSpacing(),deviceClass.jrnDotHeight);
   }

   public synchronized void setJrnLineSpacing( int lineSpacing) throws JposException { 
       if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Start jrnLineSpacing_()");
			else
			    print_writer.println(toDay + " POSPrinter : Start jrnLineSpacing_()");
		}	
		if (!claimed)
					throw new JposException(JPOS_E_NOTCLAIMED);
		if (!deviceEnabled)
					throw new JposException(JPOS_E_DISABLED);
		if (!deviceClass.capJrnPresent)
					throw new JposException(JPOS_E_ILLEGAL);
			
		if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : End jrnLineSpacing_()");
			else
			    print_writer.println(toDay + " POSPrinter : End jrnLineSpacing_()");
		}			
		// The caller's value is in the current map mode and is stored in dots. Reading it back
		// through getJrnLineSpacing may not give exactly the same number because of rounding.
		deviceClass.setJrnLineSpacing(mapModeToDots(lineSpacing, deviceClass.jrnDotHeight));
   }

   public synchronized int getJrnLineWidth() throws JposException {
	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getJrnLineWidth()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getJrnLineWidth()");
	    }		
       // Width is converted with the dot width, not the dot height, because it runs across the
       // paper.
       return dotsToMapMode(deviceClass.jrnLineWidth,deviceClass.jrnDotWidth);
   }

   	public synchronized boolean getJrnNearEnd() throws JposException {
   		if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getJrnNearEnd()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getJrnNearEnd()");
	    }
		// Near-end is always reported false for the journal.
		return false;
   }

   public synchronized int getMapMode() throws JposException {
   	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getMapMode()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getMapMode()");
	    }		
       return deviceClass.mapMode;
   }

   public synchronized void setMapMode(int mapMode) throws JposException { 
     if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Start setMapMode()="+mapMode);
			else
			    print_writer.println(toDay + " POSPrinter : Start setMapMode()="+mapMode);
		}	

    // 1 = dots, 2 = twips, 3 = English (0.001 inch), 4 = metric (0.01 mm)
    if (mapMode != 1 && mapMode != 2 &&
            	mapMode != 3 && mapMode != 4)
                throw new JposException(JPOS_E_ILLEGAL);
            // The line spacing is first brought to a common dot value and then written back in the
            // requested unit. One dot is taken as 0.141 mm.
            double size = 1.0; // line spacing in dots (0.141 mm per dot)
            // Example in twips: a spacing of 240 gives 240/1440*25.4/0.141 = 30.02 dots, and the
            // conversion below turns that back into 240.
            if (mapMode == 1)
                size = deviceClass.recLineSpacing;
            else if (mapMode == 2)
                size = deviceClass.recLineSpacing/1440.0*25.4/0.141;
            else if (mapMode == 3)
                size = deviceClass.recLineSpacing*0.0254/0.141;
            else if (mapMode == 4)
                size = deviceClass.recLineSpacing*0.01/0.141;

            // Line width, height and spacing are replaced with fixed values for the chosen unit.
            // Any earlier width or height a caller set is lost.
            deviceClass.mapMode = mapMode;
            if (mapMode == 1) {
                // In dots the line is 512 wide and 24 high. The other branches give the same
                // 24-dot height in their own unit: 24 * 0.141 mm = 3.384 mm, which is 192 twips,
                // 133 thousandths of an inch or 338 hundredths of a mm.
                deviceClass.recLineWidth = 512;
                deviceClass.recLineHeight = 24;
                // In dots the spacing is truncated, while the other units add 0.5 before the cast
                // to round to the nearest value.
                deviceClass.recLineSpacing = (int)size;
            }
            else if (mapMode == 2) {
                deviceClass.recLineWidth = 4096;
                deviceClass.recLineHeight = 192;
                deviceClass.recLineSpacing = (int)(size*1440.0/25.4*0.141 +0.5);
            }
            else if (mapMode == 3) {
                deviceClass.recLineWidth = 2844;
                deviceClass.recLineHeight = 133;
                deviceClass.recLineSpacing = (int)(size/0.0254*0.141 +0.5);
            }
            else if (mapMode == 4) {
                deviceClass.recLineWidth = 7224;
                deviceClass.recLineHeight = 338;
                deviceClass.recLineSpacing = (int)(size/0.01*0.141 +0.5);
            }
   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : End setMapMode()");
			else
			    print_writer.println(toDay + " POSPrinter : End setMapMode()");
		}	
   }

   public String getRecBarCodeRotationList() throws JposException {
   	if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getRecBarCodeRotationList()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getRecBarCodeRotationList()");
	    }				
       // Not synchronized; the rotation list comes straight from deviceClass.
       return deviceClass.getRecBarCodeRotationList();

   }

   public synchronized boolean getRecEmpty() throws JposException {
   	   if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getRecEmpty()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getRecEmpty()");
	    }		
       // Paper status comes from statusControl, not from deviceClass, so it reflects whatever
       // statusControl last reported.
       return statusControl.getRecEmpty();
   }

   public synchronized boolean getRecLetterQuality() throws JposException {
   	if (jposSettings.traceFlag == 1) {
	    	toDay = new java.util.Date();
			if (jposSettings.releaseDevice == 1)
				print_writer.println(toDay + " Cash Drawer : Called getRecLetterQuality()");
			else
			    print_writer.println(toDay + " POSPrinter : Called getRecLetterQuality()");
	    }				
       return deviceClass.recLetterQuality;
   }

}
