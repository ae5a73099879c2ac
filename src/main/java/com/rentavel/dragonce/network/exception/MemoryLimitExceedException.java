/*
 * Adds only a type to BaseException; the constructor forwards the message unchanged.
 */
package com.rentavel.dragonce.network.exception;

public class MemoryLimitExceedException extends BaseException {

    public MemoryLimitExceedException(String message) {
        super(message);
    }

}
