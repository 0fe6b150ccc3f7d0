package com.huawei.ock.exception;

/**
 * Client exception
 *
 */
public class ClientException extends OckException {
    private static final long serialVersionUID = 4594612735322900341L;

    /**
     * Constructor
     */
    public ClientException() {
        // Unchecked, because OckException extends RuntimeException; the error code stays 0.
        super();
    }

    /**
     * Constructor
     *
     * @param message Exception string information
     */
    public ClientException(String message) {
        super(message);
    }

    /**
     * Constructor
     *
     * @param errorCode Error Codes
     * @param message   Exception string information
     */
    public ClientException(int errorCode, String message) {
        // Only this constructor sets a nonzero error code.
        super(errorCode, message);
    }
}
