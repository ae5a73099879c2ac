/*
 * Subclass of BaseException that only forwards the message string, for separate catching.
 */
package com.rentavel.dragonce.network.exception;

public class AccountNotFoundException extends BaseException {
    public AccountNotFoundException(String message) {
        super(message);
    }
}
