/*
 * Unchecked exception that carries a message saying an output format is unavailable.
 */
package com.rentavel.dragonce.helper.video.format;

public class OutputFormatUnavailableException extends RuntimeException {
    public OutputFormatUnavailableException(String message) {
        super(message);
    }
}
