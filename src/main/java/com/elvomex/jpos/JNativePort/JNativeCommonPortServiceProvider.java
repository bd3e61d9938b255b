package com.elvomex.jpos.JNativePort;

/**
 * What the services call on a port; JNativeCommonPort and every native port class implement it.
 */
public interface JNativeCommonPortServiceProvider {

    long claim(long timeout, boolean blocking) throws JNativeSharedPortException;

    void release() throws JNativeSharedPortException;

    void close() throws JNativeSharedPortException;

    int writeData(byte[] data, int size, long timeout) throws JNativeSharedPortException;

    int getPrinterStatus(long printTimeout) throws JNativeSharedPortException;

    int getCashDrawerStatus(long printTimeout) throws JNativeSharedPortException;

    int OpenDrawer(long pin, long onTime, long offTime) throws JNativeSharedPortException;

    boolean WaitForCompletePrinting(long printTimeout) throws JNativeSharedPortException;
}
