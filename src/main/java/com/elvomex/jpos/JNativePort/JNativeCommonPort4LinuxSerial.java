/*
 * Loads a native Linux serial-port library and exposes its port, printer and cash-drawer
 * operations as Java methods. The constructor copies the library from a class-path resource beside
 * this class into a fresh temporary .so file, loads it with System.load, and then opens the port
 * natively. Each public method passes its arguments unchanged to the matching native method and
 * returns that result. The temporary path is kept in dllp, so close() can shut the native port and
 * then delete the file, with deleteOnExit as a second chance if that delete fails.
 */
package com.elvomex.jpos.JNativePort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class JNativeCommonPort4LinuxSerial extends JNativeCommonPort implements JNativeCommonPortServiceProvider {

    private JNativeCommonPort jNativeCommonPort;
    /**
     * Path of this instance's temporary library copy. It is set only at the end of a successful
     * load, and close() reads it to find the file to delete.
     */
    private String dllp;

    /**
     * Construction either ends with the library loaded and _openPort called, or throws
     * JNativeSharedPortException carrying NATIVE_LIBRARY_LOAD_FAILURE. So every instance a caller
     * holds has dllp set. The boolean from _openPort is discarded, so only an exception from it
     * stops construction.
     */
    public JNativeCommonPort4LinuxSerial(String portName, String portSettings) throws JNativeSharedPortException {
        super(portName, portSettings);

        InputStream input =null;
        OutputStream output =null;

        String linuxSerialDllName="NativeLinuxSerial";

        System.out.println("Enter in JNativeCommonPort4LinuxSerial");
        try {
            String osName = System.getProperty("os.name");
            System.out.println("os is " + osName);

            String _javaHome = System.getProperty("java.home");
            System.out.println("java home is " + _javaHome);
            String userHome = System.getProperty("user.home");
            System.out.println("user home is " + userHome);
            String systemHome = System.getProperty("system.home");
            System.out.println("system home is " + systemHome);

            String lp = "/com/elvomex/jpos/JNativePort/" + linuxSerialDllName;  // resource path of local folder
            System.out.println(lp);

            // getResource returns null when the resource is absent. The resulting exception is
            // printed by the catch below, and construction fails with a library load failure.
            InputStream is = getClass().getResource(lp).openStream(); //resource file as inputstream

            System.out.println(lp);
            File temporaryDll = null;

            // createTempFile puts a unique part between the prefix and the .so suffix in the
            // default temp directory, so each construction writes its own copy.
            temporaryDll = File.createTempFile(linuxSerialDllName, ".so");  //make temp file of dll
            FileOutputStream os = new FileOutputStream(temporaryDll);  //outstream for temporary dll
            byte[] readBuffer = new byte[8192];
            int bytesRead =0;
            // Copies in chunks of up to 8192 bytes until read returns -1 at end of stream. For
            // example, a 20000-byte library takes three writes: 8192, 8192 and 3616 bytes.
            while ((bytesRead = is.read(readBuffer)) > 0) {
                os.write(readBuffer, 0, bytesRead);
            }

            is.close();
            is = null;
            os.close();
            os = null;

            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }

            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
            }

            // Registered before loading, so the file is still removed at JVM exit if close() is
            // never called or its delete returns false.
            temporaryDll.deleteOnExit();        //tell jvm delete temp dll when terminate jvm
            // Binds the native methods declared below to this library. Before this succeeds, any
            // call to them fails with UnsatisfiedLinkError.
            System.load(temporaryDll.getPath());  //load dll of temp file
            System.out.println("*********************************");
            System.out.println(temporaryDll.getPath());
            System.out.println("*********************************");
            dllp=temporaryDll.getPath();
        }


        catch (Exception e) {
            e.printStackTrace();
            // Lookup, copy and I/O failures, including the null-resource case, become this checked
            // exception with the original text. UnsatisfiedLinkError from System.load is an Error,
            // not an Exception, so it passes this catch and leaves the constructor unchanged.
            throw new JNativeSharedPortException(e.toString(), JNativeSharedPortException.NATIVE_LIBRARY_LOAD_FAILURE);
        }

        // Runs only once extraction and loading succeeded.
        _openPort(portName, portSettings);


    }

    /**
     * This and the methods below add no checks or conversions on the Java side. Timeouts, sizes
     * and return codes go to the natives and come back exactly as given.
     */
    public long claim(long timeout, boolean blocking) throws JNativeSharedPortException {
        return _claim(timeout, blocking);
    }

    public void release() throws JNativeSharedPortException {
        _release();
    }

    /**
     * Closes the native port first and only then turns to the file. A failed delete is reported on
     * stderr, not thrown, so callers cannot tell from this method whether the file remains.
     */
    public void close() throws JNativeSharedPortException {
           File   temporaryDll=null;
           temporaryDll = new File(dllp);  //file of temp dll
           _closePort();
           System.out.println("*************temporaryDll********************");
           System.out.println(dllp);

        // System.gc is only a request to the JVM; nothing after it depends on a collection having
        // run.
        System.gc();
        long fileSize=0;

        fileSize = temporaryDll.length();
        // Prints the file name and its size in bytes. length() gives 0 when the file no longer
        // exists.
        System.out.println( temporaryDll.getName() +"의 크기는 "  +  fileSize + "bytes 입니다." );


          // delete() returns false rather than throwing, for example when the file is already
          // gone. The port is closed by this point either way.
          if( temporaryDll.delete() ) {
              System.out.println("파일 또는 디렉토리를 성공적으로 지웠습니다: " +  dllp );
          } else {
              System.err.println("파일 또는 디렉토리 지우기 실패: " +  dllp );
          }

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
     * The JVM binds these natives by class name and method name, so renaming this class, its
     * package or these methods breaks the link to the library.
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
