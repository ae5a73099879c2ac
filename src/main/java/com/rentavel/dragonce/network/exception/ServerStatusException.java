/*
 * BaseException subclass taking a status code, but only the message is kept.
 */
package com.rentavel.dragonce.network.exception;

public class ServerStatusException extends BaseException {
    public ServerStatusException(String message, int statusCode) {
        super(message);
    }
}
