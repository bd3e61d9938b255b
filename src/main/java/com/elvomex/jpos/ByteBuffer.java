package com.elvomex.jpos;

/**
 * A growing array of bytes: addData appends, getData returns exactly what was appended.
 */
public class ByteBuffer {
    private byte[] data;
    private int size;

    public ByteBuffer(int capacity) {
        data = new byte[capacity];
    }

    public void addData(byte[] bytes) {
        if (size + bytes.length > data.length) {
            data = java.util.Arrays.copyOf(data, Math.max(data.length * 2, size + bytes.length));
        }
        System.arraycopy(bytes, 0, data, size, bytes.length);
        size += bytes.length;
    }

    public byte[] getData() {
        return java.util.Arrays.copyOf(data, size);
    }
}
