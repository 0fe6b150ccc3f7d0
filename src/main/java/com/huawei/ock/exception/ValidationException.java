package com.huawei.ock.exception;

/**
 * Illegal input verification exception
 *
 */
public class ValidationException extends OckException {
    private static final long serialVersionUID = 729437650381204864L;

    /**
     * Constructor
     */
    public ValidationException() {
        // Unchecked, because OckException extends RuntimeException; the error code stays 0.
        super();
    }

    /**
     * Constructor
     * 
     * @param message Exception string information
     */
    public ValidationException(String message) {
        super(message);
    }

    /**
     * Constructor
     * 
     * @param errorCode Error Codes
     * @param message Exception string information
     */
    public ValidationException(int errorCode, String message) {
        // Only this constructor sets an error code other than 0.
        super(errorCode, message);
    }
}
