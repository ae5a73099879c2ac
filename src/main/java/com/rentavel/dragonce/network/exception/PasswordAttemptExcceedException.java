/*
 * Plain BaseException subclass that hands its message string straight to the parent.
 */
package com.rentavel.dragonce.network.exception;

public class PasswordAttemptExcceedException extends BaseException {
    public PasswordAttemptExcceedException(String message) {
        super(message);
    }
}
