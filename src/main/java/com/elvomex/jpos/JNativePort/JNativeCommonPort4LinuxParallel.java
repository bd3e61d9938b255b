/*
 * Gives Java callers a port backed by a native Linux parallel-port library. Construction extracts
 * that library from the class path into a temporary .so file, loads it with System.load, and opens
 * the named port through it. After that, every public port and device method forwards its
 * arguments to the matching underscored native method and returns its result. dllp carries the
 * temporary path from the constructor to close, which shuts the native port and then deletes the
 * file.
 */
package com.elvomex.jpos.JNativePort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class JNativeCommonPort4LinuxParallel extends JNativeCommonPort implements JNativeCommonPortServiceProvider {
    private JNativeCommonPort jNativeCommonPort;
    /**
     * Path of the extracted library. It is assigned only after System.load succeeds and is used by
     * close to delete that file.
     */
    private String    dllp;    
	
	public JNativeCommonPort4LinuxParallel(String portName,String portSettings) throws JNativeSharedPortException {
		super(portName,portSettings);
		InputStream inStream = null;
		OutputStream out = null;
		// Used as both the class-path resource name and the temporary-file prefix. createTempFile
		// makes the name unique and appends .so, so two instances never share one file.
		String filename = "NativeLinuxParallel";
		System.out.println("Enter in JNativeCommonPort4LinuxParallel");		
                try {
                         String os = java.lang.System.getProperty("os.name");
                         System.out.println("os is "+os);
                         String temp = java.lang.System.getProperty("java.home");
                         System.out.println("java home is "+temp);

                         temp = java.lang.System.getProperty("user.home");
                         System.out.println("user home is "+temp);

                         String systemtemp = java.lang.System.getProperty("system.home");

                        System.out.println("system home is "+systemtemp);                

 
                         // extract the bundled native library to a temp file and load it
                         String fn = "/com/elvomex/jpos/JNativePort/"+filename;
                             System.out.println(fn);
                                    // If the resource is absent, getResource returns null. The
                                    // resulting exception is caught below and construction fails
                                    // with a library load failure.
                                    inStream = this.getClass().getResource(fn).openStream();
			 System.out.println(fn);
                             String filepath;                             
                             // Created in the default temporary directory given by java.io.tmpdir.
                             File temporaryDll = File.createTempFile(filename, ".so");                             
                             
                             out = new FileOutputStream(temporaryDll);
                             int read = 0;
                             byte[] bytes = new byte[8192];

                             // Copies in chunks of up to 8192 bytes and writes only the number
                             // read. A 20000-byte library takes chunks of 8192, 8192 and 3616
                             // bytes before read returns -1.
                             while ((read = inStream.read(bytes)) > 0) {
                                 out.write(bytes, 0, read);
                             }
                             

                             // Closing both streams before System.load ensures the whole library
                             // is on disk and the output handle is released when the loader opens
                             // it.
                             inStream.close();
                             inStream = null;
                             out.close();
                             out = null;                             
                             try {
                             if (inStream != null) inStream.close();
                             } catch (Exception e_exc) {
                             }

                             try {
                             if (out != null) out.close();
                             } catch (Exception e_exc) {
                             }
                             // Provides a fallback removal at JVM exit for the case where close is
                             // not called or stops early on a native exception.
                             temporaryDll.deleteOnExit();
                   
                             // Binds this class's native methods to the loaded library, which
                             // _openPort below requires. If loading fails, the
                             // UnsatisfiedLinkError is an Error, so the Exception catch below does
                             // not wrap it.
                             System.load(temporaryDll.getPath());
                             System.out.println("*********************************");
                             System.out.println(temporaryDll.getPath());
                             System.out.println("*********************************");
                             filepath = temporaryDll.getPath();
                             dllp =filepath;                            

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any Exception from the copy, such as an IOException or a failed resource
                    // lookup, becomes a JNativeSharedPortException with code
                    // NATIVE_LIBRARY_LOAD_FAILURE that carries the original toString text.
                    throw new JNativeSharedPortException(e.toString(), JNativeSharedPortException.NATIVE_LIBRARY_LOAD_FAILURE);
                 }
		// Outside the try block, so a failure here propagates to the caller as extraction errors
		// do.
		_openPort(portName,portSettings);
	}

	/**
	 * Returns whatever the native claim gives for this timeout and blocking flag.
	 */
	public long claim(long timeout,boolean blocking) throws JNativeSharedPortException {
			return _claim(timeout,blocking);
	}
	public void release() throws JNativeSharedPortException {
			_release();
	}
	/**
	 * _closePort runs first. If it throws, no delete is tried and the file waits for deleteOnExit.
	 * The delete result is only logged, never thrown.
	 */
	public void close() throws JNativeSharedPortException {
			
		            
		File tmp=new File(dllp);		
		_closePort();
               System.out.println("*************temporaryDll********************");
			System.out.println(dllp);
		System.gc();
		// length returns 0 for a missing file, so a path that is already gone logs a size of 0.
		long size = tmp.length();
		System.out.println(tmp.getName() + "의 크기는 " + size + "bytes 입니다.");
		if(tmp.delete()) {
System.out.println("파일 또는 디렉토리를 성공적으로 지웠습니다: " + dllp);            
		}else {
			System.err.println("파일 또는 디렉토리 지우기 실패: " + dllp);
		}
	}
	/**
	 * Buffer, size and timeout pass through unchanged, and the native int result is returned as
	 * is.
	 */
	public int readData(byte[] buffer,int size,long timeout) throws JNativeSharedPortException {
			return _readData(buffer,size,timeout);
	}
	public int writeData(byte[] buffer,int size,long timeout) throws JNativeSharedPortException {
			return _writeData(buffer,size,timeout);
	}

	/**
	 * These are resolved against the library loaded in the constructor and are only reachable
	 * after that constructor has returned.
	 */
	public native boolean _openPort(String portName,String portSettings) throws JNativeSharedPortException;
	public native long _claim(long timeout,boolean blocking) throws JNativeSharedPortException;
	public native void _release() throws JNativeSharedPortException;
	public native void _closePort() throws JNativeSharedPortException;
	public native int _readData(byte[] buffer,int size,long timeout) throws JNativeSharedPortException;
	public native int _writeData(byte[] buffer,int size,long timeout) throws JNativeSharedPortException;

	/**
	 * Like the other device calls, this returns the native code unchanged. The meaning of each
	 * value comes from the native library.
	 */
	public int getPrinterStatus(long timeout) throws JNativeSharedPortException {
			return _getPrinterStatus(timeout);
	}
	
	public int getCashDrawerStatus(long timeout) throws JNativeSharedPortException{
	    	return _getCashDrawerStatus(timeout);
	}

  /**
   * The three values reach the native side exactly as given, with no check here.
   */
  public int OpenDrawer(long pin, long onTime, long offTime) throws JNativeSharedPortException{
	    	return _OpenDrawer(pin, onTime, offTime);
	}
    
  public int WaitForUntilDrawerClose(boolean wait) throws JNativeSharedPortException{
	    	return _WaitForUntilDrawerClose(wait);
	}

  public boolean WaitForCompletePrinting(long timeout) throws JNativeSharedPortException{
	    	return _WaitForCompletePrinting(timeout);
	}

	public native int _getPrinterStatus(long timeout) throws JNativeSharedPortException;
  public native int _getCashDrawerStatus(long timeout) throws JNativeSharedPortException;
  public native int _OpenDrawer(long pin, long onTime, long offTime) throws JNativeSharedPortException;
  public native int _WaitForUntilDrawerClose(boolean wait) throws JNativeSharedPortException;
  public native boolean _WaitForCompletePrinting(long timeout) throws JNativeSharedPortException;
}
