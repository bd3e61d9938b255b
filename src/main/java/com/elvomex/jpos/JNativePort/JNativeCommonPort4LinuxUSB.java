/*
 * Loads a native Linux USB port library and exposes its port, printer and cash-drawer calls as
 * Java methods. The constructor extracts the library resource from this package's class-path
 * folder into a temporary .so file, loads it, records its path and opens the port through the
 * native code. Every public method then forwards directly to its native counterpart. close() ends
 * the native session, then removes the extracted file, which is also scheduled for deletion at JVM
 * exit.
 */
package com.elvomex.jpos.JNativePort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class JNativeCommonPort4LinuxUSB extends JNativeCommonPort implements JNativeCommonPortServiceProvider {

	private JNativeCommonPort jNativeCommonPort;
	/**
	 * Holds the temporary library path for this instance. It is assigned only after System.load
	 * succeeds.
	 */
	private String dllp;

	/**
	 * Either returns with the library loaded and the port opened, or throws
	 * JNativeSharedPortException with NATIVE_LIBRARY_LOAD_FAILURE. The true/false result of
	 * _openPort is ignored.
	 */
	public JNativeCommonPort4LinuxUSB(String portName, String portSettings)
			throws JNativeSharedPortException {
		super(portName, portSettings);

		InputStream input = null;
		OutputStream output = null;
		String linuxUSBDllName = "NativeLinuxUSB";

		System.out.println("Enter in JNativeCommonPort4WindowsUSB");
		try {
			String osName = System.getProperty("os.name");
			System.out.println("os is " + osName);

			String _javaHome = System.getProperty("java.home");
			System.out.println("java home is " + _javaHome);
			String userHome = System.getProperty("user.home");
			System.out.println("user home is " + userHome);
			String systemHome = System.getProperty("system.home");
			System.out.println("system home is " + systemHome);

			// Class-path resource in this package's folder, with no file extension. If it is
			// missing, getResource returns null and the failure is caught below.
			String lp = "/com/elvomex/jpos/JNativePort/" + linuxUSBDllName; // resource
																			// path
																			// of
																			// local
																			// folder
			System.out.println(lp);

			InputStream is = getClass().getResource(lp).openStream(); // resource
																		// file
																		// as
																		// inputstream

			System.out.println(lp);
			File temporaryDll = null;

			// Each call creates a new uniquely named file in the default temp directory, so two
			// instances never overwrite each other's copy.
			temporaryDll = File.createTempFile(linuxUSBDllName, ".so"); // make
																		// temp
																		// file
																		// of
																		// dll
			FileOutputStream os = new FileOutputStream(temporaryDll); // outstream
																		// for
																		// temporary
																		// dll
			byte[] readBuffer = new byte[8192];
			int bytesRead = 0;
			// Reads at most 8192 bytes per pass and writes exactly the count read. The loop stops
			// when read returns -1. A 10000-byte resource is copied as 8192 then 1808 bytes.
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

			// Set before System.load, so the file is also removed at JVM exit when close() is
			// skipped or its delete fails.
			temporaryDll.deleteOnExit(); // tell jvm delete temp dll when
											// terminate jvm
			System.load(temporaryDll.getPath()); // load dll of temp file
			System.out.println("*********************************");
			System.out.println(temporaryDll.getPath());
			System.out.println("*********************************");
			// close() builds a File from it.
			dllp = temporaryDll.getPath();
		}

		catch (Exception e) {
			e.printStackTrace();
			// Wraps checked failures such as a missing resource or I/O error, keeping the original
			// message. An UnsatisfiedLinkError from loading is an Error, so it is not caught here
			// and propagates as is.
			throw new JNativeSharedPortException(e.toString(), JNativeSharedPortException.NATIVE_LIBRARY_LOAD_FAILURE);
		}

		// Called only after a successful load.
		_openPort(portName, portSettings);

	}

	public long claim(long timeout, boolean blocking)
			throws JNativeSharedPortException {
		// Like the other public methods below, this returns the native result unchanged, with no
		// validation in Java.
		return _claim(timeout, blocking);
	}

	public void release() throws JNativeSharedPortException {
		_release();
	}

	/**
	 * Ends the native session before dealing with the file. It reports the size and delete outcome
	 * on the console only; a delete failure does not throw.
	 */
	public void close() throws JNativeSharedPortException {
		File temporaryDll = null;
		temporaryDll = new File(dllp); // file of temp dll
		_closePort();
		System.out.println("*************temporaryDll********************");
		System.out.println(dllp);

		// Only a hint to the JVM; the steps after it do not rely on a collection taking place.
		System.gc();
		long fileSize = 0;

		fileSize = temporaryDll.length();
		System.out.println(temporaryDll.getName() + "의 크기는 " + fileSize
				+ "bytes 입니다.");

		// delete() returns false instead of throwing when the file cannot be removed or no longer
		// exists.
		if (temporaryDll.delete()) {
			System.out.println("파일 또는 디렉토리를 성공적으로 지웠습니다: " + dllp);
		} else {
			System.err.println("파일 또는 디렉토리 지우기 실패: " + dllp);
		}

	}

	public int readData(byte[] data, int size, long timeout)
			throws JNativeSharedPortException {
		return _readData(data, size, timeout);
	}

	public int writeData(byte[] data, int size, long timeout)
			throws JNativeSharedPortException {
		return _writeData(data, size, timeout);
	}

	public int getPrinterStatus(long printTimeout)
			throws JNativeSharedPortException {
		return _getPrinterStatus(printTimeout);
	}

	public int getCashDrawerStatus(long printTimeout)
			throws JNativeSharedPortException {
		return _getCashDrawerStatus(printTimeout);
	}

	public int OpenDrawer(long pin, long onTime, long offTime)
			throws JNativeSharedPortException {
		return _OpenDrawer(pin, onTime, offTime);
	}

	public int WaitForUntilDrawerClose(boolean beepIfTimeout)
			throws JNativeSharedPortException {
		return _WaitForUntilDrawerClose(beepIfTimeout);
	}

	public boolean WaitForCompletePrinting(long printTimeout)
			throws JNativeSharedPortException {
		return _WaitForCompletePrinting(printTimeout);
	}

	/**
	 * Resolved by JNI from the fully qualified class name and method name, so these names must
	 * match the library's exports.
	 */
	public native boolean _openPort(String portName, String portSettings)
			throws JNativeSharedPortException;

	public native long _claim(long timeout, boolean blocking)
			throws JNativeSharedPortException;

	public native void _release() throws JNativeSharedPortException;

	public native void _closePort() throws JNativeSharedPortException;

	public native int _readData(byte[] data, int size, long timeout)
			throws JNativeSharedPortException;

	public native int _writeData(byte[] data, int size, long timeout)
			throws JNativeSharedPortException;

	public native int _getPrinterStatus(long timeout)
			throws JNativeSharedPortException;

	public native int _getCashDrawerStatus(long timeout)
			throws JNativeSharedPortException;

	public native int _OpenDrawer(long pin, long onTime, long offTime)
			throws JNativeSharedPortException;

	public native int _WaitForUntilDrawerClose(boolean beepifTimeout)
			throws JNativeSharedPortException;

	public native boolean _WaitForCompletePrinting(long printTimeout)
			throws JNativeSharedPortException;
}
