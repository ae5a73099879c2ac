/*
 * Thin BaseException subclass; callers catch it by type, message kept in the field.
 */
package com.rentavel.dragonce.network.exception;

public class InvalidPasswordException extends BaseException {
    public InvalidPasswordException(String message) {
        super(message);
    }
}
