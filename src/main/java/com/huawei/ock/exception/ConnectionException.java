package com.huawei.ock.exception;

/**
 * Connection exception
 *
 */
public class ConnectionException extends OckException {
    private static final long serialVersionUID = 56756378542924717L;

    /**
     * Constructor
     */
    public ConnectionException() {
        // Unchecked, because OckException extends RuntimeException; the error code stays 0.
        super();
    }

    /**
     * Constructor
     * 
     * @param message Exception string information
     */
    public ConnectionException(String message) {
        super(message);
    }

    /**
     * Constructor
     * 
     * @param errorCode Error Codes
     * @param message Exception string information
     */
    public ConnectionException(int errorCode, String message) {
        // Only this constructor sets an error code other than 0.
        super(errorCode, message);
    }
}
