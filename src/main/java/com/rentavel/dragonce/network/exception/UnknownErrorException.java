/*
 * Thin BaseException subclass; its constructor forwards the message and nothing more.
 */
package com.rentavel.dragonce.network.exception;

public class UnknownErrorException extends BaseException {
    public UnknownErrorException(String message) {
        super(message);
    }
}
