/*
 * Obtains the Unsafe instance once by reflection and serves it to this package, along with
 * byte-swap helpers and 32-bit reads from raw addresses in either byte order, built from four
 * single-byte reads. The reported byte order is fixed at little-endian rather than taken from the
 * platform.
 */
package com.huawei.ock.memory;

import java.lang.reflect.Field;
import java.nio.ByteOrder;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.misc.Unsafe;

public class UnsafeUtil
{
    /**
     * If loadUnsafe returns empty, get() throws NoSuchElementException and class initialization
     * fails.
     */
    private static final Unsafe UNSAFE = loadUnsafe().get();

    private static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    static short reverseShort(short v) {
        return Short.reverseBytes(v);
    }

    static char reverseChar(char v) {
        return Character.reverseBytes(v);
    }

    static int reverseInt(int v) {
        return Integer.reverseBytes(v);
    }

    static long reverseLong(long v) {
        return Long.reverseBytes(v);
    }

    private static Optional<Unsafe> loadUnsafe()
    {
        final Logger logger = Logger.getLogger("Unsafe");
        try
        {
            // Only the three caught exception types are logged and turned into an empty result;
            // other reflection exceptions propagate.
            Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Object o = field.get(null);
            if (o instanceof Unsafe)
            {
                return Optional.of((Unsafe) o);
            }
        }
        catch (NoSuchFieldException | IllegalAccessException | ClassNotFoundException e)
        {
            logger.log(Level.SEVERE, e.toString());
        }
        return Optional.empty();
    }

    static Unsafe getUnsafe() {
        return UNSAFE;
    }

    static ByteOrder getByteOrder() {
        return BYTE_ORDER;
    }

    static int readInt(long addr, boolean bigEndian) {
        return bigEndian ? readIntBigEndian(addr) : readIntLittleEndian(addr);
    }

    /**
     * The byte at offset + 3 becomes the most significant: bytes 01 02 03 04 read as 0x04030201
     * here and as 0x01020304 big-endian.
     */
    static int readIntLittleEndian(long offset) {
        byte b3 = readByte(offset + 3);
        byte b2 = readByte(offset + 2);
        byte b1 = readByte(offset + 1);
        byte b0 = readByte(offset);
        return assembleInt(b3, b2, b1, b0);
    }

    static int readIntBigEndian(long offset) {
        byte b0 = readByte(offset);
        byte b1 = readByte(offset + 1);
        byte b2 = readByte(offset + 2);
        byte b3 = readByte(offset + 3);
        return assembleInt(b0, b1, b2, b3);
    }

    private static int assembleInt(byte b3, byte b2, byte b1, byte b0) {
        // Lower bytes are masked with 0xFF so that a byte such as 0x80 does not sign-extend into
        // the upper bits; the top byte needs no mask because shifting by 24 drops its extension.
        return b3 << 24 | (b2 & 0xFF) << 16 | (b1 & 0xFF) << 8 | b0 & 0xFF;
    }

    private static byte readByte(long offset) {
        return UNSAFE.getByte(offset);
    }
}
