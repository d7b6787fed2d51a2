/*
 * Checked exception that pairs an integer code with a message or cause, for reporting request and
 * parsing failures.
 */
package com.talsarix.meixin.agent.error;

public class ApiException extends Exception {

    /**
     * Stays -1 when only a message is given.
     */
    private int code = -1;

    public ApiException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    public ApiException(String detailMessage, int code) {
        super(detailMessage);
        this.code = code;
    }

    public ApiException(int code, String detailMessage) {
        // Delegates with the arguments swapped.
        this(detailMessage, code);
    }

    // A code of 0 is reported as 404
    public int getCode() {
        return code==0?404:code;
    }

}
