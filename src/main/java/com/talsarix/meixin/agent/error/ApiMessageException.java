/*
 * Checked exception carrying only an optional message and no code.
 */
package com.talsarix.meixin.agent.error;

public class ApiMessageException extends Exception {
    public ApiMessageException() {
    }

    public ApiMessageException(String detailMessage) {
        super(detailMessage);
    }

}
