/*
 * Unchecked exception that carries a message about an invalid output format.
 */
package com.rentavel.dragonce.helper.video.engine;

public class InvalidOutputFormatException extends RuntimeException {
    public InvalidOutputFormatException(String msg) {
        super(msg);
    }
}
