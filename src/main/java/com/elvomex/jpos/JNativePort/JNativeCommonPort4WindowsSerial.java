/*
 * Opens a serial port through a native library and offers it through the
 * JNativeCommonPortServiceProvider calls, each of which passes its arguments to a matching native
 * method. JNativeSharedPort builds it for port names starting with "COM" when os.name is not
 * "Linux". The constructor first loads the native library, either from the Java library path or
 * from a fixed system folder chosen by OS name. It then opens the port, so a constructed object is
 * already open. Every native method needs that load to have happened, which is why loading comes
 * before _openPort.
 */
package com.elvomex.jpos.JNativePort;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class JNativeCommonPort4WindowsSerial extends JNativeCommonPort implements JNativeCommonPortServiceProvider {
	
    /**
     * Both arguments go unchanged to the superclass and then to the native open, and neither is
     * checked here.
     */
    public JNativeCommonPort4WindowsSerial(String portName, String portSettings) throws JNativeSharedPortException { 
        super(portName,portSettings);
		
	
        {
            //Set up the Native Library
            String libraryName    = "NativeWindowsSerial";
            // Stays null when loadLibrary succeeds, because it is built only on the fallback path.
            String libraryPathStr = null;                 
       
            //Obtain operating and Java runtime information
            boolean bWOW64;
            String  relativePath;
            String  osName         = System.getProperty("os.name");
            System.getProperty("java.home"); 
            String  userHomePath   = System.getProperty("user.home"); 
            System.getProperty("system.home"); 
        
            //Never set, so other Windows versions fall back to SysWOW64
            bWOW64 = false;
 
            // System.loadLibrary searches java.library.path for the mapped name. Success skips the
            // whole fallback, and only UnsatisfiedLinkError leads into it.
            try
            {
                    //Try the Java library path first
                    System.loadLibrary(libraryName);        
            }
            catch (UnsatisfiedLinkError errFirst)
            {
                //Fall back to a fixed system folder for this OS
                try
                {   
                    InputStream in = null;
                    OutputStream out = null;  
                    
                    // The folder is picked by exact, case-sensitive comparison with os.name, so
                    // any name not listed, such as a later Windows release, takes the final
                    // SysWOW64 branch.
                    if (osName.equals("Mac OS X"))            
                    {
                        relativePath = userHomePath+"/Library/Java/Extensions/";
                        File file = new File(relativePath);
                        // Creates the extensions folder if it is missing. This path is already
                        // absolute under the user's home, so it gets no drive letter below.
                        file.mkdirs();                 
                    }
                    else
                        if (osName.equals("Windows 2000"))
                            relativePath = "/winnt/system32/";
                        else
                            if (osName.equals("Windows NT"))
                                relativePath = "/winnt/system32/";
                            else
                                if (osName.equals("Windows Me"))
                                    relativePath = "/windows/system/";
                                else
                                    if (osName.equals("Windows 98"))
                                        relativePath = "/windows/system/";
                                    else
                                        if(osName.equals("Windows XP") )
                                            relativePath = "/windows/system32/";
                                        else if (bWOW64)
                                            relativePath = "/windows/system32/";
                                        else
                                            relativePath = "/windows/SysWOW64/";
            
                    // Example on Windows 7: mapLibraryName gives "NativeWindowsSerial.dll", so
                    // libraryPathStr becomes "/windows/SysWOW64/NativeWindowsSerial.dll" before a
                    // drive letter is added.
                    String aLibraryName = System.mapLibraryName(libraryName);
                    libraryPathStr = relativePath+aLibraryName;
                                        
                    File libraryPath     = new File(libraryPathStr);
                    String classPath     = "/com/elvomex/jpos/JNativePort/"+aLibraryName;

                    try
                    {
                        if (in != null)
                            in.close();                        
                    }
                    catch(Exception e)
                    {
                    }                       
                    try
                    {
                        if (out != null)
                            out.close();                        
                    }
                    catch(Exception e)
                    {
                    }                       
             
                    //Check for right native path
                    
                    if (osName.equals("Windows 2000"))
                    {
                        // For Windows 2000 and NT the path gets "c:" when C:/Winnt exists and "d:"
                        // otherwise, giving for example
                        // "c:/winnt/system32/NativeWindowsSerial.dll".
                        File test = new File("C:/Winnt");
                        if (!test.exists())
                            libraryPathStr   = "d:"+libraryPathStr;       
                        else
                            libraryPathStr   = "c:"+libraryPathStr;       
                    }
                    else
                        if (osName.equals("Windows NT"))
                        {
                            File test = new File("C:/Winnt");
                            if (!test.exists())
                                libraryPathStr   = "d:"+libraryPathStr;       
                            else
                                libraryPathStr   = "c:"+libraryPathStr;       
                        }
                        else if (!osName.equals("Mac OS X")) // no drive on Mac OS X
                        {
                            // Every other non-Mac name tests C:/Windows the same way. Only the
                            // drives c: and d: are ever tried.
                            File test = new File("C:/Windows");
                            if (!test.exists())
                                libraryPathStr   = "d:"+libraryPathStr;       
                            else
                                libraryPathStr   = "c:"+libraryPathStr;       
                        }
                    // System.load needs the absolute path built above. On failure it throws
                    // UnsatisfiedLinkError, which is an Error, so it passes the catch of Exception
                    // below and leaves the constructor.
                    System.load(libraryPathStr); 
                    

                }
                catch (Exception errGeneral)
                {
                }//try
            }
            catch (SecurityException _errSec)
            {
                // Only a SecurityException from loadLibrary reaches this catch. Rethrowing it
                // stops construction before the port is opened.
                throw _errSec;
            }
            // If no load bound the library, for instance because the fallback swallowed an
            // Exception, this native call throws UnsatisfiedLinkError.
            _openPort(portName,portSettings);               
        }

    }
    // JNativeCommonPortServiceProvider interface
    public long claim(long nTimeoutMs, boolean bCancelPrevious) throws JNativeSharedPortException{
        // The result and any JNativeSharedPortException come straight from the native code, and
        // nothing is kept in Java.
        return _claim(nTimeoutMs, bCancelPrevious);                
    }
    public void release() throws JNativeSharedPortException{
        _release();
    }
    public void close() throws JNativeSharedPortException{
        // JNativeCommonPortReferenceCounter calls this when the usage count drops to zero or in
        // deleteReference. It ignores any exception and then drops its reference.
        _closePort();
    }
    public int readData(byte[] pcBuffer, int nNumberOfBytesToRead, long nTimeoutMs)  throws JNativeSharedPortException{
        // The native code fills pcBuffer and returns a count. The requested count is not checked
        // against the array length in Java.
        return _readData(pcBuffer, nNumberOfBytesToRead, nTimeoutMs);                
    }
    
    public int writeData(byte[] pcBuffer, int nNumberOfBytesToWrite, long nTimeoutMs)  throws JNativeSharedPortException{
        // Like readData, the count and the timeout go to the native code unchecked.
        return _writeData(pcBuffer, nNumberOfBytesToWrite, nTimeoutMs);
    }
    public int getPrinterStatus(long lTimeoutMs) throws JNativeSharedPortException {
        return _getPrinterStatus(lTimeoutMs);
    }
    
    public int getCashDrawerStatus(long lTimeoutMs)  throws JNativeSharedPortException{
        return _getCashDrawerStatus(lTimeoutMs);    
    }
    
    /**
     * The pin and the pulse times are passed through unchanged.
     */
    public int OpenDrawer(long pin, long onTime, long offTime)  throws JNativeSharedPortException{        
        return _OpenDrawer(pin, onTime, offTime);       
    }  

    public int WaitForUntilDrawerClose(boolean bCancelPrevious)  throws JNativeSharedPortException{
        // The flag is passed through as is, and the native code alone decides what cancelling a
        // previous wait means.
        return _WaitForUntilDrawerClose(bCancelPrevious);        
    }
  
    public boolean WaitForCompletePrinting(long lTimeoutMs) throws JNativeSharedPortException {
        return _WaitForCompletePrinting(lTimeoutMs);                     
    }
   
    /**
     * Bound by JNI name to the library loaded in the constructor. Calling any of these before that
     * load throws UnsatisfiedLinkError.
     */
    public native boolean _openPort(String comPort, String parameters) throws JNativeSharedPortException;
    public native long    _claim(long nTimeoutMs, boolean bCancelPrevious) throws JNativeSharedPortException;
    public native void    _release() throws JNativeSharedPortException;
    public native void    _closePort() throws JNativeSharedPortException;

    public native int     _readData(byte[] pcBuffer, int nNumberOfBytesToRead, long nTimeoutMs) throws JNativeSharedPortException;
    public native int     _writeData(byte[] pcBuffer, int nNumberOfBytesToWrite, long nTimeoutMs)  throws JNativeSharedPortException;
     
    public native int     _getPrinterStatus(long lTimeoutMs) throws JNativeSharedPortException; 
    public native int     _getCashDrawerStatus(long lTimeoutMs)  throws JNativeSharedPortException; 
    public native int     _OpenDrawer(long pin, long onTime, long offTime)  throws JNativeSharedPortException; 
    public native int     _WaitForUntilDrawerClose(boolean bCancelPrevious)  throws JNativeSharedPortException;     
    public native boolean  _WaitForCompletePrinting(long lTimeoutMs) throws JNativeSharedPortException; 

 }
