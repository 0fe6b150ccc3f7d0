/*
 * Walks one statement through the tuning calls in the order they depend on: heartbeat, register
 * the SQL history, report metrics, infer from that history, then unregister. It then round-trips a
 * UTF-8 string through a small off-heap block held by a MemoryAccessor subclass, which allocates
 * in its constructor and frees in release.
 */
import com.huawei.ock.memory.MemoryAccessor;
import com.huawei.ock.tuning.BaseInfo;
import com.huawei.ock.tuning.NativeTuning;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Uses the library as a caller does: the tuning calls, then off-heap bytes through a
 * MemoryAccessor.
 */
public class Example {
    /** The smallest accessor a caller writes: it owns size bytes of off-heap memory. */
    static class Accessor extends MemoryAccessor {
        Accessor(long size) {
            // The block is not zeroed, which is fine here because every byte is written before any
            // is read.
            setBaseAddress(unsafe.allocateMemory(size));
        }

        @Override
        public void release() {
            unsafe.freeMemory(getBaseAddress());
        }
    }

    public static void main(String[] args) throws Exception {
        BaseInfo info = new BaseInfo("estate", "app-1", "query-1");
        NativeTuning.heartBeat(info, 0, "localhost", "user", false);
        NativeTuning.registerSqlHistory(info, "select count(*) from orders", 0,
            new HashMap<String, String>());
        Map<String, String> metrics = new HashMap<String, String>();
        metrics.put("executor.cores", "4");
        metrics.put("executor.memory", "8g");
        NativeTuning.reportTuningMetrics(info, "statement-1", "", metrics);
        Map<String, String> names = new HashMap<String, String>();
        // Only the keys matter here: they select which reported metrics inferByHistory answers
        // with.
        names.put("executor.cores", "");
        names.put("executor.memory", "");
        System.out.println("inferred: " + NativeTuning.inferByHistory(info, "statement-1", "", names));
        NativeTuning.unRegisterSqlHistory(info, false);

        byte[] text = "hello off-heap".getBytes(StandardCharsets.UTF_8);
        Accessor accessor = new Accessor(text.length);
        accessor.putBytes(text, 0, 0, text.length);
        // The 14 bytes of the ASCII text are copied from memory offset 0 into the new array, which
        // getBytes returns.
        byte[] read = accessor.getBytes(new byte[text.length], 0, 0, text.length);
        System.out.println("read back: " + new String(read, StandardCharsets.UTF_8));
        // Frees the block, so the accessor must not be read or written after this.
        accessor.release();
    }
}
