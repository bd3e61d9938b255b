/*
 * Loads a native Windows parallel-port library and exposes its port, printer and cash-drawer
 * operations as Java methods. The constructor first asks System.loadLibrary to find the library on
 * java.library.path. On UnsatisfiedLinkError it builds an absolute path from the OS-dependent
 * system folder and a c: or d: drive, and loads that instead. It then opens the port natively. All
 * later calls forward straight to natives; close() closes the port and leaves the library loaded.
 */
package com.elvomex.jpos.JNativePort;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class JNativeCommonPort4WindowsParallel extends JNativeCommonPort implements JNativeCommonPortServiceProvider {
    public JNativeCommonPort4WindowsParallel(String portName,String portSettings)
            throws JNativeSharedPortException {
        super(portName,portSettings);

        InputStream input =null;
        OutputStream output =null;

        String dllName="NativeWindowsParallel";
        boolean is64=false;
        String osName = System.getProperty("os.name");
        String _javaHome = System.getProperty("java.home");
        String userHome = System.getProperty("user.home");
        String systemHome = System.getProperty("system.home");
        String lp = "";
        //!!따로 명시적으로 로드하는 부분
        try {
            // Searches java.library.path for the mapped name, for example
            // NativeWindowsParallel.dll on Windows.
            System.loadLibrary(dllName);
        }
        catch (UnsatisfiedLinkError ex) {
            try {
                InputStream in = null;
                // Exact os.name comparisons pick the fallback folder. Names not listed, such as
                // Windows 10, reach the last else.
                if (osName.equals("Mac OS X")) {
                    lp = userHome + "/Library/Java/Extensions/";
                    // mkdirs returns false rather than throwing if the directory already exists.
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
                    // Because is64 starts as false and is not changed, this always picks
                    // /windows/SysWOW64/.
                    if (is64==true)
                        lp = "/windows/system32/";
                    else
                        lp = "/windows/SysWOW64/";
                }

                // For an unlisted Windows name the result is
                // /windows/SysWOW64/NativeWindowsParallel.dll.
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
                // c: is kept unless C:/Winnt (2000 and NT) or C:/Windows (all other names, Mac OS
                // X included) is missing, in which case d: is used.
                String servlibfile = "c:";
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
                // Example: on Windows 10 with C:/Windows present this loads
                // c:/windows/SysWOW64/NativeWindowsParallel.dll. Its UnsatisfiedLinkError on
                // failure is an Error, so catch (Exception) below does not stop it.
                System.load((osName.equals("Mac OS X") ? "" : servlibfile) + servlibfile1); // no drive on Mac OS X
            }
            catch (Exception ex1) {
            }
        }
        catch (SecurityException ex) {
            // A denied loadLibrary surfaces as the original SecurityException, and no fallback
            // load is attempted.
            throw ex;
        }

        // Reached after either load path. If no library is bound at this point, this native call
        // throws UnsatisfiedLinkError.
        _openPort(portName,portSettings);

    }

    /**
     * This and the following methods pass their arguments through and return native results
     * without any Java-side checks.
     */
    public long claim(long timeout, boolean blocking) throws JNativeSharedPortException {
        return _claim(timeout, blocking);
    }

    public void release() throws JNativeSharedPortException {
        _release();
    }

    /**
     * Closes only the native port; no file is removed, and the library remains loaded.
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
     * Bound by JNI through the class's qualified name and the method names, which must match the
     * library's exports.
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
