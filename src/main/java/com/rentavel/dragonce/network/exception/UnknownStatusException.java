/*
 * BaseException subtype with one constructor passing the message to the parent.
 */
package com.rentavel.dragonce.network.exception;

public class UnknownStatusException extends BaseException {

    public UnknownStatusException(String message) {
        super(message);
    }

}
