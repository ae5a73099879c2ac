/*
 * Distinct BaseException type with no extra members; the message is stored by the parent.
 */
package com.rentavel.dragonce.network.exception;

public class InvalidResponseException extends BaseException{

    public InvalidResponseException(String message) {
        super(message);
    }
}
