/*
 * Loads a native Windows Ethernet port library and exposes its port, printer and cash-drawer calls
 * as Java methods. Loading first tries System.loadLibrary on java.library.path. Only if that
 * throws UnsatisfiedLinkError does it build an absolute path from a system folder chosen by
 * os.name plus a drive letter, and pass it to System.load. The constructor then opens the port
 * natively. The other public methods forward to natives, and close() only closes the port, since
 * no temporary file is involved.
 */
package com.elvomex.jpos.JNativePort;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class JNativeCommonPort4WindowsEthernet extends JNativeCommonPort implements JNativeCommonPortServiceProvider {
    public JNativeCommonPort4WindowsEthernet(String portName,String portSettings)
            throws JNativeSharedPortException {
        super(portName,portSettings);

        InputStream input =null;
        OutputStream output =null;

        String dllName="NativeWindowsEthernet";
        boolean is64=false;
        String osName = System.getProperty("os.name");
        String _javaHome = System.getProperty("java.home");
        String userHome = System.getProperty("user.home");
        String systemHome = System.getProperty("system.home");
        String lp = "";
        //!!따로 명시적으로 로드하는 부분
        try {
            // Looks up the platform-mapped name on java.library.path, for example
            // NativeWindowsEthernet.dll on Windows.
            System.loadLibrary(dllName);
        }
        catch (UnsatisfiedLinkError ex) {
            try {
                InputStream in = null;
                // The folder is chosen by exact os.name match. Any unlisted name, such as Windows
                // 10, falls to the final else branch.
                if (osName.equals("Mac OS X")) {
                    lp = userHome + "/Library/Java/Extensions/";
                    // mkdirs returns false without throwing when the folder already exists.
                    new File(lp).mkdirs();
                }
                else if (osName.equals("Windows 2000")) {
                    lp = "/winnt/system32/";
                }
                else if (osName.equals("Windows NT")) {
                    lp = "/winnt/system32/";
                }
                else if (osName.equals("Windows Me")) {
                    lp = "/windows/system/";
                }
                else if (osName.equals("Windows 98")) {
                    lp = "/windows/system/";
                }
                else if (osName.equals("Windows XP")) {
                    lp = "/windows/system32/";
                }
               else {
                    // is64 is initialised to false above, so this branch always selects
                    // /windows/SysWOW64/.
                    if (is64==true)
                        lp = "/windows/system32/";
                    else
                        lp = "/windows/SysWOW64/";
                }

                // Example with an unlisted Windows name: appending NativeWindowsEthernet.dll gives
                // /windows/SysWOW64/NativeWindowsEthernet.dll.
                String libname =System.mapLibraryName(dllName);
                lp += libname;
                File t1 = new File(lp);
                try {
                    if(input != null){input.close();}
                }
                catch(Exception e) {}
                String servlibfile1 = lp;

                try {
                    if(output != null){output.close();}
                }
                catch(Exception e) {}
                lp = "/com/elvomex/jpos/JNativePort/"+libname;
                String servlibfile = "c:";
                // The drive prefix defaults to c: and becomes d: only when C:/Winnt (for 2000 and
                // NT) or C:/Windows (for every other name, Mac OS X included) does not exist.
                if (osName.equals("Windows 2000")) {
                    File t3 = new File("C:/Winnt");
                    if(!t3.exists()){
                        servlibfile = "d:";
                    }
                }
                else if (osName.equals("Windows NT")) {
                    File t3 = new File("C:/Winnt");
                    if(!t3.exists()){
                        servlibfile = "d:";
                    }
                }
                else {
                    File t3 = new File("C:/Windows");
                    if(!t3.exists()){
                        servlibfile = "d:";
                    }
                }
                // Example: Windows 10 with C:/Windows present loads
                // c:/windows/SysWOW64/NativeWindowsEthernet.dll. A failed load throws
                // UnsatisfiedLinkError, which is not an Exception, so the catch below misses it
                // and it leaves the constructor.
                System.load((osName.equals("Mac OS X") ? "" : servlibfile) + servlibfile1); // no drive on Mac OS X
            }
            catch (Exception ex1) {
            }
        }
        catch (SecurityException ex) {
            // A SecurityException from loadLibrary is rethrown as is, not wrapped in
            // JNativeSharedPortException, and the fallback path is not tried.
            throw ex;
        }

        // Runs after either load path. If neither path bound the library, this first native call
        // throws UnsatisfiedLinkError.
        _openPort(portName,portSettings);

    }

    /**
     * This and the methods below return native results unchanged, with no checks added in Java.
     */
    public long claim(long timeout, boolean blocking) throws JNativeSharedPortException {
        return _claim(timeout, blocking);
    }

    public void release() throws JNativeSharedPortException {
        _release();
    }

    /**
     * Only closes the native port. The library itself stays loaded in the JVM.
     */
    public void close() throws JNativeSharedPortException {
        _closePort();
    }

    public int readData(byte[] data, int size, long timeout) throws JNativeSharedPortException {
        return _readData(data, size, timeout);
    }

    public int writeData(byte[] data, int size, long timeout) throws JNativeSharedPortException {
        return _writeData(data, size, timeout);
    }

    public int getPrinterStatus(long printTimeout) throws JNativeSharedPortException {
        return _getPrinterStatus(printTimeout);
    }

    public int getCashDrawerStatus(long printTimeout) throws JNativeSharedPortException{
        return _getCashDrawerStatus(printTimeout);
    }

    public int OpenDrawer(long pin, long onTime, long offTime) throws JNativeSharedPortException {
        return _OpenDrawer(pin, onTime, offTime);
    }

    public int WaitForUntilDrawerClose(boolean beepIfTimeout) throws JNativeSharedPortException {
        return _WaitForUntilDrawerClose(beepIfTimeout);
    }

    public boolean WaitForCompletePrinting(long printTimeout)throws JNativeSharedPortException{
        return _WaitForCompletePrinting(printTimeout);
    }

    /**
     * JNI resolves these by class and method name, so those names must match the library's
     * exported symbols.
     */
    public native boolean _openPort(String portName, String portSettings) throws JNativeSharedPortException;

    public native long _claim(long timeout, boolean blocking) throws JNativeSharedPortException;

    public native void _release() throws JNativeSharedPortException;

    public native void _closePort() throws JNativeSharedPortException;

    public native int _readData(byte[] data, int size, long timeout) throws JNativeSharedPortException;

    public native int _writeData(byte[] data, int size, long timeout) throws JNativeSharedPortException;

    public native int _getPrinterStatus(long timeout) throws JNativeSharedPortException;

    public native int _getCashDrawerStatus(long timeout) throws JNativeSharedPortException;

    public native int _OpenDrawer(long pin, long onTime, long offTime) throws JNativeSharedPortException;

    public native int _WaitForUntilDrawerClose(boolean beepifTimeout) throws JNativeSharedPortException;

    public native boolean _WaitForCompletePrinting(long printTimeout) throws JNativeSharedPortException;
}
