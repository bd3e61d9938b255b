/*
 * Opens a USB-attached device through a native library, with the same loading and delegation
 * scheme as the serial class but a library named "NativeWindowsUSB". JNativeSharedPort builds it
 * for port names starting with "USB" off Linux. The constructor tries java.library.path first and
 * then a system folder chosen from os.name with a c: or d: drive prefix, and only then calls the
 * native open. Each public service call is a one-line hand-off to a native method, so all
 * behaviour and errors come from the native library.
 */
package com.elvomex.jpos.JNativePort;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class JNativeCommonPort4WindowsUSB extends JNativeCommonPort implements JNativeCommonPortServiceProvider {
      
    /**
     * The port name and settings are not checked in Java. They reach the native open exactly as
     * the factory received them.
     */
    public JNativeCommonPort4WindowsUSB(String portName, String portSettings) throws JNativeSharedPortException { 
        super(portName,portSettings);
		
	
        {
            //Set up the Native Library
            String libraryName    = "NativeWindowsUSB";
            // Remains null unless the library-path load fails and the fallback builds a file path.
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
 
            // Success here means the library was found on java.library.path, and the fallback
            // block is skipped entirely.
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
                    
                    // os.name is compared exactly. Names not listed, Linux included, end in the
                    // SysWOW64 branch with a drive letter added later.
                    if (osName.equals("Mac OS X"))            
                    {
                        relativePath = userHomePath+"/Library/Java/Extensions/";
                        File file = new File(relativePath);
                        // The folder under the user's home is created if absent, so the load below
                        // has a real directory to look in.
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
            
                    // On Windows, mapLibraryName yields "NativeWindowsUSB.dll". With os.name
                    // "Windows XP" the path becomes "/windows/system32/NativeWindowsUSB.dll".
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
                        // Windows 2000 and NT choose c: if C:/Winnt exists, otherwise d:. For
                        // example, the path becomes "d:/winnt/system32/NativeWindowsUSB.dll" when
                        // C:/Winnt is missing.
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
                            // The remaining non-Mac names use C:/Windows as the test, for example
                            // producing "c:/windows/SysWOW64/NativeWindowsUSB.dll".
                            File test = new File("C:/Windows");
                            if (!test.exists())
                                libraryPathStr   = "d:"+libraryPathStr;       
                            else
                                libraryPathStr   = "c:"+libraryPathStr;       
                        }
                    // A failed load throws UnsatisfiedLinkError, which the catch of Exception does
                    // not take, so it propagates out of the constructor.
                    System.load(libraryPathStr); 
                    
                }
                catch (Exception errGeneral)  {
                }//try
            }
            catch (SecurityException _errSec)
            {
                // This catch covers only the loadLibrary call. Rethrowing stops construction
                // before _openPort runs.
                throw _errSec;
            }
            // The port is opened inside the constructor, so a returned object is already open.
            // Without a loaded library this native call throws UnsatisfiedLinkError.
            _openPort(portName,portSettings);               
        }

    }
    // JNativeCommonPortServiceProvider interface
    public long claim(long nTimeoutMs, boolean bCancelPrevious)
            throws JNativeSharedPortException {
        // The returned long is the native result, passed back unchanged.
        return _claim(nTimeoutMs, bCancelPrevious);                
    }
    public void release() throws JNativeSharedPortException {
        _release();
    }
    public void close() throws JNativeSharedPortException {
        // The reference counter closes the port through this when its last user leaves or when
        // deleteReference is called, and it discards any exception.
        _closePort();
    }
    public int readData(byte[] pcBuffer, int nNumberOfBytesToRead,
                        long nTimeoutMs) throws JNativeSharedPortException {
        // pcBuffer is filled by the native code, and the returned count comes from it too.
        return _readData(pcBuffer, nNumberOfBytesToRead, nTimeoutMs);                
    }
    public int writeData(byte[] pcBuffer, int nNumberOfBytesToWrite,
                         long nTimeoutMs) throws JNativeSharedPortException {
        // The number of bytes and the timeout are handed over without checks in Java.
        return _writeData(pcBuffer, nNumberOfBytesToWrite, nTimeoutMs);
    }
    public int getPrinterStatus(long lTimeoutMs) throws JNativeSharedPortException {
        return _getPrinterStatus(lTimeoutMs);
    }
    
    public int getCashDrawerStatus(long lTimeoutMs) throws JNativeSharedPortException {
        return _getCashDrawerStatus(lTimeoutMs);    
    }
    
    /**
     * The pin and the pulse times go to the native code as they are, and are not checked here.
     */
    public int OpenDrawer(long pin, long onTime,
                          long offTime) throws JNativeSharedPortException {
        return _OpenDrawer(pin, onTime, offTime);       
    }  

    public int WaitForUntilDrawerClose(boolean bCancelPrevious)  throws JNativeSharedPortException {
        // The cancel flag goes to the native code, which defines its effect.
        return _WaitForUntilDrawerClose(bCancelPrevious);        
    }
  
    public boolean WaitForCompletePrinting(long lTimeoutMs)
            throws JNativeSharedPortException {
        // The boolean result is produced entirely by the native code.
        return _WaitForCompletePrinting(lTimeoutMs);                     
    }
   
    /**
     * Each of these declarations is resolved by JNI name in the library loaded by the constructor.
     */
    public native boolean  _openPort(String comPort, String parameters) throws JNativeSharedPortException;
    public native long     _claim(long nTimeoutMs, boolean bCancelPrevious) throws JNativeSharedPortException;
    public native void     _release() throws JNativeSharedPortException;
    public native void     _closePort() throws JNativeSharedPortException;

    public native int      _readData(byte[] pcBuffer, int nNumberOfBytesToRead, long nTimeoutMs) throws JNativeSharedPortException;
    public native int      _writeData(byte[] pcBuffer, int nNumberOfBytesToWrite, long nTimeoutMs)  throws JNativeSharedPortException;
     
    public native int      _getPrinterStatus(long lTimeoutMs) throws JNativeSharedPortException; 
    public native int      _getCashDrawerStatus(long lTimeoutMs)  throws JNativeSharedPortException; 
    public native int      _OpenDrawer(long pin, long onTime, long offTime)  throws JNativeSharedPortException; 
    public native int      _WaitForUntilDrawerClose(boolean bCancelPrevious)  throws JNativeSharedPortException;     
    public native boolean  _WaitForCompletePrinting(long lTimeoutMs) throws JNativeSharedPortException; 

 }
