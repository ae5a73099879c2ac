/*
 * Marker BaseException subclass; it stores the message and defines nothing else.
 */
package com.rentavel.dragonce.network.exception;

public class OperationTooFrequentException extends BaseException {
    public OperationTooFrequentException(String message) {
        super(message);
    }
}
