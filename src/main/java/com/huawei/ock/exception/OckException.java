package com.huawei.ock.exception;

/**
 * Base exception of the OckException
 *
 */
public class OckException extends RuntimeException {
    private static final long serialVersionUID = -3974558794103259725L;

    /**
     * Error code. The value 0 indicates success or no error code exists.
     */
    private int errorCode;
    /**
     * Error message
     */
    @SuppressWarnings("unused")
    private String message;
    /**
     * Exception cause
     */
    private Exception cause;

    /**
     * Constructor
     */
    public OckException() {
        super();
    }

    /**
     * Constructor
     * 
     * @param cause Original exception
     */
    public OckException(Exception cause) {
        // getMessage() returns null and Throwable.getCause() stays null; the cause can only be
        // read through getCauseException.
        super();
        this.cause = cause;
    }

    /**
     * Constructor
     * 
     * @param message Exception string information
     */
    public OckException(String message) {
        // The error code keeps its default of 0.
        super(message);
        this.message = message;
    }

    /**
     * Constructor
     * 
     * @param errorCode Error Codes
     * @param message Exception string information
     */
    public OckException(int errorCode, String message) {
        // getMessage() comes from RuntimeException; the private message field only mirrors it.
        super(message);
        this.errorCode = errorCode;
        this.message = message;
    }
    /**
     * Obtains the error code.
     * 
     * @return Error code. The value 0 indicates success or no error code exists.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the error code.
     * 
     * @param errorCode Error code. The value 0 indicates success or no error code exists.
     */
    public void setErrorCode(int errorCode) {
        // Can be changed after construction, so a caller may see a different code than the one
        // thrown with.
        this.errorCode = errorCode;
    }

    /**
     * Obtains the exception cause.
     * 
     * @return Exception cause
     */
    public Exception getCauseException() {
        return cause;
    }

    /**
     * Sets the exception cause.
     * 
     * @param cause Exception cause
     */
    public void setCauseException(Exception cause) {
        this.cause = cause;
    }
}
