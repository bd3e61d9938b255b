package com.elvomex.jpos;

import com.elvomex.jpos.JNativePort.JNativeCommonPort;
import java.io.PrintWriter;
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
 * JavaPOS POSPrinter service, implementing the 1.2 through 1.10 service interfaces.
 */
public class POSPrinterService
	implements POSPrinterService12, POSPrinterService13,
	POSPrinterService14, POSPrinterService15, POSPrinterService16,
	POSPrinterService17,POSPrinterService18,POSPrinterService19, POSPrinterService110,
	POSPrinterConst, JposConst,
	JposServiceInstance, BaseService
{
	protected int inputDatasize;
	protected ParseData parseData;
	/**
	 * Byte arrays queued in print order while nTransactionStatus is PTR_TP_TRANSACTION.
	 */
	protected Vector vTransactionVector;
	protected byte[] parseOutput;
	protected JNativeCommonPort jNativeCommonPort;
	protected EventControl eventControl;
	protected int nTransactionStatus;
	protected boolean asyncMode;
	PrintWriter print_writer;
	
	private JposSettings jposSettings;
	private DeviceClass deviceClass = null;

  	/**
  	 * Sends data to the printer with an 18-byte header: a style preset chosen by receipt line
  	 * width, then line spacing. There are three paths: plain text, text holding EscCommandStr
  	 * sequences, and text holding a bitmap marker. In a transaction every piece is appended to
  	 * vTransactionVector; otherwise it is written to jNativeCommonPort. The method is
  	 * synchronized, so concurrent calls cannot interleave their writes or queued entries.
  	 */
  	public synchronized void printNormal(int station, String data)
    	throws JposException
  	{
  		byte[] nA50sp ={  0x1b,'E','0',0x1b,'-','0',0x1b,'!','F',0x1d,'B','0',0x1b,'a','0'};	
  		byte[] nB64sp ={  0x1b,'E','0',0x1b,'-','0',0x1b,'!','G',0x1d,'B','0',0x1b,'a','0'};	
  		byte[] nC64sp ={  0x1b,'E','0',0x1b,'-','0',0x1b,'!','F',0x1b,'r','0',0x1b,'a','0'};	
  		byte[] nD80sp ={  0x1b,'E','0',0x1b,'-','0',0x1b,'!','G',0x1b,'r','0',0x1b,'a','0'};	
  		byte[] m_BitmapTmpA = {0x1b,'!','G',0x1d,'!',0x10};
  		byte[] m_BitmapTmpB = {0x1b,'!','G',0x1d,'!',0x01};
  		byte[] m_BitmapTmpC = {0x1b,'!','G',0x1d,'!',0x11};
  		int nSkip = 0;
  		byte[] EachData_Cmd = new byte[18];
  		byte[] EachData_BmpA = new byte[6];
  		byte[] EachData_BmpB = new byte[6];
  		byte[] EachData_BmpC = new byte[6];
  		double dspace = 1.0;
  		// debug tracing is switched off
  		final int nTraceLevel = 0;
  	if (nTraceLevel == 1)
    	print_writer.println(new StringBuffer("POSPrinter : printNormal=").append(data).toString());

  	// EachData_Cmd holds 18 bytes: a 15-byte preset chosen by receipt line width, then a 3-byte
  	// spacing command at offset 15. A width other than 42, 40, 33 or 56 leaves the first 15 bytes
  	// zero, and they are still sent.
  	switch(getRecLineChars())
  	{
  		case 42: System.arraycopy(nA50sp,0,EachData_Cmd,0,nA50sp.length);break;
  		case 40: System.arraycopy(nD80sp,0,EachData_Cmd,0,nD80sp.length);break;
  		case 33: System.arraycopy(nC64sp,0,EachData_Cmd,0,nC64sp.length);break;
  		case 56: System.arraycopy(nB64sp,0,EachData_Cmd,0,nB64sp.length);break;
  	}
  	// Modes 1 to 4 are JavaPOS PTR_MM_DOTS, PTR_MM_TWIPS, PTR_MM_ENGLISH and PTR_MM_METRIC. Mode 1
  	// keeps recLineSpacing as it is. Modes 2 to 4 convert and divide by 0.141: twips go through
  	// 1440 per inch and 25.4 mm per inch. Any other mode gives 1.0. Example, metric 400: 400 *
  	// 0.01 / 0.141 = 28.37, which the step below turns into 8 + 16 = 24.
  	if(getMapMode() == 1 )
  		dspace = deviceClass.recLineSpacing * ( 1.0 );
  	else {
  		if(getMapMode() == 2)
  			dspace = deviceClass.recLineSpacing * ( 1.0 ) / 1440.000 * 25.4 / 0.141;
  		else {
  			if(getMapMode() == 3 ) {
  				dspace = deviceClass.recLineSpacing * ( 0.0254 ) / 0.141;
  			} else{
  				if(getMapMode() == 4 ) {
  					dspace = deviceClass.recLineSpacing * ( 0.01 ) / 0.141;  					
  				} else {
  					dspace = 1.000;
  				}
  			}
  		}
  	}
  	// On a device class named "Thermal" the map-mode result above is discarded. Spacing is twice
  	// recLineSpacing with no unit conversion, so 30 gives 60. Other classes scale by 1/3.333,
  	// round half up and add 0x10.
  	if(jposSettings.getDeviceClassName().equals("Thermal")) {
  		dspace = deviceClass.recLineSpacing * 2;
  	} else {
  		// Example in map mode 1 with recLineSpacing 30: 30 / 3.333 = 9.0009, plus 0.5 truncates to
  		// 9, plus 0x10 gives 25.
  		dspace = (long)((double)dspace/3.333+0.500) + 0x10;
  	}
  	// The value is sent as a single byte, so it is capped at 0xff. The (byte) cast keeps the low
  	// eight bits, so 128 to 255 become negative bytes with the same value on the wire.
  	if (dspace > 0xff) {
  		dspace = 0xff;
  	}
  	// Zero is raised to 1, so the spacing byte is never zero.
  	if (dspace == 0) {
  		dspace = 1;
  	}
  	byte[] nSpace50 = new byte[] { 0x1b,0x33,(byte)dspace };
  	System.arraycopy(nSpace50,0,EachData_Cmd,15,3);

 	inputDatasize = data.length();
  	parseOutput = new byte[data.length()];
  	byte[] parseInput = new byte[data.length()];

  	try
  	{
    	if (nTraceLevel == 1)
    		print_writer.println(new StringBuffer("POSPrinter : printNormal(1)=").append(deviceClass.getCP()).toString());
  		// Character set 998 forces Cp1252; any other value uses the device code page. An encoding
  		// name the JVM does not support throws UnsupportedEncodingException, which becomes
  		// JPOS_E_NOSERVICE.
  		if(deviceClass.getCharacterSet() == 998) {
  			parseInput = data.getBytes("Cp1252");
  		} else {
  			parseInput = data.getBytes(deviceClass.getCP());
  		}
	    if (nTraceLevel == 1)
    		print_writer.println(new StringBuffer("POSPrinter : printNormal(2)=").append(data).toString());
  	}
  	catch(Exception localException2)
  	{
	    if (nTraceLevel == 1)
    		print_writer.println(new StringBuffer("POSPrinter : printNormal(???)=").append(data).toString());
		throw new JposException(JposConst.JPOS_E_NOSERVICE, "Can not instantiate device class.", localException2);
  	}
	// Text with neither bitmap marker is handled here; text with either marker goes to the bitmap
	// branch at the end. Inside, any EscCommandStr selects escape parsing; otherwise the header
	// and the encoded text go out unchanged.
	if(data.indexOf(jposSettings.SetBitmapStr1)==-1&&data.indexOf(jposSettings.SetBitmapStr2)==-1)
  	{
  		if(data.indexOf(jposSettings.EscCommandStr)!=-1) {
  			int nOffset	= 0;
  			int nCommandCode = 0;
  			boolean bNagareFlag = false;
  			boolean bLoop = true;
  			int nStart = 0;

  			// In a transaction nothing is written to the port. Every piece is appended to
  			// vTransactionVector in print order, the printer status is not checked, and no output
  			// ID or OutputCompleteEvent is produced.
  			if(nTransactionStatus == POSPrinterConst.PTR_TP_TRANSACTION)
  			{
  				byte[] CmdParam;
  				try {
  					String DesUnicode = new String(EachData_Cmd);
  					CmdParam = new byte[DesUnicode.length()];
  					if(deviceClass.getCharacterSet() == 998) {
  						CmdParam = DesUnicode.getBytes("Cp1252");
  					} else {
  						CmdParam = DesUnicode.getBytes(deviceClass.getCP());
  					}
  					// The header is queued first and again after every line feed, so each printed
  					// line starts from the width and spacing preset.
  					vTransactionVector.add(CmdParam);
  				} catch (Exception e) {
					throw new JposException(JposConst.JPOS_E_NOSERVICE,
								"Can not instantiate device class.", e);
				}

  				// Text before the first escape is split at each LF (0x0a). Each piece keeps its LF
  				// and is followed by the header; a trailing piece without an LF is queued alone.
  				// When data starts with the escape (index 0) this step is skipped.
  				int nRetCode = data.indexOf(jposSettings.EscCommandStr);
  				if(nRetCode!=0)
  				{
  					try
  					{
  						int i = 0;
  						int j =	0;
  						String sub = data.substring(nStart, nRetCode);
  						int k = sub.length();
  						for(; i<k; i++) {
  							switch((byte)(sub.charAt(i) & 0xff)) {
  							case 0x0a:
  								String spec = sub.substring(j, i+1);
				  				byte[] Desparam = new byte[spec.length()];
  								if(deviceClass.getCharacterSet() == 998) {
  									Desparam = spec.getBytes("Cp1252");
  								} else {
  									Desparam = spec.getBytes(deviceClass.getCP());
  								}
  								vTransactionVector.add(Desparam);
  								vTransactionVector.add(CmdParam);
  								j=i+1;
  								break;
  							}
  						}
  						if(j!=k) {
  							String spec = sub.substring(j, i);
			  				byte[] Desparam = new byte[spec.length()];
  							if(deviceClass.getCharacterSet() == 998) {
  								Desparam = spec.getBytes("Cp1252");
  							} else {
  								Desparam = spec.getBytes(deviceClass.getCP());
  							}
  							vTransactionVector.add(Desparam);
  						}
  					} catch (Exception e) {
						throw new JposException(JposConst.JPOS_E_NOSERVICE,
									"Can not instantiate device class.", e);
					}
  				}
  				// Each pass handles the escape at nRetCode and the text up to the next escape, or
  				// to the end of data on the last pass. Searching from nRetCode + 1 keeps the same
  				// escape from being found again.
  				int nSource = nRetCode + 1;
  				byte[] pPrinterCmd = new byte[5];
  				while(bLoop) 
  				{
  					int nEndPos = data.indexOf(jposSettings.EscCommandStr,nSource);
  					if(nEndPos==-1)
  					{
  						bLoop = false;
  						nEndPos = data.length();
  					}
  					int wRet = 0;
  					byte cType1 = 0x00;
  					byte scType1 = 0x00;
  					byte scType2 = 0x00;
  					int nParam_1 = 0;
  					int nIsValue_1 = 0;
  					int piW = 0;
  					// A sequence is the escape, then '|', then parameters. Parsing starts two
  					// characters after the escape, which fits an EscCommandStr one character long.
  					int nCurPos = nRetCode + 2;
  					// An escape not followed by '|' is passed through as text, not parsed as a
  					// command.
  					if((byte)data.charAt(nRetCode+1) != '|'){
  						try
  						{
  							int i = 0;
  							int j =	0;
  							// This queued text starts at the escape itself, so the escape
  							// character is included.
  							String sub = data.substring(nRetCode, nEndPos);
  							int k = sub.length();
  							for(; i<k; i++) {
  								switch((byte)(sub.charAt(i) & 0xff)) {
  								case 0x0a:
  									String spec = sub.substring(j, i+1);
  									byte[] Desparam = new byte[spec.length()];
  									if(deviceClass.getCharacterSet() == 998) {
  										Desparam = spec.getBytes("Cp1252");
  									} else {
  										Desparam = spec.getBytes(deviceClass.getCP());
  									}
  									vTransactionVector.add(Desparam);
  									vTransactionVector.add(CmdParam);
  									j=i+1;
  									break;
  								}
  							}
  							if(j!=k) {
  								String spec = sub.substring(j, i);
  								byte[] Desparam = new byte[spec.length()];
  								if(deviceClass.getCharacterSet() == 998) {
  									Desparam = spec.getBytes("Cp1252");
  								} else {
  									Desparam = spec.getBytes(deviceClass.getCP());
  								}
  								vTransactionVector.add(Desparam);
  							}
  						} catch (Exception e) {
  							throw new JposException(JposConst.JPOS_E_NOSERVICE,
  										"Can not instantiate device class.", e);
  						}
  					}
  					else {
  						if(getRecLineChars() == 56) {
  							boolean IsSize = true;
  							// Parameter grammar: '!' sets bNagareFlag, and digits build nParam_1
  							// in decimal. The first lowercase letter goes to scType1 and any later
  							// one overwrites scType2. The first uppercase letter ends the
  							// sequence, and other characters only advance nOffset. A sequence
  							// without an uppercase letter makes charAt run past the end, and the
  							// StringIndexOutOfBoundsException leaves the method unwrapped.
  							// Example: '|', '2', 'b', 'C' gives nParam_1 2, scType1 'b' and cType1
  							// 'C'.
  							while(wRet != 3) {
  								byte byCommand_1 = (byte)data.charAt(nCurPos);
  								nCurPos++;
  								if(byCommand_1 == '!') {
  									// bNagareFlag is declared outside the loop and never cleared,
  									// so once '!' sets it, it stays set for every later sequence
  									// in this call.
  									bNagareFlag = true;
  								}
  								else if(byCommand_1 >= '0' && byCommand_1 <= '9') {
  									nIsValue_1 = 1;
  									nParam_1 = nParam_1 * 10 + (byCommand_1 - 0x30);
  									// "nC" selects a character size directly
  									if((byte)data.charAt(nCurPos) == 'C') {
  										// This check runs after every digit, so only the full
  										// number before 'C' counts. "2C", "3C" and "4C" send
  										// presets A, B and C. "12C" reaches 12, matches no case
  										// and sends nothing. Every "nC" clears IsSize, so
  										// CheckCommandAndGetPrinterCommand is not called for it.
  										switch(nParam_1) {
  										case 2:
  											try
  											{
  												System.arraycopy(m_BitmapTmpA,0,EachData_BmpA,0,m_BitmapTmpA.length);
  												String DesUnicode = new String(EachData_BmpA);
  												byte[] Desparam = new byte[DesUnicode.length()];
  												if(deviceClass.getCharacterSet() == 998) {
  													Desparam = DesUnicode.getBytes("Cp1252");
  												} else {
  													Desparam = DesUnicode.getBytes(deviceClass.getCP());
  												}
  												vTransactionVector.add(Desparam);
  											}
  											catch(Exception localException1)
  											{
  												throw new JposException(JposConst.JPOS_E_NOSERVICE,
  															"Can not instantiate device class.", localException1);
  											}
  											break;
  										case 3:
  											try
  											{
  												System.arraycopy(m_BitmapTmpB,0,EachData_BmpB,0,m_BitmapTmpB.length);
  												String DesUnicode = new String(EachData_BmpB);
  												byte[] Desparam = new byte[DesUnicode.length()];
  												if(deviceClass.getCharacterSet() == 998) {
  													Desparam = DesUnicode.getBytes("Cp1252");
  												} else {
  													Desparam = DesUnicode.getBytes(deviceClass.getCP());
  												}
  												vTransactionVector.add(Desparam);
  											}
  											catch(Exception localException1)
  											{
  												throw new JposException(JposConst.JPOS_E_NOSERVICE,
  															"Can not instantiate device class.", localException1);
  											}
  											break;
  										case 4:
  											try
  											{
  												System.arraycopy(m_BitmapTmpC,0,EachData_BmpC,0,m_BitmapTmpC.length);
  												String DesUnicode = new String(EachData_BmpC);
  												byte[] Desparam = new byte[DesUnicode.length()];
  												if(deviceClass.getCharacterSet() == 998) {
  													Desparam = DesUnicode.getBytes("Cp1252");
  												} else {
  													Desparam = DesUnicode.getBytes(deviceClass.getCP());
  												}
  												vTransactionVector.add(Desparam);
  											}
  											catch(Exception localException1)
  											{
  												throw new JposException(JposConst.JPOS_E_NOSERVICE,
  															"Can not instantiate device class.", localException1);
  											}
  											break;
  										}
  										IsSize = false;
  									}
  								}
  								else if(byCommand_1 >= 'a' && byCommand_1 <= 'z') {
  									if(wRet == 0) {
  										scType1 = byCommand_1;
  										wRet = 1;
  									}
  									else {
  										scType2 = byCommand_1;
  										wRet = 2;
  									}
  								}
  								else if(byCommand_1 >= 'A' && byCommand_1 <= 'Z') {
  									cType1 = byCommand_1;
  									nOffset = nCurPos;
  									wRet = 3;
  								}
  								else nOffset++;
  							}
  							// Only sequences not handled as "nC" are translated. pPrinterCmd is
  							// one 5-byte buffer reused for every sequence in this call, and all 5
  							// bytes are queued.
  							if(IsSize == true) {
  								parseData.CheckCommandAndGetPrinterCommand(cType1, scType1, scType2, nIsValue_1, bNagareFlag, pPrinterCmd, piW, nIsValue_1, nParam_1);
  								if(nCommandCode == 12) {
  									nOffset += nParam_1;
  								}
  								try
  								{
  									String DesUnicode = new String(pPrinterCmd);
  									byte[] Desparam = new byte[DesUnicode.length()];
  									if(deviceClass.getCharacterSet() == 998) {
  										Desparam = DesUnicode.getBytes("Cp1252");
  									} else {
  										Desparam = DesUnicode.getBytes(deviceClass.getCP());
  									}
  									vTransactionVector.add(Desparam);
  								}
  								catch(Exception localException1)
  								{
  									throw new JposException(JposConst.JPOS_E_NOSERVICE,
  												"Can not instantiate device class.", localException1);
  								}
  							}
  						}
  						else {
  							// Other line widths use the same grammar without the "nC" shortcut, so
  							// every sequence goes through CheckCommandAndGetPrinterCommand.
  							while(wRet != 3) {
  								byte byCommand_1 = (byte)data.charAt(nCurPos);
  								nCurPos++;
  								if(byCommand_1 == '!') {
  									bNagareFlag = true;
  								}
  								else if(byCommand_1 >= '0' && byCommand_1 <= '9') {
  									nIsValue_1 = 1;
  									nParam_1 = nParam_1 * 10 + (byCommand_1 - 0x30);
  								}
  								else if(byCommand_1 >= 'a' && byCommand_1 <= 'z') {
  									if(wRet == 0) {
  										scType1 = byCommand_1;
  										wRet = 1;
  									}
  									else {
  										scType2 = byCommand_1;
  										wRet = 2;
  									}
  								}
  								else if(byCommand_1 >= 'A' && byCommand_1 <= 'Z') {
  									cType1 = byCommand_1;
  									nOffset = nCurPos;
  									wRet = 3;
  								}
  								else nOffset++;
  							}
  							parseData.CheckCommandAndGetPrinterCommand(cType1, scType1, scType2, nIsValue_1, bNagareFlag, pPrinterCmd, piW, nIsValue_1, nParam_1);
  							if(nCommandCode == 12) {
  								nOffset += nParam_1;
  							}
  							try
  							{
  								String DesUnicode = new String(pPrinterCmd);
  								byte[] Desparam = new byte[DesUnicode.length()];
  								if(deviceClass.getCharacterSet() == 998) {
  									Desparam = DesUnicode.getBytes("Cp1252");
  								} else {
  									Desparam = DesUnicode.getBytes(deviceClass.getCP());
  								}
  								vTransactionVector.add(Desparam);
  							}
  							catch (Exception e) {
  								throw new JposException(JposConst.JPOS_E_NOSERVICE,
  											"Can not instantiate device class.", e);
  							}
  						}
  						// Text after the sequence, up to the next escape, is split at each LF like
  						// the leading text, with the header after each LF. Nothing is added when
  						// the sequence ends exactly at the next escape.
  						if(nCurPos != nEndPos) {
  							try
  							{
  								int i = 0;
  								int j =	0;
  								String sub = data.substring(nCurPos, nEndPos);
  								int k = sub.length();
  								for(; i<k; i++) {
  									switch((byte)(sub.charAt(i) & 0xff)) {
  									case 0x0a:
  										String spec = sub.substring(j, i+1);
  										byte[] Desparam = new byte[spec.length()];
  										if(deviceClass.getCharacterSet() == 998) {
  											Desparam = spec.getBytes("Cp1252");
  										} else {
  											Desparam = spec.getBytes(deviceClass.getCP());
  										}
  										vTransactionVector.add(Desparam);
  										vTransactionVector.add(CmdParam);
  										j=i+1;
  										break;
  									}
  								}
  								if(j!=k) {
  									String spec = sub.substring(j, i);
  									byte[] Desparam = new byte[spec.length()];
  									if(deviceClass.getCharacterSet() == 998) {
  										Desparam = spec.getBytes("Cp1252");
  									} else {
  										Desparam = spec.getBytes(deviceClass.getCP());
  									}
  									vTransactionVector.add(Desparam);
  								}
  							} catch (Exception e) {
  								throw new JposException(JposConst.JPOS_E_NOSERVICE,
  											"Can not instantiate device class.", e);
  							}
  						}
  					}
  					// The next pass starts at the escape that ended this segment.
  					nRetCode = nEndPos;
  					nSource = nRetCode + 1;
  				}
  				// The transaction path ends here, with everything queued and nothing written.
  				return;
  			}

  			// Outside a transaction the header is encoded once and reused after every LF that is
  			// written.
  			byte[] CmdParam;
  			try {
  				String DesUnicode = new String(EachData_Cmd);
  				CmdParam = new byte[DesUnicode.length()];
  				if(deviceClass.getCharacterSet() == 998) {
  					CmdParam = DesUnicode.getBytes("Cp1252");
  				} else {
  					CmdParam = DesUnicode.getBytes(deviceClass.getCP());
  				}
  			} catch (Exception e) {
  				throw new JposException(JposConst.JPOS_E_NOSERVICE,
  							"Can not instantiate device class.", e);
  			}
  			// The async and sync paths make the same writes during this call. Both finish by
  			// raising the output ID and queuing an OutputCompleteEvent for it.
  			if(asyncMode == true )
  			{
  				// If any of the low four status bits is set, the job is rejected with
  				// JPOS_E_ILLEGAL before anything is written.
  				if((jposSettings.PrinterStatus & 0x0f) > 0)
  					throw new JposException(JposConst.JPOS_E_ILLEGAL);
  				if(nSkip != 0)
  					return;
  				try {
  					// The raw header goes out before any text, so the preset applies from the
  					// first line.
  					jNativeCommonPort.writeData(EachData_Cmd,EachData_Cmd.length,10L);
  				} catch (Exception e) {
  					throw new JposException(JposConst.JPOS_E_NOSERVICE,
  								"Can not instantiate device class.", e);
  				}
  				int nRetCode = data.indexOf(jposSettings.EscCommandStr);
  				if(nRetCode!=0)
  				{
  					try
  					{
  						int i = 0;
  						int j =	0;
  						String sub = data.substring(nStart, nRetCode);
  						int k = sub.length();
  						for(; i<k; i++) {
  							switch((byte)(sub.charAt(i) & 0xff)) {
  							case 0x0a:
  								String spec = sub.substring(j, i+1);
  								byte[] Desparam = new byte[spec.length()];
  								if(deviceClass.getCharacterSet() == 998) {
  									Desparam = spec.getBytes("Cp1252");
  								} else {
  									Desparam = spec.getBytes(deviceClass.getCP());
  								}
  								jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  								jNativeCommonPort.writeData(CmdParam,CmdParam.length,10L);
  								j=i+1;
  								break;
  							}
  						}
  						if(j!=k) {
  							String spec = sub.substring(j, i);
  							byte[] Desparam = new byte[spec.length()];
  							if(deviceClass.getCharacterSet() == 998) {
  								Desparam = spec.getBytes("Cp1252");
  							} else {
  								Desparam = spec.getBytes(deviceClass.getCP());
  							}
  							jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  						}
  					} catch (Exception e) {
  						throw new JposException(JposConst.JPOS_E_NOSERVICE,
  									"Can not instantiate device class.", e);
  					}
  				}
  				int nSource = nRetCode + 1;
  				byte[] pPrinterCmd = new byte[5];
  				while(bLoop)
  				{
  					int nEndPos = data.indexOf(jposSettings.EscCommandStr,nSource);
  					if(nEndPos==-1)
  					{
  						bLoop = false;
  						nEndPos = data.length();
  					}
  					int wRet = 0;
  					byte cType1 = 0x00;
  					byte scType1 = 0x00;
  					byte scType2 = 0x00;
  					int nParam_1 = 0;
  					int nIsValue_1 = 0;
  					int piW = 0;
  					int nCurPos = nRetCode + 2;
  					if((byte)data.charAt(nRetCode+1) != '|'){
  						try
  						{
  							int i = 0;
  							int j =	0;
  							// In this path the text starts at nCurPos, so the escape and the
  							// character after it are not written.
  							String sub = data.substring(nCurPos, nEndPos);
  							int k = sub.length();
  							for(; i<k; i++) {
  								switch((byte)(sub.charAt(i) & 0xff)) {
  								case 0x0a:
  									String spec = sub.substring(j, i+1);
  									byte[] Desparam = new byte[spec.length()];
  									if(deviceClass.getCharacterSet() == 998) {
  										Desparam = spec.getBytes("Cp1252");
  									} else {
  										Desparam = spec.getBytes(deviceClass.getCP());
  									}
  									jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  									jNativeCommonPort.writeData(CmdParam,CmdParam.length,10L);
  									j=i+1;
  									break;
  								}
  							}
  							if(j!=k) {
  								String spec = sub.substring(j, i);
  								byte[] Desparam = new byte[spec.length()];
  								if(deviceClass.getCharacterSet() == 998) {
  									Desparam = spec.getBytes("Cp1252");
  								} else {
  									Desparam = spec.getBytes(deviceClass.getCP());
  								}
  								jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  							}
  						} catch (Exception e) {
  							throw new JposException(JposConst.JPOS_E_NOSERVICE,
  										"Can not instantiate device class.", e);
  						}
  					}
  					else {
  						if(getRecLineChars() == 56) {
  							boolean IsSize = true;
  							while(wRet != 3) {
  								byte byCommand_1 = (byte)data.charAt(nCurPos);
  								nCurPos++;
  								if(byCommand_1 == '!') {
  									bNagareFlag = true;
  								}
  								else if(byCommand_1 >= '0' && byCommand_1 <= '9') {
  									nIsValue_1 = 1;
  									nParam_1 = nParam_1 * 10 + (byCommand_1 - 0x30);
  									// "nC" selects a character size directly
  									if((byte)data.charAt(nCurPos) == 'C') {
  										switch(nParam_1) {
  										case 2:
  											try
  											{
  												System.arraycopy(m_BitmapTmpA,0,EachData_BmpA,0,m_BitmapTmpA.length);
  												String DesUnicode = new String(EachData_BmpA);
  												byte[] Desparam = new byte[DesUnicode.length()];
  												if(deviceClass.getCharacterSet() == 998) {
  													Desparam = DesUnicode.getBytes("Cp1252");
  												} else {
  													Desparam = DesUnicode.getBytes(deviceClass.getCP());
  												}
  												jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  											}
  											catch(Exception localException1)
  											{
  												throw new JposException(JposConst.JPOS_E_NOSERVICE,
  															"Can not instantiate device class.", localException1);
  											}
  											break;
  										case 3:
  											try
  											{
  												System.arraycopy(m_BitmapTmpB,0,EachData_BmpB,0,m_BitmapTmpB.length);
  												String DesUnicode = new String(EachData_BmpB);
  												byte[] Desparam = new byte[DesUnicode.length()];
  												if(deviceClass.getCharacterSet() == 998) {
  													Desparam = DesUnicode.getBytes("Cp1252");
  												} else {
  													Desparam = DesUnicode.getBytes(deviceClass.getCP());
  												}
  												jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  											}
  											catch(Exception localException1)
  											{
  												throw new JposException(JposConst.JPOS_E_NOSERVICE,
  															"Can not instantiate device class.", localException1);
  											}
  											break;
  										case 4:
  											try
  											{
  												System.arraycopy(m_BitmapTmpC,0,EachData_BmpC,0,m_BitmapTmpC.length);
  												String DesUnicode = new String(EachData_BmpC);
  												byte[] Desparam = new byte[DesUnicode.length()];
  												if(deviceClass.getCharacterSet() == 998) {
  													Desparam = DesUnicode.getBytes("Cp1252");
  												} else {
  													Desparam = DesUnicode.getBytes(deviceClass.getCP());
  												}
  												jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  											}
  											catch(Exception localException1)
  											{
  												throw new JposException(JposConst.JPOS_E_NOSERVICE,
  															"Can not instantiate device class.", localException1);
  											}
  											break;
  										}
  										IsSize = false;
  									}
  								}
  								else if(byCommand_1 >= 'a' && byCommand_1 <= 'z') {
  									if(wRet == 0) {
  										scType1 = byCommand_1;
  										wRet = 1;
  									}
  									else {
  										scType2 = byCommand_1;
  										wRet = 2;
  									}
  								}
  								else if(byCommand_1 >= 'A' && byCommand_1 <= 'Z') {
  									cType1 = byCommand_1;
  									nOffset = nCurPos;
  									wRet = 3;
  								}
  								else nOffset++;
  							}
  							if(IsSize == true) {
  								parseData.CheckCommandAndGetPrinterCommand(cType1, scType1, scType2, nIsValue_1, bNagareFlag, pPrinterCmd, piW, nIsValue_1, nParam_1);
  								if(nCommandCode == 12) {
  									nOffset += nParam_1;
  								}
  								try
  								{
  									String DesUnicode = new String(pPrinterCmd);
  									byte[] Desparam = new byte[DesUnicode.length()];
  									if(deviceClass.getCharacterSet() == 998) {
  										Desparam = DesUnicode.getBytes("Cp1252");
  									} else {
  										Desparam = DesUnicode.getBytes(deviceClass.getCP());
  									}
  									jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  								}
  								catch(Exception localException1)
  								{
  									throw new JposException(JposConst.JPOS_E_NOSERVICE,
  												"Can not instantiate device class.", localException1);
  								}
  							}
  						}
  						else {
  							while(wRet != 3) {
  								byte byCommand_1 = (byte)data.charAt(nCurPos);
  								nCurPos++;
  								if(byCommand_1 == '!') {
  									bNagareFlag = true;
  								}
  								else if(byCommand_1 >= '0' && byCommand_1 <= '9') {
  									nIsValue_1 = 1;
  									nParam_1 = nParam_1 * 10 + (byCommand_1 - 0x30);
  								}
  								else if(byCommand_1 >= 'a' && byCommand_1 <= 'z') {
  									if(wRet == 0) {
  										scType1 = byCommand_1;
  										wRet = 1;
  									}
  									else {
  										scType2 = byCommand_1;
  										wRet = 2;
  									}
  								}
  								else if(byCommand_1 >= 'A' && byCommand_1 <= 'Z') {
  									cType1 = byCommand_1;
  									nOffset = nCurPos;
  									wRet = 3;
  								}
  								else nOffset++;
  							}
  							parseData.CheckCommandAndGetPrinterCommand(cType1, scType1, scType2, nIsValue_1, bNagareFlag, pPrinterCmd, piW, nIsValue_1, nParam_1);
  							if(nCommandCode == 12) {
  								nOffset += nParam_1;
  							}
  							try
  							{
  								String DesUnicode = new String(pPrinterCmd);
  								byte[] Desparam = new byte[DesUnicode.length()];
  								if(deviceClass.getCharacterSet() == 998) {
  									Desparam = DesUnicode.getBytes("Cp1252");
  								} else {
  									Desparam = DesUnicode.getBytes(deviceClass.getCP());
  								}
  								jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  							}
  							catch (Exception e) {
  								throw new JposException(JposConst.JPOS_E_NOSERVICE,
  											"Can not instantiate device class.", e);
  							}
  						}
  						if(nCurPos != nEndPos) {
  							try
  							{
  								int i = 0;
  								int j =	0;
  								String sub = data.substring(nCurPos, nEndPos);
  								int k = sub.length();
  								for(; i<k; i++) {
  									switch((byte)(sub.charAt(i) & 0xff)) {
  									case 0x0a:
  										String spec = sub.substring(j, i+1);
  										byte[] Desparam = new byte[spec.length()];
  										if(deviceClass.getCharacterSet() == 998) {
  											Desparam = spec.getBytes("Cp1252");
  										} else {
  											Desparam = spec.getBytes(deviceClass.getCP());
  										}
  										jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  										jNativeCommonPort.writeData(CmdParam,CmdParam.length,10L);
  										j=i+1;
  										break;
  									}
  								}
  								if(j!=k) {
  									String spec = sub.substring(j, i);
  									byte[] Desparam = new byte[spec.length()];
  									if(deviceClass.getCharacterSet() == 998) {
  										Desparam = spec.getBytes("Cp1252");
  									} else {
  										Desparam = spec.getBytes(deviceClass.getCP());
  									}
  									jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  								}
  							} catch (Exception e) {
  								throw new JposException(JposConst.JPOS_E_NOSERVICE,
  											"Can not instantiate device class.", e);
  							}
  						}
  					}
  					nRetCode = nEndPos;
  					nSource = nRetCode + 1;
  				}
  				// The output ID is raised only after every segment is written. A failed write
  				// throws before this point, so no event is queued for that call.
  				try {
  					jposSettings.incrementOutputID();
  					eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
  					return;
  				} catch (Exception e) {
  					throw new JposException(JposConst.JPOS_E_NOSERVICE,
  								"Can not instantiate device class.", e);
  				}
  			}
  			// Synchronous path: the same steps as the async block above.
  			if((jposSettings.PrinterStatus & 0x0f) > 0)
  				throw new JposException(JposConst.JPOS_E_ILLEGAL);
  			if(nSkip != 0)
  				return;
  			try {
  				jNativeCommonPort.writeData(EachData_Cmd,EachData_Cmd.length,10L);
  			} catch (Exception e) {
  				throw new JposException(JposConst.JPOS_E_NOSERVICE,
  							"Can not instantiate device class.", e);
  			}
  			int nRetCode = data.indexOf(jposSettings.EscCommandStr);
  			if(nRetCode!=0)
  			{
  				try
  				{
  					int i = 0;
  					int j =	0;
  					String sub = data.substring(nStart, nRetCode);
  					int k = sub.length();
  					for(; i<k; i++) {
  						switch((byte)(sub.charAt(i) & 0xff)) {
  						case 0x0a:
  							String spec = sub.substring(j, i+1);
  							byte[] Desparam = new byte[spec.length()];
  							if(deviceClass.getCharacterSet() == 998) {
  								Desparam = spec.getBytes("Cp1252");
  							} else {
  								Desparam = spec.getBytes(deviceClass.getCP());
  							}
  							jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  							jNativeCommonPort.writeData(CmdParam,CmdParam.length,10L);
  							j=i+1;
  							break;
  						}
  					}
  					if(j!=k) {
  						String spec = sub.substring(j, i);
  						byte[] Desparam = new byte[spec.length()];
  						if(deviceClass.getCharacterSet() == 998) {
  							Desparam = spec.getBytes("Cp1252");
  						} else {
  							Desparam = spec.getBytes(deviceClass.getCP());
  						}
  						jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  					}
  				} catch (Exception e) {
  					throw new JposException(JposConst.JPOS_E_NOSERVICE,
  								"Can not instantiate device class.", e);
  				}
  			}
  			int nSource = nRetCode + 1;
  			byte[] pPrinterCmd = new byte[5];
  			while(bLoop)
  			{
  				int nEndPos = data.indexOf(jposSettings.EscCommandStr,nSource);
  				if(nEndPos==-1)
  				{
  					bLoop = false;
  					nEndPos = data.length();
  				}
  				int wRet = 0;
  				byte cType1 = 0x00;
  				byte scType1 = 0x00;
  				byte scType2 = 0x00;
  				int nParam_1 = 0;
  				int nIsValue_1 = 0;
  				int piW = 0;
  				int nCurPos = nRetCode + 2;
  				if((byte)data.charAt(nRetCode+1) != '|'){
  					try
  					{
  						int i = 0;
  						int j =	0;
  						// This text starts at the escape itself, so the escape character is
  						// written too.
  						String sub = data.substring(nRetCode, nEndPos);
  						int k = sub.length();
  						for(; i<k; i++) {
  							switch((byte)(sub.charAt(i) & 0xff)) {
  							case 0x0a:
  								String spec = sub.substring(j, i+1);
  								byte[] Desparam = new byte[spec.length()];
  								if(deviceClass.getCharacterSet() == 998) {
  									Desparam = spec.getBytes("Cp1252");
  								} else {
  									Desparam = spec.getBytes(deviceClass.getCP());
  								}
  								jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  								jNativeCommonPort.writeData(CmdParam,CmdParam.length,10L);
  								j=i+1;
  								break;
  							}
  						}
  						if(j!=k) {
  							String spec = sub.substring(j, i);
  							byte[] Desparam = new byte[spec.length()];
  							if(deviceClass.getCharacterSet() == 998) {
  								Desparam = spec.getBytes("Cp1252");
  							} else {
  								Desparam = spec.getBytes(deviceClass.getCP());
  							}
  							jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  						}
  					} catch (Exception e) {
  						throw new JposException(JposConst.JPOS_E_NOSERVICE,
  									"Can not instantiate device class.", e);
  					}
  				}
  				else {
  					if(getRecLineChars() == 56) {
  						boolean IsSize = true;
  						while(wRet != 3) {
  							byte byCommand_1 = (byte)data.charAt(nCurPos);
  							nCurPos++;
  							if(byCommand_1 == '!') {
  								bNagareFlag = true;
  							}
  							else if(byCommand_1 >= '0' && byCommand_1 <= '9') {
  								nIsValue_1 = 1;
  								nParam_1 = nParam_1 * 10 + (byCommand_1 - 0x30);
  								// "nC" selects a character size directly
  								if((byte)data.charAt(nCurPos) == 'C') {
  									switch(nParam_1) {
  									case 2:
  										try
  										{
  											System.arraycopy(m_BitmapTmpA,0,EachData_BmpA,0,m_BitmapTmpA.length);
  											String DesUnicode = new String(EachData_BmpA);
  											byte[] Desparam = new byte[DesUnicode.length()];
  											if(deviceClass.getCharacterSet() == 998) {
  												Desparam = DesUnicode.getBytes("Cp1252");
  											} else {
  												Desparam = DesUnicode.getBytes(deviceClass.getCP());
  											}
  											jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  										}
  										catch(Exception localException1)
  										{
  											throw new JposException(JposConst.JPOS_E_NOSERVICE,
  														"Can not instantiate device class.", localException1);
  										}
  										break;
  									case 3:
  										try
  										{
  											System.arraycopy(m_BitmapTmpB,0,EachData_BmpB,0,m_BitmapTmpB.length);
  											String DesUnicode = new String(EachData_BmpB);
  											byte[] Desparam = new byte[DesUnicode.length()];
  											if(deviceClass.getCharacterSet() == 998) {
  												Desparam = DesUnicode.getBytes("Cp1252");
  											} else {
  												Desparam = DesUnicode.getBytes(deviceClass.getCP());
  											}
  											jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  										}
  										catch(Exception localException1)
  										{
  											throw new JposException(JposConst.JPOS_E_NOSERVICE,
  														"Can not instantiate device class.", localException1);
  										}
  										break;
  									case 4:
  										try
  										{
  											System.arraycopy(m_BitmapTmpC,0,EachData_BmpC,0,m_BitmapTmpC.length);
  											String DesUnicode = new String(EachData_BmpC);
  											byte[] Desparam = new byte[DesUnicode.length()];
  											if(deviceClass.getCharacterSet() == 998) {
  												Desparam = DesUnicode.getBytes("Cp1252");
  											} else {
  												Desparam = DesUnicode.getBytes(deviceClass.getCP());
  											}
  											jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  										}
  										catch(Exception localException1)
  										{
  											throw new JposException(JposConst.JPOS_E_NOSERVICE,
  														"Can not instantiate device class.", localException1);
  										}
  										break;
  									}
  									IsSize = false;
  								}
  							}
  							else if(byCommand_1 >= 'a' && byCommand_1 <= 'z') {
  								if(wRet == 0) {
  									scType1 = byCommand_1;
  									wRet = 1;
  								}
  								else {
  									scType2 = byCommand_1;
  									wRet = 2;
  								}
  							}
  							else if(byCommand_1 >= 'A' && byCommand_1 <= 'Z') {
  								cType1 = byCommand_1;
  								nOffset = nCurPos;
  								wRet = 3;
  							}
  							else nOffset++;
  						}
  						if(IsSize == true) {
  							parseData.CheckCommandAndGetPrinterCommand(cType1, scType1, scType2, nIsValue_1, bNagareFlag, pPrinterCmd, piW, nIsValue_1, nParam_1);
  							if(nCommandCode == 12) {
  								nOffset += nParam_1;
  							}
  							try
  							{
  								String DesUnicode = new String(pPrinterCmd);
  								byte[] Desparam = new byte[DesUnicode.length()];
  								if(deviceClass.getCharacterSet() == 998) {
  									Desparam = DesUnicode.getBytes("Cp1252");
  								} else {
  									Desparam = DesUnicode.getBytes(deviceClass.getCP());
  								}
  								jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  							}
  							catch(Exception localException1)
  							{
  								throw new JposException(JposConst.JPOS_E_NOSERVICE,
  											"Can not instantiate device class.", localException1);
  							}
  						}
  					}
  					else {
  						while(wRet != 3) {
  							byte byCommand_1 = (byte)data.charAt(nCurPos);
  							nCurPos++;
  							if(byCommand_1 == '!') {
  								bNagareFlag = true;
  							}
  							else if(byCommand_1 >= '0' && byCommand_1 <= '9') {
  								nIsValue_1 = 1;
  								nParam_1 = nParam_1 * 10 + (byCommand_1 - 0x30);
  							}
  							else if(byCommand_1 >= 'a' && byCommand_1 <= 'z') {
  								if(wRet == 0) {
  									scType1 = byCommand_1;
  									wRet = 1;
  								}
  								else {
  									scType2 = byCommand_1;
  									wRet = 2;
  								}
  							}
  							else if(byCommand_1 >= 'A' && byCommand_1 <= 'Z') {
  								cType1 = byCommand_1;
  								nOffset = nCurPos;
  								wRet = 3;
  							}
  							else nOffset++;
  						}
  						parseData.CheckCommandAndGetPrinterCommand(cType1, scType1, scType2, nIsValue_1, bNagareFlag, pPrinterCmd, piW, nIsValue_1, nParam_1);
  						if(nCommandCode == 12) {
  							nOffset += nParam_1;
  						}
  						try
  						{
  							String DesUnicode = new String(pPrinterCmd);
  							byte[] Desparam = new byte[DesUnicode.length()];
  							if(deviceClass.getCharacterSet() == 998) {
  								Desparam = DesUnicode.getBytes("Cp1252");
  							} else {
  								Desparam = DesUnicode.getBytes(deviceClass.getCP());
  							}
  							jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  						}
  						catch (Exception e) {
  							throw new JposException(JposConst.JPOS_E_NOSERVICE,
  										"Can not instantiate device class.", e);
  						}
  					}
  					if(nCurPos != nEndPos) {
  						try
  						{
  							int i = 0;
  							int j =	0;
  							String sub = data.substring(nCurPos, nEndPos);
  							int k = sub.length();
  							for(; i<k; i++) {
  								switch((byte)(sub.charAt(i) & 0xff)) {
  								case 0x0a:
  									String spec = sub.substring(j, i+1);
  									byte[] Desparam = new byte[spec.length()];
  									if(deviceClass.getCharacterSet() == 998) {
  										Desparam = spec.getBytes("Cp1252");
  									} else {
  										Desparam = spec.getBytes(deviceClass.getCP());
  									}
  									jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  									jNativeCommonPort.writeData(CmdParam,CmdParam.length,10L);
  									j=i+1;
  									break;
  								}
  							}
  							if(j!=k) {
  								String spec = sub.substring(j, i);
  								byte[] Desparam = new byte[spec.length()];
  								if(deviceClass.getCharacterSet() == 998) {
  									Desparam = spec.getBytes("Cp1252");
  								} else {
  									Desparam = spec.getBytes(deviceClass.getCP());
  								}
  								jNativeCommonPort.writeData(Desparam,Desparam.length,10L);
  							}
  						} catch (Exception e) {
  							throw new JposException(JposConst.JPOS_E_NOSERVICE,
  										"Can not instantiate device class.", e);
  						}
  					}
  				}
  				nRetCode = nEndPos;
  				nSource = nRetCode + 1;
  			}
  			// As in the async path, the output ID and event are issued only after all writes
  			// succeed.
  			try {
  				jposSettings.incrementOutputID();
  				eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
  				return;
  			} catch (Exception e) {
  				throw new JposException(JposConst.JPOS_E_NOSERVICE,
  							"Can not instantiate device class.", e);
  			}
  		}
  		// Text without escapes or bitmap markers: the header, then the whole encoded text, with no
  		// splitting at LF.
  		if(nTransactionStatus == POSPrinterConst.PTR_TP_TRANSACTION)
  		{
  			try {
  				String DesUnicode = new String(EachData_Cmd);
  				byte[] Desparam = new byte[DesUnicode.length()];
  				if(deviceClass.getCharacterSet() == 998) {
  					Desparam = DesUnicode.getBytes("Cp1252");
  				} else {
  					Desparam = DesUnicode.getBytes(deviceClass.getCP());
  				}
  				vTransactionVector.add(Desparam);
  				// parseInput was encoded earlier with the same 998/Cp1252 rule as the header.
  				vTransactionVector.add(parseInput);
  			} catch (Exception e) {
  				throw new JposException(JposConst.JPOS_E_NOSERVICE,
  							"Can not instantiate device class.", e);
  			}
  		}
  		else if(asyncMode == true )
  		{
  			if((jposSettings.PrinterStatus & 0x0f) > 0)
  				throw new JposException(JposConst.JPOS_E_ILLEGAL);
  			if(nSkip != 0)
  				return;
  			try {
  				jNativeCommonPort.writeData(EachData_Cmd,EachData_Cmd.length,10L);
  				jNativeCommonPort.writeData(parseInput,parseInput.length,10L);
  				jposSettings.incrementOutputID();
  				eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
  			} catch (Exception e) {
  				throw new JposException(JposConst.JPOS_E_NOSERVICE,
  							"Can not instantiate device class.", e);
  			}
  		}
  		else
  		{
  			if((jposSettings.PrinterStatus & 0x0f) > 0)
  				throw new JposException(JposConst.JPOS_E_ILLEGAL);
  			if(nSkip != 0)
  				return;
  			try {
  				jNativeCommonPort.writeData(EachData_Cmd,EachData_Cmd.length,10L);
  				jNativeCommonPort.writeData(parseInput,parseInput.length,10L);
  				jposSettings.incrementOutputID();
  				eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
  			} catch (Exception e) {
  				throw new JposException(JposConst.JPOS_E_NOSERVICE,
  							"Can not instantiate device class.", e);
  			}
  		}
  	}
  	else
  	{
  		// A bitmap marker is present. Only the position of SetBitmapStr1 is used, and the marker
  		// is taken to be 4 characters long.
  		if(nTransactionStatus != POSPrinterConst.PTR_TP_TRANSACTION)
  		{
  			if(asyncMode == true)
  			{
  				try {
  					// JposExceptions thrown inside this try are caught by the catch below, so
  					// callers get JPOS_E_NOSERVICE with the original as its cause.
  					if((jposSettings.PrinterStatus & 0x0f) > 0)
  						throw new JposException(JposConst.JPOS_E_ILLEGAL);
  					if(nSkip == 0)
  					{
  						// A writeData result of 0 is treated as a failed write.
  						if(jNativeCommonPort.writeData(EachData_Cmd,EachData_Cmd.length,10L) == 0)
  							throw new JposException(JposConst.JPOS_E_ILLEGAL);
  						if(jposSettings.m_BitmapFilename1 != null)
  						{
  							// download the bitmap once, then print it with the selected alignment and scale
  							if(jposSettings.m_BitmapCtrl[0] == 0
  									&& jNativeCommonPort.writeData(jposSettings.m_BitmapData1,jposSettings.m_BitmapDataSize[0],10L) != 0) {
  								// The flag is set only after a successful download, so a failed
  								// download is tried again on the next call, and a loaded bitmap is
  								// sent only once.
  								jposSettings.m_BitmapCtrl[0] = 1;
  							}
  							// The 4-character marker is replaced by 3 alignment bytes and 6 scale
  							// bytes, so the length grows by 5. Example: 20 characters with the
  							// marker at 6. Bytes 0 to 5 are copied, alignment fills 6 to 8, scale
  							// fills 9 to 14, and source bytes 10 to 19 land at 15 to 24, 25 bytes
  							// in all.
  							byte[] nBmpStrCmd = new byte[data.length()+5];
  							int nPos = data.indexOf(jposSettings.SetBitmapStr1);
  							int nPos2 = nPos + 4;
  							// getBytes() without arguments uses the platform default charset, not
  							// the device code page. The copies fit only when that gives one byte
  							// per character, so that textBytes.length equals data.length().
  							byte[] textBytes = data.getBytes();
  							int nLen = textBytes.length;
  							System.arraycopy(textBytes,0,nBmpStrCmd,0,nPos);
  							// An alignment other than right, center or left leaves these 3 bytes
  							// zero.
  							switch(jposSettings.m_BitmapAlignment[0]) {
  							case POSPrinterConst.PTR_BM_RIGHT	:System.arraycopy(jposSettings.RightAlign, 0, nBmpStrCmd, nPos, 3);break;
  							case POSPrinterConst.PTR_BM_CENTER	:System.arraycopy(jposSettings.CenterAlign, 0, nBmpStrCmd, nPos, 3);break;
  							case POSPrinterConst.PTR_BM_LEFT	:System.arraycopy(jposSettings.LeftAlign, 0, nBmpStrCmd, nPos, 3);break;
  							}
  							// Widths 0 to 3 pick normal, double width, double height or quadruple
  							// scale; any other value falls back to normal.
  							switch(jposSettings.m_BitmapWidth[0]) {
  								case 0	:System.arraycopy(jposSettings.SetBitmapData, 0, nBmpStrCmd, nPos+3, 6);break;
  								case 1	:System.arraycopy(jposSettings.SetBitmapDataWidthDouble, 0, nBmpStrCmd, nPos+3, 6);break;
  								case 2	:System.arraycopy(jposSettings.SetBitmapDataHeightDouble, 0, nBmpStrCmd, nPos+3, 6);break;
  								case 3	:System.arraycopy(jposSettings.SetBitmapDataQuad, 0, nBmpStrCmd, nPos+3, 6);break;
  								default	:System.arraycopy(jposSettings.SetBitmapData, 0, nBmpStrCmd, nPos+3, 6);break;
  							}
  							System.arraycopy(textBytes,nPos2,nBmpStrCmd,nPos+9,(nLen-nPos2));
  							new String(nBmpStrCmd);
  							if(jNativeCommonPort.writeData(nBmpStrCmd,nBmpStrCmd.length,10L) == 0)
  								throw new JposException(JposConst.JPOS_E_ILLEGAL);
  						}
  						else
  						{
  							// no bitmap loaded: drop the bitmap marker from the text
  							byte[] nBmpStrCmd = new byte[data.length()-4];
  							int nPos = data.indexOf(jposSettings.SetBitmapStr1);
  							int nPos2 = nPos + 4;
  							byte[] textBytes = data.getBytes();
  							int nLen = textBytes.length;
  							System.arraycopy(textBytes,0,nBmpStrCmd,0,nPos);
  							System.arraycopy(textBytes,nPos2,nBmpStrCmd,nPos,(nLen-nPos2));
  							new String(nBmpStrCmd);
  							if(jNativeCommonPort.writeData(nBmpStrCmd,nBmpStrCmd.length,10L) == 0)
  								throw new JposException(JposConst.JPOS_E_ILLEGAL);
  						}
  						jposSettings.incrementOutputID();
  						eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
  						return;
  					}
  					return;
  				} catch (Exception e) {
  					throw new JposException(JposConst.JPOS_E_NOSERVICE,
  								"Can not instantiate device class.", e);
  				}
  			}
  			// Synchronous bitmap path: the same steps as the async branch above.
  			try {
  				if((jposSettings.PrinterStatus & 0x0f) > 0)
  					throw new JposException(JposConst.JPOS_E_ILLEGAL);
  				if(nSkip == 0)
  				{
  					if(jNativeCommonPort.writeData(EachData_Cmd,EachData_Cmd.length,10L) == 0)
  						throw new JposException(JposConst.JPOS_E_ILLEGAL);
  					if(jposSettings.m_BitmapFilename1 != null)
  					{
  						// download the bitmap once, then print it with the selected alignment and scale
  						if(jposSettings.m_BitmapCtrl[0] == 0
  								&& jNativeCommonPort.writeData(jposSettings.m_BitmapData1,jposSettings.m_BitmapDataSize[0],10L) != 0) {
  							jposSettings.m_BitmapCtrl[0] = 1;
  						}
  						byte[] nBmpStrCmd = new byte[data.length()+5];
  						int nPos = data.indexOf(jposSettings.SetBitmapStr1);
  						int nPos2 = nPos + 4;
  						byte[] textBytes = data.getBytes();
  						int nLen = textBytes.length;
  						System.arraycopy(textBytes,0,nBmpStrCmd,0,nPos);
  						switch(jposSettings.m_BitmapAlignment[0]) {
  						case POSPrinterConst.PTR_BM_RIGHT	:System.arraycopy(jposSettings.RightAlign, 0, nBmpStrCmd, nPos, 3);break;
  						case POSPrinterConst.PTR_BM_CENTER	:System.arraycopy(jposSettings.CenterAlign, 0, nBmpStrCmd, nPos, 3);break;
  						case POSPrinterConst.PTR_BM_LEFT	:System.arraycopy(jposSettings.LeftAlign, 0, nBmpStrCmd, nPos, 3);break;
  						}
  						switch(jposSettings.m_BitmapWidth[0]) {
  							case 0	:System.arraycopy(jposSettings.SetBitmapData, 0, nBmpStrCmd, nPos+3, 6);break;
  							case 1	:System.arraycopy(jposSettings.SetBitmapDataWidthDouble, 0, nBmpStrCmd, nPos+3, 6);break;
  							case 2	:System.arraycopy(jposSettings.SetBitmapDataHeightDouble, 0, nBmpStrCmd, nPos+3, 6);break;
  							case 3	:System.arraycopy(jposSettings.SetBitmapDataQuad, 0, nBmpStrCmd, nPos+3, 6);break;
  							default	:System.arraycopy(jposSettings.SetBitmapData, 0, nBmpStrCmd, nPos+3, 6);break;
  						}
  						System.arraycopy(textBytes,nPos2,nBmpStrCmd,nPos+9,(nLen-nPos2));
  						new String(nBmpStrCmd);
  						if(jNativeCommonPort.writeData(nBmpStrCmd,nBmpStrCmd.length,10L) == 0)
  							throw new JposException(JposConst.JPOS_E_ILLEGAL);
  					}
  					else
  					{
  						// no bitmap loaded: drop the bitmap marker from the text
  						byte[] nBmpStrCmd = new byte[data.length()-4];
  						int nPos = data.indexOf(jposSettings.SetBitmapStr1);
  						int nPos2 = nPos + 4;
  						byte[] textBytes = data.getBytes();
  						int nLen = textBytes.length;
  						System.arraycopy(textBytes,0,nBmpStrCmd,0,nPos);
  						System.arraycopy(textBytes,nPos2,nBmpStrCmd,nPos,(nLen-nPos2));
  						new String(nBmpStrCmd);
  						if(jNativeCommonPort.writeData(nBmpStrCmd,nBmpStrCmd.length,10L) == 0)
  							throw new JposException(JposConst.JPOS_E_ILLEGAL);
  					}
  					jposSettings.incrementOutputID();
  					eventControl.setOutputCompleteEventQueue(jposSettings.getOutputID());
  					return;
  				}
  				return;
  			} catch (Exception e) {
  				throw new JposException(JposConst.JPOS_E_NOSERVICE,
  							"Can not instantiate device class.", e);
  			}
  		}
  		// In a transaction the text is queued unchanged, marker included, behind the header. No
  		// bitmap data, alignment or scale bytes are queued.
  		try {
  			String DesUnicode = new String(EachData_Cmd);
  			byte[] Desparam = new byte[DesUnicode.length()];
  			if(deviceClass.getCharacterSet() == 998) {
  				Desparam = DesUnicode.getBytes("Cp1252");
  			} else {
  				Desparam = DesUnicode.getBytes(deviceClass.getCP());
  			}
  			vTransactionVector.add(Desparam);
  			vTransactionVector.add(parseInput);
  		} catch (Exception e) {
  			throw new JposException(JposConst.JPOS_E_NOSERVICE,
  						"Can not instantiate device class.", e);
  		}
  	}
  	}
}
