package com.huawei.ock.exception;

/**
 * Operation timed out
 *
 */
public class TimeoutException extends OckException {
    private static final long serialVersionUID = 918268547307317300L;

    /**
     * Constructor
     */
    public TimeoutException() {
        // Unchecked, because OckException extends RuntimeException; the error code stays 0.
        super();
    }

    /**
     * Constructor
     * 
     * @param message Exception string information
     */
    public TimeoutException(String message) {
        super(message);
    }

    /**
     * Constructor
     * 
     * @param errorCode Error Codes
     * @param message Exception string information
     */
    public TimeoutException(int errorCode, String message) {
        // Only this constructor sets an error code other than 0.
        super(errorCode, message);
    }
}
