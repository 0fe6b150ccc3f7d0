/*
 * Reads and writes bytes at raw native addresses through sun.misc.Unsafe, with each position
 * offset from a settable base address that stays 0 until setBaseAddress is called. putBytes and
 * getBytes check the array range, then move short lengths one byte at a time and hand longer ones
 * to the chunked copy loops. Those loops pass a null object to Unsafe.copyMemory, so the native
 * side is an absolute address.
 */
package com.huawei.ock.memory;

import sun.misc.Unsafe;

public abstract class MemoryAccessor {

    /** Largest length (in bytes) written byte by byte instead of a bulk memory copy. */
    public static final int SMALL_SIZE_LIMIT = 6;

    public static final int INLINE_SIZE_LIMIT = SMALL_SIZE_LIMIT;

    /**
     * Upper bound of a single Unsafe.copyMemory call, 1 MiB; a 2.5 MiB copy runs as calls of 1
     * MiB, 1 MiB and 0.5 MiB.
     */
    private static final long MAX_COPY_CHUNK = 1048576L;

    public final Unsafe unsafe;
    public final long arrayBaseOffset;

    private long baseAddress;

    public MemoryAccessor() {
        unsafe = UnsafeUtil.getUnsafe();
        // Offset of element 0 inside a byte[]; adding an array index to it gives the Unsafe offset
        // of that element.
        arrayBaseOffset = unsafe.arrayBaseOffset(byte[].class);
        baseAddress = 0;
    }

    public abstract void release();

    // Fails when index or len is negative or the range runs past size
    public static void checkBounds(long index, long len, long size) {
        // Any negative operand sets the sign bit of the OR, so one test covers all three cases:
        // index 4, len 3, size 6 gives 6 - 7 = -1 and throws.
        if (((index | len | (size - (index + len))) < 0)) {
            throw new IndexOutOfBoundsException();
        }
    }

    public long toAddress(long position) {
        return baseAddress + position;
    }

    protected <T> void copyToMemory(T src, long srcPosition, long srcOffset, long position,
                                    long length) {
        // srcPosition plus srcOffset is the object-relative offset of the first source byte, and
        // addExact throws ArithmeticException instead of wrapping; a length of zero or less copies
        // nothing.
        long srcIndex = Math.addExact(srcPosition, srcOffset);
        long copyLength = length;
        long toOffset = position;
        while (copyLength > 0) {
            final long batchSize = Math.min(copyLength, MAX_COPY_CHUNK);
            unsafe.copyMemory(src, srcIndex, null, toOffset, batchSize);
            copyLength -= batchSize;
            srcIndex += batchSize;
            toOffset += batchSize;
        }
    }

    public <T> void copyFromMemory(long position, T dest, long destPosition, long destOffset,
                                   long length) {
        // Here position is already an absolute address, because the caller applies toAddress.
        long destIndex = Math.addExact(destPosition, destOffset);
        long copyLength = length;
        long fromOffset = position;
        while (copyLength > 0) {
            final long batchSize = Math.min(copyLength, MAX_COPY_CHUNK);
            unsafe.copyMemory(null, fromOffset, dest, destIndex, batchSize);
            copyLength -= batchSize;
            fromOffset += batchSize;
            destIndex += batchSize;
        }
    }

    public MemoryAccessor putBytes(final byte[] buffer, final int offset, final long position,
                                   final int length) {
        checkBounds(offset, length, buffer.length);
        // Lengths up to SMALL_SIZE_LIMIT go byte by byte, so 6 bytes take six putByte calls while
        // 7 take one bulk copy; byte i lands at position + (i - offset).
        if (length > SMALL_SIZE_LIMIT) {
            copyToMemory(buffer, arrayBaseOffset, offset, toAddress(position), length);
        } else {
            final int offsetLimit = offset + length;
            for (int i = offset; i < offsetLimit; i++) {
                unsafe.putByte(toAddress(Math.addExact(position, i - offset)), buffer[i]);
            }
        }
        return this;
    }

    public byte[] getBytes(byte[] b, final int offset, final long position, final long length) {
        // The check runs before any read, so a bad range leaves the array untouched.
        checkBounds(offset, length, b.length);
        if (length > SMALL_SIZE_LIMIT) {
            copyFromMemory(toAddress(position), b, arrayBaseOffset, offset, length);
        } else {
            final long offsetLimit = offset + length;
            for (int i = offset; i < offsetLimit; i++) {
                b[i] = unsafe.getByte(toAddress(Math.addExact(position, i - offset)));
            }
        }
        return b;
    }

    /**
     * Writes buffer[beginIndex, endIndex) to the same positions of a region of length bytes.
     */
    public MemoryAccessor putBytesRange(final byte[] buffer, final int beginIndex,
                                        final int endIndex, final int length) {
        // Checks the slice against the region length, while putBytes checks it against the array:
        // begin 2, end 5, length 4 fails because 4 - 5 < 0.
        checkBounds(beginIndex, endIndex - beginIndex, length);
        return putBytes(buffer, beginIndex, beginIndex, endIndex - beginIndex);
    }

    /**
     * Get the value of baseAddress.
     *
     * @return the value baseAddress.
     */
    public long getBaseAddress()
    {
        return baseAddress;
    }

    /**
     * Set the value of baseAddress.
     *
     * @param baseAddress The baseAddress to set.
     */
    public void setBaseAddress(long baseAddress)
    {
        this.baseAddress = baseAddress;
    }
}
