/*
 * Exercises NativeTuning's calls and the ServiceException each raises on bad input. A heartbeat
 * needs a non-empty host, and registration needs non-empty SQL. Metrics can only be reported or
 * inferred for a registered app. Inference returns the last value reported for each requested key
 * and leaves out keys never reported. Unregistering removes the app, so inference then fails.
 */
package com.huawei.ock.tuning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.ock.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Runs NativeTuning's jobs against the native stand-in. Its state lasts for the whole JVM, so
 * each test uses its own appId.
 */
public class NativeTuningTest {
    /**
     * Reads the arguments in key, value pairs. An odd count fails at keysAndValues[i + 1] with
     * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void heartBeatNeedsAHost() throws Exception {
        BaseInfo info = new BaseInfo("f", "heartbeat", "q");
        NativeTuning.heartBeat(info, 0, "localhost", "user", false);
        ServiceException e = assertThrows(ServiceException.class,
            () -> NativeTuning.heartBeat(info, 0, "", "user", false));
        // The empty-host failure carries error code 0, unlike the empty-SQL failure's -1.
        assertEquals(0, e.getErrorCode());
    }

    @Test
    public void infersTheReportedMetrics() {
        BaseInfo info = new BaseInfo("f", "infer", "q");
        NativeTuning.registerSqlHistory(info, "select 1", 0, map());
        NativeTuning.reportTuningMetrics(info, "s1", "", map("cores", "1"));
        // This second report replaces cores 1 with 4 and adds memory.
        NativeTuning.reportTuningMetrics(info, "s1", "", map("cores", "4", "memory", "2g"));
        Map<String, String> inferred =
            NativeTuning.inferByHistory(info, "s1", "", map("cores", "", "memory", "", "disk", ""));
        // disk was never reported, so it is absent rather than mapped to an empty string.
        assertEquals(map("cores", "4", "memory", "2g"), inferred);
    }

    @Test
    public void failsWithoutSqlOrRegistration() {
        BaseInfo info = new BaseInfo("f", "unregistered", "q");
        ServiceException e = assertThrows(ServiceException.class,
            () -> NativeTuning.registerSqlHistory(info, "", 0, map()));
        assertEquals(-1, e.getErrorCode());
        assertThrows(ServiceException.class,
            () -> NativeTuning.reportTuningMetrics(info, "s1", "", map("cores", "4")));
        assertThrows(ServiceException.class,
            () -> NativeTuning.inferByHistory(info, "s1", "", map("cores", "")));
    }

    @Test
    public void unRegisterForgetsTheApp() {
        BaseInfo info = new BaseInfo("f", "unregister", "q");
        NativeTuning.registerSqlHistory(info, "select 1", 0, map());
        NativeTuning.unRegisterSqlHistory(info, false);
        assertThrows(ServiceException.class,
            () -> NativeTuning.inferByHistory(info, "s1", "", map("cores", "")));
        // With false, unregistering an app that is no longer known throws, while with true the
        // same call returns normally.
        assertThrows(ServiceException.class, () -> NativeTuning.unRegisterSqlHistory(info, false));
        NativeTuning.unRegisterSqlHistory(info, true);
    }
}
