package com.huawei.ock.exception;

/**
 * Service caused by the OckException
 *
 */
public class ServiceException extends OckException {
    private static final long serialVersionUID = 763783234924529717L;

    /**
     * Constructor
     */
    public ServiceException() {
        // Leaves the error code at 0 and the message null.
        super();
    }

    /**
     * Constructor
     *
     * @param message Exception string information
     */
    public ServiceException(String message) {
        super(message);
    }

    /**
     * Constructor
     *
     * @param errorCode Error Codes
     * @param message   Exception string information
     */
    public ServiceException(int errorCode, String message) {
        // NativeTuning passes code -1 here when a native call returns nonzero.
        super(errorCode, message);
    }

}
