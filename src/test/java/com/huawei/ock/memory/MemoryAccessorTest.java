/*
 * Checks that a MemoryAccessor subclass copies bytes correctly between Java arrays and off-heap
 * memory. Each test gets a fresh block of SIZE bytes, zeroed so untouched bytes read as 0, and
 * frees it afterwards. Lengths at and just above SMALL_SIZE_LIMIT and one above 2 MiB are
 * round-tripped. The end bound of putBytesRange is checked, and so is that out-of-range offsets
 * throw without copying anything.
 */
package com.huawei.ock.memory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class MemoryAccessorTest {
    /**
     * Big enough for the 2 MiB + 10 byte round trip, which starts at memory offset 7 and so ends
     * at 2097169, below 2097252.
     */
    private static final int SIZE = 2 * 1048576 + 100;

    /** The smallest accessor a caller writes: it owns SIZE bytes of zeroed memory. */
    private static class Accessor extends MemoryAccessor {
        Accessor() {
            setBaseAddress(unsafe.allocateMemory(SIZE));
            // allocateMemory leaves old contents, and two tests compare against zeros, so the
            // block is cleared here.
            unsafe.setMemory(getBaseAddress(), SIZE, (byte) 0);
        }

        @Override
        public void release() {
            unsafe.freeMemory(getBaseAddress());
        }
    }

    private Accessor accessor;

    @BeforeEach
    public void allocate() {
        accessor = new Accessor();
    }

    @AfterEach
    public void release() {
        accessor.release();
    }

    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        // Seeding with the length makes each length's data the same on every run.
        new Random(length).nextBytes(bytes);
        return bytes;
    }

    private void assertRoundTrip(int length) {
        // Three spare bytes let the copy start at source offset 3, while the read lands at array
        // offset 5, so both offsets are checked.
        byte[] written = randomBytes(length + 3);
        accessor.putBytes(written, 3, 7, length);
        byte[] read = accessor.getBytes(new byte[length + 5], 5, 7, length);
        assertArrayEquals(Arrays.copyOfRange(written, 3, length + 3),
            Arrays.copyOfRange(read, 5, length + 5));
    }

    @Test
    public void readsBackWhatWasWritten() {
        assertRoundTrip(MemoryAccessor.SMALL_SIZE_LIMIT);
        assertRoundTrip(MemoryAccessor.SMALL_SIZE_LIMIT + 1);
    }

    @Test
    public void readsBackMoreThanOneChunk() {
        assertRoundTrip(2 * 1048576 + 10);
    }

    @Test
    public void putBytesRangeWritesItsRangeOnly() {
        byte[] buffer = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        accessor.putBytesRange(buffer, 2, 9, 10);
        // Buffer indexes 2 to 8 land at memory offsets 2 to 8; index 9 is the exclusive end, which
        // fits within the bound 10 but not within 8 below.
        assertArrayEquals(new byte[] {0, 0, 3, 4, 5, 6, 7, 8, 9, 0},
            accessor.getBytes(new byte[10], 0, 0, 10));
        assertThrows(IndexOutOfBoundsException.class,
            () -> accessor.putBytesRange(buffer, 2, 9, 8));
    }

    @Test
    public void badRangesTouchNothing() {
        assertThrows(IndexOutOfBoundsException.class,
            () -> accessor.putBytes(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 1, 0, 8));
        assertArrayEquals(new byte[8], accessor.getBytes(new byte[8], 0, 0, 8));
        accessor.putBytes(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 0, 0, 8);
        byte[] array = new byte[8];
        // Array offset 1 plus length 8 overruns the destination, which must stay all zero.
        assertThrows(IndexOutOfBoundsException.class, () -> accessor.getBytes(array, 1, 0, 8));
        assertArrayEquals(new byte[8], array);
    }
}
