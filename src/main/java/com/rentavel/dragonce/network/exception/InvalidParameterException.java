/*
 * Plain BaseException subclass whose constructor only passes the message string upward.
 */
package com.rentavel.dragonce.network.exception;

public class InvalidParameterException extends BaseException {
	public InvalidParameterException (String message) {
		super(message);
	}
}
