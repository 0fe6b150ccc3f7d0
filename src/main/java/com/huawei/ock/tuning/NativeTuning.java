/*
 * Exposes five JNI entry points from the ock_tuning_jni library as static methods, and each one
 * turns a nonzero native status into a ServiceException. The static initializer loads the library.
 * A failed load is printed and leaves isInitFinish at 0, and the class still initializes, so a
 * later native call would throw UnsatisfiedLinkError.
 */
package com.huawei.ock.tuning;

import com.huawei.ock.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

//will load jni function in this class
public class NativeTuning {
    private static final Logger logger;
    private static int isInitFinish = 0;

    public static void heartBeat(BaseInfo baseInfo, int option, String serverHost, String userName, boolean isUseTls) throws Exception {
        if (nativeHeartBeat(baseInfo, option, serverHost, userName, isUseTls) != 0) {
            // Built without an error code, so getErrorCode returns 0 here, unlike the -1 used by
            // the other wrappers.
            throw new ServiceException("Failed to send heart beat");
        }
    }

    public static void registerSqlHistory(
            BaseInfo baseInfo,
            String sql,
            int mode,
            Map<String, String> options
    ) {
        if (nativeRegisterSqlHistory(baseInfo, sql, mode, options) != 0) {
            throw new ServiceException(-1,"Failed to check SQL query, make sure ockd metadata is ready");
        }
    }

    public static void unRegisterSqlHistory(BaseInfo baseInfo, Boolean isForceUnReg) {
        // isForceUnReg is unboxed for the native call, so a null value throws
        // NullPointerException.
        if (nativeUnRegisterSqlHistory(baseInfo, isForceUnReg) != 0) {
            throw new ServiceException(-1,"Failed to check unRegister app, make sure ockd metadata is ready");
        }
    }

    public static void reportTuningMetrics(BaseInfo baseInfo, String statementId, String statementMetaInfo, Map<String, String> metrics) {
        if (nativeReportTuningMetrics(baseInfo, statementId, statementMetaInfo, metrics) != 0) {
            throw new ServiceException(-1,"Failed to report tuning metrics");
        }
    }

    public static Map<String, String> inferByHistory(BaseInfo baseInfo, String statementId, String statementMetaInfo, Map<String,String> metricsNames) {
        Map<String, String> metricsValue = new HashMap<String, String>();
        // The native side fills the newly created metricsValue map; on a nonzero status that map
        // is discarded.
        if (nativeInferByHistory(baseInfo, statementId, statementMetaInfo, metricsNames, metricsValue) != 0) {
            throw new ServiceException(-1 ,"Failed to infer by history.");
        }
        return metricsValue;
    }

    private static native int nativeHeartBeat(BaseInfo baseInfo, int option, String serverHost, String userName, boolean isUseTls);

    private static native int nativeRegisterSqlHistory(BaseInfo baseInfo, String sql, int mode, Map<String, String> options);

    private static native int nativeUnRegisterSqlHistory(BaseInfo baseInfo, boolean isForceUnReg);

    private static native int nativeReportTuningMetrics(BaseInfo baseInfo, String statementId, String statementMetaInfo, Map<String, String> metrics);

    private static native int nativeInferByHistory(BaseInfo baseInfo, String statementId, String statementMetaInfo, Map<String,String> metricsNames, Map<String, String> metricsValue);

    static {
        // Runs after the isInitFinish field initializer, which comes earlier in the source, so the
        // 1 set here is not overwritten.
        logger = Logger.getLogger(NativeTuning.class.getName());
        try {
            System.loadLibrary("ock_tuning_jni");
            isInitFinish = 1;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            isInitFinish = 0;
        }
    }

    public static void main(String[] args) {
        // Running main loads the class and so triggers the library load.
        logger.info("NativeTuning.class main");
    }
}
