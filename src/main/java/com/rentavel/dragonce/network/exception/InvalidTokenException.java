/*
 * BaseException subclass with a single message constructor and no other behaviour.
 */
package com.rentavel.dragonce.network.exception;

public class InvalidTokenException extends BaseException {

    public InvalidTokenException(String message) {
        super(message);
    }
}
